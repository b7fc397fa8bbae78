/*
 * Lets the user pick one of three head icons (original, man or woman) and highlights the chosen
 * one. Each icon tap calls its own optional listener, redraws the highlight and dismisses. The
 * close button only calls the fourth listener and leaves the dialog open. The chosen type is
 * stored in headType, which show() applies so the highlight is correct before the dialog appears.
 */
package com.galnetia.cloud.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;

import com.galnetia.cloud.ui.R;

public class IconDialog extends Dialog {

	Context mContext = null;

	/**
	 * Optional callbacks for the three icons and the close button, in that order; any of them may
	 * stay null.
	 */
	private DialogInterface.OnClickListener mListener1;
	private DialogInterface.OnClickListener mListener2;
	private DialogInterface.OnClickListener mListener3;
	private DialogInterface.OnClickListener mListener4;

	private ImageView originalHeadIcon;
	private ImageView manHeadIcon;
	private ImageView womanHeadIcon;

	/**
	 * Selection applied by show(): origin, man or woman. Any other value leaves the icons as they
	 * are.
	 */
	private String headType = "origin";

	public IconDialog(Context context) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(
				context.getResources().getDrawable(android.R.color.transparent));
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.cloud_dialog_change_icon);
		setCancelable(false);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		int width = (int) (display.getWidth() * 0.8);
		getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);

		originalHeadIcon = (ImageView) findViewById(R.id.iv_v1);
		originalHeadIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mListener1) {
					// Passes -1, the value of DialogInterface.BUTTON_POSITIVE, as the button
					// argument; the woman icon and the close button pass -2, BUTTON_NEGATIVE.
					mListener1.onClick(IconDialog.this, -1);
				}
				updateHeadIconState(v.getId());
				IconDialog.this.dismiss();
			}
		});

		manHeadIcon = (ImageView) findViewById(R.id.iv_v2);
		manHeadIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mListener2) {
					mListener2.onClick(IconDialog.this, -1);
				}
				updateHeadIconState(v.getId());
				IconDialog.this.dismiss();
			}
		});

		womanHeadIcon = (ImageView) findViewById(R.id.iv_v3);
		womanHeadIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mListener3) {
					mListener3.onClick(IconDialog.this, -2);
				}
				updateHeadIconState(v.getId());
				IconDialog.this.dismiss();
			}
		});

		View btn_close = findViewById(R.id.bt_close);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mListener4) {
					// Unlike an icon tap, this neither redraws nor dismisses, so closing is left
					// to the listener.
					mListener4.onClick(IconDialog.this, -2);
				}
			}
		});
	}
	
	/**
	 * Sets exactly one of the three icons to its selected drawable and the other two to their
	 * plain drawables; an unknown id changes nothing.
	 */
	private void updateHeadIconState(int vId) {
		if(vId == R.id.iv_v1) {
			originalHeadIcon.setImageResource(R.drawable.cloud_icon_original_selected);
			manHeadIcon.setImageResource(R.drawable.cloud_icon_man);
			womanHeadIcon.setImageResource(R.drawable.cloud_icon_woman);
		} else if(vId == R.id.iv_v2) {
			originalHeadIcon.setImageResource(R.drawable.cloud_icon_original);
			manHeadIcon.setImageResource(R.drawable.cloud_icon_man_selected);
			womanHeadIcon.setImageResource(R.drawable.cloud_icon_woman);
		} else if(vId == R.id.iv_v3) {
			originalHeadIcon.setImageResource(R.drawable.cloud_icon_original);
			manHeadIcon.setImageResource(R.drawable.cloud_icon_man);
			womanHeadIcon.setImageResource(R.drawable.cloud_icon_woman_selected);
		}
	}

	public void setClickListener1(DialogInterface.OnClickListener listener) {
		this.mListener1 = listener;
	}

	public void setClickListener2(DialogInterface.OnClickListener listener) {
		this.mListener2 = listener;
	}

	public void setClickListener3(DialogInterface.OnClickListener listener) {
		this.mListener3 = listener;
	}

	public void setClickListener4(DialogInterface.OnClickListener listener) {
		this.mListener4 = listener;
	}
	
	/**
	 * Stores the type for the next show() and, once the icon views exist, redraws the highlight at
	 * once.
	 */
	public void setHeadIconType(String headType) {
		this.headType = headType;
		if(originalHeadIcon != null && manHeadIcon != null && womanHeadIcon != null) {
			updateHeadIcon(headType);
		}
	}
	
	/**
	 * Reapplies headType before showing. A tap redraws the highlight without changing headType, so
	 * on the next show the stored type wins over the last tap.
	 */
	public void show() {
		updateHeadIcon(headType);
		super.show();
	}

	private void updateHeadIcon(String headType) {
		if("origin".equals(headType)) {
			updateHeadIconState(R.id.iv_v1);
		} else if("man".equals(headType)) {
			updateHeadIconState(R.id.iv_v2);
		} else if("woman".equals(headType)) {
			updateHeadIconState(R.id.iv_v3);
		}
	}
}
