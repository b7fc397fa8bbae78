/*
 * Tracks the installed and remote versions of the app and of the lamp firmware, and decides when
 * to offer an app update. The getRemote methods start network tasks and return "" at once. The
 * results arrive later through onFirmwareListner, onCheckForNewVersionFinish and
 * getAppVersionFromGalnetiaResult, which fill the shared version fields. otaNeedUpdate,
 * appNeedUpdate and getUpdateNum only compare what those fields hold, so they report false or zero
 * until the callbacks have run. Once a remote app version is known, a delayed check may show an
 * update dialog over a control screen. Its button leads to the Google Play page or to a platform
 * list, depending on store reachability and locale.
 */
package com.galnetia.pulsea66.update;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.galnetia.cloud.bean.FirmwareInfoBean;
import com.galnetia.cloud.dao.DaoManager;
import com.galnetia.cloud.global.AppGlobal;
import com.galnetia.cloud.listener.AppNewVersionListener;
import com.galnetia.cloud.listener.FirmwareListner;
import com.galnetia.cloud.service.task.AppVersionTask;
import com.galnetia.cloud.service.task.FirmwareAsyncTask;
import com.galnetia.cloud.utils.Utils;
import com.galnetia.pulsea66.activity.PlatformListActivity;
import com.galnetia.pulsea66.http.CheckForNewVersionListener;
import com.galnetia.pulsea66.http.CheckForNewVersionTask;
import com.galnetia.pulsea66.service.ServiceManager;
import com.galnetia.pulsea66.service.response.RespResult;
import com.galnetia.pulsea66.util.DirUtil;
import com.galnetia.pulsea66.view.AppUpdateDialog;
import com.galnetia.pulsea66.view.UpdateVersionDialog;

import java.io.File;

import org.json.JSONObject;

/**
 * One shared instance. setActivity must be called before a dialog or store screen can open,
 * because both use mActivity.
 */
public class UpdateManager implements UpdateInterface, FirmwareListner, CheckForNewVersionListener, AppNewVersionListener, UpdateVersionDialog.UpdateVersionDialogListener {

	private String TAG = UpdateManager.class.getSimpleName();
	
	/**
	 * Static, so the context passed to the latest constructor call is shared. getInstance never
	 * replaces it once an instance exists.
	 */
	private static Context mContext;
	
	private static UpdateManager instance;
	
	private Activity mActivity;
	
	private String localFirmwareInfo = "";
	
	private String remoteFirmwareVersion = "";
	
	private String localAppVersion = "";
	
	private String remoteAppVersion = "";
	
	/**
	 * Empty until the store check finishes, then "reachable" or "unreachable". appNeedUpdate
	 * treats empty as no answer yet.
	 */
	private String googlePlayAccessResult = "";
	
	/**
	 * Picks the product code in getRemoteFirmwareVersion and the table that onFirmwareListner
	 * saves into. Set it before requesting firmware.
	 */
	private int deviceType;
	
	/**
	 * Created on first display and then reused, so a prompt already on screen is not opened a
	 * second time.
	 */
	private AppUpdateDialog mUpdateDialog;
	
	public enum StoreType {
		GooglePlay,
		Others
	}
	
	/**
	 * Reads the installed version name right away, so localAppVersion is ready before any
	 * comparison.
	 */
	private UpdateManager(Context context) {
		this.mContext = context;
		getAppVersion();
	}
		
	/**
	 * Drops any existing instance, so the cached remote versions, device type and activity all
	 * start empty again.
	 */
	public static void init(Context context) {
		instance = null;
		instance = new UpdateManager(context);
	}
	
