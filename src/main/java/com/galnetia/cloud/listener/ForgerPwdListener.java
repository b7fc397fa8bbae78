/*
 * Callback receiving a password recovery result as an untyped Object.
 */
package com.galnetia.cloud.listener;

public interface ForgerPwdListener {
	/* 忘记密码回调 **/
	public void onForgerPwdListener(Object obj);
}
