/*
 * Drives the app's settings screens under Robolectric against SpeakerStandIn and a local
 * CloudServer, checking both what each screen shows and the speaker's resulting state. Tests reach
 * a screen by openLightPanel, which starts the app from its launcher, and then by fromMenu or
 * follow. Each of these takes the intent the current screen just started, checks its target and
 * builds that activity. Commands reach the speaker off the main thread, so tests wait on it with
 * waitFor or waitLong. Static singletons are reset by newProcess when the class starts, after each
 * test and when the class ends; the server offers app version 9.9 throughout and withdraws it at
 * the end.
 */
package com.galnetia.stspeaker;

import static com.galnetia.stspeaker.SpeakerTestSupport.launch;
import static com.galnetia.stspeaker.SpeakerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnetia.cloud.dao.DaoManager;
import com.galnetia.cloud.global.AppGlobal;
import com.galnetia.pulsea66.update.UpdateManager;
import com.galnetia.pulsea66.view.AppUpdateDialog;
import com.galnetia.stspeaker.activity.AccessSelectorActivity;
import com.galnetia.stspeaker.activity.AudioInputSwitchActivity;
import com.galnetia.stspeaker.activity.LightControlPannelActivity;
import com.galnetia.stspeaker.activity.MainActivity;
import com.galnetia.stspeaker.activity.SettingAddDeviceActivity;
import com.galnetia.stspeaker.activity.SettingLampActivity;
import com.galnetia.stspeaker.activity.SettingNameActivity;
import com.galnetia.stspeaker.activity.SettingPlayerActivity;
import com.galnetia.stspeaker.activity.SettingSpeakerActivity;
import com.galnetia.stspeaker.activity.SettingVersionActivity;
import com.galnetia.stspeaker.activity.SettingsActivity;
import com.galnetia.stspeaker.activity.SoundControlPannelActivity;
import com.galnetia.stspeaker.activity.UpdateActivity;
import com.galnetia.stspeaker.manager.LampStateManager;
import com.galnetia.stspeaker.service.SLSpeakerService;
import com.galnetia.stspeaker.service.command.SoundChannelCmd;
import com.galnetia.stspeaker.service.function.SLSpeakerFunction;
import com.galnetia.stspeaker.util.DeviceType;
import com.galnetia.stspeaker.util.GuideUtil;
import com.galnetia.stspeaker.widget.AddDeviceResultDialog;
import com.galnetia.stspeaker.widget.CommutionErrDialog;
import com.galnetia.stspeaker.widget.DeleteDeviceInfoDialog;
import com.galnetia.stspeaker.widget.DeleteDeviceResultDialog;
import com.galnetia.stspeaker.widget.ExtScrollView;
import com.galnetia.stspeaker.widget.GuideViewLayout;
import com.galnetia.stspeaker.widget.RememberInfoDialog;
import com.galnetia.stubs.cloud.CloudServer;
import com.galnetia.stubs.speaker.SpeakerStandIn;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.security.Permission;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs B4-B11, B14, B15 and B17: the speaker's settings screens, on the stand-in speaker. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerSettingsTest {
    /**
     * The satellite the speaker starts with: right after install, its network is the master,
     * address 0, and this node, as the member lists below show.
     */
    private static final long SAT = SpeakerStandIn.DEFAULT_SATELLITE;
    /** A new satellite, switched on beside the speaker but not in its network. */
    private static final long NEW = 0x1A2B3C4DL;
    /**
     * Set per test, by openLightPanel or by the test itself, and closed in tearDown; JUnit makes a
     * new instance for each test, so each test starts with null.
     */
    private SpeakerStandIn speaker;

    /** The server offers a newer app before the app starts, as it would on the internet. */
    @BeforeClass
    public static void startServer() {
        // The version is set before newProcess, so every app start in the class can find 9.9; b10
        // and b11 wait until the update manager reports it.
        CloudServer.start().setAppVersion(AppGlobal.PRODUCT_CODE, "9.9");
        newProcess();
    }

    @AfterClass
    public static void withdrawUpdate() {
        // Later test classes then start with no update on offer.
        CloudServer.start().clearUpdates();
        newProcess();
    }

    @After
    public void tearDown() {
        // speaker stays null in tests that fail before one is installed.
        if (speaker != null) {
            speaker.close();
        }
        // The app's process ends first, then the singletons it held are dropped.
        SpeakerTestSupport.endProcess();
        newProcess();
    }

    /**
     * The next app start begins like a new process: no versions known, and the singletons that
     * keep a database or the previous app's context are made again.
     */
    private static void newProcess() {
        // ReflectionHelpers looks these private static fields up by name, so each string must
        // match the field in its class.
        ReflectionHelpers.setStaticField(UpdateManager.class, "instance", null);
        // DaoManager gets a new instance from its own constructor instead of null.
        ReflectionHelpers.setStaticField(DaoManager.class, "daoManager",
                ReflectionHelpers.callConstructor(DaoManager.class));
        ReflectionHelpers.setStaticField(Bluetooth2DeviceSqlite.class, "singleton", null);
        ReflectionHelpers.setStaticField(SLSpeakerFunction.class, "mInstance", null);
        ReflectionHelpers.setStaticField(LampStateManager.class, "mStateManager", null);
        // A boolean flag, so it is reset to false rather than null.
        ReflectionHelpers.setStaticField(GuideUtil.class, "mStepThreeShow", false);
    }

    /** Starts the app from its launcher on the stand-in speaker and returns the light panel. */
    private LightControlPannelActivity openLightPanel() {
        // Tests that must set up the speaker before the app starts (b7, b10) install it
        // themselves; this then keeps their instance.
        if (speaker == null) {
            speaker = SpeakerStandIn.install();
        }
        // launch() yields the intent the start-up path ends on, and open checks that it targets
        // the light panel.
        return open(launch(), LightControlPannelActivity.class);
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        // A screen that started some other activity fails here, with the expected class named.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the main-looper work posted during start-up before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the screen that the activity has just started. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started screen
        // is followed only once.
        return open(shadowOf(from).getNextStartedActivity(), type);
    }

    /** Picks an item of the screen's menu and opens the screen it starts. */
    private static <T extends Activity> T fromMenu(Activity from, int item, Class<T> type) {
        from.findViewById(R.id.btn_menu).performClick();
        // The popup is read from the activity's private menuWindow field once btn_menu has shown
        // it, and the item is clicked in its content view.
        PopupWindow menu = ReflectionHelpers.getField(from, "menuWindow");
        menu.getContentView().findViewById(item).performClick();
        return follow(from, type);
    }

    private static View row(Activity screen, int list, int position) {
        // lets animations end and the list lay out its rows
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        // getChildAt counts only laid-out rows, so position is a row index only while the whole
        // list fits on screen.
        return ((ListView) screen.findViewById(list)).getChildAt(position);
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static GuideViewLayout guide(Activity screen) {
        // The guide overlay is found by its tag under the add-device layout.
        return screen.findViewById(R.id.add_device_main).findViewWithTag("GuideViewLayout");
    }

    /** Like waitFor, for the add sequence's timers (seconds apart). */
    private static void waitLong(BooleanSupplier done) {
        // The limit is 60 seconds of real time. Each pass moves the looper's clock on by 500 ms,
        // so a 3-second timer fires after six passes, and the 20 ms sleep gives background threads
        // time to answer.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void b4_eachLampSwitchesAndDims() {
        LightControlPannelActivity panel = openLightPanel();
        panel.findViewById(R.id.btn_setting).performClick();
        SettingLampActivity lamps = follow(panel, SettingLampActivity.class);

        // Row 1 is the satellite's; row 0, the master's, is left alone.
        SeekBar bar = row(lamps, R.id.lv_lamplist, 1).findViewById(R.id.sb_control);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener is called around setProgress as a real drag would call it.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(30);
        drag.onStopTrackingTouch(bar);
        waitFor(() -> speaker.node(SAT).getBrightness2() == 30);
        // The master keeps its brightness of 80, so the drag reached only the satellite.
        assertEquals(80, speaker.master().getBrightness2());

        // Rows are looked up again after each change, as the list may have rebuilt them.
        row(lamps, R.id.lv_lamplist, 1).findViewById(R.id.on_off).performClick();
        waitFor(() -> !speaker.node(SAT).isLampOn());
        assertTrue(speaker.master().isLampOn());
        // With its lamp off, the satellite's slider is disabled.
        assertFalse(((SeekBar) row(lamps, R.id.lv_lamplist, 1).findViewById(R.id.sb_control)).isEnabled());
    }

    @Test
    public void b5_eqForAllNodesMuteAndChannelPerNode() {
        LightControlPannelActivity panel = openLightPanel();
        panel.findViewById(R.id.ll_sound).performClick();
        SoundControlPannelActivity sound = follow(panel, SoundControlPannelActivity.class);
        sound.findViewById(R.id.btn_setting).performClick();
        SettingSpeakerActivity speakers = follow(sound, SettingSpeakerActivity.class);

        // btn_info opens the EQ drop-down, whose children are the presets, indexed by the
        // activity's constants.
        speakers.findViewById(R.id.btn_info).performClick();
        ViewGroup eqs = speakers.findViewById(R.id.ll_drop_down_panel);
        eqs.getChildAt(SettingSpeakerActivity.EQ_JAZZ).performClick();
        // One choice sets EQ 2 on both nodes, and the button takes the preset's name.
        waitFor(() -> speaker.master().getEq() == 2 && speaker.node(SAT).getEq() == 2);
        assertEquals(speakers.getString(R.string.EQ_Jazz), text(speakers, R.id.btn_info));

        long shut = System.currentTimeMillis() + 400; // the panel slides shut in 350 ms, real time
        waitFor(() -> System.currentTimeMillis() > shut);
        // Row 1 is the satellite; mute and channel apply to it alone, as the master's values show.
        View satellite = row(speakers, R.id.listview_speaker, 1);
        satellite.findViewById(R.id.btn_mute).performClick();
        waitFor(() -> speaker.node(SAT).isMuted());
        assertFalse(speaker.master().isMuted());

        satellite.findViewById(R.id.btn_L).performClick();
        waitFor(() -> speaker.node(SAT).getChannel() == SoundChannelCmd.SOUND_CHANNEL_L);
        satellite.findViewById(R.id.btn_R).performClick();
        waitFor(() -> speaker.node(SAT).getChannel() == SoundChannelCmd.SOUND_CHANNEL_R);
        // The master still has channel 2 after the satellite moved to L and then to R.
        assertEquals(2, speaker.master().getChannel());
    }

    @Test
    public void b6_renameAndDeleteSatellite() {
        LightControlPannelActivity panel = openLightPanel();
        SettingNameActivity names = fromMenu(panel, R.id.pop_editname_item, SettingNameActivity.class);
        // ll_edit opens the rename dialog, and the new name shows in the satellite's row once OK
        // is pressed.
        row(names, R.id.lv_namelist, 1).findViewById(R.id.ll_edit).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edt_name)).setText("Kitchen");
        rename.findViewById(R.id.btn_ok).performClick();
        assertEquals("Kitchen", text(row(names, R.id.lv_namelist, 1), R.id.nodename));

        row(names, R.id.lv_namelist, 1).findViewById(R.id.tv_delete).performClick();
        // The confirmation dialog's btn_refind starts the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_refind).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof DeleteDeviceInfoDialog);
        // The DeleteDeviceInfoDialog stays up while the delete runs, and the test waits for it to
        // close.
        waitFor(() -> !waiting.isShowing());
        // Afterwards only the master, address 0, is a member, the satellite's connect code is back
        // to the factory code, and the list shows one row.
        assertEquals(Arrays.asList(0L), speaker.memberAddresses());
        assertEquals(SpeakerStandIn.FACTORY_CODE, speaker.node(SAT).getConnectCode());
        assertEquals(1, ((ListView) names.findViewById(R.id.lv_namelist)).getCount());
    }

    @Test
    public void b7_addSatelliteByTypedAddressFollowingTheGuide() {
        // Installed here so that NEW is switched on before the app starts; openLightPanel keeps
        // this instance.
        speaker = SpeakerStandIn.install();
        speaker.powerOnSatellite(NEW);
        LightControlPannelActivity panel = openLightPanel();
        SettingAddDeviceActivity add = fromMenu(panel, R.id.pop_add_item, SettingAddDeviceActivity.class);
        // The guide starts at Step_Begin, and a click on its title moves it to Step_One.
        assertEquals(GuideViewLayout.GuideStep.Step_Begin, guide(add).getmGuideStep());
        add.findViewById(R.id.guide_title_layout).performClick();
        assertEquals(GuideViewLayout.GuideStep.Step_One, guide(add).getmGuideStep());

        add.findViewById(R.id.ll_input).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(input.findViewById(R.id.btn_ok).isEnabled()); // until the field is touched
        EditText field = input.findViewById(R.id.edt_name);
        // A down event at (5, 5) reaches the field as a real touch would; recycle returns the
        // event to MotionEvent's pool.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        field.dispatchTouchEvent(touch);
        touch.recycle();
        // Lower-case input is listed in upper case with an AD: prefix, and the guide skips to
        // Step_Three.
        field.setText("1a2b3c4d");
        input.findViewById(R.id.btn_ok).performClick();
        View entry = row(add, R.id.lv_device, 0);
        assertEquals("AD:1A2B3C4D", text(entry, R.id.tv_addr));
        assertEquals(GuideViewLayout.GuideStep.Step_Three, guide(add).getmGuideStep());

        entry.findViewById(R.id.ll_add).performClick();
        // The add sequence runs on timers seconds apart, hence waitLong.
        waitLong(() -> ShadowDialog.getLatestDialog() instanceof AddDeviceResultDialog);
        assertEquals(GuideViewLayout.GuideStep.Step_End, guide(add).getmGuideStep());
        assertEquals(add.getString(R.string.add_success), text(ShadowDialog.getLatestDialog(), R.id.tv_info));
        // The network now lists the master, SAT and NEW in that order, and NEW has taken the
        // master's connect code.
        assertEquals(Arrays.asList(0L, SAT, NEW), speaker.memberAddresses());
        assertEquals(speaker.master().getConnectCode(), speaker.node(NEW).getConnectCode());
        // The service knows three nodes, and the added entry has left the list of new devices.
        assertEquals(3, SLSpeakerService.getInstance().mInitDevicelist.size());
        assertEquals(0, ((ListView) add.findViewById(R.id.lv_device)).getCount());
    }

    /** Scans a QR code holding text (none: no camera) with the scanner the screen opens. */
    private static void scan(SettingAddDeviceActivity add, String text) throws Exception {
        // Cleared first so a frame from an earlier scan is not reused; with null text it stays
        // unset, which the scanner meets as having no camera.
        System.clearProperty(CaptureActivity.FRAME_PROPERTY);
        if (text != null) {
            // 200 by 200 pixels, one per matrix cell: set cells become black, all others white.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage frame = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    frame.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
                }
            }
            File file = File.createTempFile("frame", ".png");
            file.deleteOnExit();
            ImageIO.write(frame, "png", file);
            // The image's path is handed over in FRAME_PROPERTY.
            System.setProperty(CaptureActivity.FRAME_PROPERTY, file.getPath());
        }
        add.findViewById(R.id.ll_camera).performClick();
        // The screen starts the scanner for a result. The scanner is built and run, and its result
        // code and intent are delivered back to the screen as the framework would on return.
        ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
        shadowOf(add).receiveResult(request.intent, shadowOf(camera).getResultCode(),
                shadowOf(camera).getResultIntent());
        // Cleared again so later tests see no frame.
        System.clearProperty(CaptureActivity.FRAME_PROPERTY);
    }

    @Test
    public void addressRulesTypedAndScanned() throws Exception {
        SettingAddDeviceActivity add =
                fromMenu(openLightPanel(), R.id.pop_add_item, SettingAddDeviceActivity.class);
        // Six hex digits, a non-hex G, all zeros and all F's are each refused with the input_err
        // toast; the assert's message names the input.
        for (String bad : new String[] {"1A2B3C", "1A2B3C4G", "00000000", "ffffffff"}) {
            add.onInputConnectCode(bad);
            assertEquals(bad, add.getString(R.string.input_err), ShadowToast.getTextOfLatestToast());
        }
        // 0a0b0c0d gets the has_linked toast, with the address shown in upper case.
        add.onInputConnectCode("0a0b0c0d");
        assertEquals(add.getString(R.string.has_linked, "0A0B0C0D"), ShadowToast.getTextOfLatestToast());
        // The same address in either case counts as a repeat, so the second entry gets has_added.
        add.onInputConnectCode("1a2b3c4d");
        add.onInputConnectCode("1A2B3C4D");
        assertEquals(add.getString(R.string.has_added, "1A2B3C4D"), ShadowToast.getTextOfLatestToast());

        // The AD: field of the code's text is read and upper-cased, giving a second entry; text
        // with no address gives qr_err.
        scan(add, "SN:0042 AD:1a2b3c4e");
        scan(add, "no address");
        assertEquals(add.getString(R.string.qr_err), ShadowToast.getTextOfLatestToast());
        // Only the two accepted addresses are listed, in the order they came.
        assertEquals(Arrays.asList("AD:1A2B3C4D", "AD:1A2B3C4E"), add.mNewDevicelist);

        // With no frame the scanner fails to start, and the screen shows the camera start-up
        // dialog.
        scan(add, null);
        assertEquals(add.getString(R.string.camera_start_up_failed_dialog_msg),
                text(ShadowDialog.getLatestDialog(), R.id.tv_info));
    }

    @Test
    public void addFailsWhenTheNewSatelliteNeverAnswers() {
        LightControlPannelActivity panel = openLightPanel();
        // Kept to show below that the failed add leaves the master's connect code as it was.
        long code = speaker.master().getConnectCode();
        SettingAddDeviceActivity add = fromMenu(panel, R.id.pop_add_item, SettingAddDeviceActivity.class);
        add.onInputConnectCode("1A2B3C4D");
        row(add, R.id.lv_device, 0).findViewById(R.id.ll_add).performClick();
        // three rounds, each ending with a handshake that gets no answer
        waitLong(() -> add.mNewDevicelist.contains("XD:1A2B3C4D"));
        // The failed entry is relabelled with an XD: prefix. The result dialog reports add_fail
        // and shows a relink button, and the row's action now reads relink.
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof AddDeviceResultDialog && result.isShowing());
        assertEquals(add.getString(R.string.add_fail), text(result, R.id.tv_info));
        assertEquals(View.VISIBLE, result.findViewById(R.id.btn_relink).getVisibility());
        assertEquals(add.getString(R.string.relink), text(row(add, R.id.lv_device, 0), R.id.tv_add));
        // The network keeps only the master and SAT.
        assertEquals(Arrays.asList(0L, SAT), speaker.memberAddresses());
        assertEquals(code, speaker.master().getConnectCode());
    }

    @Test
    public void addOnALostLinkShowsTheLinkError() {
        SettingAddDeviceActivity add =
                fromMenu(openLightPanel(), R.id.pop_add_item, SettingAddDeviceActivity.class);
        add.onInputConnectCode("1A2B3C4D");
        speaker.close(); // the speaker is gone: the link is closed
        row(add, R.id.lv_device, 0).findViewById(R.id.ll_add).performClick();
        // The add still ends in a result dialog, so the link error is looked for among all dialogs
        // shown, not only the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddDeviceResultDialog);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CommutionErrDialog));
    }

    @Test
    public void deleteFailsOnALostLink() {
        SettingNameActivity names =
                fromMenu(openLightPanel(), R.id.pop_editname_item, SettingNameActivity.class);
        speaker.close(); // the speaker is gone: the link is closed
        row(names, R.id.lv_namelist, 1).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_refind).performClick();
        // The delete ends in a result dialog, and both the speaker's members and the list's two
        // rows are unchanged.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DeleteDeviceResultDialog);
        assertEquals(Arrays.asList(0L, SAT), speaker.memberAddresses());
        assertEquals(2, ((ListView) names.findViewById(R.id.lv_namelist)).getCount());
    }

    @Test
    public void b8_playerListsInstalledMusicAppsAndOpensOne() throws Exception {
        // Two launchable apps are installed, but only Music is listed, and clicking it starts an
        // activity in its package.
        installApp("com.android.music", "Music");
        installApp("com.example.notes", "Notes");
        SettingPlayerActivity players =
                fromMenu(openLightPanel(), R.id.pop_play_item, SettingPlayerActivity.class);
        ListView list = players.findViewById(R.id.lv_playlist);
        assertEquals(1, list.getCount());
        assertEquals("Music", text(row(players, R.id.lv_playlist, 0), R.id.tv_appname));
        shadowOf(list).performItemClick(0);
        assertEquals("com.android.music",
                shadowOf(players).getNextStartedActivity().getComponent().getPackageName());
    }

    /** An app with a launcher activity, as the phone's package manager would list it. */
    private static void installApp(String packageName, String label) throws Exception {
        // versionName is filled in, and the label comes from nonLocalizedLabel.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        // A MAIN/LAUNCHER filter on an added activity makes the app show up where launchable apps
        // are queried.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void b9_aboutShowsVersionAndOpensTheWebPage() {
        SettingVersionActivity about =
                fromMenu(openLightPanel(), R.id.pop_about_item, SettingVersionActivity.class);
        // The about screen shows version 1.0.0, and rt_web opens the vendor page with ACTION_VIEW.
        assertEquals(about.getString(R.string.version_num, "1.0.0"), text(about, R.id.tv_version_num));
        about.findViewById(R.id.rt_web).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.vendor.example", web.getDataString());
    }

    @Test
    public void b10_settingsWelcomeMemoryBadgeAndAudioInput() {
        speaker = SpeakerStandIn.install();
        speaker.setProductId(2); // an audio box: it offers the audio input
        speaker.setHandShakeStatus(1); // firmware that keeps the lamps' memory
        LightControlPannelActivity panel = openLightPanel();
        // Waits until the update manager, fed by the server's 9.9, reports that the app needs an
        // update; the settings screen then shows 1 in tv_number.
        waitFor(() -> UpdateManager.getInstance(panel).appNeedUpdate());
        SettingsActivity settings = fromMenu(panel, R.id.pop_setttings_item, SettingsActivity.class);
        assertEquals("1", text(settings, R.id.tv_number));

        // Compared with the value before the click, so the check holds whichever way the welcome
        // setting starts.
        boolean welcome = SLSmartSpeakerConfig.showWelcomeScreenLabel();
        settings.findViewById(R.id.welcome_sv).performClick();
        assertEquals(!welcome, SLSmartSpeakerConfig.showWelcomeScreenLabel());

        // The memory switch writes 1 to the speaker's configuration slot 0; its info icon opens a
        // RememberInfoDialog, which OK closes.
        settings.findViewById(R.id.memory_sv).performClick();
        waitFor(() -> speaker.getConfiguration(0) == 1);
        settings.findViewById(R.id.memory_iv).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof RememberInfoDialog && info.isShowing());
        info.findViewById(R.id.btn_ok).performClick();

        // The audio input label starts at link_in.
        assertEquals(settings.getString(R.string.link_in), text(settings, R.id.tv_link_type));
        settings.findViewById(R.id.link_type_ln).performClick();
        // The input screen is started for a result. Choosing bt_type_ln sets audio source 1 on the
        // speaker, back delivers the result, and the label then reads bluetooth.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        AudioInputSwitchActivity input = open(request.intent, AudioInputSwitchActivity.class);
        input.findViewById(R.id.bt_type_ln).performClick();
        waitFor(() -> speaker.getAudioSource() == 1);
        input.onBackPressed();
        shadowOf(settings).receiveResult(request.intent, shadowOf(input).getResultCode(),
                shadowOf(input).getResultIntent());
        assertEquals(settings.getString(R.string.bluetooth), text(settings, R.id.tv_link_type));
    }

    @Test
    public void b11_updatePageShowsTheNewAppVersion() {
        LightControlPannelActivity panel = openLightPanel();
        // Same wait as in b10, so the update page has 9.9 to show.
        waitFor(() -> UpdateManager.getInstance(panel).appNeedUpdate());
        SettingsActivity settings = fromMenu(panel, R.id.pop_setttings_item, SettingsActivity.class);
        settings.findViewById(R.id.check_update_ln).performClick();
        UpdateActivity update = follow(settings, UpdateActivity.class);
        ViewPager pager = update.findViewById(R.id.pager);
        // One page describes app version 9.9 beside the current 1.0.0, with the page indicator
        // INVISIBLE.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(update.getString(R.string.app_update_content, "9.9"), text(pager, R.id.content));
        assertEquals(update.getString(R.string.version_num, "1.0.0"), text(pager, R.id.tv_version_num));
        assertEquals(View.INVISIBLE, update.findViewById(R.id.indicator).getVisibility());
        // Update opens an AppUpdateDialog, and back finishes the screen.
        update.findViewById(R.id.update).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        update.findViewById(R.id.back_btn).performClick();
        assertTrue(update.isFinishing());
    }

    @Test
    public void b14_productPickerScrollsRemembersAutoConnectAndOpensAProduct() {
        LightControlPannelActivity panel = openLightPanel();
        AccessSelectorActivity picker =
                fromMenu(panel, R.id.pop_choose_advice_item, AccessSelectorActivity.class);
        // Auto-connect starts off, and ck_lin turns it on.
        assertFalse(SLSmartSpeakerConfig.showAutoConnect());
        picker.findViewById(R.id.ck_lin).performClick();
        assertTrue(SLSmartSpeakerConfig.showAutoConnect());

        View arrow = picker.findViewById(R.id.pulldown_arrow);
        ExtScrollView tiles = picker.findViewById(R.id.diveces_scroll);
        // Clicking the arrow hides it; scrolling to the top shows it again, and scrolling by the
        // content's height hides it.
        arrow.performClick();
        assertEquals(View.GONE, arrow.getVisibility());
        tiles.scrollTo(0, 0);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        tiles.scrollTo(0, tiles.getChildAt(0).getHeight());
        assertEquals(View.GONE, arrow.getVisibility());

        // The pulse_2 tile starts MainActivity with type pulse, remembers PULSE2 as the
        // auto-connect device and finishes the picker.
        picker.findViewById(R.id.pulse_2).performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pulse", next.getStringExtra("type"));
        assertEquals(DeviceType.PULSE2.toString(), SLSmartSpeakerConfig.showAutoConnectDevice());
        assertTrue(picker.isFinishing());
        // the restarted search connects the speaker again
        MainActivity main = open(next, MainActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();   // the welcome, as at launch
        // Waits until MainActivity starts its next screen, which follow then checks is the light
        // panel.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        follow(main, LightControlPannelActivity.class);

        // a remembered Solo Pro opens the speaker search, as its tile does
        SLSmartSpeakerConfig.setAutoConnectDevice(DeviceType.SOLOPRO.toString());
        // Opened with isAutoConnect set and SOLOPRO remembered, the picker starts the next screen
        // with type pulse without any tile click.
        AccessSelectorActivity auto = open(new Intent(RuntimeEnvironment.getApplication(),
                AccessSelectorActivity.class).putExtra("isAutoConnect", true), AccessSelectorActivity.class);
        assertEquals("pulse", shadowOf(auto).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void b15_localeChangeEndsTheApp() {
        LightControlPannelActivity panel = openLightPanel();
        // The current security manager is kept and put back in finally.
        SecurityManager system = System.getSecurityManager();
        int[] exit = {-1};
        // checkPermission allows everything, so only exit is stopped: checkExit records the status
        // and throws, so an exit call does not end the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("the test goes on");
            }
        });
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setSecurityManager(system);
        }
        // -1 would mean exit was never called; the app must exit with status 0 and finish the
        // panel.
        assertEquals(0, exit[0]);
        assertTrue(panel.isFinishing());
    }

    @Test
    public void b17_configSavesAddressAndWizardOpensTheLightPanel() {
        Application app = RuntimeEnvironment.getApplication();
        // ConfigActivity is opened by class name on a plain intent.
        Intent intent = new Intent().setClassName(app, ConfigActivity.class.getName());
        ConfigActivity config = open(intent, ConfigActivity.class);
        ((EditText) config.findViewById(R.id.editText1)).setText(SpeakerStandIn.DEFAULT_MAC);
        CheckBox byName = config.findViewById(R.id.checkBox1);
        // The box's state is read first so the saved value can be checked as its opposite.
        boolean flag = byName.isChecked();
        byName.performClick();
        config.findViewById(R.id.config_save).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The MAC and the flipped flag are saved, and the screen finishes with RESULT_OK.
        assertEquals(SpeakerStandIn.DEFAULT_MAC, SLSmartSpeakerConfig.getBtAddress());
        assertEquals(!flag, SLSmartSpeakerConfig.isFindDevByName());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());

        // The speaker is installed only now, before the wizard leads on to the light panel.
        speaker = SpeakerStandIn.install();
        SetupWizard wizard = open(new Intent().setClassName(app, SetupWizard.class.getName()), SetupWizard.class);
        wizard.findViewById(R.id.wizard_next).performClick();
        follow(wizard, LightControlPannelActivity.class);
        // The service then knows two nodes, the master and SAT.
        waitFor(() -> SLSpeakerService.getInstance().mInitDevicelist.size() == 2);
    }
}
