/*
 * Sends log text as the obj of a copy of a registered Message to that Message's target; when no
 * Message is registered, log does nothing.
 */
package com.galnetia.stspeaker;

import android.os.Message;

public class SLLOG {
	private static Message testMsg = null;
	public static void log(String txt) {
		if (testMsg != null) {
			Message msg = Message.obtain(testMsg);
			msg.obj = txt;
			msg.sendToTarget();
		}
	}
	public static void setTestMsg(Message msg) {
		testMsg = msg;
	}
}
