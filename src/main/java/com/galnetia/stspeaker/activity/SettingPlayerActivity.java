/*
 * Shows the installed apps whose package names appear in the R.array.soundapp_List resource,
 * launches one when its row is tapped, and offers a drop-down settings menu. onCreate sets the
 * layout and calls autoConnect from the base connect activity. initUi fills soundAppList before it
 * creates the adapter and the click handler that index into it. The click handler maps a row
 * position straight to a soundAppList index, so the adapter's rows must keep the same order as
 * that list.
 */
package com.galnetia.stspeaker.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.adapter.AppListAdapter;
import com.galnetia.stspeaker.listener.ConnectStateListener;
import com.galnetia.stspeaker.manager.connect.activity.BaseConnectActivity;
import com.galnetia.stspeaker.widget.SettingsMenuPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class SettingPlayerActivity extends  BaseConnectActivity implements ConnectStateListener {

	private Context mContext;
	private AppListAdapter mAppAdapter;

	public ArrayList<AppInfo> soundAppList = new ArrayList<AppInfo>();
	private ListView Lv_app;
	private Button btn_menu;
	private SettingsMenuPopupWindow menuWindow;

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("GALNETIA", "task id =============  SettingPlayerActivity  "
				+ getTaskId());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_player);
		// The application context is used for package lookups and is passed to the adapter.
		mContext = getApplicationContext();
		autoConnect();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("GALNETIA", "SettingPlayerActivity onDestroy");
	}

	@Override
	protected void initUi() {
		// This runs first so the list is complete before the adapter is bound and before any click
		// reads it.
		getSoundAppList();
		Log.d("GALNETIA", "find app num = " + soundAppList.size());
		Lv_app = (ListView) findViewById(R.id.lv_playlist);
		mAppAdapter = new AppListAdapter(mContext, this);
		Lv_app.setAdapter(mAppAdapter);
		Lv_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The row position is used as the list index, so the third row launches
				// soundAppList.get(2).
				AppInfo mappinfo = soundAppList.get(position);
				Intent mIntent = getPackageManager().getLaunchIntentForPackage(mappinfo.packageName);
				// getLaunchIntentForPackage returns null for a package with no launchable
				// activity, and then the tap does nothing.
				if(mIntent !=null){
				     startActivity(mIntent);
				}
			}

		});
		btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("GALNETIA", "Click btn_menu and go to menuWindow");
				// A new popup is built on every click, and its dismiss listener is attached after
				// it is shown.
				menuWindow = new SettingsMenuPopupWindow(
						SettingPlayerActivity.this, 3);
				menuWindow.showAsDropDown(findViewById(R.id.control_actionbar));
				menuWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								// Puts back the normal menu button background once the popup
								// closes.
								btn_menu.setBackgroundResource(R.drawable.btn_menu_normal);
							}
						});
			}
		});
	}


     /**
      * Holds what the list shows for one app. String fields default to empty so they are never
      * null before they are filled.
      */
     public class AppInfo {
		    public String appName = "";
		    public String packageName = "";
		    public Drawable appIcon = null;
		    public String versionName = "";
		    public int versionCode = 0;
		 
		    public void print() {
		        Log.v("app", "Name:" + appName + " Package:" + packageName);
		        Log.v("app", "Name:" + appName + " versionName:" + versionName);
		        Log.v("app", "Name:" + appName + " versionCode:" + versionCode);
		    }
    }
     // Fills soundAppList with the installed packages named in R.array.soundapp_List
     private void getSoundAppList()
     {
    	 // Clearing first makes a repeated call replace the entries rather than append to them.
    	 if (soundAppList.size() != 0) {
    		 soundAppList.clear();
    	 }
    	String[] preAppList = getResources().getStringArray(R.array.soundapp_List);
    	PackageManager pm = mContext.getPackageManager();
 		List<PackageInfo> mpInfo = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
 		Log.d("GALNETIA","app num = " + mpInfo.size() );
 		for (int i=0;i<mpInfo.size();i++) {
 			PackageInfo packageInfo  = mpInfo.get(i);
 			AppInfo tmpInfo =  new AppInfo();
 			tmpInfo.packageName  = packageInfo.packageName;
 			// Each installed package is compared with every array entry. A name that appears twice
 			// in the array adds the same AppInfo twice.
 			for (int j=0;j<preAppList.length;j++) {
 				if (tmpInfo.packageName.equals(preAppList[j])) {
 					
 					Log.i("GALNETIA","getName = " + tmpInfo.packageName + "preName = " + preAppList[j]);
 					
 	 				PackageInfo pi = null;
 	 				
 	 				try {
 	 					 // The package is looked up again by name. If that throws, pi stays null
 	 					 // and continue moves to the next array entry, so the package is skipped.
 	 					 pi = pm.getPackageInfo(packageInfo.packageName, 0);
 	 				} catch (PackageManager.NameNotFoundException e) {
 	 					if (pi == null) {
 	 						Log.i("GALNETIA","mappinfo.packageName = " + packageInfo.packageName + "PackageInfo is null");
 	 						continue;
 	 					}
 	 				}
 	 				// The icon, label and version come from the packageInfo of the
 	 				// installed-package list, not from pi.
 	 				tmpInfo.appIcon  = packageInfo.applicationInfo.loadIcon(getPackageManager());
 	 				tmpInfo.appName  = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
 	 				tmpInfo.versionName = packageInfo.versionName;
 	 				tmpInfo.versionCode = packageInfo.versionCode;
 	 				// Entries follow the order of getInstalledPackages, not the order of the
 	 				// resource array.
 	 				soundAppList.add(tmpInfo);
 				}
 			}

 		}
     }
     private void getSoundAppListTest() {
    	    Log.i("GALNETIA","get sound app list");
    		ArrayList<AppInfo> items = new ArrayList<AppInfo>();
     	 
    		PackageManager pm = mContext.getPackageManager();
     	 
    		Intent intent = new Intent(Intent.ACTION_MAIN, null);
    		intent.addCategory(Intent.CATEGORY_DEFAULT);
    		intent.setType("audio/*");
    		        
    		Uri uri = Uri.withAppendedPath( MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1");
    		intent.setData(uri);
    	
    		List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
    }

	private void getAppMoreInfo(AppInfo mappinfo) {

		PackageInfo pi = null;
		PackageManager pm = mContext.getPackageManager();
		for (int i=0;i<soundAppList.size();i++) {

			// Matches by display name, so every entry with the same appName goes through the
			// launch steps below.
			if (mappinfo.appName.equals(soundAppList.get(i).appName)) {
				try {
					 pi = pm.getPackageInfo(mappinfo.packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					// A package that cannot be found skips to the next entry without launching
					// anything.
					if (pi == null) {
						Log.i("GALNETIA","mappinfo.packageName = " + mappinfo.packageName + "PackageInfo is null");
						continue;
					}
				}
	
	              Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
	              resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	              resolveIntent.setPackage(pi.packageName);
	              List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
	              // Takes the first launcher activity returned and starts it through an explicit
	              // ComponentName.
	              ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
	              if (ri != null ) {
	                 String className = ri.activityInfo.name;
	                 Intent launchIntent = new Intent(Intent.ACTION_MAIN);
	                 launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	                 ComponentName cn = new ComponentName(mappinfo.packageName, className);
	                 launchIntent.setComponent(cn);
	                 startActivity(launchIntent);
	              }
			}
		}
	}
}
