/*
 * A TextView whose two constructors apply the typeface from Utils.getTypeface after the superclass
 * has read its layout attributes.
 */
package com.galnetia.cloud.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galnetia.cloud.utils.Utils;

public class ThTextView extends TextView {

	public ThTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Utils.getTypeface(context));
	}

	public ThTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(Utils.getTypeface(context));
	}

}
