/*
 * Drives a speaker settings screen. It shows the first speaker's sound EQ on a main item and lets
 * the user pick one of six EQ presets from a drop-down panel, which slides open and closed by
 * animating its height. It also lists speakers through SpeakerListAdapter. EQ, mute and channel
 * changes go through the SLSpeakerService singleton, and a failed write shows a communication
 * error. The open/closed flag mIsNextClickDropDown is shared by the main item, the arrow button
 * and every panel row, and each toggle restyles the main item and panel before the slide starts.
 * Lamp state notifications, and resuming after auto-connect, refresh the speaker list.
 */
package com.galnetia.stspeaker.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.galnetia.cloud.utils.Utils;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.adapter.LampListAdapter;
import com.galnetia.stspeaker.adapter.SpeakerListAdapter;
import com.galnetia.stspeaker.listener.LampStateObserver;
import com.galnetia.stspeaker.listener.SettingSpeakerListener;
import com.galnetia.stspeaker.manager.LampStateManager;
import com.galnetia.stspeaker.manager.connect.activity.BaseConnectActivity;
import com.galnetia.stspeaker.service.SLSpeakerService;
import com.galnetia.stspeaker.service.response.RespResult;
import com.galnetia.stspeaker.widget.SettingsMenuPopupWindow;
import com.galnetia.stspeaker.widget.ThTextView;

public class SettingSpeakerActivity extends BaseConnectActivity implements SettingSpeakerListener, LampStateObserver {
	private static final String TAG = "GALNETIA";

	/**
	 * EQ codes 0 to 5 index every icon array below and match the cases of getSpeakerEQStringID.
	 * EQ_MAX is the count, used as the loop bound when building panel rows.
	 */
	public static final int EQ_NORMAL = 0;
	public static final int EQ_POP = 1;
	public static final int EQ_JAZZ = 2;
	public static final int EQ_CLASSIC = 3;
	public static final int EQ_ROCK = 4;
	public static final int EQ_MOVIE = 5;
	public static final int EQ_MAX = 6;

	private LinearLayout mLLEQDropDownPanel;
	private ScrollView mLLEQPanelScrollView;
	/**
	 * Full measured height of the panel scroll view, captured on the first layout pass; it stays 0
	 * until then, and the slide scales this value.
	 */
	private int mHeightDropDownPanel = 0;
	private int mWidthDropDownPanel = 0;
	/**
	 * Milliseconds between slide frames.
	 */
	private long mDelay = 10;
	/**
	 * True once the panel has been toggled open and false once toggled closed; it picks the slide
	 * direction and whether a row click is handled.
	 */
	private boolean mIsNextClickDropDown = false;
	/** EQ index currently highlighted in the drop-down panel, or -1 if none. */
	private int mPanelEqIndex = -1;
	/**
	 * Values for the isDropDownState flag of updateEqMainItem: gray means normal icons and plain
	 * text while the panel is open, and highlight means selected icons and shaded text.
	 */
	private static final boolean MAIN_HIGHLIGHT = false;
	private static final boolean MAIN_GRAY = true;
	/**
	 * Length of one slide in milliseconds.
	 */
	private static long mDuration = 350;
	private long mStartTime;

	/**
	 * Left-side icons per EQ in the unselected style. imageIDss_normal holds the right-side icons,
	 * and the two _select arrays are the highlighted counterparts, all indexed by EQ code.
	 */
	private static final int[] imageIDs_normal = { R.drawable.icn_normal_normal, R.drawable.icn_pop_normal,
			R.drawable.icn_jazz_normal, R.drawable.icn_classical_normal, R.drawable.icn_rock_normal,
			R.drawable.icn_movie_normal, };

	private static final int[] imageIDss_normal = { R.drawable.icn_eq_normal_normal, R.drawable.icn_eq_pop_normal,
			R.drawable.icn_eq_jazz_normal, R.drawable.icn_eq_classical_normal, R.drawable.icn_eq_rock_normal,
			R.drawable.icn_eq_movie_normal, };

	private static final int[] imageIDs_select = { R.drawable.icn_normal_selected, R.drawable.icn_pop_selected,
			R.drawable.icn_jazz_selected, R.drawable.icn_classical_selected, R.drawable.icn_rock_selected,
			R.drawable.icn_movie_selected, };

