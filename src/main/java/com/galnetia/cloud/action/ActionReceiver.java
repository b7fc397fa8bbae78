/*
 * Broadcast receiver that looks at the intent's action string. One action records a user action
 * with its device MAC through ActionService, and the other starts an upload of all stored actions.
 */
package com.galnetia.cloud.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnetia.cloud.utils.LogUtils;

public class ActionReceiver extends BroadcastReceiver{
	
	private String TAG = ActionReceiver.class.getSimpleName();
	private String ACTION_ADD = "com.com.galnetia.cloud.action.ADD";
	private String ACTION_UPLOAD = "com.com.galnetia.cloud.action.UPLOAD";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if(ACTION_ADD.equals(action))
		{
			LogUtils.ui(TAG, "add user action to DB!");
			int action_id = intent.getIntExtra("action_id", 0);
			String device_mac = intent.getStringExtra("device_mac");
			
			// A missing extra defaults to 0, which is EMPTY's ordinal, so nothing is stored.
			if(action_id != 0)
			{
				ActionEnum ae = ActionService.getInstance(context).getActionTypeById(action_id);
				ActionService.getInstance(context).addAction(ae, device_mac);
			}
		}
		else if(ACTION_UPLOAD.equals(action))
		{
			LogUtils.ui(TAG, "upload user action data to server!");
			ActionService.getInstance(context).uploadActionData();
		}
	}

}
