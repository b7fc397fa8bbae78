/*
 * Holds the outcome of one command exchange: the command, a status, the raw answer bytes, the node
 * address, a result code and whether the write succeeded. getIntFromData reads one field of the
 * answer by passing the stored array and the range to RespUtil.byteArrayToInt, so a caller can set
 * the bytes once and read several fields from them.
 */
package com.galnetia.stspeaker.service.response;

import com.galnetia.stspeaker.service.command.CmdEnum;

/**
 * Mutable holder; status starts as RESP_NONE and writeSuccess as false.
 */
public class RespResult {
	private CmdEnum cmd;
	private int status = ResponseStatus.RESP_NONE;
	private byte[] data;
	private int nodeAddr;
	private int result;

	public boolean isWriteSuccess() {
		return writeSuccess;
	}

	public void setWriteSuccess(boolean writeSuccess) {
		this.writeSuccess = writeSuccess;
	}

	private boolean writeSuccess = false;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public CmdEnum getCmd() {
		return cmd;
	}

	public void setCmd(CmdEnum cmd) {
		this.cmd = cmd;
	}

	public int getNodeAddr() {
		return nodeAddr;
	}

	public void setNodeAddr(int nodeAddr) {
		this.nodeAddr = nodeAddr;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Little-endian read; data must be set and hold at least start + quantity bytes.
	 */
	public int getIntFromData(int start, int quantity) {
		return RespUtil.byteArrayToInt(data, start, quantity);
	}

}
