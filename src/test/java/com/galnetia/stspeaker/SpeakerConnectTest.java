/*
 * Robolectric tests that run from the launcher through SpeakerTestSupport.launch against the
 * SpeakerStandIn master and satellite. openLightPanel installs the speaker, checks that the
 * launcher's next intent is the light panel and builds it, keeping the controller so tests can
 * destroy or recreate it. Dial gestures are synthesised as touch events on the dial view. The
 * tests then wait, with waitFor, until the speaker's recorded state for both the master and the
 * satellite shows the brightness, lamp switch, volume or mute change. tearDown closes the speaker
 * and ends the simulated process through SpeakerTestSupport.
 */
package com.galnetia.stspeaker;

import static com.galnetia.stspeaker.SpeakerTestSupport.dialSwitchY;
import static com.galnetia.stspeaker.SpeakerTestSupport.launch;
import static com.galnetia.stspeaker.SpeakerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnetia.pulsea66.view.LoadingDialog;
import com.galnetia.stspeaker.activity.LightControlPannelActivity;
import com.galnetia.stspeaker.activity.MainActivity;
import com.galnetia.stspeaker.activity.SoundControlPannelActivity;
import com.galnetia.stspeaker.service.SLSpeakerService;
import com.galnetia.stspeaker.widget.SearchDeviceErrDialog;
import com.galnetia.stubs.lamp.LampStandIn;
import com.galnetia.stubs.speaker.SpeakerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


/** Jobs B1, B2, B3 and B16 from the launcher, against the stand-in speaker (master + satellite). */
@RunWith(RobolectricTestRunner.class)
public class SpeakerConnectTest {
    /**
     * Node address of the satellite; the master is addressed as node 0 in the frame counts.
     */
    private static final long SAT = SpeakerStandIn.DEFAULT_SATELLITE;
    private SpeakerStandIn speaker;
    /**
     * Kept so tests can pause, stop, destroy or recreate the panel that openLightPanel built.
     */
    private ActivityController<LightControlPannelActivity> panelController;

    @After
    public void tearDown() {
        if (speaker != null) {
            speaker.close();
        }
        SpeakerTestSupport.endProcess();
    }

    private LightControlPannelActivity openLightPanel() {
        speaker = SpeakerStandIn.install();
        // launch() returns the intent the launcher started once start-up finished.
        Intent next = launch();
        assertEquals(LightControlPannelActivity.class.getName(), next.getComponent().getClassName());
        panelController = Robolectric.buildActivity(LightControlPannelActivity.class, next).setup();
        // Runs work the panel posted during setup before tests read its views.
        shadowOf(Looper.getMainLooper()).idle();
        return panelController.get();
    }

