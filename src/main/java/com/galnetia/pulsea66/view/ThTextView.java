/*
 * A TextView that applies the typeface from Util.getTypeface in both its two- and three-argument
 * constructors, the ones used when it is inflated from a layout.
 */
package com.galnetia.pulsea66.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galnetia.pulsea66.util.Util;

public class ThTextView extends TextView {

	public ThTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Util.getTypeface(context));
	}

	public ThTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(Util.getTypeface(context));
	}

}
