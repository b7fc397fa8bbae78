/*
 * Registration screen that takes a nickname, an email and a password, checks them locally and
 * sends a register request. When registration succeeds and the user taps the dialog, it logs in
 * with the user name and password the server returned. The "user" preferences file gets the
 * entered email after each register response and the server's user name after each login response.
 * A successful login commits session and profile data through mUserEdit and opens the user centre.
 * The screen finishes after any login response.
 */
package com.galnetia.cloud.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galnetia.cloud.bean.LogInfoBean;
import com.galnetia.cloud.bean.RegisterInfoBean;
import com.galnetia.cloud.global.AppGlobal;
import com.galnetia.cloud.listener.LogInListener;
import com.galnetia.cloud.listener.RegisterListener;
import com.galnetia.cloud.service.task.LogInTask;
import com.galnetia.cloud.service.task.RegisterAsyncTask;
import com.galnetia.cloud.ui.view.ToastDialog;
import com.galnetia.cloud.utils.LogUtils;
import com.galnetia.cloud.utils.Utils;

public class CloudRegistActivity extends CloudBaseActivity implements
        View.OnClickListener, TextWatcher, RegisterListener, LogInListener {
    private Button mBt_back;
    private Button mBt_yes;
    private Button mBt_clear;
    private EditText mEt_token;
    private EditText mEt_user;
    private EditText mEt_pwd;
    private RegisterInfoBean mRegisterInfoBean;
    private LogInfoBean mLogInfoBean;
    /**
     * The private "user" preferences file, opened in initSource, which holds the last email under
     * the key "user".
     */
    private SharedPreferences mEmailSp;
    private SharedPreferences.Editor mEmailEt;
    private String tag = "CloudRegistActivity";
    /**
     * Used as the preferences file name, not as a key.
     */
    private String USER = "user";
    private View checkBoxLayout;
    private ImageView checkBoxImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.cloud_activity_regist);
        mBt_back = (Button) findViewById(R.id.bt_back);
        mBt_back.setOnClickListener(this);
        mEt_token = (EditText) findViewById(R.id.et_token);
        mEt_user = (EditText) findViewById(R.id.et_user);
        mEt_pwd = (EditText) findViewById(R.id.et_pwd);
        mBt_yes = (Button) findViewById(R.id.bt_yes);
        mBt_yes.setOnClickListener(this);
        mBt_clear = (Button) findViewById(R.id.bt_clear);
        mBt_clear.setOnClickListener(this);
        initSource();
        checkBoxLayout = findViewById(R.id.checkbox_layout);
        checkBoxLayout.setOnClickListener(this);
        checkBoxImg = (ImageView) findViewById(R.id.checkbox_img);
        registerBackButtonListener();
    }

    @Override
    public void otherClick() {
        // Attaches this activity as text watcher; the watcher callbacks below are empty, so typing
        // triggers nothing.
        mEt_token.addTextChangedListener(this);
        mEt_user.addTextChangedListener(this);
        mEt_pwd.addTextChangedListener(this);
    }

    private void initSource() {
        mEmailSp = this.getSharedPreferences(USER, MODE_PRIVATE);
        mEmailEt = mEmailSp.edit();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.bt_back) {
            this.finish();
        } else if (vId == R.id.bt_yes) {
            cloudRegistTask();
        } else if (vId == R.id.bt_clear) {
            clearInfo();
        } else if (vId == R.id.checkbox_layout) {
            checkBoxChanged(v);
        }
    }

    /**
     * The password-visibility state lives in the view's tag as a Boolean. A missing tag counts as
     * false, so the first tap reveals the password. Each tap flips the state, swaps the
     * transformation method and checkbox image, stores the new state, then moves the cursor to the
     * end of the password.
     */
    private void checkBoxChanged(View v) {
        Object flag = v.getTag();
        boolean selectedFlag = false;
        if (flag != null) {
            selectedFlag = (Boolean) v.getTag();
        }

        if (!selectedFlag) {
            selectedFlag = true;
        } else {
            selectedFlag = false;
        }
        if (selectedFlag) {
            mEt_pwd.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            checkBoxImg.setImageResource(R.drawable.cloud_cb_on);
        } else {
            mEt_pwd.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            checkBoxImg.setImageResource(R.drawable.cloud_cb_normal);
        }
        v.setTag(selectedFlag);

        movePointer(mEt_pwd);
    }

    private void clearInfo() {
        mEt_token.setText("");
        mEt_user.setText("");
        mEt_pwd.setText("");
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

    /**
     * Checks run in order and the first failure shows its dialog: nickname validity, which reuses
     * the name_is_null message, then nickname length, email format, email length and password. The
     * request starts only when every check passes.
     */
    private void cloudRegistTask() {
        if (isNetworkConnected()) {
            String token = mEt_token.getText().toString().trim();
            String user = mEt_user.getText().toString().trim();
            String pwd = mEt_pwd.getText().toString().trim();
            if (!Utils.isNickNameValid(token)) {
                showBaseDialog(R.string.name_is_null);

            } else if (!Utils.isNickNameLengthRange(token)) {
                showBaseDialog(R.string.name_length_error);
            } else if (!Utils.isEmailValid(user)) {
                showBaseDialog(R.string.email_error);
            } else if (!Utils.isEmailLengthRange(user)) {
                showBaseDialog(R.string.email_length_error);
            } else if (!Utils.isPasswordValid(pwd)) {
                showBaseDialog(R.string.pwd_is_illegal);
            } else {
                setLoadingMsg(getString(R.string.alert_pls_waiting));
                startLoading();
                RegisterAsyncTask task = new RegisterAsyncTask();
                task.setReisterParam(token, user, pwd);
                task.setRegisterListener(this);
                task.executeNetworkTask();
            }

        } else {
            showBaseDialog(R.string.network_disconnection);
        }
    }

    @Override
    public void onRegisterListener(Object result) {
        finishLoading();
        mRegisterInfoBean = (RegisterInfoBean) result;
        LogUtils.ui(tag, mRegisterInfoBean.getRetMessage());

        // The email is saved whatever the outcome, read from the field at response time.
        mEmailEt.putString("user", mEt_user.getText().toString().trim())
                .commit();
        // Success needs SUCCESSFUL plus a non-empty message, and login begins only when the dialog
        // button is tapped. OTHER shows the eamil_regist message.
        if (mRegisterInfoBean.getRet() == AppGlobal.SUCCESSFUL
                && !mRegisterInfoBean.getRetMessage().equals("")) {
            ToastDialog dialog = new ToastDialog(this, getString(R.string.regist_success));
            dialog.setClickListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    cloudlogInTask(mRegisterInfoBean.getUserName(),
                            mRegisterInfoBean.getPassword());
                }
            });
            dialog.show();
        } else if (mRegisterInfoBean.getRet() == AppGlobal.OTHER) {
            showBaseDialog(R.string.eamil_regist);
        } else if (mRegisterInfoBean.getRet() == AppGlobal.MESSAG_ERROR_CODE) {
            showBaseDialog(R.string.timeout);
        } else {
            showBaseDialog(R.string.abnormal_server);
        }
    }

    /**
     * Without a network connection the screen closes instead of logging in.
     */
    public void cloudlogInTask(String user, String pwd) {
        if (isNetworkConnected()) {
            startLoading();
            LogInTask task = new LogInTask();
            task.setLoginParam(user, pwd);
            task.setLogInListener(this);
            task.executeNetworkTask();
        } else {
            this.finish();
        }
    }

    @Override
    public void onLogInListener(Object result) {

        finishLoading();
        mLogInfoBean = (LogInfoBean) result;
        LogUtils.ui(tag, mLogInfoBean.getRetMessage());
        // The user name is stored before the result is checked, so a failed login also overwrites
        // it. On success the session id is set globally and the profile keys are committed before
        // the user centre opens.
        mEmailEt.putString("user", mLogInfoBean.getUserName()).commit();

        if (mLogInfoBean.getRet() == AppGlobal.SUCCESSFUL
                && !mLogInfoBean.getRetMessage().equals("")) {
            AppGlobal.SESSIONID = mLogInfoBean.getSessionId();
            mUserEdit.putString("pofile_path", mLogInfoBean.getPofile_path());
            mUserEdit.putBoolean("ret", true);
            mUserEdit.putString("user", mLogInfoBean.getUserName());
            mUserEdit.putString("token", mLogInfoBean.getToken());
            mUserEdit.putString("pwd", mLogInfoBean.getPassword());
            mUserEdit.commit();
            loadIntent(CloudUserCentreActivity.class);
        }
        // Runs for every result, so a failed login closes the screen without a message.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading indicator so it does not outlive the activity.
        finishLoading();
        super.onDestroy();
    }

    /**
     * Moves the cursor to the end of the field's text.
     */
    private void movePointer(EditText et) {
        et.postInvalidate();
        Editable etext = et.getText();
        int position = etext.length();
        Selection.setSelection(etext, position);
    }

}
