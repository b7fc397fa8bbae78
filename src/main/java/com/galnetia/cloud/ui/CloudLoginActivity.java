/*
 * Runs the sign-in screen: it checks the typed email and password, starts a network login task,
 * and on success stores the session and account details and closes. Network tasks report back
 * through the listener methods, and each of those must call finishLoading to close the wait
 * indicator that was opened before the task started. A separate "user" preference file remembers
 * the last signed-in name so the email field can be filled in next time. A dialog can also send a
 * password-reset request, and a checkbox area toggles whether the password is shown.
 */
package com.galnetia.cloud.ui;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galnetia.cloud.bean.ForgetPwdBean;
import com.galnetia.cloud.bean.LogInfoBean;
import com.galnetia.cloud.global.AppGlobal;
import com.galnetia.cloud.listener.ForgerPwdListener;
import com.galnetia.cloud.listener.LogInListener;
import com.galnetia.cloud.service.task.ForgetPwdAsyncTask;
import com.galnetia.cloud.service.task.LogInTask;
import com.galnetia.cloud.ui.view.ForgetPwdDialog;
import com.galnetia.cloud.ui.view.ForgetPwdDialog.ForgetPwdDialogListener;
import com.galnetia.cloud.utils.LogUtils;
import com.galnetia.cloud.utils.Utils;

