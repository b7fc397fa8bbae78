/*
 * Receives the start and finish of a connection attempt, and each device result with its success
 * flag.
 */
package com.galnetia.stspeaker.scanmodule;

import android.bluetooth.BluetoothDevice;

/**
 * 链接回调
 */
public interface ConnectCallback {

    public void startConnect();
    
    public void finishConnect();

    public void onDeviceConnect(boolean isConnected,BluetoothDevice device);

}
