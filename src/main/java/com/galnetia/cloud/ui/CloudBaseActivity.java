/*
 * Provides the shared base for the app's screens. onCreate builds a loading dialog that the user
 * cannot dismiss, opens the user_info preferences, and then calls the subclass hooks initLayout
 * and otherClick in that order, so subclasses can read mUserSp and find their views before wiring
 * listeners. Subclasses drive that dialog through startLoading, setLoadingMsg and finishLoading,
 * and use the helpers for toasts, dialogs, navigation and network checks. onStop sends an upload
 * broadcast when the app's process no longer reports foreground importance. onDestroy sets
 * mIsDestroyed so that showBaseDialog stops opening dialogs.
 */
package com.galnetia.cloud.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.galnetia.cloud.AppContext;
import com.galnetia.cloud.ui.view.LoadingDialog;
import com.galnetia.cloud.ui.view.ToastDialog;

import java.util.List;

public abstract class CloudBaseActivity extends Activity {
    private LoadingDialog mLoadingDialog; // 自定义带进度条toast
    public SharedPreferences mUserSp; // 用来存储用户的信息
    /**
     * Created once in initSharedPreferences and reused by subclasses; values put through it are
     * stored only when commit is called.
     */
    public SharedPreferences.Editor mUserEdit;
    public final String USER_INFO = "user_info"; // 用来获取xml中的配置信息

    /**
     * Set in onDestroy and read by showBaseDialog together with isFinishing.
     */
    public boolean mIsDestroyed = false; // 是否已经销毁

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initLayout runs, so subclass setup code may already call setLoadingMsg or
        // startLoading.
        mLoadingDialog = new LoadingDialog(this, R.style.dialog);
        // Neither the back key nor a touch outside closes it; only finishLoading dismisses it.
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        // Opened before the subclass hooks because their implementations may read mUserSp.
        initSharedPreferences();
        initLayout();
        otherClick();
    }

    // 初始化UI
    public abstract void initLayout();

    // UI中点击事件
    public abstract void otherClick();

    /**
     * 开始LoadingDialog
     */
    protected void startLoading() {
        // The isShowing guard turns repeated calls into no-ops while the dialog is already up,
        // e.g. when a retried request calls startLoading again.
        if ((mLoadingDialog != null) && (mLoadingDialog.isShowing() == false)) {
            mLoadingDialog.show();
        }
    }

    /**
     * 结束LoadingDialog
     */
    protected void finishLoading() {
        if ((mLoadingDialog != null) && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 设置LoadingDialog显示的内容
     * 
     * @param msg
     *            toast显示的文内容
     */
    protected void setLoadingMsg(String msg) {
        if ((mLoadingDialog != null)) {
            mLoadingDialog.setShowingMsg(msg);
        }
    }

    /**
     * 当程序不在前台运行时发送上传广播
     */
    @Override
    protected void onStop() {
        // The broadcast goes out only when, at the moment this screen stops, no process named
        // after this package reports foreground importance.
        if (!isAppOnForeground()) {
            Intent intent = new Intent("com.com.galnetia.cloud.action.UPLOAD");
            sendBroadcast(intent);
        }
        super.onStop();
    }

    /**
     * 判断应用程序是否在前台运行。
     * 
     * @return 程序是否在前台运行
     */
    @SuppressWarnings("deprecation")
    public boolean isAppOnForeground() {
        boolean foregroud = false;
        try {
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                    Context.ACTIVITY_SERVICE);
            String packageName = getApplicationContext().getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // A null process list is reported as not in the foreground.
            if (appProcesses == null)
                return foregroud;
            // A process counts only if its name equals the package name and its importance is
            // exactly IMPORTANCE_FOREGROUND.
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The name of the process that this object is associated with.
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    foregroud = true;
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure while querying the system service is treated as background, so onStop
            // then sends the upload broadcast.
            foregroud = false;
        }
        return foregroud;
    }

    /**
     * 初始化SharedPreferences
     */
    public void initSharedPreferences() {
        // Private preferences file named by USER_INFO; subclasses read the keys user and pwd from
        // it and write pwd and ret.
        mUserSp = getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        mUserEdit = mUserSp.edit();
    }

    // 从资源文件中获取字符串
    public String getStrText(int strId) {
        return getString(strId);
    }

    // toast通知框
    public void showTost(int tip) {
        Toast.makeText(this, getStrText(tip), Toast.LENGTH_LONG).show();
    }

    // 跳转intent s:目标类
    public void loadIntent(Class<?> s) {
        Intent intent = new Intent(this, s);
        startActivity(intent);
    }

    public void loadIntent(Context packageContext, Class<?> s) {
        Intent intent = new Intent(packageContext, s);
        startActivity(intent);
    }

    public void loadIntentFlag(Class<?> s) {
        Intent intent = new Intent(this, s);
        // REORDER_TO_FRONT brings an existing instance of the target activity to the top of the
        // task instead of creating a new one, when one exists.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    // 统一处理对话框
    public void showBaseDialog(int tip) {
        // Skips the dialog once the activity is finishing or destroyed, because a dialog shown on
        // such a window can throw a bad token error.
        if (!isFinishing() && !mIsDestroyed) {
            ToastDialog d = new ToastDialog(this, getStrText(tip));
            d.show();
        }
    }

    @Override
    protected void onDestroy() {
        mIsDestroyed = true;
        super.onDestroy();
    }

    /**
     * 网络是否可以
     */
    public boolean isNetworkConnected() {
        // Delegates to the application singleton, so AppContext.instance has to be set before any
        // screen calls this.
        return AppContext.instance.isNetworkConnected();
    }

    /**
     * 添加监听並在子类加上进行关闭操作
     */
    public void registerBackButtonListener() {
        // Looks up bt_back in the layout the subclass has set, so this only works after
        // setContentView; a layout without that id is left alone.
        View backBtnView = findViewById(R.id.bt_back);
        if (backBtnView != null) {
            backBtnView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

}
