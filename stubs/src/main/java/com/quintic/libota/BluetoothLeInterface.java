/*
 * Stand-in for the lamp's OTA library (com.quintic.libota), which no registry serves: only the
 * members the app calls, plus what this stand-in needs. Written here from the app's calls.
 */
package com.quintic.libota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

/**
 * The link otaManager writes through: the app hands it the connected BluetoothGatt.
 */
public class BluetoothLeInterface {
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mWriteCharacteristic;

    public boolean bleInterfaceInit(BluetoothGatt bluetoothGatt) {
        mGatt = bluetoothGatt;
        return mGatt != null;
    }

    /** Finds the OTA characteristics and turns on the lamp's notifications; false if missing. */
    boolean open() {
        if (mGatt == null) {
            return false;
        }
        BluetoothGattService service = mGatt.getService(bleGlobalVariables.UUID_QUINTIC_OTA_SERVICE);
        if (service == null) {
            return false;
        }
        mWriteCharacteristic = service.getCharacteristic(bleGlobalVariables.UUID_OTA_WRITE_CHARACTERISTIC);
        BluetoothGattCharacteristic notify = service.getCharacteristic(bleGlobalVariables.UUID_OTA_NOTIFY_CHARACTERISTIC);
        if (mWriteCharacteristic == null || notify == null) {
            return false;
        }
        mGatt.setCharacteristicNotification(notify, true);
        BluetoothGattDescriptor config = notify.getDescriptor(bleGlobalVariables.UUID_CLIENT_CHARACTERISTIC_CONFIG);
        if (config != null) {
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mGatt.writeDescriptor(config);
        }
        return true;
    }

    boolean write(byte[] packet) {
        if (mGatt == null || mWriteCharacteristic == null) {
            return false;
        }
        mWriteCharacteristic.setValue(packet);
        return mGatt.writeCharacteristic(mWriteCharacteristic);
    }
}
