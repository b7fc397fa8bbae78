/*
 * Declares a contract of four void steps for finding Bluetooth devices, including enumDevice,
 * which takes a context and an untyped object, plus int result codes 100 to 150.
 */
package com.galnetia.stspeaker;

import android.content.Context;

public interface DeviceEnumor {
    public static final int ENUM_RESULE_OK = 100;
    public static final int ENUM_PRE_BTADDR_OK = 120;
    public static final int ENUM_PAIRED_DEVICE_OK = 130;
    public static final int ENUM_CONNECTED_DEVICE_OK = 140;
    public static final int ENUM_CONNECTED_DEVICE_ERROR = 150;

    public void getPreBtDevice();

    public void searchPairedDevice();

    public void startScanBtDeviceCmd();

    public void enumDevice(Context context, Object object);

}
