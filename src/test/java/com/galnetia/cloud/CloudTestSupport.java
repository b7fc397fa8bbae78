/*
 * Static helpers for Robolectric tests of the user centre: they open screens, type into and read
 * views, inspect the latest dialog, and wait for work the app does on its own threads. hub
 * resolves the activity that answers the user-centre action and builds it through setup;
 * clickAndNext follows a click to the activity it started; waitFor polls a condition while
 * advancing the main looper so results posted back to it get delivered.
 */
package com.galnetia.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galnetia.stspeaker.activity.UCenterActivity;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Scaffolding shared by the user-centre test classes. */
final class CloudTestSupport {
    private CloudTestSupport() {
    }

    /** The user centre as the device screens open it: by its action. */
    static ActivityController<UCenterActivity> hub(String from) {
        Context app = RuntimeEnvironment.getApplication();
        Intent action = new Intent("com.galnetia.action.cloud.UCenter").putExtra("ucenter_from", from);
        // Takes the first activity the package manager resolves for the action and makes the
        // intent explicit; if the manifest declares none, get(0) throws an index error.
        action.setClassName(app, app.getPackageManager().queryIntentActivities(action, 0).get(0).activityInfo.name);
        return Robolectric.buildActivity(UCenterActivity.class, action).setup();
    }

    /** Clicks a view and opens the activity it starts. */
    static Activity clickAndNext(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        // Returns null when the click started nothing, and the next line then fails with a null
        // pointer.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean dialogShowing(Class<? extends Dialog> type) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, so an older dialog of the same type that is still
        // showing does not count.
        return type.isInstance(d) && d.isShowing();
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** The app's requests run on its own threads: idle the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 2000 rounds of a 10 ms sleep and a 10 ms looper advance, about 20 seconds,
        // before the assert below fails the test.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
