/*
 * Callback receiving a user info query result as an untyped Object.
 */
package com.galnetia.cloud.listener;

public interface QueryBaseInfoListener {
	public void onQueryBaseInfoListener(Object obj);
}
