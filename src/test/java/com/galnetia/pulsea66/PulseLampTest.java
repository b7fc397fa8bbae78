/*
 * Runs the pulse lamp flows under Robolectric against a LampStandIn installed for each test. The
 * flows are scanning and connecting from PulseActivity, the control panel's ring and volume
 * buttons, the panel menu, and a state query retried after a timeout. Activities are started
 * through start, which records each controller so tearDown can close them newest first before
 * PulseTestSupport.endProcess. The scan is covered by advancing the main looper clock seven
 * seconds; waitForStart then waits for the panel intent. The lamp's counters show what reached it.
 */
package com.galnetia.pulsea66;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.galnetia.pulsea66.PulseTestSupport.tap;
import static com.galnetia.pulsea66.PulseTestSupport.touch;
import static com.galnetia.pulsea66.PulseTestSupport.waitForStart;
import static com.galnetia.pulsea66.PulseTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galnetia.pulsea66.activity.AboutActivity;
import com.galnetia.pulsea66.activity.ControlPannelActivity;
import com.galnetia.pulsea66.activity.PulseActivity;
import com.galnetia.pulsea66.activity.SettingsActivity;
import com.galnetia.pulsea66.util.GlobalConfig;
import com.galnetia.stspeaker.activity.MainActivity;
import com.galnetia.stubs.lamp.LampStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Pulse lamps over BLE against the stand-in lamp: jobs C1, C2, C8. */
@RunWith(RobolectricTestRunner.class)
public class PulseLampTest {
    private Application app;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // commit writes the flag synchronously, so it is in place before any activity reads the
        // preferences.
        app.getSharedPreferences("pulse_a66", Context.MODE_PRIVATE).edit()
                .putBoolean("welcome_flag", false).commit();
    }

    @After
    public void tearDown() throws Exception {
        // Controllers are closed in reverse start order, so the newest screen goes before the
        // screens under it.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        PulseTestSupport.endProcess();
        // showUserCenter is static; c8 sets it, and this keeps it from leaking into later tests.
        GlobalConfig.showUserCenter = false;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void c1_pulseEntryScansConnectsQueriesAndOpensThePanel() throws Exception {
        LampStandIn lamp = LampStandIn.install(LampStandIn.SOLO);
        // MainActivity with type pulse_solo asks for PulseActivity. Robolectric does not launch
        // that intent itself, so it is started by hand.
        start(MainActivity.class, new Intent().putExtra("type", "pulse_solo"));
        Intent pulse = waitForStart(PulseActivity.class);
        start(PulseActivity.class, pulse);

        // The panel intent carries the lamp address. Connecting sends the state and configuration
        // queries at least once and the generic info query exactly once, and stores the lamp with
        // its product type.
        Intent panel = connect();
        assertEquals(lamp.getAddress(), panel.getStringExtra("macAddress"));
        assertTrue(lamp.countReceived(1, 0x03) >= 1);   // QueryLampState
        assertTrue(lamp.countReceived(0, 0x0C) >= 1);   // QueryConfiguration
        assertEquals(1, lamp.countReceived(0, 0x00));   // QueryGenericInfo
        BLEDevice saved = BLESqlite.getSingleton(app).findDevice(lamp.getAddress());
        assertEquals(LampStandIn.PRODUCT_SOLO, saved.getType());
    }

    @Test
    public void c1_bluetoothOffAsksToEnableAndCancellingEndsTheFlow() {
        LampStandIn.install(LampStandIn.SOLO);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        PulseActivity pulse = start(PulseActivity.class, new Intent());

        // With the adapter off, PulseActivity asks for Bluetooth to be enabled for a result, and a
        // cancelled result finishes it.
        Intent request = shadowOf(pulse).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(pulse).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(pulse.isFinishing());
    }

    @Test
    public void c2_panelSwitchRingAndVolumeReachTheLamp() throws Exception {
        LampStandIn lamp = LampStandIn.install(LampStandIn.SOLO);
        ControlPannelActivity panel = openPanel();
        assertEquals(com.galnetia.pulsea66.R.drawable.logo_solo_icon, logoOf(panel));

        View ring = panel.findViewById(com.galnetia.stspeaker.R.id.control_view);
        // Idling lays out the ring so its width and height are non-zero before it is drawn into an
        // off-screen bitmap.
        ShadowLooper.idleMainLooper();
        ring.draw(new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888)));
        int cx = ring.getWidth() / 2;
        int cy = ring.getHeight() / 2;
        // Worked radius: a 400 by 600 view gives min(200, 300, 144) = 144, so the switch tap lands
        // at cy + 142, two pixels inside the bottom edge.
        int r = Math.min(Math.min(cx, cy), 144);  // the ring art is 288 px wide
        tap(ring, cx, cy + r - 2);                 // the switch, at the bottom of the ring
        waitUntil(() -> !lamp.isOn());

        tap(ring, cx, cy + r - 2);
        waitUntil(lamp::isOn);
        int before = lamp.getBrightness();
        // For r = 144, band is 174. Moves go from 180 to 260 degrees in 20-degree steps; with y
        // growing downward, that runs from the left point up over the top.
        int band = r + 30;                         // drags count 52..128 px out with this art
        touch(ring, MotionEvent.ACTION_DOWN, cx - band, cy);
        for (int deg = 180; deg <= 260; deg += 20) {   // clockwise over the top: brighter
            double a = Math.toRadians(deg);
            touch(ring, MotionEvent.ACTION_MOVE, (float) (cx + band * Math.cos(a)), (float) (cy + band * Math.sin(a)));
        }
        touch(ring, MotionEvent.ACTION_UP, cx, cy - band);
        waitUntil(() -> lamp.getBrightness() > before);

        View footer = panel.findViewById(R.id.footer_btn_right);
        // One tap on the right footer button sends exactly one volume-up step.
        tap(footer, 5, 5);
        waitUntil(() -> lamp.getVolumeUpSteps() == 1);
        View down = panel.findViewById(R.id.footer_btn_left);
        touch(down, MotionEvent.ACTION_DOWN, 5, 5);
        // Advancing the looper 400 ms while the button is held turns the touch into a long press.
        // Volume-down then repeats at least twice, while volume-up stays at one.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);   // held: a long press
        waitUntil(() -> lamp.getVolumeDownSteps() >= 2);
        touch(down, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(1, lamp.getVolumeUpSteps());
    }

    @Test
    public void c2_logoFollowsTheProductType() throws Exception {
        LampStandIn.install(LampStandIn.SOLO2);
        // A SOLO2 lamp brings the solo2 logo, so the logo follows the product type the lamp
        // reports.
        assertEquals(com.galnetia.pulsea66.R.drawable.logo_solo2_icon, logoOf(openPanel()));
    }

    @Test
    public void c8_menuOpensAboutSettingsSwitchDeviceAndPersonalCentre() throws Exception {
        LampStandIn.install(LampStandIn.A66);
        ControlPannelActivity panel = openPanel();

        // With showUserCenter false, the personal centre item is hidden; the other items start
        // AboutActivity, SettingsActivity and the switchdevice action.
        assertEquals(View.GONE, openMenu(panel).findViewById(R.id.personal_center).getVisibility());
        assertEquals(AboutActivity.class.getName(), pick(panel, R.id.about).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), pick(panel, R.id.settings).getComponent().getClassName());
        assertEquals("com.galnetia.switchdevice", pick(panel, R.id.switch_device).getAction());
        // Once the flag is set, the item starts the UCenter action with ucenter_from naming the
        // product, A66 here.
        GlobalConfig.showUserCenter = true;
        Intent centre = pick(panel, R.id.personal_center);
        assertEquals("com.galnetia.action.cloud.UCenter", centre.getAction());
        assertEquals("A66", centre.getStringExtra("ucenter_from"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void retriedStateQueryStillStoresTheLampForThePanel() throws Exception {
        LampStandIn lamp = LampStandIn.install(LampStandIn.SOLO);
        // The lamp gets the first state query but does not answer it. Seven seconds on the looper
        // clock cover the scan and that query's timeout. Once answering resumes, the retried query
        // must still lead to the panel and store the SOLO type.
        lamp.setAnswering(false);   // the first state query goes unanswered and times out
        start(PulseActivity.class, new Intent());
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        waitUntil(() -> lamp.countReceived(1, 0x03) == 1);
        lamp.setAnswering(true);

        Intent panel = waitForStart(ControlPannelActivity.class);
        assertNotNull(panel);
        assertEquals(LampStandIn.PRODUCT_SOLO,
                BLESqlite.getSingleton(app).findDevice(lamp.getAddress()).getType());
    }

    // ------------------------------------------------------------------ helpers

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs the activity through create, start and resume, and the controller is kept for
        // tearDown.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** PulseActivity's scan (about 6 s on the looper clock), then the link and the queries. */
    private Intent connect() throws Exception {
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        return waitForStart(ControlPannelActivity.class);
    }

    private ControlPannelActivity openPanel() throws Exception {
        start(PulseActivity.class, new Intent());
        return start(ControlPannelActivity.class, connect());
    }

    private int logoOf(Activity panel) {
        ImageView logo = panel.findViewById(com.galnetia.stspeaker.R.id.logo_icon);
        // getCreatedFromResId gives the drawable resource the logo was loaded from, for comparison
        // with R.drawable ids.
        return shadowOf(logo.getDrawable()).getCreatedFromResId();
    }

    private View openMenu(ControlPannelActivity panel) {
        panel.findViewById(com.galnetia.stspeaker.R.id.menu_img).performClick();
        // The menu is a PopupWindow, so it is read from the application shadow and must be showing
        // after the click.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView();
    }

    private Intent pick(ControlPannelActivity panel, int item) {
        // The menu is opened anew for each item, and the intent that the item's click started is
        // returned from the panel's shadow.
        openMenu(panel).findViewById(item).performClick();
        return shadowOf(panel).getNextStartedActivity();
    }
}
