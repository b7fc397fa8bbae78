/*
 * Shared frame logic for command packets. Each subclass owns a byte array that opens and closes
 * with 0x7E and hands it out through getData, so every method here edits that array in place.
 * Callers fill the frame with setSrcAddress, setDestAddress and setParameter, call prepareSend to
 * store the checksum, and then call getSendData for the escaped wire bytes. The checksum has to
 * come after the last edit, because any later change makes it stale.
 */
package com.galnetia.pulsea66.service.command;

import android.util.Log;

public abstract class BaseCmdPacket {
    /**
     * Frame offsets: the source address fills bytes 1 to 4 and the destination bytes 5 to 8, each
     * least significant byte first; the subsystem sits at 9 and the command at 11.
     */
    protected final int SRC_ADDR = 1;
    protected final int DEST_ADDR = 5;
    protected final int SUB_SYS = 9;
    protected final int CMD = 11;
    /**
     * Written as four bytes, these become FF FF FF FF and FE FF FF FF.
     */
    public static final long ADDR_BROADCAST = -1L;
    public static final long ADDR_CLIENT = -2L;
    private int mTimeOut = 5000;

    private CmdEnum mCmdType;

    /**
     * Does nothing by default, so a packet that doesn't override it ignores its arguments.
     */
    public void setParameter(Object... obj) {

    }

    protected void setCmdType(CmdEnum type) {
        mCmdType = type;
    }

    protected BaseCmdPacket() {
    }

    public int getTimeOut() {
        return mTimeOut;
    }

    public CmdEnum getCmdType() {
        return mCmdType;
    }

    public void prepareSend() {
        checksum();
    }

    public byte[] getSendData() {
        byte[] sendData = hdlcSendData(getData());
        return sendData;
    }

    /**
     * 设置SrcAddr
     * 
     * @param address
     * @return 设置后的实例对象
     */
    public BaseCmdPacket setSrcAddress(long address) {
        byte[] data = getData();
        if (data != null) {
            data[SRC_ADDR] = (byte) address;
            address >>>= 8;
            data[SRC_ADDR + 1] = (byte) address;
            address >>>= 8;
            data[SRC_ADDR + 2] = (byte) address;
            address >>>= 8;
            data[SRC_ADDR + 3] = (byte) address;
        }
        return this;
    }

    /**
     * 设置DestAddr
     * 
     * @param address
     * @return 设置后的实例对象
     */
    public BaseCmdPacket setDestAddress(long address) {
        byte[] data = getData();
        if (data != null) {
            data[DEST_ADDR] = (byte) address;
            address >>>= 8;
            data[DEST_ADDR + 1] = (byte) address;
            address >>>= 8;
            data[DEST_ADDR + 2] = (byte) address;
            address >>>= 8;
            data[DEST_ADDR + 3] = (byte) address;
        }
        return this;
    }

    /**
     * Adds bytes 1 to length-4 into a byte, so the sum wraps modulo 256, and stores it at
     * length-3. For a 20-byte frame, bytes 1 to 16 are summed into byte 17.
     */
    private void checksum() {
        byte[] data = getData();
        if (data.length < 5) {
            return;
        }

        int start = 1;
        int end = data.length - 4;
        int checkPos = data.length - 3;
        byte sum = 0;
        // 实现累加和校验算法
        for (int i = 0; i < end; i++) {
            sum += data[start + i];
        }
        data[checkPos] = sum;
    }

    /**
     * Escapes each interior 0x7D as 7D 5D and each 0x7E as 7D 5E, so the frame grows by one byte
     * per escape. It works on the checksummed frame, so a checksum byte of 0x7E is escaped as
     * well.
     */
    private byte[] hdlcSendData(byte[] data) {
        // 计算数据需要将7e/7d转换的数量.
        int hdlcNum = 0;
        for (int i = 1; i < (data.length - 1); ++i) {
            if (data[i] == 0x7d || data[i] == 0x7e) {
                hdlcNum += 1;
            }
        }

        if (0 == hdlcNum) {
            // 如果没有需要进行转换的数据,就直接返回.
            return data;
        }

        byte[] newData = new byte[(data.length + hdlcNum)];

        // Now serves as the running shift. With one 0x7E at index 5, the output holds 7D 5E at
        // indexes 5 and 6, and every later byte moves one slot right.
        hdlcNum = 0;

        for (int i = 0; i < data.length; i++) {
            Log.i("GALNETIA", String.format("Code. data = %#x", data[i]));
        }

        // 只可以是发送7e 格式的帧,其他格式的不应该从这儿进入.
        System.arraycopy(data, 0, newData, 0, 1);
        for (int i = 1; i < data.length - 1; ++i) {
            if (data[i] == 0x7d) {
                Log.i("GALNETIA", "Code. data[" + i + "] = 0x7e");
                newData[i + hdlcNum] = 0x7d;
                newData[i + hdlcNum + 1] = 0x5d;
                hdlcNum += 1;
            } else if (data[i] == 0x7e) {
                Log.i("GALNETIA", "Code. data[" + i + "] = 0x7d");
                newData[i + hdlcNum] = 0x7d;
                newData[i + hdlcNum + 1] = 0x5e;
                hdlcNum += 1;
            } else {
                System.arraycopy(data, i, newData, i + hdlcNum, 1);
            }
        }

        System.arraycopy(data, 0, newData, newData.length - 1, 1);

        for (int i = 0; i < newData.length; i++) {
            Log.i("GALNETIA", String.format("Code. newData = %#x", newData[i]));
        }

        return newData;
    }

    protected abstract byte[] getData();
}
