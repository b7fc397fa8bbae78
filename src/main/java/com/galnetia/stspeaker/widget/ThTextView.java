/*
 * TextView that sets the typeface from Util.getTypeface in both constructors, so instances
 * inflated from XML render in that font.
 */
package com.galnetia.stspeaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galnetia.stspeaker.util.Util;

public class ThTextView extends TextView {

	public ThTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTypeface(Util.getTypeface(context));
	}

	public ThTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setTypeface(Util.getTypeface(context));
	}

}
