package com.galnetia.stspeaker;

import android.bluetooth.BluetoothDevice;

/**
 * A device as Bluetooth2DeviceSqlite stores it: its key (a Bluetooth MAC, or a satellite's hex
 * address) and the name shown for it.
 */
public class Bluetooth2Device {
	private String macAddress;
	private String deviceName;

	public Bluetooth2Device(BluetoothDevice device) {
		this(device.getAddress(), device.getName());
	}

	public Bluetooth2Device(String macAddress, String deviceName) {
		this.macAddress = macAddress;
		this.deviceName = deviceName;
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
