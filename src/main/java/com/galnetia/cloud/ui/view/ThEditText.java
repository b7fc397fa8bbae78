/*
 * An EditText that applies the typeface from Utils.getTypeface in each of its three constructors.
 * The typeface is set whether the field is built in code or inflated from XML, with or without a
 * default style.
 */
package com.galnetia.cloud.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.galnetia.cloud.utils.Utils;

public class ThEditText extends EditText {
	
	public ThEditText(Context context) {
		super(context);
		setTypeface(Utils.getTypeface(context));
	}

	public ThEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(Utils.getTypeface(context));
	}

	public ThEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Utils.getTypeface(context));
	}

}
