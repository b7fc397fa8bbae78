/*
 * Shows one of three modal prompts, picked by the TYPE passed in the launching intent. Each prompt
 * has one confirm button, and only the welcome prompt also has a "stop showing" toggle. initView
 * styles the shared layout and inflates the body for that type into the content container, and
 * onClick sends taps either to the toggle or to the confirm path. On confirm, ok() turns the
 * toggle state into a show flag and stores it through AppSession, also writing it to
 * SharedPreferences for the welcome type, then finishes with RESULT_OK.
 */
package com.galnetia.pulsea66.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetia.pulsea66.R;
import com.galnetia.pulsea66.util.AppSession;

public class PromptActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key whose value must be a TYPE; callers put the enum with putExtra, so it
	 * arrives as a Serializable.
	 */
	public static final String FLAG = "type";
	private ImageView imgIsShow;
	/**
	 * Becomes true once the user ticks the toggle; ok() stores the opposite, so ticked means the
	 * prompt should stop appearing.
	 */
	private boolean mIsShowChecked = false;
	private TYPE mType;

	public static enum TYPE {
		WELCOME, MEMORY, AUTO_CONNECT
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a66_prompt_activity);
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		TextView btnOk = (TextView) findViewById(R.id.prompt_ok);
		imgIsShow = (ImageView) findViewById(R.id.prompt_show);
		btnOk.setOnClickListener(this);
		imgIsShow.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.prompt_title);
		ViewGroup content = (ViewGroup) findViewById(R.id.prompt_content);
		// The launcher must supply a TYPE under FLAG, because switching on a null enum throws
		// NullPointerException.
		mType = (TYPE) getIntent().getSerializableExtra(FLAG);
		LayoutInflater inflater = getLayoutInflater();
		switch (mType) {
		case WELCOME:
			findViewById(R.id.prompt_title_layout).setBackground(
					getResources().getDrawable(R.drawable.a66_prompt_top_red));
			((ImageView) findViewById(R.id.top_line))
					.setImageResource(R.color.a66_background);
			ImageView bottomLine = (ImageView) findViewById(R.id.bottom_line);
			bottomLine.setImageResource(R.color.a66_background);
			bottomLine.setVisibility(View.VISIBLE);
			findViewById(R.id.prompt_content).setBackgroundColor(
					getResources().getColor(R.color.a66_btn_normal));
			// Only the welcome prompt shows the toggle; the other types hide it, so their
			// mIsShowChecked always stays false.
			findViewById(R.id.check_box_view).setVisibility(View.VISIBLE);
			findViewById(R.id.check_box_view).setBackgroundColor(
					getResources().getColor(R.color.a66_btn_normal));
			imgIsShow.setImageResource(R.drawable.a66_checkbox_red_normal_selector);
			btnOk.setTextColor(getResources().getColor(R.color.a66_text_red));
			title.setText(R.string.welcome_title);
			((TextView) findViewById(R.id.check_box_text))
					.setTextColor(getResources().getColor(R.color.a66_text_red));
			inflater.inflate(R.layout.a66_welcome, content, true);
			break;
		case MEMORY:
			findViewById(R.id.check_box_view).setVisibility(View.GONE);
			btnOk.setTextColor(getResources().getColor(R.color.a66_text_red));
			title.setText(R.string.memory_title);
			inflater.inflate(R.layout.a66_memory, content, true);
			break;
		case AUTO_CONNECT:
			findViewById(R.id.check_box_view).setVisibility(View.GONE);
			btnOk.setTextColor(getResources().getColor(R.color.a66_text_red));
			title.setText(R.string.change_lamp_auto_connect_title);
			inflater.inflate(R.layout.a66_auto_connect, content, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prompt_ok:
			ok();
			break;
		case R.id.prompt_show:
			changeShowIcon();
			break;
		}
	}

	private void ok() {
		// For example, an unticked toggle gives isShow true, so for MEMORY or AUTO_CONNECT a
		// stored false is set back to true on confirm.
		boolean isShow = !mIsShowChecked;
		if (mType == TYPE.WELCOME) {
			// Storage is written only when the value actually changes, so confirming without
			// touching the toggle leaves it alone.
			if (AppSession.isShowWelcome() != isShow) {
				AppSession.setShowWelcome(isShow);
				// The file and key must match what PulseActivity.initData reads, where the default
				// is true.
				SharedPreferences sp = getSharedPreferences("pulse_a66", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("welcome_flag", isShow);
				editor.apply();
			}
		} else if (mType == TYPE.MEMORY) {
			if (AppSession.isShowMemory() != isShow) {
				AppSession.setShowMemory(this, isShow);
			}
		} else if (mType == TYPE.AUTO_CONNECT) {
			if (AppSession.isShowAuto() != isShow) {
				AppSession.setShowAuto(this, isShow);
			}
		}
		// PulseActivity goes on with startup only when the welcome prompt returns RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}

	private void changeShowIcon() {
		mIsShowChecked = !mIsShowChecked;
		// The welcome prompt keeps the red drawable pair set in initView, and the other types use
		// the plain pair.
		if (mType == TYPE.WELCOME) {
			imgIsShow
					.setImageResource(mIsShowChecked ? R.drawable.a66_checkbox_red_selected_selector
							: R.drawable.a66_checkbox_red_normal_selector);
		} else {
			imgIsShow
					.setImageResource(mIsShowChecked ? R.drawable.a66_checkbox_selector
							: R.drawable.a66_checkbox_normal_selector);
		}
	}
}
