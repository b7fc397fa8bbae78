/*
 * Full-screen loading dialog that spins two images from its layout, each with its own rotation
 * animation at constant speed.
 */
package com.galnetia.pulsea66.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.galnetia.pulsea66.R;

public class LoadingDialog extends AlertDialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a66_loading_dialog);
        // Stretches the window to fill the screen both ways instead of the default dialog size.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
    }
    @Override
    public void show() {
        // On the first show, super.show runs onCreate, so the views looked up below exist only
        // after this call.
        super.show();
        ImageView ivCircleOuter = (ImageView) findViewById(R.id.loading_circle_outer);
        ImageView ivCircleInner = (ImageView) findViewById(R.id.loading_circle_inner);
        Animation rotateAnimationOuter = AnimationUtils.loadAnimation(getContext(), R.anim.load_anim_outer);
        Animation rotateAnimationInner = AnimationUtils.loadAnimation(getContext(), R.anim.load_anim_inner);
        // Linear interpolation replaces any interpolator set in the animation resources, so each
        // turn runs at constant speed with no easing.
        rotateAnimationOuter.setInterpolator(new LinearInterpolator());
        rotateAnimationInner.setInterpolator(new LinearInterpolator());
        // The animations are loaded and started again on every show, so each showing spins from
        // the start.
        ivCircleOuter.startAnimation(rotateAnimationOuter);
        ivCircleInner.startAnimation(rotateAnimationInner);
    }
}
