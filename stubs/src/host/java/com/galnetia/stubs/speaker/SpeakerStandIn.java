/*
 * Stand-in for the classic-Bluetooth speaker (the speaker family's master lamp/speaker and its
 * satellites), on Robolectric's Bluetooth shadows. It makes a bonded device named like the app's
 * name tables ("C01-BR30"), reported CONNECTED by the A2DP profile proxy, and serves the RFCOMM
 * (SPP) socket that the app opens to it: it reads the app's frames (SpeakerFrames), changes its
 * state on set-commands and answers queries in the layouts that the app's response filters read.
 * Like a phone's Bluetooth service, it offers the A2DP proxy again after the app closes it.
 *
 * The network: a master at address 0 and satellites with 4-byte addresses. The master keeps the
 * member list (QueryEnumSlave; SetIDAddress adds, SetIDAddressD removes). A satellite hears the
 * master while both hold the same connect code, or while the master holds the universal code 0.
 *
 * Robolectric hands every RFCOMM socket out of one static field; once the app has connected a
 * socket the stand-in clears that field, so that a later connect gets a fresh socket, as on a
 * device.
 */
package com.galnetia.stubs.speaker;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public final class SpeakerStandIn {
    public static final String DEFAULT_NAME = "C01-BR30";
    public static final String DEFAULT_MAC = "20:16:0A:1B:2C:3D";
    /** The satellite that install() puts in the network beside the master. */
    public static final long DEFAULT_SATELLITE = 0x0A0B0C0DL;
    /** The code a satellite holds when it leaves the factory (or is reset on removal). */
    public static final long FACTORY_CODE = 0x00FFFFFFL;
    private static final long DEFAULT_CODE = 0x5A17C0DEL;
    private static final int BROADCAST = 0xFFFFFFFF;
    private static final int MASTER = 0;

    private static volatile SpeakerStandIn current;

    private final BluetoothDevice device;
    private final BluetoothA2dp a2dp;
    /** Every node on the air, by address; the master first. */
    private final Map<Integer, SpeakerNode> nodes = new LinkedHashMap<>();
    /** The master's member list (master included), in the order QueryEnumSlave reports it. */
    private final List<Integer> members = new ArrayList<>();
    private final Map<Integer, Integer> configuration = new LinkedHashMap<>();
    private final List<int[]> received = new ArrayList<>();
    /** The threads serving the app's sockets, with the stream each reads the app's frames from. */
    private final Map<Thread, InputStream> links = new IdentityHashMap<>();
    private volatile boolean closed;
    private int productId = -1;
    private int audioSource;
    private int handShakeStatus;
    private int badFrames;

    private SpeakerStandIn(String name, String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        shadowAdapter.setEnabled(true);
        device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>();
        bonded.add(device);
        shadowAdapter.setBondedDevices(bonded);
        a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        ((ShadowBluetoothA2dp) Shadow.extract(a2dp)).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        shadowAdapter.setProfileProxy(BluetoothProfile.A2DP, a2dp);
        shadowAdapter.setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        adapter.getProfileProxy(null, new ProxyOffer(), BluetoothProfile.A2DP);

        SpeakerNode master = new SpeakerNode(MASTER, DEFAULT_CODE);
        master.name = name;
        nodes.put(MASTER, master);
        members.add(MASTER);
        configuration.put(0, 0);
    }

    /**
     * Told when the app closes the A2DP proxy: the phone's Bluetooth service offers it again to
     * the next request, for as long as this speaker is on.
     */
    private final class ProxyOffer implements BluetoothProfile.ServiceListener {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (!closed && current == SpeakerStandIn.this) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
                adapter.getProfileProxy(null, this, BluetoothProfile.A2DP);
            }
        }
    }

    /**
     * Puts the speaker (master and one satellite, DEFAULT_SATELLITE) beside the app and starts
     * serving the sockets the app opens. Call it inside the Robolectric sandbox before the
     * launcher opens; a later install() replaces this one.
     */
    public static SpeakerStandIn install() {
        SpeakerStandIn standIn = new SpeakerStandIn(DEFAULT_NAME, DEFAULT_MAC);
        standIn.addSatellite(DEFAULT_SATELLITE);
        standIn.start();
        return standIn;
    }

    /**
     * Bluetooth on, an A2DP proxy with nothing connected and nothing bonded: the app finds no
     * speaker. Ends any installed stand-in.
     */
    public static void installNoSpeaker() {
        if (current != null) {
            current.close();
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>());
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP,
                (BluetoothProfile) Shadow.newInstanceOf(BluetoothA2dp.class));
    }

    private void start() {
        if (current != null) {
            current.close();
        }
        current = this;
        Thread watcher = new Thread(this::watchSockets, "speaker stand-in: sockets");
        watcher.setDaemon(true);
        watcher.start();
    }

    /**
     * Switches the speaker off: it stops answering at once and the app's next write on an open
     * link fails, as when the Bluetooth link breaks.
     */
    public void close() {
        closed = true;
        if (current == this) {
            current = null;
        }
        synchronized (links) {
            for (Map.Entry<Thread, InputStream> link : links.entrySet()) {
                try {
                    link.getValue().close();
                } catch (IOException e) {
                    // already closed
                }
                link.getKey().interrupt();
            }
            links.clear();
        }
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Connects or disconnects the speaker's audio link (what the A2DP proxy reports). */
    public void setA2dpConnected(boolean connected) {
        ShadowBluetoothA2dp shadow = (ShadowBluetoothA2dp) Shadow.extract(a2dp);
        if (connected) {
            shadow.addDevice(device, BluetoothProfile.STATE_CONNECTED);
        } else {
            shadow.removeDevice(device);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.A2DP,
                connected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED);
    }

    // ---------------------------------------------------------------- network

    /** A satellite that has joined the network: in the master's list, holding its code. */
    public synchronized SpeakerNode addSatellite(long address) {
        SpeakerNode node = powerOnSatellite(address);
        node.connectCode = master().connectCode;
        if (!members.contains(node.address)) {
            members.add(node.address);
        }
        return node;
    }

    /**
     * A new satellite switched on near the master, not yet in its list, holding the factory code:
     * the app adds it by its address.
     */
    public synchronized SpeakerNode powerOnSatellite(long address) {
        int key = (int) address;
        SpeakerNode node = nodes.get(key);
        if (node == null) {
            node = new SpeakerNode(key, FACTORY_CODE);
            node.name = String.format("%08X", address);
            nodes.put(key, node);
        }
        node.powered = true;
        return node;
    }

    /** Takes a satellite out of the network and off the air. */
    public synchronized void removeSatellite(long address) {
        int key = (int) address;
        if (key != MASTER) {
            members.remove(Integer.valueOf(key));
            nodes.remove(key);
        }
    }

    /** A node switched off (or back on) answers nothing (or again). */
    public synchronized void setPowered(long address, boolean powered) {
        SpeakerNode node = nodes.get((int) address);
        if (node != null) {
            node.powered = powered;
        }
    }

    /** The node lets its next count addressed frames pass unanswered, as if they were lost. */
    public synchronized void missFrames(long address, int count) {
        SpeakerNode node = nodes.get((int) address);
        if (node != null) {
            node.framesToMiss = count;
        }
    }

    public synchronized SpeakerNode master() {
        return nodes.get(MASTER);
    }

    /** The node with this address, or null when none is on the air. */
    public synchronized SpeakerNode node(long address) {
        return nodes.get((int) address);
    }

    /** The addresses in the master's list, the master (0) first. */
    public synchronized List<Long> memberAddresses() {
        List<Long> list = new ArrayList<>();
        for (int address : members) {
            list.add(address & 0xFFFFFFFFL);
        }
        return list;
    }

    /** Product id reported by QueryGenericInfo: -1 Pulse, 1 Pulse S, 2 Pulse Link, 3 Pulse 2... */
    public synchronized void setProductId(int productId) {
        this.productId = productId;
    }

    /** Status the master reports on a handshake; above 0, firmware that keeps the lamp memory. */
    public synchronized void setHandShakeStatus(int status) {
        handShakeStatus = status;
    }

    public synchronized int getAudioSource() {
        return audioSource;
    }

    /** A configuration item (item 0 is the lamp memory: 1 on, 0 off). */
    public synchronized int getConfiguration(int item) {
        Integer value = configuration.get(item);
        return value == null ? 0 : value;
    }

    /** How many well-formed frames with this subsystem and command came from the app. */
    public synchronized int countFrames(int subsystem, int command) {
        int count = 0;
        for (int[] frame : received) {
            if (frame[0] == subsystem && frame[1] == command) {
                count++;
            }
        }
        return count;
    }

    /** Same, for frames addressed to one node. */
    public synchronized int countFrames(int subsystem, int command, long destination) {
        int count = 0;
        for (int[] frame : received) {
            if (frame[0] == subsystem && frame[1] == command && frame[2] == (int) destination) {
                count++;
            }
        }
        return count;
    }

    /** Frames dropped because their checksum did not match. */
    public synchronized int getBadFrames() {
        return badFrames;
    }

    // ---------------------------------------------------------------- sockets

    private void watchSockets() {
        Map<BluetoothSocket, Boolean> served = new IdentityHashMap<>();
        while (!closed && current == this) {
            BluetoothSocket socket =
                    ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
            if (socket != null) {
                if (!served.containsKey(socket)) {
                    served.put(socket, Boolean.TRUE);
                    Thread link = new Thread(() -> serve(socket), "speaker stand-in: link");
                    link.setDaemon(true);
                    link.start();
                }
                if (socket.isConnected()) {
                    // The app holds this one; the next connect gets a new socket.
                    ShadowBluetoothDevice.reset();
                }
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void serve(BluetoothSocket socket) {
        ShadowBluetoothSocket shadow = (ShadowBluetoothSocket) Shadow.extract(socket);
        InputStream fromApp = shadow.getOutputStreamSink();
        OutputStream toApp = shadow.getInputStreamFeeder();
        synchronized (links) {
            if (closed) {
                return;
            }
            links.put(Thread.currentThread(), fromApp);
        }
        try {
            byte[] frame;
            while ((frame = SpeakerFrames.read(fromApp)) != null && !closed) {
                for (byte[] answer : handle(frame)) {
                    toApp.write(answer);
                    toApp.flush();
                }
            }
        } catch (IOException e) {
            // the app closed its side, or the speaker was switched off
        }
        synchronized (links) {
            links.remove(Thread.currentThread());
        }
    }

    // ---------------------------------------------------------------- the device

    /** Applies one frame from the app and returns the framed answers. */
    synchronized List<byte[]> handle(byte[] frame) {
        if (!SpeakerFrames.checksumOk(frame)) {
            badFrames++;
            return Collections.emptyList();
        }
        int client = SpeakerFrames.getInt(frame, SpeakerFrames.SRC, 4);
        int dest = SpeakerFrames.getInt(frame, SpeakerFrames.DEST, 4);
        int sub = SpeakerFrames.unsigned(frame, SpeakerFrames.SUBSYSTEM);
        int cmd = SpeakerFrames.unsigned(frame, SpeakerFrames.COMMAND);
        received.add(new int[] {sub, cmd, dest});

        List<byte[]> answers = new ArrayList<>();
        for (SpeakerNode node : targets(dest)) {
            byte[] answer = apply(node, client, sub, cmd, frame);
            if (answer != null) {
                answers.add(SpeakerFrames.seal(answer));
            }
        }
        return answers;
    }

    /** The nodes that hear a frame: every member for the broadcast address, else the one node. */
    private List<SpeakerNode> targets(int dest) {
        List<SpeakerNode> targets = new ArrayList<>();
        if (dest == BROADCAST) {
            for (int address : members) {
                SpeakerNode node = nodes.get(address);
                if (node != null && hears(node)) {
                    targets.add(node);
                }
            }
        } else {
            SpeakerNode node = nodes.get(dest);
            if (node != null && hears(node)) {
                if (node.framesToMiss > 0) {
                    node.framesToMiss--;
                } else {
                    targets.add(node);
                }
            }
        }
        return targets;
    }

    private boolean hears(SpeakerNode node) {
        if (!node.powered) {
            return false;
        }
        SpeakerNode master = nodes.get(MASTER);
        return node == master || master.connectCode == 0 || node.connectCode == master.connectCode;
    }

    /** Runs one command on one node; returns the unsealed answer of a query, or null. */
    private byte[] apply(SpeakerNode node, int client, int sub, int cmd, byte[] f) {
        int p = SpeakerFrames.PAYLOAD;
        switch (sub << 8 | cmd) {
            case 0x0000: // QueryGenericInfo: name (32), product id (4), sw (2), hw (2), serial (6)
            {
                byte[] a = SpeakerFrames.answer(node.address, client, sub, cmd, 46);
                byte[] name = node.name.getBytes(StandardCharsets.UTF_8);
                System.arraycopy(name, 0, a, p, Math.min(name.length, 31));
                SpeakerFrames.putInt(a, p + 32, productId, 4);
                SpeakerFrames.putInt(a, p + 36, 0x0102, 2);
                SpeakerFrames.putInt(a, p + 38, 0x0001, 2);
                SpeakerFrames.putInt(a, p + 40, 0x000000C01B30L + (node.address & 0xFFFF), 6);
                return a;
            }
            case 0x0001: // HandShake: status at 12, the master's
            {
                byte[] a = SpeakerFrames.answer(node.address, client, sub, cmd, 1);
                a[p] = (byte) (node.address == MASTER ? handShakeStatus : 0);
                return a;
            }
            case 0x0002: // QueryEnumSlave: count at 14, addresses from 16, room for at least 15
            {
                if (node.address != MASTER) {
                    return null;
                }
                byte[] a = SpeakerFrames.answer(node.address, client, sub, cmd,
                        4 + 4 * Math.max(members.size(), 15) + 1);
                SpeakerFrames.putInt(a, p + 2, members.size(), 2);
                for (int i = 0; i < members.size(); i++) {
                    SpeakerFrames.putInt(a, p + 4 + 4 * i, members.get(i), 4);
                }
                return a;
            }
            case 0x0004: // SetNodeName: up to 13 bytes
            {
                int end = p;
                while (end < p + 13 && end < f.length - 2 && f[end] != 0) {
                    end++;
                }
                node.name = new String(f, p, end - p, StandardCharsets.UTF_8);
                return null;
            }
            case 0x0005: // QueryNodeName: 13 bytes
            {
                byte[] a = SpeakerFrames.answer(node.address, client, sub, cmd, 13);
                byte[] name = node.name.getBytes(StandardCharsets.UTF_8);
                System.arraycopy(name, 0, a, p, Math.min(name.length, 13));
                return a;
            }
            case 0x0009: // ConfigStart
                node.configuring = true;
                return null;
            case 0x000A: // ConfigEnd
                node.configuring = false;
                return null;
            case 0x000B: // SetConfiguration: item at 12, value at 14
                configuration.put(SpeakerFrames.unsigned(f, p), SpeakerFrames.unsigned(f, p + 2));
                return null;
            case 0x000C: // QueryConfiguration: item at 12, value at 14-15
            {
                int item = SpeakerFrames.unsigned(f, p);
                byte[] a = SpeakerFrames.answer(node.address, client, sub, cmd, 4);
                a[p] = (byte) item;
                SpeakerFrames.putInt(a, p + 2, getConfiguration(item), 2);
                return a;
            }
            case 0x0100: // LampOnOff: 0 on, 1 off
                node.lampOn = SpeakerFrames.unsigned(f, p + 2) == 0;
                return null;
            case 0x0101: // LampBrightness: two channels, 255 leaves one as it is
            {
                int b1 = SpeakerFrames.unsigned(f, p + 2);
                int b2 = SpeakerFrames.unsigned(f, p + 3);
                if (b1 != 0xFF) {
                    node.brightness1 = b1;
                }
                if (b2 != 0xFF) {
                    node.brightness2 = b2;
                }
                return null;
            }
            case 0x0103: // QueryLampState: on/off at 14, brightness at 15 and 16
            {
                byte[] a = SpeakerFrames.answer(node.address, client, sub, cmd, 7);
                a[p + 2] = (byte) (node.lampOn ? 0 : 1);
                a[p + 3] = (byte) node.brightness1;
                a[p + 4] = (byte) node.brightness2;
                return a;
            }
            case 0x0200: // SoundChannel
                node.channel = SpeakerFrames.unsigned(f, p + 2);
                return null;
            case 0x0201: // SoundEQ
                node.eq = SpeakerFrames.unsigned(f, p + 2);
                return null;
            case 0x0202: // SoundMute: 1 mutes
                node.muted = SpeakerFrames.unsigned(f, p + 2) == 1;
                return null;
            case 0x0203: // SoundVolume: two values, 255 leaves one as it is
            {
                int v1 = SpeakerFrames.unsigned(f, p + 2);
                int v2 = SpeakerFrames.unsigned(f, p + 3);
                if (v1 != 0xFF) {
                    node.volume1 = v1;
                }
                if (v2 != 0xFF) {
                    node.volume2 = v2;
                }
                return null;
            }
            case 0x0204: // QuerySpeakerState: channel 14, EQ 15, mute 16, volumes 17 and 18
            {
                byte[] a = SpeakerFrames.answer(node.address, client, sub, cmd, 7);
                a[p + 2] = (byte) node.channel;
                a[p + 3] = (byte) node.eq;
                a[p + 4] = (byte) (node.muted ? 1 : 0);
                a[p + 5] = (byte) node.volume1;
                a[p + 6] = (byte) node.volume2;
                return a;
            }
            case 0x0400: // QueryConnectCode: 4 bytes at 12
            {
                byte[] a = SpeakerFrames.answer(node.address, client, sub, cmd, 4);
                SpeakerFrames.putInt(a, p, node.connectCode, 4);
                return a;
            }
            case 0x0401: // SetConnectCode
                node.connectCode = SpeakerFrames.getInt(f, p, 4) & 0xFFFFFFFFL;
                return null;
            case 0x0402: // SetIDAddress (type 0 adds to the master's list, 1 removes)
            {
                if (node.address != MASTER) {
                    return null;
                }
                int address = SpeakerFrames.getInt(f, p + 4, 4);
                Integer key = address;
                if (SpeakerFrames.unsigned(f, p) == 0) {
                    if (address != MASTER && !members.contains(key)) {
                        members.add(key);
                    }
                } else if (address != MASTER) {
                    members.remove(key);
                }
                return null;
            }
            case 0x0406: // SetAudioSourceSwitch: source at 14
                audioSource = SpeakerFrames.unsigned(f, p + 2);
                return null;
            case 0x0407: // GetAudioSourceSwitch: source at 12
            {
                byte[] a = SpeakerFrames.answer(node.address, client, sub, cmd, 3);
                a[p] = (byte) audioSource;
                return a;
            }
            default:
                return null;
        }
    }
}
