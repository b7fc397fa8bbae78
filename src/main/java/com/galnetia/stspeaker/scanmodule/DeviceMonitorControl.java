/*
 * Keeps one process-wide list of nearby devices, filled by a ScanTask. init must run before
 * startMonitor or shutDown, because it creates the task and registers this object as the task's
 * callback. startMonitor empties the list and starts a timed scan of every matching BLE device,
 * and can also add classic devices that are already connected. Each result lands in onDeviceScan,
 * and stopMonitor hands the list to the DeviceListChangedCallback.
 */
package com.galnetia.stspeaker.scanmodule;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * 扫描周围蓝牙设备并且保存
 */
public class DeviceMonitorControl implements DeviceScanCallback {
    private static DeviceMonitorControl deviceMonitorControl;
    /**
     * BLE scan length in milliseconds: 5 * 1000 = 5000, so five seconds.
     */
    private static long DEFAULTSCANTIME = 5*1000;
    private ScanTask scanTask;
    
    private BluetoothDevice currentConnectedDevice;
    private boolean isClean = true;
    
    private DeviceListChangedCallback deviceListChangedCallback;
    private ArrayList<BluetoothDevice> arroundDeviceList = new ArrayList<BluetoothDevice>();
    
    private static synchronized void syncInit(Context context) {
        if (deviceMonitorControl == null) {
            deviceMonitorControl = new DeviceMonitorControl(context);
        }
    }

    /**
     * The unlocked check skips the lock once the instance exists; syncInit checks again under the
     * class lock, so concurrent first calls create only one instance.
     */
    public static DeviceMonitorControl getInstance(Context context) {
        if (deviceMonitorControl == null) {
            syncInit(context);
        }
        return deviceMonitorControl;
    }
    
    /**
     * The context is not kept here; init supplies it to the scan task.
     */
    private DeviceMonitorControl(Context context) {
    }
    
    public void init(Context context){
        scanTask = new ScanTask(context);
        scanTask.setScanCallback(this);
    }
    
    public ArrayList<BluetoothDevice> getArroundDeviceList() {
        return arroundDeviceList;
    }
    
    /**
     * 设置当前的蓝牙设备
     * @param device
     */
    public void setCurrentConnectedDevice(BluetoothDevice device){
        currentConnectedDevice = device;
    }

    /**
     * 清空列表
     */
    public void clearDeviceList() {
        if (arroundDeviceList != null) {
            arroundDeviceList.clear();
        }
    }

    public void setDeviceListChangedCallback(DeviceListChangedCallback deviceListChangedCallback) {
        this.deviceListChangedCallback = deviceListChangedCallback;
    }

    /**
     * 开始监听 扫描附近设备
     * @param isbleControlActivity 
     */
    public void startMonitor(boolean isbleControlActivity) {
        isClean = false;
        Log.w("deviceMonitor", "start scan");
        clearDeviceList();
        scanTask.scanAllBleDevice(DEFAULTSCANTIME);
        if(isbleControlActivity){
            //如果在操作页面 则扫描已经连接的经典设备
            scanTask.getConnectBluetooth2Device();
        }
    }

    /**
     * 停止蓝牙扫描 返回设备蓝牙列表
     */
    public void stopMonitor() {
        Log.w("deviceMonitor", "stop scan");
        // Passes the live list object itself, so later results still change what the receiver
        // holds; the callback must be set first.
        deviceListChangedCallback.onDeviceChanged(arroundDeviceList);
    }
    
    public void shutDown(){
        scanTask.shutDown();
    }

    @Override
    public void onDeviceScan(boolean isSuc, BluetoothDevice device) {
        // The first result after startMonitor clears the list once more and lowers the flag, so
        // only results from the current monitor run remain.
        if(!isClean){
            arroundDeviceList.clear();
            isClean = true;
        }
        // BluetoothDevice equality compares addresses, so a device reported by both the BLE scan
        // and the classic query is kept once.
        if(!arroundDeviceList.contains(device)){
            arroundDeviceList.add(device);
        }
    }


}
