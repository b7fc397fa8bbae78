/*
 * Logs the new locale, then shuts the whole app down. It tells the analytics agent the process is
 * ending, finishes the activities held by both activity registries, kills the package's background
 * processes and exits the VM. Any exception along the way is printed and swallowed.
 */
package com.galnetia.stspeaker.Receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galnetia.pulsea66.util.ActivityTask;
import com.galnetia.stspeaker.manager.AppManager;
import com.umeng.analytics.MobclickAgent;

public class LocaleChangedReceiver extends BroadcastReceiver{
	private String TAG = LocaleChangedReceiver.class.getSimpleName();


	@Override
	public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "Locale has changed : " + context.getResources().getConfiguration().locale);
			try {
				// The analytics agent is told first, because nothing after System.exit runs.
				MobclickAgent.onKillProcess(context);
				AppManager.getAppManager().finishAllActivity();
				ActivityTask.getInstance().finishAllActivity();
				ActivityManager activityMgr = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				activityMgr.killBackgroundProcesses(context.getPackageName());
				System.exit(0);
				Log.d(TAG, "Exit app ..............");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
	}

}
