/*
 * Callback receiving a password change result as an untyped Object.
 */
package com.galnetia.cloud.listener;

public interface ModifyPasswordListener {
	/* 修改密码回调 **/
	public void onModifyPasswordListener(Object obj);
}
