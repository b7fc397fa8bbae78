/*
 * Lets the user queue new speaker nodes by scanning a QR code or typing an eight-digit hex
 * address, then adds each queued node to the system through SLSpeakerFunction. Queued addresses
 * live in mNewDevicelist and are also recorded in AddDeviceDao under the address from
 * SLSmartSpeakerConfig.getBtAddress(). An add starts in onAddNewDeviceStart with workThreadHandler
 * as the reply target. An ADD_NEW_DEVICE_RSP success then runs systemDataInit on a background
 * thread, and SYSTEM_DATA_INIT_RSP finishes the add by looking for the node in the service's init
 * list. DAO broadcasts move a progress bar with maximum 5, and a guide overlay found by the tag
 * "GuideViewLayout" is swapped in the main layout at each guide step.
 */
package com.galnetia.stspeaker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galnetia.cloud.dao.AddDeviceDao;
import com.galnetia.cloud.dao.DaoManager;
import com.galnetia.stspeaker.AddActionState;
import com.galnetia.stspeaker.Bluetooth2Device;
import com.galnetia.stspeaker.Bluetooth2DeviceSqlite;
import com.galnetia.stspeaker.NodeInfo;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.SLSmartSpeakerConfig;
import com.galnetia.stspeaker.adapter.NewDeviceListAdapter;
import com.galnetia.stspeaker.listener.AddNewDeviceListener;
import com.galnetia.stspeaker.listener.RemoveDeviceListener;
import com.galnetia.stspeaker.manager.connect.activity.BaseConnectActivity;
import com.galnetia.stspeaker.service.SLSpeakerService;
import com.galnetia.stspeaker.service.function.SLSpeakerFunction;
import com.galnetia.stspeaker.util.GuideUtil;
import com.galnetia.stspeaker.widget.AddDeviceProgressDialog;
import com.galnetia.stspeaker.widget.AddDeviceResultDialog;
import com.galnetia.stspeaker.widget.CommonDialog;
import com.galnetia.stspeaker.widget.GuideViewLayout;
import com.galnetia.stspeaker.widget.InputNewAddressDialog;
import com.galnetia.stspeaker.widget.RemoveScanDeviceDialog;
import com.galnetia.stspeaker.widget.SettingsMenuPopupWindow;
import com.galnetia.stspeaker.widget.ThTextView;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingAddDeviceActivity extends BaseConnectActivity implements
		AddNewDeviceListener, RemoveDeviceListener,
		AddDeviceResultDialog.OnClickDialogReLinkListener {

	private String TAG = "SettingAddDeviceActivity";

	private Button btn_menu;
	private NewDeviceListAdapter mDeviceAdapter;

	private RelativeLayout rl_back;
	private SettingsMenuPopupWindow menuWindow;

	private ListView lv_device;
	private LinearLayout ll_input, rl_camera;
	

	private AddDeviceProgressDialog infoDialog;
	private CommonDialog cameraOpenFailedDialog;

	private boolean mPreProcess = false;
	/**
	 * Address of the node in the current add attempt, set in onAddNewDeviceStart; the response
	 * handlers and a re-link request rebuild its hex text from it.
	 */
	private long new_device_addr;
	/**
	 * Set when the address is already pending; reset at the start of every addNewDeviceAddr call.
	 */
	private boolean mIsFailAddr = false;

	private SLSpeakerService speakerSer = null;
	private SLSpeakerFunction speakerFun = null;
	private ProgressBar mProgressBar;
	/**
	 * Pending entries have the form "AD:" plus eight upper-case hex digits, and become "XD:" plus
	 * the same digits when an add fails; refreshNewDeviceListData follows each change.
	 */
	public ArrayList<String> mNewDevicelist = new ArrayList<String>();

	private Context mContext;

	private AddDeviceDao mAddDeviceDao;

	private ThTextView printView;
	private Toast toast;

	private ViewGroup mainLayout;
	
	private ImageView iv_back;
	@Override
	protected void onStart() {
		// Registered here and unregistered in onStop, so progress broadcasts reach the dialog only
		// while the activity is started.
		IntentFilter ff = new IntentFilter();
		ff.addAction(AddDeviceDao.deviceState);
		registerReceiver(mStateReceiver, ff);
		super.onStart();
	}

	@Override
	protected void onResume() {

		Log.i(TAG, "SettingAddDeviceActivity onResume");

		super.onResume();
		// Before auto-connect finishes, onQueryDeviceInfoFinish attaches the layout listener
		// instead.
		if(isAtuoConnectFinish()){
			// 查询到有设备信息的时候才进入添加新等
			addOnGlobalLayoutListener();
		}
	}
	
	
		
	/**
	 * Posts a 300 ms delayed rebuild of the guide overlay for the given step: removes any existing
	 * overlay, restarts the guide with GuideUtil.beginGuide, then adds the overlay for that step.
	 * Step_Three anchors to the add control of the first list row, so the list needs a visible row
	 * by then; other step values add nothing.
	 */
	private void resumeGuideUi(final GuideViewLayout.GuideStep step){
		workThreadHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(mainLayout.getChildCount()>0){
					mainLayout.removeView(mainLayout.findViewWithTag("GuideViewLayout"));
					GuideUtil.beginGuide();
					Log.i(TAG, "resumeGuideUi onGlobalLayout");
					switch (step) {
					case Step_Begin:
						mainLayout.addView(new GuideViewLayout(SettingAddDeviceActivity.this, mainLayout.findViewById(R.id.guide_title),GuideViewLayout.GuideStep.Step_Begin));
						break;
					case Step_One:
						mainLayout.addView(new GuideViewLayout(SettingAddDeviceActivity.this, mainLayout.findViewById(R.id.add_device_bottom),GuideViewLayout.GuideStep.Step_One));
						break;
					case Step_Three:
						mainLayout.addView(new GuideViewLayout(SettingAddDeviceActivity.this, lv_device.getChildAt(0).findViewById(R.id.ll_add),GuideViewLayout.GuideStep.Step_Three));
						break;
					case Step_End:
						mainLayout.addView(new GuideViewLayout(SettingAddDeviceActivity.this, mainLayout,GuideViewLayout.GuideStep.Step_End));
						break;
					default:
						break;
					}
				}
			}
		}, 300);
	}
	
	/**
	 * On each layout pass where the adapter has rows, the guide is showing and step three is
	 * active, replaces the overlay with a Step_Three overlay anchored to the first row's add
	 * control, 500 ms later. The listener stays attached, so later layout passes can post the
	 * overlay again.
	 */
	private void addOnGlobalLayoutListener(){
		lv_device.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(mDeviceAdapter.getCount()>0 &&  GuideUtil.isShowGuide() && GuideUtil.getStepThreeIsShow() ){
					final ViewGroup mainLayout=  (ViewGroup) findViewById(R.id.add_device_main);
					if(mainLayout.getChildCount()>0){
						mainLayout.removeView(mainLayout.findViewWithTag("GuideViewLayout"));
					}
					workThreadHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mainLayout.addView(new GuideViewLayout(SettingAddDeviceActivity.this, 
										lv_device.getChildAt(0).findViewById(R.id.ll_add),GuideViewLayout.GuideStep.Step_Three));
						}
					}, 500);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		Log.i(TAG, "SettingAddDeviceActivity onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);
		mainLayout=  (ViewGroup) findViewById(R.id.add_device_main);
		// The application context is used for strings and the adapter; dialogs are built with the
		// activity because they need its window.
		mContext = getApplicationContext();
		mAddDeviceDao = DaoManager.getInstance().getAddDeviceDao();
		speakerSer = SLSpeakerService.getInstance();
		speakerFun = SLSpeakerFunction.getInstance();
		autoConnect();
		
	}

	@Override
	protected void initUi() {
		Log.w("speakerSer>>>>", speakerSer.getNodeInfo(0).getProducetId() + "");
		initLayout();
		if (SLSmartSpeakerConfig.fromMainActivity) {

		}
		
		// Shows the Step_Begin overlay when GuideUtil decides the guide should appear
		// automatically, replacing any earlier overlay.
		final ViewGroup mainLayout=  (ViewGroup) findViewById(R.id.add_device_main);
		
		if(GuideUtil.isAutoShowGuide(SettingAddDeviceActivity.this)){
			if(mainLayout.getChildCount()>0){
				mainLayout.removeView(mainLayout.findViewWithTag("GuideViewLayout"));
			}
			mainLayout.addView(new GuideViewLayout(SettingAddDeviceActivity.this, findViewById(R.id.guide_title),GuideViewLayout.GuideStep.Step_Begin));
		}
		
		
		// Tapping the guide title restarts the guide at Step_One, anchored to the
		// add_device_bottom view.
		View guideTitle=findViewById(R.id.guide_title_layout);
		guideTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
    			GuideUtil.beginGuide();
    			if(mainLayout.getChildCount()>0){
					mainLayout.removeView(mainLayout.findViewWithTag("GuideViewLayout"));
				}
				mainLayout.addView(new GuideViewLayout(SettingAddDeviceActivity.this, mainLayout.findViewById(R.id.add_device_bottom),GuideViewLayout.GuideStep.Step_One));
				
			}
		});
		
		
	}
	
	@Override
	public void onQueryDeviceInfoFinish() {
		super.onQueryDeviceInfoFinish();
		// The listener touches views, so it is attached on the UI thread.
		this.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				addOnGlobalLayoutListener();
				
			}
		});
	}

	/**
	 * Binds the views, reloads mNewDevicelist from the DAO, and wires the scan, input and menu
	 * buttons. The back image depends on the product id of node 0; ids other than 5, 3 and -1 keep
	 * the layout's own image.
	 */
	private void initLayout() {
		iv_back=(ImageView) findViewById(R.id.iv_back);
		
		int id=speakerSer.getNodeInfo(0).getProducetId();
		switch (id) {
		case 5:
			iv_back.setImageResource(R.mipmap.pulsewave_backlight);
			break;
		case 3:
			iv_back.setImageResource(R.mipmap.pulse2_backlight);
			break;
		case -1:
			iv_back.setImageResource(R.drawable.light);
			break;
		}
		
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		lv_device = (ListView) findViewById(R.id.lv_device);
		mDeviceAdapter = new NewDeviceListAdapter(mContext, this);
		mDeviceAdapter.setListener(this);
		lv_device.setAdapter(mDeviceAdapter);

	
		// Clearing before the reload stops a repeated call from duplicating stored entries.
		if (mNewDevicelist.size() != 0) {
			mNewDevicelist.clear();
		}
		addDeviceInfo();

		Log.i(TAG, "SettingAddDeviceActivity .....");
	
		// rl_back shows only while nothing is pending; addNewDeviceAddr hides it when the first
		// entry is queued.
		if (mNewDevicelist.size() == 0) {
			rl_back.setVisibility(View.VISIBLE);
		}

		rl_camera = (LinearLayout) findViewById(R.id.ll_camera);
		rl_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any guide overlay is removed before the scanner opens.
				final ViewGroup mainLayout=  (ViewGroup) findViewById(R.id.add_device_main);
				if(mainLayout.getChildCount()>0)
					mainLayout.removeView(mainLayout.findViewWithTag("GuideViewLayout"));
				startScanNewDevice();
			}
		});
		ll_input = (LinearLayout) findViewById(R.id.ll_input);
		ll_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any guide overlay is removed before the input dialog opens.
				final ViewGroup mainLayout=  (ViewGroup) findViewById(R.id.add_device_main);
				if(mainLayout.getChildCount()>0)
					mainLayout.removeView(mainLayout.findViewWithTag("GuideViewLayout"));
				popupInputConnectCodeDialog();
			}
		});

		btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG,
						"SettingAddDeviceActivity Click btn_menu and go to menuWindow");
				// A new popup is built on every tap; the button shows its cancel image while the
				// popup is open and goes back to normal on dismiss.
				menuWindow = new SettingsMenuPopupWindow(
						SettingAddDeviceActivity.this, 4);
				menuWindow.showAsDropDown(findViewById(R.id.control_actionbar));

				menuWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								btn_menu.setBackgroundResource(R.drawable.btn_menu_normal);
							}
						});
				btn_menu.setBackgroundResource(R.drawable.menu_cancel);
			}
		});
	}

	/**
	 * Appends every address the DAO returns for the current getBtAddress() value, then refreshes
	 * the adapter; the caller clears the list first.
	 */
	private void addDeviceInfo() {

		List<String> mScanDevicelist = mAddDeviceDao
				.findAllDevice(SLSmartSpeakerConfig.getBtAddress());

		for (String addr : mScanDevicelist) {
			mNewDevicelist.add(addr);
		}
		mDeviceAdapter.refreshNewDeviceListData();
	}

	public ListView getListView() {
		return lv_device;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "SettingAddDeviceActivity onKeyDown keyCode = " + keyCode
				+ ", mPreProcess = " + mPreProcess);
		Intent intent = new Intent();
		// Back with mPreProcess set clears the flag and opens the light control panel; the key
		// still goes to super.onKeyDown either way.
		if (keyCode == KeyEvent.KEYCODE_BACK && mPreProcess) {
			mPreProcess = false;
			intent.setClass(getApplicationContext(),
					LightControlPannelActivity.class);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void startScanNewDevice() {
		Intent openCameraIntent = new Intent(this, CaptureActivity.class);
		// onActivityResult does not check the request code, so any result is treated as a scan.
		startActivityForResult(openCameraIntent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			// The scanner returns its text in the "result" extra, and everything after the first
			// "AD:" is taken as the address, e.g. "AD:00A1B2C3" gives "00A1B2C3". Without "AD:",
			// indexOf is -1, so only the first two characters are dropped.
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");

			String str = scanResult.substring(scanResult.indexOf("AD:") + 3,
					scanResult.length());
			addNewDeviceAddr(str, false);

		} else if (resultCode == CaptureActivity.OPEN_CAMERA_FAILED) {
			showOpenCameraFailedDialog();
		}
	}

	private void showOpenCameraFailedDialog() {
		// One dialog is built lazily and reused; a request while it is already showing is ignored.
		if (cameraOpenFailedDialog == null || !cameraOpenFailedDialog.isShowing()) {
			if (cameraOpenFailedDialog == null) {
				cameraOpenFailedDialog = new CommonDialog(SettingAddDeviceActivity.this, R.style.MyDialog);
				cameraOpenFailedDialog.setTitleAndMsg(getString(R.string.camera_start_up_failed_dialog_title),
						getString(R.string.camera_start_up_failed_dialog_msg));
			}
			cameraOpenFailedDialog.show();
		}
	}

	/**
	 * Validates a typed (pre true) or scanned (pre false) address and queues it if it is new.
	 * After upper-casing, the text must be exactly eight hex digits and must not be 00000000 or
	 * FFFFFFFF; otherwise the input or QR error toast appears. An address that is already pending
	 * or already linked gets a toast instead of being queued.
	 */
	private void addNewDeviceAddr(String str, boolean pre) {
		mIsFailAddr = false;

		String mStr;
		str = str.toUpperCase();
		long mTAddr;

		// 判断addr 的格式
		if (str.length() == 8) {
			try {
				// Radix-16 parse; a non-hex character lands in the catch.
				mTAddr = Long.parseLong(str, 16);
			} catch (Exception e) {
				mStr = getString(pre);
				displayTosatInfo(mStr);
				return;
			}
			// "00000000" parses to 0 and "FFFFFFFF" to 0xffffffffL, and both are rejected.
			if (mTAddr == 0 || mTAddr == 0xffffffffL) {
				mStr = getString(pre);
				displayTosatInfo(mStr);
				return;
			}
		} else {
			mStr = getString(pre);
			displayTosatInfo(mStr);
			return;
		}

		// Add device Addr, Start.
		// 2. Speaker is added to system?
		for (int i = 0; i < mNewDevicelist.size(); i++) {
			// "%1$#010X" formats 0xA1B2C3 as "0X00A1B2C3", so the text after "X" is "00A1B2C3",
			// the same form as str. contains() matches both "AD:" and "XD:" entries.
			String value = String.format("%1$#010X", mTAddr);
			String str1 = value.substring(value.indexOf("X") + 1,
					value.length());
			if (mNewDevicelist.get(i).contains(str1)) {
				mStr = String.format(mContext.getString(R.string.has_added),
						str1);
				displayTosatInfo(mStr);
				mIsFailAddr = true;
			}
		}
		if (!mIsFailAddr) {
			// 3. Speaker has linked to master list?
			if (hasLinkedList(str)) {
				mStr = String.format(mContext.getString(R.string.has_linked),
						str);
				displayTosatInfo(mStr);
			} else {
				// 4. Speaker has scan and added list?
				if (!hasScanAddedList("AD:" + str)) {
					// A fresh address is queued as "AD:"+address and recorded in the DAO as
					// stateBegin before the list refreshes.
					mNewDevicelist.add("AD:" + str);
					// add to scan list
					mAddDeviceDao.addDeviceState(str,
							SLSmartSpeakerConfig.getBtAddress(),
							AddActionState.stateBegin.getValue());
					mAddDeviceDao.addMasterCode(
							SLSmartSpeakerConfig.getBtAddress(), null);
					if (mNewDevicelist.size() > 0) {
						rl_back.setVisibility(View.GONE);
					}
					mDeviceAdapter.refreshNewDeviceListData();
				} else {
					if (hasScanAddedList("AD:" + str)) {
						mStr = String.format(
								mContext.getString(R.string.has_added), str);
						displayTosatInfo(mStr);
					}
				}
			}
		}

		// Add device Addr, End.
	}

	/**
	 * Overloads Activity.getString by parameter type; returns the input error text for typed codes
	 * and the QR error text for scans.
	 */
	private String getString(boolean pre) {
		String mStr;
		if (pre) {
			mStr = mContext.getString(R.string.input_err);
		} else {
			mStr = mContext.getString(R.string.qr_err);
		}
		return mStr;
	}

	/**
	 * Exact match, prefix included, so "AD:00A1B2C3" does not match "XD:00A1B2C3".
	 */
	private boolean hasScanAddedList(String addr) {
		boolean tag = false;
		for (int i = 0; i < mNewDevicelist.size(); i++) {
			if (addr.equals(mNewDevicelist.get(i))) {
				tag = true;
				break;
			}
		}
		return tag;
	}

	/**
	 * Parses addr as hex and compares it with the node address of every node in the service's init
	 * list; addr must already be valid hex, which addNewDeviceAddr ensures before calling.
	 */
	private boolean hasLinkedList(String addr) {
		boolean tag = false;
		long mTAddr = Long.parseLong(addr, 16);
		for (int i = 0; i < speakerSer.mInitDevicelist.size(); i++) {
			if (mTAddr == speakerSer.mInitDevicelist.get(i).getNodeAddr()) {
				tag = true;
			}
		}
		return tag;
	}

	/**
	 * True for pending "AD:" entries and false for failed "XD:" ones.
	 */
	private boolean isScanAddedItem(String str) {
		return str.indexOf("AD:") >= 0 ? true : false;
	}

	/**
	 * Each call makes a new long toast and keeps it in the field.
	 */
	private void displayTosatInfo(String str) {
		toast = Toast.makeText(SettingAddDeviceActivity.this, str,
				Toast.LENGTH_LONG);
		toast.show();
	}

	private void displayWaitDialog() {
		onAddDeviceInfo();
	}

	private AddDeviceResultDialog resultDialog = null;

	private void onAddDeviceInfo() {
		Log.i(TAG, "SettingAddDeviceActivity onAddDeviceInfo Popup Window");
		// A new progress dialog is made per attempt; mStateReceiver moves its bar, whose maximum
		// is 5, with the state values from DAO broadcasts.
		infoDialog = new AddDeviceProgressDialog(this, R.style.FullDialog);
		infoDialog.show();
		mProgressBar=(ProgressBar) infoDialog.findViewById(R.id.pb);
		mProgressBar.setMax(5);
	}

	private void onAddDeviceResult() {
		Log.i(TAG, "SettingAddDeviceActivity onAddDeviceResult Popup Window");

		// Builds a new result dialog on every call and registers this activity for its re-link
		// button; callers set its content with updateDisplayInfo straight after, so resultDialog
		// must be assigned here first.
		resultDialog = new AddDeviceResultDialog(
				SettingAddDeviceActivity.this, R.style.MyDialog);
		resultDialog.setOnClickDialogReLinkListener(this);

		WindowManager.LayoutParams layoutParams = resultDialog.getWindow()
				.getAttributes();

		resultDialog.getWindow().setAttributes(layoutParams);
		resultDialog.setCanceledOnTouchOutside(true);
		resultDialog.show();
	}

	private void print(String txt) {
		printView.setText(txt);
	}

	private void popupInputConnectCodeDialog() {
		InputNewAddressDialog inputCode = new InputNewAddressDialog(this,
				R.style.MyDialog2);
		inputCode.setCanceledOnTouchOutside(true);
		// The typed code comes back through onInputConnectCode.
		inputCode.setOnInputConnectCodeListener(this);
		inputCode.show();
	}

	/**
	 * info is extra text that is passed only for entries that are not pending; this activity is
	 * the dialog's remove listener for addr.
	 */
	private void popupRemoveDialog(String info, String addr) {
		RemoveScanDeviceDialog controlerDialog = new RemoveScanDeviceDialog(
				SettingAddDeviceActivity.this, R.style.MyDialog);
		WindowManager.LayoutParams layoutParams = controlerDialog.getWindow()
				.getAttributes();
		controlerDialog.getWindow().setAttributes(layoutParams);
		controlerDialog.setCanceledOnTouchOutside(true);
		controlerDialog.setOnRemoveDeviceListener(this);
		controlerDialog.setDeviceAddr(addr);
		controlerDialog.show();
		if (info != null) {
			controlerDialog.updateDisplayInfo(info);
		}
	}

	// AddNewDeviceListener
	@Override
	public void onAddNewDeviceStart(long addr) {
		Log.d(TAG,"SettingAddDeviceActivity onAddNewDeviceStart mInitNodeCount = "
				+ speakerSer.mInitDevicelist.size());

		// Adding goes ahead only while fewer than eight nodes are initialised; at eight or more,
		// the failed result shows straight away.
		if (speakerSer.mInitDevicelist.size() < 8) {
			new_device_addr = addr;
			// send ADD_NEW_DEVICE_RSP
			Message msg = new Message();
			msg.what = SLSpeakerFunction.ADD_NEW_DEVICE_RSP;
			// msg.obj gets the MAC of the last node in the list that has one, and stays null if
			// none has.
			for(NodeInfo info :speakerSer.mInitDevicelist){
				if(info.getMacAddress() != null){
					msg.obj = info.getMacAddress();
				}
			}
			msg.setTarget(workThreadHandler);
			// A false return shows the communication error; true opens the progress dialog.
			boolean flag = speakerFun.addNewDevice(msg, addr, this);
			if (!flag) {
				showCommuctionIOErrorOnUIThread();
			} else {
				displayWaitDialog();
			}
		} else {
			onAddDeviceResult();
			resultDialog
					.updateDisplayInfo(AddDeviceResultDialog.AddDeviceStyle.AddFailed);
		}
	}

	@Override
	public void onRemoveDeviceItem(String strAddr) {
		Log.d(TAG, "SettingAddDeviceActivity onRemoveDeviceItem strAddr = "+ strAddr);
		String info = null;
		// Failed "XD:" entries get the extra removal text.
		if (!isScanAddedItem(strAddr)) {
			info = mContext.getString(R.string.remove_addfailed_item);
		}
		popupRemoveDialog(info, strAddr);
	}

	@Override
	public void onRemoveDeviceItemDo(String strAddr) {
		// Drops the three-character prefix ("AD:" or "XD:") to get the stored address and deletes
		// its record. The exact prefixed entry is then removed from the list.
		mAddDeviceDao.deleteStateOverDeviceAddress(strAddr.substring(3,strAddr.length()));
		mNewDevicelist.remove(strAddr);

		if (mNewDevicelist.size() == 0) {
			rl_back.setVisibility(View.VISIBLE);
		}
		mDeviceAdapter.refreshNewDeviceListData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "onSaveInstanceState ===========  ");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onInputConnectCode(String str) {
		addNewDeviceAddr(str, true);
	}

	@Override
	protected void onStop() {
		// Pairs with the registration in onStart.
		unregisterReceiver(mStateReceiver);
		super.onStop();
	}

	/**
	 * Tracks add progress from DAO broadcasts. A failure state replaces the progress with the
	 * link-failure dialog. Otherwise the bar only moves forward: a state lower than the current
	 * progress is ignored, and so is any state while no wait dialog (no bar) has been shown, as
	 * when the first step fails. A missing "state" extra reads as 0.
	 */
	private BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AddDeviceDao.deviceState.equals(intent.getAction())) {
				int state = intent.getIntExtra("state", 0);
				if( state == AddActionState.failState.getValue()){
					onAddDeviceResult();
					resultDialog.updateDisplayInfo(AddDeviceResultDialog.AddDeviceStyle.LinkFailure);
				}else if(mProgressBar != null && state >= mProgressBar.getProgress()){
					mProgressBar.setProgress(state);
				}
			}
		}
	};

	/**
	 * Created on the main thread with the no-argument constructor, so its cases run there and can
	 * touch views; result codes arrive in arg1.
	 */
	private Handler workThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "SettingAddDeviceActivity handleMessage = " + msg.what);
			switch (msg.what) {
			case 220:
				// HAND_SHAKE RSP msg = 220. Not Used.
				Log.i(TAG, "SettingAddDeviceActivity *HandShake Rsp*");
				break;
			case 500:
				showCommuctionIOErrorOnUIThread();
				break;
			case SLSpeakerFunction.ADD_NEW_DEVICE_RSP:

				Log.d(TAG, "SettingAddDeviceActivity ADD_NEW_DEVICE_RSP. msg.arg1 = "
								+ msg.arg1);

				// arg1 1 means the node joined; msg1 is bound to this handler and carries the same
				// obj, so systemDataInit can send SYSTEM_DATA_INIT_RSP back here while running off
				// the UI thread.
				if (msg.arg1 == 1) {
					// add new device to mesh is successful.
					// add device data;

					final Message msg1 = workThreadHandler.obtainMessage(SLSpeakerFunction.SYSTEM_DATA_INIT_RSP);
					msg1.obj = msg.obj;
					new Thread(new Runnable() {
						public void run() {
							if (!speakerFun.systemDataInit(msg1)) {
								infoDialog.dismiss();
								showCommuctionIOErrorOnUIThread();
							}else{
								Log.d("连接码日志   :", "容错处理:重新将连接码设置回给主灯");
							}
						}
					}).start();

				}
				// The error shows only if a progress dialog was created.
				if (msg.arg1 == 0) {
					// add new device to mesh is failed!
					if (infoDialog != null) {
						infoDialog.dismiss();
						showCommuctionIOErrorOnUIThread();
					}

					if (mNewDevicelist.size() == 0) {
						rl_back.setVisibility(View.VISIBLE);
					}
				}

				// For new_device_addr 0xA1B2C3, "AD:00A1B2C3" becomes "XD:00A1B2C3", so the row
				// shows as failed, and the dialog closes.
				if (msg.arg1 == 2) {
					// add new device to mesh is failed!

					String value = String.format("%1$#010X", new_device_addr);
					String str1 = value.substring(value.indexOf("X") + 1,
							value.length());

					if (mNewDevicelist.contains("AD:" + str1))
						mNewDevicelist.set(
								mNewDevicelist.indexOf("AD:" + str1), "XD:"+ str1);
					mDeviceAdapter.refreshNewDeviceListData();
					infoDialog.dismiss();
					if (mNewDevicelist.size() == 0) {
						rl_back.setVisibility(View.VISIBLE);
					}

				}
				break;
			// Success counts only if the node now appears in the service's init list. In that case
			// its entries are dropped and its DAO record is marked stateOver and deleted.
			// Configuration then starts for the node, it is saved to Bluetooth2DeviceSqlite if not
			// yet stored, and the finished result shows.
			case SLSpeakerFunction.SYSTEM_DATA_INIT_RSP:
				{
					// add new device successfully.

					String value = String.format("%1$#010X", new_device_addr);
					String str1 = value.substring(
							value.indexOf("X") + 1, value.length());

					Log.d(TAG,"SettingAddDeviceActivity add new device finish. New device str = "
									+ str1 + ", Init Result = " + msg.arg1);

					if (msg.arg1 == 1) {

						boolean mTab = false;
						for (int i = 0; i < speakerSer.mInitDevicelist.size(); i++) {
							if (new_device_addr == speakerSer.mInitDevicelist
									.get(i).getNodeAddr()) {
								for (int j=0;j<mNewDevicelist.size();j++){
									if (mNewDevicelist.get(j).contains(str1)){
										mNewDevicelist.remove(j);
									}
								}
								mAddDeviceDao.updateDeviceState(
										AddActionState.stateOver.getValue(), str1);
								mAddDeviceDao
										.deleteStateOverDeviceAddress(str1);
								mTab = true;
								speakerSer.setConfigStart(new_device_addr);
								mDeviceAdapter.refreshNewDeviceListData();
								infoDialog.dismiss();
								onAddDeviceResult();
								// save the new device to the database
								Bluetooth2Device mBt2Dev = new Bluetooth2Device(
										str1, str1);
								if (Bluetooth2DeviceSqlite.getSingleton(SettingAddDeviceActivity.this)
										.findDevice(str1) == null) {
									Bluetooth2DeviceSqlite.getSingleton(
											SettingAddDeviceActivity.this)
											.saveDevice(mBt2Dev);
								}

								resultDialog
										.updateDisplayInfo(AddDeviceResultDialog.AddDeviceStyle.AddFinished);

								// While the guide runs, a finished add moves it to Step_End.
								if(GuideUtil.isShowGuide()){
					        		ViewGroup mainLayout=  (ViewGroup) findViewById(R.id.add_device_main);
					        		if(mainLayout.getChildCount()>0){
					    				mainLayout.removeView(mainLayout.findViewWithTag("GuideViewLayout"));
					    			}
					        		mainLayout.addView(new GuideViewLayout(SettingAddDeviceActivity.this, mainLayout,GuideViewLayout.GuideStep.Step_End));
					        	}
								
								
								if (mNewDevicelist.size() == 0) {
									rl_back.setVisibility(View.VISIBLE);
								}

								// Leaves only the node loop; mTab tells the code below that a
								// match was found.
								break;
							}
						}
						// No matching node: the entry is flagged "XD:" and its DAO state set to
						// failState.
						if (!mTab) {
							// 失败--cannot mate the device at mDevicelist
							Log.d(TAG,"SettingAddDeviceActivity add new device finish. But cannot mate the device at mDevicelist.");
							if (mNewDevicelist.contains("AD:" + str1))
								mNewDevicelist.set(
										mNewDevicelist.indexOf("AD:" + str1),
										"XD:" + str1);
							mDeviceAdapter.refreshNewDeviceListData();
							mAddDeviceDao.updateDeviceState(
									AddActionState.failState.getValue(), str1);
							infoDialog.dismiss();
						}
					}
					// Init failed: the entry is flagged "XD:" and its DAO state set to failState.
					if (msg.arg1 == 0) {

						// 失败
						Log.d(TAG,
								"SettingAddDeviceActivity add new device finish and init failed");
						if (mNewDevicelist.contains("AD:" + str1))
							mNewDevicelist.set(
									mNewDevicelist.indexOf("AD:" + str1), "XD:"
											+ str1);

						mDeviceAdapter.refreshNewDeviceListData();
						mAddDeviceDao.updateDeviceState(
								AddActionState.failState.getValue(), str1);
						infoDialog.dismiss();
					}
					// rl_back shows again once no entries remain.
					if (mNewDevicelist.size() == 0) {
						rl_back.setVisibility(View.VISIBLE);
					}
				}

				break;

			case 2000:
				{
					String txt = (String) msg.obj;
					print(txt);
				}
				break;
			}
			
		}
	};

	@Override
	public void OnClickDialogReLink() {
		onAddNewDeviceStart(new_device_addr);
	}
}
