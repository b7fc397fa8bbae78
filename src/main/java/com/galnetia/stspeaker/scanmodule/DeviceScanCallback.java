/*
 * Reports one scan result: success and device, or failure with null.
 */
package com.galnetia.stspeaker.scanmodule;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描相关
 */
public interface DeviceScanCallback {
    
    public void onDeviceScan(boolean isSuc,BluetoothDevice device);

}
