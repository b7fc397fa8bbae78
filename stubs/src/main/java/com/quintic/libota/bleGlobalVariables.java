/*
 * Stand-in for the lamp's OTA library (com.quintic.libota), which no registry serves: only the
 * members the app calls, plus what this stand-in needs. Written here from the app's calls; the
 * UUIDs and packet layout are this stand-in's own (see otaManager), shared with the stand-in lamp.
 */
package com.quintic.libota;

import java.util.UUID;

public class bleGlobalVariables {
    /** The lamp's firmware-update service. */
    public static final UUID UUID_QUINTIC_OTA_SERVICE = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    /** Written by the app: meta and data packets. */
    public static final UUID UUID_OTA_WRITE_CHARACTERISTIC = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    /** Notified by the lamp: meta and verify answers. */
    public static final UUID UUID_OTA_NOTIFY_CHARACTERISTIC = UUID.fromString("0000fee2-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public enum otaResult {
        OTA_RESULT_SUCCESS,
        OTA_RESULT_SEND_META_ERROR,
        OTA_RESULT_META_RESPONSE_TIMEOUT,
        OTA_RESULT_RECEIVED_INVALID_PACKET,
        OTA_RESULT_PKT_CHECKSUM_ERROR,
        OTA_RESULT_PKT_LEN_ERROR,
        OTA_RESULT_FW_VERIFY_ERROR,
        OTA_RESULT_FW_SIZE_ERROR,
        OTA_RESULT_DEVICE_NOT_SUPPORT_OTA,
        OTA_RESULT_OPEN_FIRMWAREFILE_ERROR,
        OTA_RESULT_DATA_RESPONSE_TIMEOUT
    }
}