    private static void touch(View view, int action, double x, double y) {
        long now = SystemClock.uptimeMillis();
        // A meta state of 0 means no modifier keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, (float) x, (float) y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags round the dial from 9 o'clock towards its foot (lower values) by the given degrees. */
    private static void dragDial(View dial, int degrees) {
        // the dial takes its centre and radius when it is first drawn
        dial.draw(new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888)));
        // The centre is taken from the view's size, assuming the drawn dial sits in the middle of
        // the view.
        double cx = dial.getWidth() / 2.0;
        double cy = dial.getHeight() / 2.0;
        // The drag starts 90 px left of the centre, at 9 o'clock on a radius of 90.
        touch(dial, MotionEvent.ACTION_DOWN, cx - 90, cy);
        for (int a = 0; a <= degrees; a += 5) {
            // The angle falls from 180° by 5° steps. Screen y grows downward, so positive sines
            // move the touch below the centre: 60 degrees gives 13 move events, ending at 120°.
            double rad = Math.toRadians(180 - a);
            touch(dial, MotionEvent.ACTION_MOVE, cx + 90 * Math.cos(rad), cy + 90 * Math.sin(rad));
        }
        // Lifting at the centre ends the gesture without adding a point on the arc.
        touch(dial, MotionEvent.ACTION_UP, cx, cy);
    }

    /** Taps the on/off (mute) switch at the foot of the dial. */
    private static void tapSwitch(View dial) {
        double cx = dial.getWidth() / 2.0;
        double cy = dialSwitchY(dial);
        touch(dial, MotionEvent.ACTION_DOWN, cx, cy);
        touch(dial, MotionEvent.ACTION_UP, cx, cy);
    }

    @Test
    public void b1_startupFindsSpeakerSyncsNodesAndOpensLightPanel() {
        LightControlPannelActivity panel = openLightPanel();
        SLSpeakerService service = SLSpeakerService.getInstance();
        // The start-up sync lists the master first and the satellite second.
        assertEquals(2, service.mInitDevicelist.size());
        NodeInfo master = service.mInitDevicelist.get(0);
        NodeInfo satellite = service.mInitDevicelist.get(1);
        assertEquals(SpeakerStandIn.DEFAULT_MAC, master.getMacAddress());
        // Values the speaker reports at start: brightness 80 and volume 50, which the dial tests
        // start from.
        assertEquals(80, master.getLampBrightness1());
        assertEquals(50, master.getSpeakerVolume1());
        assertEquals(SAT, satellite.getNodeAddr());
        assertTrue(satellite.isActived());
        assertFalse(panel.isFinishing());

        // Back leaves the app; the launcher icon, in the same process, finds the speaker again
        panel.onBackPressed();
        // The destroy makes the next launch run as a fresh start of the launcher in the same
        // process.
        panelController.pause().stop().destroy();
        assertEquals(LightControlPannelActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void b1_withoutSpeakerTheSearchErrorDialogShows() {
        SpeakerStandIn.installNoSpeaker();
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SearchDeviceErrDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void b1_lightPanelKeepsWorkingWhenRecreated() {
        openLightPanel();
        LightControlPannelActivity again = panelController.recreate().get();
        assertTrue(again.findViewById(R.id.DialSeekBar).isShown());
    }

    @Test
    public void b1_onlyBluetoothGoingOffCountsAsDisconnect() {
        LightControlPannelActivity panel = openLightPanel();
        // The same intent is sent twice; the second putExtra replaces EXTRA_STATE. STATE_ON must
        // start nothing, while STATE_OFF must ask to turn Bluetooth on.
        Intent change = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        RuntimeEnvironment.getApplication().sendBroadcast(
                change.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(panel).getNextStartedActivity());

        RuntimeEnvironment.getApplication().sendBroadcast(
                change.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(panel).getNextStartedActivity().getAction());
    }

    @Test
    public void b2_lightDialSetsBrightnessSwitchesAllLampsAndShowsNearbyBadge() {
        LampStandIn.install(LampStandIn.SOLO);
        LightControlPannelActivity panel = openLightPanel();
        View dial = panel.findViewById(R.id.DialSeekBar);
        // 60 of 308 degrees is about 19.5 % of the range, so brightness falls from 80 to about 60,
        // and both nodes must reach exactly 60.
        dragDial(dial, 60);
        // from 80 %, 60 of the dial's 308 degrees down
        waitFor(() -> speaker.master().getBrightness1() == 60 && speaker.node(SAT).getBrightness1() == 60);

        tapSwitch(dial);
        // One switch tap turns the lamps off on the master and the satellite alike.
        waitFor(() -> !speaker.master().isLampOn() && !speaker.node(SAT).isLampOn());
        tapSwitch(dial);
        waitFor(() -> speaker.master().isLampOn() && speaker.node(SAT).isLampOn());
        // a press below the switch is no switch tap
        touch(dial, MotionEvent.ACTION_DOWN, dial.getWidth() / 2.0, dialSwitchY(dial) + 100);
        touch(dial, MotionEvent.ACTION_UP, dial.getWidth() / 2.0, dialSwitchY(dial) + 100);
        // Waits a real second so any command sent by the lower press would have reached the
        // speaker before the lamp state is read.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertTrue(speaker.master().isLampOn());

        // the nearby scan reports after 7 s: the lamp beside the speaker
        waitFor(() -> panel.findViewById(R.id.deviceCountLinear).isShown());
        // The badge counts the lamp installed before the panel opened.
        assertEquals(" x1", ((TextView) panel.findViewById(R.id.deviceCount)).getText().toString());
    }

    @Test
    public void b3_soundDialSetsVolumeAndMute() {
        LightControlPannelActivity panel = openLightPanel();
        // The sound row opens the sound panel, which is built from the intent the light panel
        // started.
        panel.findViewById(R.id.ll_sound).performClick();
        Intent next = shadowOf(panel).getNextStartedActivity();
        SoundControlPannelActivity sound =
                Robolectric.buildActivity(SoundControlPannelActivity.class, next).setup().get();
        View dial = sound.findViewById(R.id.DialSeekBar);
        // 30 degrees is about 9.7 % of 308, taking volume from 50 to about 40, which both nodes
        // must reach.
        dragDial(dial, 30);
        // the volume writes and their pauses keep off the UI thread
        long start = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - start < 150);
        waitFor(() -> speaker.master().getVolume() == 40 && speaker.node(SAT).getVolume() == 40);

        tapSwitch(dial);
        waitFor(() -> speaker.master().isMuted() && speaker.node(SAT).isMuted());
        tapSwitch(dial);
        waitFor(() -> !speaker.master().isMuted() && !speaker.node(SAT).isMuted());
    }

    @Test
    public void b16_menuRefreshRereadsLampsAndRequeriesSatelliteThatDidNotAnswer() {
        LampStandIn.install(LampStandIn.SOLO);
        LightControlPannelActivity panel = openLightPanel();
        // a lamp found nearby is on the badge while the refresh rebuilds the panel
        waitFor(() -> panel.findViewById(R.id.deviceCountLinear).isShown());
        panel.findViewById(R.id.btn_menu).performClick();
        // The menu popup is read from the panel's private field, since it is not reachable through
        // the view tree.
        PopupWindow menu = ReflectionHelpers.getField(panel, "menuWindow");
        assertTrue(menu.isShowing());

        // Frame counts taken before the refresh, so the checks below measure only what the refresh
        // sends.
        int masterQueries = speaker.countFrames(1, 3, 0);
        int satelliteQueries = speaker.countFrames(1, 3, SAT);
        speaker.missFrames(SAT, 1);   // the satellite misses the refresh's first query
        menu.getContentView().findViewById(R.id.pop_refresh_item).performClick();
        assertFalse(menu.isShowing());
        // the loading dialog shows while the refresh runs, and the panel is rebuilt after it
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // The satellite is queried twice, once for the missed query and once for the repeat, while
        // the master answers its single query; the satellite must still be marked active.
        assertEquals(satelliteQueries + 2, speaker.countFrames(1, 3, SAT));
        assertTrue(SLSpeakerService.getInstance().mInitDevicelist.get(1).isActived());
        assertEquals(masterQueries + 1, speaker.countFrames(1, 3, 0));
        assertEquals(" x1", ((TextView) panel.findViewById(R.id.deviceCount)).getText().toString());
    }
}
