/*
 * Requests the Bluetooth A2DP profile proxy and, once it arrives, scans bonded devices for one
 * named "C01-A66_" (any letter case) that the proxy reports as connected. initialize only starts
 * the asynchronous request. The result arrives later in A2dpServiceListener.onServiceConnected,
 * which stores the proxy and runs the scan. Each scan sends one broadcast: ACTION_A2DP_CONNECTED
 * with the device address and STATE_CONNECTED, or ACTION_A2DP_MATCH_DEVICE with an empty address
 * and one of the zero or negative codes. close releases the proxy.
 */
package com.galnetia.pulsea66.remoting.transport.module.a2dp;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.galnetia.pulsea66.remoting.transport.module.Module;

import java.util.Set;

/**
 * Looks up a connected Galnetia device over the Bluetooth A2DP profile and
 * broadcasts the result.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class A2dpModule extends Module {

    /**
     * Status codes sent with ACTION_A2DP_MATCH_DEVICE; they are zero or negative, unlike the
     * positive STATE_CONNECTED sent with ACTION_A2DP_CONNECTED.
     */
    public static final int NO_MATCH_DEVICES = 0;
    public static final int NO_BONDED_DEVICES = -1;
    public static final int NO_CONNECTED = -2;
    
    public static final String EXTRA_DATA = "com.galnetia.android.a2dp.extra.EXTRA_DATA";
    public static final String EXTRA_ADDRESS = "com.galnetia.android.a2dp.extra.EXTRA_ADDRESS";
    public static final String EXTRA_STATUS = "com.galnetia.android.a2dp.extra.EXTRA_STATUS";
    public static final String EXTRA_UUID = "com.galnetia.android.a2dp.extra.EXTRA_UUID";

    public final static String ACTION_A2DP_CONNECTED = "com.galnetia.android.a2dp.action.ACTION_A2DP_CONNECTED";
    public final static String ACTION_A2DP_DISCONNECTED = "com.galnetia.android.a2dp.action.ACTION_A2DP_DISCONNECTED";
    public final static String ACTION_A2DP_MATCH_DEVICE = "com.galnetia.android.a2dp.action.ACTION_A2DP_MATCH_DEVICE";

    private static final String TAG = "BluetoothA2dpService";

    /**
     * Set in initialize and also used by getConnectedDevice and close.
     */
    private BluetoothAdapter mBtAdapter = null;
    /**
     * Set when the profile service connects, and cleared by close.
     */
    private BluetoothA2dp mBluetoothA2dp = null;

    public Context mContext;

    public A2dpModule(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean initialize() {
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // A missing or disabled adapter returns false before any proxy request, so no broadcast
        // follows.
        if (mBtAdapter == null || mBtAdapter.isEnabled() == false) {
            Log.e(TAG, "Bluetooth A2dpProfile bluetooth == null");
            return false;
        }
        mBtAdapter.getProfileProxy(mContext, new A2dpServiceListener(), BluetoothProfile.A2DP);
        // True only means the request was issued; the device lookup happens later in the listener
        // callback.
        return true;
    }

    private final class A2dpServiceListener implements BluetoothProfile.ServiceListener {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Log.d(TAG, "Bluetooth service connected");
            // The cast holds because this listener is registered only for BluetoothProfile.A2DP.
            mBluetoothA2dp = (BluetoothA2dp) proxy;
            // The scan runs again on every service connection.
            getConnectedDevice();
        }

        @Override
        public void onServiceDisconnected(int profile) {
            Log.d("GALNETIA", "Bluetooth service disconnected");
        }
    }

    @Override
    public void close() {
        // Makes close a no-op before the proxy has arrived and on repeated calls.
        if (mBtAdapter != null && mBluetoothA2dp != null) {
            mBtAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
            mBluetoothA2dp = null;
        }
    }

    /**
     * Lookup the bonded devices and search for a connected Galnetia device
     */
    private void getConnectedDevice() {
        Log.i(TAG, "Start getConnectedDevice ....");
        if (mBluetoothA2dp == null) {
            Log.e(TAG, "getConnectedDevice mService = null");
            // Address is empty and status NO_CONNECTED (-2) when there is no proxy to query.
            broadcastUpdate(ACTION_A2DP_MATCH_DEVICE, "", NO_CONNECTED);
            return;
        }
        Set<BluetoothDevice> devices = mBtAdapter.getBondedDevices();
        // With no bonded devices the status is NO_BONDED_DEVICES (-1), so receivers can tell this
        // apart from bonded devices that don't match.
        if (devices.size() == 0) {
            Log.e(TAG, "Find connected device size is 0 ");
            broadcastUpdate(ACTION_A2DP_MATCH_DEVICE, "", NO_BONDED_DEVICES);
            return;
        }
        boolean findBonded = false;
        for (BluetoothDevice device : devices) {
            // equalsIgnoreCase returns false for a null device name. Both the name and the A2DP
            // connection state must match.
            if ("C01-A66_".equalsIgnoreCase(device.getName()) && mBluetoothA2dp.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
                findBonded = true;
                Log.d(TAG, "Find connected Galnetia device name = " + device.getName() + ", device addr = " + device.getAddress());
                broadcastUpdate(ACTION_A2DP_CONNECTED, device.getAddress(), BluetoothProfile.STATE_CONNECTED);
                // Only the first matching connected device is reported.
                break;
            } 
        }
        if (!findBonded) {
            // Reached when there are bonded devices but none match; sends NO_MATCH_DEVICES (0).
            broadcastUpdate(ACTION_A2DP_MATCH_DEVICE, "", NO_MATCH_DEVICES);
        }
    }

    /**
     * Packs the address and status into EXTRA_ADDRESS and EXTRA_STATUS and sends an unrestricted
     * broadcast through mContext.
     */
    private void broadcastUpdate(String action, String address, int status) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ADDRESS, address);
        intent.putExtra(EXTRA_STATUS, status);
        mContext.sendBroadcast(intent);
    }

}
