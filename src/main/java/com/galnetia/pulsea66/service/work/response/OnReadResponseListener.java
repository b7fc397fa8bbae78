/*
 * Callback that receives one complete packet as a byte array.
 */
package com.galnetia.pulsea66.service.work.response;

public interface OnReadResponseListener {

	public void onReadResponse(byte[] pktBuf);

}
