/*
 * Android screen that controls the connected lamps: a circular dial sets brightness and switches
 * power, and a badge counts the other Bluetooth devices found nearby. Dial drags become messages
 * on workThreadHandler, which sends the first value at once, then at most one newer value every
 * 200 ms, through the SLSpeakerService singleton. Lamp state is read from that service's
 * mInitDevicelist, where a lamp on/off value of 0 means on and 1 means off. A Timer scans for
 * devices every 10 seconds; results reach onDeviceChanged, go through the main handler to the
 * badge and are rebroadcast under ACTION. onDestroy cancels the timer, sets handler to null so
 * late ticks and callbacks do nothing, and clears all pending work.
 */
package com.galnetia.stspeaker.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnetia.cloud.utils.Utils;
import com.galnetia.pulsea66.ActionHandler;
import com.galnetia.pulsea66.activity.RetryFailActvity;
import com.galnetia.stspeaker.FoundDeviceAnimation;
import com.galnetia.stspeaker.NodeInfo;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.SLApplication;
import com.galnetia.stspeaker.SLSmartSpeakerConfig;
import com.galnetia.stspeaker.listener.RememberInfoListener;
import com.galnetia.stspeaker.manager.AppManager;
import com.galnetia.stspeaker.manager.LampStateManager;
import com.galnetia.stspeaker.manager.connect.activity.BaseConnectActivity;
import com.galnetia.stspeaker.scanmodule.DeviceListChangedCallback;
import com.galnetia.stspeaker.scanmodule.DeviceMonitorControl;
import com.galnetia.stspeaker.service.SLSpeakerService;
import com.galnetia.stspeaker.service.response.RespResult;
import com.galnetia.stspeaker.util.DeviceType;
import com.galnetia.stspeaker.widget.CircleView;
import com.galnetia.stspeaker.widget.CircleView.CircleButtonClickListener;
import com.galnetia.stspeaker.widget.CircleView.CircleProgressDragListener;
import com.galnetia.stspeaker.widget.CircleView.CircleType;
import com.galnetia.stspeaker.widget.PluseLinkPromptDialog;
import com.galnetia.stspeaker.widget.RememberInfoDialog;
import com.galnetia.stspeaker.widget.SettingsMenuPopupWindow;
import com.galnetia.stspeaker.widget.ThTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LightControlPannelActivity extends BaseConnectActivity
		implements RememberInfoListener, DeviceListChangedCallback {
	private Button btn_menu;
	private Button btn_setting;
	private ImageView mLogoImage;
	private LinearLayout ll_sound;
	private TextView tv_light, deviceCount;
	private RelativeLayout deviceCountLinear;
	AlertDialog.Builder dlgBuilder;
	private String TAG = LightControlPannelActivity.class.getSimpleName();
	private SettingsMenuPopupWindow menuWindow;
	private SLSpeakerService speakerSer = null;
	private RespResult rsp = null;
	private CircleView lampDial = null;
	/**
	 * Target for every lamp command sent here; the brightness code treats -1 as the broadcast
	 * address.
	 */
	private int addrBroadCast = -1;
	final private int STATUS_FREE = 0;
	final private int STATUS_BUSY = 1;
	final private int MSG_SET_BRIGHTNESS = 110;// 转动一个角度，产生一个消息
	final private int MSG_SET_TIMER = 0x00c8;// 200ms处理一次
	private int brightnessEmpty = 255;// 定义正在获取亮度的标志值（设定该值是因为255超出百分比100，属于异常情况）
	private int mPrevProgress = 0;
	//********************* foundDeviceTip *********************
	private static final int MESSAGEWHAT_FOUNDDEVICE = 0xffee;
	private DeviceMonitorControl deviceMonitorControl;
	public static final String ACTION = "ondeviceChanged";
	public static final String INTENT_KEY = "scanDevices";
	public static final String CURRENTCONNECT = "currentConnect";
	public static final int REQUESTCODE = 100;
	private ArrayList<BluetoothDevice> currentDevices;//发现的所有设备
	public BluetoothDevice currentConnect;//当前连接的设备

	private Timer timer;//定时器
	private TimerTask task;
	/**
	 * Set by onNewIntent when the activity is brought back with FLAG_ACTIVITY_REORDER_TO_FRONT;
	 * read in onDestroy.
	 */
	private boolean mIsRestoredToTop;
	private BroadcastReceiver receiver;
	private PluseLinkPromptDialog mPluseLinkPromptDialog;
	/**
	 * Count that last played the found-device animation, so it plays only when the count changes,
	 * e.g. 2 to 3, and not when 3 is reported again.
	 */
	public int deviceCountTemp = 0;

	/**
	 * Main-thread handler for scan results from onDeviceChanged; onDestroy sets it to null, so the
	 * timer task and onDeviceChanged check for null before using it.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == MESSAGEWHAT_FOUNDDEVICE) {
				List<BluetoothDevice> devices = (ArrayList<BluetoothDevice>) msg.obj;
				deviceCount.setText(" x" + devices.size());
				// An empty list hides the badge but leaves deviceCountTemp as it was, so going 3,
				// 0, 3 does not animate a second time.
				if (devices.size() > 0) {
					deviceCountLinear.setVisibility(View.VISIBLE);
					if (devices.size() != deviceCountTemp) {
						FoundDeviceAnimation.showFoundDeviceAnimation(deviceCountLinear, LightControlPannelActivity.this);
						deviceCountTemp = devices.size();
					}
				} else {
					deviceCountLinear.setVisibility(View.GONE);
				}
				// Rebroadcasts the same list so any receiver registered for ACTION gets the
				// update.
				Intent intent = new Intent();
				intent.setAction(ACTION);//action与接收器相同
				intent.putParcelableArrayListExtra(INTENT_KEY, (ArrayList<BluetoothDevice>) devices);
				sendBroadcast(intent);
			}
		};
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		Log.i("GALNETIA", "LightControlPannelActivity onStop");
		super.onStop();
	}

	@Override
	protected void onPause() {
		Log.i("GALNETIA", "LightControlPannelActivity onPause" + speakerSer.mInitDevicelist.size());
		super.onPause();
		// Stops the pending watchDog and handshake runnables while the panel is not in the
		// foreground.
		workThreadHandler.removeCallbacks(watchDog);
		workThreadHandler.removeCallbacks(handshake);

	}

	@Override
	public void refreshData() {
		if (speakerSer.isSingleLight()) {
			switch (speakerSer.getNodeInfo(0).getProducetId()) {
			case 1:
				mLogoImage.setImageResource(R.drawable.icon_pulse_s);
				break;
			case 4:
				mLogoImage.setImageResource(R.mipmap.solopro_logo);
				break;
			default:
				break;
			}
		} else if (speakerSer.isAudioBox()) {
			mLogoImage.setImageResource(R.drawable.icon_pulse_link);
		} else {
			switch (speakerSer.getNodeInfo(0).getProducetId()) {
			case -1:
				mLogoImage.setImageResource(R.drawable.icon_pulse);
				break;
			case 3:
				mLogoImage.setImageResource(R.mipmap.pulse2_logo);
				break;
			case 5:
				mLogoImage.setImageResource(R.mipmap.pulsewave_logo);
				break;
			default:
				break;
			}
		}
		if (speakerSer.isSingleLight()) {
			btn_setting.setVisibility(View.GONE);
		}
		if (isAtuoConnectFinish()) {
			int onoff = getLampOnOffFromAll();
			if (onoff == 0) {
				lampDial.turnOn();
			}
			if (onoff == 1) {
				lampDial.turnOff();
			}
		}
	}

	protected void onResume() {
		Log.i("GALNETIA", "LightControlPannelActivity onResume");
		// The dial is set up once the first connect has finished (not yet when SetupWizard opens the panel).
		if (lampDial != null) {
			lampDial.setProgress(getLampBrightnessFromPos(0));
			Log.i(TAG, "getLampBrightnessFromPos  " + getLampBrightnessFromPos(0));
			refreshData();
		}
		super.onResume();
	}

	/**
	 * Returns 0 (on) as soon as one active, non-dongle lamp reports 0; otherwise 1 (off),
	 * including for an empty list. Example: [audio box, lamp A active with 1, lamp B active with
	 * 0] skips the box, keeps 1 for A and returns 0 at B.
	 */
	private int getLampOnOffFromAll() {
		int onOff = 1;
		int onOffSingle = -1;
		if (speakerSer.mInitDevicelist.size() > 0) {
			for (int i = 0; i < speakerSer.mInitDevicelist.size(); i++) {
				NodeInfo nodeInfo = speakerSer.mInitDevicelist.get(i);
				if (!nodeInfo.isDongle()) {
					// An audio box is skipped unless it is the only node, so a lone audio box
					// still reports its own lamp.
					if (nodeInfo.isAudioBox() && !(speakerSer.mInitDevicelist.size() == 1)) {
						continue;
					}
					if (nodeInfo.isActived()) {
						onOffSingle = nodeInfo.getLampOnOff();
						Log.d(TAG, "i   " + i + "    onOffSingle   " + onOffSingle);
						if (onOffSingle == 0) {
							onOff = onOffSingle;
							break;
						}
					}
				}
			}
		}
		onOff = ((onOff > 0) ? 1 : 0);
		return onOff;
	}

	/**
	 * Only when node 0 is an audio box: returns the index of the first active, non-dongle node
	 * after it, or -1 if there is none or node 0 is not an audio box.
	 */
	private int isActivedNode() {
		if (speakerSer.mInitDevicelist.size() > 0 && speakerSer.mInitDevicelist.get(0).isAudioBox()) {
			for (int i = 1; i < speakerSer.mInitDevicelist.size(); i++) {
				if (speakerSer.mInitDevicelist.get(i).isActived() && !speakerSer.mInitDevicelist.get(i).isDongle()) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Leaving this screen by back shuts down the speaker service and the connect manager and exits
	 * the whole app.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		SLSpeakerService.getInstance().shutDown();
		mSLConnectManager.shutdown();
		AppManager.getAppManager().AppExit(this);
	}

	@Override
	protected void onDestroy() {
		Log.i("GALNETIA", "LightControlPannelActivity onDestroy");
		super.onDestroy();
		// Pairs with registerFinishReceiver, which registers once in onCreate.
		unregisterReceiver(this.receiver);
		mSLConnectManager.shutdown();
		// Cancelling the task and timer stops further scans; clearing handler afterwards makes a
		// tick already running return early and drops late onDeviceChanged calls.
		task.cancel();
		timer.cancel();
		handler.removeMessages(MESSAGEWHAT_FOUNDDEVICE);
		this.handler = null;
		workThreadHandler.removeCallbacks(watchDog);
		workThreadHandler.removeCallbacks(handshake);
		// Also removes brightness messages and any pending setTimer repeat still queued on
		// workThreadHandler.
		workThreadHandler.removeCallbacksAndMessages(null);
		watchDog = null;
		handshake = null;
		if (lampDial != null) {
			Log.d("GALNETIA", "LightControlPannelActivity onDestroy lampDial recycle");
			lampDial.recycle();
			lampDial = null;
		}
		if (menuWindow != null) {
			menuWindow.dismiss();
			menuWindow = null;
		}
		if (Build.VERSION.SDK_INT >= 19) {
			// Only when this activity was reordered to front and is not the task root, its task is
			// moved to the front with MOVE_TASK_WITH_HOME.
			if (!isTaskRoot() && mIsRestoredToTop) {
				ActivityManager tasksManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
				tasksManager.moveTaskToFront(this.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		Log.i("GALNETIA", "LightControlPannelActivity onCreate savedInstanceState = " + savedInstanceState);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_controlpannel_light_eui);
		// initUi runs here only on recreation from saved state; on a fresh start lampDial stays
		// null until initUi runs, which onResume and onDestroy check for.
		if (null != savedInstanceState) {
			long id = savedInstanceState.getLong("id");
			Log.d("GALNETIA", "onCreate savedInstanceState. id= " + id);
			this.initUi();
		}
		// May be null; initUi checks it before comparing addresses.
		currentConnect = getIntent().getParcelableExtra(SearchAndConnectActivity.INTENT_KEY);
		this.registerFinishReceiver();
		dlgBuilder = new AlertDialog.Builder(this);
		speakerSer = SLSpeakerService.getInstance();
		currentDevices = new ArrayList<BluetoothDevice>();
		autoConnect();
		reciverDeviceChanged();
		regiestQuit();
		querySatelliteLampState();
	}

	/**
	 * Lets another screen close this panel by broadcasting LIGHTCONTROLPANNEL_FINISH; the receiver
	 * is unregistered in onDestroy.
	 */
	private void registerFinishReceiver() {
		this.receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (RetryFailActvity.LIGHTCONTROLPANNEL_FINISH.equals(intent.getAction())) {
					LightControlPannelActivity.this.finish();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(RetryFailActvity.LIGHTCONTROLPANNEL_FINISH);
		this.registerReceiver(this.receiver, filter);
	}
	/**
	 * 每10秒重复扫描设备，扫描7秒后停止
	 */
	private void reciverDeviceChanged() {
		deviceMonitorControl = DeviceMonitorControl.getInstance(this);
		deviceMonitorControl.init(this);
		deviceMonitorControl.setDeviceListChangedCallback(this);
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				// Reads handler once into a local because the Timer thread runs this while
				// onDestroy may set the field to null.
				Handler mainHandler = handler;
				if (mainHandler == null) {
					return;
				}
				deviceMonitorControl.startMonitor(false);
				// The stop is posted to the main handler, so a scan started at 0 s stops at 7 s
				// and the next one starts at 10 s.
				mainHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						deviceMonitorControl.stopMonitor();
					}
				}, 1000*7);
			}
		};
		// Delay 0 runs the first scan immediately.
		timer.schedule(task, 0, 1000 * 10);
	}

	/**
	 * Shown only for an audio box when the config allows it; one dialog instance is created lazily
	 * and reused.
	 */
	public void showLinkPromptDialog() {
		if (speakerSer.isAudioBox() && SLSmartSpeakerConfig.showPluseLinkTwoTypePrompt()) {
			if (mPluseLinkPromptDialog == null) {
				mPluseLinkPromptDialog = new PluseLinkPromptDialog(this, R.style.MyDialog);
			}
			mPluseLinkPromptDialog.setCanceledOnTouchOutside(true);
			mPluseLinkPromptDialog.show();
		}
	}

	/**
	 * Does nothing when the launching intent carries an isAutoConnect extra. Of the configured
	 * device types, only BOX with an audio box whose first node has product id 2 leads to a
	 * dialog.
	 */
	public void showDeviceDialog() {
		NodeInfo info = speakerSer.getNodeInfo(0);
		if (!getIntent().hasExtra("isAutoConnect")) {
			if (SLSmartSpeakerConfig.showAutoConnectDevice().equals(DeviceType.PS.toString())) {
				if (speakerSer.isSingleLight() && info.getProducetId() == 1) {

				}
			} else if (SLSmartSpeakerConfig.showAutoConnectDevice().equals(DeviceType.BOX.toString())) {
				if (speakerSer.isAudioBox() && info.getProducetId() == 2) {
					showLinkPromptDialog();
				}
			} else if (SLSmartSpeakerConfig.showAutoConnectDevice().equals(DeviceType.PULSE.toString())) {
				if (!speakerSer.isAudioBox() && !speakerSer.isSingleLight()
						&& info.getProducetId() == -1) {

				}
			} else if (SLSmartSpeakerConfig.showAutoConnectDevice().equals(DeviceType.PULSE2.toString())) {
				if (!speakerSer.isAudioBox() && !speakerSer.isSingleLight()
						&& info.getProducetId() == 3) {

				}
			} else if (SLSmartSpeakerConfig.showAutoConnectDevice().equals(DeviceType.SOLOPRO.toString())) {
				if (!speakerSer.isAudioBox() && speakerSer.isSingleLight()
						&& info.getProducetId() == 4) {

				}
			} else if (SLSmartSpeakerConfig.showAutoConnectDevice().equals(DeviceType.PULSEWAVE.toString())) {
				if (!speakerSer.isAudioBox() && !speakerSer.isSingleLight()
						&& info.getProducetId() == 5) {

				}
			}
		}
	}

	/**
	 * Opens the access selector flagged as coming from the menu, sliding in from below.
	 */
	private void switchDevice() {
		Intent intent = new Intent();
		intent.setClass(this, AccessSelectorActivity.class);
		intent.putExtra("isfromMenu", true);
		intent.putExtra("isFromA66", false);
		startActivity(intent);
		this.overridePendingTransition(R.anim.in_from_down, R.anim.no_move);
	}

	/**
	 * Satellite lamp state is refreshed off the main thread.
	 */
	private void querySatelliteLampState() {
		Utils.runOnWorkThread(new Runnable() {

			@Override
			public void run() {
				LampStateManager.getInstance().refreshSatelliteSate();
			}
		});
	}

	@Override
	protected void initUi() {
		speakerSer = SLSpeakerService.getInstance();
		btn_menu = (Button) this.findViewById(R.id.btn_menu);
		btn_setting = (Button) this.findViewById(R.id.btn_setting);
		ll_sound = (LinearLayout) this.findViewById(R.id.ll_sound);
		tv_light = (ThTextView) this.findViewById(R.id.tv_light);
		mLogoImage = (ImageView) this.findViewById(R.id.logo_icon);
		deviceCount = (TextView) findViewById(R.id.deviceCount);
		deviceCountLinear = (RelativeLayout) findViewById(R.id.deviceCountLinear);
		List<BluetoothDevice> devices = DeviceMonitorControl.getInstance(this).getArroundDeviceList();
		// Drops the connected device so the badge counts only other devices. currentConnect is
		// null when the panel is opened from MainActivity.
		if (devices != null && devices.size() > 0) {
			for (int i = 0; i < devices.size(); i++) {
				if (currentConnect != null && devices.get(i).getAddress().equals(currentConnect.getAddress())) {
					devices.remove(i);
				}
			}
			if (devices.size() > 0) {
				deviceCountLinear.setVisibility(View.VISIBLE);
				deviceCount.setText(" x" + devices.size());
			} else {
				deviceCountLinear.setVisibility(View.GONE);
			}
		} else {
			deviceCountLinear.setVisibility(View.GONE);
		}
		lampDial = (CircleView) this.findViewById(R.id.DialSeekBar);
		lampDial.setCircleType(CircleType.LIGHT);
		lampDial.setOnCircleButtonClickListener(mCircleButtonClickListener);
		btn_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("GALNETIA", "Click btn_menu and show menuWindow");
				// The popup is created on first click and reused; onDestroy dismisses it.
				if (menuWindow == null) {
					menuWindow = new SettingsMenuPopupWindow(LightControlPannelActivity.this, 1);
				}
				menuWindow.showAsDropDown(null);
			}
		});

		btn_setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("GALNETIA", "Click btn_setting and go to SettingLampActivity");
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SettingLampActivity.class);
				startActivity(intent);
			}
		});

		ll_sound.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("GALNETIA", "Click btn_sound and go to SoundControlPannelActivity");
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SoundControlPannelActivity.class);
				// REORDER_TO_FRONT brings an existing sound panel forward instead of stacking a
				// new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		deviceCount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled so a second tap cannot start the list twice; jumpToSecond enables it
				// again after starting the activity.
				deviceCount.setEnabled(false);
				jumpToSecond();
			}

		});
		// Turns each drag step into a MSG_SET_BRIGHTNESS message for workThreadHandler, which
		// decides when it is actually sent.
		CircleProgressDragListener lampProgressChangeListener = new CircleProgressDragListener() {
			int prevProgress = -1;
			@Override
			public void onProgressDrag(float progress) {
				// Always the broadcast address, so each drag adjusts all lamps.
				newBrightAddr = -1;
				
				// Skips a report equal to the last one; prevProgress keeps only the integer part
				// of the progress.
				if (prevProgress!=progress) {
					Log.i("GALNETIA", "====== lampProgressChangeListener onProgressDrag brightness = " + progress);
					
					Message volumeMsg = workThreadHandler.obtainMessage(MSG_SET_BRIGHTNESS);
					volumeMsg.arg1 = (int) progress;
					volumeMsg.arg2 = (int) newBrightAddr;
					volumeMsg.sendToTarget();
					prevProgress = (int) progress;
				}
			}

			// Records the action only; the last value already went through onProgressDrag.
			public void onDragFinish(float progress) {
				Log.i("GALNETIA", "====== lampProgressChangeListener onDragFinish brightness = " + progress);
				SLApplication.doAction(ActionHandler.ActionEnum.CHANGE_LIGHT);
			}
		};
		lampDial.setOnCircleProgressDragListener(lampProgressChangeListener);
		lampDial.setProgress(getLampBrightnessFromPos(0));

		refreshData();
	}

	/**
	 * Only the switch button acts; the top and bottom buttons are ignored.
	 */
	CircleButtonClickListener mCircleButtonClickListener = new CircleButtonClickListener() {

		@Override
		public void onTopButtonClick(float progress) {

		}

		@Override
		public void onBottomButtonCLick(float progress) {

		}

		@Override
		public void onSwitchButtonClick(boolean onOrOff) {
			turnLightOnOff();
		}
	};
	private Runnable watchDog;
	private Runnable handshake;

	/**
	 * Flips all lamps using the combined state: if any lamp is on (0) it sends off, otherwise on,
	 * updates the dial, schedules a repeat of the same command 200 ms later and logs the action. A
	 * failed write shows the IO error and leaves the dial unchanged.
	 */
	private void turnLightOnOff() {
		int onOff = getLampOnOffFromAll();
		Log.i("GALNETIA", "setOnClickListener Msater PreOnOff = " + onOff);
		if (onOff == 0) {
			// Cancels a pending repeat of the previous command, so a delayed on cannot follow this
			// off.
			if (setTimer != null) {
				workThreadHandler.removeCallbacks(setTimer);
				setTimer = null;
			}
			// Value 1 switches off, matching getLampOnOffFromAll where 0 means on.
			rsp = speakerSer.setLampOnOff(addrBroadCast, 1);
			if (!rsp.isWriteSuccess()) {
				showCommuctionIOErrorOnUIThread();
				return;
			}
			lampDial.turnOff();
			createSetLightDelayOffTimer();
			SLApplication.doAction(ActionHandler.ActionEnum.TURN_OFF_LIGHT);
		}
		// onOff is only ever 0 or 1 and is not changed above, so exactly one branch runs.
		if (onOff == 1) {
			if (setTimer != null) {
				workThreadHandler.removeCallbacks(setTimer);
				setTimer = null;
			}

			rsp = speakerSer.setLampOnOff(addrBroadCast, 0);
			if (!rsp.isWriteSuccess()) {
				showCommuctionIOErrorOnUIThread();
			} else {
				lampDial.turnOn();
				createSetLightDelayOnTimer();
				SLApplication.doAction(ActionHandler.ActionEnum.TURN_ON_LIGHT);
			}
		}
	}

	/**
	 * The single pending repeat command; null when none is queued.
	 */
	private Runnable setTimer = null;

	/**
	 * Queues a repeat of the broadcast on command to run msgSafeDalay (200 ms) later on
	 * workThreadHandler.
	 */
	private void createSetLightDelayOnTimer() {
		setTimer = (new Runnable() {

			@Override
			public void run() {
				Log.i("GALNETIA", "****** SetLightDelayOnTimer ******");
				rsp = speakerSer.setLampOnOff(addrBroadCast, 0);
				if (!rsp.isWriteSuccess()) {
					showCommuctionIOErrorOnUIThread();
				}
				// Clearing the field marks that no repeat is pending, which turnLightOnOff checks
				// before cancelling.
				workThreadHandler.removeCallbacks(setTimer);
				setTimer = null;
			}
		});
		workThreadHandler.postDelayed(setTimer, msgSafeDalay);
	}

	/**
	 * Same as the on variant but repeats the off command (value 1).
	 */
	private void createSetLightDelayOffTimer() {
		setTimer = (new Runnable() {

			@Override
			public void run() {
				Log.i("GALNETIA", "****** SetLightDelayOffTimer ******");
				rsp = speakerSer.setLampOnOff(addrBroadCast, 1);
				if (!rsp.isWriteSuccess()) {
					showCommuctionIOErrorOnUIThread();
				}
				workThreadHandler.removeCallbacks(setTimer);
				setTimer = null;
			}
		});
		workThreadHandler.postDelayed(setTimer, msgSafeDalay);
	}

	/**
	 * For an audio box the index is replaced by the first active lamp behind it, if any. Returns
	 * 100 when the list is empty, otherwise brightness1 of the chosen node.
	 */
	private int getLampBrightnessFromPos(int position) {
		if (speakerSer.isAudioBox()) {
			int node = isActivedNode();
			if (node != -1) {
				position = node;
			}
		}
		int Brightness = 100;
		Log.i("GALNETIA", "getLampBrightnessFromPos position = " + position + ", brightness = " + Brightness);
		if (speakerSer.mInitDevicelist.size() > 0) {
			Brightness = speakerSer.mInitDevicelist.get(position).getLampBrightness1();
		}

		return Brightness;
	}

	/**
	 * Returns 0 for an empty list; otherwise the index must be inside the list.
	 */
	private int getLampOnOffFromPos(int position) {
		int onOff = 0;
		if (speakerSer.mInitDevicelist.size() > 0) {
			onOff = speakerSer.mInitDevicelist.get(position).getLampOnOff();
		}
		return onOff;
	}

	/**
	 * Returns false for an empty list; otherwise the index must be inside the list.
	 */
	private boolean getLampRememberOnOffPos(int position) {
		boolean onOff = false;
		if (speakerSer.mInitDevicelist.size() > 0) {
			onOff = speakerSer.mInitDevicelist.get(position).isRememberOn();
		}
		return onOff;
	}

	@SuppressWarnings("unused")
	private void onRememberInfo() {
		Log.i("GALNETIA", "****onRememberInfo Popup Window");
		RememberInfoDialog controlerDialog = new RememberInfoDialog(LightControlPannelActivity.this, R.style.MyDialog);
		controlerDialog.setCanceledOnTouchOutside(true);
		controlerDialog.setOnRememberInfoListener(this);
		controlerDialog.show();
	}

	/**
	 * Sends the remember-on command; a failed write shows the IO error.
	 */
	public void onRememberInfoFinished() {
		rsp = speakerSer.setLampRememberOn();
		if (!rsp.isWriteSuccess()) {
			showCommuctionIOErrorOnUIThread();
		}
	}

	final private long msgSafeDalay = 200;// 毫秒
	// 亮度记录
	long newBrightAddr = -1;
	/**
	 * Address of the last value sent, updated together with preBrightness in workThreadHandler.
	 */
	long preBrightAddr = -1;

	/**
	 * Built with the no-argument constructor while the activity is created, so it runs on that
	 * thread's looper. It throttles brightness: the first value goes out at once, later ones are
	 * stored and sent by a MSG_SET_TIMER tick every 200 ms.
	 */
	private Handler workThreadHandler = new Handler() {
		// STATUS_BUSY while a MSG_SET_TIMER tick is pending; new drag values are then only stored.
		private int cmdPorcessorStatus = STATUS_FREE;
		int newBrightness = -1;
		int preBrightness = -1;
		// Shadows the activity field with the same value, 255.
		int brightnessEmpty = 255;

		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			Log.i("GALNETIA", "====== handleMessage = " + msg.what);
			switch (msg.what) {
			case MSG_SET_BRIGHTNESS:
				onSetBrightness(msg.arg1, msg.arg2);
				break;
			case MSG_SET_TIMER:
				onTimer(msg.arg1, msg.arg2);
				break;
			// 通信IO错误
			case 500:
				showCommuctionIOErrorOnUIThread();
				break;
			case 2000:
				String name = (String) msg.obj;
				break;
			default:
				break;
			}
		};

		// Runs 200 ms after each send. If the address still matches and a newer value arrived, it
		// sends that value and schedules another tick; otherwise it goes free.
		private void onTimer(int progress, long address) {
			Log.i("GALNETIA", "onTimer begin. preBrightness = " + preBrightness + ", progress = " + progress
					+ ", newBrightness = " + newBrightness + ", address = " + address);
			if (address == newBrightAddr && preBrightness != newBrightness) {
				if (preBrightness == 0 && newBrightness > 0) {
					Log.i("GALNETIA", "====== set all speaker on");
				} else if (newBrightness == 0 && preBrightness > 0) {
					Log.i("GALNETIA", "====== set all speaker off");
				}
				Log.i("GALNETIA", "====== onTimer set brightness " + newBrightness + ", address = " + address);
				// For -1 the value goes in the first slot with 255 in the second; any other
				// address swaps them.
				if (-1 == address)// 广播地址
				{
					rsp = speakerSer.setLampBrightness(address, newBrightness, brightnessEmpty);
					if (!rsp.isWriteSuccess()) {
						showCommuctionIOErrorOnUIThread();
					}
				} else {
					rsp = speakerSer.setLampBrightness(address, brightnessEmpty, newBrightness);
					if (!rsp.isWriteSuccess()) {
						showCommuctionIOErrorOnUIThread();
					}
				}
				// Records what was sent, so the next tick can tell whether anything newer arrived.
				preBrightness = newBrightness;
				preBrightAddr = newBrightAddr;

				cmdPorcessorStatus = STATUS_BUSY;
				Message timerMsg = obtainMessage(MSG_SET_TIMER);
				timerMsg.arg1 = progress;
				timerMsg.arg2 = (int) address;
				sendMessageDelayed(timerMsg, msgSafeDalay);
			} else {
				// Nothing newer arrived or the address changed: the processor goes free and a
				// brightness call with 255 and 100 goes to the broadcast address. For the
				// broadcast address all lamps are also switched on, active nodes are marked on
				// locally and the on command is repeated 200 ms later.
				cmdPorcessorStatus = STATUS_FREE;
				rsp = speakerSer.setLampBrightness(addrBroadCast, brightnessEmpty, 100);
				if (!rsp.isWriteSuccess()) {
					showCommuctionIOErrorOnUIThread();
				}
				if (-1 == address)// 广播地址
				{
					Log.i(TAG, "turn on all lamp !!!!!");
					rsp = speakerSer.setLampOnOff(addrBroadCast, 0);
					if (!rsp.isWriteSuccess()) {
						showCommuctionIOErrorOnUIThread();
					}
					for (int i = 0; i < speakerSer.mInitDevicelist.size(); i++) {
						NodeInfo nodeInfo = speakerSer.mInitDevicelist.get(i);
						if (nodeInfo.isActived()) {
							nodeInfo.setLampOnOff(0);
						}
					}
					createSetLightDelayOnTimer();
				}
				Log.i("GALNETIA", "====== timer end. cmdPorcessorStatus = STATUS_FREE");
			}
		}

		// Example: drags 10, 20, 30 inside 200 ms. 10 is sent and the state goes busy; 20 then 30
		// only overwrite newBrightness. At 200 ms onTimer sees 10 vs 30 and sends 30; at 400 ms
		// the values match and it goes free.
		private void onSetBrightness(int brightness, long address) {
			Log.i("GALNETIA", "===onSetBrightness begin preBr = " + preBrightness + ", bri " + brightness + ", newBri = "
					+ newBrightness + ", cmdPorcessorStatus = " + cmdPorcessorStatus);
			// While busy, only the newest value is kept; the pending tick sends it.
			if (cmdPorcessorStatus == STATUS_BUSY) {
				Log.i("GALNETIA", "====== onSetBrightness cmdPorcessorStatus = STATUS_BUSY");
				newBrightness = brightness;
			} else {
				newBrightness = brightness;
				if (preBrightness == 0 && newBrightness > 0) {
					Log.i("GALNETIA", "====== onSetBrightness set all lamp on");
				} else if (newBrightness == 0 && preBrightness > 0) {
					Log.i("GALNETIA", "====== onSetBrightness set all lamp off");
				}
				Log.i("GALNETIA", "====== onSetBrightness set newBrightness " + newBrightness + ", address = " + address);
				if (-1 == address)// 广播地址
				{
					rsp = speakerSer.setLampBrightness(address, newBrightness, brightnessEmpty);
					if (!rsp.isWriteSuccess()) {
						showCommuctionIOErrorOnUIThread();
					}
				} else {
					rsp = speakerSer.setLampBrightness(address, brightnessEmpty, newBrightness);
					if (!rsp.isWriteSuccess()) {
						showCommuctionIOErrorOnUIThread();
					}
				}
				preBrightness = newBrightness;
				preBrightAddr = newBrightAddr;
				Log.i("GALNETIA", "====== onSetBrightness newBrightAddr preBrightAddr is = " + preBrightAddr);
				cmdPorcessorStatus = STATUS_BUSY;
				Message timerMsg = obtainMessage(MSG_SET_TIMER);
				timerMsg.arg1 = brightness;
				timerMsg.arg2 = (int) address;
				sendMessageDelayed(timerMsg, msgSafeDalay);
			}
		}
	};

	@Override
	public void onDeviceChanged(List<BluetoothDevice> devices) {
		for (BluetoothDevice device : devices) {
			Log.w("ondevicechanged", device.getName() + "   :" + device.getAddress());
		}
		final Message message = Message.obtain();
		message.obj = devices;
		currentDevices.clear();
		currentDevices.addAll(devices);
		message.what = MESSAGEWHAT_FOUNDDEVICE;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}

	/**
	 * Opens the device list for a result, passing the current connection and the surrounding
	 * devices, then enables the badge again.
	 */
	public void jumpToSecond() {
		Intent in = new Intent();
		in.setClass(this, DevicesListActivity.class);
		in.putExtra(CURRENTCONNECT, currentConnect);
		in.putParcelableArrayListExtra("currentDevices", DeviceMonitorControl.getInstance(this).getArroundDeviceList());
		Bundle bundle = new Bundle();
		bundle.putString("front", "First");// 让Two知道是哪个Activity
		in.putExtras(bundle);
		startActivityForResult(in, REQUESTCODE);
		deviceCount.setEnabled(true);
	}

	@Override
	protected void connectBluetooth2DeviceFailed() {
		super.connectBluetooth2DeviceFailed();
		Intent intent = new Intent(this, RetrySearchActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) > 0){
			mIsRestoredToTop = true;
		}
	}
}
