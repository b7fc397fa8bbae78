/*
 * Drives the lamp control screens under Robolectric and checks what reaches the lamp, the stored
 * preferences and the intents the screens start. A CloudServer is started once per class, and each
 * test installs a lamp through LampStandIn. Most tests reach the RGB panel through openRgb, which
 * starts PulseActivity, lets its scan run for seven seconds of looper time and opens the panel
 * from the intent it started; the rest start a screen directly. Every activity goes through start,
 * so tearDown can destroy them newest first before PulseTestSupport.endProcess and the server's
 * update reset.
 */
package com.galnetia.pulsea66;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galnetia.pulsea66.PulseTestSupport.tap;
import static com.galnetia.pulsea66.PulseTestSupport.touch;
import static com.galnetia.pulsea66.PulseTestSupport.waitForStart;
import static com.galnetia.pulsea66.PulseTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnetia.pulsea66.activity.AboutActivity;
import com.galnetia.pulsea66.activity.ChangeLampActivity;
import com.galnetia.pulsea66.activity.ChangeLampEditActivity;
import com.galnetia.pulsea66.activity.PromptActivity;
import com.galnetia.pulsea66.activity.PulseActivity;
import com.galnetia.pulsea66.activity.RGBLightControlActivity;
import com.galnetia.pulsea66.activity.RetryFailActvity;
import com.galnetia.pulsea66.activity.SettingsActivity;
import com.galnetia.pulsea66.activity.TimingLampOffActivity;
import com.galnetia.pulsea66.update.UpdateManager;
import com.galnetia.pulsea66.util.AppSession;
import com.galnetia.pulsea66.view.ModeEditDialog;
import com.galnetia.stubs.cloud.CloudServer;
import com.galnetia.stubs.lamp.LampStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The Pulse screens reached from the RGB panel on the stand-in lamp: jobs C3 to C7. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PulseScreensTest {
    /**
     * Shared by every test of the class. Firmware that a test announces on it stays until tearDown
     * calls clearUpdates.
     */
    private static CloudServer server;
    private Application app;
    /**
     * Set by openRgb or by the test itself before any lamp assertion. Tests that only start a
     * screen directly leave it unused.
     */
    private LampStandIn lamp;
    /**
     * Controllers in the order start created them. tearDown walks the list backwards so the newest
     * screen is destroyed first, and a test may remove one it has already stopped itself.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** The server runs before the app starts, as it would on the internet. */
    @BeforeClass
    public static void startServer() {
        server = CloudServer.start();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Written with commit rather than apply, so the value is on disk before any activity reads
        // it. With the flag false, PulseActivity skips its welcome prompt.
        prefs().edit().putBoolean("welcome_flag", false).commit();
        // a new process: no scene known, no firmware versions known
        AppSession.setSceneMode(RGBSceneModeConfig.MODE_NONE);
        // Clearing the static instance makes the next UpdateManager.getInstance build a fresh
        // manager with no firmware or app versions from an earlier test.
        Field updates = UpdateManager.class.getDeclaredField("instance");
        updates.setAccessible(true);
        updates.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        // Each controller is paused, stopped and destroyed before the process-wide state is
        // dropped, so no screen is still running when its lamp link and device table disappear.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        PulseTestSupport.endProcess();
        // Clearing updates stops firmware announced by a test, such as c5's, from reaching the
        // next test's menu check.
        server.clearUpdates();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void c3_rgbPanelDrivesColourSwitchBrightnessScenesSpeedAndVolume() throws Exception {
        RGBLightControlActivity panel = openRgb();
        // The expected colour comes from the palette bitmap at the tapped point. It must arrive at
        // the lamp as the same three RGB values.
        int[] rgb = tapWheel(panel, 120);
        waitUntil(() -> Arrays.equals(rgb, lamp.getColor()));

        // The colour picker's children are used by index: 0 is the palette, 1 the on/off control
        // and 2 the position mark.
        View onOff = ((ViewGroup) panel.findViewById(R.id.colorPickerView)).getChildAt(1);
        onOff.performClick();
        waitUntil(() -> !lamp.isOn());
        onOff.performClick();
        waitUntil(lamp::isOn);

        SeekBar brightness = panel.findViewById(R.id.brightness_control);
        // The drag goes from the middle to a quarter of the width. The test then only requires
        // that the lamp's brightness equals whatever progress the bar settled at, not a fixed
        // number.
        drag(brightness, brightness.getWidth() / 2, brightness.getWidth() / 4);
        waitUntil(() -> lamp.getBrightness() == brightness.getProgress());

        panel.findViewById(R.id.rb_relax).performClick();
        waitUntil(() -> lamp.getScene() == RGBSceneModeConfig.MODE_RELAX);
        panel.findViewById(R.id.colors_Linear).performClick();
        waitUntil(() -> lamp.getScene() == RGBSceneModeConfig.MODE_COLORS);
        panel.findViewById(R.id.colors_Linear).performClick();            // the chosen scene again
        // Clicking the already chosen scene opens ModeEditDialog. modeEdit idles the looper first
        // so the dialog's window is laid out before its seek bar is read.
        SeekBar speed = modeEdit().findViewById(R.id.speek_control);
        // Progress is 255 minus the lamp's cycle: a cycle of 50 shows as 205.
        assertEquals(255 - 50, speed.getProgress());   // the lamp's cycle 50, queried on first focus
        drag(speed, 0, speed.getWidth());               // fastest
        // Dragging to the far end sets the fastest speed, which must reach the lamp as cycle 30.
        // mode_default then restores cycle 50.
        waitUntil(() -> lamp.getSceneCycle(RGBSceneModeConfig.MODE_COLORS) == 30);
        modeEdit().findViewById(R.id.mode_default).performClick();
        waitUntil(() -> lamp.getSceneCycle(RGBSceneModeConfig.MODE_COLORS) == 50);

        panel.findViewById(R.id.vol_add).performClick();
        panel.findViewById(R.id.vol_sub).performClick();
        // Each button press must reach the lamp as exactly one step. Both counts are checked
        // together because the two sends can arrive in either order.
        waitUntil(() -> lamp.getVolumeUpSteps() == 1 && lamp.getVolumeDownSteps() == 1);

        // the last scenes lie below the screen's foot until the list scrolls to them
        View romantic = panel.findViewById(R.id.romantic_Linear);
        // Passing true makes the scroll immediate, and idling the main looper lets the resulting
        // layout pass run before the visible rectangle is measured.
        romantic.requestRectangleOnScreen(new Rect(0, 0, romantic.getWidth(), romantic.getHeight()), true);
        ShadowLooper.idleMainLooper();
        Rect shown = new Rect();
        assertTrue(romantic.getGlobalVisibleRect(shown) && shown.height() == romantic.getHeight());
        // A real touch is used instead of performClick so that the press only lands if the row is
        // actually on screen after the scroll.
        tap(romantic, romantic.getWidth() / 2f, romantic.getHeight() / 2f);
        waitUntil(() -> lamp.getScene() == RGBSceneModeConfig.MODE_ROMANTIC);

        // The menu popup's switch_device entry must start the device picker by action, flagged as
        // coming from this panel.
        menu(panel).getContentView().findViewById(R.id.switch_device).performClick();
        Intent picker = shadowOf(panel).getNextStartedActivity();
        assertEquals("com.galnetia.switchdevice", picker.getAction());
        assertTrue(picker.getBooleanExtra("isFromA66", false));
    }

    @Test
    public void c4_timerPickerSetsAndClearsTheLampsSwitchOff() throws Exception {
        TimingLampOffActivity timer = follow(openRgb(), R.id.timing_onOff, TimingLampOffActivity.class);
        View toggle = timer.findViewById(R.id.switch_timingoff);
        // The lamp's timer was never set, so the first toggle both enables switch-off at 5 minutes
        // and opens the picker.
        toggle.performClick();                       // never set on the lamp: 5 min, and the picker opens
        waitUntil(() -> lamp.isTimedOff() && lamp.getTimedOffDelay() == 5);
        // The picker sits in the activity's window rather than under a known id, so find walks the
        // decor view for the first NumberPicker.
        NumberPicker wheel = find(timer.getWindow().getDecorView(), NumberPicker.class);
        assertEquals(0, wheel.getValue());
        // Picker index i stands for (i + 1) * 5 minutes: index 0 is 5 min and index 5 is 30 min.
        wheel.setValue(5);
        timer.findViewById(R.id.tv_finish).performClick();
        waitUntil(() -> lamp.getTimedOffDelay() == 30);
        assertEquals("30 min", ((TextView) timer.findViewById(R.id.select_time)).getText().toString());

        // Turning the timer off must keep the stored delay of 30 minutes on the lamp rather than
        // reset it.
        toggle.performClick();
        waitUntil(() -> !lamp.isTimedOff());
        assertEquals(30, lamp.getTimedOffDelay());
    }

    @Test
    public void c5_settingsSwitchesBadgeAndExplainers() throws Exception {
        // Firmware 1.1 is newer than the 1.0 the lamp reports, so the menu's check must find an
        // update.
        server.setFirmware("C01-soloRGBW", "1.1", new byte[64], "fixes");   // the lamp runs 1.0
        RGBLightControlActivity panel = openRgb();
        // The first menu only triggers the firmware request. The second call below dismisses it
        // and opens a fresh popup once otaNeedUpdate is true.
        menu(panel);                                  // the menu asks the server for firmware
        waitUntil(() -> UpdateManager.getInstance(app).otaNeedUpdate());
        menu(panel).getContentView().findViewById(R.id.settings).performClick();
        SettingsActivity settings = start(SettingsActivity.class, waitForStart(SettingsActivity.class));
        TextView badge = settings.findViewById(R.id.tv_number);
        assertTrue(badge.isShown());
        assertEquals("1", badge.getText().toString());

        settings.findViewById(R.id.memory_sv).performClick();
        // The memory switch must reach the lamp as configuration slot 0 set to 1.
        waitUntil(() -> lamp.getConfiguration(0) == 1);
        settings.findViewById(R.id.welcome_sv).performClick();   // was off (set up so): on
        settings.findViewById(R.id.auto_sv).performClick();      // on by default: off
        // Removing the controller from started keeps tearDown from pausing Settings a second time.
        // Pausing and stopping it here lets the two preference checks below see whatever Settings
        // writes on the way down.
        started.remove(started.size() - 1).pause().stop();
        assertTrue(prefs().getBoolean("welcome_flag", false));
        assertFalse(prefs().getBoolean(AppSession.REMEMBER_ADDRESS_KEY, true));

        PromptActivity auto = follow(settings, R.id.auto_iv, PromptActivity.class);
        assertEquals("Auto-connect", text(auto, R.id.prompt_title));
        // The auto-connect explainer has no "don't show again" box; only the welcome prompt in the
        // next test uses it.
        assertFalse(auto.findViewById(R.id.check_box_view).isShown());
        auto.findViewById(R.id.prompt_ok).performClick();
        assertTrue(auto.isFinishing());
        PromptActivity memory = follow(settings, R.id.memory_iv, PromptActivity.class);
        assertEquals("Brightness memory", text(memory, R.id.prompt_title));
    }

    @Test
    public void c5_welcomeExplainerWithDontShowAgainThenTheEntryGoesOn() throws Exception {
        // Turning the welcome flag on makes PulseActivity ask for the welcome prompt with
        // startActivityForResult.
        prefs().edit().putBoolean("welcome_flag", true).commit();
        lamp = LampStandIn.install(LampStandIn.RGB);
        PulseActivity pulse = start(PulseActivity.class, new Intent());
        // The prompt is started from the recorded intent by hand, and its result is fed back below
        // through receiveResult, because Robolectric does not deliver results between separately
        // built activities.
        Intent ask = shadowOf(pulse).getNextStartedActivityForResult().intent;
        PromptActivity welcome = start(PromptActivity.class, ask);
        assertEquals("Welcome", text(welcome, R.id.prompt_title));
        welcome.findViewById(R.id.prompt_show).performClick();          // don't show again
        welcome.findViewById(R.id.prompt_ok).performClick();
        // The "don't show again" choice must clear the flag before PulseActivity receives the
        // result.
        assertFalse(prefs().getBoolean("welcome_flag", true));
        shadowOf(pulse).receiveResult(ask, shadowOf(welcome).getResultCode(), null);

        // Seven seconds of looper time lets PulseActivity's scan find the lamp after the prompt
        // closes.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);               // the entry scans on
        waitForStart(RGBLightControlActivity.class);
    }

    @Test
    public void c6_aboutShowsVersionAndOpensTheWebsite() throws Exception {
        RGBLightControlActivity panel = openRgb();
        menu(panel).getContentView().findViewById(R.id.about).performClick();
        AboutActivity about = start(AboutActivity.class, waitForStart(AboutActivity.class));
        // The about screen must show the app version and open the website with ACTION_VIEW.
        assertEquals("Version 1.0.0", text(about, R.id.tv_version_num));
        about.findViewById(R.id.rt_web).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.galnetia.com", web.getDataString());
    }

    @Test
    public void c7_twoLampsFoundOpenTheLampListAndTheChosenOneConnects() throws Exception {
        // Two lamps are installed, so PulseActivity's scan finds more than one and opens the lamp
        // list instead of connecting directly.
        LampStandIn solo = LampStandIn.install(LampStandIn.SOLO);
        lamp = LampStandIn.install(LampStandIn.RGB);
        start(PulseActivity.class, new Intent());
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);               // both answer the scan
        Intent list = waitForStart(ChangeLampActivity.class);
        assertTrue(list.getBooleanExtra("just_scan", false));
        ChangeLampActivity change = start(ChangeLampActivity.class, list);
        assertFalse(change.findViewById(R.id.change_lamp_back).isShown());   // a first setup: no way back

        ListView lamps = change.findViewById(R.id.no_selected_list);
        // Idling two seconds of looper time lets the list screen's own scan report both lamps
        // before the count is polled.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitUntil(() -> lamps.getCount() == 2);
        // The order of the two rows is not fixed, so the RGB lamp's position is found by comparing
        // each item with its device.
        int rgb = lamps.getItemAtPosition(0).equals(lamp.getDevice()) ? 0 : 1;
        shadowOf(lamps).performItemClick(rgb);
        Intent panel = waitForStart(RGBLightControlActivity.class);
        assertEquals(lamp.getAddress(), panel.getStringExtra("macAddress"));
        // Only the chosen lamp may connect; the other lamp must stay unconnected.
        assertFalse(solo.isConnected());
    }

    @Test
    public void c7_renameTheLinkedLamp() throws Exception {
        openRgb();
        // the lamp list with a linked lamp: no code of the app opens it this way yet
        ChangeLampActivity change = start(ChangeLampActivity.class,
                new Intent().putExtra("linkedMacAddress", lamp.getAddress()));
        // The linked lamp's name starts as its advertised name, which the rename below replaces.
        assertEquals("C01-soloRGBW", text(change, R.id.selected_name));
        ChangeLampEditActivity edit = follow(change, R.id.linked_item, ChangeLampEditActivity.class);
        ((EditText) edit.findViewById(R.id.lamp_edit_name)).setText("Desk  ");
        edit.findViewById(R.id.lamp_edit_modify).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("Desk", BLESqlite.getSingleton(app).findDevice(lamp.getAddress()).getDeviceName());
        // The second-newest controller is ChangeLampActivity, under the edit screen. Pausing and
        // resuming it must make it reload the name from the device table.
        started.get(started.size() - 2).pause().resume();
        assertEquals("Desk", text(change, R.id.selected_name));
    }

    @Test
    public void c7_searchFailedScreenSearchesAgainOrExits() throws Exception {
        // no code of the app opens this screen
        RetryFailActvity failed = start(RetryFailActvity.class, new Intent());
        // Back must not close this screen; only its buttons leave it.
        failed.onBackPressed();
        assertFalse(failed.isFinishing());
        failed.findViewById(R.id.btn_refind).performClick();
        // The retry button must broadcast the panel-finish action, start a fresh scan in the lamp
        // list, and finish itself.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> RetryFailActvity.LIGHTCONTROLPANNEL_FINISH.equals(i.getAction())));
        assertTrue(waitForStart(ChangeLampActivity.class).getBooleanExtra("just_scan", false));
        assertTrue(failed.isFinishing());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void wheelColourIsSentAsRgbBytesAndTheMarkComesBackWhereItWas() throws Exception {
        RGBLightControlActivity panel = openRgb();
        // A tap at 200 degrees gives a different colour from c3's, checked the same way.
        int[] rgb = tapWheel(panel, 200);
        waitUntil(() -> Arrays.equals(rgb, lamp.getColor()));
        View mark = ((ViewGroup) panel.findViewById(R.id.colorPickerView)).getChildAt(2);

        // A second panel built from the same intent must place the mark at the exact coordinates
        // of the first, with zero tolerance.
        RGBLightControlActivity again = start(RGBLightControlActivity.class, panel.getIntent());
        View markAgain = ((ViewGroup) again.findViewById(R.id.colorPickerView)).getChildAt(2);
        assertEquals(mark.getX(), markAgain.getX(), 0);
        assertEquals(mark.getY(), markAgain.getY(), 0);
    }

    @Test
    public void romanticSpeedRunsFromCycle77To8AndDefaultsTo14() throws Exception {
        RGBLightControlActivity panel = openRgb();
        panel.findViewById(R.id.romantic_Linear).performClick();
        waitUntil(() -> lamp.getScene() == RGBSceneModeConfig.MODE_ROMANTIC);
        // Tapping the edit mark of the chosen scene opens the same ModeEditDialog as clicking the
        // scene again.
        panel.findViewById(R.id.romanticeMode_edit).performClick();      // the chosen scene's edit mark
        SeekBar speed = modeEdit().findViewById(R.id.speek_control);
        // The bar spans cycles 77 down to 8, so max is 77 - 8 = 69 and progress is 77 - cycle. The
        // default cycle 14 shows as 63, progress 0 sends 77 and progress 69 sends 8.
        assertEquals(69, speed.getMax());
        assertEquals(69 - (14 - 8), speed.getProgress());
        drag(speed, speed.getWidth() / 2, 0);
        waitUntil(() -> lamp.getSceneCycle(RGBSceneModeConfig.MODE_ROMANTIC) == 77);
        drag(speed, speed.getWidth() / 2, speed.getWidth());
        waitUntil(() -> lamp.getSceneCycle(RGBSceneModeConfig.MODE_ROMANTIC) == 8);
        modeEdit().findViewById(R.id.mode_default).performClick();
        waitUntil(() -> lamp.getSceneCycle(RGBSceneModeConfig.MODE_ROMANTIC) == 14);
    }

    @Test
    public void timerOffersFiveToNinetyInStepsOfFiveAndReopensAtTheStoredDelay() throws Exception {
        RGBLightControlActivity panel = openRgb();
        TimingLampOffActivity timer = follow(panel, R.id.timing_onOff, TimingLampOffActivity.class);
        timer.findViewById(R.id.switch_timingoff).performClick();
        NumberPicker wheel = find(timer.getWindow().getDecorView(), NumberPicker.class);
        String[] items = wheel.getDisplayedValues();
        // Eighteen entries at 5-minute steps cover 5 to 90 minutes.
        assertEquals(18, items.length);
        assertEquals("5 min", items[0]);
        assertEquals("90 min", items[17]);
        // Index 8 stands for (8 + 1) * 5 = 45 minutes.
        wheel.setValue(8);
        timer.findViewById(R.id.tv_finish).performClick();
        waitUntil(() -> lamp.getTimedOffDelay() == 45);

        // The timer screen is opened a second time from the same panel. It must show the stored 45
        // minutes, and its picker must reopen at index 8.
        TimingLampOffActivity again = follow(panel, R.id.timing_onOff, TimingLampOffActivity.class);
        assertEquals("45 min", text(again, R.id.select_time));
        again.findViewById(R.id.select_time).performClick();
        assertEquals(8, find(again.getWindow().getDecorView(), NumberPicker.class).getValue());
    }

    // ------------------------------------------------------------------ helpers

    private SharedPreferences prefs() {
        // The same preference file the app uses, so tests can preset and read its flags.
        return app.getSharedPreferences("pulse_a66", Context.MODE_PRIVATE);
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start, post-create, resume and the first layout before focus is
        // given.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controller.windowFocusChanged(true);   // the window manager gives the shown window focus
        // Recorded so tearDown can shut the activity down even when the test fails first.
        started.add(controller);
        return controller.get();
    }

    /** The Pulse entry on the RGB stand-in, up to its panel and the panel's first-focus queries. */
    private RGBLightControlActivity openRgb() throws Exception {
        // The RGB lamp is installed before PulseActivity starts, so its scan finds exactly this
        // lamp.
        lamp = LampStandIn.install(LampStandIn.RGB);
        start(PulseActivity.class, new Intent());
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);   // PulseActivity's scan
        RGBLightControlActivity panel = start(RGBLightControlActivity.class,
                waitForStart(RGBLightControlActivity.class));
        // Waits for two messages counted under (1, 0x05) and one under (1, 0x07), so the test's
        // own commands and assertions start after them.
        waitUntil(() -> lamp.countReceived(1, 0x05) == 2 && lamp.countReceived(1, 0x07) == 1);
        return panel;
    }

    /** Clicks the view and opens the activity it starts. */
    private <T extends Activity> T follow(Activity from, int id, Class<T> cls) throws Exception {
        // waitForStart then finds the started intent by class and start builds the activity from
        // it, because the app's own start is only recorded.
        from.findViewById(id).performClick();
        return start(cls, waitForStart(cls));
    }

    private PopupWindow menu(Activity panel) {
        // Dismissing the previous popup keeps one menu up at a time. If the click opened nothing,
        // the dismissed window would be returned again.
        PopupWindow old = shadowOf(app).getLatestPopupWindow();
        if (old != null) {
            old.dismiss();
        }
        panel.findViewById(R.id.menu_btn).performClick();
        return shadowOf(app).getLatestPopupWindow();
    }

    /** Taps the wheel's ring at this angle (degrees clockwise from the top); returns the palette's RGB there. */
    private int[] tapWheel(Activity panel, double degrees) {
        ViewGroup wheel = panel.findViewById(R.id.colorPickerView);
        View palette = wheel.getChildAt(0);
        double a = Math.toRadians(degrees);
        // The tap lies 90 px from the palette's centre. At 120 degrees that is x = w/2 + 90·sin
        // 120° ≈ w/2 + 77 and y = h/2 - 90·cos 120° = h/2 + 45, truncated to int. The same offsets
        // index the bitmap.
        int x = (int) (palette.getWidth() / 2 + 90 * Math.sin(a));
        int y = (int) (palette.getHeight() / 2 - 90 * Math.cos(a));
        tap(wheel, palette.getX() + x, palette.getY() + y);
        // The expected colour is read from the decoded drawable, so the test depends on the
        // palette being drawn at the decoded bitmap's pixel size.
        Bitmap art = BitmapFactory.decodeResource(app.getResources(), R.drawable.palette);
        int pixel = art.getPixel(x, y);
        return new int[]{Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
    }

    private static Dialog modeEdit() {
        ShadowLooper.idleMainLooper();   // lays the dialog's window out
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the newest dialog is not a showing ModeEditDialog, instead of reading a
        // seek bar from some other window.
        assertTrue(dialog instanceof ModeEditDialog && dialog.isShowing());
        return dialog;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static <V extends View> V find(View root, Class<V> cls) {
        // Depth-first search in child order, checking the root before its children. Returns the
        // first match, or null when the tree holds none.
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void drag(View v, float fromX, float toX) {
        // All three events stay on the view's vertical middle. The move goes halfway between the
        // start and end points before the release.
        float y = v.getHeight() / 2f;
        touch(v, MotionEvent.ACTION_DOWN, fromX, y);
        touch(v, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y);
        touch(v, MotionEvent.ACTION_UP, toX, y);
    }
}
