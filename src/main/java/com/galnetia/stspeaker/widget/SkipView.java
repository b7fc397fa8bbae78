/*
 * Inflates a small layout of a text and two side images into this LinearLayout and styles it from
 * a string attribute: "skip" gives red skip text with a pressed-state selector, and any other
 * value gives white OK text on a filled background. An integer attribute sets a rotation that
 * onDraw applies about the view's centre; an absent or zero value means a default tilt of -8
 * degrees. The text always receives the shared typeface from Util.
 */
package com.galnetia.stspeaker.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnetia.pulsea66.util.Util;
import com.galnetia.stspeaker.R;

import java.util.Locale;

public class SkipView extends LinearLayout {

	ImageView iv_left;

	ImageView iv_right;

	TextView tv;

	int rotate;

	Typeface typeface;

	@SuppressLint("NewApi")
	public SkipView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attributes are read by index below, and the array is recycled only after the rotation is
		// read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.skipView);
		// index 0: button type ("skip" or other)
		String type = a.getString(0);
		LayoutInflater.from(context).inflate(R.layout.guide_skip, this);

		tv = (TextView) findViewById(R.id.content);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);

		setGravity(Gravity.CENTER);

		// A null type leaves the inflated layout unstyled; only rotation and typeface still apply.
		if (type != null) {
			if (type.equals("skip")) {

				// From Lollipop on, the skip icon becomes a compound drawable on the text and both
				// side images are hidden; older versions keep the left image and put the selector
				// on the inner container.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					setBackgroundResource(R.color.transparent);
					tv.setText(getContext().getString(R.string.skip));
					tv.setTextColor(getResources().getColor(R.color.red));
					tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.guide_skip), null,
							null, null);
					tv.setCompoundDrawablePadding(20);

					tv.setPadding(17, 17, 17, 17);
					iv_left.setVisibility(View.GONE);
					iv_right.setVisibility(View.GONE);
					tv.setBackgroundResource(R.drawable.menu_item_selector);
				} else {
					findViewById(R.id.lin).setBackgroundResource(R.drawable.menu_item_selector);
					setBackgroundResource(R.color.transparent);
					this.setPadding(17, 17, 17, 17);
					tv.setText(getContext().getString(R.string.skip));
					tv.setTextColor(getResources().getColor(R.color.red));
					iv_right.setVisibility(View.GONE);
				}

			} else {
				setBackgroundResource(R.drawable.guide_ok_bg);
				tv.setText(getContext().getString(R.string.ok));
				tv.setTextColor(getResources().getColor(R.color.white));
				iv_left.setVisibility(View.GONE);
			}
		}

		// index 1: rotation angle, 0 means use the default tilt
		rotate = a.getInteger(1, 0);
		// Example: a value of 15 keeps 15 degrees and adds 30 px vertical padding; an absent value
		// becomes -8 with no extra padding, as does an explicit 0.
		if (rotate == 0) {
			rotate = -8;
		} else {
			this.setPadding(0, 30, 0, 30);
		}

		setFontFormat(context, tv);
		a.recycle();
	}

	/**
	 * Stores the typeface in the field and applies it to the given TextView.
	 */
	public void setFontFormat(Context context, TextView message) {
		Locale myLocale = context.getResources().getConfiguration().locale;
		typeface = Util.getTypeface(context);
		message.setTypeface(typeface);
	}

	protected void onDraw(Canvas canvas) {
		// The rotation is in degrees and pivots on the measured centre, so it follows the laid-out
		// size.
		canvas.rotate(rotate, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
		super.onDraw(canvas);
	}
}
