/*
 * Holds the app's server base addresses, endpoint URLs built from them, login and session state,
 * product codes and server error codes, all as static fields shared across the app. Each endpoint
 * URL is concatenated from its base once, when the class initializes, so assigning a base field
 * later leaves the already built URLs unchanged. Login and account endpoints use BASE_PULSE, while
 * register, push, feedback and message endpoints use BASE_USER.
 */
package com.galnetia.cloud.global;

public class AppGlobal {
	public static final boolean DEBUG_MODE = false;
	// 发布环境
	public static String BASE_USER = System.getProperty("galnetia.cloud.url", "https://usercenter.example");
	public static String BASE_PULSE = System.getProperty("galnetia.cloud.url", "https://pulse.example");
	public static final String RELEASE_USER = "https://usercenter.example";
	public static final String RELEASE_PULSE = "https://pulse.example";

	// 调试环境
	public static final String DUBUG_USER = "https://10.100.100.51:8443/user";
	public static final String DUBUG_PULSE = "https://10.100.100.52:8443/pulse";

    /**
     * Base of the firmware update check and app version endpoints, the two endpoint URLs that are
     * not final and so can be reassigned.
     */
    public static String UCENTER_URL = System.getProperty("galnetia.cloud.url", "https://usercenter.cloud.example:9000/user");
	public static String UCENTER_URL_DEBUG = "https://usercenter.dev.cloud.example:9000/user";

	/**
	 * Null until some caller assigns it.
	 */
	public static String UDID;

	// 用户
	public static final String USER_REGISTER_URL = AppGlobal.BASE_USER
			+ "/app/customer/register.json";

	// 用户
	public static final String USER_LOGIN_URL = AppGlobal.BASE_PULSE
			+ "/customer/login.json";
	
	//修改密码
	public static final String USER_PWD_URL = AppGlobal.BASE_PULSE
			+ "/customer/modifyPassword.json";
	
	//注销
	public static final String USER_LOGOUT_URL = AppGlobal.BASE_PULSE
			+ "/customer/logout.json";
	
	//查询用户基本信息
	public static final String USER_QUERY_BASE_INFO_URL = AppGlobal.BASE_PULSE
			+ "/customer/getUserInfo.json";
	
	//修改用户信息
	public static final String USER_ALTER_BASE_INFO_URL = AppGlobal.BASE_PULSE
			+ "/customer/modifyUserInfo.json";
	
	// 用户
	public static final String USER_PUSH_URL = AppGlobal.BASE_USER
			+ "/app/pushMessage/getpushMsgAlert.json";
	
	// 检查固件更新
	public static String LAMP_FIRMWARE_UPDATE = AppGlobal.UCENTER_URL
			+ "/app/firmware/isNewFirmwareExist.json";

	// 用户反馈
	public static final String USER_FEEDBACK_URL = AppGlobal.BASE_USER
			+ "/app/common/feedback.json";
	// 获取反馈列表
	public static final String USER_FEED_BACK_LIST_URL = AppGlobal.BASE_USER
			+ "/app/common/getFeedbackHis.json";
	// 获取未读消息数量
	public static final String USER_UNREAD_MESSAGE_URL = AppGlobal.BASE_USER
			+ "/app/pushMessage/getUnreadMessage.json";
	// 获取未读消息列表（分页）
	public static final String USER_UNREAD_MESSAGE_LIST_URL = AppGlobal.BASE_USER
			+ "/app/pushMessage/getPushMessage.json";
	// 未读消息阅读
	public static final String USER_UNREAD_MESSAGE_READ_URL = AppGlobal.BASE_USER
			+ "/app/pushMessage/changeStatusToRead.json";
	// 验证邮箱是否已注册
	public static final String USER_VERIFY_EMAIL_URL = AppGlobal.BASE_USER
			+ "/app/customer/validateEmail.json";
	// 忘记密码
	public static final String USER_FORGET_PWD_URL = AppGlobal.BASE_USER
			+ "/app/customer/customerForgetPwd.json";
	//app 行为统计接口
	public static final String USER_ACTION_URL = AppGlobal.BASE_USER
			+ "/common/app/action_count.json";
	
	//App新版本
	public static String APP_NEW_VERSION = AppGlobal.UCENTER_URL
			+ "/app/appVersion/getAppMarketInfo.json";
	// 用户登录
	public static boolean isLogin = false;
	// 登录的用户名
	public static String userName = "";
	// 用户密码
	public static String password = "";
	// 商品ID
	public static final String PRODUCT_ID = "A01";
	// 产品code
	public static String PRODUCT_CODE = "C01-A66";
	// 产品code --SOLO2
	public static String PRODUCT_CODE_SOLO2 = "C01-SOLO2";
	// 产品code --SOLORGB
	public static String PRODUCT_CODE_RGBW = "C01-soloRGBW";

	// 操作系统
	public static final String OS_TYPE = "android";
	/**
	 * Null until assigned, so readers must handle the missing session.
	 */
	public static String SESSIONID;
	
	//用户登录注册使用
	public static String CHARSET = "utf-8";

	// 接口返回错误码
	// 10 json 错误、参数不全
	// 100 session 已过期
	// 200 消息错误，请联系开发人员
	// 0 成功
	// 2 用户名或者密码错误
	public static int JSON_ERROR_CODE = 10;
	public static int MESSAG_ERROR_CODE = 200;
	public static int SESSION_ERROR_CODE = 100;
	public static int SUCCESSFUL = 0;
	/**
	 * USER_PWD_ERROR and OTHER both hold 2, so a returned 2 matches either field.
	 */
	public static int USER_PWD_ERROR = 2;
	public static int OTHER = 2;
}
