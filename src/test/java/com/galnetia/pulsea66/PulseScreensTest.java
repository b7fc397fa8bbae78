package com.galnetia.pulsea66;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galnetia.pulsea66.activity.PulseActivity;
import com.galnetia.pulsea66.activity.RGBLightControlActivity;
import com.galnetia.pulsea66.service.ServiceManager;
import com.galnetia.stubs.lamp.LampStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The Pulse screens reached from a control panel on the stand-in lamp: jobs C3 to C7. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PulseScreensTest {
    private Application app;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("pulse_a66", Context.MODE_PRIVATE).edit()
                .putBoolean("welcome_flag", false).commit();
    }

    @After
    public void tearDown() throws Exception {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        ServiceManager.getInstance(app).shutdown();
        Field db = BLESqlite.class.getDeclaredField("singleton");
        db.setAccessible(true);
        db.set(null, null);
    }

    @Test
    public void c3_spike() throws Exception {
        LampStandIn lamp = LampStandIn.install(LampStandIn.RGB);
        RGBLightControlActivity panel = openRgb();
        System.out.println("scene q " + lamp.countReceived(1, 5) + " timer q " + lamp.countReceived(1, 7));
        View wheel = panel.findViewById(R.id.colorPickerView);
        System.out.println("wheel " + wheel.getWidth() + "x" + wheel.getHeight());
    }

    // ------------------------------------------------------------------ helpers

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private RGBLightControlActivity openRgb() throws Exception {
        start(PulseActivity.class, new Intent());
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);   // PulseActivity's scan
        return start(RGBLightControlActivity.class, waitForStart(RGBLightControlActivity.class, 10000));
    }

    private static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Waits for the app's worker threads while the main looper runs in step with them. */
    private static void waitUntil(Callable<Boolean> done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private Intent waitForStart(Class<?> cls, long timeoutMs) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, timeoutMs);
        return found[0];
    }
}
