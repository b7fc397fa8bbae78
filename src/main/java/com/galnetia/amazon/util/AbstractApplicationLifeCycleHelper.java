package com.galnetia.amazon.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.os.Bundle;

/**
 * Tells the application when it comes to the foreground (an activity starts while the app is in
 * the background, the first start included) and when it goes to the background (the application
 * passes on onTrimMemory with TRIM_MEMORY_UI_HIDDEN or a higher level).
 */
public abstract class AbstractApplicationLifeCycleHelper implements Application.ActivityLifecycleCallbacks {

	private boolean inBackground = true;

	public AbstractApplicationLifeCycleHelper(Application application) {
		application.registerActivityLifecycleCallbacks(this);
	}

	protected abstract void applicationEnteredForeground();

	protected abstract void applicationEnteredBackground();

	/**
	 * To be called from Application.onTrimMemory.
	 */
	public void handleOnTrimMemory(int level) {
		if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && !inBackground) {
			inBackground = true;
			applicationEnteredBackground();
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (inBackground) {
			inBackground = false;
			applicationEnteredForeground();
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
