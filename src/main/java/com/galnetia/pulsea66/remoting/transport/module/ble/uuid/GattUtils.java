package com.galnetia.pulsea66.remoting.transport.module.ble.uuid;

import java.util.UUID;

/**
 * Standard GATT attributes and the lamp's own service and characteristic UUIDs,
 * all built on the Bluetooth base UUID.
 */
public class GattUtils {

    // Generic Access Profile Service
    public static final UUID GENERIC_ACCESS_SERVICE = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");

    /**
     * Low 64 bits of the Bluetooth base UUID. Each UUID below sets only bits 32–47 of the high
     * half. For example, 0x0000290200001000L gives 00002902-0000-1000-8000-00805f9b34fb.
     */
    public static final long leastSigBits = 0x800000805f9b34fbL;

    public static final UUID CLIENT_CHARACTERISTIC_CONFIGURATION = new UUID(0x0000290200001000L, leastSigBits);
    // Generic Access Profile Service Characteristic.
    public static final UUID DEVICE_NAME = new UUID(0x00002a0000001000L, leastSigBits);

    public static final UUID A66_SERVICE_ID = new UUID(0x0000cc0200001000L, leastSigBits);
    public static final UUID A66_LED2APP_ID = new UUID(0x0000ee0100001000L, leastSigBits);
    public static final UUID A66_CONFIRM_ID = new UUID(0x0000ee0200001000L, leastSigBits);
    public static final UUID A66_APP2LED_ID = new UUID(0x0000ee0300001000L, leastSigBits);

    public static final UUID RGB_SERVICE_ID = new UUID(0x0000cc0400001000L, leastSigBits);

    public static final UUID SOLO2_SERVICE_ID = new UUID(0x0000cc0300001000L, leastSigBits);
}
