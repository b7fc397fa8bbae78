/*
 * Declares a callback that receives the position of a found device.
 */
package com.galnetia.stspeaker.listener;

public interface SearchDeviceListener {

	/**搜索音箱回调
	 * @param position
	 */
	public void onSearchDialogDeviceFinished(int position);
	
}
