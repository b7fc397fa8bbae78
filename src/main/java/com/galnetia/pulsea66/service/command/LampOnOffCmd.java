/*
 * Builds the 20-byte lamp on/off frame (subsystem 0x01, command 0x00, device byte 13 zero). The
 * on/off flag at byte 15 comes from setParameter.
 */
package com.galnetia.pulsea66.service.command;

public class LampOnOffCmd extends BaseCmdPacket {

    /**
     * The frame's default flag is 0x00, so a packet whose parameter was never set carries LAMP_ON.
     */
    public static final int LAMP_ON = 0;

    public static final int LAMP_OFF = 1;

    final int DEVICE_ID = 13;

    final int ONOFF_FLAG = 15;

    final int CHECKSUM = 17;

    private byte[] data = new byte[] { 0x7E, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x7E };

    protected LampOnOffCmd() {
        super();

        data[SUB_SYS] = 0x01;
        data[CMD] = 0x00;
        data[DEVICE_ID] = 0x00;
        data[ONOFF_FLAG] = 0x00;

    }

    @Override
    protected byte[] getData() {
        return data;
    }

    @Override
    public void setParameter(Object... obj) {
        // Only the first argument is read, and any int is accepted and cut to its low byte.
        int onOff = Integer.valueOf(String.valueOf(obj[0]));
        data[ONOFF_FLAG] = (byte) onOff;
    }
}
