/*
 * Runs one connection attempt through its own ScanTask. startConnect registers this object as the
 * task's scan callback and hands the ConnectCallback to the task, which reports start and finish
 * itself. Every scan result comes back through onDeviceScan and is forwarded as onDeviceConnect.
 * shutDown drops the callback and stops the task.
 */
package com.galnetia.stspeaker.scanmodule;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * 设备连接控制
 * 尝试连接蓝牙连接蓝音箱设备 如果失败,则扫描周围蓝牙音箱蓝灯设备并且连接
 */
public class ConnectControl implements DeviceScanCallback {
    private ConnectCallback connectCallback;
    private ScanTask scanTask;

    public ConnectControl(Context context) {
        scanTask = new ScanTask(context);
    }

    /**
     * 获取扫描任务
     */
    public ScanTask getScanTask() {
        return scanTask;
    }

    /**
     * 设置回调
     * 
     * @param connectCallback
     */
    public void setConnectCallback(ConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    /**
     * 开始连接
     * 先尝试连接蓝牙音箱 失败后再扫描周围设备连接
     */
    public void startConnect() {
        // Nothing starts without a callback, because the task calls startConnect and finishConnect
        // on it directly.
        if (connectCallback != null) {
            scanTask.setScanCallback(this);
            scanTask.startScan(connectCallback);
        }
    }

    @TargetApi(18)
    @Override
    public void onDeviceScan(boolean isSus, BluetoothDevice device) {
            if(isSus){
                connectCallback.onDeviceConnect(true, device);
            }else {
                // A failed scan is passed on with a null device, so receivers must not use the
                // device when isConnected is false.
                connectCallback.onDeviceConnect(false, null);
            }

    }

    public void shutDown() {
        connectCallback = null;
        scanTask.shutDown();
    }

}
