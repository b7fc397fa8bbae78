package com.galnetia.stspeaker.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.galnetia.pulsea66.util.ActivityTask;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of the speaker screens: BaseActivity adds each one in onCreate and removes it in
 * onDestroy; AppExit finishes them all.
 */
public class AppManager {
	private static AppManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivityFromStack(Activity activity) {
		activityStack.remove(activity);
	}

	public void finishAllActivity() {
		// Copied first: each finished activity removes itself from the stack in onDestroy.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	public void AppExit(Context context) {
		finishAllActivity();
		// the lamp screens keep their own stack; an exit from any screen closes them too
		ActivityTask.getInstance().finishAllActivity();
		ActivityManager activityMgr = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityMgr.killBackgroundProcesses(context.getPackageName());
	}
}
