/*
 * The user centre screen bases its state on the boolean "ret" in mUserSp. refreshLoginState runs
 * on every onResume: when the flag is true it shows the stored user name and the log-out row and
 * asks the server for the unread count; otherwise it shows the log-in text. The account, message,
 * feedback and password rows open their own screen only when logged in, and the login screen
 * otherwise. A receiver that lives from onCreate to onDestroy runs the unread query again on each
 * ACTION_PUSH broadcast. Log-out goes through a confirm dialog and LogOutAsyncTask, and its answer
 * decides whether the stored login is cleared.
 */
package com.galnetia.cloud.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnetia.cloud.bean.LogOutInfoBean;
import com.galnetia.cloud.bean.UnReadMsgInfoBean;
import com.galnetia.cloud.global.AppGlobal;
import com.galnetia.cloud.listener.LogOutListener;
import com.galnetia.cloud.listener.UnReadMsgListener;
import com.galnetia.cloud.service.task.LogOutAsyncTask;
import com.galnetia.cloud.service.task.UnReadMsgAsyncTask;
import com.galnetia.cloud.ui.view.LogOutDialog;
import com.galnetia.cloud.utils.LogUtils;

/**
 * 用户中心：未登录时进入登录；登录后显示账号(点击进入个人资料)、消息中心(未读条数)、意见反馈、修改密码和注销。
 */
