/*
 * Device picker shown at launch or from a menu, with one tile per speaker model plus an
 * auto-connect checkbox. onCreate reads the caller's flags from intent extras. If auto-connect is
 * stored and requested, it may skip the picker straight to MainActivity. A tile click sets the
 * type field to "pulse_solo" or "pulse" and calls jumpToPage. jumpToPage either closes the picker,
 * when the chosen family is already running, or opens MainActivity and saves the chosen device as
 * the auto-connect device.
 */
package com.galnetia.stspeaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnetia.pulsea66.util.ActivityTask;
import com.galnetia.pulsea66.util.AnimationImpl;
import com.galnetia.pulsea66.util.AnimationListener;
import com.galnetia.pulsea66.util.TranslateAnimationUtil;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.SLSmartSpeakerConfig;
import com.galnetia.stspeaker.manager.AppManager;
import com.galnetia.stspeaker.service.SLSpeakerService;
import com.galnetia.stspeaker.util.DeviceType;
import com.galnetia.stspeaker.util.Util;
import com.galnetia.stspeaker.widget.ExtScrollView;

public class AccessSelectorActivity extends BaseActivity implements
		AnimationListener, View.OnClickListener {
	private View pulse_solo_btn;
	private View pulse_btn;
	private View pulse_single_btn;
	private View pulse_link_btn;
	private RelativeLayout pulse2;
	private RelativeLayout soloPro;
	private RelativeLayout pulseWave;
	private ImageView pulldownArrow;
	private ExtScrollView scrollView;
	/**
	 * isFromA66 and isFromMenu are false unless the launching intent carries the matching extra
	 * set to true.
	 */
	private boolean isFromA66;
	private boolean isFromMenu;
	private boolean isAutoConnect;
	/**
	 * Set by onClick just before each jumpToPage call. It is only ever "pulse_solo" or "pulse".
	 */
	private String type;
	private boolean isPulseActionUp;
	private CheckBox mCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_access_selector);
		pulse_solo_btn = findViewById(R.id.pulse_solo);
		pulse_btn = findViewById(R.id.pulse);
		pulse_single_btn = findViewById(R.id.pulse_single);
		pulse_link_btn = findViewById(R.id.pulse_link);
		pulse2 = (RelativeLayout) findViewById(R.id.pulse_2);
		soloPro = (RelativeLayout) findViewById(R.id.solo_pro);
		pulseWave = (RelativeLayout) findViewById(R.id.pulse_wave);
		mCheckBox = (CheckBox) findViewById(R.id.ck);

		pulldownArrow = (ImageView) findViewById(R.id.pulldown_arrow);
		scrollView = (ExtScrollView) findViewById(R.id.diveces_scroll);
		// The arrow is shown while the list is at the top and hidden once it reaches the bottom.
		scrollView.setScrollStateListener(new ExtScrollView.ScrollStateListener() {

			@Override
			public void scrollToTop() {
				pulldownArrow.setVisibility(View.VISIBLE);
			}

			@Override
			public void scrollToBottom() {
				pulldownArrow.setVisibility(View.GONE);
			}
		});

		pulse_btn.setOnClickListener(this);
		pulse_solo_btn.setOnClickListener(this);
		pulse_single_btn.setOnClickListener(this);
		pulse_link_btn.setOnClickListener(this);
		pulse2.setOnClickListener(this);
		soloPro.setOnClickListener(this);
		pulseWave.setOnClickListener(this);
		pulldownArrow.setOnClickListener(this);

		if (getIntent().hasExtra("isfromMenu")
				&& getIntent().getExtras().getBoolean("isfromMenu")) {
			isFromMenu = true;
		}

		if (getIntent().hasExtra("isFromA66")
				&& getIntent().getExtras().getBoolean("isFromA66")) {
			isFromA66 = true;
		}

		if (getIntent().hasExtra("isAutoConnect")
				&& getIntent().getExtras().getBoolean("isAutoConnect")) {
			isAutoConnect = true;
		}

		// The callbacks below hide the checkbox row when the animation's open phase starts and
		// show it again when its close phase ends.
		if (getIntent().hasExtra("isEnterError")
				&& getIntent().getExtras().getBoolean("isEnterError")) {
			AnimationImpl mAnimationImpl = new TranslateAnimationUtil(
					AnimationImpl.Orientation.DOWN,
					this.findViewById(R.id.animation_lin));
			mAnimationImpl.setAnimationListener(this);
			mAnimationImpl.openToClose();
		}

		// With auto-connect enabled and requested by the caller, a stored non-empty device
		// bypasses the picker. SOLO maps to "pulse_solo" and anything else maps to "pulse",
		// as the tiles do. The rest of onCreate still runs after finish().
		if (SLSmartSpeakerConfig.showAutoConnect()) {
			// The checkbox background mirrors the stored auto-connect flag, because the CheckBox's
			// own checked state is never used.
			mCheckBox.setBackgroundResource(R.drawable.a66_checkbox_selector);
			if (isAutoConnect) {
				String device = SLSmartSpeakerConfig.showAutoConnectDevice();
				if (device!=null&&!device.equals("")) {

					String type;
					if (device.equals(DeviceType.SOLO.toString())) {
						type = "pulse_solo";
					} else {
						type = "pulse";
					}

					Intent intent = new Intent(this, MainActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("isAutoConnect", isAutoConnect);
					startActivity(intent);
					finish();
				}
			}
		} else {
			mCheckBox
					.setBackgroundResource(R.drawable.a66_checkbox_normal_selector);
		}

		// The new background is picked from the old value before the flag is flipped. For example,
		// stored true gives the normal background and then stores false.
		findViewById(R.id.ck_lin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SLSmartSpeakerConfig.showAutoConnect()) {
					mCheckBox
							.setBackgroundResource(R.drawable.a66_checkbox_normal_selector);
				} else {
					mCheckBox
							.setBackgroundResource(R.drawable.a66_checkbox_selector);
				}
				SLSmartSpeakerConfig.setAutoConnect(!SLSmartSpeakerConfig
						.showAutoConnect());
			}
		});

		
		// For the CN country only, fixed character ranges are enlarged. The ranges are
		// end-exclusive, so 6..8 covers characters 6 and 7 of tv and tv2, and 11..13 covers
		// characters 11 and 12 of tv1. The texts must be at least 8 and 13 characters long.
		if(getResources().getConfiguration().locale.getCountry().equals("CN")){
			TextView tv = (TextView)findViewById(R.id.tv);
			TextView tv1 = (TextView)findViewById(R.id.tv1);
			TextView tv2 = (TextView)findViewById(R.id.tv2);
			Spannable span;
			span = new SpannableString(tv.getText());
			span.setSpan(new AbsoluteSizeSpan(this.getResources().getDimensionPixelSize(R.dimen.access_china_size)), 6, 8,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(span);
			
			span = new SpannableString(tv1.getText());
			span.setSpan(new AbsoluteSizeSpan(this.getResources().getDimensionPixelSize(R.dimen.access_china_size)), 11, 13,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv1.setText(span);
			
			span = new SpannableString(tv2.getText());
			span.setSpan(new AbsoluteSizeSpan(this.getResources().getDimensionPixelSize(R.dimen.access_china_size)), 6, 8,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv2.setText(span);
		}
	}

	/**
	 * The slide-down exit animation is used only when the picker was opened from the menu.
	 */
	public void onBackPressed() {
		finish();
		if (isFromMenu) {
			overridePendingTransition(R.anim.no_move, R.anim.out_to_down);
		}
	};

	/**
	 * From the menu, picking the family already in use just closes the picker. An A66 caller
	 * picking SOLO closes at once. A non-A66 caller picking a "pulse" tile closes only if the
	 * service's current device type matches the tile. Otherwise MainActivity starts with the type.
	 * If the family changed, the other registry's activities are finished: an A66 caller picking
	 * PULSE clears ActivityTask, and a non-A66 caller picking SOLO clears AppManager.
	 */
	private void jumpToPage(DeviceType mDeviceType) {

		if (isFromMenu) {
			if (isFromA66 && type == "pulse_solo") {
				finish();
				overridePendingTransition(R.anim.no_move, R.anim.out_to_down);
				return;
			}

			if (!isFromA66 && type == "pulse") {
				DeviceType nowType = Util
						.getDeviceType(SLSpeakerService.getInstance());
				if (nowType != null
						&& nowType.toString().equals(mDeviceType.toString())) {
					finish();
					overridePendingTransition(R.anim.no_move, R.anim.out_to_down);
					return;
				}
			}
		}

		Intent intent = new Intent(AccessSelectorActivity.this,
				MainActivity.class);
		intent.putExtra("type", type);
		// The saved name is what onCreate later reads for auto-connect, where SOLO maps back to
		// "pulse_solo".
		SLSmartSpeakerConfig.setAutoConnectDevice(mDeviceType.toString());
		startActivity(intent);
		finish();

		if (isFromMenu) {
			if (isFromA66 && type != "pulse_solo") {
				ActivityTask.getInstance().finishAllActivity();
			}

			if (!isFromA66 && type != "pulse") {
				AppManager.getAppManager().finishAllActivity();
			}
		}
		
	}

	@Override
	public void isOpenStart(Animation animation) {
		findViewById(R.id.ck_lin).setVisibility(View.GONE);
	}

	@Override
	public void isOpenEnd(Animation animation) {

	}

	@Override
	public void isCloseStart(Animation animation) {

	}

	@Override
	public void isCloseEnd(Animation animation) {
		findViewById(R.id.ck_lin).setVisibility(View.VISIBLE);
	}

	/**
	 * The view's window coordinates and measured size form a box with inclusive edges. For
	 * example, a view at (100, 200) sized 50x40 accepts x from 100 to 150 and y from 200 to 240.
	 */
	boolean isTouchInView(View v, MotionEvent event) {
		// 获取当前view的x,y位置
		int[] location = new int[2];
		v.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
		int x = location[0];
		int y = location[1];
		int width = v.getMeasuredWidth();
		int hight = v.getMeasuredHeight();

		if (x <= event.getX() && event.getX() <= x + width && y <= event.getY()
				&& event.getY() <= y + hight) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		// SOLO is the only tile that maps to "pulse_solo". The arrow scrolls the list to its end
		// and hides itself.
		switch (v.getId()) {
		case R.id.pulse:
			type = "pulse";
			jumpToPage(DeviceType.PULSE);
			break;
		case R.id.pulse_solo:
			type = "pulse_solo";
			jumpToPage(DeviceType.SOLO);
			break;
		case R.id.pulse_single:
			type = "pulse";
			jumpToPage(DeviceType.PS);
			break;
		case R.id.pulse_link:
			type = "pulse";
			jumpToPage(DeviceType.BOX);
			break;
		case R.id.pulse_2:
			type = "pulse";
			jumpToPage(DeviceType.PULSE2);
			break;
		case R.id.solo_pro:
			type = "pulse";
			jumpToPage(DeviceType.SOLOPRO);
			break;
		case R.id.pulse_wave:
			type = "pulse";
			jumpToPage(DeviceType.PULSEWAVE);
			break;
		case R.id.pulldown_arrow:
			scrollView.fullScroll(View.FOCUS_DOWN);
			pulldownArrow.setVisibility(View.GONE);
			break;
		}
	}
}
