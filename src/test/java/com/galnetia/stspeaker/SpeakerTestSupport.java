package com.galnetia.stspeaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.galnetia.stspeaker.activity.MainActivity;
import com.galnetia.stspeaker.manager.LampStateManager;
import com.galnetia.stspeaker.manager.connect.SLSpeakerConnectManager;
import com.galnetia.stspeaker.service.SLSpeakerService;
import com.galnetia.stspeaker.service.function.SLSpeakerFunction;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Scaffolding shared by the speaker test classes. */
final class SpeakerTestSupport {
    private SpeakerTestSupport() {
    }

    /** Ends the speaker link; the app's process-wide singletons would outlive this test's application. */
    static void endProcess() {
        SLSpeakerService.getInstance().shutDown();
        SLSpeakerConnectManager.getInstance(RuntimeEnvironment.getApplication()).shutdown();
        ReflectionHelpers.setStaticField(SLSpeakerConnectManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(SLSpeakerConnectManager.class, "hasRegister", false);
        ReflectionHelpers.setStaticField(SLSpeakerFunction.class, "mInstance", null);
        ReflectionHelpers.setStaticField(LampStateManager.class, "mStateManager", null);
    }

    /** Runs the main looper (its clock too) until done holds; the app's own threads run meanwhile. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            SystemClock.sleep(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Height of the dial's on/off switch, at the foot of the ring (the ring art is 288 px wide). */
    static float dialSwitchY(View dial) {
        return dial.getHeight() / 2f + Math.min(Math.min(dial.getWidth(), dial.getHeight()) / 2f, 144) - 20;
    }

    /** The launcher, its welcome dialog confirmed; returns the screen it starts next. */
    static Intent launch() {
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return next[0];
    }
}
