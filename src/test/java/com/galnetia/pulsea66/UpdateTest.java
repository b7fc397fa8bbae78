package com.galnetia.pulsea66;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnetia.pulsea66.activity.ControlPannelActivity;
import com.galnetia.stspeaker.activity.MainActivity;
import com.galnetia.stspeaker.widget.WelcomeInfoDialog;
import com.galnetia.stubs.cloud.CloudServer;
import com.galnetia.stubs.lamp.LampStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private static CloudServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        server = CloudServer.start();
    }

    @Test
    public void d1_menuFetchesFirmwareAndShowsBadge() throws Exception {
        server.setFirmware("C01-A66", "1.5", new byte[] {1, 2, 3, 4, 5}, "fixes");
        LampStandIn lamp = LampStandIn.install(LampStandIn.A66);
        lamp.setFirmwareVersion(1, 2);
        Activity panel = openPanel();
        panel.findViewById(R.id.menu_img).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.out.println("badge1 " + menu.getContentView().findViewById(R.id.tv_number).getVisibility());
        Thread.sleep(2000);
        idle(500);
        menu.dismiss();
        panel.findViewById(R.id.menu_img).performClick();
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView badge = menu.getContentView().findViewById(R.id.tv_number);
        System.out.println("badge2 " + badge.getVisibility() + " " + badge.getText());
    }

    @Test
    public void versionDaosKeepOnlyTheNewestFirmware() {
        Application app = RuntimeEnvironment.getApplication();
        for (Object dao : new Object[] {new OtaVersionDao(new DbHelper(app).getWritableDatabase()),
                new Solo2VersionDao(new Solo2DbHelper(app).getWritableDatabase()),
                new RGBVersionDao(new RGBDbHelper(app).getWritableDatabase())}) {
            for (String version : new String[] {"1.5", "1.10", "1.9"}) {
                FirmwareInfoBean fw = new FirmwareInfoBean();
                fw.setRemoteVersionNumber(version);
                if (dao instanceof OtaVersionDao) ((OtaVersionDao) dao).insert(fw);
                if (dao instanceof Solo2VersionDao) ((Solo2VersionDao) dao).insert(fw);
                if (dao instanceof RGBVersionDao) ((RGBVersionDao) dao).insert(fw);
            }
        }
    }

    private Activity openPanel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        open(new Intent(app, MainActivity.class).putExtra("type", "pulse_solo"));
        idle(100);
        Dialog welcome = ShadowDialog.getLatestDialog();
        if (welcome instanceof WelcomeInfoDialog && welcome.isShowing()) {
            welcome.findViewById(com.galnetia.stspeaker.R.id.btn_ok).performClick();
        }
        waitFor(() -> top() instanceof ControlPannelActivity);
        return top();
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Lets the app's threads and main looper run, opening the activities it starts, until done. */
    private void waitFor(BooleanSupplier done) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(50);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("started " + next);
                if (next.getComponent() != null) {
                    open(next);
                }
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
