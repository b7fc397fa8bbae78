/*
 * Drives one Bluetooth LE link to the lamp and turns its GATT events into listener callbacks. The
 * constructor registers a receiver for the module's connect, disconnect, timeout, discovery and
 * data broadcasts, and the receiver steers each event. A connect event starts service discovery.
 * Discovery then picks the write, confirm and notify characteristics. Notified bytes are passed
 * one by one to the read thread. Outgoing data goes through writeValue in 20-byte chunks. The
 * listener and the read thread must be set before events arrive, and close unregisters the
 * receiver and releases the module.
 */
package com.galnetia.pulsea66.service.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.galnetia.pulsea66.remoting.transport.module.ble.BleModule;
import com.galnetia.pulsea66.remoting.transport.module.ble.uuid.GattUtils;
import com.galnetia.pulsea66.service.ServiceManager;
import com.galnetia.pulsea66.service.work.response.ReadRepThread;
import com.galnetia.stspeaker.scanmodule.DeviceMonitorControl;

import java.util.List;

public class BleEngine extends Engine {
    private static final String TAG = "BleEngine";

    private Context mContext;
    private BleModule mBleModule;

    /**
     * These are null until findCharacteristic finds a matching service; writeValue needs
     * mCharacteristicApp2Led, and subscribe needs mCharacteristicLed2App.
     */
    private BluetoothGattCharacteristic mCharacteristicConfirm;
    private BluetoothGattCharacteristic mCharacteristicApp2Led;
    private BluetoothGattCharacteristic mCharacteristicLed2App;
    private BluetoothGattDescriptor mDescriptorLed2App;
    /**
     * Written on the receiver's thread and volatile so other threads see the latest link state.
     */
    private volatile boolean mConnected = false;
    private volatile boolean mHasCharacteristic = false;
    private boolean mIsShutdown = false;

    private ReadRepThread mReadThread;

    private ServiceManager.OnTransportStatusChangedListener mOnTransportStatusChangedListener;

    /**
     * Registers the receiver here, so every engine must later be closed, because close is the only
     * place that unregisters it.
     */
    public BleEngine(Context context) {
        mContext = context;
        mIsShutdown = false;
        mBleModule = new BleModule(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galnetia.android.ble.action.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.galnetia.android.ble.action.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.galnetia.android.ble.action.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.galnetia.android.ble.action.ACTION_GATT_CONNECT_TIMEOUT");
        intentFilter.addAction("com.galnetia.android.ble.action.ACTION_DATA_NOTIFY");
        intentFilter.addAction("com.galnetia.android.ble.action.ACTION_DATA_WRITE");
        intentFilter.addAction("com.galnetia.android.ble.action.ACTION_DATA_READ");
        // From API 33 on, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this
        // receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mBleReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mBleReceiver, intentFilter);
        }
    }

    /**
     * Calls the listener directly, so setOnTransportStatusChangedListener must run before
     * initialize.
     */
    @Override
    public boolean initialize() {
        // init bluetooth
        boolean ready = mBleModule.initialize();
        mOnTransportStatusChangedListener.onBleIsPrepare(ready);
        return ready;
    }

    public BleModule getmBleModule() {
        return this.mBleModule;
    }

    /**
     * Passes the callback straight to the module; enable false stops a scan that this callback
     * started.
     */
    public void scanDevice(BluetoothAdapter.LeScanCallback leScanCallback, boolean enable) {
        mBleModule.scan(leScanCallback, enable);
    }

    public void setReadThread(ReadRepThread readthr) {
        mReadThread = readthr;
    }

    private void onTimeout(String address) {
        Log.d(TAG, "onTimeout : " + address);
        if (mOnTransportStatusChangedListener != null) {
            mOnTransportStatusChangedListener.onBleConnectTimeout(address);
        }
    }

    /**
     * Turns off notifications first. The module is closed only when Bluetooth itself went off, and
     * the listener then learns both flags so it can decide whether to reconnect.
     */
    private void onDisConnected(String address, boolean isBtClose, boolean isNeedRetry) {
        Log.d(TAG, "onDisConnected : " + address);
        disableSubscription();
        if (isBtClose) {
            mBleModule.close();
        }
        if (mOnTransportStatusChangedListener != null) {
            mOnTransportStatusChangedListener.onBleDisconnected(address, isBtClose, isNeedRetry);
        }
    }