public class CloudUserCentreActivity extends CloudBaseActivity implements View.OnClickListener, LogOutListener,
		UnReadMsgListener {

	private String tag = "CloudUserCentreActivity";

	/** CloudService收到推送时发出的广播 */
	private static final String ACTION_PUSH = "com.galnetia.cloud.ui.CloudUserCentreActivity";

	private Button mBt_menu;
	private Button mBt_back;
	private Button mBt_longin;
	private RelativeLayout mRl_message;
	private RelativeLayout mRl_feedback;
	private RelativeLayout mRl_modification;
	private RelativeLayout mRl_logOut;
	private TextView mTv_number;

	/**
	 * The anonymous receiver holds a reference to this activity, which is why onDestroy
	 * unregisters it.
	 */
	private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			cloudUnReadMsgTask();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering in onCreate rather than onResume means pushes still refresh the count while
		// the screen is stopped but not destroyed.
		registerReceiver(mPushReceiver, new IntentFilter(ACTION_PUSH));
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.cloud_activity_usercentent);
		mBt_menu = (Button) findViewById(R.id.bt_menu);
		mBt_back = (Button) findViewById(R.id.bt_back);
		mBt_longin = (Button) findViewById(R.id.bt_longin);
		mRl_message = (RelativeLayout) findViewById(R.id.rl_message);
		mRl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		mRl_modification = (RelativeLayout) findViewById(R.id.rl_modification);
		mRl_logOut = (RelativeLayout) findViewById(R.id.rl_logOut);
		mTv_number = (TextView) findViewById(R.id.tv_number);
	}

	@Override
	public void otherClick() {
		mBt_menu.setOnClickListener(this);
		mBt_back.setOnClickListener(this);
		mBt_longin.setOnClickListener(this);
		mRl_message.setOnClickListener(this);
		mRl_feedback.setOnClickListener(this);
		mRl_modification.setOnClickListener(this);
		mRl_logOut.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a login or log-out done on another screen shows
		// up here.
		refreshLoginState();
	}

	private boolean isLogin() {
		// Login state is the stored boolean under "ret", false when it is absent;
		// AppGlobal.SESSIONID is not checked here.
		return mUserSp.getBoolean("ret", false);
	}

	/**
	 * 按登录状态显示账号、注销和未读条数
	 */
	private void refreshLoginState() {
		if (isLogin()) {
			// Shows the stored user name, or an empty label if none is stored.
			mBt_longin.setText(mUserSp.getString("user", ""));
			mRl_logOut.setVisibility(View.VISIBLE);
			cloudUnReadMsgTask();
		} else {
			mBt_longin.setText(R.string.longIn);
			mRl_logOut.setVisibility(View.GONE);
			// Hides the badge so that a count from the earlier session does not stay on screen.
			mTv_number.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.bt_back) {
			finish();
		} else if (vId == R.id.bt_longin) {
			// Each row checks the login state at click time, so a session that ended in the
			// meantime sends the user to the login screen.
			loadIntent(isLogin() ? CloudModifyUserInFoActivity.class : CloudLoginActivity.class);
		} else if (vId == R.id.rl_message) {
			loadIntent(isLogin() ? CloudMessageCentreActivity.class : CloudLoginActivity.class);
		} else if (vId == R.id.rl_feedback) {
			loadIntent(isLogin() ? CloudFeedbackActivity.class : CloudLoginActivity.class);
		} else if (vId == R.id.rl_modification) {
			loadIntent(isLogin() ? CloudChangePwdActivity.class : CloudLoginActivity.class);
		} else if (vId == R.id.rl_logOut) {
			logOutDialog();
		}
	}

	private void logOutDialog() {
		LogOutDialog dialog = new LogOutDialog(this, getString(R.string.logOut_sure));
		dialog.setClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Log-out starts only from this dialog callback, never directly from the row
				// click.
				cloudLogOutTask();
			}
		});
		dialog.show();
	}

	private void cloudLogOutTask() {
		// Offline, no task starts and the loading indicator is never shown, so there is nothing
		// for finishLoading to undo.
		if (isNetworkConnected()) {
			setLoadingMsg(getString(R.string.alert_pls_waiting));
			startLoading();
			LogOutAsyncTask task = new LogOutAsyncTask();
			task.setOnLogInListener(this);
			task.executeNetworkTask();
		} else {
			showBaseDialog(R.string.network_disconnection);
		}
	}

	@Override
	public void onLogOutListener(Object result) {
		// Hides the indicator that cloudLogOutTask showed, before the answer is examined.
		finishLoading();
		LogOutInfoBean bean = (LogOutInfoBean) result;
		LogUtils.ui(tag, bean.getRetMessage());
		// 会话已过期(100)时服务器上也已没有这个会话，同样在本地注销
		if (bean.getRet() == AppGlobal.SUCCESSFUL || bean.getRet() == AppGlobal.SESSION_ERROR_CODE) {
			// Clears the in-memory session, the login flag and the saved "pwd"; the name under
			// "user" is kept. commit writes these synchronously before the screen is redrawn as
			// logged out.
			AppGlobal.SESSIONID = null;
			mUserEdit.putBoolean("ret", false);
			mUserEdit.remove("pwd");
			mUserEdit.commit();
			refreshLoginState();
		} else if (bean.getRet() == AppGlobal.MESSAG_ERROR_CODE) {
			// MESSAG_ERROR_CODE is shown as a timeout, and every other code as a server fault.
			showBaseDialog(R.string.timeout);
		} else {
			showBaseDialog(R.string.abnormal_server);
		}
	}

	private void cloudUnReadMsgTask() {
		// Skipped silently when logged out or offline, which leaves the badge as it was.
		if (isLogin() && isNetworkConnected()) {
			UnReadMsgAsyncTask task = new UnReadMsgAsyncTask();
			task.setUnReadMsgParam(mUserSp.getString("user", ""));
			task.setUnReadMsgListener(this);
			task.executeNetworkTask();
		}
	}

	@Override
	public void onUnReadMessageListener(Object obj) {
		UnReadMsgInfoBean bean = (UnReadMsgInfoBean) obj;
		// isLogin is checked again because a log-out may have finished while the query was
		// running. A count of 0 or a failed answer hides the badge.
		if (isLogin() && bean.getRet() == AppGlobal.SUCCESSFUL && bean.getCount() > 0) {
			mTv_number.setText(String.valueOf(bean.getCount()));
			mTv_number.setVisibility(View.VISIBLE);
		} else {
			mTv_number.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; each registration must be removed exactly once.
		unregisterReceiver(mPushReceiver);
		super.onDestroy();
	}
}
