/*
 * Lets the signed-in user change the password and then signs in again with the new one. The
 * confirm button validates both fields and starts ModifyPasswordAsyncTask. Its callback either
 * shows a success dialog whose button starts LogInTask with the new password, or, on an expired
 * session, signs in with the stored password and, through onLogInListener, retries the whole
 * change. mIsLogin tells onLogInListener which of the two sign-ins finished: when true it saves
 * the new password and closes the screen, and when false it repeats cloudChangePwdTask. The
 * loading dialog stays up across these chained requests and closes on a final success or error.
 */
package com.galnetia.cloud.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galnetia.cloud.bean.LogInfoBean;
import com.galnetia.cloud.bean.ModifyPasswordInfoBean;
import com.galnetia.cloud.global.AppGlobal;
import com.galnetia.cloud.listener.LogInListener;
import com.galnetia.cloud.listener.ModifyPasswordListener;
import com.galnetia.cloud.service.task.LogInTask;
import com.galnetia.cloud.service.task.ModifyPasswordAsyncTask;
import com.galnetia.cloud.ui.view.ToastDialog;
import com.galnetia.cloud.utils.LogUtils;
import com.galnetia.cloud.utils.Utils;

/**
 * 修改密码
 */
public class CloudChangePwdActivity extends CloudBaseActivity implements View.OnClickListener, TextWatcher,
        ModifyPasswordListener, LogInListener {

    private String tag = "CloudChangePwdActivity";

    private EditText mEt_oldpwd; // 旧密码
    private EditText mEt_newpwd; // 新密码
    private Button mBt_back; // 返回
    private Button mBt_yes; // 确定
    private Button mBt_cancle; // 取消
    private ModifyPasswordInfoBean mModifyPasswordInfoBean;
    private View checkBoxLayout;
    private ImageView checkBoxImg;
    /**
     * Trimmed new password from the last submit; reused for the sign-in after a successful change
     * and then saved under pwd.
     */
    private String mNewPwd;
    /**
     * Stays false while a sign-in only renews the session for a retry; it becomes true after a
     * successful change so onLogInListener stores the new password and finishes.
     */
    private boolean mIsLogin = false;
    private LogInfoBean mLogInfoBean; // 重新登陆

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置键盘显示模式
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.cloud_activity_changepwd);

        mBt_back = (Button) findViewById(R.id.bt_back);
        mBt_back.setOnClickListener(this);

        mBt_yes = (Button) findViewById(R.id.bt_yes);
        mBt_yes.setOnClickListener(this);

        mBt_cancle = (Button) findViewById(R.id.bt_cancle);
        mBt_cancle.setOnClickListener(this);

        mEt_oldpwd = (EditText) findViewById(R.id.et_oldpwd);
        mEt_newpwd = (EditText) findViewById(R.id.et_newpwd);
        initSource();

        checkBoxLayout = findViewById(R.id.checkbox_layout);
        checkBoxLayout.setOnClickListener(this);
        checkBoxImg = (ImageView) findViewById(R.id.checkbox_img);

        // Replaces the bt_back listener set above with the base class one; both only finish the
        // screen.
        registerBackButtonListener();
    }

    @Override
    public void otherClick() {
        // Runs after initLayout, so both fields have already been found; the TextWatcher methods
        // here are empty, so typing triggers nothing.
        mEt_oldpwd.addTextChangedListener(this);
        mEt_newpwd.addTextChangedListener(this);
    }

    private void initSource() {

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.bt_back) {
            finish();
        } else if (vId == R.id.bt_yes) {
            cloudChangePwdTask();
        } else if (vId == R.id.bt_cancle) {
            finish();
        } else if (vId == R.id.checkbox_layout) {
            checkBoxChanged(v);
        }
    }

    private void checkBoxChanged(View v) {

        // The toggle state lives in the view's tag as a Boolean; a missing tag counts as off, so
        // the first tap switches the fields to plain text.
        Object tag = v.getTag();
        boolean selectedFlag = false;
        if (tag != null) {
            selectedFlag = (Boolean) v.getTag();
        }
        if (!selectedFlag) {
            selectedFlag = true;
        } else {
            selectedFlag = false;
        }

        if (selectedFlag) {
            // HideReturnsTransformationMethod shows characters as typed, while
            // PasswordTransformationMethod masks them; both fields always switch together with the
            // icon.
            mEt_oldpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mEt_newpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            checkBoxImg.setImageResource(R.drawable.cloud_cb_on);
        } else {
            mEt_oldpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mEt_newpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            checkBoxImg.setImageResource(R.drawable.cloud_cb_normal);
        }

        v.setTag(selectedFlag);

        // After the display mode changes, each field's cursor is placed after its last character.
        movePointer(mEt_newpwd);
        movePointer(mEt_oldpwd);
    } 

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 修改密码
     */
    private void cloudChangePwdTask() {
        // Validation runs only with a network connection; each failed check shows one dialog and
        // stops, in the order old empty, old invalid, new empty, new invalid, new equal to old.
        if (isNetworkConnected()) {
            String oldPwd = mEt_oldpwd.getText().toString().trim();
            mNewPwd = mEt_newpwd.getText().toString().trim();
            if (TextUtils.isEmpty(oldPwd)) {
                showBaseDialog(R.string.et_old_pwd);
            } else if (!Utils.isPasswordValid(oldPwd)) {
                showBaseDialog(R.string.pwd_is_illegal);
            } else if (TextUtils.isEmpty(mNewPwd)) {
                showBaseDialog(R.string.et_new_pwd);
            } else if (!Utils.isPasswordValid(mNewPwd)) {
                showBaseDialog(R.string.pwd_is_illegal);
            } else if ((oldPwd.equals(mNewPwd))) {
                showBaseDialog(R.string.password_changed);
            } else if ((Utils.isPasswordValid(oldPwd) && Utils.isPasswordValid(mNewPwd))) {
                // The loading dialog opened here stays up until a callback reaches a final result.
                setLoadingMsg(getString(R.string.alert_pls_waiting));
                startLoading();
                ModifyPasswordAsyncTask task = new ModifyPasswordAsyncTask();
                task.setPwdParam(oldPwd, mNewPwd);
                task.setModiyPasswordListener(this);
                task.executeNetworkTask();
            }
        } else {
            finishLoading();
            showBaseDialog(R.string.network_disconnection);
        }
    }

    @Override
    public void onModifyPasswordListener(Object result) {
        // Relies on the task delivering a non-null ModifyPasswordInfoBean with a non-null message.
        mModifyPasswordInfoBean = (ModifyPasswordInfoBean) result;
        LogUtils.ui(tag, mModifyPasswordInfoBean.getRetMessage());
        // Success needs both the SUCCESSFUL code and a non-empty message; a SUCCESSFUL code with
        // an empty message falls through to the later branches.
        if (mModifyPasswordInfoBean.getRet() == AppGlobal.SUCCESSFUL
                && !mModifyPasswordInfoBean.getRetMessage().equals("")) {

            // ret is stored as false here and set back to true only when the sign-in with the new
            // password succeeds in onLogInListener.
            mUserEdit.putBoolean("ret", false).commit();
            ToastDialog dialog = new ToastDialog(this, getString(R.string.pwd_success));
            dialog.setClickListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mIsLogin = true;
                    // The sign-in starts only after the user taps the dialog button, with the
                    // loading dialog still showing; the user name comes from preferences.
                    cloudLoginTask(mUserSp.getString("user", ""), mNewPwd);

                }
            });
            dialog.show();
        } else if (mModifyPasswordInfoBean.getRet() == AppGlobal.USER_PWD_ERROR) {
            finishLoading();
            showBaseDialog(R.string.pwd_fail);
        } else if (mModifyPasswordInfoBean.getRet() == AppGlobal.MESSAG_ERROR_CODE) {
            finishLoading();
            showBaseDialog(R.string.timeout);
        } else if (mModifyPasswordInfoBean.getRet() == AppGlobal.SESSION_ERROR_CODE) {
            // An expired session triggers a sign-in with the stored old password while mIsLogin is
            // still false, so onLogInListener reruns cloudChangePwdTask on the current field
            // contents; the loading dialog stays up.
            cloudLoginTask(mUserSp.getString("user", ""), mUserSp.getString("pwd", ""));
        } else {
            finishLoading();
            showBaseDialog(R.string.abnormal_server);
        }
    }

    /**
     * 登陆回话过期后重新登陆获取回话SessionID
     */
    public void cloudLoginTask(String user, String pwd) {
        // Shared by both sign-in paths; the outcome arrives in onLogInListener, which reads
        // mIsLogin to decide the next step.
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
        LogUtils.ui(tag, mLogInfoBean.getRetMessage());
        if ((mLogInfoBean.getRet() == AppGlobal.SUCCESSFUL) && !mLogInfoBean.getRetMessage().equals("")) {
            // Stores the fresh session id in the shared static field before either follow-up step
            // runs.
            AppGlobal.SESSIONID = mLogInfoBean.getSessionId();
            if (mIsLogin) {
                // 将修改后的密码回写到本地
                mUserEdit.putBoolean("ret", true);
                mUserEdit.putString("pwd", mNewPwd);
                // commit writes synchronously, so the new password is stored before the screen
                // finishes.
                mUserEdit.commit();
                finishLoading();
                finish();
            } else {
                // Session-renewal case: repeats validation and the change request with what the
                // fields hold now.
                cloudChangePwdTask();
            }
        } else if (mLogInfoBean.getRet() == AppGlobal.USER_PWD_ERROR) {
            finishLoading();
            // Rejected credentials during re-login lead to the login screen once the dialog button
            // is tapped; this screen is not finished and stays in the back stack.
            ToastDialog dialog = new ToastDialog(this, getString(R.string.log_back_in));
            dialog.setClickListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    loadIntent(CloudChangePwdActivity.this, CloudLoginActivity.class);
                }
            });
            dialog.show();
        } else if (mLogInfoBean.getRet() == AppGlobal.MESSAG_ERROR_CODE) {
            finishLoading();
            showBaseDialog(R.string.timeout);
        } else {
            finishLoading();
            showBaseDialog(R.string.abnormal_server);
        } 
    }

    private void movePointer(EditText et) {
        // postInvalidate asks for a redraw, and setSelection with the text length puts the cursor
        // after the last character, e.g. at position 6 for a six-character password.
        et.postInvalidate();
        Editable etext = et.getText();
        int position = etext.length();
        Selection.setSelection(etext, position);
    }

}
