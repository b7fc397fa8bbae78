/*
 * Declares a single no-argument callback for a custom button click.
 */
package com.galnetia.stspeaker.listener;

public interface MyClickButtonListener {
	
	public void onMyClickButtonListener();

}
