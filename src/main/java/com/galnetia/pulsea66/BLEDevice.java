package com.galnetia.pulsea66;

/**
 * A lamp stored in BLESqlite: its product id (from QueryGenericInfo), MAC address and name.
 */
public class BLEDevice {
    private int type;
    private String macAddress;
    private String deviceName;

    public BLEDevice(int type, String macAddress, String deviceName) {
        this.type = type;
        this.macAddress = macAddress;
        this.deviceName = deviceName;
    }

    public int getType() {
        return type;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
