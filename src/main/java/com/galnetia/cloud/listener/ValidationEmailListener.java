/*
 * Callback receiving an email validation result as an untyped Object.
 */
package com.galnetia.cloud.listener;

public interface ValidationEmailListener {
	/* *验证邮箱是否注册 */
	public void onValidationEmailListener(Object obj);
}
