/*
 * Stand-in for a Pulse lamp (A66, Solo, Solo2, RGB) on Robolectric's Bluetooth shadows: it
 * advertises to LE scans, accepts GATT connections, answers the app's frames on its command
 * service (CC02 or CC04: EE03 write, EE01 notify) and takes firmware on the OTA service that the
 * com.quintic.libota stand-in writes. Written from the app's pulsea66 commands, filters and
 * ServiceManager readers.
 */
package com.galnetia.stubs.lamp;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quintic.libota.bleGlobalVariables;
import com.quintic.libota.otaManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Plays a Bluetooth LE lamp inside Robolectric. A main-looper task hands a scan record to each
 * registered LE scan callback every 200 ms while advertising is on and no link is up. A GATT
 * connection interceptor wraps the app's callback in a Link, which comes up on a later looper
 * turn. Bytes written to EE03 are gathered into frames by LampFrames.Reader and passed to onFrame,
 * which drops bad checksums, logs subsystem and command, updates the lamp state in apply, and
 * notifies any answer on EE01 only when the client has enabled notifications there. Packets
 * written to the OTA characteristic go to onOtaPacket, which answers on the OTA notify
 * characteristic under the same rule.
 */
public class LampStandIn {
    public static final String A66 = "a66";
    public static final String SOLO = "solo";
    public static final String SOLO2 = "solo2";
    public static final String RGB = "rgb";

    public static final int PRODUCT_SOLO = 0x02000010;
    public static final int PRODUCT_SOLO2 = 0x04000010;
    public static final int PRODUCT_RGB = 0x04000020;

    static final UUID BASE_SERVICE_CC02 = uuid16(0xCC02);
    static final UUID BASE_SERVICE_CC04 = uuid16(0xCC04);
    static final UUID EE01 = uuid16(0xEE01);
    static final UUID EE02 = uuid16(0xEE02);
    static final UUID EE03 = uuid16(0xEE03);
    static final UUID CCCD = uuid16(0x2902);

    private static final int ADVERTISE_INTERVAL_MS = 200;
    private static final int MTU = 20;

    private static LampStandIn current;

    private final String product;
    private final String address;
    private final int productId;
    private final UUID serviceUuid;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Link> links = new ArrayList<Link>();

    // the lamp's state
    private String name;
    private String nodeName;
    private boolean on = true;
    private int brightness = 60;
    private int[] color = {255, 255, 255};
    private int scene = 255;
    private final Map<Integer, Integer> sceneCycles = new HashMap<Integer, Integer>();
    private boolean timedOff = false;
    private int timedOffDelay = 255;
    private int volume = 8;
    private int volumeUpSteps;
    private int volumeDownSteps;
    private final Map<Integer, Integer> configuration = new HashMap<Integer, Integer>();
    private int firmwareMajor = 1;
    private int firmwareMinor = 0;
    private int hardwareVersion = 1;
    private boolean advertising = true;
    private boolean answering = true;
    private final List<int[]> received = new ArrayList<int[]>();

    // firmware taken on the OTA service
    private final ByteArrayOutputStream otaData = new ByteArrayOutputStream();
    private int otaSize = -1;
    private long otaSum;
    private int otaNextSeq;
    private boolean otaVerified;

    /**
     * Puts a lamp of this product (a66 | solo | solo2 | rgb) beside the app, with Bluetooth on.
     * Call it inside the Robolectric sandbox, once per run.
     */
    public static LampStandIn install(String product) {
        current = new LampStandIn(product);
        return current;
    }

    /** The lamp installed last, or null. */
    public static LampStandIn current() {
        return current;
    }

