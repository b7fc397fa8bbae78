/*
 * A CheckBox whose two constructors apply the typeface from Utils.getTypeface, after the
 * superclass has read its layout attributes and style.
 */
package com.galnetia.cloud.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.galnetia.cloud.utils.Utils;

public class ThCheckBox extends CheckBox {

	public ThCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(Utils.getTypeface(context));
	}

	public ThCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Utils.getTypeface(context));
	}

}
