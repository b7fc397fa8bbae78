/*
 * Slides a view vertically within its parent: in from one parent height below its laid-out spot,
 * and back out again. Both animations are built once in init and reused. open, close and
 * openToClose each install a new platform listener that forwards start and end events to the
 * optional AnimationListener. The view is hidden on construction and shown by open, and the
 * animations run only when the orientation is DOWN.
 */
package com.galnetia.pulsea66.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class TranslateAnimationUtil implements AnimationImpl {
	private TranslateAnimation mTranslateAnimation;
	private TranslateAnimation mTranslateAnimationOut;
	/**
	 * In milliseconds. init copies it into both animations during construction, so later changes
	 * to this field would not reach them.
	 */
	private Long mDuration= (long) 1500;
	private Orientation mOrientation;
	private View v;
	private AnimationListener mAnimationListener;
	
	public TranslateAnimationUtil(Orientation orientation,View view){
		this.mOrientation=orientation;
		this.v=view;
		// Hidden until open, so the view does not show at its final spot before the slide-in
		// starts.
		v.setVisibility(View.GONE);
		init();
	}

	@Override
	public void setAnimationListener(AnimationListener listener){
		this.mAnimationListener=listener;
	}
	
	private void init(){
		// Y runs from 1 to 0 parent heights, so the view starts one full parent height below its
		// place and rises into it. X stays at 0 throughout.
		mTranslateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,0,TranslateAnimation.RELATIVE_TO_PARENT,0, TranslateAnimation.RELATIVE_TO_PARENT,  
                 1, TranslateAnimation.RELATIVE_TO_PARENT, 0);
		mTranslateAnimation.setDuration(mDuration);
		mTranslateAnimationOut = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,0,TranslateAnimation.RELATIVE_TO_PARENT,0, TranslateAnimation.RELATIVE_TO_PARENT,  
                0, TranslateAnimation.RELATIVE_TO_PARENT, 1);
		mTranslateAnimationOut.setDuration(mDuration);
		// Holds the end offset after the slide-out, so the view stays out of sight instead of
		// snapping back. Its visibility is left unchanged.
		mTranslateAnimationOut.setFillAfter(true);
	}

	@Override
	public void open(){
		mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation paramAnimation) {
				if(mAnimationListener!=null){
					mAnimationListener.isOpenStart(paramAnimation);
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				if(mAnimationListener!=null){
					mAnimationListener.isOpenEnd(paramAnimation);
				}
			}
		});
		// Made visible even when the orientation is not DOWN; in that case no animation runs and
		// the view simply appears.
		v.setVisibility(View.VISIBLE);
		if(mOrientation==Orientation.DOWN){
			v.startAnimation(mTranslateAnimation);
		}
	}

	@Override
	public void close(){
		mTranslateAnimationOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation paramAnimation) {
				if(mAnimationListener!=null){
					mAnimationListener.isCloseStart(paramAnimation);
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
			}
			
			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				if(mAnimationListener!=null){
					mAnimationListener.isCloseEnd(paramAnimation);
				}
			}
		});
		if(mOrientation==Orientation.DOWN){
			v.startAnimation(mTranslateAnimationOut);
		}
	}

	@Override
	public void openToClose(){
		// Replaces the listener that open installed, which is why the close chain below only
		// applies when the slide-in is started from here.
		mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation paramAnimation) {
				if(mAnimationListener!=null){
					mAnimationListener.isOpenStart(paramAnimation);
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				if(mAnimationListener!=null){
					mAnimationListener.isOpenEnd(paramAnimation);
				}
				// Starts the slide-out as soon as the slide-in ends, after the caller has been
				// told the open finished.
				close();
			}
		});
		v.setVisibility(View.VISIBLE);
		if(mOrientation==Orientation.DOWN){
			v.startAnimation(mTranslateAnimation);
		}
	}
	
	
}
