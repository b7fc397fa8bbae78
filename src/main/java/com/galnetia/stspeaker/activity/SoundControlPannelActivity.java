/*
 * Shows a speaker volume panel: a circular dial sets the volume and toggles mute, a logo reflects
 * the connected product type, and buttons lead to settings, a menu popup and the light panel. The
 * UI is built in onCreate when the connection manager has finished starting up; otherwise it is
 * built after a loading screen, when onQueryDeviceInfoFinish arrives. Dial drags put the newest
 * volume into volumeQueue and post message 100 to a private HandlerThread, whose handler writes
 * that volume to the speaker service. Mute toggles write at once and then repeat the write 200 ms
 * later on the same thread.
 */
package com.galnetia.stspeaker.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galnetia.pulsea66.ActionHandler;
import com.galnetia.stspeaker.NodeInfo;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.SLApplication;
import com.galnetia.stspeaker.manager.AppManager;
import com.galnetia.stspeaker.manager.connect.activity.BaseConnectActivity;
import com.galnetia.stspeaker.service.SLSpeakerService;
import com.galnetia.stspeaker.service.response.RespResult;
import com.galnetia.stspeaker.widget.CircleView;
import com.galnetia.stspeaker.widget.SettingsMenuPopupWindow;
import com.galnetia.stspeaker.widget.ThTextView;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SoundControlPannelActivity extends BaseConnectActivity {
	
	Button btn_menu, btn_setting;
	LinearLayout ll_light;
	ThTextView tv_sound;
	ThTextView printView;
	SettingsMenuPopupWindow menuWindow;
	private Runnable watchDog, handshake;
	private SLSpeakerService speakerSer = null;
	private RespResult rsp = null;
	CircleView volumeDial = null;
	/**
	 * Address passed to every mute write in this class; volume writes use the address carried in
	 * VolumeInfo instead.
	 */
	private int addrBroadCast = -1;
	/**
	 * mLoading is set while the loading screen is up, and refreshData leaves the dial's on/off
	 * state alone while it is true; mIsRestoredToTop is set by onNewIntent.
	 */
	private boolean mLoading = false, mIsRestoredToTop;
	private Runnable setTimer = null;
	/**
	 * Holds at most one pending volume, because the drag listener clears it before adding; both
	 * the drag listener and the work thread lock on it.
	 */
	private Queue<VolumeInfo> volumeQueue = new LinkedList<VolumeInfo>();
	boolean isBusy = false;
	AlertDialog.Builder dlgBuilder;
	private ImageView mLogoImage;
	/**
	 * Started in the instance block below, which Java runs before the workThreadHandler
	 * initializer because instance initializers run in textual order; an unstarted thread has no
	 * looper to hand to the Handler.
	 */
	private HandlerThread mWorkHandlerThread = new HandlerThread("SoundControl Thread");
	{
		mWorkHandlerThread.start();
	}
	/**
	 * Runs on its own work thread, so the writes and their pauses keep off the UI thread. Message
	 * 100 sends the queued volume, 500 shows the I/O error, and 2000 reads its obj and does
	 * nothing more.
	 */
	private Handler workThreadHandler = new Handler(mWorkHandlerThread.getLooper()) {
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		};

		@Override
		public void handleMessage(Message msg) {
			Log.i("GALNETIA", "====== handleMessage = " + msg.what);
			VolumeInfo volumeInfo;
			switch (msg.what) {
			case 2000: {
				String registionId = (String) msg.obj;
				break;
			}
			case 500: {
				showCommuctionIOErrorOnUIThread();
				break;
			}
			case 100:
				synchronized (volumeQueue) {
					// poll returns null when an earlier message or a nested setSpeakerVolume call
					// already sent the latest value, so surplus 100 messages do nothing.
					volumeInfo = volumeQueue.poll();
				}
				if (volumeInfo != null) {
					setSpeakerVolume(volumeInfo);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onStop() {
		Log.i("GALNETIA", "SoundControlPannelActivity onStop");
		super.onStop();
		
	}

	@Override
	protected void onPause() {
		Log.i("GALNETIA", "SoundControlPannelActivity onPause");
		super.onPause();
		// Stops pending watchdog and handshake runs on the work thread while the panel is not in
		// front.
		workThreadHandler.removeCallbacks(watchDog);
		workThreadHandler.removeCallbacks(handshake);
	}

	@Override
	protected void onResume() {
		Log.i("GALNETIA", "SoundControlPannelActivity onResume");
		super.onResume();
		// Re-syncs the dial with the cached volume of the first device whenever the panel comes
		// back.
		// Skipped until initUi has built the views.
		if (volumeDial != null) {
			volumeDial.setProgress(getSpeakerVolumeFromPos(0));
			refreshData();
		}
	}
	@Override
	public void refreshData(){
		// The logo is chosen first by group (single light, audio box, other) and then by the first
		// node's product id; ids outside the listed cases keep the current image.
		if(speakerSer.isSingleLight()){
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
		}else if(speakerSer.isAudioBox()){
			mLogoImage.setImageResource(R.drawable.icon_pulse_link);
		}else{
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
		btn_setting.setEnabled(true);
		btn_setting.setClickable(true);
		volumeDial.initIsAudiobox();
		btn_setting.setBackgroundResource(R.drawable.settng_menu);
		if (!mLoading) {
			// Mute values other than 0 and 1 leave the dial as it is.
			int mute = getMainSoundMute();
			if (mute == 0) {
				volumeDial.turnOn();
			}
			if (mute == 1) {
				volumeDial.turnOff();
			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving with Back tears down the speaker service and the connection manager, then exits
		// the whole app rather than just this screen.
		SLSpeakerService.getInstance().shutDown();
		mSLConnectManager.shutdown();
		AppManager.getAppManager().AppExit(this);
	}

	@Override
	protected void onDestroy() {
		Log.i("GALNETIA", "SoundControlPannelActivity onDestroy");
		super.onDestroy();
		workThreadHandler.removeCallbacks(watchDog);
		workThreadHandler.removeCallbacks(handshake);
		watchDog = null;
		handshake = null;
		// quitSafely still runs messages that are already due but drops delayed ones, such as a
		// pending setTimer repeat, and then ends the thread.
		mWorkHandlerThread.quitSafely();
		if (volumeDial != null) {
			Log.d("GALNETIA", "SoundControlPannelActivity onDestroy volumeDial recycle");
			volumeDial.recycle();
			volumeDial= null;
		}
		if (menuWindow != null) {
			menuWindow.dismiss();
			menuWindow = null;
		}
		// On API 19 and up, if onNewIntent saw FLAG_ACTIVITY_REORDER_TO_FRONT and this activity is
		// not the task root, the task is moved back to the front without user action.
		if (Build.VERSION.SDK_INT >= 19) {
			if (!isTaskRoot() && mIsRestoredToTop) {
				ActivityManager tasksManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				tasksManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("GALNETIA", "SoundControlPannelActivity onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_controlpannel_sound_eui);
		dlgBuilder = new AlertDialog.Builder(this);
		speakerSer = SLSpeakerService.getInstance();

		regiestQuit();
		// Both paths end in initUi, either directly here or through onQueryDeviceInfoFinish after
		// loading; findSLSpeaker is called only when the manager has not begun, so a scan already
		// under way is not restarted.
		if(mSLConnectManager.isCompleteStartup()){
			initUi();
		}else{
			mLoading = true;
			startLoading();
			if(mSLConnectManager.isNotStart()){
				mSLConnectManager.findSLSpeaker();
			}
		}
	}

	@Override
	public void onQueryDeviceInfoFinish() {
		// runOnUiThread makes finishLoading and initUi run on the UI thread, whichever thread
		// delivers this callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finishLoading();
				initUi();
			}
		});
	}
	

	public void ButtononClick(View view){

	}

	@Override
	protected void initUi() {
		btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_setting = (Button) findViewById(R.id.btn_setting);
		ll_light = (LinearLayout) findViewById(R.id.ll_light);
		tv_sound = (ThTextView) findViewById(R.id.tv_sound);
		mLogoImage = (ImageView) findViewById(R.id.logo_icon);

		volumeDial = (CircleView) findViewById(R.id.DialSeekBar);
		volumeDial.setCircleType(CircleView.CircleType.SOUND);

		btn_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("GALNETIA", "Click btn_menu and show menuWindow");
				// The popup is built once and reused, and its dismiss listener is set again on
				// each show; the settings button stays hidden until dismissal restores it.
				if (menuWindow == null) {
					menuWindow = new SettingsMenuPopupWindow(SoundControlPannelActivity.this, 1);
				}
				menuWindow.showAsDropDown(findViewById(R.id.control_actionbar));
				menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						btn_menu.setBackgroundResource(R.drawable.btn_menu_normal);
						btn_setting.setVisibility(View.VISIBLE);
					}
				});
				btn_setting.setVisibility(View.GONE);
			}
		});

		btn_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("GALNETIA", "Click btn_setting and go to SettingPlayerActivity");
				Intent intent = new Intent();
				intent.setClass(SoundControlPannelActivity.this.getApplicationContext(), SettingSpeakerActivity.class);
				startActivity(intent);
			}
		});

		ll_light.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("GALNETIA", "Click btn_sound and go to SoundControlPannelActivity");
				Intent intent = new Intent();
				intent.setClass(SoundControlPannelActivity.this.getApplicationContext(), LightControlPannelActivity.class);
				// REORDER_TO_FRONT brings an existing light panel forward instead of creating
				// another one, and this panel then finishes.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				SoundControlPannelActivity.this.finish();
			}
		});

		CircleView.CircleButtonClickListener volumeButtonChangeListener = new CircleView.CircleButtonClickListener(){

			@Override
			public void onTopButtonClick(float progress) {

			}
			@Override
			public void onSwitchButtonClick(boolean onOrOff) {
				// The flag passed in is ignored; turnVolumeOnOrOff works out the new state from
				// the cached mute values.
				turnVolumeOnOrOff();
			}
			@Override
			public void onBottomButtonCLick(float progress) {

			}

		};
		//to change volume
		CircleView.CircleProgressDragListener volumeProgressChangeListener = new CircleView.CircleProgressDragListener(){
			int prevProgress = -1;
			@Override
			public void onProgressDrag(float progress) {
				if(prevProgress != progress){
					Log.i("GALNETIA","====== volumeProgressChangeListener onProgressDrag brightness = " 
							+progress);
					// Every dial value is sent with address -1.
					VolumeInfo info = new VolumeInfo((int)progress, -1L);
					synchronized (volumeQueue) {
						// Clearing first keeps only the newest value: drags to 40, 45 and 50 while
						// the work thread is busy leave just 50 queued, and the extra 100 messages
						// find the queue empty.
						if (volumeQueue.size() > 0) {
							volumeQueue.clear();
						}
						volumeQueue.add(info);
						Message volumeMsg = workThreadHandler.obtainMessage(100);
						volumeMsg.sendToTarget();
					}
				}
			}

			@Override
			public void onDragFinish(float progress) {
				Log.i("GALNETIA","====== volumeProgressChangeListener onDragFinish brightness = " 
						+progress);
				SLApplication.doAction(ActionHandler.ActionEnum.CHANGE_SOUND);
			}
		};
		volumeDial.setOnCircleProgressDragListener(volumeProgressChangeListener);
		volumeDial.setOnCircleButtonClickListener(volumeButtonChangeListener);
		// Starts the dial at the first cached device's volume, or at 70 when no device is cached.
		volumeDial.setProgress(getSpeakerVolumeFromPos(0));
		refreshData();
	}

	public void turnVolumeOnOrOff() {
		Log.i("GALNETIA", "Click btn_onoff and set Sound Mute unMute");
		// getMainSoundMute reports 0 when the active nodes disagree, so a mixed state is toggled
		// to muted.
		int mute = getMainSoundMute();
		Log.i("GALNETIA", "setOnClickListener Msater PreMute = " + mute);
		if (mute == 0)// set mute
		{
			// This write runs on the caller's thread; the timer created below repeats the same
			// command 200 ms later on the work thread.
			rsp = speakerSer.setSoundMute(addrBroadCast, 1);
			if (!rsp.isWriteSuccess()) {
				showCommuctionIOErrorOnUIThread();
			}
			volumeDial.turnOff();
			// Cancelling an earlier timer first means only the latest toggle is repeated: muting
			// and then unmuting within 200 ms sends a single delayed unmute.
			if (setTimer != null) {
				workThreadHandler.removeCallbacks(setTimer);
				setTimer = null;
			}
			createSetSoundDelayOffTimer();
			SLApplication.doAction(ActionHandler.ActionEnum.TURN_OFF_SOUND);
		}
		if (mute == 1)// set unmute
		{
			rsp = speakerSer.setSoundMute(addrBroadCast, 0);
			if (!rsp.isWriteSuccess()) {
				showCommuctionIOErrorOnUIThread();
			}
			volumeDial.turnOn();
			if (setTimer != null) {
				workThreadHandler.removeCallbacks(setTimer);
				setTimer = null;
			}
			createSetSoundDelayOnTimer();
			SLApplication.doAction(ActionHandler.ActionEnum.TURN_ON_SOUND);
		}
	}

	private void createSetSoundDelayOnTimer() {
		setTimer = new Runnable() {
			@Override
			public void run() {
				Log.i("GALNETIA", "****** SetLightDelayOnTimer ******");
				rsp = speakerSer.setSoundMute(addrBroadCast, 0);
				if (!rsp.isWriteSuccess()) {
					showCommuctionIOErrorOnUIThread();
				}
				// Clearing setTimer lets the next toggle see that no repeat is pending.
				workThreadHandler.removeCallbacks(setTimer);
				setTimer = null;
			}
		};
		workThreadHandler.postDelayed(setTimer, 200);
	}

	private void createSetSoundDelayOffTimer() {
		setTimer = new Runnable() {
			@Override
			public void run() {
				Log.i("GALNETIA", "****** SetSoundDelayOffTimer ******");
				rsp = speakerSer.setSoundMute(addrBroadCast, 1);
				if (!rsp.isWriteSuccess()) {
					showCommuctionIOErrorOnUIThread();
				}
				workThreadHandler.removeCallbacks(setTimer);
				setTimer = null;
			}
		};
		workThreadHandler.postDelayed(setTimer, 200);
	}
	/*
	 * To set speaker volume
	 */
	private void setSpeakerVolume(VolumeInfo info){
		// Runs on the work thread. After the write, any value queued in the meantime is sent by a
		// recursive call; once the queue is empty a broadcast unmute is written, so moving the
		// dial also unmutes.
		rsp = speakerSer.setSoundVolume(info.address,info.progress);
		if (!rsp.isWriteSuccess()) {
			showCommuctionIOErrorOnUIThread();
		}
		synchronized (volumeQueue) {
			info = volumeQueue.poll();
		}
		if (info != null) {
			isBusy = true;
			setSpeakerVolume(info);
		}
		else {
			rsp = speakerSer.setSoundMute(addrBroadCast, 0);
			if (!rsp.isWriteSuccess()) {
				showCommuctionIOErrorOnUIThread();
			}

			isBusy = false;

		}
		// Each call sleeps 150 ms after its own work, and nested calls add their own pauses, so
		// two values sent in one pass hold the thread about 300 ms before it takes the next
		// message.
		try {
			Thread.sleep(150);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	private int getSpeakerVolumeFromPos(int position) {
		// position must be within mInitDevicelist, otherwise get throws; an empty list gives the
		// default of 70.
		int volume = 70;
		if (speakerSer.mInitDevicelist.size() > 0) {
			volume = speakerSer.mInitDevicelist.get(position).getSpeakerVolume1();
		}

		return volume;
	}

	private int getMuteFromPos(int position) {
		int mute = 0;
		if (speakerSer.mInitDevicelist.size() > 0) {
			mute = speakerSer.mInitDevicelist.get(position).getSpeakerMute();
		}
		return mute;
	}
	private int getMainSoundMute() {

		// Worked case: first device mute 1 with active nodes [1,1] gives index 2, equal to the
		// size, so 1 is returned; with [1,0] index is 1 and 0 is returned; with no active nodes 0
		// equals 0 and the first device's value is kept.
		int index = 0;
		int mMute = getMuteFromPos(0);
		List<NodeInfo> activedNodes = speakerSer.getActivedNodes();
		if (activedNodes.size() > 0) {
			for (int i = 0; i < activedNodes.size(); i++) {
				int mute = activedNodes.get(i).getSpeakerMute();
				if (mMute == mute) {
					index++;
				}
			}
		}

		// nodes disagree on mute state: treat as unmuted
		if (index != activedNodes.size()) {
			mMute = 0;
		}

		return mMute;
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// FLAG_ACTIVITY_REORDER_TO_FRONT is a positive single bit, so the masked value is above
		// zero exactly when the flag is set.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) > 0) {
			mIsRestoredToTop = true;
		}
	}
	/**
	 * Holds one dial value and the address it is written to.
	 */
	class VolumeInfo{
		public int progress;
		public long address;
		public VolumeInfo(int progress,long address){
			this.progress = progress;
			this.address = address;
		}
	}

}