    /**
     * Formats bytes as signed decimals, e.g. {1, (byte) 0xFF} gives "[ 1 -1 ]".
     */
    private String printByteArray(byte[] values) {
        StringBuilder str = new StringBuilder();
        str.append("[ ");
        for (byte bs : values) {
            str.append(bs).append(" ");
        }
        str.append("]");
        return str.toString();
    }

    /**
     * Uses the first service whose UUID matches either known service ID, takes its
     * characteristics, reports ready with that service UUID and stops. If no service matches, the
     * listener gets the discovery status instead. Characteristics that the matched service lacks
     * keep whatever value they held before.
     */
    private void findCharacteristic(String address, int status) {
        List<BluetoothGattService> refreshGattServices = BleModule.getBtGatt().getServices();
        for (BluetoothGattService service : refreshGattServices) {
            if (service.getUuid().compareTo(GattUtils.A66_SERVICE_ID) == 0
                    || service.getUuid().compareTo(GattUtils.RGB_SERVICE_ID) == 0) {
                mHasCharacteristic = true;
                List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                for (BluetoothGattCharacteristic charact : characteristics) {
                    if (charact.getUuid().compareTo(GattUtils.A66_CONFIRM_ID) == 0) {
                        mCharacteristicConfirm = charact;
                    }
                    if (charact.getUuid().compareTo(GattUtils.A66_APP2LED_ID) == 0) {
                        mCharacteristicApp2Led = charact;
                    }
                    if (charact.getUuid().compareTo(GattUtils.A66_LED2APP_ID) == 0) {
                        mCharacteristicLed2App = charact;
                        mDescriptorLed2App = charact
                                .getDescriptor(GattUtils.CLIENT_CHARACTERISTIC_CONFIGURATION);
                    }
                }
                if (mOnTransportStatusChangedListener != null) {
                    mOnTransportStatusChangedListener.onBleTransportIsReady(address,
                            mBleModule.getName(), service.getUuid());
                }
                return;
            }
        }
        if (mOnTransportStatusChangedListener != null) {
            mOnTransportStatusChangedListener.onBleCannotFindService(address, status);
        }
    }

    /**
     * Returns 2 when the module accepts the connect request and 0 otherwise. The current state is
     * only logged, and the real outcome arrives later as a broadcast.
     */
    public int connect(String address, boolean needConnectTimeout) {
        int connectFlag = 0;
        int state = mBleModule.getConnectionState(address);
        Log.d(TAG, "connect state is " + state);
        boolean result;
        if (needConnectTimeout) {
            result = mBleModule.connectWithTimeout(address);
        } else {
            result = mBleModule.connect(address);
        }
        if (result) {
            connectFlag = 2;
        }
        return connectFlag;
    }

    /**
     * Same as disconnect(true), so the disconnect is reported.
     */
    public void disconnect() {
        mBleModule.disconnect(true);
    }

    public void disconnect(boolean needNotify) {
        mBleModule.disconnect(needNotify);
    }

    public String getConnectAddr() {
        return mBleModule.getAddress();
    }

    /**
     * Returns the result of the last write only, so for a split packet earlier chunk failures are
     * not reported. The write characteristic must have been found before this is called.
     */
    public boolean writeValue(byte[] value) {
        boolean bRet = false;
        int MTU = 20;// 20B
        int PACKET_LEN = value.length;
        if (PACKET_LEN <= MTU) {
            mCharacteristicApp2Led.setValue(value);
            bRet = mBleModule.writeCharacteristic(mCharacteristicApp2Led);
        } else {
            // split the packet into MTU-sized chunks
            byte[] sub;
            int sub_len = MTU;
            // Example: 45 bytes give start 0, 1 and 2. The third pass has start == 45 / 20, so
            // sub_len becomes 45 - 40 = 5, and the chunks are 20, 20 and 5 bytes. A 40-byte packet
            // stops after two full chunks.
            for (int start = 0; start * MTU < PACKET_LEN; start++) {
                int index = start * MTU;
                if (start == PACKET_LEN / MTU) {
                    sub_len = PACKET_LEN - index;
                }
                sub = new byte[sub_len];
                for (int i = 0; i < MTU && (i + index) < PACKET_LEN; i++) {
                    sub[i] = value[i + index];
                }
                Log.d(TAG, "sub byte " + printBuffer(sub));
                // Waits 50 ms before each chunk so the next characteristic write is not issued
                // back to back.
                SystemClock.sleep(50);
                mCharacteristicApp2Led.setValue(sub);
                bRet = mBleModule.writeCharacteristic(mCharacteristicApp2Led);
            }
        }
        return bRet;
    }

