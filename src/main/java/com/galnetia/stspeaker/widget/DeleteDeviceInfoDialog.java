/*
 * A loading dialog whose layout holds two rings that spin while it is on screen. onCreate only
 * sets the layout; show runs the base show, then finds both rings and starts a rotation animation
 * loaded from resources on each.
 */
package com.galnetia.stspeaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.galnetia.stspeaker.R;

/**
 * Shown while a satellite is being removed; SettingNameActivity dismisses it when the result
 * arrives.
 */
public class DeleteDeviceInfoDialog extends Dialog {

	public DeleteDeviceInfoDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete_device_info);
	}

	@Override
	public void show() {
		super.show();
		// The views exist once super.show() has run onCreate.
		ImageView loading_circle_outer = (ImageView) findViewById(R.id.loading_circle_outer);
		ImageView loading_circle_inner = (ImageView) findViewById(R.id.loading_circle_inner);
		Animation rotateAnimationOuter = AnimationUtils.loadAnimation(getContext(), R.anim.load_anim_outer);
		Animation rotateAnimationInner = AnimationUtils.loadAnimation(getContext(), R.anim.load_anim_inner);
		// Set after loading, so a constant rate replaces any interpolator the animation resource
		// names and the ring does not ease in or out at each repeat.
		rotateAnimationOuter.setInterpolator(new LinearInterpolator());
		rotateAnimationInner.setInterpolator(new LinearInterpolator());
		// Fresh Animation objects are loaded on every call to show, so showing the dialog again
		// restarts both rotations from the beginning.
		loading_circle_outer.startAnimation(rotateAnimationOuter);
		loading_circle_inner.startAnimation(rotateAnimationInner);
	}
}
