/*
 * Shows the control panel for a connected lamp speaker, identified by the "macAddress" extra, and
 * sends each user gesture to the lamp through the inherited mManager. Brightness drags, the on/off
 * switch, volume taps and the memory menu item each send a command, pass its RespResult to
 * checkGatt, and mirror the new state into AppSession. bindView later reads that state back to
 * redraw the view. A Timer scans for nearby devices every ten seconds. Scan results come back
 * through onDeviceChanged and reach the UI thread via the handler, which updates the "xN" badge
 * and rebroadcasts the list under ACTION.
 */
package com.galnetia.pulsea66.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnetia.pulsea66.ActionHandler;
import com.galnetia.pulsea66.BLEDevice;
import com.galnetia.pulsea66.BLESqlite;
import com.galnetia.pulsea66.service.response.RespResult;
import com.galnetia.pulsea66.util.AppSession;
import com.galnetia.pulsea66.view.SettingsMenuPopupWindow;
import com.galnetia.pulsea66.view.VolBottomView;
import com.galnetia.stspeaker.FoundDeviceAnimation;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.activity.DevicesListActivity;
import com.galnetia.stspeaker.scanmodule.DeviceListChangedCallback;
import com.galnetia.stspeaker.scanmodule.DeviceMonitorControl;
import com.galnetia.stspeaker.widget.CircleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ControlPannelActivity extends BaseTransportActivity implements View.OnClickListener, DeviceListChangedCallback {
	private static final String TAG = ControlPannelActivity.class.getSimpleName();
	private CircleView mCircleView;
	private VolBottomView mVolBottomView;

	/**
	 * Last brightness sent to the lamp. It starts at -1 so that the first drag value other than -1
	 * is always sent.
	 */
	private volatile int mPrevProgress = -1;

	private String macAddress;
	private SettingsMenuPopupWindow menuWindow;
	private Button menuBtn;

	private TextView deviceCount;
	private RelativeLayout deviceCountLinear;
	private static final int MESSAGE_FOUNDDEVICE = 0xFFDD;

	public final static String INTENT_KEY = "scanDevices";
	public final static String ACTION = "ondeviceChanged";

	public final static int REQUESTCODE = 100;
	static public String BLECONTROLFINISH = "bleContrilFinish";
	private DeviceMonitorControl deviceMonitorControl;
	private ArrayList<BluetoothDevice> currentDevices;

	public BroadcastReceiver receiver;

	private Timer timer;
	private TimerTask task;

	public RelativeLayout rootView;

	private void registerFinishReceiver() {
		// Lets other screens close this panel by broadcasting BLECONTROLFINISH. The receiver is
		// unregistered in onDestroy.
		receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (BLECONTROLFINISH.equals(intent.getAction())) {
					finish();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(BLECONTROLFINISH);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a66_control_panel_activity);

		Intent a66 = new Intent("A66_COMPLETE");
		sendBroadcast(a66);

		macAddress = getIntent().getStringExtra("macAddress");

		currentDevices = new ArrayList<BluetoothDevice>();
		initData();
		initView();

		// Scanning starts after initView, so the badge views already exist when the first result
		// arrives.
		reciverDeviceChanged();

		registerFinishReceiver();
	}

	private void reciverDeviceChanged() {
		deviceMonitorControl = DeviceMonitorControl.getInstance(this);
		deviceMonitorControl.init(this);
		deviceMonitorControl.setDeviceListChangedCallback(this);

		// The task runs on the Timer's own thread. It starts a scan and posts the stop onto the UI
		// handler 7000 ms later, so each 10000 ms cycle scans for about 7 s and rests for about 3
		// s.
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				// The handler field is copied to a local and checked because onDestroy sets it to
				// null. A tick that fires after teardown then returns without starting a scan.
				Handler h = handler;
				if (h == null) {
					return;
				}
				deviceMonitorControl.startMonitor(true);
				h.postDelayed(new Runnable() {
					public void run() {
						deviceMonitorControl.stopMonitor();
					}
				}, 7000);

			}
		};

		timer.schedule(task, 0, 10000);
	}

	private void initView() {
		rootView = (RelativeLayout) findViewById(R.id.rootview);
		deviceCount = (TextView) findViewById(R.id.deviceCount);
		deviceCountLinear = (RelativeLayout) findViewById(R.id.deviceCountLinear);
		deviceCount.setOnClickListener(this);
		findViewById(com.galnetia.pulsea66.R.id.about_menu).setOnClickListener(this);
		// Seeds the badge from the last known scan results before the first new scan reports. The
		// linked lamp's own address is removed so that it is not counted.
		List<BluetoothDevice> list = DeviceMonitorControl.getInstance(this).getArroundDeviceList();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getAddress().equals(macAddress)) {
					list.remove(i);
				}
			}

			if (list.size() > 0) {
				deviceCountLinear.setVisibility(View.VISIBLE);
				deviceCount.setText(" x" + list.size());
			} else {
				deviceCountLinear.setVisibility(View.GONE);

			}

		} else {
			deviceCountLinear.setVisibility(View.GONE);
		}

		mCircleView = (CircleView) findViewById(R.id.control_view);
		mCircleView.setCircleType(CircleView.CircleType.LIGHT);
		mCircleView.setOnCircleProgressDragListener(mCircleProgressDragListener);
		mCircleView.setOnCircleButtonClickListener(mCircleButtonClickListener);

		mVolBottomView = (VolBottomView) findViewById(R.id.control_panel_bottom);
		mVolBottomView.setVolOnClickListener(mVolClick);
		menuBtn = (Button) findViewById(R.id.menu_img);
		menuBtn.setOnClickListener(this);

		bindView();
	}

	private void initData() {
	}

	/**
	 * Called from both initView and onResume, so the switch state, brightness and logo are redrawn
	 * from AppSession and the database each time the screen returns.
	 */
	private void bindView() {

		Log.d(TAG, "isLampOn :" + AppSession.isLampOn() + " isRememberOn :" + AppSession.isRememberOn() + " LampBrightness :"
				+ AppSession.getLampBrightness());

		if (AppSession.isLampOn()) {
			mCircleView.turnOn();
		} else {
			mCircleView.turnOff();
		}
		mCircleView.setProgress(AppSession.getLampBrightness());
		logo = (ImageView) findViewById(R.id.logo_icon);

		Log.d("queryGenericInfo", "" + macAddress);
		BLEDevice device = BLESqlite.getSingleton(this).findDevice(macAddress);
		if (device == null) {
			logo.setImageResource(com.galnetia.pulsea66.R.drawable.logo_solo_icon);
			Log.d("queryGenericInfo", "device is  null");
		} else {
			Log.d("queryGenericInfo", device.getType() + "");
			// the product type decides which logo is shown
			switch (device.getType()) {
			// A type that matches neither case leaves the logo as it already was.
			case 33554448:
				logo.setImageResource(com.galnetia.pulsea66.R.drawable.logo_solo_icon);
				break;
			case 67108880:
				logo.setImageResource(com.galnetia.pulsea66.R.drawable.logo_solo2_icon);
				break;
			}

		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		boolean needReConnect = intent.getBooleanExtra("reconnect", false);

		// A reconnect does not use this new address. It retries the lamp address stored in
		// AppSession.
		macAddress = intent.getStringExtra("macAddress");

		Log.i(TAG, "onNewIntent  ====== need ReConnect = " + intent.getBooleanExtra("reconnect", false));
		if (needReConnect) {
			retry(AppSession.getLampAddress(this));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with unregiestQuit in onStop, so this registration is only active while the
		// screen is visible.
		regiestQuit();
		bindView();
	}

	/**
	 * Drag events often repeat a value, so only changes are written. For example, a drag that
	 * reports 40, 40, 41 sends two commands, not three.
	 */
	private void changeLampBrightness(int progress) {
		if (mPrevProgress != progress) {
			AppSession.setLampBrightness(progress);
			mPrevProgress = progress;
			RespResult result = mManager.setLampBrightness(255, progress);
			checkGatt(result, this);
		}
	}

	private void setVolUpDown(boolean up) {
		if (up) {
			RespResult result = mManager.setVolUp();
			checkGatt(result, this);
		} else {
			RespResult result = mManager.setVolDown();
			checkGatt(result, this);
		}
		// After the volume command, CHANGE_SOUND is also reported to ActionHandler, whether the
		// volume went up or down.
		ActionHandler.getInstance(this);
		ActionHandler.doAction(ActionHandler.ActionEnum.CHANGE_SOUND);
	}

	private void setLampOnOff(boolean switchToOn) {
		RespResult result;
		if (switchToOn) {
			result = mManager.lampSwitchToOn();
			checkGatt(result, this);
			mCircleView.turnOn();
			ActionHandler.getInstance(this);
			ActionHandler.doAction(ActionHandler.ActionEnum.TURN_ON_LIGHT);
		} else {
			result = mManager.lampSwitchToOff();
			checkGatt(result, this);
			mCircleView.turnOff();
			ActionHandler.getInstance(this);
			ActionHandler.doAction(ActionHandler.ActionEnum.TURN_OFF_LIGHT);
		}
		AppSession.setLampOn(switchToOn);
		// The stored brightness is reapplied after the switch, because turnOn and turnOff may
		// redraw the circle.
		mCircleView.setProgress(AppSession.getLampBrightness());
	}

	private void setRememberLamp(boolean switchToRemember) {
		Log.d(TAG, "setRememberLamp switch to " + switchToRemember);
		// When AppSession asks for it, the memory prompt is opened before the remember command is
		// sent.
		if (AppSession.isShowMemory()) {
			Intent intent = new Intent(this, PromptActivity.class);
			intent.putExtra("type", PromptActivity.TYPE.MEMORY);
			startActivity(intent);
		}
		if (switchToRemember) {
			RespResult result = mManager.setLampRememberOn();
			checkGatt(result, this);
			AppSession.setRememberOn(true);
		} else {
			RespResult result = mManager.setLampRememberOff();
			checkGatt(result, this);
			AppSession.setRememberOn(false);
		}
		AppSession.setRememberOn(switchToRemember);
	}

	private VolBottomView.VolOnClickListener mVolClick = new VolBottomView.VolOnClickListener() {

		@Override
		public void onRightLongClick() {
			setVolUpDown(true);
		}

		@Override
		public void onRightClick() {
			setVolUpDown(true);
		}

		@Override
		public void onLeftLongClick() {
			setVolUpDown(false);
		}

		@Override
		public void onLeftClick() {
			setVolUpDown(false);
		}
	};

	private CircleView.CircleProgressDragListener mCircleProgressDragListener = new CircleView.CircleProgressDragListener() {

		@Override
		public void onProgressDrag(float progress) {
			changeLampBrightness((int) (progress));
		}

		@Override
		public void onDragFinish(float progress) {
			// The final drag value also goes through the duplicate check. CHANGE_LIGHT is reported
			// once per drag, not once per step.
			changeLampBrightness((int) (progress));
			ActionHandler.getInstance(ControlPannelActivity.this);
			ActionHandler.doAction(ActionHandler.ActionEnum.CHANGE_LIGHT);
		}
	};

	private CircleView.CircleButtonClickListener mCircleButtonClickListener = new CircleView.CircleButtonClickListener() {

		@Override
		public void onTopButtonClick(float progress) {
		}

		@Override
		public void onBottomButtonCLick(float progress) {
		}

		@Override
		public void onSwitchButtonClick(boolean onOrOff) {
			// The argument is ignored. The new state is always the opposite of AppSession's stored
			// state, so the switch toggles from what was last saved.
			setLampOnOff(!AppSession.isLampOn());
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.menu_img) {
			showMenuPopWindow();
		} else if (id == R.id.deviceCount) {
			// The badge is disabled before the jump so that a quick double tap cannot start the
			// device list twice. jumpToSecond turns it back on.
			deviceCount.setEnabled(false);
			jumpToSecond();
		} else if (id == com.galnetia.pulsea66.R.id.about_menu) {
			toAboutActivity();
		}

	}

	private void showMenuPopWindow() {

		// Without a stored record for macAddress the type last read from the lamp is used.
		BLEDevice device = BLESqlite.getSingleton(this).findDevice(macAddress);
		int productId = device != null ? device.getType() : mManager.getDeviceType();

		menuWindow = new SettingsMenuPopupWindow(productId, this, new SettingsMenuPopupWindow.MenuListener() {

			@Override
			public void onItemClick(SettingsMenuPopupWindow.MenuItem item) {

				if (item != null) {
					if (item == SettingsMenuPopupWindow.MenuItem.About) {
						toAboutActivity();
					} else if (item == SettingsMenuPopupWindow.MenuItem.PersonalCenter) {
						Intent intent = new Intent("com.galnetia.action.cloud.UCenter");
						intent.putExtra("ucenter_from", "A66");
						startActivity(intent);
					} else if (item == SettingsMenuPopupWindow.MenuItem.BrightnessMemory) {
						setRememberLamp(AppSession.isRememberOn() ? false : true);
					} else if (item == SettingsMenuPopupWindow.MenuItem.Settings) {
						Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
						startActivity(intent);
					} else if (item == SettingsMenuPopupWindow.MenuItem.SwitchDevice) {
						Intent intent = new Intent();
						intent.setAction("com.galnetia.switchdevice");
						intent.putExtra("isfromMenu", true);
						intent.putExtra("isFromA66", true);
						startActivity(intent);
						ControlPannelActivity.this.overridePendingTransition(com.galnetia.pulsea66.R.anim.in_from_down,
								com.galnetia.pulsea66.R.anim.no_move);

					}
				}
			}

			@Override
			public void dissMiss() {
				// Closing the popup restores the menu button's normal background.
				menuBtn.setBackgroundResource(com.galnetia.pulsea66.R.drawable.btn_menu_normal);
			}

		});
		menuWindow.showAsDropDown(findViewById(R.id.title_container));

	}

	private void toAboutActivity() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	@Override
	protected boolean canFinish() {
		// Reports false to the base activity's canFinish check.
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregiestQuit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is cancelled and pending found-device messages are dropped before handler is
		// cleared. After that, onDeviceChanged and any late timer tick find it null and do
		// nothing.
		timer.cancel();
		handler.removeMessages(MESSAGE_FOUNDDEVICE);
		handler = null;

		unregisterReceiver(receiver);

	}

	public void jumpToSecond() {
		Intent in = new Intent();

		in.putExtra("linkedMacAddress", macAddress);
		in.putParcelableArrayListExtra("currentDevices", DeviceMonitorControl.getInstance(this).getArroundDeviceList());
		in.setClass(this, DevicesListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("front", "First");
		in.putExtras(bundle);
		startActivityForResult(in, REQUESTCODE);
		deviceCount.setEnabled(true);

	}

	@Override
	public void onDeviceChanged(List<BluetoothDevice> devices) {
		for (BluetoothDevice device : devices) {
			Log.w("ondevicechanged", device.getName() + "   :" + device.getAddress());
		}

		Message message = Message.obtain();
		// The latest scan is kept in currentDevices. The message carries the caller's own list,
		// which handleMessage casts to an ArrayList, so callers must pass one.
		currentDevices.clear();
		currentDevices.addAll(devices);
		message.obj = devices;
		message.what = MESSAGE_FOUNDDEVICE;
		if (handler != null) {
			handler.sendMessage(message);
		}

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_FOUNDDEVICE:
				ArrayList<BluetoothDevice> devices = (ArrayList<BluetoothDevice>) msg.obj;
				int count = 0;
				// Counts every device except the lamp this panel controls. For example, three
				// devices, one of them at macAddress, show " x2".
				for (BluetoothDevice d : devices) {
					if (!d.getAddress().equals(macAddress)) {
						count++;
					}
				}

				deviceCount.setText(" x" + count);
				if (count > 0) {
					deviceCountLinear.setVisibility(View.VISIBLE);
					// The animation plays only when the count differs from the last animated
					// count. Dropping to zero does not reset deviceCountTemp, so a sequence of 2,
					// then 0, then 2 animates only the first time.
					if (count != deviceCountTemp) {
						FoundDeviceAnimation.showFoundDeviceAnimation(deviceCountLinear, ControlPannelActivity.this);
						deviceCountTemp = count;

					}
				} else {
					deviceCountLinear.setVisibility(View.GONE);
				}

				Intent intent = new Intent();
				intent.setAction(ACTION);

				// Other screens receive the raw scan list, including the linked lamp, under
				// INTENT_KEY.
				intent.putParcelableArrayListExtra(INTENT_KEY, devices);

				sendBroadcast(intent);

				break;

			}
		}
	};
	public int deviceCountTemp = 0;
	private ImageView logo;

}
