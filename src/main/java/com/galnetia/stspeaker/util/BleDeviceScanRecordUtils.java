/*
 * Keeps a lazily created singleton map from a device address to the service UUIDs seen in its scan
 * record, and hands them back as strings. Saving the same address again replaces its earlier list.
 */
package com.galnetia.stspeaker.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class BleDeviceScanRecordUtils {

	private static BleDeviceScanRecordUtils instance;
	private static HashMap<String, ArrayList<UUID>>hashMap;

	private BleDeviceScanRecordUtils() {

	}

	public static BleDeviceScanRecordUtils getInstance() {
		if (instance == null) {
			instance = new BleDeviceScanRecordUtils();
			hashMap = new HashMap<String, ArrayList<UUID>>();
		}
		return instance;
	}

	public void saveBleDeviceScanRecord(String address, ArrayList<UUID> uuids) {
		hashMap.put(address, uuids);
	}

	/**
	 * Returns null for an address never saved, but an empty list for one saved with no UUIDs.
	 */
	public ArrayList<String> getBleDeviceScanRecord(String address) {
		ArrayList<String> uuids = null;
		if (hashMap.containsKey(address)) {
			uuids = new ArrayList<String>();
			for (int i = 0; i < hashMap.get(address).size(); i++) {
				uuids.add(hashMap.get(address).get(i).toString());
			}
		}
		return uuids;
	}

}
