/*
 * TextView for guide content that, on API levels below 11, tilts its drawing 8 degrees
 * counter-clockwise about its centre before the normal text drawing.
 */
package com.galnetia.stspeaker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * “引导页面” 内容文字 的自定义TextView
 *
 */
public class GuideContentTextView extends TextView {

	public GuideContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	public GuideContentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GuideContentTextView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		// Captures the text present at construction, including text from XML attributes; later
		// setText calls do not update mTitle.
		mTitle = getText().toString();
	}
	
	private String mTitle = null;
	
	@Override
	protected void onDraw(Canvas canvas) {
		// below Honeycomb
		if (Build.VERSION.SDK_INT < 11) {
			// The rotation comes before super.onDraw, so it applies to everything the TextView
			// draws; integer division puts the pivot at the centre, rounded down.
			canvas.rotate(-8.0f, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
		}
		super.onDraw(canvas);
	}
}
