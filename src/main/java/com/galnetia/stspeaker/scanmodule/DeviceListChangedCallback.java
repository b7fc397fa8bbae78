/*
 * Delivers the gathered nearby-device list; DeviceMonitorControl passes it from stopMonitor.
 */
package com.galnetia.stspeaker.scanmodule;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * 周围设备列表改变回调
 */
public interface DeviceListChangedCallback {

    public void onDeviceChanged(List<BluetoothDevice> deviceList);
}