	private static final int[] imageIDss_select = { R.drawable.icn_eq_normal_selected,
			R.drawable.icn_eq_pop_selected, R.drawable.icn_eq_jazz_selected, R.drawable.icn_eq_classical_selected,
			R.drawable.icn_eq_rock_selected, R.drawable.icn_eq_movie_selected, };

	private Interpolator mInterpolator = new AccelerateInterpolator();

	private Button btn_menu;
	private Button btn_select;
	private ListView Lv_speaker;
	private SpeakerListAdapter mSpeakerAdapter;
	private ThTextView tv_info;
	private Context mSpeakerContext;
	private ThTextView printView;
	public SLSpeakerService speakerSer = null;
	private RespResult rsp = null;
	private SettingsMenuPopupWindow menuWindow;

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the activity and runs the slide frames there. Code 500 shows the communication error
	 * and code 2000 shows its string payload.
	 */
	private Handler workThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "====== handleMessage = " + msg.what);
			switch (msg.what) {
			case 500:
				showCommuctionIOErrorOnUIThread();
				break;
			case 2000:
				String txt = (String) msg.obj;
				print(txt);
				break;
			}
		}
	};

	public AdapterView.OnItemSelectedListener speakerEQListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int EQ, long id) {
			Log.i(TAG, "====== speakerEQListener begin EQ = " + EQ);
			// The selected position is sent as the EQ code, with -1 as the node address, as in the
			// panel row handler.
			rsp = speakerSer.setSoundEQ(-1, EQ);
			if (!rsp.isWriteSuccess()) {
				showCommuctionIOErrorOnUIThread();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private Runnable mSlideRunnable = new Runnable() {

		@Override
		public void run() {
			// Example: with mDuration 350 and 175 ms elapsed, percent is 0.5. The default
			// AccelerateInterpolator returns its square, 0.25, so a 400 px panel is 100 px tall
			// when opening and 300 px when closing.
			float percent = (float) (System.currentTimeMillis() - mStartTime) / mDuration;
			percent = percent >= 1.0f ? 1.0f : percent;
			int offset = mIsNextClickDropDown ? (int) (mInterpolator.getInterpolation(percent) * mHeightDropDownPanel)
					: (int) ((1 - mInterpolator.getInterpolation(percent)) * mHeightDropDownPanel);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLLEQPanelScrollView.getLayoutParams();
			params.height = offset;
			mLLEQPanelScrollView.setLayoutParams(params);
			// Reposts itself every mDelay ms until the clamped percent reaches 1, which leaves the
			// panel fully open or at height 0.
			if (percent < 1.0) {
				workThreadHandler.postDelayed(mSlideRunnable, mDelay);
			}
		}
	};

	@Override
	protected void onDestroy() {
		Log.i(TAG, "****SettingSpeakerActivity onDestroy****");
		// Unregisters the observer set in onCreate so lamp notifications stop reaching this
		// activity.
		LampStateManager.getInstance().removeLampStateObserver(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "SettingSpeakerActivity onResume");
		super.onResume();
		// The list is refreshed only when the base class reports that auto-connect has finished.
		if (isAtuoConnectFinish()) {
			mSpeakerAdapter.refreshSpeakerListData();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "****SettingSpeakerActivity onCreate****");
		super.onCreate(savedInstanceState);

		speakerSer = SLSpeakerService.getInstance();
		setContentView(R.layout.activity_setting_speaker_eui);
		this.mSpeakerContext = this.getApplicationContext();
		LampStateManager.getInstance().setLampStateObserver(this);
		this.autoConnect();
		// Hides ll_move_panel when the service reports a single light.
		if (this.speakerSer.isSingleLight()) {
			this.findViewById(R.id.ll_move_panel).setVisibility(View.GONE);
		}
	}

	@Override
	protected void initUi() {

		// tv_info and btn_select must be found before updateEqMainItem, which draws into tv_info.
		int EQ_index = getSpeakerEQFromPos(0);
		tv_info = (ThTextView) findViewById(R.id.btn_info);
		btn_select = (Button) findViewById(R.id.btn_select);
		updateEqMainItem(EQ_index, MAIN_HIGHLIGHT);

		// The main item and the arrow button share one toggle. Opening highlights the device's EQ
		// row in the panel, passing mPanelEqIndex so the previously highlighted row is reset, and
		// grays the main item; closing re-highlights the main item.
		tv_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				/* reverse current state */
				mIsNextClickDropDown = !mIsNextClickDropDown;
				if (mIsNextClickDropDown) {
					btn_select.setBackgroundResource(R.drawable.eq_up);
					updateDropDownPanel(mPanelEqIndex, getSpeakerEQFromPos(0));
					updateEqMainItem(getSpeakerEQFromPos(0), MAIN_GRAY);
				} else {
					btn_select.setBackgroundResource(R.drawable.eq_down);
					updateEqMainItem(getSpeakerEQFromPos(0), MAIN_HIGHLIGHT);
				}
				startDownUpAnimation();
			}
		});

		// Same toggle as the main item, so either control can open or close the panel.
		btn_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* reverse current state */
				mIsNextClickDropDown = !mIsNextClickDropDown;

				if (mIsNextClickDropDown) {
					btn_select.setBackgroundResource(R.drawable.eq_up);
					updateDropDownPanel(mPanelEqIndex, getSpeakerEQFromPos(0));
					updateEqMainItem(getSpeakerEQFromPos(0), MAIN_GRAY);
				} else {
					btn_select.setBackgroundResource(R.drawable.eq_down);
					updateEqMainItem(getSpeakerEQFromPos(0), MAIN_HIGHLIGHT);
				}
				startDownUpAnimation();
			}
		});

		// menu
		btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "Click btn_menu and go to menuWindow");
				// A new popup is built on each click and shown under the action bar; dismissing it
				// restores the menu button background.
				menuWindow = new SettingsMenuPopupWindow(SettingSpeakerActivity.this,0);
				menuWindow.showAsDropDown(findViewById(R.id.control_actionbar));
				menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						btn_menu.setBackgroundResource(R.drawable.btn_menu_normal);
					}
				});

			}
		});

		// setting list item
		Lv_speaker = (ListView) findViewById(R.id.listview_speaker);
		mSpeakerAdapter = new SpeakerListAdapter(mSpeakerContext, this);
		// Registers this activity as the SettingSpeakerListener, so the adapter's mute and channel
		// settings arrive in the two callbacks below.
		mSpeakerAdapter.setListener(this);
		Lv_speaker.setAdapter(mSpeakerAdapter);

		/* sliding animation */
		mLLEQPanelScrollView = (ScrollView) findViewById(R.id.eq_panel_scroll);
		// The scroll view must be assigned first, because initializeDropDownPanel attaches its
		// layout listener to it.
		initializeDropDownPanel();
	}

	private void startDownUpAnimation() {
		// Dropping a pending frame keeps only one slide loop running; a click mid-slide restarts
		// the new direction from its beginning at the current time.
		workThreadHandler.removeCallbacks(mSlideRunnable);
		mStartTime = System.currentTimeMillis();
		workThreadHandler.post(mSlideRunnable);
	}

	/**
	 * Builds one row per EQ code in order, so row i carries the name of code i. Rows are later
	 * found by comparing their text, which relies on the six EQ names being distinct.
	 */
	private void initializeDropDownPanel() {
		/* saved for update ui */
		mLLEQDropDownPanel = (LinearLayout) findViewById(R.id.ll_drop_down_panel);
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout itemLayout = null;
		ThTextView itemText = null;
		/* initialize each UI within eq panel */
		for (int index = 0; index < EQ_MAX; index++) {
			itemLayout = (LinearLayout) inflater.inflate(R.layout.item_eq_drop_down, null);
			itemText = (ThTextView) itemLayout.findViewById(R.id.tv_item_eq);
			Drawable img_left = getResources().getDrawable(imageIDs_normal[index]);
			Drawable img_right = getResources().getDrawable(imageIDss_normal[index]);
			img_left.setBounds(0, 0, img_left.getMinimumWidth(), img_left.getMinimumHeight());
			img_right.setBounds(0, 0, img_right.getMinimumWidth(), img_right.getMinimumHeight());
			itemText.setCompoundDrawables(img_left, null, img_right, null);
			/* set EQ text */
			itemText.setText(getSpeakerEQStringID(index));
			/* add listener */
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks only act while the panel is open, and each click closes it. If the
					// chosen name differs from the first speaker's current EQ, the panel and main
					// item are restyled and the new code is sent; otherwise the main item is only
					// re-highlighted.
					if (mIsNextClickDropDown == true) {
						mIsNextClickDropDown = false;
						findViewById(R.id.btn_select).setBackgroundResource(R.drawable.eq_down);

						int currentEqIndex = getSpeakerEQFromPos(0);
						// Assumes the row's text view is its first child.
						ThTextView tvItemEQ = (ThTextView) ((LinearLayout) v).getChildAt(0);
						String itemEqStr = tvItemEQ.getText().toString();
						String curEqStr = getResources().getText(getSpeakerEQStringID(currentEqIndex)).toString();

						if (false == itemEqStr.equals(curEqStr)) {
							int newEqIndex = getEqIdFromEqName(itemEqStr);
							updateDropDownPanel(currentEqIndex, newEqIndex);
							updateEqMainItem(newEqIndex, MAIN_HIGHLIGHT);
							/* send command */
							rsp = speakerSer.setSoundEQ(-1, newEqIndex);
							if (!rsp.isWriteSuccess()) {
								showCommuctionIOErrorOnUIThread();
							}
						} else {
							updateEqMainItem(currentEqIndex, MAIN_HIGHLIGHT);
						}
						startDownUpAnimation();
					}
				}
			});

			/* add this view to drop-down-panel */
			mLLEQDropDownPanel.addView(itemLayout);
		}

		mLLEQPanelScrollView.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {

						// The listener stays attached, so this guard makes every layout after the
						// first measurement a no-op. The panel is measured at full height, then
						// pinned to that width and collapsed to height 0 until the slide opens it.
						if (mHeightDropDownPanel == 0) {
							/* get the height after layout measure */
							mHeightDropDownPanel = mLLEQPanelScrollView.getMeasuredHeight();
							mWidthDropDownPanel = mLLEQPanelScrollView.getMeasuredWidth();
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLLEQPanelScrollView
									.getLayoutParams();
							params.width = mWidthDropDownPanel;
							params.height = 0; // hide drop-down-panel
							params.gravity = Gravity.CENTER_HORIZONTAL;
							mLLEQPanelScrollView.setLayoutParams(params);
						}
					}
				});

	}

	/**
	 * Linear search over the EQ names; it returns EQ_MAX when nothing matches, though callers pass
	 * row texts that were set from these same names.
	 */
	private int getEqIdFromEqName(String eqName) {
		String eqStrTemp = null;
		int index = 0;
		for (; index < EQ_MAX; index++) {
			eqStrTemp = getResources().getText(getSpeakerEQStringID(index)).toString();
			if (eqName.equals(eqStrTemp)) {
				break;
			}
		}
		return index;
	}

	/**
	 * eqIndex must be 0 to 5 since it indexes the icon arrays. Drawables get bounds from their
	 * minimum size because setCompoundDrawables draws them with the bounds already set.
	 */
	private void updateEqMainItem(int eqIndex, boolean isDropDownState) {
		Resources res = this.getResources();
		Drawable img_left = null;
		Drawable img_right = null;
		if (MAIN_GRAY == isDropDownState) {
			img_left = res.getDrawable(imageIDs_normal[eqIndex]);
			img_right = res.getDrawable(imageIDss_normal[eqIndex]);
			tv_info.getPaint().setShader(null);
			tv_info.setTextColor(res.getColor(R.color.text_deep));
		} else {
			img_left = res.getDrawable(imageIDs_select[eqIndex]);
			img_right = res.getDrawable(imageIDss_select[eqIndex]);
			/* highlight text */
			LampListAdapter.shaderText(tv_info.getPaint(), res.getString(getSpeakerEQStringID(eqIndex)),
					Color.rgb(213, 43, 30), Color.rgb(213, 43, 30));
		}
		img_left.setBounds(0, 0, img_left.getMinimumWidth(), img_left.getMinimumHeight());
		img_right.setBounds(0, 0, img_right.getMinimumWidth(), img_right.getMinimumHeight());
		tv_info.setCompoundDrawables(img_left, null, img_right, null);
		/* set EQ text */
		tv_info.setText(getSpeakerEQStringID(eqIndex));
	}

	/**
	 * Highlights the row named after newEqIndex and, when currentEqIndex is a different valid
	 * code, resets that row to normal icons with no shader; then records newEqIndex in
	 * mPanelEqIndex. Example: with Jazz (2) highlighted and the device on Rock (4), a call with
	 * (2, 4) highlights Rock, resets Jazz and stores 4. On the first opening mPanelEqIndex is -1,
	 * so only the new row changes.
	 */
	private void updateDropDownPanel(int currentEqIndex, int newEqIndex) {
		String newEqName = getResources().getString(getSpeakerEQStringID(newEqIndex));
		ThTextView tvNewEqItem = null;
		int index = 0;
		int itemCount = mLLEQDropDownPanel.getChildCount();
		for (index = 0; index < itemCount; index++) {
			tvNewEqItem = (ThTextView) ((ViewGroup) mLLEQDropDownPanel.getChildAt(index)).getChildAt(0);
			if (tvNewEqItem.getText().toString().equals(newEqName)) {
				break;
			}
		}

		/* change eq styles */
		Drawable img_left = getResources().getDrawable(imageIDs_select[newEqIndex]);
		Drawable img_right = getResources().getDrawable(imageIDss_select[newEqIndex]);
		img_left.setBounds(0, 0, img_left.getMinimumWidth(), img_left.getMinimumHeight());
		img_right.setBounds(0, 0, img_right.getMinimumWidth(), img_right.getMinimumHeight());
		tvNewEqItem.setCompoundDrawables(img_left, null, img_right, null);
		/* add shader */
		LampListAdapter.shaderText(tvNewEqItem.getPaint(), newEqName, Color.rgb(213, 43, 30), Color.rgb(213, 43, 30));
		if (-1 != currentEqIndex && currentEqIndex != newEqIndex) {
			// 重置上一次选择的EQ
			String currentEqName = getResources().getString(getSpeakerEQStringID(currentEqIndex));
			ThTextView tvCurrentEqItem = null;
			for (index = 0; index < itemCount; index++) {
				tvCurrentEqItem = (ThTextView) ((ViewGroup) mLLEQDropDownPanel.getChildAt(index)).getChildAt(0);
				if (tvCurrentEqItem.getText().toString().equals(currentEqName)) {
					break;
				}
			}
			/* change eq styles */
			img_left = getResources().getDrawable(imageIDs_normal[currentEqIndex]);
			img_right = getResources().getDrawable(imageIDss_normal[currentEqIndex]);
			img_left.setBounds(0, 0, img_left.getMinimumWidth(), img_left.getMinimumHeight());
			img_right.setBounds(0, 0, img_right.getMinimumWidth(), img_right.getMinimumHeight());
			tvCurrentEqItem.setCompoundDrawables(img_left, null, img_right, null);
			tvCurrentEqItem.getPaint().setShader(null);
		}
		mPanelEqIndex = newEqIndex;
	}

	/**
	 * The position argument is not used: the EQ is always read from the first entry of
	 * mInitDevicelist, and 0 (normal) is returned when the list is empty.
	 */
	private int getSpeakerEQFromPos(int position) {
		int EQ_index = 0;
		if (speakerSer.mInitDevicelist.size() > 0) {
			EQ_index = speakerSer.mInitDevicelist.get(0).getSpeakerEQ();
		}

		return EQ_index;
	}

	private void print(String txt) {
		this.printView.setText(txt);
	}

	/**
	 * Maps EQ codes 0 to 5 to their name resources; any other value returns 0.
	 */
	private int getSpeakerEQStringID(int eq) {
		int strID = 0;
		switch (eq) {
		case 0:
			strID = R.string.EQ_normal;
			break;
		case 1:
			strID = R.string.EQ_Pop;
			break;
		case 2:
			strID = R.string.EQ_Jazz;
			break;
		case 3:
			strID = R.string.EQ_Classic;
			break;
		case 4:
			strID = R.string.EQ_Rock;
			break;
		case 5:
			strID = R.string.EQ_Movie;
			break;
		}
		return strID;
	}

	@Override
	public void onSettingSpeakerMuteFinished(int nodeaddr, int mute) {
		// The node address from the callback is passed through unchanged, and a failed write shows
		// the communication error, as for channel below.
		rsp = speakerSer.setSoundMute(nodeaddr, mute);
		if (!rsp.isWriteSuccess()) {
			showCommuctionIOErrorOnUIThread();
		}
	}

	@Override
	public void onSettingSpeakerChannelFinished(int nodeaddr, int channel) {
		rsp = speakerSer.setSoundChannel(nodeaddr, channel);
		if (!rsp.isWriteSuccess()) {
			showCommuctionIOErrorOnUIThread();
		}

	}

	@Override
	public void LampStateChaned() {
		// The notification is handed to the UI thread before the adapter is touched; the null
		// check covers a notification arriving before initUi has built the adapter.
		Utils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mSpeakerAdapter != null) {
					mSpeakerAdapter.refreshSpeakerListData();
				}
			}
		});
	}
}
