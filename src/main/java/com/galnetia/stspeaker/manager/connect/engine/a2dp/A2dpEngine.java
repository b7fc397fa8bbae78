/*
 * Finds the speaker over Bluetooth and holds an RFCOMM stream connection to it. The constructor
 * starts a worker HandlerThread. OPEN, scan and scan-finished messages run there, and results go
 * to the target handler as Messages with what codes 140, 120, 130 or 100. Each listing clears the
 * shared mDeviceList and sends that same list object as msg.obj. Once a device is chosen,
 * openBtSocket connects and exposes its streams, and close releases everything.
 */
package com.galnetia.stspeaker.manager.connect.engine.a2dp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.galnetia.pulsea66.ActionHandler;
import com.galnetia.stspeaker.SLApplication;
import com.galnetia.stspeaker.SLLOG;
import com.galnetia.stspeaker.SLSmartSpeakerConfig;
import com.galnetia.stspeaker.manager.connect.engine.Engine;
import com.galnetia.stspeaker.manager.connect.moudle.a2dp.A2dpModule;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Set;
import java.util.UUID;

public class A2dpEngine extends Engine {
    private static final String TAG = A2dpEngine.class.getSimpleName();
    private BluetoothSocket btSocket;
    /**
     * Service UUID passed to createRfcommSocketToServiceRecord when the socket is opened.
     */
    private final UUID sppUUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    private OutputStream os;
    private InputStream is;
    private A2dpModule mA2dpModule;
    /**
     * Every result message carries this one instance, so a later clear or scan changes the list
     * the receiver already holds.
     */
    private LinkedList<BluetoothDevice> mDeviceList = new LinkedList<BluetoothDevice>();
    private BluetoothDevice speakerDevice = null;

    private Context mContext;
    private Handler mA2dpHandler;
    private Handler mTargetServiceHandler;
    private final int ENUMOR_STATUS_NORMAL = 0;
    private final int ENUMOR_STATUS_BUSY = 1;
    /**
     * Set to BUSY when a scan starts and back to NORMAL after filterDeviceList sends its results;
     * volatile because the worker thread and the scan callback both write it.
     */
    private volatile int mEngineStatus = ENUMOR_STATUS_NORMAL;