public class CloudLoginActivity extends CloudBaseActivity implements OnClickListener,TextWatcher,LogInListener,
														ForgetPwdDialogListener,ForgerPwdListener{

	private String tag = "CloudLoginActivity";
	
	private EditText mEt_username,mEt_pwd;
	
	private Button mBt_login,mBt_regist,mBt_back,mBt_forget_pwd;
	
	private String USER = "user";
	
	private Editor mEmailEt ;
	
	private View checkBoxLayout ;
	
	private ImageView checkBoxImg ;
	
	private SharedPreferences mEmailSp;
	
	private LogInfoBean mLogInfoBean;
	
	private ForgetPwdBean mForgetPwdBean;
	
	private ForgetPwdDialog mForgetDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Asks the system to show the soft keyboard when this window takes focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);  
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initLayout() {
		
		setContentView(R.layout.cloud_activity_login);
		
		initSource() ;
		
		mBt_back = (Button) findViewById(R.id.bt_back);
		mBt_back.setOnClickListener(this);
		
		mEt_username = (EditText) findViewById(R.id.et_username);
		// Fills in the name from the last successful login (written in onLogInListener); on first
		// use the default is an empty string.
		mEt_username.setText(mEmailSp.getString(USER, ""));
		// Puts the cursor after the filled-in text so typing continues at the end.
		mEt_username.setSelection(mEt_username.getText().length());	
		
		mEt_pwd = (EditText) findViewById(R.id.et_pwd);			
		
		mBt_login = (Button) findViewById(R.id.bt_login);
		mBt_login.setOnClickListener(this);
		
		mBt_regist = (Button) findViewById(R.id.bt_regist);
		mBt_regist.setOnClickListener(this);	
		
		mBt_forget_pwd = (Button) findViewById(R.id.bt_forget_pwd);
		// Draws the forgot-password button text underlined, like a link.
		mBt_forget_pwd.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		mBt_forget_pwd.setOnClickListener(this);
		
		checkBoxLayout = findViewById(R.id.checkbox_layout) ;
		
		checkBoxLayout.setOnClickListener(this) ;
		
		checkBoxImg = (ImageView)findViewById(R.id.checkbox_img) ;
				
		registerBackButtonListener();
		
	}
	
	private void initSource(){
		
		// Opens a private preference file named "user"; its editor is kept for the single write
		// after a successful login.
		mEmailSp = getSharedPreferences(USER, MODE_PRIVATE);
		mEmailEt = mEmailSp.edit();
		
	}
	
	@Override
	public void otherClick() {
			
		// Both fields get text watchers, but the watcher callbacks below do nothing.
		mEt_username.addTextChangedListener(this);
		mEt_pwd.addTextChangedListener(this);
		
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_login:				
			cloudLogInTask();	
			break;	
		case R.id.bt_regist:
			loadIntent(CloudRegistActivity.class);
			finish();
			break;	
		case R.id.bt_forget_pwd:
			forgetPwdDialog();
			break;	
		case R.id.checkbox_layout:
			checkBoxChanged(v);
		default:
			break;
		}
	}
	
	/**
	 * 显示或隐藏密码
	 * @param v
	 */
	private void checkBoxChanged(View v){
		
		// The show/hide state is kept in the view's tag; a null tag counts as hidden, so the first
		// tap shows the password: null becomes false, flips to true, and the tag is then set to
		// true.
		Object flag = v.getTag() ;
		boolean selectedFlag = false;
		if(flag!=null)
			selectedFlag = (Boolean) v.getTag() ;
		
		if(!selectedFlag){
			selectedFlag = true ;
		}else{
			selectedFlag = false;
		}
		
		if(selectedFlag){
			mEt_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance()) ;
			checkBoxImg.setImageResource(R.drawable.cloud_cb_on);
		}else{
			mEt_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance()) ;
			checkBoxImg.setImageResource(R.drawable.cloud_cb_normal);
		}
		
		v.setTag(selectedFlag) ;
		
		// Changing the transformation method can move the cursor, so it is put back at the end of
		// the password.
		movePointer(mEt_pwd);
	}
	
	private void forgetPwdDialog(){
		
		// A new dialog is made on each tap; it is kept in a field so the reset result can close
		// it.
		mForgetDialog = new ForgetPwdDialog(this);		
		mForgetDialog.setClickListener(this);
		mForgetDialog.show();
		
	}

	@Override
	public void onForgetPwdDialogListener(String user) {
		
		cloudForgerPwdTask(user);	
		
	}
	
	private void cloudForgerPwdTask(String user){
		
		if(isNetworkConnected()){		
						
			// The wait indicator is opened here and closed in onForgerPwdListener.
			setLoadingMsg(getString(R.string.alert_pls_waiting));
			
			startLoading();
			
			ForgetPwdAsyncTask task = new ForgetPwdAsyncTask();
			task.setForgetPwdParma(user);
			task.setOnForgerPwdListener(this);
			task.executeNetworkTask();
			
		}else {
			
			showBaseDialog(R.string.network_disconnection);			
		}		
		
	}

	@Override
	public void onForgerPwdListener(Object result) {
		
		mForgetPwdBean = (ForgetPwdBean)result;
		
		finishLoading();
		LogUtils.ui(tag,mForgetPwdBean.getMsg());	
		
		// Success needs both the success code and a non-empty message.
		if(mForgetPwdBean.getRet() == AppGlobal.SUCCESSFUL && !mForgetPwdBean.getMsg().equals("") ){
				
			mForgetDialog.dismiss();
			Toast.makeText(this,getString(R.string.send_email_success), Toast.LENGTH_SHORT).show();
			
		}else if(mForgetPwdBean.getRet() == AppGlobal.USER_PWD_ERROR){
				
			// Wrong-email and timeout results leave the reset dialog open so the user can retry;
			// the success and other branches close it.
			showBaseDialog(R.string.email_error);	
			
		}else if(mForgetPwdBean.getRet() == AppGlobal.MESSAG_ERROR_CODE){
			
			showBaseDialog(R.string.timeout);
			
		}else {
			
			mForgetDialog.dismiss();
			showBaseDialog(R.string.abnormal_server);
		}
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		
	}
	
	private void cloudLogInTask(){
		
		if(isNetworkConnected()){
			
			// Both values are trimmed, so leading and trailing spaces are never sent.
			String userName = mEt_username.getText().toString().trim();
			String userPwd = mEt_pwd.getText().toString().trim();
			
			// Checks run in order: email format, email length, then password; only the first
			// failure is reported, and no task starts.
			if(!Utils.isEmailValid(userName)) {
				
				showBaseDialog(R.string.email_error);				
				
			}else if(!Utils.isEmailLengthRange(userName)){
				
				showBaseDialog(R.string.email_length_error);	
				
			}
			else if(!Utils.isPasswordValid(userPwd)){
			
				showBaseDialog(R.string.pwd_is_illegal);
				
			}else{
					
				setLoadingMsg(getString(R.string.alert_pls_waiting));
				
				startLoading();
				
				LogInTask task = new LogInTask();
				task.setLoginParam(userName, userPwd);
				task.setLogInListener(this);
				task.executeNetworkTask();				
				
			}			
			
		}else {
			
			showBaseDialog(R.string.network_disconnection);			
		}		
		
	}

	public void saveProfilePath(String url){
		
		// A null url leaves the stored path unchanged. The checks are not exclusive, so the last
		// match wins: a url with "woman_origin" first writes woman.png and then origin.png.
		if(url!=null){
			if(url.contains("woman")){
				mUserEdit.putString("pofile_path", "woman.png");
			}
			// "woman" contains "man", so this test excludes it to avoid overwriting woman.png.
			if(url.contains("man")&&!url.contains("woman")){
				mUserEdit.putString("pofile_path", "man.png");
			}
			if(url.contains("origin")){
				mUserEdit.putString("pofile_path", "origin.png");
			}
		}
		
	}
	@Override
	public void onLogInListener(Object result) {		
		
		// The indicator is closed before the result is examined, so it closes on every outcome.
		finishLoading();
		
		mLogInfoBean = (LogInfoBean)result;		
		if(result != null)
			LogUtils.ui(tag,mLogInfoBean.getRetMessage());	
		
		// A null result skips every branch and ends in the server-error dialog.
		if(result != null && mLogInfoBean.getRet() == AppGlobal.SUCCESSFUL && !mLogInfoBean.equals("") ){
			
			// The session id is kept in a global for later requests.
			AppGlobal.SESSIONID = mLogInfoBean.getSessionId();		
					
			// saveProfilePath only stages the value; it is written by the commit below with the
			// other login fields.
			saveProfilePath(mLogInfoBean.getPofile_path());
			
			mUserEdit.putBoolean("ret", true) ;
			
			mUserEdit.putString("user", mLogInfoBean.getUserName()) ;
			
			mUserEdit.putString("token", mLogInfoBean.getToken()) ;
			
			mUserEdit.putString("pwd", mLogInfoBean.getPassword()) ;
			
			mUserEdit.commit() ;
			
			// Remembers the name in the separate "user" file that initLayout reads to pre-fill the
			// email field.
			mEmailEt.putString(USER, mLogInfoBean.getUserName()).commit();
			
			finish();		
			
		}else if(result !=null && mLogInfoBean.getRet() == AppGlobal.USER_PWD_ERROR){
				
			showBaseDialog(R.string.login_fail);	
			
		}else if(result !=null && mLogInfoBean.getRet() == AppGlobal.MESSAG_ERROR_CODE){
			
			showBaseDialog(R.string.timeout);
			
		}else {
			
			showBaseDialog(R.string.abnormal_server);
		}		
		
	}	

	/**
	 * Moves the cursor to the end of the field's text.
	 */
	private void movePointer(EditText et){
		
		et.postInvalidate() ;
		Editable etext = et.getText();
		int position = etext.length();
		Selection.setSelection(etext, position);
				
	}
}
