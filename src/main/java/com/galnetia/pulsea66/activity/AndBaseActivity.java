/*
 * Base activity that registers itself with UpdateManager on creation and responds to version-check
 * results with an update dialog. A static flag on CheckForNewVersionTask limits the in-app dialog
 * to one showing per run. After that, later requests go straight to the app store selection.
 */
package com.galnetia.pulsea66.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.galnetia.pulsea66.http.CheckForNewVersionListener;
import com.galnetia.pulsea66.http.CheckForNewVersionTask;
import com.galnetia.pulsea66.update.UpdateManager;
import com.galnetia.pulsea66.view.AppUpdateDialog;
import com.galnetia.pulsea66.view.UpdateVersionDialog;

public class AndBaseActivity extends Activity implements CheckForNewVersionListener,
        UpdateVersionDialog.UpdateVersionDialogListener {
    private String mClassName;
    private UpdateVersionDialog updateDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClassName = getClass().getName();

        UpdateManager.getInstance(this).setActivity(this);
    }


    @Override
    public void onCheckForNewVersionFinish(Boolean update, String version) {
        // When update is false the result is ignored.
        if (update){
        	showAppUpdateDialog();
        	CheckForNewVersionTask.updateDialogHadShowed = true;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /*******************************************************************/
    /**************************** 应用程序升级对话框 ***********************/
    /*******************************************************************/

    protected void showAppUpdateDialog() {
        if (CheckForNewVersionTask.updateDialogHadShowed) {//本次运行中已提示过更新，直接进入应用商店选择
			UpdateManager.getInstance(this).showAppStoreSelection();

        }else {
        	
        	// Each activity builds the dialog once and reuses it; if the dialog is already
        	// showing, the method returns without touching the flag.
        	if(updateDialog == null){
        		updateDialog = new AppUpdateDialog(this);
        	}else if(updateDialog != null && updateDialog.isShowing()){
        		return;
        	}
        	
        	updateDialog.setClickListener(this);
			updateDialog.show();
			CheckForNewVersionTask.updateDialogHadShowed = true;
        }
    }


    @Override
    public void onStartUpdateVersion(UpdateVersionDialog.UpdateType type) {
    	Log.i(AndBaseActivity.class.getSimpleName(), "onStartUpdateVersion type: "+ type);
        // Only the APP update type is acted on; other types are just logged.
        if (type == UpdateVersionDialog.UpdateType.APP) {
            //这里调用应用商店检测更新判断
            UpdateManager.getInstance(this).showAppStoreSelection();
        }
    }
}
