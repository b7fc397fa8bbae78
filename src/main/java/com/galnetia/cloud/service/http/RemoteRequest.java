/*
 * Gives one entry point for the cloud calls. Each public method asks JsonForRequest for a body,
 * sends it to a fixed AppGlobal URL through HttpClientUtils, and returns the response string
 * unparsed. Two send paths are used. SendRequest takes the URL, AppGlobal.CHARSET and the body.
 * sendCookiePostReq takes only the URL and the body, and it serves password change, feedback
 * submission, profile query, profile edit and logout. Parsing the response is left to the caller.
 */
package com.galnetia.cloud.service.http;

import com.galnetia.cloud.bean.ActionInfoBean;
import com.galnetia.cloud.global.AppGlobal;

import java.util.ArrayList;

/**
 * 负责与云端交互
 * 
 * 
 */
public class RemoteRequest {

    private String tag = "InterFaceImple";
    private static RemoteRequest instance;
    private HttpClientUtils mHttpClientUtils;
    private JsonForRequest mJsonForRequest;

    /**
     * Both helpers are fetched once here and reused by every call, so all requests go through the
     * same HttpClientUtils instance.
     */
    private RemoteRequest() {
        mHttpClientUtils = HttpClientUtils.getInstance();
        mJsonForRequest = JsonForRequest.getInstance();
    }

    /**
     * Uses the same double-checked lazy creation as JsonForRequest; the first call also creates
     * the two helper singletons through the constructor.
     */
    public static RemoteRequest getInstance() {
        if (instance == null) {
            synchronized (RemoteRequest.class) {
                if (instance == null) {
                    instance = new RemoteRequest();
                }
            }
        }
        return instance;
    }

    /**
     * 注册
     * 
     * @param nickname
     * @param user
     * @param pwd
     * @return
     */
    public String register(String nickname, String user, String pwd) {
        String mStrRequest = mJsonForRequest.registerJson(nickname, user, pwd);
        // The nickname, the user and the hashed password go out together with AppGlobal.UDID,
        // os_type android and product_code.
        return mHttpClientUtils.SendRequest(AppGlobal.USER_REGISTER_URL, AppGlobal.CHARSET,
                mStrRequest);
    }

    /***
     * 推送
     * 
     * @param user
     * @return
     */
    public String push(String user) {
        // The body carries only uuid, user and product_code.
        String mStrRequest = mJsonForRequest.pushJSon(user);
        return mHttpClientUtils.SendRequest(AppGlobal.USER_PUSH_URL, AppGlobal.CHARSET,
                mStrRequest);
    }

    /**
     * 固件
     * 
     * @param productCode
     */
    public String firmware(String productCode) {
        String mStrRequest = mJsonForRequest.firmwareJson(productCode);
        // Posts productCode to the firmware update URL; getAppVersion builds an identical body but
        // sends it to the new-version URL.
        return mHttpClientUtils.SendRequest(AppGlobal.LAMP_FIRMWARE_UPDATE, AppGlobal.CHARSET,
                mStrRequest);
    }

    /**
     * 读取未读条数
     * 
     * @param user
     */
    public String unReadMsg(String user) {
        String mStrRequest = mJsonForRequest.unreadListJson(user);
        return mHttpClientUtils.SendRequest(AppGlobal.USER_UNREAD_MESSAGE_URL, AppGlobal.CHARSET,
                mStrRequest);
    }

    /**
     * 选择性获取的消息
     * 
     * @param user
     * @param query_type
     * @param msg_time
     * @return
     */
    public String userMessageList(String user, long msg_time, String query_type) {
        // Passing msg_time -1 leaves msg_time out of the body, as readLsitJson shows.
        String mStrRequest = mJsonForRequest.readLsitJson(user, msg_time, query_type);
        return mHttpClientUtils.SendRequest(AppGlobal.USER_UNREAD_MESSAGE_LIST_URL,
                AppGlobal.CHARSET, mStrRequest);
    }

    /**
     * 云端用户登陆
     * 
     * @param user
     * @param pwd
     * @return
     */
    public String logIn(String user, String pwd) {
        String mStrRequest = mJsonForRequest.loginJson(user, pwd);
        return mHttpClientUtils.SendRequest(AppGlobal.USER_LOGIN_URL, AppGlobal.CHARSET,
                mStrRequest);
    }