    public A2dpEngine(Context context, Handler targetHandler) {
        mContext = context;
        mTargetServiceHandler = targetHandler;
        mA2dpModule = new A2dpModule(mContext);
        HandlerThread mWorkHandlerThread = new HandlerThread("A2DP Thread");
        mWorkHandlerThread.start();
        // Bound to the worker looper, so bonded-device enumeration and scan start run on the
        // worker thread, off the caller's.
        mA2dpHandler = new Handler(mWorkHandlerThread.getLooper()) {
            public void handleMessage(Message msg) {
                Log.d(TAG, " mA2dpHandler message = " + msg.what);
                switch (msg.what) {
                    case A2dpMessage.OPEN:
                        getConnectedDevice();
                        break;

                    case A2dpMessage.ENUMOR_CMD_SCAN:
                        startScanBtDevice();
                        break;

                    case A2dpMessage.ENUMOR_CMD_SCAN_FINISHED:
                        filterDeviceList();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public Handler getmA2dpHandler() {
        return mA2dpHandler;
    }

    @Override
    public boolean initialize() {
        boolean init = false;
        init = mA2dpModule.initialize();
        return init;
    }

    public String getBtAddress() {
        return speakerDevice == null ? "" : speakerDevice.getAddress();
    }

    public void openA2dp() {
        // On API 11 and above, the worker handler goes to the module's profile setup. Below that,
        // the saved device is reported at once on the calling thread.
        if (Build.VERSION.SDK_INT >= 11) {
            mA2dpModule.a2dpProfile(mA2dpHandler);
        } else {
            getPreBtDevice();
        }
    }

    private void getConnectedDevice() {
        // Keeps only the bonded devices the module reports as STATE_CONNECTED. A null set still
        // sends an empty list, with what 140.
        Set<BluetoothDevice> devices = mA2dpModule.getBondedDevices();
        mDeviceList.clear();
        if (devices != null) {
            Log.d(TAG, "getBondedDevices size is " + devices.size());
            for (BluetoothDevice device : devices) {
                Log.d(TAG, "device name = " + (device != null ? device.getName() : "null"));
                if (mA2dpModule.getDeviceConnectionStates(device) == BluetoothProfile.STATE_CONNECTED) {
                    mDeviceList.add(device);
                }
            }
        }
        Message msg = new Message();
        msg.what = 140;
        msg.obj = mDeviceList;
        mTargetServiceHandler.sendMessage(msg);
    }

    private void getPreBtDevice() {
        BluetoothDevice preBtDevice = null;
        String preAddress = SLSmartSpeakerConfig.getBtAddress();
        // A missing saved address, or one equal to this literal in any case, sends a null device
        // with what 120.
        if ((preAddress == null) || preAddress.equalsIgnoreCase("00:11:22:33:44:55")) {
            Log.e(TAG, "Can not find Pre paired Lumora address");
        } else {
            preBtDevice = mA2dpModule.getRemoteDevice(preAddress);
        }
        Message msg = new Message();
        msg.what = 120;
        msg.obj = preBtDevice;
        mTargetServiceHandler.sendMessage(msg);
    }

    public void searchPairedDevice() {
        Set<BluetoothDevice> devices = mA2dpModule.getBondedDevices();
        mDeviceList.clear();
        if (devices != null) {
            Log.d(TAG, "searchPairedDevice size is " + devices.size());
            for (BluetoothDevice device : devices) {
                // Skips unnamed devices. The first name must match exactly, ignoring case, and the
                // other three are case-sensitive substrings. Runs on the caller's thread and sends
                // what 130.
                if (device.getName() != null && (device.getName().equalsIgnoreCase(
                        "C01-BR30") || device.getName().contains("Pulse S")
                        || device.getName().contains("Pulse Link")
                        || device.getName().contains("Pulse 2"))) {
                    mDeviceList.add(device);
                }
            }
        }
        Message msg = new Message();
        msg.what = 130;
        msg.obj = mDeviceList;
        mTargetServiceHandler.sendMessage(msg);
    }

    public void startScanBtDeviceCmd() {
        // Only posts the command. If name-based discovery is off in config, startScanBtDevice does
        // nothing and no result message follows.
        Message msg = new Message();
        msg.what = A2dpMessage.ENUMOR_CMD_SCAN;
        mA2dpHandler.sendMessage(msg);
    }

    private void filterDeviceList() {
        // Sends the list gathered so far with what 100. Called both from the scan callback and for
        // ENUMOR_CMD_SCAN_FINISHED.
        Message msg = new Message();
        msg.what = 100;
        msg.obj = mDeviceList;
        mTargetServiceHandler.sendMessage(msg);

        mEngineStatus = ENUMOR_STATUS_NORMAL;
    }

    private void startScanBtDevice() {
        Log.i(TAG, "startScanBtDevice isFindDevByName = " + SLSmartSpeakerConfig.isFindDevByName());
        if (SLSmartSpeakerConfig.isFindDevByName()) {
            startScanBtDeviceEx();
        }
    }

    private void startScanBtDeviceEx() {
        Log.i(TAG, "startScanBtDeviceEx begin....");
        mEngineStatus = ENUMOR_STATUS_BUSY;
        // Clearing first limits the results to devices found by this discovery; the callback adds
        // them as they arrive.
        mDeviceList.clear();
        mA2dpModule.startDiscovery(mScanCallback);
        Log.i(TAG, "startScanBtDeviceEx end. Set BT Receiver and startDiscovery and wait for ACTION....");
    }

    private A2dpModule.A2dpScanCallback mScanCallback = new A2dpModule.A2dpScanCallback() {

        @Override
        public void onScanStart() {
            Log.d(TAG, "A2dpScanCallback onScanStart");
        }

        @Override
        public void onScanFinish() {
            Log.d(TAG, "A2dpScanCallback onScanFinish");
            filterDeviceList();
        }

        @Override
        public void onA2dpScan(BluetoothDevice device) {
            Log.d(TAG, "A2dpScanCallback onA2dpScan");
            // Same name filter as searchPairedDevice. There is no duplicate check, so a device
            // reported twice is added twice.
            if (device.getName() != null && (device.getName().equalsIgnoreCase("C01-BR30")
                    || device.getName().contains("Pulse S")
                    || device.getName().contains("Pulse Link")
                    || device.getName().contains("Pulse 2"))) {
                mDeviceList.add(device);
            }
        }

    };

    public void openBtSocket(BluetoothDevice btDevice) throws IOException {
        Log.d(TAG, "A2dpEngine try to open BT");
        speakerDevice = btDevice;
        // connect blocks until the link is up or throws IOException. On failure, speakerDevice is
        // already set but the streams keep their old values.
        btSocket = speakerDevice.createRfcommSocketToServiceRecord(sppUUID);
        btSocket.connect();
        Log.i(TAG, "SLSpeakerSystem Connected Lumora Speaker Addr = " + speakerDevice.getAddress());
        SLLOG.log("Open device finish. Connected device addr = " + speakerDevice.getAddress());
        os = btSocket.getOutputStream();
        is = btSocket.getInputStream();
        SLApplication.doAction(ActionHandler.ActionEnum.CONECT_TO_LAMP);
        Log.d(TAG, "A2dpEngine is open BT");
    }

    public void closeBtSocket() throws IOException {
        Log.d(TAG, "A2dpEngine close BT");
        // Runs only when a device was opened, and leaves the fields set; close is the method that
        // also clears them.
        if (speakerDevice != null) {
            btSocket.close();
            if (os != null) {
                os.close();
            }
            if (is != null) {
                is.close();
            }
        }
    }

    public InputStream getBtInputStream() {
        return is;
    }

    public OutputStream getBtOutputStream() {
        return os;
    }

    public void close() {
        // Signals the disconnect first, then closes each stream and the socket, ignoring errors,
        // and nulls them. getBtAddress returns "" afterwards.
        SLApplication.doAction(ActionHandler.ActionEnum.DISCONNECTED_TO_LAMP);
        if (os != null) {
            try {
                os.close();
            } catch (Exception e) {
            }
            os = null;
        }

        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
            }
            is = null;
        }

        if (btSocket != null) {
            try {
                btSocket.close();
            } catch (Exception e) {
            }
            btSocket = null;
        }
        
        speakerDevice = null;
        
        mA2dpModule.close();
    }

    /**
     * Codes for the worker handler, separate from the result codes sent to the target handler.
     */
    public interface A2dpMessage {
        int OPEN = 1000;
        int ENUMOR_CMD_SCAN = 1001;
        int ENUMOR_CMD_SCAN_FINISHED = 1002;
    }

}
