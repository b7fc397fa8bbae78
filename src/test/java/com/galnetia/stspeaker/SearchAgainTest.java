/*
 * Robolectric tests of searching again after the link is lost, of the LE search that finds a lamp,
 * of the retry screen with its menu and tips, of the nearby-device badge and list, and of
 * scan-record parsing and the nearby monitor. Robolectric records started activities as intents
 * but does not run them. waitForStart polls the application's queue of started intents until one
 * for the wanted class appears, and start() then builds that activity by hand and records its
 * controller. setUp empties the process-wide scan-record map. tearDown destroys the recorded
 * activities, closes the speaker, and shuts down the service manager and the database singleton so
 * the next test starts fresh.
 */
package com.galnetia.stspeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import com.galnetia.pulsea66.BLESqlite;
import com.galnetia.pulsea66.activity.ControlPannelActivity;
import com.galnetia.pulsea66.activity.PulseActivity;
import com.galnetia.pulsea66.activity.RGBLightControlActivity;
import com.galnetia.pulsea66.remoting.transport.module.ble.uuid.GattUtils;
import com.galnetia.pulsea66.service.ServiceManager;
import com.galnetia.stspeaker.activity.DevicesListActivity;
import com.galnetia.stspeaker.activity.GalnetiaTipsActivity;
import com.galnetia.stspeaker.activity.LightControlPannelActivity;
import com.galnetia.stspeaker.activity.MainActivity;
import com.galnetia.stspeaker.activity.RetrySearchActivity;
import com.galnetia.stspeaker.activity.SearchAndConnectActivity;
import com.galnetia.stspeaker.activity.SettingVersionActivity;
import com.galnetia.stspeaker.scanmodule.DeviceMonitorControl;
import com.galnetia.stspeaker.scanmodule.ScanTask;
import com.galnetia.stspeaker.util.BleDeviceScanRecordUtils;
import com.galnetia.stspeaker.widget.CommutionErrDialog;
import com.galnetia.stubs.lamp.LampStandIn;
import com.galnetia.stubs.speaker.SpeakerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothHeadset;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Jobs B12 (search again, retry, tips) and B13 (nearby list), with the stand-in speaker and lamp. */
@RunWith(RobolectricTestRunner.class)
public class SearchAgainTest {
    private Application app;
    /**
     * Set only by tests that install a speaker; tearDown closes it when it is non-null.
     */
    private SpeakerStandIn speaker;
    /**
     * Every controller built by start(), in build order, so tearDown can take them down in
     * reverse.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // scan records live as long as the process: start each test with none, like a fresh start
        Field records = BleDeviceScanRecordUtils.class.getDeclaredField("hashMap");
        records.setAccessible(true);
        // getInstance runs before the clear, so any setup it does to the map happens first and the
        // test begins with an empty map.
        BleDeviceScanRecordUtils.getInstance();
        ((Map<?, ?>) records.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Newest activity first. A failure while tearing one down is swallowed so the other
        // activities and the shutdown steps below still run.
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        if (speaker != null) {
            speaker.close();
        }
        ServiceManager.getInstance(app).shutdown();
        BLESqlite.getSingleton(app).close();
        // Nulling the static singleton makes the next getSingleton build a new database on that
        // test's application instead of reusing a closed one.
        ReflectionHelpers.setStaticField(BLESqlite.class, "singleton", null);
    }

    @Test
    public void b12_linkErrorRetrySearchesAgainAndReopensTheSpeakerPanel() {
        LightControlPannelActivity panel = launchToLightPanel();
        speaker.close();                       // the link breaks: the next commands fail
        View dial = panel.findViewById(R.id.DialSeekBar);
        // One draw gives the dial its size and centre, without which the switch tap would miss.
        dial.draw(new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888)));
        // Taps the switch again on each pass until a command fails and the communication-error
        // dialog is showing, giving up after 10 s.
        waitUntil(() -> {
            tap(dial, dial.getWidth() / 2f, SpeakerTestSupport.dialSwitchY(dial));   // the on/off switch
            return ShadowDialog.getLatestDialog() instanceof CommutionErrDialog
                    && ShadowDialog.getLatestDialog().isShowing();
        }, 10000);

        speaker = SpeakerStandIn.install();    // the speaker is back
        // With the speaker reinstalled, the dialog's search-again button should start a new
        // search.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_refind).performClick();
        Intent search = waitForStart(SearchAndConnectActivity.class, 15000);
        start(SearchAndConnectActivity.class, search);
        Intent next = waitForStart(LightControlPannelActivity.class, 15000);
        // The search hands the found speaker to the light panel under INTENT_KEY, and it must be
        // the reinstalled device.
        assertEquals(speaker.getDevice(), next.getParcelableExtra(SearchAndConnectActivity.INTENT_KEY));
    }

    @Test
    public void b12_searchFindsAPulseLampOverLeAndOpensItsPanel() {
        SpeakerStandIn.installNoSpeaker();
        LampStandIn lamp = LampStandIn.install(LampStandIn.A66);
        // The "pulse" type makes the search look for lamps over LE rather than for the speaker.
        start(SearchAndConnectActivity.class, new Intent().putExtra("type", "pulse"));
        Intent panel = waitForStart(ControlPannelActivity.class, 15000);
        assertEquals(lamp.getAddress(), panel.getStringExtra("macAddress"));
        // The scan record kept for the lamp must list FEE8 and then the A66 service, in that
        // order.
        assertEquals(Arrays.asList(FEE8, CC02),
                BleDeviceScanRecordUtils.getInstance().getBleDeviceScanRecord(lamp.getAddress()));
    }

    @Test
    public void b12_nothingFoundGoesToRetryWhichSearchesAgainUntilALampAnswers() {
        SpeakerStandIn.installNoSpeaker();
        start(SearchAndConnectActivity.class, new Intent().putExtra("type", "pulse"));
        // Advances the main looper's clock past the scan's 5 s, so the empty search moves on to
        // the retry screen.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);             // the 5 s LE scan finds nothing
        start(RetrySearchActivity.class, waitForStart(RetrySearchActivity.class, 15000));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);             // nothing again: it searches again
        // Exactly one LE scan callback is registered, meaning the repeated search replaced the
        // earlier scan rather than adding to it.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
        LampStandIn lamp = LampStandIn.install(LampStandIn.RGB);
        // A lamp of the RGB kind leads to the RGB panel rather than the general control panel.
        Intent panel = waitForStart(RGBLightControlActivity.class, 15000);
        assertEquals(lamp.getAddress(), panel.getStringExtra("macAddress"));
    }

    @Test
    public void b12_retryMenuAndTipsLeadBackToTheSearch() {
        RetrySearchActivity retry = start(RetrySearchActivity.class, new Intent());
        retry.findViewById(R.id.menu_img).performClick();
        // The menu is a popup window, so it is reached through the application's latest popup and
        // not through the activity's views.
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.pop_about_item).performClick();
        Intent about = shadowOf(retry).getNextStartedActivity();
        assertEquals(SettingVersionActivity.class.getName(), about.getComponent().getClassName());
        // The about screen is told it was opened from the retry screen.
        assertTrue(about.getBooleanExtra("RetrySearch", false));
        menu.findViewById(R.id.bt_cancle).performClick();
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

        retry.findViewById(R.id.goto_tips).performClick();
        GalnetiaTipsActivity tips = start(GalnetiaTipsActivity.class, shadowOf(retry).getNextStartedActivity());
        SimpleDraweeView gif1 = tips.findViewById(R.id.tips_gif1);
        SimpleDraweeView gif2 = tips.findViewById(R.id.tips_gif2);
        // The controller's text holds the drawable's resource id, which tells which GIF was
        // chosen; the English ones are expected under the test's default locale.
        assertTrue(gif1.getController().toString().contains("/" + R.drawable.tips_1_gif_english));
        assertTrue(gif2.getController().toString().contains("/" + R.drawable.tips_2_gif_english));
        tips.findViewById(R.id.dialog_tip).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        help.findViewById(R.id.confirm).performClick();
        assertFalse(help.isShowing());
        tips.findViewById(R.id.next_tip_1).performClick();
        // The first next button swaps the pages: page 2 is shown and page 1 is gone.
        assertEquals(View.VISIBLE, tips.findViewById(R.id.tips_page2).getVisibility());
        assertEquals(View.GONE, tips.findViewById(R.id.tips_page1).getVisibility());
        tips.findViewById(R.id.next_tip_2).performClick();
        assertEquals(SearchAndConnectActivity.class.getName(),
                shadowOf(tips).getNextStartedActivity().getComponent().getClassName());
        // The last page starts the search again and closes the tips screen.
        assertTrue(tips.isFinishing());
    }

    @Test
    public void b13_nearbyBadgeListsTheLampAndChoosingItOpensItsPanel() {
        LightControlPannelActivity panel = launchToLightPanel();
        LampStandIn lamp = LampStandIn.install(LampStandIn.A66);
        TextView badge = panel.findViewById(R.id.deviceCount);
        // Advances 8 s of looper time so the panel's nearby scan finishes one round and reports.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);             // one scan round of the panel
        waitUntil(() -> " x1".equals(badge.getText().toString()), 15000);

        badge.performClick();
        DevicesListActivity list = start(DevicesListActivity.class, shadowOf(panel).getNextStartedActivity());
        ListView devices = list.findViewById(R.id.list_devices);
        // populateItems lays out the list's rows so getChildAt returns a row and not null.
        shadowOf(devices).populateItems();
        assertEquals(1, devices.getCount());
        TextView name = devices.getChildAt(0).findViewById(R.id.device_name);
        // The lamp of the A66 kind is shown by its display name, not its advertised name.
        assertEquals("Pulse Solo", name.getText().toString());

        shadowOf(devices).performItemClick(0);
        Intent next = waitForStart(ControlPannelActivity.class, 15000);
        assertEquals(lamp.getAddress(), next.getStringExtra("macAddress"));
    }

    @Test
    public void b13_fromTheLampPanelChoosingTheSpeakerOpensTheLightPanel() {
        speaker = SpeakerStandIn.install();
        LampStandIn.install(LampStandIn.A66);
        // welcome_flag is set to false in the pulse_a66 preferences before MainActivity starts, so
        // that flag has a known value on the lamp-side launch.
        app.getSharedPreferences("pulse_a66", Context.MODE_PRIVATE).edit().putBoolean("welcome_flag", false).commit();
        // The "pulse_solo" type sends the launcher into the lamp flow instead of the speaker flow.
        start(MainActivity.class, new Intent().putExtra("type", "pulse_solo"));
        start(PulseActivity.class, waitForStart(PulseActivity.class, 15000));
        // Advances 7 s of looper time so the lamp search on the PulseActivity screen can finish
        // before the control panel is expected.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        ControlPannelActivity panel = start(ControlPannelActivity.class, waitForStart(ControlPannelActivity.class, 15000));
        TextView badge = panel.findViewById(R.id.deviceCount);
        waitUntil(() -> " x1".equals(badge.getText().toString()), 15000);   // the A2DP-connected speaker

        badge.performClick();
        DevicesListActivity list = start(DevicesListActivity.class, shadowOf(panel).getNextStartedActivity());
        // The list's header names the lamp whose panel opened it, as the current device.
        assertEquals("C01-A66", ((TextView) list.findViewById(R.id.currentdevice_name)).getText().toString());
        ListView devices = list.findViewById(R.id.list_devices);
        shadowOf(devices).populateItems();
        TextView name = devices.getChildAt(0).findViewById(R.id.device_name);
        assertEquals("Pulse", name.getText().toString());             // C01-BR30 in the name table

        shadowOf(devices).performItemClick(0);
        // peek leaves the intent queued, so the get below still receives it.
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null, 15000);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(LightControlPannelActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(speaker.getDevice(), next.getParcelableExtra(SearchAndConnectActivity.INTENT_KEY));
    }

    @Test
    public void scanRecordNeedsFee8AndACcServiceIn16_32Or128BitLists() {
        // Each record is a run of entries, each entry a length byte followed by that many bytes: a
        // type byte and its data.
        assertTrue(ScanTask.isPulseBleDevice(record(2, 0x01, 0x06, 3, 0x09, 'P', '1', 3, 0xFF, 0x34, 0x12,
                5, 0x03, 0xE8, 0xFE, 0x02, 0xCC)));
        assertTrue(ScanTask.isPulseBleDevice(record(9, 0x05, 0xE8, 0xFE, 0, 0, 0x04, 0xCC, 0, 0)));
        // 36 bytes hold two 18-byte entries: a length of 17 covers the type byte plus 16 UUID
        // bytes. Writing the low 64 bits and then the high 64 bits, both little-endian, stores
        // each UUID in fully reversed byte order.
        ByteBuffer uuids = ByteBuffer.allocate(36).order(ByteOrder.LITTLE_ENDIAN);
        for (UUID u : new UUID[] {UUID.fromString(FEE8), GattUtils.SOLO2_SERVICE_ID}) {
            uuids.put((byte) 17).put((byte) 0x07).putLong(u.getLeastSignificantBits()).putLong(u.getMostSignificantBits());
        }
        // parseData is expected to return the UUIDs in the order they appear in the record.
        assertEquals(Arrays.asList(UUID.fromString(FEE8), GattUtils.SOLO2_SERVICE_ID), ScanTask.parseData(uuids.array()));
        assertTrue(ScanTask.isPulseBleDevice(uuids.array()));

        assertFalse(ScanTask.isPulseBleDevice(record(3, 0x03, 0xE8, 0xFE)));             // FEE8 alone
        assertFalse(ScanTask.isPulseBleDevice(record(3, 0x03, 0x02, 0xCC)));             // CC02 alone
        assertFalse(ScanTask.isPulseBleDevice(record(3, 0x03, 0xE8, 0xFE, 0, 3, 0x03, 0x02, 0xCC)));  // after padding
        assertFalse(ScanTask.isPulseBleDevice(record(3, 0x03, 0xE8, 0xFE, 9, 0x03, 0x02, 0xCC)));     // too long
    }

    @Test
    public void nearbyScanListsLampsOnceWithTheirServicesAndTheSpeakerOfTheConnectedProfile() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The monitor only scans with the adapter enabled.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice lamp = adapter.getRemoteDevice("C4:BE:84:52:47:09");
        BluetoothDevice band = adapter.getRemoteDevice("D0:00:00:00:00:01");
        BluetoothDevice speaker = adapter.getRemoteDevice("20:16:0A:1B:2C:3E");
        shadowOf(speaker).setName("Pulse2");
        // The speaker is connected only through the headset profile, yet it is still expected
        // first in the nearby list, ahead of the lamp.
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);   // linked as a headset only
        ((ShadowBluetoothHeadset) Shadow.extract(headset)).addConnectedDevice(speaker);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        DeviceMonitorControl monitor = DeviceMonitorControl.getInstance(app);
        monitor.init(app);
        monitor.startMonitor(true);
        // The callbacks are copied because a callback that stops the scan would change the
        // adapter's list while it is being iterated.
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(lamp, -60, record(5, 0x03, 0xE8, 0xFE, 0x04, 0xCC));
            scan.onLeScan(band, -60, record(3, 0x03, 0x0D, 0x18));                   // heart rate
            // The same lamp is reported a second time with a different signal strength; the list
            // must still hold it once.
            scan.onLeScan(lamp, -58, record(5, 0x03, 0xE8, 0xFE, 0x04, 0xCC));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(speaker, lamp), monitor.getArroundDeviceList());
        // The lamp's record is expected to list FEE8 and the RGB service id, in that order.
        assertEquals(Arrays.asList(FEE8, GattUtils.RGB_SERVICE_ID.toString()),
                BleDeviceScanRecordUtils.getInstance().getBleDeviceScanRecord(lamp.getAddress()));
        // A device whose record fails the check gets no stored record at all.
        assertNull(BleDeviceScanRecordUtils.getInstance().getBleDeviceScanRecord(band.getAddress()));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Another 5 s of looper time must end the scan and unregister its callbacks.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());                // stops after 5 s
    }

    // ---------------------------------------------------------------- helpers

    /** The launcher finds the stand-in speaker and opens its light panel (job B1). */
    private LightControlPannelActivity launchToLightPanel() {
        speaker = SpeakerStandIn.install();
        start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // OK on the welcome dialog lets the launcher go on with the search.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        return start(LightControlPannelActivity.class, waitForStart(LightControlPannelActivity.class, 15000));
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setClass fixes the component, so an intent taken from the queue or a bare new Intent
        // opens the class asked for. The controller is recorded for tearDown.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup();
        started.add(c);
        return c.get();
    }

    private static final String FEE8 = "0000fee8-0000-1000-8000-00805f9b34fb";
    /**
     * Stored as text because the scan-record lists are compared as strings.
     */
    private static final String CC02 = GattUtils.A66_SERVICE_ID.toString();

    /**
     * Each int is narrowed to a byte, so values from 0x80 up, such as 0xE8, become negative bytes;
     * this lets the records be written as unsigned hex.
     */
    private static byte[] record(int... bytes) {
        byte[] r = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            r[i] = (byte) bytes[i];
        }
        return r;
    }

    /**
     * A down and an up with the same time and point make a tap at (x, y) in the view's own
     * coordinates.
     */
    private static void tap(View v, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * Each pass moves the main looper 50 ms forward in virtual time and sleeps 10 ms of real time,
     * so posted callbacks and background threads can both progress. The deadline is wall-clock
     * time, and the condition is checked before the deadline, so a condition already true never
     * fails.
     */
    private static void waitUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Pops started intents off the application's queue until one names cls. Intents for other
     * classes are thrown away, so a later call will not find them. The one-element array carries
     * the result out of the lambda.
     */
    private Intent waitForStart(Class<?> cls, long timeoutMs) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        return found[0];
    }
}
