/*
 * A full-screen loading dialog with an optional message and two rotating circle images.
 * setShowingMsg only stores the message. show() writes it to the view and restarts both rotations
 * each time it is called.
 */
package com.galnetia.cloud.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetia.cloud.ui.R;

public class LoadingDialog extends Dialog{
    private TextView msgTextView;
    /**
     * Empty by default, in which case show() leaves the layout's own text in place.
     */
    private String msg = "";
    
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.cloud_loading_dialog);
        msgTextView = (TextView) findViewById(R.id.dialog_msg);
        
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    
    public void setShowingMsg( String msg ) {
        this.msg = msg;
    }
    
    @Override
    public void show() {
        // The circle views are looked up and animated only after super.show() has displayed the
        // dialog.
        super.show();
        if(msgTextView != null && !TextUtils.isEmpty(msg)) {
            msgTextView.setText(msg);
        }
        
        ImageView ivCircleOuter = (ImageView)findViewById(R.id.loading_circle_outer);
        ImageView ivCircleInner = (ImageView)findViewById(R.id.loading_circle_inner);
        
        Animation rotateAnimationOuter = AnimationUtils.loadAnimation(getContext(), R.anim.cloud_load_anim_outer);
        Animation rotateAnimationInner = AnimationUtils.loadAnimation(getContext(), R.anim.cloud_load_anim_inner);
        
        // Overrides any interpolator from the animation resources so each circle turns at a
        // constant speed.
        rotateAnimationOuter.setInterpolator(new LinearInterpolator());
        rotateAnimationInner.setInterpolator(new LinearInterpolator());
        
        ivCircleOuter.startAnimation(rotateAnimationOuter);
        ivCircleInner.startAnimation(rotateAnimationInner);
    }
}
