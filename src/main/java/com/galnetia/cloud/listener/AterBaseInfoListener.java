/*
 * Single-method callback handing its result over as an untyped Object.
 */
package com.galnetia.cloud.listener;

public interface AterBaseInfoListener {
	public void onAterBaseInfoListener(Object obj);
}
