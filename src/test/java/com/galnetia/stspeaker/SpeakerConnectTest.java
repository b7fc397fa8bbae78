package com.galnetia.stspeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.galnetia.stspeaker.activity.LightControlPannelActivity;
import com.galnetia.stspeaker.activity.MainActivity;
import com.galnetia.stspeaker.activity.SoundControlPannelActivity;
import com.galnetia.stspeaker.service.SLSpeakerService;
import com.galnetia.stspeaker.widget.SearchDeviceErrDialog;
import com.galnetia.stubs.speaker.SpeakerNode;
import com.galnetia.stubs.speaker.SpeakerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Jobs B1, B2, B3 and B16 against the stand-in speaker (master and one satellite). */
@RunWith(RobolectricTestRunner.class)
public class SpeakerConnectTest {
    private static final long SAT = SpeakerStandIn.DEFAULT_SATELLITE;
    private SpeakerStandIn speaker;

    @After
    public void tearDown() {
        if (speaker != null) {
            speaker.close();
        }
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            SystemClock.sleep(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the launcher, confirms the welcome dialog and returns the next screen's intent. */
    private Intent launch() {
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return next[0];
    }

    private LightControlPannelActivity openLightPanel() {
        speaker = SpeakerStandIn.install();
        Intent next = launch();
        assertEquals(LightControlPannelActivity.class.getName(), next.getComponent().getClassName());
        LightControlPannelActivity panel =
                Robolectric.buildActivity(LightControlPannelActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return panel;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags round the dial from the left (9 o'clock) down by the given degrees. */
    private static void dragDial(View dial, int degrees) {
        // The dial measures itself when it is first drawn.
        dial.draw(new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888)));
        float cx = dial.getWidth() / 2f;
        float cy = dial.getHeight() / 2f;
        touch(dial, MotionEvent.ACTION_DOWN, cx - 90, cy);
        for (int a = 0; a <= degrees; a += 5) {
            double rad = Math.toRadians(180 - a);
            touch(dial, MotionEvent.ACTION_MOVE, cx + (float) (90 * Math.cos(rad)),
                    cy + (float) (90 * Math.sin(rad)));
        }
        touch(dial, MotionEvent.ACTION_UP, cx, cy);
    }

    /** Taps the on/off switch at the foot of the dial. */
    private static void tapSwitch(View dial) {
        float cx = dial.getWidth() / 2f;
        float cy = dial.getHeight() / 2f + 30;
        touch(dial, MotionEvent.ACTION_DOWN, cx, cy);
        touch(dial, MotionEvent.ACTION_UP, cx, cy);
    }

    @Test
    public void startupFindsSpeakerSyncsAndOpensLightPanel() {
        LightControlPannelActivity panel = openLightPanel();
        SLSpeakerService service = SLSpeakerService.getInstance();
        assertEquals(2, service.mInitDevicelist.size());
        assertEquals(SAT, service.mInitDevicelist.get(1).getNodeAddr());
        assertTrue(service.mInitDevicelist.get(1).isActived());
        assertEquals(SpeakerStandIn.DEFAULT_MAC, service.mInitDevicelist.get(0).getMacAddress());
        assertEquals(80, service.mInitDevicelist.get(0).getLampBrightness1());
        assertFalse(panel.isFinishing());
    }

    @Test
    public void startupWithoutSpeakerShowsSearchError() {
        SpeakerStandIn.installNoSpeaker();
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SearchDeviceErrDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lightDialSetsBrightnessAndSwitchesAllLamps() {
        LightControlPannelActivity panel = openLightPanel();
        View dial = panel.findViewById(R.id.DialSeekBar);
        dragDial(dial, 60);
        // 80 % less 60 of the dial's 308 degrees
        waitFor(() -> speaker.master().getBrightness1() == 60 && speaker.node(SAT).getBrightness1() == 60);

        tapSwitch(dial);
        waitFor(() -> !speaker.master().isLampOn() && !speaker.node(SAT).isLampOn());
        tapSwitch(dial);
        waitFor(() -> speaker.master().isLampOn() && speaker.node(SAT).isLampOn());
    }

    @Test
    public void soundDialSetsVolumeAndMute() {
        LightControlPannelActivity panel = openLightPanel();
        panel.findViewById(R.id.ll_sound).performClick();
        Intent next = shadowOf(panel).getNextStartedActivity();
        SoundControlPannelActivity sound =
                Robolectric.buildActivity(SoundControlPannelActivity.class, next).setup().get();
        View dial = sound.findViewById(R.id.DialSeekBar);
        dragDial(dial, 30);
        waitFor(() -> speaker.master().getVolume() == 40 && speaker.node(SAT).getVolume() == 40);

        tapSwitch(dial);
        waitFor(() -> speaker.master().isMuted() && speaker.node(SAT).isMuted());
        tapSwitch(dial);
        waitFor(() -> !speaker.master().isMuted() && !speaker.node(SAT).isMuted());
    }

    @Test
    public void menuRefreshRereadsLampsAndRequeriesSilentSatellite() {
        LightControlPannelActivity panel = openLightPanel();
        panel.findViewById(R.id.btn_menu).performClick();
        PopupWindow menu = ReflectionHelpers.getField(panel, "menuWindow");
        assertTrue(menu.isShowing());

        int masterQueries = speaker.countFrames(1, 3, 0);
        int satQueries = speaker.countFrames(1, 3, SAT);
        speaker.node(SAT).toString();
        speaker.missFrames(SAT, 1);
        menu.getContentView().findViewById(R.id.pop_refresh_item).performClick();
        waitFor(() -> speaker.countFrames(1, 3, SAT) == satQueries + 2
                && SLSpeakerService.getInstance().mInitDevicelist.size() == 2
                && SLSpeakerService.getInstance().mInitDevicelist.get(1).isActived());
        assertEquals(masterQueries + 1, speaker.countFrames(1, 3, 0));
    }
}
