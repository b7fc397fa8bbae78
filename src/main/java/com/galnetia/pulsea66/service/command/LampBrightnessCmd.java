/*
 * Builds the 20-byte brightness frame (subsystem 0x01, command 0x01, device byte 13 zero).
 * setParameter writes two brightness values into bytes 15 and 16.
 */
package com.galnetia.pulsea66.service.command;

import android.util.Log;

public class LampBrightnessCmd extends BaseCmdPacket {
    public static final int BRIGHTNESS_EMPTY = 255;

    final int DEVICE_ID = 13;

    final int BRIGHTNESS1 = 15;

    final int BRIGHTNESS2 = 16;

    /**
     * This matches the byte that BaseCmdPacket.checksum fills for a 20-byte frame: 20 - 3 = 17.
     */
    final int CHECKSUM = 17;

    private byte[] data = new byte[] { 0x7E, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x7E };

    protected LampBrightnessCmd() {
        super();

        data[SUB_SYS] = 0x01;
        data[CMD] = 0x01;
        data[DEVICE_ID] = 0x00;
        data[BRIGHTNESS1] = 0x00;
        data[BRIGHTNESS2] = 0x00;

    }

    @Override
    protected byte[] getData() {
        return data;
    }

    @Override
    public void setParameter(Object... obj) {
        // Each argument passes through String.valueOf and then Integer.valueOf, so a boxed number
        // or a numeric string both work, and non-numeric text throws NumberFormatException. Each
        // value is cut to its low byte, so 300 is sent as 44.
        int brightness1 = Integer.valueOf(String.valueOf(obj[0]));
        int brightness2 = Integer.valueOf(String.valueOf(obj[1]));
        Log.d("xyz test", "brightness1 = " + brightness1 + ", brightness2 = " + brightness2);
        data[BRIGHTNESS1] = (byte) brightness1;
        data[BRIGHTNESS2] = (byte) brightness2;
    }

}