	/**
	 * The context is used only when no instance exists yet.
	 */
	public static synchronized UpdateManager getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateManager(context);
		}
		return instance;
	}

	public void setDeviceType(int type){
		deviceType = type;
	}
	
	public void setActivity(Activity act){
		mActivity = act;
	}
	public static final String GOOGLE_PLAY_URL_PULSE = "https://play.google.com/store/apps/details?id=com.galnetia.stspeaker";
    public static final String STORE_360_URL_PULSE = "http://zhushou.360.cn/detail/index/soft_id/2578928?recrefer=SE_D_Galnetia";
    public static final String STORE_TENCENT_URL_PULSE = "http://android.myapp.com/myapp/detail.htm?apkName=com.galnetia.stspeaker";
    public static final String STORE_BAIDU_URL_PULSE = "http://shouji.baidu.com/soft/item?docid=7479234";
    
	
	public void updateOta(String address,OtaUpdateHandler.OtaUpdateListener listener){
		OtaUpdateHandler otaHandler = new OtaUpdateHandler(mContext);
		otaHandler.updateOta(address,listener);
	}
	public String getLocalFirmwareInfoFromMemory(){
    	return localFirmwareInfo;
    }

	@Override
	public String getLampFirmwareVersion(String address,String deviceNmae) {
        RespResult reuslt = ServiceManager.getInstance(mContext).queryGenericInfo(address,deviceNmae);
		// Cleared first, so a failed query returns "" instead of the previous lamp's version.
		localFirmwareInfo = "";
		if(reuslt.getStatus() == 200){
			try {
				byte[] swVerByte = new byte[2];
                // Bytes 48 and 49 of the reply hold the two version parts, each read unsigned:
                // 0x01 and 0x0A give "1.10". A reply shorter than 50 bytes throws here and is
                // caught, which leaves the result empty.
                System.arraycopy(reuslt.getData(), 48, swVerByte, 0, 2);
                localFirmwareInfo = (swVerByte[0] & 0xFF) +"."+(swVerByte[1] & 0xFF);
        		Log.i(TAG,"getLampFirmwareVersion address = "+ address  + "  firmwareVersion : " +localFirmwareInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return localFirmwareInfo;
	}
	

	@Override
	public String getRemoteFirmwareVersion() {
		// Once a remote version is cached, no request is made. While it is empty, each call starts
		// another task.
		if(!TextUtils.isEmpty(remoteFirmwareVersion)){
			return remoteFirmwareVersion;
		}
		
		FirmwareAsyncTask fmTask = new FirmwareAsyncTask();
		// For an unmatched device type, the task still runs but without a product code.
		switch (deviceType) {
		case 0x02000010:
			fmTask.setFirmawareParam(AppGlobal.PRODUCT_CODE);
			break;
        case 0x04000010:
        	fmTask.setFirmawareParam(AppGlobal.PRODUCT_CODE_SOLO2);
			break;
		case 0x04000020:
			fmTask.setFirmawareParam(AppGlobal.PRODUCT_CODE_RGBW);
        default:
            break;
        }
		fmTask.setFirmwareListner(this);
		fmTask.executeNetworkTask();
		
		// The real value arrives later in onFirmwareListner.
		return "";
	}
	

	@Override
	public String getAppVersion() {
		if(!TextUtils.isEmpty(localAppVersion)){
			return localAppVersion;
		}
		
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			// If the package lookup fails, the field stays empty and the next call tries again.
			localAppVersion = pInfo.versionName.trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localAppVersion;
	}
    
	@Override
	public String getRemoteAppVersion() {
		if(!TextUtils.isEmpty(remoteAppVersion)){
			return remoteAppVersion;
		}
		

		AppVersionTask appVersionTask = new AppVersionTask();
		// Always uses the default product code, whatever deviceType holds.
		appVersionTask.setProductCode(AppGlobal.PRODUCT_CODE);
		appVersionTask.setListener(this);
		appVersionTask.executeNetworkTask();
		
		return "";
	}
	
	public void checkGooglePlayVersion(){
		CheckForNewVersionTask mCheckForNewVersionTask = new CheckForNewVersionTask(mContext);
		mCheckForNewVersionTask.setCheckForNewVersionListener(this);
		mCheckForNewVersionTask.executeNetworkTask();
	}
	
	@Override
	public void registerVersionObserver(IObserver observer) {
		
	}

	@Override
	public void unRegisterVersionObserver(IObserver observer) {
		
	}

	public int getUpdateNum(int fromType) {
		int num = 0;
		// Type 1 counts only the app. Type 2 counts firmware and app, giving 0 to 2. Any other
		// type returns 0.
		if (fromType == 1) {
			if (appNeedUpdate()) {
				num++;
			}
		} else if (fromType == 2) {
			if (otaNeedUpdate()) {
				num++;
			}

			if (appNeedUpdate()) {
				num++;
			}
		}
		return num;
	}

	public boolean otaNeedUpdate() {
		boolean isNeed = false;
		// An empty side on either version means no update. Otherwise the answer is whatever
		// Utils.compareVersion returns for remote against local.
		if (TextUtils.isEmpty(remoteFirmwareVersion) ||TextUtils.isEmpty(localFirmwareInfo)) {
		} else {
		    isNeed = Utils.compareVersion(remoteFirmwareVersion, localFirmwareInfo);
		}
		return isNeed;
	}
	
	public boolean appNeedUpdate() {
		boolean isNeed = false;
		// With no store answer yet there is no update, even if remoteAppVersion came from the
		// other version source.
		if (TextUtils.isEmpty(googlePlayAccessResult)) {
		} else {
			if (TextUtils.isEmpty(remoteAppVersion) || TextUtils.isEmpty(localAppVersion)) {
			} else {
				isNeed = Utils.compareVersion(remoteAppVersion, localAppVersion);
			}
		}
		return isNeed;
	}
	
	public StoreType getAppStoreType() {
		// A reachable store wins. Otherwise only the exact locale "zh_CN" picks the other stores.
		// Every other case falls back to Google Play, including no answer yet.
		if ("reachable".equals(googlePlayAccessResult)) {
			//Google Play Service可达
			return StoreType.GooglePlay;
		} else {
			String localeLanguage = mContext.getResources().getConfiguration().locale.toString();
			if ("zh_CN".equals(localeLanguage)) {
				return StoreType.Others;
			}
		}
		return StoreType.GooglePlay;
		
	}

	/**
	 * 升级固件回调
	 */
	@Override
	public void onFirmwareListner(Object result) {
		if (result instanceof FirmwareInfoBean) {
			final FirmwareInfoBean fmBean = (FirmwareInfoBean) result;
			
			// All four conditions must hold; otherwise nothing changes.
			if (fmBean.getRet() == AppGlobal.SUCCESSFUL && fmBean.getRemoteVersionNumber() != null &&
					fmBean.getDownloadUrl() != null && fmBean.getMdValue() != null) {
				remoteFirmwareVersion = fmBean.getRemoteVersionNumber();
			    // The local file name is the text after the last "/": a URL ending "/fw/a.bin"
			    // gives "a.bin" in the OTA directory.
			    String oatFileName = fmBean.getDownloadUrl().substring(
	                    fmBean.getDownloadUrl().lastIndexOf("/") + 1);
	            File localFile = new File(DirUtil.getOtaDir(), oatFileName);
	            fmBean.setLocalPath(localFile.getAbsolutePath());
	            Log.d("localFile", oatFileName + "   " + fmBean.getDownloadUrl());
	            // Saved only for the three listed device types. Any other type keeps just the
	            // version in memory.
	            if(deviceType == 0x02000010){
		            DaoManager.getInstance().getOtaVersionDao().insert(fmBean);
	            }else if(deviceType == 0x04000010){
	            	DaoManager.getInstance().getSolo2VersionDao().insert(fmBean);
	            }
	            else if(deviceType == 0x04000020){
	            	DaoManager.getInstance().getRGBVersionDao().insert(fmBean);
	            }
			}
			
		}
	}

	@Override
	public void onCheckForNewVersionFinish(Boolean update, String version) {
		// A non-empty version means the store answered.
		if (version != null && !TextUtils.isEmpty(version)) {
			//访问Google Play成功
			googlePlayAccessResult = "reachable";
			remoteAppVersion = version;
		} else {
			googlePlayAccessResult = "unreachable";
		}
		// Runs in both branches. It still shows nothing unless a remote version exists from either
		// source.
		showUpdateDialog();
	}
	
	private void showUpdateDialog() {
		if (!TextUtils.isEmpty(remoteAppVersion) && !TextUtils.isEmpty(googlePlayAccessResult)) {
			// The 5000 value passed with showDialog, plus the checks inside showDialog, mean the
			// prompt appears only if a matching screen is on top when it runs.
			Utils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog();
				}
			}, 5000);
		}
	}
	
	private void showDialog() {
		// 获取当前正在显示的是哪个Activity
		try {
			ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			// Inspects the top activity of the most recent task. An empty task list throws here
			// and is caught below.
			ActivityManager.RunningTaskInfo info = mActivityManager.getRunningTasks(1).get(0);
			
			ComponentName cn = info.topActivity;
			Log.i(TAG, "current activity: " + cn);
			if(cn != null){
				String className = cn.getClassName();
				// Only these control screens get the prompt, and the match is by substring of the
				// class name.
				if(className.contains("ControlPannelActivity") ||
						className.contains("LightControlPannelActivity") ||
						className.contains("SoundControlPannelActivity") ||
						className.contains("ChangeLampActivity")){
					if(!appNeedUpdate()){
						return;
					}
					// This static flag is shared with the check task and keeps the prompt to one
					// showing while it stays true.
					if(CheckForNewVersionTask.updateDialogHadShowed){
						return;
					}
					if(mActivity != null && !mActivity.isFinishing()){
						if (mUpdateDialog == null) {
								mUpdateDialog = new AppUpdateDialog(mActivity);
						} else {
							if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
								return;
							}
						}
						
						// Registers this manager, so the dialog's button leads to
						// onStartUpdateVersion.
						mUpdateDialog.setClickListener(this);
						mUpdateDialog.show();
						CheckForNewVersionTask.updateDialogHadShowed = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onStartUpdateVersion(UpdateVersionDialog.UpdateType type) {
		// Other update types are ignored here.
		if (type == UpdateVersionDialog.UpdateType.APP) {
			showAppStoreSelection();
		}
	}
	
	public void showAppStoreSelection() {
		StoreType storeType = getAppStoreType();
		if (storeType == StoreType.GooglePlay) {
			showAppUpdateWeb();
		} else {
			// Other stores are listed by PlatformListActivity. This needs mActivity set through
			// setActivity.
			Intent intent = new Intent(mActivity, PlatformListActivity.class);
			mActivity.startActivity(intent);
		}
	}
	
	public void showAppUpdateWeb() {
		Uri uri = null;
		try {
			// If the store page cannot be opened, for example because nothing handles the link,
			// the failure is logged rather than thrown.
			uri = Uri.parse(GOOGLE_PLAY_URL_PULSE);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mActivity.startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "showAppUpdateWeb could not open store link", e);
		}
	}

	@Override
	public void getAppVersionFromGalnetiaResult(Object object) {
		if(null != object){
			try {
				JSONObject jsonObject = new JSONObject(object.toString());	
				// Only ret 0 with msg "success" updates remoteAppVersion. A parse error is printed
				// and skipped.
				if(!jsonObject.isNull("ret")){
					int ret = jsonObject.getInt("ret");
					if(ret == 0 && "success".equals(jsonObject.getString("msg"))){
						remoteAppVersion = jsonObject.getString("versionNumber");
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Runs even when parsing failed, so a version fetched earlier can still be shown.
			showUpdateDialog();
		}
	}
}