    /**
     * 云端用户登出
     * 
     * @return
     */
    public String logOut() {
        // No body is built here; an empty string is posted as the body.
        return mHttpClientUtils.sendCookiePostReq(AppGlobal.USER_LOGOUT_URL, "");
    }

    /**
     * 修改密码
     * 
     * @param oldPwd
     * @param newPwd
     */
    public String modifyPassword(String oldPwd, String newPwd) {
        String mStrRequest = mJsonForRequest.modifyPasswordJson(oldPwd, newPwd);
        // Unlike most calls, this sends no user or uuid, only the two password values, and it goes
        // through sendCookiePostReq.
        return mHttpClientUtils.sendCookiePostReq(AppGlobal.USER_PWD_URL, mStrRequest);
    }

    public String feedback(String user, String content) {
        String mStrRequest = mJsonForRequest.feedbackJson(user, content);
        return mHttpClientUtils.sendCookiePostReq(AppGlobal.USER_FEEDBACK_URL,
                mStrRequest);
    }

    /**
     * 获取个人信息
     * 
     * @return
     */
    public String queryMsg() {
        // Like logOut, the profile query posts an empty string as its body.
        return mHttpClientUtils.sendCookiePostReq(AppGlobal.USER_QUERY_BASE_INFO_URL, "");
    }

    /**
     * 修改个人信息
     * 
     * @param nick_name
     * @param phone
     * @param other_contact
     * @param profile_name
     * @return
     */
    public String alterBaseMsg(String nick_name, String phone,
            String other_contact, String profile_name) {
        String mStrRequest = mJsonForRequest.alterBaseJson(nick_name, phone,
                other_contact, profile_name);
        return mHttpClientUtils.sendCookiePostReq(AppGlobal.USER_ALTER_BASE_INFO_URL,
                mStrRequest);
    }

    /**
     * 意见反馈列表
     * 
     * @param user
     * @param msg_time
     * @param query_type
     * @return
     */
    public String feedbackList(String user, String msg_time, String query_type) {
        String mStrRequest = mJsonForRequest.feedbackListJson(user, msg_time,
                query_type);
        // Feedback is submitted through sendCookiePostReq but listed through SendRequest, with
        // user, uuid and product_code in the body.
        return mHttpClientUtils.SendRequest(AppGlobal.USER_FEED_BACK_LIST_URL, AppGlobal.CHARSET,
                mStrRequest);
    }

    /**
     * 发送已阅读的消息的id
     * 
     * @param msg_id
     * @return
     */
    public String sendId(Long msg_id) {
        String mStrRequest = mJsonForRequest.sendIDJSon(msg_id);
        // A null msg_id yields the body "{}", which is still sent.
        return mHttpClientUtils.SendRequest(AppGlobal.USER_UNREAD_MESSAGE_READ_URL,
                AppGlobal.CHARSET, mStrRequest);
    }

    /**
     * 忘记密码
     * 
     * @param user
     * @return
     */
    public String forgetPwd(String user) {
        String mStrRequest = mJsonForRequest.forgetPwdJson(user);

        return mHttpClientUtils.SendRequest(AppGlobal.USER_FORGET_PWD_URL, AppGlobal.CHARSET,
                mStrRequest);
    }

    /**
     * 验证邮箱
     * 
     * @param user
     * @return
     */
    public String validationEmail(String user) {
        String mStrRequest = mJsonForRequest.validationEmailJson(user);

        // Sends the same body as forgetPwd; only the target URL differs.
        return mHttpClientUtils.SendRequest(AppGlobal.USER_VERIFY_EMAIL_URL, AppGlobal.CHARSET,
                mStrRequest);
    }

    /**
     * 邮箱点击次数
     * 
     * @param beans
     * @return
     */
    public String actionCount(ArrayList<ActionInfoBean> beans) {
        // With a null or empty list the body is "{}", and it is still posted.
        String mStrRequest = mJsonForRequest.actionJson(beans);
        return mHttpClientUtils.SendRequest(AppGlobal.USER_ACTION_URL, AppGlobal.CHARSET,
                mStrRequest);
    }

    /**
     * 新版本
     * 
     * @return
     */
    public String getAppVersion(String productCode) {
        String mStrRequest = mJsonForRequest.appVersionParam(productCode);
        return mHttpClientUtils.SendRequest(AppGlobal.APP_NEW_VERSION, AppGlobal.CHARSET,
                mStrRequest);
    }

}
