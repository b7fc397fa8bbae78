/*
 * A Button whose two constructors apply the typeface from Utils.getTypeface after the superclass
 * has built the view from its attributes.
 */
package com.galnetia.cloud.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.galnetia.cloud.utils.Utils;

public class ThButton extends Button {

	public ThButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(Utils.getTypeface(context));
	}

	public ThButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Utils.getTypeface(context));
	}

}