    private LampStandIn(String product) {
        this.product = product;
        if (A66.equals(product)) {
            productId = PRODUCT_SOLO;
            name = "C01-A66";
            address = "C4:BE:84:66:00:01";
        } else if (SOLO.equals(product)) {
            productId = PRODUCT_SOLO;
            name = "C01-SOLO";
            address = "C4:BE:84:50:10:01";
        } else if (SOLO2.equals(product)) {
            productId = PRODUCT_SOLO2;
            name = "C01-SOLO2";
            address = "C4:BE:84:50:20:01";
        } else if (RGB.equals(product)) {
            productId = PRODUCT_RGB;
            name = "C01-soloRGBW";
            address = "C4:BE:84:52:47:01";
        } else {
            throw new IllegalArgumentException("product is a66, solo, solo2 or rgb: " + product);
        }
        serviceUuid = RGB.equals(product) ? BASE_SERVICE_CC04 : BASE_SERVICE_CC02;
        nodeName = name;
        sceneCycles.put(0, 50);
        sceneCycles.put(4, 14);
        configuration.put(0, 0);

        Context app = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        main.post(advertiser);
    }

    // ---- advertising

    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            if (adapter.isEnabled() && isAdvertising()) {
                byte[] record = scanRecord();
                for (BluetoothAdapter.LeScanCallback callback
                        : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks())) {
                    // Every advertisement reports a fixed RSSI of -55, whereas a real radio's
                    // signal strength varies from one scan result to the next.
                    callback.onLeScan(device, -55, record);
                }
            }
            main.postDelayed(this, ADVERTISE_INTERVAL_MS);
        }
    };

    private synchronized boolean isAdvertising() {
        return advertising && !isConnected();
    }

    /** Flags, the 16-bit service list FEE8 + CC02/CC04, the complete name; zero padded. */
    private synchronized byte[] scanRecord() {
        byte[] nameBytes = name.getBytes(Charset.forName("UTF-8"));
        byte[] record = new byte[62];
        int i = 0;
        record[i++] = 2;
        record[i++] = 0x01;
        record[i++] = 0x06;
        record[i++] = 5;
        record[i++] = 0x03;
        record[i++] = (byte) 0xE8;
        record[i++] = (byte) 0xFE;
        record[i++] = RGB.equals(product) ? (byte) 0x04 : (byte) 0x02;
        record[i++] = (byte) 0xCC;
        int nameLen = Math.min(nameBytes.length, record.length - i - 2);
        record[i++] = (byte) (nameLen + 1);
        record[i++] = 0x09;
        System.arraycopy(nameBytes, 0, record, i, nameLen);
        return record;
    }

    // ---- GATT links

    /** One GATT client of the app (the command link, or the OTA updater's own). */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic ee01;
        final BluetoothGattCharacteristic otaNotify;
        final LampFrames.Reader reader = new LampFrames.Reader();
        final List<UUID> subscribed = new ArrayList<UUID>();
        boolean connected;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
            ShadowBluetoothGatt shadow = shadowOf(gatt);

            BluetoothGattService service = new BluetoothGattService(serviceUuid,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            ee01 = new BluetoothGattCharacteristic(EE01, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            ee01.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(ee01);
            service.addCharacteristic(new BluetoothGattCharacteristic(EE02,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
            service.addCharacteristic(new BluetoothGattCharacteristic(EE03,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(ee01);

            BluetoothGattService ota = new BluetoothGattService(
                    bleGlobalVariables.UUID_QUINTIC_OTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            ota.addCharacteristic(new BluetoothGattCharacteristic(
                    bleGlobalVariables.UUID_OTA_WRITE_CHARACTERISTIC,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            otaNotify = new BluetoothGattCharacteristic(bleGlobalVariables.UUID_OTA_NOTIFY_CHARACTERISTIC,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            otaNotify.addDescriptor(new BluetoothGattDescriptor(
                    bleGlobalVariables.UUID_CLIENT_CHARACTERISTIC_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            ota.addCharacteristic(otaNotify);
            shadow.addDiscoverableService(ota);
            shadow.allowCharacteristicNotification(otaNotify);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            synchronized (LampStandIn.this) {
                connected = newState == BluetoothProfile.STATE_CONNECTED;
                if (!connected) {
                    subscribed.clear();
                    links.remove(this);
                    if (!isConnected()) {
                        setManagerConnected(false);
                    }
                }
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            synchronized (LampStandIn.this) {
                UUID uuid = descriptor.getCharacteristic().getUuid();
                subscribed.remove(uuid);
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    subscribed.add(uuid);
                }
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorRead(g, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] written = c.getValue() == null ? new byte[0] : c.getValue().clone();
            app.onCharacteristicWrite(g, c, status);
            if (EE03.equals(c.getUuid())) {
                for (byte[] frame : reader.feed(written)) {
                    onFrame(this, frame);
                }
            } else if (bleGlobalVariables.UUID_OTA_WRITE_CHARACTERISTIC.equals(c.getUuid())) {
                onOtaPacket(this, written);
            }
        }

        /** Notifies the bytes on the characteristic, in chunks of the link's 20-byte MTU. */
        void notify(BluetoothGattCharacteristic c, byte[] data) {
            synchronized (LampStandIn.this) {
                if (!connected || !subscribed.contains(c.getUuid())) {
                    return;
                }
            }
            for (int start = 0; start < data.length; start += MTU) {
                c.setValue(Arrays.copyOfRange(data, start, Math.min(data.length, start + MTU)));
                app.onCharacteristicChanged(gatt, c);
            }
        }
    }

    private void onNewGattConnection(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        final Link link = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(link);
        // The link comes up a moment later, as a real connection does.
        main.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LampStandIn.this) {
                    if (!adapter.isEnabled() || !advertising || shadow.isClosed()) {
                        return;
                    }
                    links.add(link);
                    link.connected = true;
                    setManagerConnected(true);
                }
                shadow.notifyConnection(address);
            }
        });
    }

    /** What BluetoothManager.getConnectionState(device, GATT) reports for the lamp. */
    private void setManagerConnected(boolean connected) {
        try {
            Field field = ShadowBluetoothManager.class.getDeclaredField("bleDevices");
            field.setAccessible(true);
            List<?> devices = (List<?>) field.get(null);
            Method deviceOf = Class.forName(ShadowBluetoothManager.class.getName() + "$BleDevice")
                    .getDeclaredMethod("device");
            deviceOf.setAccessible(true);
            for (int i = devices.size() - 1; i >= 0; i--) {
                if (device.equals(deviceOf.invoke(devices.get(i)))) {
                    devices.remove(i);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (connected) {
            BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        }
    }

    /** Drops every link from the lamp's side (out of range, switched off). */
    public void disconnectAll() {
        List<Link> now;
        synchronized (this) {
            now = new ArrayList<Link>(links);
        }
        for (Link link : now) {
            shadowOf(link.gatt).notifyDisconnection(address);
        }
    }

    // ---- the command channel

    private void onFrame(Link link, byte[] frame) {
        if (!LampFrames.checksumOk(frame)) {
            return;
        }
        int sub = LampFrames.u8(frame, LampFrames.SUB);
        int cmd = LampFrames.u8(frame, LampFrames.CMD);
        byte[] answer;
        synchronized (this) {
            received.add(new int[]{sub, cmd});
            answer = apply(frame, sub, cmd);
            if (!answering) {
                answer = null;
            }
        }
        if (answer != null) {
            link.notify(link.ee01, LampFrames.escape(LampFrames.answer(frame, sub, cmd, answer)));
        }
    }

    /** Changes the state by a set-command; returns the payload of the answer for a query. */
    private byte[] apply(byte[] f, int sub, int cmd) {
        if (sub == 0x00) {
            switch (cmd) {
                case 0x00: // QueryGenericInfo
                    return genericInfo();
                case 0x04: // SetNodeName: name at 13..27
                    nodeName = LampFrames.text(f, 13, 15);
                    return null;
                case 0x05: { // QueryNodeName: 14 name bytes
                    byte[] p = new byte[14];
                    byte[] n = nodeName.getBytes(Charset.forName("UTF-8"));
                    System.arraycopy(n, 0, p, 0, Math.min(n.length, p.length));
                    return p;
                }
                case 0x0B: // SetConfiguration: item at 13, value at 15
                    configuration.put(LampFrames.u8(f, 13), LampFrames.u8(f, 15));
                    return null;
                case 0x0C: { // QueryConfiguration: item at 13; answer item, 0, value (2, LE)
                    int item = LampFrames.u8(f, 13);
                    Integer value = configuration.get(item);
                    int v = value == null ? 0 : value;
                    return new byte[]{(byte) item, 0, (byte) v, (byte) (v >> 8)};
                }
                case 0x0D: // SetSimulative: flag at 13 (1 up, 0 down), item type at 14 (1 volume)
                    if (LampFrames.u8(f, 14) == 1) {
                        if (LampFrames.u8(f, 13) == 1) {
                            volumeUpSteps++;
                            volume = Math.min(15, volume + 1);
                        } else {
                            volumeDownSteps++;
                            volume = Math.max(0, volume - 1);
                        }
                    }
                    return null;
                default:
                    return null;
            }
        } else if (sub == 0x01) {
            switch (cmd) {
                case 0x00: // LampOnOff: 0 on, 1 off at 15
                    on = LampFrames.u8(f, 15) == 0;
                    return null;
                case 0x01: // LampBrightness: 255 (none) at 15, brightness at 16
                    brightness = LampFrames.u8(f, 16);
                    return null;
                case 0x02: // SetLampColor: R, G, B at 16..18, brightness at 19 (255 keeps it)
                    color = new int[]{LampFrames.u8(f, 16), LampFrames.u8(f, 17), LampFrames.u8(f, 18)};
                    scene = 255;
                    if (LampFrames.u8(f, 19) != 255) {
                        brightness = LampFrames.u8(f, 19);
                    }
                    return null;
                case 0x03: // QueryLampState: id, 0, switch (0 on), 255, brightness, 0, 0
                    return new byte[]{0, 0, (byte) (on ? 0 : 1), (byte) 0xFF, (byte) brightness, 0, 0};
                case 0x04: { // SetColorSceneMode: scene at 15, cycle at 16, brightness at 17
                    scene = LampFrames.u8(f, 15);
                    int cycle = LampFrames.u8(f, 16);
                    if (cycle != 255) {
                        sceneCycles.put(scene, cycle);
                    }
                    if (LampFrames.u8(f, 17) != 255) {
                        brightness = LampFrames.u8(f, 17);
                    }
                    return null;
                }
                case 0x05: { // QueryLampScene: scene asked at 15 (255: the current one)
                    int asked = LampFrames.u8(f, 15);
                    int s = asked == 255 ? scene : asked;
                    return new byte[]{0, 0, (byte) s, (byte) getSceneCycle(s)};
                }
                case 0x06: // SetLampTimedOff: flag at 15, delay at 16
                    timedOff = LampFrames.u8(f, 15) == 1;
                    timedOffDelay = LampFrames.u8(f, 16);
                    return null;
                case 0x07: // QueryTimedOffConfig: id, 0, flag, delay
                    return new byte[]{0, 0, (byte) (timedOff ? 1 : 0), (byte) timedOffDelay};
                default:
                    return null;
            }
        } else if (sub == 0x04) {
            switch (cmd) {
                case 0x03: // Authentication: 0 accepted
                    return new byte[]{0};
                case 0x05: // SetBluetoothName: sub type at 13, name at 14..32
                    name = LampFrames.text(f, 14, 19);
                    shadowOf(device).setName(name);
                    return null;
                default:
                    return null;
            }
        }
        return null;
    }

    /** Name (32), product id (4, LE), firmware major.minor, hardware (2, LE), serial (6). */
    private byte[] genericInfo() {
        byte[] p = new byte[46];
        byte[] n = name.getBytes(Charset.forName("UTF-8"));
        System.arraycopy(n, 0, p, 0, Math.min(n.length, 32));
        for (int i = 0; i < 4; i++) {
            p[32 + i] = (byte) (productId >>> (8 * i));
        }
        p[36] = (byte) firmwareMajor;
        p[37] = (byte) firmwareMinor;
        p[38] = (byte) hardwareVersion;
        String[] mac = address.split(":");
        for (int i = 0; i < 6; i++) {
            p[40 + i] = (byte) Integer.parseInt(mac[5 - i], 16);
        }
        return p;
    }

    // ---- the OTA service (packet layout in com.quintic.libota.otaManager)

    private void onOtaPacket(Link link, byte[] packet) {
        byte[] answer = null;
        synchronized (this) {
            if (packet.length >= 9 && packet[0] == otaManager.PKT_META) {
                otaData.reset();
                otaSize = (int) le(packet, 1, 4);
                otaSum = le(packet, 5, 4);
                otaNextSeq = 0;
                otaVerified = false;
                answer = new byte[]{otaManager.PKT_META, 0};
            } else if (packet.length >= 3 && packet[0] == otaManager.PKT_DATA && otaSize >= 0) {
                if ((int) le(packet, 1, 2) != otaNextSeq++) {
                    answer = new byte[]{otaManager.PKT_VERIFY, 3};
                    otaSize = -1;
                } else {
                    otaData.write(packet, 3, packet.length - 3);
                    if (otaData.size() > otaSize) {
                        answer = new byte[]{otaManager.PKT_VERIFY, 2};
                        otaSize = -1;
                    } else if (otaData.size() == otaSize) {
                        long sum = 0;
                        for (byte b : otaData.toByteArray()) {
                            sum += b & 0xFF;
                        }
                        otaVerified = (sum & 0xFFFFFFFFL) == otaSum;
                        answer = new byte[]{otaManager.PKT_VERIFY, (byte) (otaVerified ? 0 : 1)};
                        otaSize = -1;
                    }
                }
            }
        }
        if (answer != null) {
            link.notify(link.otaNotify, answer);
        }
    }

    private static long le(byte[] b, int start, int count) {
        long v = 0;
        for (int i = 0; i < count; i++) {
            v |= (long) (b[start + i] & 0xFF) << (8 * i);
        }
        return v;
    }

    private static UUID uuid16(int id) {
        return new UUID(((long) id << 32) | 0x1000L, 0x800000805f9b34fbL);
    }

    // ---- accessors

    public String getProduct() {
        return product;
    }

    public String getAddress() {
        return address;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getProductId() {
        return productId;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized String getNodeName() {
        return nodeName;
    }

    public synchronized boolean isConnected() {
        for (Link link : links) {
            if (link.connected) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isOn() {
        return on;
    }

    public synchronized void setOn(boolean on) {
        this.on = on;
    }

    public synchronized int getBrightness() {
        return brightness;
    }

    public synchronized void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    /** {R, G, B}. */
    public synchronized int[] getColor() {
        return color.clone();
    }

    /** 0..4, or 255 in plain colour. */
    public synchronized int getScene() {
        return scene;
    }

    public synchronized int getSceneCycle(int scene) {
        Integer cycle = sceneCycles.get(scene);
        return cycle == null ? 255 : cycle;
    }

    public synchronized boolean isTimedOff() {
        return timedOff;
    }

    /** Minutes; 255 until set. */
    public synchronized int getTimedOffDelay() {
        return timedOffDelay;
    }

    /** 0..15. */
    public synchronized int getVolume() {
        return volume;
    }

    public synchronized int getVolumeUpSteps() {
        return volumeUpSteps;
    }

    public synchronized int getVolumeDownSteps() {
        return volumeDownSteps;
    }

    /** Item 0: brightness memory (1 on). */
    public synchronized int getConfiguration(int item) {
        Integer value = configuration.get(item);
        return value == null ? 0 : value;
    }

    public synchronized void setFirmwareVersion(int major, int minor) {
        firmwareMajor = major;
        firmwareMinor = minor;
    }

    /** Off: the lamp is out of reach; it neither advertises nor takes new connections. */
    public synchronized void setAdvertising(boolean advertising) {
        this.advertising = advertising;
    }

    /** Off: the lamp still takes commands but answers no query. */
    public synchronized void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** Each frame received, as {subsystem, command}, in order. */
    public synchronized List<int[]> getReceivedCommands() {
        return new ArrayList<int[]>(received);
    }

    /** How many frames with this subsystem and command arrived. */
    public synchronized int countReceived(int sub, int cmd) {
        int n = 0;
        for (int[] c : received) {
            if (c[0] == sub && c[1] == cmd) {
                n++;
            }
        }
        return n;
    }

    /** The firmware bytes taken by the last OTA transfer. */
    public synchronized byte[] getOtaBytes() {
        return otaData.toByteArray();
    }

    /** The last OTA transfer arrived whole with the announced size and sum. */
    public synchronized boolean isOtaVerified() {
        return otaVerified;
    }
}
