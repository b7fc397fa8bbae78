/*
 * Boots the app under Robolectric from its launcher intent and moves between screens as the app
 * starts and finishes activities, until the top screen's texts stay unchanged for three seconds or
 * thirty seconds pass; it then prints them and saves a screenshot.
 */
package com.galnetia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Stands in for the phone's launcher and activity manager: Robolectric boots the application from
 * the manifest, this opens the launcher activity from ACTION_MAIN/CATEGORY_LAUNCHER with the
 * stand-ins of stubs/ in place (-Ddevice=speaker|pulse|rgb|none), follows the activities the app
 * starts, lets it run until it is quiet, then prints the top screen's texts and saves a
 * screenshot under the build folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static final long STEP_MS = 50, QUIET_MS = 3000, MAX_MS = 30000;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The server runs before the application starts, as it would on the internet. */
    @BeforeClass
    public static void startServer() throws Exception {
        standIn("com.galnetia.stubs.cloud.CloudServer", "start");
    }

    @Test
    public void start() throws Exception {
        String device = System.getProperty("device", "speaker");
        if (device.equals("speaker")) {
            standIn("com.galnetia.stubs.speaker.SpeakerStandIn", "install");
        } else if (device.equals("none")) {
            standIn("com.galnetia.stubs.speaker.SpeakerStandIn", "installNoSpeaker");
        } else {  // a lamp: pulse (an A66), rgb, or a66 | solo | solo2
            standIn("com.galnetia.stubs.lamp.LampStandIn", "install", device.equals("pulse") ? "a66" : device);
        }

        Application app = RuntimeEnvironment.getApplication();
        // granted at install (and by the user, for the runtime ones)
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        stack.add(open(launch));
        String seen = "";
        long quiet = 0;
        for (long t = 0; t < MAX_MS && quiet < QUIET_MS; t += STEP_MS) {
            Thread.sleep(STEP_MS);  // the app's own threads run meanwhile
            shadowOf(Looper.getMainLooper()).idleFor(STEP_MS, TimeUnit.MILLISECONDS);
            Intent next;
            // Each started intent opens a new activity on top with its flags and launch mode
            // ignored, unlike Android, which applies them, so a single-top or clear-top start can
            // reuse an existing activity.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
                // The old top is stopped before the new activity is created, whereas Android stops
                // it only after the new one has resumed.
                if (!top.get().isFinishing()) {
                    top.pause().stop();
                }
                stack.add(open(next));
            }
            for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
                if (stack.get(i).get().isFinishing()) {
                    // Android resumes the activity below before it stops and destroys the
                    // finishing one, and hands back a result when that activity was started for
                    // one; here the order is reversed and nothing reaches onActivityResult.
                    boolean wasTop = i == stack.size() - 1;
                    ActivityController<? extends Activity> gone = stack.remove(i);
                    (wasTop ? gone.pause().stop() : gone).destroy();
                    if (wasTop) {
                        stack.get(stack.size() - 1).restart().resume().windowFocusChanged(true);
                    }
                }
            }
            String now = report(stack.get(stack.size() - 1).get());
            quiet = now.equals(seen) ? quiet + STEP_MS : 0;
            seen = now;
        }
        System.out.print(seen);
        screenshot(stack.get(stack.size() - 1).get(), device);
    }

    private static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // the window manager hands the new window focus, as on a phone
        return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
    }

    /** The top activity's name, the texts shown on it and on the dialog in front, if any. */
    private static String report(Activity top) {
        StringBuilder out = new StringBuilder("Top activity: " + top.getClass().getName() + "\n");
        texts(top.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("Dialog: ").append(dialog.getClass().getName()).append("\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ").append(((TextView) v).getText()).append("\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void screenshot(Activity top, String device) throws Exception {
        View decor = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));
            canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File png = new File(System.getProperty("build.dir", "target"), "start-" + device + ".png");
        try (OutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Calls a stand-in's static method by name, so this compiles before the stand-in exists. */
    private static void standIn(String cls, String method, String... args) throws Exception {
        Class<?> c;
        try {
            c = Class.forName(cls);
        } catch (ClassNotFoundException e) {
            System.out.println("(no stand-in " + cls + " yet)");
            return;
        }
        if (args.length == 0) {
            c.getMethod(method).invoke(null);
        } else {
            c.getMethod(method, String.class).invoke(null, (Object) args[0]);
        }
    }
}
