package com.galnetia.pulsea66.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of the lamp screens (pulsea66 activities add themselves in BaseActivity.onCreate and
 * remove themselves in onDestroy). The speaker screens keep their own stack in AppManager.
 */
public class ActivityTask {
    private static ActivityTask instance;
    private Stack<Activity> activityStack = new Stack<Activity>();

    private ActivityTask() {
    }

    public static synchronized ActivityTask getInstance() {
        if (instance == null) {
            instance = new ActivityTask();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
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
        ActivityManager activityMgr = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        activityMgr.killBackgroundProcesses(context.getPackageName());
    }
}
