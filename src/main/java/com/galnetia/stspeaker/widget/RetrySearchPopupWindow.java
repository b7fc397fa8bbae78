/*
 * Shows a full-screen popup menu over a semi-transparent black background, with links to the
 * settings and about screens and a cancel button. Touches on the title area are consumed, and any
 * other touch that reaches the root view closes the popup. Each link starts its activity with the
 * RetrySearch extra set to true and leaves the popup open.
 */
package com.galnetia.stspeaker.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.activity.SettingVersionActivity;
import com.galnetia.stspeaker.activity.SettingsActivity;

public class RetrySearchPopupWindow extends PopupWindow implements
		View.OnClickListener {
	private Activity mContext;
	private View mMenuView;// 弹出的主布局
	private Button bt_cancle;
	private LinearLayout pop_setting_item, pop_about_item;
	/**
	 * A lazily created view that showAsDropDown anchors to in place of the view the caller passes.
	 */
	private View anchor;

	public RetrySearchPopupWindow(Activity context) {

		super();
		mContext = context;
		mMenuView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popupwindow_retrysearch, null);
		setContentView(mMenuView);
		// 设置宽度
		setWidth(LayoutParams.FILL_PARENT);
		// 设置高度
		setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体是否可点击
		setFocusable(true);

		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);

		pop_about_item = (LinearLayout) mMenuView
				.findViewById(R.id.pop_about_item);
		pop_setting_item = (LinearLayout) mMenuView
				.findViewById(R.id.pop_setting_item);
		bt_cancle = (Button) mMenuView.findViewById(R.id.bt_cancle);

		pop_setting_item.setOnClickListener(this);
		pop_about_item.setOnClickListener(this);
		bt_cancle.setOnClickListener(this);

		// 标题区域拦截触摸事件，点击不消失
		mMenuView.findViewById(R.id.title_rt).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning true consumes the touch, so it never reaches the root listener
						// below and the popup stays open.
						return true;
					}
				});

		// 默认点击外部消失
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Runs only for touches that no child view consumed.
				dismiss();

				return true;
			}
		});

	}

	/**
	 * PopupWindow按钮点击事件
	 * */
	public void onClick(View v) {
		Intent intent = new Intent();
		// Set before the switch, so both activity targets receive RetrySearch=true.
		intent.putExtra("RetrySearch", true);
		switch (v.getId()) {
		case R.id.pop_setting_item:
			 //设置
			intent.setClass(mContext, SettingsActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.pop_about_item:
			// 关于
			intent.setClass(mContext, SettingVersionActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.bt_cancle:
			// 取消
			dismiss();
			break;
		}
	}
	
    @Override
    public void showAsDropDown(View parent) {
        if (anchor == null) {
            anchor = new ImageView(mContext);
        }
        // The parent argument is ignored, and the popup is pushed down by the status bar height.
        super.showAsDropDown(anchor, 0, getStatusBarHeight());
    }
    
    private int getStatusBarHeight(){  
        Rect frame = new Rect();
        mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top edge of the activity's visible display frame is taken as the status bar height.
        int statusBarHeight = frame.top;
        return statusBarHeight;
    }

}
