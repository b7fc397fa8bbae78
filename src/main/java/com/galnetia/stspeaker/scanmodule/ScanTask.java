/*
 * Finds speaker devices over classic Bluetooth and BLE and reports each result to a
 * DeviceScanCallback through one Handler, so callbacks run on the thread that built the task.
 * startScan stores the ConnectCallback and hands the handler to the A2DP module. A2DPOPEN reports
 * bonded devices whose A2DP state is connected. When none is found, or on A2DPERROR, a timed BLE
 * scan reports the first matching device or NOTFOUNDDEVICE. scanAllBleDevice and
 * getConnectBluetooth2Device instead report every match. A BLE device matches when its advertised
 * UUIDs include one containing fee8 and one containing cc. shutDown clears the handler.
 */
package com.galnetia.stspeaker.scanmodule;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galnetia.stspeaker.manager.connect.SLSpeakerConnectManager;
import com.galnetia.stspeaker.manager.connect.engine.a2dp.A2dpEngine;
import com.galnetia.stspeaker.manager.connect.moudle.a2dp.A2dpModule;
import com.galnetia.stspeaker.manager.connect.service.BTConnectService;
import com.galnetia.stspeaker.util.BleDeviceScanRecordUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ScanTask {

    public final static String UUID_CC02 = "CC02";
    public final static String UUID_FEE8 = "FEE8";

    /**
     * Low 64 bits that stringToUUID puts into every full UUID it builds.
     */
    public final static long leastSigBits = -9223371485494954757L;
    
    /**
     * Message codes for the handler below; the values are distinct, so each message takes exactly
     * one branch of its switch.
     */
    public static final int A2DPOPEN = 9;// a2dp开启回调
    public static final int A2DPERROR = 16;// 没有a2dp开始扫描ble
    public static final int FIRSTFOUNDEDBLE = 17;// 处理第一个蓝牙回调
    public static final int ALLBLEDEVICE = 18;// 处理获取所有的蓝牙设备
    public final static int ALLBLUETOOTH2DEVICE = 19;// 处理获取所有的经典蓝牙设备
    public static final int CONNECTEDBLUETOOTH2DEVICE = 20;// 处理获取已经连接的设备

    public static final int NOTFOUNDDEVICE = 21;// 没有找到设备

    /**
     * Created in the constructor on the caller's thread; shutDown sets it to null, and most posts
     * check for that first.
     */
    private Handler handler;
    private DeviceScanCallback deviceScanCallback;
    private ConnectCallback connectCallback;
    private BluetoothAdapter adapter;
    private A2dpModule a2dpModule;// 开启a2dp模块
    private A2dpEngine a2dpEngine;
    private BTConnectService service;
    private SLSpeakerConnectManager manager;
    private Context context;
    /**
     * scanImp stops at its first match and feeds the connect path; allBlescan keeps reporting
     * every match for the monitor path.
     */
    private LeScanImp scanImp;
    private LeScanImp allBlescan;
    private Runnable bluetooth2DeviceScan;
    /**
     * The pending stop for scanAllBleDevice, kept so stopAllScanAction can cancel it.
     */
    private Runnable bleScan;
    private Handler mTargetHandler;
 

    /**
     * Takes the connect service from SLSpeakerConnectManager, then its handler and A2DP engine;
     * the A2DP module is created and initialized here, before any scan uses it.
     */
    public ScanTask(Context context) {
        this.context = context;
        // 获取服务
        manager = SLSpeakerConnectManager.getInstance(context);
        service = manager.getmBTConnectService();
        mTargetHandler = service.getBTConnectServiceHandler();
        // 初始化a2dp蓝牙模块
        a2dpModule = new A2dpModule(context);
        a2dpEngine = service.getmA2dpEngine();
        a2dpModule.initialize();
        adapter = BluetoothAdapter.getDefaultAdapter();
        scanImp = new LeScanImp(false);
        allBlescan = new LeScanImp(true);
        // The no-argument Handler binds to the current thread's Looper, so the constructor must
        // run on a thread that has one, and every branch below runs on that thread.
        handler = new Handler() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case FIRSTFOUNDEDBLE:
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    onBleDeviceScan(device);
                    break;
                case A2DPOPEN:// 经典蓝牙a2dp开启回调
                    onBluetoot2DeviceScan();
                    break;
                // The classic A2DP path failed, so the attempt is marked finished and a
                // five-second BLE scan is the fallback.
                case A2DPERROR:// a2dp蓝牙开启失败,开启ble扫描
                    connectCallback.finishConnect();
                    scanBleDevice(5*1000);
                    break;
                case ALLBLEDEVICE:// 扫描所有的ble设备
                // Both all-device codes fall through to allDeviceScan, which reports success with
                // the device carried in msg.obj.
                case ALLBLUETOOTH2DEVICE:// 扫描所有的经典设备
                    BluetoothDevice device_scan = (BluetoothDevice) msg.obj;
                    allDeviceScan(device_scan);
                    break;
                case CONNECTEDBLUETOOTH2DEVICE:// 扫描已经连接的经典设备
                    BluetoothDevice device_connectBluetooth2Device = (BluetoothDevice) msg.obj;
                    allDeviceScan(device_connectBluetooth2Device);
                    break;

                // Posted only by the timeout in scanBleDevice when no match was recorded; it
                // reports failure with a null device.
                case NOTFOUNDDEVICE:// 没有找到可连接的设备
                    notFoundDevice();
                    break;
                }
            }

        };

    }

    /**
     * Closes the A2DP module and stops both BLE scans. removeCallbacksAndMessages(null) drops
     * every queued message and delayed runnable, including pending scan timeouts.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void shutDown() {
        a2dpModule.close();
        if (adapter != null) {
            adapter.stopLeScan(scanImp);
            adapter.stopLeScan(allBlescan);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 没有找到设备
     */
    private void notFoundDevice() {
        deviceScanCallback.onDeviceScan(false, null);

    }

    /**
     * 扫描所有的设备
     */
    private void allDeviceScan(BluetoothDevice device_scan) {
        deviceScanCallback.onDeviceScan(true, device_scan);
    }

    /**
     * ble扫描到第一个符合条件的设备
     */
    private void onBleDeviceScan(BluetoothDevice device) {
        deviceScanCallback.onDeviceScan(true, device);
    }

    /**
     * 经典蓝牙 获取配对过的设备 判断是否已经连接,检查到连接的自动连接上 如果没有 开启ble
     */
    private void onBluetoot2DeviceScan() {
        // Stays false unless some bonded device reads as connected; several connected devices are
        // each reported.
        boolean hasConnectDevice = false;
        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        for (BluetoothDevice device : devices) {
            if (a2dpModule.getDeviceConnectionStates(device) == BluetoothProfile.STATE_CONNECTED) {
                deviceScanCallback.onDeviceScan(true, device);
                hasConnectDevice = true;
            }

        }
        // finishConnect runs whether or not a device was found, and the BLE fallback starts only
        // after it.
        connectCallback.finishConnect();
        // 如果没有已连接的经典设备 开启ble扫描
        if (!hasConnectDevice) {
            scanBleDevice(5*1000);
        }

    }

    public Handler getTargetHandler() {
        return mTargetHandler;
    }
    
    /**
     * 设置回调
     * 
     * @param callScan
     */
    public void setScanCallback(DeviceScanCallback callScan) {
        // Must be set before any scan, because every result path calls this callback without a
        // null check.
        deviceScanCallback = callScan;
    }

    /**
     * 开始扫描
     * 
     * @param connectCallback
     */
    public void startScan(ConnectCallback connectCallback) {
        // A null callback starts nothing, since the A2DP path later calls finishConnect on it.
        if (connectCallback != null) {
            scanBluetooth2Device(connectCallback);
        }
    }

    /**
     * 扫描蓝牙音箱
     * 
     * @param connectCallback
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void scanBluetooth2Device(final ConnectCallback connectCallback) {
        // Stored so the handler can call finishConnect on either A2DP outcome; startConnect runs
        // before the A2DP module receives the handler.
        this.connectCallback = connectCallback;
        connectCallback.startConnect();
        // 先通过经典蓝牙协议扫描连接设备
        a2dpModule.a2dpProfile(handler);

    }

    /**
     * 扫描ble设备 超时后仍未找到则通知没有找到设备
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void scanBleDevice(final long timeOut) {

        // The scan ends either on the first match inside LeScanImp or after timeOut here.
        // firstScanBleDevice is reset before each scan, so each timeout reflects only that scan.
        scanImp.firstScanBleDevice = null;
        adapter.startLeScan(scanImp);
        // The delayed check runs even when a match already ended the scan, and it sends
        // NOTFOUNDDEVICE only if firstScanBleDevice is still null. Example: with timeOut 5000 and
        // a match at 2 s, success is reported at 2 s and the check at 5 s sends nothing.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                adapter.stopLeScan(scanImp);
                if (scanImp.getFirstScanBleDevice() == null) {
                    Log.w("Scantask", "not find any devices");
                    // 提示没有搜索到指定设备
                    Message message = Message.obtain();
                    message.what = NOTFOUNDDEVICE;
                    // After shutDown the handler is null, and the not-found message is dropped.
                    if (handler != null) {
                        handler.sendMessage(message);
                    }
                }

            }
        }, timeOut);

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void scanAllBleDevice(final long timeOut) {
        // Each call replaces the field with a new stop runnable, so stopAllScanAction can cancel
        // only the latest one.
        bleScan = new Runnable() {
            
            @Override
            public void run() {
                adapter.stopLeScan(allBlescan);
            }
        };
        adapter.startLeScan(allBlescan);
        if (handler != null) {
            // Stops allBlescan after timeOut milliseconds; DeviceMonitorControl passes 5000.
            handler.postDelayed(bleScan, timeOut);
        }

    }

    public void scanAllBluetoothe2Device(final long timeOut) {
    }

    /**
     * 获取已经连接的设备
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void getConnectBluetooth2Device() {
        // States are checked in the order A2DP, headset, health, and the first connected profile
        // decides which proxy is opened. With A2DP disconnected and headset connected, only
        // headset devices are queried.
        int a2dp = adapter.getProfileConnectionState(BluetoothProfile.A2DP);
        int headset = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        int health = adapter.getProfileConnectionState(BluetoothProfile.HEALTH);
        int flag = -1;

        if (a2dp == BluetoothProfile.STATE_CONNECTED) {
            flag = BluetoothProfile.A2DP;
        } else if (headset == BluetoothProfile.STATE_CONNECTED) {
            flag = BluetoothProfile.HEADSET;
        } else if (health == BluetoothProfile.STATE_CONNECTED) {
            flag = BluetoothProfile.HEALTH;
        }
        // A flag of -1 means none of the three profiles is connected, so nothing is reported.
        if (flag != -1) {
            adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceDisconnected(int profile) {
                }

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    // This runs later, when the system delivers the proxy, so results reach the
                    // handler some time after getConnectBluetooth2Device returns.
                    List<BluetoothDevice> mDevices = proxy.getConnectedDevices();
                    if (mDevices != null && mDevices.size() > 0) {
                        for (BluetoothDevice device : mDevices) {
                            Log.w("onServiceConnected", device.getName() + "");
                            Message message = Message.obtain();
                            message.what = CONNECTEDBLUETOOTH2DEVICE;
                            // Devices whose name contains solo in any letter case are skipped, and
                            // devices with no name are still reported.
                            if(device.getName() == null || !device.getName().toLowerCase().contains("solo")){
                                message.obj = device;
                                if (handler != null) {
                                    handler.sendMessage(message);
                                }
                            }
                        }
                    }
                    // The proxy is closed right after its devices are read, so every query opens a
                    // new one.
                    adapter.closeProfileProxy(profile, proxy);
                }
            }, flag);
        }
    }

    /**
     * 经典设备扫描广播接收
     */

    public class ScanBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Discovery start needs no handling; only found devices and the finish event act.
            if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {

            } else if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
                // 扫描到的设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Message msg = Message.obtain();
                msg.obj = device;
                // Each found classic device is posted as ALLBLUETOOTH2DEVICE and reported like a
                // BLE match.
                msg.what = ALLBLUETOOTH2DEVICE;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                // The receiver removes itself when discovery ends, so each registration lasts one
                // discovery run.
                context.unregisterReceiver(this);
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void stopAllScanAction() {
        adapter.stopLeScan(allBlescan);
        handler.removeCallbacks(bleScan);
    }

    /**
     * 经典蓝牙扫描广播注册
     */
    private void registerReceiver() {
        // Each call builds a new receiver, and each one unregisters itself on
        // ACTION_DISCOVERY_FINISHED.
        ScanBroadcastReceiver receiver = new ScanBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);// 搜索开始
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);// 搜索完成
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);// 发现设备
        context.registerReceiver(receiver, intentFilter);

    }

    /**
     * ble扫描
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    class LeScanImp implements BluetoothAdapter.LeScanCallback {
        /**
         * True reports every match as ALLBLEDEVICE; false keeps only the first and stops scanImp.
         */
        private boolean isScanAll;// 是否扫描所有设备
        /**
         * Read by the scanBleDevice timeout, and reset to null before each such scan.
         */
        private BluetoothDevice firstScanBleDevice;

        public LeScanImp(boolean isScanAll) {
            this.isScanAll = isScanAll;
        }

        public BluetoothDevice getFirstScanBleDevice() {
            return firstScanBleDevice;
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] data) {

            // data is the raw advertisement record, which parseData splits into UUIDs.
            if (isPulseBleDevice(data)) {
                // 符合条件的蓝牙音箱蓝灯设备 保存设备地址和广播UUID
                BleDeviceScanRecordUtils.getInstance().saveBleDeviceScanRecord(device.getAddress(), parseData(data));
                // The scan record is saved in both modes; only the message code and whether
                // scanning stops differ.
                if (!isScanAll) {
                    Message msg = Message.obtain();
                    // Set before the message is posted, so a later timeout check sees the match
                    // even if the message is still queued.
                    firstScanBleDevice = device;
                    msg.obj = firstScanBleDevice;
                    msg.what = FIRSTFOUNDEDBLE;
                    if(handler != null){
                        handler.sendMessage(msg);
                    }
                    // Stops this scan at its first match; the scanBleDevice timeout then finds the
                    // device set and stays quiet.
                    adapter.stopLeScan(scanImp);
                } else {
                    Message msg = Message.obtain();
                    msg.obj = device;
                    msg.what = ALLBLEDEVICE;
                    if(handler != null){
                        handler.sendMessage(msg);
                    }
                }
            }

        }

    }

    /**
     * 蓝音箱蓝灯设备规则 广播数据中同时包含fee8和含cc的UUID
     * 
     * @param data
     * @return
     */
    public static boolean isPulseBleDevice(byte[] data) {
        // Both flags may be set by the same UUID or by different ones; the record matches only
        // when both end up true.
        boolean hasFee8UUID = false;
        boolean hasCCUUID = false;
        ArrayList<UUID> list = parseData(data);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).toString().toLowerCase().contains("fee8")) {
                hasFee8UUID = true;
            }
            // The check looks for the substring anywhere in the lowercase UUID text, so
            // 0000cc02-0000-1000-8000-00805f9b34fb matches, and so does any UUID with cc in a
            // 128-bit value.
            if (list.get(i).toString().toLowerCase().contains("cc")) {
                hasCCUUID = true;
            }
        }
        if (hasCCUUID == true && hasFee8UUID == true) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 将十六进制的短UUID字符串转换为完整UUID
     * 
     * @param svalue
     * @return
     */
    public static UUID stringToUUID(String svalue) {
        // Parses the hex text and shifts it into the top 32 bits with 0x1000 in the low bits.
        // Example: FEE8 gives 65256, and 65256 << 32 | 0x1000 prints as 0000fee8-0000-1000.
        long i = Long.valueOf(svalue, 16);
        UUID UUID = new UUID(i << 32 | 0x1000L, leastSigBits);
        return UUID;
    }

    /**
     * 解析bledata数据
     * 
     * @param adv_data
     * @return
     */
    public static ArrayList<UUID> parseData(byte[] adv_data) {

        // Walks advertisement structures, each a length byte, then a type byte, then length - 1
        // bytes of payload.
        ArrayList<UUID> broadcastList = new ArrayList<UUID>();
        ByteBuffer buffer = ByteBuffer.wrap(adv_data).order(ByteOrder.LITTLE_ENDIAN);
        // At least three bytes are needed for a length, a type and some payload, so a shorter tail
        // ends parsing.
        while (buffer.remaining() > 2) {
            byte length = buffer.get();
            // A zero length marks trailing padding, so parsing stops.
            if (length == 0)
                break;
            // A byte above 127 reads as negative, and an overlong length would read past the end;
            // either stops parsing and keeps the UUIDs found so far.
            if (length < 0 || length > buffer.remaining())
                break;

            byte type = buffer.get();
            // Removes the type byte from the count; length still fits in the remaining bytes
            // because both dropped by one.
            length--;
            switch (type) {
            case 0x02: // Partial list of 16-bit UUIDs
            case 0x03: // Complete list of 16-bit UUIDs
            case 0x14: // List of 16-bit Service Solicitation UUIDs
                while (length >= 2) {
                    // Little-endian bytes E8 FE read as a short -280; %08x on a Short adds 2^16,
                    // giving 0000fee8-0000-1000-8000-00805f9b34fb.
                    UUID uuid = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", buffer.getShort()));
                    length -= 2;
                    broadcastList.add(uuid);
                }
                break;

            case 0x04: // Partial list of 32 bit service UUIDs
            case 0x05: // Complete list of 32 bit service UUIDs
                // An odd tail shorter than one UUID is left in length and skipped below, e.g. 6
                // payload bytes read one 32-bit UUID and skip 2.
                while (length >= 4) {
                    broadcastList.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", buffer.getInt())));
                    length -= 4;
                }
                break;

            case 0x06: // Partial list of 128-bit UUIDs
            case 0x07: // Complete list of 128-bit UUIDs
            case 0x15: // List of 128-bit Service Solicitation UUIDs
                while (length >= 16) {
                    // The buffer is little-endian, so the low half comes first and is read before
                    // the high half.
                    long lsb = buffer.getLong();
                    long msb = buffer.getLong();

                    UUID uuid = new UUID(msb, lsb);
                    length -= 16;
                    broadcastList.add(uuid);
                }
                break;

            case 0x08: // Short local device name
            case 0x09: // Complete local device name
                byte sb[] = new byte[length];
                buffer.get(sb, 0, length);
                // The name bytes are consumed here, so length is zeroed to keep the skip step from
                // moving past them again.
                length = 0;
                String name = new String(sb).trim();
                break;

            case 0x01: // Flags
                if (length >= 1) {
                    buffer.get();
                    length--;
                }
                break;

            // Type 0xFF read as a signed byte is -1.
            case -1: // Manufacturer Specific data
                if (length >= 2) {
                    short manufacturer = buffer.getShort();
                    length -= 2;
                }
                break;
            }

            // Skip unparsed data
            if (length > 0) {
                // Unknown types and leftover bytes are skipped here, so the next length byte is
                // read from the right place.
                buffer.position(buffer.position() + length);
            }
        }

        // Returns an empty list when no UUID structure is found; isPulseBleDevice then reports no
        // match.
        return broadcastList;
    }
}
