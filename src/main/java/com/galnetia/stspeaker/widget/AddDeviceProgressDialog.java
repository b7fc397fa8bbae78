/*
 * Full-screen progress dialog for adding a device that the user cannot close by touching outside
 * it. Each time it is shown, two ring images start spinning at a steady rate.
 */
package com.galnetia.stspeaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.galnetia.stspeaker.R;

public class AddDeviceProgressDialog extends Dialog {

	public AddDeviceProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_adddevice_progress);
		setCanceledOnTouchOutside(false);
		
		// Applied after setContentView so the window fills the whole screen instead of wrapping
		// the layout.
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void show() {
		// super.show runs onCreate on first display, so the ring views can only be found after it;
		// every show restarts both animations.
		super.show();
		
		ImageView loading_circle_outer = (ImageView) findViewById(R.id.loading_circle_outer);
		ImageView loading_circle_inner = (ImageView) findViewById(R.id.loading_circle_inner);
		
		Animation rotateAnimationOuter = AnimationUtils.loadAnimation(getContext(), R.anim.load_anim_outer);
		Animation rotateAnimationInner = AnimationUtils.loadAnimation(getContext(), R.anim.load_anim_inner);
		
		// A linear interpolator keeps the rotation speed constant, with no easing at the start or
		// end of each turn.
		rotateAnimationOuter.setInterpolator(new LinearInterpolator());
		rotateAnimationInner.setInterpolator(new LinearInterpolator());
		
		loading_circle_outer.startAnimation(rotateAnimationOuter);
		loading_circle_inner.startAnimation(rotateAnimationInner);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
}
