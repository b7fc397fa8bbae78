/*
 * Builds fixed-size command frames for the speaker. Each subclass owns a byte array laid out as
 * follows: an opening 0x7e, a little-endian source address at bytes 1 to 4, the destination at 5
 * to 8, the subsystem at 9, the command at 11, the payload from 13, a checksum three bytes from
 * the end, and a closing 0x7e. Callers fill fields through setParameter and the address setters,
 * then call prepareSend to write the checksum, then getSendData to get the escaped bytes. Every
 * setter writes into the subclass array in place, so prepareSend must come after the last write or
 * the checksum is stale.
 */
package com.galnetia.stspeaker.service.command;

public abstract class BaseCmdPacket
{
	/**
	 * Both constants are int literals widened to long. The address setters keep only the low four
	 * bytes, so ADDR_CLIENT goes out as 0xfe 0xff 0xff 0xff.
	 */
	public static final long ADDR_BROADCAST = 0xffffffff;
	public static final long ADDR_CLIENT = 0xfffffffe;
	
	protected final int SRC_ADDR = 1;
	protected final int DEST_ADDR = 5;
	protected final int SUB_SYS = 9;
	protected final int CMD = 11;
	
	/**
	 * Default reply timeout. Nothing here changes it; QueryNodeNameCmd overrides getTimeOut
	 * instead.
	 */
	private int mTimeOut = 5000;
	
	protected abstract byte[] getData();
	
	private CmdEnum mCmdType;
	
	protected BaseCmdPacket() {
	}
	
	/**
	 * Does nothing by default; subclasses that carry a payload override it.
	 */
	public void setParameter(Object ... value) {
		
	}
	
	protected void setCmdType(CmdEnum cmdType) {
		mCmdType = cmdType;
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
	 * Writes the low 32 bits of srcAddr, lowest byte first, and drops the higher bits. Returns
	 * this so that calls can be chained.
	 */
	public BaseCmdPacket setSrcAddress(long srcAddr) {
		byte[] data = getData();
		if (data != null) {
			//src address, little endian.
			data[SRC_ADDR + 0] = (byte)srcAddr;
			srcAddr >>>= 8;
			data[SRC_ADDR + 1] = (byte)srcAddr;
			srcAddr >>>= 8;
			data[SRC_ADDR + 2] = (byte)srcAddr;
			srcAddr >>>= 8;
			data[SRC_ADDR + 3] = (byte)srcAddr;
		}
		return this;
	}
	
	public BaseCmdPacket setDestAddress(long destAddr) {
		byte[] data = getData();
		if (data != null) {
			//dest address, little endian.
			data[DEST_ADDR + 0] = (byte)destAddr;
			destAddr >>>= 8;
			data[DEST_ADDR + 1] = (byte)destAddr;
			destAddr >>>= 8;
			data[DEST_ADDR + 2] = (byte)destAddr;
			destAddr >>>= 8;
			data[DEST_ADDR + 3] = (byte)destAddr;
		}
		return this;
	}
	
	/**
	 * Adds bytes 1 through length-4 with byte wrap-around and stores the sum at length-3. For a
	 * 20-byte frame, bytes 1 to 16 are summed into byte 17. Frames shorter than 5 bytes are left
	 * as they are.
	 */
	private void checksum() {
		byte[] data = getData();
		if (data.length >= 5) {
			int start = 1;
			int chksum_length = data.length - 4;
			int chk_offset = data.length - 3;
			byte chk = 0;
			for (int i = 0; i < chksum_length; ++i) {
				chk += data[start + i];
			}
			data[chk_offset] = chk;
		}
	}

	/**
	 * Escapes each 0x7d or 0x7e between the first and last byte as 0x7d 0x5d or 0x7d 0x5e.
	 * Example: 7e 01 7d 02 7e becomes 7e 01 7d 5d 02 7e. When nothing needs escaping, the same
	 * array is returned rather than a copy.
	 */
	private byte[] hdlcSendData(byte[] sendData) {
		byte[] hdlcByte = new byte[2];
		hdlcByte[0] = 0x7d;
		hdlcByte[1] = 0x5d;
		byte[] hdlcByte2 = new byte[2];
		hdlcByte2[0] = 0x7d;
		hdlcByte2[1] = 0x5e;
		// find 0x7d, 0x7e
		int hdcl_num = 0;
		for (int i = 1; i < sendData.length - 1; ++i) {
			if (sendData[i] == 0x7d || sendData[i] == 0x7e) {
				++hdcl_num;
			}
		}

		if (hdcl_num != 0) {
			// copy sendData to toAccessory insert hdlc byte.
			byte[] toAccessory = new byte[sendData.length + hdcl_num];
			int count = 0;
			System.arraycopy(sendData, 0, toAccessory, 0, 1);

			// count is the number of extra bytes inserted so far, so each later write moves right
			// by that amount.
			for (int i = 1; i < sendData.length - 1; ++i) {

				if (sendData[i] == 0x7d) {
					toAccessory[i + count] = hdlcByte[0];
					toAccessory[i + count + 1] = hdlcByte[1];
					++count;
				} else if (sendData[i] == 0x7e) {
					toAccessory[i + count] = hdlcByte2[0];
					toAccessory[i + count + 1] = hdlcByte2[1];
					++count;
				} else {
					System.arraycopy(sendData, i, toAccessory, i + count, 1);
				}
			}

			// The final slot receives sendData[0]; every frame built here starts and ends with
			// 0x7e.
			System.arraycopy(sendData, 0, toAccessory,
					toAccessory.length - 1, 1);

			sendData = toAccessory;

		}

		return sendData;
	}
}
