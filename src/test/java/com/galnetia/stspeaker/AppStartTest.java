/*
 * Robolectric tests of app start-up. launch() resolves the launcher activity from the manifest,
 * grants every requested permission, builds that activity through its lifecycle and runs the main
 * looper's queued work. The tests check three things: the version text and the two spinning
 * circles, that the welcome dialog stays away once its checkbox is ticked, and that analytics
 * queues a session start when the app launches and a session stop when its UI is hidden.
 */
package com.galnetia.stspeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.galnetia.amazon.AWSMobileClient;
import com.galnetia.stspeaker.widget.WelcomeInfoDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Opens the activity that the launcher intent resolves to, as the home screen does, with
     *  the manifest's permissions granted (by the installer, or the user for runtime ones). */
    private Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity that answers the launcher intent is taken, so the test follows
        // whatever the manifest marks as the entry point.
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0).activityInfo.name;
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        // setup() runs create, start, postCreate, resume and visible. The idle afterwards runs
        // work posted during start-up, such as showing the welcome dialog.
        Activity a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Counts WelcomeInfoDialog instances among every dialog shown so far in the test, so a second
     * launch that showed the dialog again would make the count 2.
     */
    private int welcomeDialogsShown() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d instanceof WelcomeInfoDialog ? 1 : 0;
        }
        return n;
    }

    @Test
    public void a1_startShowsSpinnerAndVersion() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SLApplication);
        // The analytics manager must already exist once the application is created, before any
        // activity runs.
        assertNotNull(AWSMobileClient.defaultMobileClient().getPinpointManager());
        Activity main = launch();
        assertEquals("Version 1.0.0", ((TextView) main.findViewById(R.id.tv_made)).getText().toString());
        assertNotNull(main.findViewById(R.id.iv_circle_outer).getAnimation());
        assertNotNull(main.findViewById(R.id.iv_circle_inner).getAnimation());
    }

    @Test
    public void a2_welcomeDialogDontShowAgain() throws Exception {
        launch();
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome instanceof WelcomeInfoDialog && welcome.isShowing());
        // The checkbox row is clicked before OK so the choice is stored as the dialog closes; the
        // relaunch then expects the first dialog to be the only one.
        welcome.findViewById(R.id.ll_checkbox).performClick();
        welcome.findViewById(R.id.btn_ok).performClick();
        assertFalse(welcome.isShowing());

        launch();
        assertEquals(1, welcomeDialogsShown());
    }

    @Test
    public void a3_sessionStartsInForegroundAndStopsInBackground() throws Exception {
        launch();
        assertTrue(eventTypes().contains("_session.start"));
        // Reports that the app's UI is hidden, as after leaving it, which should add a session
        // stop event to the queue.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // submitting fails offline, so the events stay queued
        assertTrue(eventTypes().contains("_session.stop"));
    }

    /**
     * Reads the event_type of each event still queued in the analytics client; getString throws if
     * an event lacks that key, and the exception fails the test.
     */
    private List<String> eventTypes() throws Exception {
        List<String> types = new ArrayList<>();
        for (JSONObject e : AWSMobileClient.defaultMobileClient().getPinpointManager()
                .getAnalyticsClient().getAllEvents()) {
            types.add(e.getString("event_type"));
        }
        return types;
    }
}
