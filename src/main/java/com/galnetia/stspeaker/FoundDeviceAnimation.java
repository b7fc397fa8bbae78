package com.galnetia.stspeaker;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * The nearby-device badge grows and shrinks back three times when the number of devices found
 * changes.
 */
public class FoundDeviceAnimation {
	private static final long DURATION = 300;
	private static final int PULSES = 3;

	public static void showFoundDeviceAnimation(final View view, Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ScaleAnimation pulse = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				pulse.setDuration(DURATION);
				pulse.setRepeatMode(Animation.REVERSE);
				pulse.setRepeatCount(PULSES * 2 - 1);
				view.startAnimation(pulse);
			}
		});
	}
}
