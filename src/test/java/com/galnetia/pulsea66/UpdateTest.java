/*
 * Checks the firmware and app update flows end to end under Robolectric. A CloudServer started
 * once announces app version 9.9, tests add firmware files to it, and a lamp from LampStandIn
 * reports a firmware version. openPanel starts MainActivity with a product type extra, and waitFor
 * sleeps, advances the main looper and opens every activity the app starts, pushing each onto
 * stack so top is the newest. newProcess clears the UpdateManager singleton, the dialog-shown flag
 * and DaoManager's databases before the class, after each test and after the class, so no test
 * sees another's versions.
 */
package com.galnetia.pulsea66;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnetia.cloud.bean.FirmwareInfoBean;
import com.galnetia.cloud.dao.DaoManager;
import com.galnetia.cloud.dao.OtaVersionDao;
import com.galnetia.cloud.dao.RGBVersionDao;
import com.galnetia.cloud.dao.Solo2VersionDao;
import com.galnetia.cloud.db.DbHelper;
import com.galnetia.cloud.db.RGBDbHelper;
import com.galnetia.cloud.db.Solo2DbHelper;
import com.galnetia.cloud.ui.view.Toast2Dialog;
import com.galnetia.cloud.ui.view.ToastDialog;
import com.galnetia.pulsea66.activity.ControlPannelActivity;
import com.galnetia.pulsea66.activity.PlatformListActivity;
import com.galnetia.pulsea66.activity.SettingsActivity;
import com.galnetia.pulsea66.activity.UpdateActivity;
import com.galnetia.pulsea66.http.CheckForNewVersionTask;
import com.galnetia.pulsea66.update.UpdateManager;
import com.galnetia.pulsea66.view.AppUpdateDialog;
import com.galnetia.pulsea66.view.UpdateVersionDialog;
import com.galnetia.stspeaker.activity.MainActivity;
import com.galnetia.stspeaker.widget.WelcomeInfoDialog;
import com.galnetia.stubs.cloud.CloudServer;
import com.galnetia.stubs.lamp.LampStandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Firmware and app updates against the cloud and lamp stand-ins: jobs D1-D3 and their rules. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Started once per class. The app version it announces holds for every test, while firmware is
     * set per test.
     */
    private static CloudServer server;
    /**
     * Controllers in opening order; top() is the last. endProcess destroys them in reverse.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Plays the activity manager's task list: the top activity is the one opened last. */
    private boolean reportTopTask;
    /** How far the main looper's clock moves per 20 ms of the test's own waiting. */
    private long clockStepMs = 20;

    /** The server names a newer app before the app starts, as it would on the internet. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = CloudServer.start();
        server.setAppVersion("C01-A66", "9.9");
        // The reset also runs before the first test, in case static state was left behind by
        // another class in the same JVM.
        newProcess();
    }

    @After
    public void endProcess() throws Exception {
        for (int i = stack.size() - 1; i >= 0; i--) {
            // Screens are torn down before the process state, so none of them is still using the
            // lamp link or the databases when those are dropped.
            stack.get(i).pause().stop().destroy();
        }
        PulseTestSupport.endProcess();
        newProcess();
    }

    @AfterClass
    public static void withdrawUpdates() throws Exception {
        server.clearUpdates();
        newProcess();
    }

    /** Each test's app starts like a fresh install: no versions known or stored, no dialog shown. */
    private static void newProcess() throws Exception {
        Field instance = UpdateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Without this reset, a dialog shown in one test would count as already shown in the next
        // and d3 would wait in vain.
        CheckForNewVersionTask.updateDialogHadShowed = false;
        for (String name : new String[] {"mDb", "solo2Db", "rgbDb"}) {
            Field db = DaoManager.class.getDeclaredField(name);
            db.setAccessible(true);
            // Nulling the three database fields makes DaoManager open new databases on next use,
            // so stored firmware from one test is not read in another.
            db.set(DaoManager.getInstance(), null);
        }
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void d1_menuFetchesFirmwareStoresItAndShowsBadge() throws Exception {
        byte[] file = firmware(300);
        server.setFirmware("C01-A66", "1.201", file, "fixes");
        Activity panel = openPanel(1, 200);
        waitFor(() -> UpdateManager.getInstance(panel).appNeedUpdate()); // the start's check: app 9.9
        TextView badge = openMenu(panel).getContentView().findViewById(R.id.tv_number);
        assertEquals("1", badge.getText().toString()); // the firmware answer is not in yet
        // The firmware answer arrives after the badge was first read. The test polls until the
        // stored row carries 1.201.
        waitFor(() -> "1.201".equals(storedFirmware().getRemoteVersionNumber()));
        FirmwareInfoBean stored = storedFirmware();
        assertEquals(server.url() + CloudServer.DOWNLOAD_PREFIX + "C01-A66_1.201.bin", stored.getDownloadUrl());
        assertTrue(stored.getLocalPath().endsWith("/ota/C01-A66_1.201.bin"));

        // firmware 1.201 > the lamp's 1.200 (read unsigned), and the app
        badge = openMenu(panel).getContentView().findViewById(R.id.tv_number);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void d2_otaDownloadsChecksAndWritesFirmwareToLamp() throws Exception {
        byte[] file = firmware(1000);
        server.setFirmware("C01-A66", "1.201", file, "fixes");
        Activity update = openUpdate(1, 200);
        assertEquals("Version 1.200", text(update, R.id.pager, 0, R.id.tv_version_num));
        assertEquals("New lamp firmware 1.201 is available.", text(update, R.id.pager, 0, R.id.content));

        // Confirming the dialog starts the download, the MD5 check and the transfer to the lamp.
        // The lamp must then hold the exact file and report it verified.
        startOta(update);
        waitFor(() -> showing(ToastDialog.class));
        assertEquals("The firmware update is complete.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(com.galnetia.cloud.ui.R.id.tv_title))
                        .getText().toString());
        assertArrayEquals(file, LampStandIn.current().getOtaBytes());
        assertTrue(LampStandIn.current().isOtaVerified());
    }

    @Test
    public void d2_fileWithWrongMd5Fails() throws Exception {
        server.setFirmware("C01-A66", "1.202", firmware(500), "fixes");
        // The file served no longer matches its announced MD5. The update must fail before any
        // byte reaches the lamp, so the lamp's received OTA data stays empty.
        server.corruptFirmwareFile("C01-A66");
        Activity update = openUpdate(1, 200);
        startOta(update);
        waitFor(() -> showing(Toast2Dialog.class));
        assertEquals("Update failed. Try again?", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(com.galnetia.cloud.ui.R.id.content)).getText().toString());
        assertEquals(0, LampStandIn.current().getOtaBytes().length);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void d3_startFindsNewerAppThenDialogAndStoreChoice() throws Exception {
        // The update dialog is only offered when the activity manager reports the panel as top, so
        // open records each new activity as the single running task.
        reportTopTask = true;
        clockStepMs = 5; // a slow clock, so that the panel is surely up within the dialog's 5 s
        Activity panel = openPanel(1, 0);
        // With 5 ms per step, openPanel's 1000 waits cover at most five seconds of looper time.
        // The normal 20 ms step is restored before waiting for the dialog.
        clockStepMs = 20;
        waitFor(() -> showing(AppUpdateDialog.class)); // 5 s after both answers
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Version 9.9 of the app is available. Update now?",
                ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent choice = shadowOf(panel).getNextStartedActivity();
        assertEquals(PlatformListActivity.class.getName(), choice.getComponent().getClassName());

        // The store list is built directly from the recorded intent, as it is not part of stack.
        Activity stores = Robolectric.buildActivity(PlatformListActivity.class, choice).setup().get();
        ListView list = stores.findViewById(R.id.lv);
        assertEquals(3, list.getAdapter().getCount());
        // Clicking the first of the three store entries must open that store's page with
        // ACTION_VIEW.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent view = shadowOf(stores).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://android.myapp.com/myapp/detail.htm?apkName=com.galnetia.stspeaker",
                view.getDataString());
    }

    // ------------------------------------------------------------------ rules

    /** Each version the server announces is stored beside the earlier ones and offered, older or not;
     *  the same version again changes nothing. */
    @Test
    public void versionDaosOfferTheAnnouncedFirmware() {
        Application app = RuntimeEnvironment.getApplication();
        OtaVersionDao ota = new OtaVersionDao(new DbHelper(app).getWritableDatabase());
        // The same contract is checked on each of the three DAOs, passing their methods in as
        // functions.
        offersAnnounced(ota::insert, ota::getFirmwareBean, ota::getFirmwareBeanByVersionNum);
        Solo2VersionDao solo2 = new Solo2VersionDao(new Solo2DbHelper(app).getWritableDatabase());
        offersAnnounced(solo2::insert, solo2::getFirmwareBean, solo2::getFirmwareBeanByVersionNum);
        RGBVersionDao rgb = new RGBVersionDao(new RGBDbHelper(app).getWritableDatabase());
        offersAnnounced(rgb::insert, rgb::getFirmwareBean, rgb::getFirmwareBeanByVersionNum);
    }

    private static void offersAnnounced(Consumer<FirmwareInfoBean> insert, Supplier<FirmwareInfoBean> newest,
            Function<String, FirmwareInfoBean> byVersion) {
        // Newest means last inserted, not highest: after 1.9, 1.10 and 1.2 the newest is 1.2,
        // although 1.10 is larger when read as a number.
        for (String version : new String[] {"1.9", "1.10", "1.2"}) {
            FirmwareInfoBean fw = new FirmwareInfoBean();
            fw.setRemoteVersionNumber(version);
            fw.setMdValue("md5 of " + version);
            insert.accept(fw);
            assertEquals(version, newest.get().getRemoteVersionNumber());
        }
        FirmwareInfoBean again = new FirmwareInfoBean();
        again.setRemoteVersionNumber("1.10");
        again.setMdValue("other md5");
        // Inserting 1.10 again with another MD5 must leave the newest as 1.2 and keep the first
        // MD5 stored for 1.10.
        insert.accept(again);
        assertEquals("1.2", newest.get().getRemoteVersionNumber());
        assertEquals("md5 of 1.10", byVersion.apply("1.10").getMdValue());
        assertEquals("md5 of 1.9", byVersion.apply("1.9").getMdValue());
    }

    // ------------------------------------------------------------------ helpers

    private static byte[] firmware(int size) {
        byte[] file = new byte[size];
        for (int i = 0; i < size; i++) {
            // The bytes vary and are easy to regenerate. Each value is truncated to a byte: i = 40
            // gives 283, stored as 27.
            file[i] = (byte) (i * 7 + 3);
        }
        return file;
    }

    private static FirmwareInfoBean storedFirmware() {
        FirmwareInfoBean bean = DaoManager.getInstance().getOtaVersionDao().getFirmwareBean();
        // An empty bean stands in for "nothing stored", so callers can read getRemoteVersionNumber
        // without a null check; it returns null until firmware is stored.
        return bean == null ? new FirmwareInfoBean() : bean;
    }

    /** The Pulse entry as the product picker starts it, back to the A66 lamp (with this firmware) used before. */
    private Activity openPanel(int major, int minor) throws Exception {
        LampStandIn lamp = LampStandIn.install(LampStandIn.A66);
        // Major 1 and minor 200 make the lamp report 1.200, which 1.201 and 1.202 exceed.
        lamp.setFirmwareVersion(major, minor);
        Application app = RuntimeEnvironment.getApplication();
        // an earlier run turned the Pulse welcome off (and remembered the lamp it used)
        app.getSharedPreferences("pulse_a66", Context.MODE_PRIVATE).edit().putBoolean("welcome_flag", false)
                .putString("address", lamp.getAddress()).commit();
        // Every permission the app requests is granted up front, so no runtime permission prompt
        // interrupts the start.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        open(new Intent(app, MainActivity.class).putExtra("type", "pulse_solo"));
        Dialog welcome = ShadowDialog.getLatestDialog();
        // The welcome dialog is dismissed only if it is actually showing. Otherwise the newest
        // dialog may belong to something else and is left alone.
        if (welcome instanceof WelcomeInfoDialog && welcome.isShowing()) {
            welcome.findViewById(com.galnetia.stspeaker.R.id.btn_ok).performClick();
        }
        // The panel is started by the app, so it only exists once waitFor has opened the intents
        // that MainActivity and the screens after it started.
        waitFor(() -> top() instanceof ControlPannelActivity);
        return top();
    }

    private PopupWindow openMenu(Activity panel) {
        // Dismissing the old popup first keeps one menu up at a time. If the click opened nothing,
        // the dismissed window would be returned again.
        PopupWindow old = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (old != null) {
            old.dismiss();
        }
        panel.findViewById(R.id.menu_img).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Panel, menu (which fetches the firmware info), Settings, "check for updates". */
    private Activity openUpdate(int major, int minor) throws Exception {
        Activity panel = openPanel(major, minor);
        openMenu(panel);
        // The first menu only triggers the firmware fetch. Settings is reached through a second
        // menu once the version has been stored.
        waitFor(() -> storedFirmware().getRemoteVersionNumber() != null);
        openMenu(panel).getContentView().findViewById(R.id.settings).performClick();
        waitFor(() -> top() instanceof SettingsActivity);
        top().findViewById(R.id.check_update_ln).performClick();
        waitFor(() -> top() instanceof UpdateActivity);
        return top();
    }

    private void startOta(Activity update) throws Exception {
        update.findViewById(R.id.update).performClick();
        Dialog ota = ShadowDialog.getLatestDialog();
        // Fails at once unless the update button opened a showing UpdateVersionDialog, whose
        // confirm button starts the update.
        assertTrue(ota instanceof UpdateVersionDialog && ota.isShowing());
        ota.findViewById(R.id.btn_ok).performClick();
    }

    private static String text(Activity a, int pager, int page, int id) {
        // Looks in the pager's child view at index page.
        View p = ((android.support.v4.view.ViewPager) a.findViewById(pager)).getChildAt(page);
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    private static boolean showing(Class<? extends Dialog> type) {
        Dialog d = ShadowDialog.getLatestDialog();
        return type.isInstance(d) && d.isShowing();
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup drives the new activity to resumed and visible before it becomes top.
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        if (reportTopTask) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            // The reported task list holds one task whose top activity is the screen just opened,
            // so the app sees it as the foreground screen.
            task.topActivity = top().getComponentName();
            shadowOf((ActivityManager) top().getSystemService(Context.ACTIVITY_SERVICE))
                    .setTasks(Collections.singletonList(task));
        }
        // Idling runs what the new activity posted during setup before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app's threads and main looper (at the pace of the clock), opening the activities it
     *  starts, until done. */
    private void waitFor(BooleanSupplier done) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // At most 1000 rounds of 20 ms real sleep, roughly 20 s. The looper advances clockStepMs
        // per round: 20 s of looper time at the default step, 5 s at d3's 5 ms step.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(clockStepMs, TimeUnit.MILLISECONDS);
            Intent next;
            // Every recorded start is drained each round, and intents without a component, such as
            // ACTION_VIEW, are skipped rather than opened.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    open(next);
                }
            }
        }
        // The condition is checked once more after the loop, so a timeout fails here instead of
        // returning silently.
        assertTrue(done.getAsBoolean());
    }
}