    private String printBuffer(byte[] data) {
        StringBuilder str = new StringBuilder();
        str.append("[ ");
        for (byte b : data) {
            str.append(b).append(" ");
        }
        str.append("]");
        return str.toString();
    }

    public boolean enableSubscription() {
        return subscribe(true);
    }

    public boolean disableSubscription() {
        return subscribe(false);
    }

    /**
     * Returns false without touching the module when discovery has not yet found the notify
     * characteristic.
     */
    private boolean subscribe(boolean switchOn) {
        Log.d(TAG, "subscribe enable :" + switchOn + " mCharacteristicLed2App : "
                + mCharacteristicLed2App);
        if (mCharacteristicLed2App == null) {
            return false;
        }
        return mBleModule.setCharacteristicNotification(mCharacteristicLed2App, switchOn);
    }

    /**
     * Handles the module's broadcasts on the thread that delivers them. CONNECTED starts
     * discovery, SERVICES_DISCOVERED selects characteristics, and NOTIFY feeds received bytes to
     * the read thread. READ and WRITE are accepted but do nothing.
     */
    private BroadcastReceiver mBleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            String address = intent.getStringExtra("com.galnetia.android.ble.extra.EXTRA_ADDRESS");
            BluetoothDevice btDevice = intent.getParcelableExtra("com.galnetia.android.ble.extra.EXTRA_DEVICE");
            // -1 stands for an intent that carries no status extra.
            int status = intent.getIntExtra("com.galnetia.android.ble.extra.EXTRA_STATUS", -1);
            Log.d(TAG, "mBleReceiver action is [" + action + "];" + "status is [" + status + "]");
            if ("com.galnetia.android.ble.action.ACTION_GATT_CONNECTED".equals(action)) {
                mConnected = true;
                if (BleModule.getBtGatt() != null) {
                    // Discovery only starts here; its completion is handled by the
                    // SERVICES_DISCOVERED branch below.
                    boolean result = BleModule.getBtGatt().discoverServices();
                    DeviceMonitorControl.getInstance(context).setCurrentConnectedDevice(btDevice);
                    Log.d(TAG, "discoverServices is " + result);
                }
            } else if ("com.galnetia.android.ble.action.ACTION_GATT_DISCONNECTED".equals(action)) {
                mConnected = false;
                mHasCharacteristic = false;
                // -10: bluetooth turned off, -30: reconnect needed
                onDisConnected(address, status == -10, status == -30);
            } else if ("com.galnetia.android.ble.action.ACTION_GATT_CONNECT_TIMEOUT".equals(action)) {
                onTimeout(address);
            } else if ("com.galnetia.android.ble.action.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                findCharacteristic(address, status);
            } else if ("com.galnetia.android.ble.action.ACTION_DATA_NOTIFY".equals(action)) {
                String uuid = intent.getStringExtra("com.galnetia.android.ble.extra.EXTRA_UUID");
                byte[] value = intent.getByteArrayExtra("com.galnetia.android.ble.extra.EXTRA_DATA");
                Log.d(TAG, "mBleReceiver ACTION_DATA_NOTIFY : uuid is " + uuid + " value is "
                        + printByteArray(value));
                // The read thread receives single bytes and has to rebuild responses itself.
                // mReadThread must be set through setReadThread before any notification arrives.
                for (byte b : value) {
                    mReadThread.setData(b);
                }
            } else if ("com.galnetia.android.ble.action.ACTION_DATA_READ".equals(action)) {
            } else if ("com.galnetia.android.ble.action.ACTION_DATA_WRITE".equals(action)) {
            }
        }
    };

    public void setOnTransportStatusChangedListener(
            ServiceManager.OnTransportStatusChangedListener listener) {
        mOnTransportStatusChangedListener = listener;
    }

    /**
     * Must be called only once, because unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    @Override
    public void close() {
        Log.d(TAG, "BleEngine close");

        mIsShutdown = true;
        mContext.unregisterReceiver(mBleReceiver);
        boolean result = disableSubscription();

        Log.d(TAG, "disableSubscription is [" + result + "]");
        mBleModule.disconnect(false);
        // The Handler binds to the calling thread's Looper, so close must run on a looper thread.
        // The module is closed 100 ms after the silent disconnect is requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBleModule.close();
            }
        }, 100);
    }

    /**
     * Closes only the GATT connection. The receiver stays registered and the module stays usable.
     */
    public void closeSocket() {
        if (mBleModule != null) {
            mBleModule.closeBluetoothGatt();
        }
    }

}
