package com.galnetia.stspeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galnetia.pulsea66.BLESqlite;
import com.galnetia.pulsea66.service.ServiceManager;
import com.galnetia.stspeaker.activity.LightControlPannelActivity;
import com.galnetia.stspeaker.activity.SearchAndConnectActivity;
import com.galnetia.stubs.lamp.LampStandIn;
import com.galnetia.stubs.speaker.SpeakerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Jobs B12 (search again, retry, tips) and B13 (nearby list), with the stand-in speaker and lamp. */
@RunWith(RobolectricTestRunner.class)
public class SearchAgainTest {
    private Application app;
    private SpeakerStandIn speaker;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @After
    public void tearDown() {
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        if (speaker != null) {
            speaker.close();
        }
        ServiceManager.getInstance(app).shutdown();
        ReflectionHelpers.setStaticField(BLESqlite.class, "singleton", null);
    }

    @Test
    public void b12_explore() {
        speaker = SpeakerStandIn.install();
        start(SearchAndConnectActivity.class, new Intent().putExtra("type", "pulse"));
        Intent next = waitForStart(LightControlPannelActivity.class, 15000);
        assertTrue(next.getParcelableExtra(SearchAndConnectActivity.INTENT_KEY) != null);
    }

    // ---------------------------------------------------------------- helpers

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup();
        started.add(c);
        return c.get();
    }

    private static void waitUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private Intent waitForStart(Class<?> cls, long timeoutMs) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("STARTED " + i.getComponent());
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        return found[0];
    }
}
