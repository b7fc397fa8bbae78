/*
 * Wraps Android Bluetooth Low Energy for one device at a time: it scans for devices, connects to
 * one GATT server, reads and writes characteristics, toggles notifications, and reports each
 * result as a broadcast limited to this app's package. initialize() must run first, because it
 * registers the static instance and fetches the manager and adapter. Most operations go through
 * checkGatt and do nothing when the adapter or the gatt handle is missing. connect creates the
 * gatt connection on a Timer thread, and mGattCallbacks then replace the handle and broadcast
 * connection, discovery and data events. connectWithTimeout arms a Handler runnable that ends a
 * connection still unfinished after eight seconds, and every disconnect path ends in
 * onBleIsDisconnected, which turns the cause into a status code for receivers.
 */
package com.galnetia.pulsea66.remoting.transport.module.ble;

import android.annotation.TargetApi;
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
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.galnetia.pulsea66.remoting.transport.module.Module;
import com.galnetia.pulsea66.remoting.transport.module.ble.uuid.GattUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Tells lint that the class uses API 18 BLE calls; it adds no check at runtime.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleModule extends Module {
    private final static String TAG = BleModule.class.getSimpleName();

    /**
     * Fetched once in initialize and nulled in close; getConnectionState, connect and disconnect
     * use it whenever mBtAdapter is non-null, which holds because initialize sets both and close
     * clears both.
     */
    private BluetoothManager mBluetoothManager = null;

    /**
     * Null before initialize and after close; callers treat null as not initialized.
     */
    private BluetoothAdapter mBtAdapter = null;

    /**
     * The single connection handle. The connect timer task, every onConnectionStateChange and the
     * close methods write it; there is only ever one.
     */
    private BluetoothGatt mBluetoothGatt = null;

    private String mBluetoothDeviceAddress;

    private String mBluetoothDeviceName;

    /**
     * Set by disconnect when it asks a live connection to drop; onBleIsDisconnected compares the
     * dropped address with it to pick the status code.
     */
    private String mBluetoothDisconnectingDeviceAddress;

    private Context mContext;

    /**
     * Set by initialize and read by the static getters, so those require initialize to have run on
     * some instance.
     */
    private static BleModule mThis = null;

    /**
     * Bound to the Looper of the thread that constructs the module; the scan stop, the delayed
     * scan start and the connect timeout all run there.
     */
    private Handler mHandler = new Handler();

    private final static int CONNECT_PERIOD = 8000; // 8s

    private final static int SCAN_PERIOD = 6000; // 6s

    /**
     * Passed as autoConnect to connectGatt; nothing here sets it, so connections are direct.
     */
    private boolean auto = false;

    /**
     * Volatile because the Handler runnables and the callers of scan both read and write it.
     */
    private volatile boolean mScanning;

    /**
     * Sent as the rssi argument of onLeScan with a null device to mark the end of a scan, and as
     * the status of the connect-timeout broadcast.
     */
    public static final int STATUS_TIMEOUT = -100;

    // state definition for receiver
    public static final int STATE_DONNOT_NEED_RETRY = -20;
    /**
     * Status codes sent with ACTION_GATT_DISCONNECTED; onBleIsDisconnected chooses among them.
     */
    public static final int STATE_NEED_RETRY = -30;
    public static final int STATE_BLUETOOTH_CLOSE = -10;
    public static final int STATE_CHANGE_LAMP_NEED_RETRY = -40;

    // action definition for receiver
    public static final String ACTION_GATT_CONNECTED = "com.galnetia.android.ble.action.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_CONNECT_TIMEOUT = "com.galnetia.android.ble.action.ACTION_GATT_CONNECT_TIMEOUT";
    public static final String ACTION_GATT_DISCONNECTED = "com.galnetia.android.ble.action.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.galnetia.android.ble.action.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_NOTIFY = "com.galnetia.android.ble.action.ACTION_DATA_NOTIFY";
    public static final String ACTION_DATA_WRITE = "com.galnetia.android.ble.action.ACTION_DATA_WRITE";
    public static final String ACTION_DATA_READ = "com.galnetia.android.ble.action.ACTION_DATA_READ";
    public static final String ACTION_STOP_SCAN_DEVICE = "com.galnetia.android.ble.action.ACTION_ACTION_STOP_SCAN_DEVICE";

    // extra key definition for the intent
    public static final String EXTRA_ADDRESS = "com.galnetia.android.ble.extra.EXTRA_ADDRESS";
    public static final String EXTRA_NAME = "com.galnetia.android.ble.extra.EXTRA_NAME";
    public static final String EXTRA_STATUS = "com.galnetia.android.ble.extra.EXTRA_STATUS";
    /**
     * Carries the BluetoothDevice parcel; only the connected broadcast includes it.
     */
    public static final String EXTRA_DEVICE = "com.galnetia.android.ble.extra.EXTRA_DEVICE";
    public static final String EXTRA_UUID = "com.galnetia.android.ble.extra.EXTRA_UUID";
    public static final String EXTRA_DATA = "com.galnetia.android.ble.extra.EXTRA_DATA";

    /**
     * Only stores the context; no Bluetooth work happens until initialize.
     */
    public BleModule(Context context) {
        mContext = context;
    }

    /**
     * setPackage restricts delivery to receivers in this app's own package.
     */
    private void broadcastUpdate(final String action, final String address, final int status) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ADDRESS, address);
        intent.putExtra(EXTRA_STATUS, status);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    private void broadcastUpdate(String action, BluetoothDevice device, String address, int status) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DEVICE, device);
        intent.putExtra(EXTRA_ADDRESS, address);
        intent.putExtra(EXTRA_STATUS, status);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * Sends the characteristic's UUID as a string and the value bytes it currently holds, which
     * after a read, write or notification are the bytes that operation left there.
     */
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic, int status) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_UUID, characteristic.getUuid().toString());
        intent.putExtra(EXTRA_DATA, characteristic.getValue());
        intent.putExtra(EXTRA_STATUS, status);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    private final BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (gatt == null) {
                Log.e(TAG, "mBluetoothGatt not created!");
                return;
            }
            // Adopts the reporting gatt as the current handle, so later reads and writes go to the
            // connection that last changed state.
            mBluetoothGatt = gatt;
            final BluetoothDevice device = gatt.getDevice();
            final String address = device.getAddress();
            mBluetoothDeviceName = device.getName();
            Log.d(TAG, "onConnectionStateChange (" + address + ") " + newState + " name: " + mBluetoothDeviceName + " status: " + status);
            try {
                // Branches on newState alone; status is only forwarded, and only in the connected
                // case.
                switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    broadcastUpdate(ACTION_GATT_CONNECTED, device, address, status);
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    onBleIsDisconnected(address);
                    break;
                // A newState of 133 closes the handle and sends no broadcast.
                case 133:
                    mBluetoothGatt.close();
                    break;
                default:
                    Log.e(TAG, "New state not processed: " + newState);
                    break;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Ends the connect timeout; nothing in this class calls discoverServices, so the
            // timeout is only cancelled here if some other code starts discovery on the handle.
            mHandler.removeCallbacks(timeout);
            final BluetoothDevice device = gatt.getDevice();
            final String address = device.getAddress();
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, address, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications always carry status 0.
            broadcastUpdate(ACTION_DATA_NOTIFY, characteristic, 0);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            broadcastUpdate(ACTION_DATA_READ, characteristic, status);
            UUID uuid = characteristic.getUuid();
            // For the device-name characteristic, the value is also logged as a string read from
            // offset 0.
            if (GattUtils.DEVICE_NAME.equals(uuid)) {
                final String devName = characteristic.getStringValue(0);
                Log.d(TAG, "device name is [" + devName + "]");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            broadcastUpdate(ACTION_DATA_WRITE, characteristic, status);
        }

        // Both descriptor callbacks only log, so the descriptor write issued by
        // setCharacteristicNotification produces no broadcast.
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG, "onDescriptorRead");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG, "onDescriptorWrite");
        }
    };

    /**
     * True when both the adapter and the gatt handle exist; the connection state is not checked.
     */
    public boolean checkGatt() {
        boolean result = false;
        if (mBtAdapter == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
        } else if (mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothGatt not initialized");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * One reusable runnable; each call to scan replaces its callback, so a pending stop reports to
     * the latest caller.
     */
    private StopScan stopScan = new StopScan();

    /**
     * Holds the most recent delayed start so that scan(false) can cancel it.
     */
    private Runnable mStartScan;

    class StopScan implements Runnable {

        private BluetoothAdapter.LeScanCallback leScanCallback;

        void setCallback(BluetoothAdapter.LeScanCallback leScanCallback) {
            this.leScanCallback = leScanCallback;
        }

        /**
         * Runs SCAN_PERIOD after scan(true). It stops the scan only if one is still marked active,
         * but it reports the end to the callback in every case.
         */
        @Override
        public void run() {
            if (mScanning) {
                mScanning = false;
                if (mBtAdapter != null) {
                    Log.d(TAG, "Ble Moudle postDelayed stop scan " + leScanCallback);
                    mBtAdapter.stopLeScan(leScanCallback);
                }
            }
            leScanCallback.onLeScan(null, STATUS_TIMEOUT, null);
        }

    }
    

    /**
     * With enable true, the stop is posted at 6000 ms and the real start at 1000 ms. A call at t=0
     * scans from t=1000 to t=6000, then the callback gets STATUS_TIMEOUT. The stop is posted even
     * when the adapter is null, so the end is still reported.
     */
    public void scan(final BluetoothAdapter.LeScanCallback leScanCallback, final boolean enable) {
        Log.d(TAG, "Ble Moudle current scan mScanning is [" + mScanning + "]; enable is [" + enable + "]");
        // Set before the branch so that both the timed stop and a manual stop use this callback.
        stopScan.setCallback(leScanCallback);
        if (enable) {
            mHandler.postDelayed(stopScan, SCAN_PERIOD);
            // Marked before the delayed start runs. A scan(false) in the first second therefore
            // calls stopLeScan on a scan not yet started and removes the pending start.
            mScanning = true;
            if (mBtAdapter != null) {
                Log.d(TAG, "Ble Moudle start scan " + leScanCallback);
                // Overwritten on each enable, so only the latest pending start can be cancelled.
                mHandler.postDelayed(mStartScan = new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run Ble Moudle start scan " + leScanCallback);
                        Log.d(TAG, "run mBtAdapter " + mBtAdapter);
                        mBtAdapter.startLeScan(leScanCallback);
                    }
                }, 1000);
            }
        } else {
            if (mScanning && mBtAdapter != null) {
                Log.d(TAG, "Ble Moudle stop scan " + leScanCallback);
                mBtAdapter.stopLeScan(leScanCallback);
            }
            // Cancels both pending runnables, then reports the end at once instead of waiting for
            // the timed stop.
            mHandler.removeCallbacks(stopScan);
            mHandler.removeCallbacks(mStartScan);
            leScanCallback.onLeScan(null, STATUS_TIMEOUT, null);
            mScanning = false;
        }
    }

    @Override
    public boolean initialize() {
        Log.d(TAG, "initialize");
        mThis = this;
        Log.d(TAG, "initialize mThis is [" + mThis + "]");
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            Log.d(TAG, "initialize mBluetoothManager is [" + mBluetoothManager + "]");
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBtAdapter = mBluetoothManager.getAdapter();
        Log.d(TAG, "initialize mBtAdapter is [" + mBtAdapter + "]");
        if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * The result of the read comes back through onCharacteristicRead as ACTION_DATA_READ; the
     * queued flag is ignored.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (checkGatt()) {
            mBluetoothGatt.readCharacteristic(characteristic);
        }
    }

    /**
     * Sends the single byte b as the whole value; true only if the write was queued.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte b) {
        boolean result = false;
        if (checkGatt()) {
            final byte[] val = new byte[]{b};
            characteristic.setValue(val);
            result = mBluetoothGatt.writeCharacteristic(characteristic);
        }
        return result;
    }

    /**
     * Encodes true as byte 1 and false as byte 0.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, boolean b) {
        boolean result = false;
        if (checkGatt()) {
            final byte[] val = new byte[1];
            val[0] = (byte) (b ? 1 : 0);
            characteristic.setValue(val);
            result = mBluetoothGatt.writeCharacteristic(characteristic);
        }
        return result;
    }

    /**
     * Writes whatever value the caller already set on the characteristic.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return checkGatt() ? mBluetoothGatt.writeCharacteristic(characteristic) : false;
    }

    /**
     * Reflects the handle's cached service list, which is empty until discovery completes.
     */
    public int getNumServices() {
        return mBluetoothGatt == null ? 0 : mBluetoothGatt.getServices().size();
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
    }

    /**
     * Turns on local delivery, then writes the client configuration descriptor. The descriptor
     * passed in is used only when the characteristic has none, and if both are missing the method
     * returns false with local delivery left as set. Returns true only if the descriptor write was
     * queued.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, BluetoothGattDescriptor descriptor, boolean enabled) {
        boolean result = false;
        if (checkGatt()) {
            if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
                Log.w(TAG, "setCharacteristicNotification failed");
            } else {
                BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(GattUtils.CLIENT_CHARACTERISTIC_CONFIGURATION);
                if (clientConfig == null) {
                    Log.e(TAG, "clientConfig first check is null");
                    clientConfig = descriptor;
                    if (clientConfig == null) {
                        Log.e(TAG, "clientConfig double check is null");
                        return result;
                    }
                }
                if (enabled) {
                    Log.i(TAG, "enable notification");
                    clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    Log.i(TAG, "disable notification");
                    clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                result = mBluetoothGatt.writeDescriptor(clientConfig);
            }
        }
        return result;
    }

    /**
     * Same as the overload above but without a fallback descriptor.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        boolean result = false;
        if (checkGatt()) {
            if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
                Log.w(TAG, "setCharacteristicNotification failed");
            } else {
                BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(GattUtils.CLIENT_CHARACTERISTIC_CONFIGURATION);
                if (clientConfig == null) {
                    Log.e(TAG, "clientConfig check is null");
                } else {
                    if (enabled) {
                        Log.i(TAG, "enable notification");
                        clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    } else {
                        Log.i(TAG, "disable notification");
                        clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    }
                    result = mBluetoothGatt.writeDescriptor(clientConfig);
                }
            }
        }
        return result;
    }

    /**
     * Compares the descriptor's locally held value, which is what setValue stored, not a fresh
     * read from the device.
     */
    public boolean isNotificationEnabled(BluetoothGattCharacteristic characteristic) {
        boolean result = false;
        if (checkGatt()) {
            BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(GattUtils.CLIENT_CHARACTERISTIC_CONFIGURATION);
            if (clientConfig != null && Arrays.equals(clientConfig.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns -1 when not initialized or when the address is null, otherwise a BluetoothProfile
     * state.
     */
    public int getConnectionState(String address) {
        if (mBtAdapter != null && address != null) {
            final BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
            return mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
        } else {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return -1;
        }
    }

    /**
     * Returns true once the connection is scheduled, not once it is made; connectGatt runs 500 ms
     * later on a Timer thread. The address and name are recorded at once.
     */
    public boolean connect(final String address) {
        boolean result = false;
        if (mBtAdapter != null && address != null) {
            final BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
            int connectionState = mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
            Log.w(TAG, "Attempt to connect in state: " + connectionState);
            // The old handle is closed only when the platform reports the device connected;
            // otherwise the timer task just overwrites it.
            if (connectionState == BluetoothProfile.STATE_CONNECTED && mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }

            if (device == null) {
                Log.w(TAG, "Device not found.  Unable to connect.");
            } else {
                Log.d(TAG, "Create a new GATT connection. address: " + address);
                // A new Timer on each call; only the latest one can be cancelled by close or
                // closeBluetoothGatt.
                mConnectTimer = new Timer();
                mConnectTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mBluetoothGatt = device.connectGatt(mContext, auto, mGattCallbacks);
                        Log.d(TAG, "Create a new GATT connection. mBluetoothGatt: " + mBluetoothGatt);
                    }
                }, 500);
                mBluetoothDeviceAddress = address;
                mBluetoothDeviceName = device.getName();
                result = true;
            }
        } else {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
        }
        return result;
    }

    /**
     * One shared instance; each connectWithTimeout replaces its address.
     */
    class ConnectTimeout implements Runnable {

        private String mAddress;

        public void setAddress(String address) {
            mAddress = address;
        }

        @Override
        public void run() {
            Log.d(TAG, " GATT connect to " + mAddress + " is timeout");
            // With a null address the timeout does nothing.
            if (mAddress != null) {
                // Closes and reports the disconnect first, then sends the timeout broadcast.
                disconnect(mAddress);
                broadcastUpdate(ACTION_GATT_CONNECT_TIMEOUT, mAddress, STATUS_TIMEOUT
                /* custom timeout error code */
                );
            }
        }
    }

    private ConnectTimeout timeout = new ConnectTimeout();

    private Timer mConnectTimer;

    /**
     * Clears any earlier timeout and arms a new one before connecting. Example: called at t=0,
     * connectGatt runs near t=500; if neither discovery nor a disconnect is reported by t=8000,
     * the link is dropped and ACTION_GATT_CONNECT_TIMEOUT is sent.
     */
    public boolean connectWithTimeout(final String address) {
        Log.d(TAG, " GATT connectWithTimeout to " + address);
        mHandler.removeCallbacks(timeout);
        timeout.setAddress(address);
        mHandler.postDelayed(timeout, CONNECT_PERIOD);
        return connect(address);
    }

    /**
     * Does nothing when there is no handle. If the platform does not report the device
     * disconnected, it records the address and asks for a disconnect. Otherwise it disconnects
     * anyway and, if asked, closes the handle and reports the disconnect at once.
     */
    public void disconnect(String address, boolean closeWhenIsDisconnect) {
        if (mBtAdapter == null) {
            Log.w(TAG, "disconnect: BluetoothAdapter not initialized");
            return;
        }
        BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
        int connectionState = mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
        if (mBluetoothGatt != null) {
            Log.i(TAG, "disconnect address : " + address);
            if (connectionState != BluetoothProfile.STATE_DISCONNECTED) {
                mBluetoothDisconnectingDeviceAddress = address;
                mBluetoothGatt.disconnect();
                // The disconnect result is sent through the BluetoothGattCallback.onConnectionStateChange callback.
            } else {
                Log.i(TAG, "closeWhenIsDisconnect address : " + address);
                mBluetoothGatt.disconnect();
                if (closeWhenIsDisconnect) {
                    mBluetoothGatt.close();
                    onBleIsDisconnected(address);
                }
                Log.w(TAG, "Attempt to disconnect in state: " + connectionState);
            }
        }
    }

    public void disconnect(String address) {
        disconnect(address, true);
    }

    public String getAddress() {
        return mBluetoothDeviceAddress;
    }

    public String getName() {
        return mBluetoothDeviceName;
    }

    /**
     * Disconnects the last address given to connect and forgets it; needNotify is passed on as
     * closeWhenIsDisconnect.
     */
    public void disconnect(boolean needNotify) {
        if (mBluetoothDeviceAddress != null) {
            disconnect(mBluetoothDeviceAddress, needNotify);
            mBluetoothDeviceAddress = null;
        }
    }

    @Override
    public void close() {
        Log.d(TAG, "BleMoulde is close");
        if (mConnectTimer != null) {
            mConnectTimer.cancel();
        }
        mHandler.removeCallbacks(timeout);
        mBtAdapter = null;
        mBluetoothManager = null;
        if (mBluetoothGatt != null) {
            Log.i(TAG, "close");
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Unlike close, keeps the adapter and manager and leaves any connect timeout armed; if it
     * fires, disconnect finds no handle but the timeout is still broadcast.
     */
    public void closeBluetoothGatt() {
        if (mConnectTimer != null) {
            mConnectTimer.cancel();
        }
        if (mBluetoothGatt != null) {
            Log.i(TAG, "close");
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Returns 0 when no handle is held; otherwise the number of devices the manager reports as
     * GATT-connected.
     */
    public int numConnectedDevices() {
        int connectedCount = 0;
        if (mBluetoothGatt != null) {
            List<BluetoothDevice> devList = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
            connectedCount = devList.size();
        }
        return connectedCount;
    }

    /**
     * The static accessors read the instance last registered by initialize.
     */
    public static BluetoothGatt getBtGatt() {
        return mThis.mBluetoothGatt;
    }

    public static BluetoothManager getBtManager() {
        return mThis.mBluetoothManager;
    }

    public static BleModule getInstance() {
        return mThis;
    }

    /**
     * utility method to handle the disconnected state in one place
     */
    private void onBleIsDisconnected(String address) {
        // Closes the handle before broadcasting, so the handle must be non-null; the callback path
        // guarantees this by setting it first. A requested disconnect yields
        // STATE_CHANGE_LAMP_NEED_RETRY, an adapter that is off yields STATE_BLUETOOTH_CLOSE, and
        // anything else yields a retry code.
        Log.d(TAG, "onBleIsDisconnected address is [" + address + "], disconnectingDeviceAddress is [" + mBluetoothDisconnectingDeviceAddress + "]");
        mBluetoothGatt.close();
        mHandler.removeCallbacks(timeout);
        // This branch does not clear the recorded address, so later disconnects of the same
        // address keep matching until the final branch runs.
        if (address.equals(mBluetoothDisconnectingDeviceAddress)) {
            broadcastUpdate(ACTION_GATT_DISCONNECTED, address, STATE_CHANGE_LAMP_NEED_RETRY);
        } else if (isBluetoothShutdown()) {
            broadcastUpdate(ACTION_GATT_DISCONNECTED, address, STATE_BLUETOOTH_CLOSE);
        } else {
            // In this branch the address never equals the recorded one, so needRetry is true and
            // STATE_NEED_RETRY is sent.
            boolean needRetry = !address.equals(mBluetoothDisconnectingDeviceAddress);
            broadcastUpdate(ACTION_GATT_DISCONNECTED, address, needRetry ? STATE_NEED_RETRY : STATE_DONNOT_NEED_RETRY);
            mBluetoothDisconnectingDeviceAddress = "";
        }
    }
    
    /**
     * check bluetooth is shutdown or not.
     */
    private boolean isBluetoothShutdown() {
        // Looks up the adapter again through the context instead of using the cached fields, which
        // close may have nulled; a missing manager or adapter also counts as shut down.
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            BluetoothAdapter btAdapter = manager.getAdapter();
            if (btAdapter != null) {
                if (btAdapter.isEnabled()) {
                    return false;
                }
            }
        }
        return true;
    }

}
