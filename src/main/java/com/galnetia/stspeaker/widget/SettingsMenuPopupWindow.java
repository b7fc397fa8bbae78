/*
 * Shows a full-screen navigation menu as a popup over a semi-transparent black background. The
 * constructor chooses which items appear from GlobalConfig and SLSpeakerService, marks the current
 * page with one of seven dots chosen by index, and wires each item to onClick. Each tap closes the
 * menu first. It then returns if the current activity is already the target, refreshes lamp data,
 * or starts the target activity. Except for the device selector, starting a target also finishes
 * the current screen unless that screen is a control panel. showAsDropDown refreshes the update
 * badge before each showing.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnetia.pulsea66.update.UpdateManager;
import com.galnetia.pulsea66.util.GlobalConfig;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.activity.AccessSelectorActivity;
import com.galnetia.stspeaker.activity.LightControlPannelActivity;
import com.galnetia.stspeaker.activity.SettingAddDeviceActivity;
import com.galnetia.stspeaker.activity.SettingNameActivity;
import com.galnetia.stspeaker.activity.SettingPlayerActivity;
import com.galnetia.stspeaker.activity.SettingVersionActivity;
import com.galnetia.stspeaker.activity.SettingsActivity;
import com.galnetia.stspeaker.activity.SoundControlPannelActivity;
import com.galnetia.stspeaker.activity.UCenterActivity;
import com.galnetia.stspeaker.manager.LampStateManager;
import com.galnetia.stspeaker.service.SLSpeakerService;

public class SettingsMenuPopupWindow extends PopupWindow implements View.OnClickListener {
	private Activity mContext;
	private View mMenuView;// 弹出的主布局
	private TextView mUpdateNumView;
	private View anchor;
	/**
	 * Page markers. setCurrectPos makes at most one of them visible, matching the index passed to
	 * the constructor.
	 */
	private View iv_dot1, iv_dot2, iv_dot3, iv_dot4, iv_dot5, iv_dot6, iv_dot7;

	public interface MemoryItemClickListener {
		public void onMemoryItemClick();
	}

	private MemoryItemClickListener memoryClickListener;

	public SettingsMenuPopupWindow(Activity context, int index) {
		super(context);
		mContext = context;
		mMenuView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_settings, null);
		// The user-centre item is shown or hidden according to GlobalConfig.showUserCenter, but
		// its click listener is set either way.
		if (GlobalConfig.showUserCenter) {
			mMenuView.findViewById(R.id.pop_ucenter_item).setVisibility(View.VISIBLE);
		}
		else {
			mMenuView.findViewById(R.id.pop_ucenter_item).setVisibility(View.GONE);
		}
		mMenuView.findViewById(R.id.pop_main_item).setOnClickListener(this);
		mMenuView.findViewById(R.id.pop_about_item).setOnClickListener(this);
		mMenuView.findViewById(R.id.pop_add_item).setOnClickListener(this);
		mMenuView.findViewById(R.id.pop_editname_item).setOnClickListener(this);
		mMenuView.findViewById(R.id.pop_refresh_item).setOnClickListener(this);
		mMenuView.findViewById(R.id.pop_ucenter_item).setOnClickListener(this);
		mMenuView.findViewById(R.id.pop_play_item).setOnClickListener(this);
		mMenuView.findViewById(R.id.pop_setttings_item).setOnClickListener(this);
		mMenuView.findViewById(R.id.pop_choose_advice_item).setOnClickListener(this);
		// In single-light mode, the play and edit-name entries are hidden.
		if (SLSpeakerService.getInstance().isSingleLight()) {
			mMenuView.findViewById(R.id.pop_play_item).setVisibility(View.GONE);
			mMenuView.findViewById(R.id.pop_editname_item).setVisibility(View.GONE);
		}
		mUpdateNumView = (TextView) mMenuView.findViewById(R.id.tv_number);
		
		mMenuView.findViewById(R.id.bt_cancle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		iv_dot1 = mMenuView.findViewById(R.id.iv_dot1);
		iv_dot2 = mMenuView.findViewById(R.id.iv_dot2);
		iv_dot3 = mMenuView.findViewById(R.id.iv_dot3);
		iv_dot4 = mMenuView.findViewById(R.id.iv_dot4);
		iv_dot5 = mMenuView.findViewById(R.id.iv_dot5);
		iv_dot6 = mMenuView.findViewById(R.id.iv_dot6);
		iv_dot7 = mMenuView.findViewById(R.id.iv_dot7);
		TextView title = (TextView) mMenuView.findViewById(R.id.title);
		if (SLSpeakerService.getInstance().isAudioBox()) {
			title.setText(mContext.getString(R.string.audio_box));
		}
		// Runs before the view is set as content; an index outside 1 to 7 changes no dot.
		setCurrectPos(index);
		
		setContentView(mMenuView);
		// 设置宽度
		setWidth(LayoutParams.FILL_PARENT);
		// 设置高度
		setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体是否可点击
		setFocusable(true);

		// 0xb0000000 is ARGB, a partly transparent black that dims the screen behind the menu.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);

		// 标题区域拦截触摸事件，点击不消失
		mMenuView.findViewById(R.id.title_rt).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming touches on the title keeps them from reaching the root listener, so
				// tapping the title does not close the menu.
				return true;
			}
		});

		// 默认点击外部消失
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Runs for any touch that no child view consumed.
				dismiss();

				return true;
			}
		});

	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}

	private void setCurrectPos(int index) {
		// The values 1 to 7 each reveal one dot; any other value does nothing.
		switch (index) {
			case 1:
				iv_dot1.setVisibility(View.VISIBLE);
				break;
			case 2:
				iv_dot2.setVisibility(View.VISIBLE);
				break;
			case 3:
				iv_dot3.setVisibility(View.VISIBLE);
				break;
			case 4:
				iv_dot4.setVisibility(View.VISIBLE);
				break;
			case 5:
				iv_dot5.setVisibility(View.VISIBLE);
				break;
			case 6:
				iv_dot6.setVisibility(View.VISIBLE);
				break;
			case 7:
				iv_dot7.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * PopupWindow按钮点击事件
	 * */
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent();
		// The menu is closed before any branch runs, so even taps that lead nowhere because the
		// target is already open still close it.
		dismiss();
		if (id == R.id.pop_main_item) {
			// 首页
			if (mContext.getClass().getName().equals(SoundControlPannelActivity.class.getName())
					|| mContext.getClass().getName().equals(LightControlPannelActivity.class.getName())){
				// The home item does nothing from either control panel; from any other screen it
				// opens LightControlPannelActivity.
				return;
			}
			intent.setClass(mContext, LightControlPannelActivity.class);

		}
		else if (id == R.id.pop_editname_item) {
			// 设备名称
			if (mContext.getClass().getName().equals(SettingNameActivity.class.getName())) {
				return;
			}
			intent.setClass(mContext, SettingNameActivity.class);

		}
		else if (id == R.id.pop_play_item) {
			// 播放管理
			if (mContext.getClass().getName().equals(SettingPlayerActivity.class.getName())) {
				return;
			}
			intent.setClass(mContext, SettingPlayerActivity.class);

		}
		else if (id == R.id.pop_about_item) {
			// 关于
			if (mContext.getClass().getName().equals(SettingVersionActivity.class.getName())) {
				return;
			}
			intent.setClass(mContext, SettingVersionActivity.class);

		}
		else if (id == R.id.pop_setttings_item) {
			// 设置
			if (mContext.getClass().getName().equals(SettingsActivity.class.getName())) {
				return;
			}
			intent.setClass(mContext, SettingsActivity.class);

		}
		else if (id == R.id.pop_add_item) {
			// 添加设备
			if (mContext.getClass().getName().equals(SettingAddDeviceActivity.class.getName())) {
				return;
			}
			intent.setClass(mContext, SettingAddDeviceActivity.class);

		}
		else if (id == R.id.pop_refresh_item) {
			// Refresh reloads lamp data without navigating, so the current activity stays open.
			LampStateManager.getInstance().refreshSystemLampData(mContext);
			return;
		}
		else if (id == R.id.pop_ucenter_item) {
			// 个人中心
			if (mContext.getClass().getName().equals(UCenterActivity.class.getName())) {
				return;
			}
			intent.setClass(mContext, UCenterActivity.class);
			intent.putExtra("ucenter_from", "BR30");

		}
		else if (id == R.id.pop_choose_advice_item) {
			// The device selector is started with its own extras and a slide-in-from-below
			// transition. Returning early means the current activity is neither reordered nor
			// finished.
			intent.setClass(mContext, AccessSelectorActivity.class);
			intent.putExtra("isfromMenu",true);
			intent.putExtra("isFromA66",false);
			mContext.startActivity(intent);
			// Must come right after startActivity to apply to that transition.
			mContext.overridePendingTransition(R.anim.in_from_down, R.anim.no_move);
			return;

		}

		// REORDER_TO_FRONT brings an existing instance of the target forward instead of creating a
		// new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		mContext.startActivity(intent);
		//控制界面不直接关闭
		if(!mContext.getClass().getName().equals(SoundControlPannelActivity.class.getName())
				&& !mContext.getClass().getName().equals(LightControlPannelActivity.class.getName())){
			// Other screens are finished when navigating away, while the control panels stay in
			// the back stack.
			mContext.finish();
		}
	}

	@Override
	public void showAsDropDown(View parent) {
		// The caller's view is ignored. The popup is anchored to a lazily created ImageView and
		// pushed down by the status bar height.
		if (anchor == null) {
			anchor = new ImageView(mContext);
		}
		// Recomputed on every show so that the badge reflects the latest update count.
		refreshUpdateNum();
		super.showAsDropDown(anchor, 0, getStatusBarHeight());
	}
	
    private void refreshUpdateNum(){
    	int num = UpdateManager.getInstance(mContext).getUpdateNum(1);
		// A count of 0 or less hides the badge; a count of 3 shows "3".
		if(num > 0){
			mUpdateNumView.setText(""+num);
			mUpdateNumView.setVisibility(View.VISIBLE);
		}else{
			mUpdateNumView.setVisibility(View.GONE);
		}
    }

    private int getStatusBarHeight(){  
        Rect frame = new Rect();  
        mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
        // The top edge of the visible display frame is taken as the space the status bar occupies
        // above the window content.
        int statusBarHeight = frame.top;  
        return statusBarHeight;  
    } 
}
