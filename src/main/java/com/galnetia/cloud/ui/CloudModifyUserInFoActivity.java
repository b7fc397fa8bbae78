/*
 * Shows and edits the signed-in user's profile. When the layout is bound, it fetches the user's
 * base info from the server and fills in the nickname, user name, phone, other contact and avatar.
 * If that query fails, it falls back to the "user" and "token" values kept in preferences. The
 * avatar picker, the validation button and the save button each start their own flow. A save that
 * ends in a session error logs in again with the stored user and password and, on success, runs
 * the save again, so the loading indicator stays up across that whole chain.
 */
package com.galnetia.cloud.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetia.cloud.bean.AterBaseInfoBean;
import com.galnetia.cloud.bean.LogInfoBean;
import com.galnetia.cloud.bean.QueryBaseInfoBean;
import com.galnetia.cloud.bean.ValidationEmailBean;
import com.galnetia.cloud.global.AppGlobal;
import com.galnetia.cloud.listener.AterBaseInfoListener;
import com.galnetia.cloud.listener.LogInListener;
import com.galnetia.cloud.listener.QueryBaseInfoListener;
import com.galnetia.cloud.listener.ValidationEmailListener;
import com.galnetia.cloud.service.task.AterBaseInfoAysncTask;
import com.galnetia.cloud.service.task.LogInTask;
import com.galnetia.cloud.service.task.QueryBaseInfoAsyncTask;
import com.galnetia.cloud.service.task.ValidationEmailAsyncTask;
import com.galnetia.cloud.ui.view.IconDialog;
import com.galnetia.cloud.ui.view.ToastDialog;
import com.galnetia.cloud.utils.LogUtils;
import com.galnetia.cloud.utils.Utils;

