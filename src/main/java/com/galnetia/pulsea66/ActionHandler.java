/*
 * Records user actions by broadcasting an intent that carries the action's ordinal and a device
 * MAC, but only while GlobalConfig.showUserCenter is set. A static context saved by init() is used
 * both to send the broadcast and, in the one-argument doAction, to look up the lamp address
 * through AppSession. init() or getInstance() must therefore run before any doAction call.
 */
package com.galnetia.pulsea66;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galnetia.pulsea66.util.AppSession;
import com.galnetia.pulsea66.util.GlobalConfig;

public class ActionHandler {
	private static String TAG = ActionHandler.class.getSimpleName();
	/**
	 * Receivers get ordinal(), so reordering or inserting constants changes the ids that are sent.
	 */
	public enum ActionEnum {
		EMPTY,

		OPEN_APP,
		
		CLOSE_APP,
		
		CHANGE_LIGHT,
		
		CHANGE_SOUND,
		
		TURN_OFF_LIGHT,
		
		TURN_ON_LIGHT,
		
		TURN_OFF_SOUND,
		
		TURN_ON_SOUND,
		
		CONECT_TO_LAMP,
		
		DISCONNECTED_TO_LAMP; // 断开连接
	}

	private static Context mContext;

	private static ActionHandler mActionHandler;
	
	private ActionHandler(Context context) {
		mContext = context;
	}

	/**
	 * Always replaces both the instance and the shared context, even when an instance already
	 * exists.
	 */
	public synchronized static void init(final Context context) {
		mActionHandler = null;
		mActionHandler = new ActionHandler(context);
	}

	public synchronized static ActionHandler getInstance(final Context context) {
		if (mActionHandler == null) {
			init(context);
		}
		return mActionHandler;
	}

	public static void doAction(ActionEnum action) {
		String mac = AppSession.getLampAddress(mContext);
		addUserAction(action, mac);
	}

	public static void doAction(ActionEnum action, String devMac) {
		addUserAction(action, devMac);
	}

	private static void addUserAction(ActionEnum action, String devMac) {
		if (GlobalConfig.showUserCenter) {
			int action_id = action.ordinal();
			Intent intent = new Intent("com.com.galnetia.cloud.action.ADD");
			intent.putExtra("action_id", action_id);
			intent.putExtra("device_mac", devMac);
			Log.i(TAG, "ActionHandler addUserAction ======== action_id："+action_id
			        + "   mac: " + devMac);
			mContext.sendBroadcast(intent);
		}
	}

}