public class CloudModifyUserInFoActivity extends CloudBaseActivity implements
		View.OnClickListener, QueryBaseInfoListener, ValidationEmailListener,
		AterBaseInfoListener, LogInListener {
	/**
	 * Avatar chooser. It stays null until the icon is first tapped, which is why setIcon only
	 * passes headType to it once it exists.
	 */
	private IconDialog dialog;

	private EditText mEt_phone;
	private EditText mEt_other;
	private EditText mEt_token;
	private Button mBt_save;
	private TextView mTv_user;
	private Button mBt_ack;
	private Button mBt_validation;
	private ImageView mIv_icon;

	private QueryBaseInfoBean mQueryBaseInfoBean;
	private String tag = "CloudModifyUserInFoActivity";
	private AterBaseInfoBean mAterBaseInfoBean;
	private LogInfoBean mLogInfoBean;
	/**
	 * Set from the query result, or from the stored "user" value if the query fails, and sent by
	 * cloudvalidationEmailTask; it stays null until the query callback has run.
	 */
	private String validationEmailText;
	/**
	 * Holds "origin", "man" or "woman" to track the avatar on screen, so each new IconDialog opens
	 * on the current choice.
	 */
	private String headType = "origin";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Asks for the soft keyboard to be shown, and does so before super.onCreate runs.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initLayout() {

		setContentView(R.layout.cloud_activity_modifyuserinfo);
		mBt_ack = (Button) findViewById(R.id.bt_back);
		mBt_ack.setOnClickListener(this);
		mIv_icon = (ImageView) findViewById(R.id.iv_icon);
		mIv_icon.setOnClickListener(this);
		mEt_token = (EditText) findViewById(R.id.et_token);
		mTv_user = (TextView) findViewById(R.id.tv_user);
		mBt_validation = (Button) findViewById(R.id.bt_validation);
		mBt_validation.setOnClickListener(this);
		mEt_phone = (EditText) findViewById(R.id.et_phone);
		mEt_other = (EditText) findViewById(R.id.et_other);
		mBt_save = (Button) findViewById(R.id.bt_save);
		mBt_save.setOnClickListener(this);
		// The query starts only after every view is bound, because its callback writes into those
		// views.
		cloudQueryBaseTask();
		registerBackButtonListener();
	}

	@Override
	public void otherClick() {

	}

	private void cloudQueryBaseTask() {
		if (isNetworkConnected()) {
			setLoadingMsg(getString(R.string.alert_pls_waiting));
			startLoading();
			QueryBaseInfoAsyncTask task = new QueryBaseInfoAsyncTask();
			task.setQueryBaseInfoListener(this);
			task.executeNetworkTask();
		} else {
			showBaseDialog(R.string.network_disconnection);
		}
	}

	@Override
	public void onQueryBaseInfoListener(Object result) {
		finishLoading();
		mQueryBaseInfoBean = (QueryBaseInfoBean) result;
		// Success needs both the SUCCESSFUL code and a non-empty message; any other response takes
		// the fallback branch below.
		if (mQueryBaseInfoBean.getRet() == AppGlobal.SUCCESSFUL
				&& !mQueryBaseInfoBean.getRetMessage().equals("")) {
			mEt_token.setText(mQueryBaseInfoBean.getToken());
			// Puts the cursor at the end of the nickname.
			mEt_token.setSelection(mQueryBaseInfoBean.getToken().length());
			validationEmailText = mQueryBaseInfoBean.getUserName();
			LogUtils
					.ui(tag, "validationEmailText ===" + validationEmailText);
			mTv_user.setText(validationEmailText);
			setIcon(mQueryBaseInfoBean.getProfile_url());
			// A null phone or other contact leaves that input unchanged.
			if (mQueryBaseInfoBean.getPhone() != null) {
				mEt_phone.setText(mQueryBaseInfoBean.getPhone());
			}
			if (mQueryBaseInfoBean.getOther_contact() != null) {
				mEt_other.setText(mQueryBaseInfoBean.getOther_contact());
			}
		} else {
			LogUtils.ui(tag, "查询数据失败");
			LogUtils.ui(tag, mQueryBaseInfoBean.getRetMessage());
			// Fallback reads the stored "user" and "token" keys, and an absent key gives an empty
			// string.
			mTv_user.setText(mUserSp.getString("user", ""));
			mEt_token.setText(mUserSp.getString("token", ""));
			mEt_token.setSelection(mUserSp.getString("token", "").length());
			validationEmailText = mUserSp.getString("user", "");
		}
	}

	/**
	 * Chooses the avatar by substring of url. "woman" is tested first and excluded from the "man"
	 * test, because "woman" contains "man": a url ending "woman.png" selects woman and one ending
	 * "man.png" selects man. An "origin" match is checked last and wins over both. A null url
	 * shows the original icon but leaves headType as it was, and a url that matches nothing keeps
	 * the current image and headType.
	 */
	public void setIcon(String url) {
		if (url != null) {
			if (url.contains("woman")) {
				mIv_icon.setImageResource(R.drawable.cloud_icon_woman);
				headType = "woman";
			}
			if (url.contains("man") && !url.contains("woman")) {
				mIv_icon.setImageResource(R.drawable.cloud_icon_man);
				headType = "man";
			}
			if (url.contains("origin")) {
				headType = "origin";
				mIv_icon.setImageResource(R.drawable.cloud_icon_original);
			}

			if (dialog!=null) {
				dialog.setHeadIconType(headType);
			}
		} else {
			mIv_icon.setImageResource(R.drawable.cloud_icon_original);
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.bt_back) {
			this.finish();
		} else if (vId == R.id.iv_icon) {

			// A fresh dialog is built on every tap, seeded with headType, and its listeners are
			// bound again.
			dialog = new IconDialog(this);
			dialog.setHeadIconType(headType);
			iconListener();
			dialog.show();

		} else if (vId == R.id.bt_validation) {
			cloudvalidationEmailTask();
		} else if (vId == R.id.bt_save) {
			cloudModifyUserInFoTask();
		}
	}

	/**
	 * The first three buttons set the image, headType and the staged "pofile_path" that the save
	 * step reads; the fourth only dismisses the dialog. The path is put into mUserEdit here
	 * without a commit.
	 */
	private void iconListener() {
		dialog.setClickListener1(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mIv_icon.setImageResource(R.drawable.cloud_icon_original);
				headType = "origin";
				mUserEdit.putString("pofile_path", "origin.png");
			}
		});
		dialog.setClickListener2(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mIv_icon.setImageResource(R.drawable.cloud_icon_man);
				mUserEdit.putString("pofile_path", "man.png");
				headType = "man";
			}
		});
		dialog.setClickListener3(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mIv_icon.setImageResource(R.drawable.cloud_icon_woman);
				mUserEdit.putString("pofile_path", "woman.png");
				headType = "woman";
			}
		});
		dialog.setClickListener4(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Sends validationEmailText, the user name shown on screen, for validation.
	 */
	private void cloudvalidationEmailTask() {
		if (isNetworkConnected()) {
			setLoadingMsg(getString(R.string.alert_pls_waiting));
			startLoading();
			LogUtils.ui(tag, "验证邮箱任务开始");
			ValidationEmailAsyncTask task = new ValidationEmailAsyncTask();
			task.setValidationEmailParam(validationEmailText);
			LogUtils.ui(tag, "验证邮箱任的emai===" + validationEmailText);
			task.setOnValidationEmailListener(this);
			task.executeNetworkTask();
		} else {
			showBaseDialog(R.string.network_disconnection);
		}

	}

	@Override
	public void onValidationEmailListener(Object result) {
		finishLoading();
		ValidationEmailBean validationEmailBean = (ValidationEmailBean) result;
		LogUtils.ui(tag, "返回值" + validationEmailBean.getRet() + ";;;;;;返回消息"
				+ validationEmailBean.getMsg());
		// A success toast needs SUCCESSFUL plus a non-empty message. USER_PWD_ERROR is only
		// logged, so the user sees nothing beyond the loading indicator closing.
		if (validationEmailBean.getRet() == AppGlobal.SUCCESSFUL
				&& !validationEmailBean.getMsg().equals("")) {

			showTost(R.string.revalidation);
		} else if (validationEmailBean.getRet() == AppGlobal.USER_PWD_ERROR) {
			LogUtils.ui(tag, "验证邮箱用户不存在");
		} else if (validationEmailBean.getRet() == AppGlobal.MESSAG_ERROR_CODE) {
			finishLoading();
			showBaseDialog(R.string.timeout);
		} else {
			LogUtils.ui(tag, validationEmailBean.getMsg());
			finishLoading();
			showBaseDialog(R.string.abnormal_server);
		}
	}

	/**
	 * Reads the trimmed fields and checks them in order: an empty nickname shows a toast, then a
	 * nickname outside the allowed length shows a dialog. The third branch returns with no message
	 * when phone and other contact are both empty and the nickname fails isNickNameValid. The
	 * fields are read again on each call, so a retry after re-login sends whatever is on screen
	 * then.
	 */
	private void cloudModifyUserInFoTask() {
		if (isNetworkConnected()) {
			String nick_name = mEt_token.getText().toString().trim();
			String phone = mEt_phone.getText().toString().trim();
			String other_contact = mEt_other.getText().toString().trim();
			if (TextUtils.isEmpty(nick_name)) {
				showTost(R.string.name_is_null);
			} else if (!Utils.isNickNameLengthRange(nick_name)) {
				showBaseDialog(R.string.name_length_error);
			} else if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(other_contact)
					&& !Utils.isNickNameValid(nick_name)) {
				return;
			} else {
				setLoadingMsg(getString(R.string.alert_pls_waiting));
				startLoading();
				// The nickname is kept under "token" before the request finishes. The commit also
				// writes any avatar path staged by the dialog before "pofile_path" is read below,
				// where an absent value defaults to "origin.png".
				mUserEdit.putString("token", nick_name);
				mUserEdit.commit();
				AterBaseInfoAysncTask task = new AterBaseInfoAysncTask();
				task.setAlterBaseParam(nick_name, phone, other_contact,
						mUserSp.getString("pofile_path", "origin.png"));
				System.out.println("@::::::::::::::::::"+mUserSp.getString("pofile_path", ""));
				task.setAterBaseInfoListener(this);
				task.executeNetworkTask();
			}
		} else {
			finishLoading();
			showBaseDialog(R.string.network_disconnection);
		}
	}

	@Override
	public void onAterBaseInfoListener(Object result) {
		mAterBaseInfoBean = (AterBaseInfoBean) result;
		if (mAterBaseInfoBean.getRet() == AppGlobal.SUCCESSFUL
				&& !mAterBaseInfoBean.getRetMessage().equals("")) {
			finishLoading();
			showTost(R.string.change_user_infp_success);
		} else if (mAterBaseInfoBean.getRet() == AppGlobal.MESSAG_ERROR_CODE) {
			finishLoading();
			LogUtils.ui(tag, mAterBaseInfoBean.getRetMessage());
			showTost(R.string.timeout);
		} else if (mAterBaseInfoBean.getRet() == AppGlobal.SESSION_ERROR_CODE) {
			LogUtils.ui(tag, mAterBaseInfoBean.getRetMessage());
			String user = mUserSp.getString("user", "");
			String pwd = mUserSp.getString("pwd", "");
			cloudLogInTask(user, pwd);
		} else {
			LogUtils.ui(tag, mAterBaseInfoBean.getRetMessage());
			finishLoading();
			showTost(R.string.abnormal_server);
		}

	}

	/**
	 * Keeps the loading indicator already shown by the save instead of starting a new one.
	 */
	private void cloudLogInTask(String user, String pwd) {
		if (isNetworkConnected()) {
			LogInTask task = new LogInTask();
			task.setLoginParam(user, pwd);
			task.setLogInListener(this);
			task.executeNetworkTask();
		} else {
			finishLoading();
			showBaseDialog(R.string.network_disconnection);
		}
	}

	@Override
	public void onLogInListener(Object result) {
		mLogInfoBean = (LogInfoBean) result;
		if (mLogInfoBean.getRet() == AppGlobal.SUCCESSFUL
				&& !mLogInfoBean.getRetMessage().equals("")) {
			LogUtils.ui(tag, mLogInfoBean.getRetMessage());
			// The new session id is stored globally before the save is retried.
			AppGlobal.SESSIONID = mLogInfoBean.getSessionId();
			cloudModifyUserInFoTask();
		} else if (mLogInfoBean.getRet() == AppGlobal.USER_PWD_ERROR) {
			LogUtils.ui(tag, mLogInfoBean.getRetMessage());
			finishLoading();
			ToastDialog dialog = new ToastDialog(this, getString(R.string.log_back_in));
			dialog.setClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					loadIntent(CloudModifyUserInFoActivity.this,
							CloudLoginActivity.class);
				}
			});
			dialog.show();
		} else if (mLogInfoBean.getRet() == AppGlobal.MESSAG_ERROR_CODE) {
			LogUtils.ui(tag, mLogInfoBean.getRetMessage());
			finishLoading();
			showBaseDialog(R.string.timeout);
		} else {
			LogUtils.ui(tag, mLogInfoBean.getRetMessage());
			finishLoading();
			showBaseDialog(R.string.abnormal_server);
		}

	}

}
