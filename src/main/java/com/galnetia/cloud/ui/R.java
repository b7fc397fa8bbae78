package com.galnetia.cloud.ui;

public final class R {
	public static final class anim {
		public static final int cloud_fush = 0x7f05000a;
		public static final int cloud_load_anim_inner = 0x7f05000b;
		public static final int cloud_load_anim_outer = 0x7f05000c;
		public static final int slide_in_from_bottom = 0x7f050018;
		public static final int slide_in_from_top = 0x7f050019;
		public static final int slide_out_to_bottom = 0x7f05001a;
		public static final int slide_out_to_top = 0x7f05001b;
	}

	public static final class attr {
		public static final int ptrAdapterViewBackground = 0x7f0100ea;
		public static final int ptrAnimationStyle = 0x7f0100e6;
		public static final int ptrDrawable = 0x7f0100e0;
		public static final int ptrDrawableBottom = 0x7f0100ec;
		public static final int ptrDrawableEnd = 0x7f0100e2;
		public static final int ptrDrawableStart = 0x7f0100e1;
		public static final int ptrDrawableTop = 0x7f0100eb;
		public static final int ptrHeaderBackground = 0x7f0100db;
		public static final int ptrHeaderSubTextColor = 0x7f0100dd;
		public static final int ptrHeaderTextAppearance = 0x7f0100e4;
		public static final int ptrHeaderTextColor = 0x7f0100dc;
		public static final int ptrListViewExtrasEnabled = 0x7f0100e8;
		public static final int ptrMode = 0x7f0100de;
		public static final int ptrOverScroll = 0x7f0100e3;
		public static final int ptrRefreshableViewBackground = 0x7f0100da;
		public static final int ptrRotateDrawableWhilePulling = 0x7f0100e9;
		public static final int ptrScrollingWhileRefreshingEnabled = 0x7f0100e7;
		public static final int ptrShowIndicator = 0x7f0100df;
		public static final int ptrSubHeaderTextAppearance = 0x7f0100e5;
		public static final int thColor = 0x7f010109;
	}

	public static final class color {
		public static final int activity_bg = 0x7f07001c;
		public static final int add_device_dialog_bg = 0x7f07001d;
		public static final int background_gray = 0x7f070021;
		public static final int background_line = 0x7f070024;
		public static final int background_plain = 0x7f070027;
		public static final int background_split = 0x7f070029;
		public static final int bg_gray = 0x7f07002b;
		public static final int black = 0x7f07002c;
		public static final int btn_focus = 0x7f070037;
		public static final int btn_normal = 0x7f070038;
		public static final int dialog_bg_translucent = 0x7f070042;
		public static final int edit_text_bg_gray = 0x7f070049;
		public static final int golden = 0x7f07004e;
		public static final int gray = 0x7f07004f;
		public static final int item = 0x7f070059;
		public static final int text = 0x7f0700a7;
		public static final int text_plain_blue = 0x7f0700ad;
		public static final int text_plain_gray_deep = 0x7f0700ae;
		public static final int text_plain_gray_low = 0x7f0700af;
		public static final int text_plain_white = 0x7f0700b0;
		public static final int title_bg = 0x7f0700b3;
		public static final int webview_bottom_mennu_bg = 0x7f0700b8;
		public static final int webview_bottom_mennu_line_bg = 0x7f0700b9;
		public static final int white_text = 0x7f0700bb;
		public static final int white_text_webview = 0x7f0700bc;
		public static final int white_widget = 0x7f0700bd;
	}

	public static final class dimen {
		public static final int content_size = 0x7f080080;
		public static final int control_marginTop = 0x7f080081;
		public static final int copy_right = 0x7f080082;
		public static final int header_footer_left_right_padding = 0x7f080089;
		public static final int header_footer_top_bottom_padding = 0x7f08008a;
		public static final int indicator_corner_radius = 0x7f08008e;
		public static final int indicator_internal_padding = 0x7f08008f;
		public static final int indicator_right_padding = 0x7f080090;
		public static final int list_item_size = 0x7f080091;
		public static final int list_padding = 0x7f080092;
		public static final int list_version_size = 0x7f080093;
		public static final int normal_size = 0x7f080095;
		public static final int setting_size = 0x7f08009e;
		public static final int small_text_size = 0x7f08009f;
		public static final int tab_text_size = 0x7f080042;
		public static final int title_height = 0x7f0800a1;
		public static final int title_size = 0x7f0800a2;
		public static final int web_title = 0x7f0800a4;
	}

	public static final class drawable {
		public static final int a66_refresh = 0x7f02003f;
		public static final int back_normal = 0x7f0200ab;
		public static final int btn_delete_normal = 0x7f0200b2;
		public static final int btn_menu_normal = 0x7f0200c4;
		public static final int cloud_alert_dialog_bottom_background = 0x7f0200dd;
		public static final int cloud_alert_dialog_bottom_left_selector = 0x7f0200de;
		public static final int cloud_alert_dialog_bottom_normal = 0x7f0200df;
		public static final int cloud_alert_dialog_bottom_pressed = 0x7f0200e0;
		public static final int cloud_alert_dialog_bottom_right_selector = 0x7f0200e1;
		public static final int cloud_alert_dialog_bottom_selector = 0x7f0200e2;
		public static final int cloud_alert_dialog_top = 0x7f0200e3;
		public static final int cloud_arrow = 0x7f0200e4;
		public static final int cloud_bt_back_focus = 0x7f0200e5;
		public static final int cloud_bt_back_normal = 0x7f0200e6;
		public static final int cloud_bt_back_selector = 0x7f0200e7;
		public static final int cloud_bt_feed_context = 0x7f0200e8;
		public static final int cloud_bt_item_backgroud = 0x7f0200e9;
		public static final int cloud_bt_login_focus = 0x7f0200ea;
		public static final int cloud_bt_login_normal = 0x7f0200eb;
		public static final int cloud_bt_menu_focus = 0x7f0200ec;
		public static final int cloud_bt_menu_normal = 0x7f0200ed;
		public static final int cloud_bt_menu_selector = 0x7f0200ee;
		public static final int cloud_bt_refresh_selector = 0x7f0200ef;
		public static final int cloud_bt_rome_selector = 0x7f0200f0;
		public static final int cloud_btn_red_normal = 0x7f0200f1;
		public static final int cloud_btn_red_pressed = 0x7f0200f2;
		public static final int cloud_btn_red_selector = 0x7f0200f3;
		public static final int cloud_cb_normal = 0x7f0200f4;
		public static final int cloud_cb_on = 0x7f0200f5;
		public static final int cloud_cb_selector = 0x7f0200f6;
		public static final int cloud_close_dialog = 0x7f0200f7;
		public static final int cloud_edit_text_bg_gray = 0x7f0200f8;
		public static final int cloud_et_info = 0x7f0200f9;
		public static final int cloud_feed_icon_dodwn = 0x7f0200fa;
		public static final int cloud_feed_icon_right = 0x7f0200fb;
		public static final int cloud_feed_message_bg = 0x7f0200fc;
		public static final int cloud_ic_launcher = 0x7f0200fd;
		public static final int cloud_icon_add = 0x7f0200fe;
		public static final int cloud_icon_clear = 0x7f0200ff;
		public static final int cloud_icon_email = 0x7f020100;
		public static final int cloud_icon_email_2 = 0x7f020101;
		public static final int cloud_icon_man = 0x7f020102;
		public static final int cloud_icon_man_selected = 0x7f020103;
		public static final int cloud_icon_message = 0x7f020104;
		public static final int cloud_icon_nomeessage = 0x7f020105;
		public static final int cloud_icon_original = 0x7f020106;
		public static final int cloud_icon_original_selected = 0x7f020107;
		public static final int cloud_icon_phone = 0x7f020108;
		public static final int cloud_icon_phone66 = 0x7f020109;
		public static final int cloud_icon_pic = 0x7f02010a;
		public static final int cloud_icon_pwd = 0x7f02010b;
		public static final int cloud_icon_time = 0x7f02010c;
		public static final int cloud_icon_token = 0x7f02010d;
		public static final int cloud_icon_token_2 = 0x7f02010e;
		public static final int cloud_icon_validation = 0x7f02010f;
		public static final int cloud_icon_woman = 0x7f020110;
		public static final int cloud_icon_woman_selected = 0x7f020111;
		public static final int cloud_line = 0x7f020112;
		public static final int cloud_load_icon = 0x7f020113;
		public static final int cloud_load_icon2 = 0x7f020114;
		public static final int cloud_load_more_selected = 0x7f020115;
		public static final int cloud_load_more_selector = 0x7f020116;
		public static final int cloud_loading_background = 0x7f020117;
		public static final int cloud_logo = 0x7f020118;
		public static final int cloud_msg_count_background = 0x7f020119;
		public static final int cloud_normal_dialog_bg_gray = 0x7f02011a;
		public static final int cloud_progress_indeter = 0x7f02011b;
		public static final int cloud_progress_inner = 0x7f02011c;
		public static final int cloud_progress_out = 0x7f02011d;
		public static final int cloud_rome_focus = 0x7f02011e;
		public static final int cloud_rome_normal = 0x7f02011f;
		public static final int cloud_tips_btn_bg_red = 0x7f020120;
		public static final int cloud_tips_btn_bg_white = 0x7f020121;
		public static final int cloud_web_forward = 0x7f020122;
		public static final int cloud_web_refresh_normal = 0x7f020123;
		public static final int cloud_web_refresh_on = 0x7f020124;
		public static final int cloud_web_return = 0x7f020125;
		public static final int default_ptr_flip = 0x7f020126;
		public static final int default_ptr_rotate = 0x7f020127;
		public static final int dialog_btn_bottom_left_normal = 0x7f02012b;
		public static final int dialog_btn_bottom_left_pressed = 0x7f02012c;
		public static final int dialog_btn_bottom_right_normal = 0x7f02012d;
		public static final int dialog_btn_bottom_right_pressed = 0x7f02012e;
		public static final int ic_launcher = 0x7f02015c;
		public static final int indicator_bg_bottom = 0x7f020180;
		public static final int indicator_bg_top = 0x7f020181;
		public static final int menu_cancel = 0x7f0201a7;
		public static final int settng_menu = 0x7f0201dc;
		public static final int web_error_icon = 0x7f0201f8;
	}

	public static final class id {
		public static final int about = 0x7f0d008c;
		public static final int add_device = 0x7f0d0197;
		public static final int bt_back = 0x7f0d017c;
		public static final int bt_cancle = 0x7f0d0086;
		public static final int bt_clear = 0x7f0d01ae;
		public static final int bt_close = 0x7f0d01d1;
		public static final int bt_forget_pwd = 0x7f0d019d;
		public static final int bt_forward = 0x7f0d01c6;
		public static final int bt_function = 0x7f0d019e;
		public static final int bt_login = 0x7f0d019b;
		public static final int bt_longin = 0x7f0d01b8;
		public static final int bt_menu = 0x7f0d01b6;
		public static final int bt_refresh = 0x7f0d01c7;
		public static final int bt_regist = 0x7f0d019c;
		public static final int bt_return = 0x7f0d01c5;
		public static final int bt_save = 0x7f0d01ab;
		public static final int bt_send = 0x7f0d0185;
		public static final int bt_test = 0x7f0d01c2;
		public static final int bt_validation = 0x7f0d01a4;
		public static final int bt_yes = 0x7f0d0181;
		public static final int btn_cancel = 0x7f0d007a;
		public static final int btn_ok = 0x7f0d007b;
		public static final int checkbox_img = 0x7f0d0180;
		public static final int checkbox_layout = 0x7f0d017f;
		public static final int content = 0x7f0d00a9;
		public static final int dialog_bg_layout = 0x7f0d0080;
		public static final int et_feedcontent = 0x7f0d0183;
		public static final int et_newpwd = 0x7f0d017e;
		public static final int et_oldpwd = 0x7f0d017d;
		public static final int et_other = 0x7f0d01a9;
		public static final int et_phone = 0x7f0d01a7;
		public static final int et_pwd = 0x7f0d019a;
		public static final int et_token = 0x7f0d01a1;
		public static final int et_user = 0x7f0d01ad;
		public static final int et_username = 0x7f0d0199;
		public static final int fl_inner = 0x7f0d01e4;
		public static final int head_arrowImageView = 0x7f0d01da;
		public static final int head_contentLayout = 0x7f0d01d9;
		public static final int head_progressBar = 0x7f0d01dc;
		public static final int head_tipsTextView = 0x7f0d01db;
		public static final int iv_icon = 0x7f0d0073;
		public static final int iv_icon1 = 0x7f0d01cd;
		public static final int iv_icon2 = 0x7f0d01ce;
		public static final int iv_icon_errow = 0x7f0d01c9;
		public static final int iv_icon_feed = 0x7f0d0188;
		public static final int iv_nomessage = 0x7f0d018b;
		public static final int iv_other = 0x7f0d01a8;
		public static final int iv_phone = 0x7f0d01a6;
		public static final int iv_titile = 0x7f0d018c;
		public static final int iv_token = 0x7f0d01a0;
		public static final int iv_user = 0x7f0d01a2;
		public static final int iv_v1 = 0x7f0d01d2;
		public static final int iv_v2 = 0x7f0d01d3;
		public static final int iv_v3 = 0x7f0d01d4;
		public static final int line = 0x7f0d01d7;
		public static final int list_item_textview = 0x7f0d01dd;
		public static final int load_more = 0x7f0d01de;
		public static final int load_more_tv = 0x7f0d01e2;
		public static final int load_more_view = 0x7f0d01e1;
		public static final int loading_circle_inner = 0x7f0d0082;
		public static final int loading_circle_outer = 0x7f0d0081;
		public static final int loading_layout = 0x7f0d01e3;
		public static final int lv_message = 0x7f0d01ac;
		public static final int lv_pull = 0x7f0d0189;
		public static final int ll_button = 0x7f0d0079;
		public static final int ll_feedlist = 0x7f0d0186;
		public static final int ll_yanzheng = 0x7f0d01a3;
		public static final int ln = 0x7f0d01e5;
		public static final int pb = 0x7f0d01d8;
		public static final int progressBar = 0x7f0d01df;
		public static final int prompt_content = 0x7f0d0092;
		public static final int prompt_title_layout = 0x7f0d0075;
		public static final int pull_to_refresh_sub_text = 0x7f0d01e6;
		public static final int rl_about = 0x7f0d0198;
		public static final int rl_add_device = 0x7f0d0196;
		public static final int rl_bottom = 0x7f0d01c4;
		public static final int rl_centent = 0x7f0d01b7;
		public static final int rl_context = 0x7f0d0182;
		public static final int rl_edit_labels = 0x7f0d0192;
		public static final int rl_feedback = 0x7f0d01bc;
		public static final int rl_logOut = 0x7f0d01c0;
		public static final int rl_main = 0x7f0d018d;
		public static final int rl_message = 0x7f0d01ba;
		public static final int rl_modification = 0x7f0d01be;
		public static final int rl_nomessage = 0x7f0d018a;
		public static final int rl_refresh = 0x7f0d0194;
		public static final int rl_sorry = 0x7f0d01c8;
		public static final int rl_title = 0x7f0d017a;
		public static final int rl_uscenter = 0x7f0d018f;
		public static final int tv = 0x7f0d0074;
		public static final int tv1 = 0x7f0d00dd;
		public static final int tv2 = 0x7f0d00e0;
		public static final int tv_content = 0x7f0d01cc;
		public static final int tv_context = 0x7f0d01cf;
		public static final int tv_edit_labels = 0x7f0d0193;
		public static final int tv_feedname = 0x7f0d0187;
		public static final int tv_main = 0x7f0d018e;
		public static final int tv_number = 0x7f0d008b;
		public static final int tv_refresh = 0x7f0d0195;
		public static final int tv_return = 0x7f0d01cb;
		public static final int tv_time = 0x7f0d01ca;
		public static final int tv_titile = 0x7f0d017b;
		public static final int tv_title = 0x7f0d0076;
		public static final int tv_user = 0x7f0d01a5;
		public static final int tv_uscenter = 0x7f0d0190;
		public static final int tv_write_number = 0x7f0d0184;
		public static final int user_info = 0x7f0d019f;
		public static final int view_line1 = 0x7f0d01d5;
		public static final int view = 0x7f0d01aa;
		public static final int vw_line2 = 0x7f0d01b9;
		public static final int vw_line3 = 0x7f0d01bb;
		public static final int vw_line4 = 0x7f0d01bd;
		public static final int vw_line5 = 0x7f0d01bf;
		public static final int vw_line6 = 0x7f0d01c1;
		public static final int wv = 0x7f0d01c3;
		public static final int alert_msg = 0x7f0d01d0;
		public static final int button1 = 0x7f0d010d;
		public static final int button2 = 0x7f0d010e;
		public static final int button3 = 0x7f0d01af;
		public static final int button4 = 0x7f0d01b0;
		public static final int button5 = 0x7f0d01b1;
		public static final int button6 = 0x7f0d01b2;
		public static final int button7 = 0x7f0d01b3;
		public static final int button8 = 0x7f0d01b4;
		public static final int button9 = 0x7f0d01b5;
		public static final int dialog_msg = 0x7f0d01e0;
		public static final int iv_uscenter = 0x7f0d0191;
		public static final int title_layout = 0x7f0d01d6;
		public static final int xlistview_footer_content = 0x7f0d01e7;
		public static final int xlistview_footer_hint_textview = 0x7f0d01e9;
		public static final int xlistview_footer_progressbar = 0x7f0d01e8;
		public static final int xlistview_header_arrow = 0x7f0d01ee;
		public static final int xlistview_header_content = 0x7f0d01ea;
		public static final int xlistview_header_hint_textview = 0x7f0d01ec;
		public static final int xlistview_header_progressbar = 0x7f0d01ef;
		public static final int xlistview_header_text = 0x7f0d01eb;
		public static final int xlistview_header_time = 0x7f0d01ed;

		//lib
		public static final int both = 0x7f0d003e;
		public static final int disabled = 0x7f0d003f;
		public static final int flip = 0x7f0d0045;
		public static final int manualOnly = 0x7f0d0040;
		public static final int pullDownFromTop = 0x7f0d0041;
		public static final int pullFromEnd = 0x7f0d0042;
		public static final int pullFromStart = 0x7f0d0043;
		public static final int pullUpFromBottom = 0x7f0d0044;
		public static final int rotate = 0x7f0d0046;
	}

	public static final class layout {
		/** 修改密码 */
		public static final int cloud_activity_changepwd = 0x7f040052;
		public static final int cloud_activity_feedback = 0x7f040053;
		public static final int cloud_activity_function = 0x7f040054;
		/** 登录 */
		public static final int cloud_activity_login = 0x7f040055;
		public static final int cloud_activity_main = 0x7f040056;
		public static final int cloud_activity_modifyuserinfo = 0x7f040057;
		/** 消息 */
		public static final int cloud_activity_msgcentent = 0x7f040058;

		public static final int cloud_activity_regist = 0x7f040059;
		public static final int cloud_activity_test = 0x7f04005a;

		public static final int cloud_activity_usercentent = 0x7f04005b;

		public static final int cloud_activity_webtest = 0x7f04005c;
		public static final int cloud_activity_webview = 0x7f04005d;

		public static final int cloud_adapter_feedback = 0x7f04005e;
		public static final int cloud_adapter_msgcenter = 0x7f04005f;
		public static final int cloud_alert_dialog = 0x7f040060;
		public static final int cloud_dialog_change_icon = 0x7f040061;
		public static final int cloud_dialog_forget_pwd = 0x7f040062;
		/** 自定义对话框主界面 */
		public static final int cloud_dialog_notitle = 0x7f040063;
		/** loading对话框 */
		public static final int cloud_dialog_progress = 0x7f040064;
		public static final int cloud_dialog_regist = 0x7f040065;
		/** 自定义对话框头 */
		public static final int cloud_head = 0x7f040066;
		public static final int cloud_list_item = 0x7f040067;
		public static final int cloud_load_more = 0x7f040068;

		public static final int cloud_loading_dialog = 0x7f040069;
		public static final int cloud_xlistview_footer = 0x7f04006c;
		public static final int cloud_xlistview_header = 0x7f04006d;
		public static final int cloud_loadmore = 0x7f04006a;
		public static final int cloud_pull_head = 0x7f04006b;
	}

	public static final class raw {

		/** 客户端测试环境 */
		public static final int debug_client51 = 0x7f060001;

		public static final int debug_client52 = 0x7f060002;

		public static final int release_client_aws = 0x7f060004;
	}

	public static final class string {
		public static final int et_new_pwd = 0x7f09006c;
		public static final int et_old_pwd = 0x7f09006d;
		public static final int et_user = 0x7f090073;
		public static final int timeout = 0x7f0900e6;
		public static final int revalidation = 0x7f0900d0;
		public static final int xlistview_header_hint_normal = 0x7f090106;
		public static final int xlistview_header_hint_ready = 0x7f090107;
		public static final int xlistview_header_hint_loading = 0x7f090105;
		public static final int xlistview_footer_hint_normal = 0x7f090103;
		public static final int xlistview_footer_hint_ready = 0x7f090104;
		public static final int xlist_header_a = 0x7f090101;
		public static final int xlist_header_b = 0x7f090102;
		public static final int xlist_footer_a = 0x7f0900ff;
		public static final int xlist_footer_b = 0x7f090100;
		public static final int alert_dialog_cancel = 0x7f090033;
		public static final int alert_dialog_ok = 0x7f090034;
		public static final int alter_pwd = 0x7f090036;
		public static final int bt_submit = 0x7f090048;
		public static final int eamil_regist = 0x7f090067;
		public static final int email_length_error = 0x7f09006a;
		public static final int email_null = 0x7f09006b;
		public static final int et_pwd = 0x7f090070;
		public static final int feedback = 0x7f090075;
		public static final int feedback_success = 0x7f090076;
		public static final int fold_feedback = 0x7f090079;
		public static final int forget_pwd_text = 0x7f09007a;
		public static final int info_title = 0x7f09007f;
		public static final int input_feedback = 0x7f090084;
		public static final int list_loding = 0x7f09008c;
		public static final int list_loosen = 0x7f09008d;
		public static final int list_pull_down = 0x7f09008e;
		public static final int list_view_more = 0x7f09008f;
		public static final int loading = 0x7f090090;
		public static final int logOut = 0x7f090093;
		public static final int logOut_sure = 0x7f090094;
		public static final int log_back_in = 0x7f090095;
		public static final int login_btn = 0x7f090096;
		public static final int login_fail = 0x7f090097;
		public static final int login_title = 0x7f090098;
		public static final int longIn = 0x7f090099;
		public static final int modify_user = 0x7f0900a3;
		public static final int msg_center = 0x7f0900a4;
		public static final int name_is_null = 0x7f0900a5;
		public static final int name_length_error = 0x7f0900a6;
		public static final int network_is_not_connect = 0x7f0900a9;
		public static final int new_pwd = 0x7f0900aa;
		public static final int no_message = 0x7f0900ae;
		public static final int no_message_list = 0x7f0900af;
		public static final int no_url = 0x7f0900b2;
		public static final int old_pwd = 0x7f0900b6;
		public static final int alert = 0x7f090032;
		public static final int bt_regist = 0x7f090046;
		public static final int retry = 0x7f0900cf;
		public static final int sorry = 0x7f0900df;
		public static final int regist = 0x7f0900c7;
		public static final int webview_sorry = 0x7f0900f7;
		public static final int user_centent = 0x7f0900f0;
		public static final int suggestion = 0x7f0900e3;

		/** 取消 */
		public static final int bt_cancel = 0x7f090041;
		/** 注册成功 */
		public static final int regist_success = 0x7f0900c8;
		public static final int query_back = 0x7f0900c3;
		public static final int abnormal_server = 0x7f090022;
		/** 检查网络链接 */
		public static final int network_disconnection = 0x7f0900a8;
		/** 发送邮件成功 */
		public static final int send_email_success = 0x7f0900d7;
		/** 发送邮件失败 */
		public static final int send_email_fail = 0x7f0900d6;
		public static final int et_pwd_length = 0x7f090071;
		/** 密码不合法 */
		public static final int pwd_is_illegal = 0x7f0900bf;
		public static final int pwd_fail = 0x7f0900be;
		/** 请等待... */
		public static final int alert_pls_waiting = 0x7f090035;
		/** 用户信息修改成功 */
		public static final int change_user_infp_success = 0x7f090055;
		/** 密码更改成功，请从新登录 */
		public static final int password_changed = 0x7f0900b9;
		public static final int et_token = 0x7f090072;
		public static final int settings_update_fail = 0x7f0900da;
		/** 电话号码 */
		public static final int et_phone = 0x7f09006f;
		public static final int bt_ok = 0x7f090045;
		public static final int later = 0x7f090087;
		public static final int bt_bt_validation = 0x7f090040;
		public static final int bt_clear = 0x7f090042;
		public static final int bt_forget_pwd = 0x7f090044;
		public static final int bt_save = 0x7f090047;
		public static final int cb_show_pwd = 0x7f09004e;
		public static final int email_error = 0x7f090069;
		public static final int et_other = 0x7f09006e;
		public static final int feed_back = 0x7f090074;
		public static final int pwd_success = 0x7f0900c0;
		public static final int pull_to_refresh_from_bottom_pull_label = 0x7f09014d;
		public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f09014e;
		public static final int pull_to_refresh_from_bottom_release_label = 0x7f09014f;
		public static final int pull_to_refresh_pull_label = 0x7f090150;
		public static final int pull_to_refresh_refreshing_label = 0x7f090151;
		public static final int pull_to_refresh_release_label = 0x7f090152;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f0a000b;

		public static final int AppTheme = 0x7f0a0090;

		public static final int ActivityBtn = 0x7f0a008b;

		public static final int FullscreenTheme = 0x7f0a00c9;

		public static final int FullDialog = 0x7f0a00c8;

		public static final int MyProgressBar = 0x7f0a00d2;

		public static final int app_title = 0x7f0a016c;

		public static final int dialog = 0x7f0a016e;
	}
	
	public static final class styleable {
		public static final int[] PullToRefresh = { 0x7f0100da, 0x7f0100db,
				0x7f0100dc, 0x7f0100dd, 0x7f0100de, 0x7f0100df, 0x7f0100e0,
				0x7f0100e1, 0x7f0100e2, 0x7f0100e3, 0x7f0100e4, 0x7f0100e5,
				0x7f0100e6, 0x7f0100e7, 0x7f0100e8, 0x7f0100e9, 0x7f0100ea,
				0x7f0100eb, 0x7f0100ec };

		public static final int PullToRefresh_ptrAdapterViewBackground = 16;

		/** 
		   Style of Animation should be used displayed when pulling. The Animation used
		   will be reversed when displayed in the opposite direction.
		 */
		public static final int PullToRefresh_ptrAnimationStyle = 12;

		public static final int PullToRefresh_ptrDrawable = 6;

		/** 
		   A drawable to use as the bottom-most loading indicator. In general, this
		   should be quite small in height (20px?) and should pretty much be a solid
		   colour or gradient.
		 */
		public static final int PullToRefresh_ptrDrawableBottom = 18;

		/** 
		   A drawable to use as the left / end-side loading indicator. In general, this
		   should be quite small in width (20px?) and should pretty much be a solid
		   colour or gradient.
		 */
		public static final int PullToRefresh_ptrDrawableEnd = 8;

		/** 
		   A drawable to use as the right / start-side loading indicator. In general,
		   this should be quite small in width (20px?) and should pretty much be a solid
		   colour or gradient.
		 */
		public static final int PullToRefresh_ptrDrawableStart = 7;

		/** 
		   A drawable to use as the top-most loading indicator. In general, this should
		   be quite small in height (20px?) and should pretty much be a solid colour or gradient.
		 */
		public static final int PullToRefresh_ptrDrawableTop = 17;

		/** 
		   Whether the Header should have a background drawable
		 */
		public static final int PullToRefresh_ptrHeaderBackground = 1;

		/** 
		   Whether the Header should have a text colour value for the Sub Header
		 */
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;

		/** 
		   Whether the Header should have a text appearance for the Main Header
		 */
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;

		/** 
		   Whether the Header should have a text colour value
		 */
		public static final int PullToRefresh_ptrHeaderTextColor = 2;

		/** 
		   Whether the the ListView should use the Extras enhancement. This is a
		   proprietary feature which uses some internal methods on the ListView
		   to insert the Header View (and Footer View if enabled). This is only
		   necessary if you need the ListView to scroll to the first item in the
		   list when it is first added to the Adapter.
		   
		   Please note, that enabling this feature means that OnItemClickListener's
		   will provide incorrect position information in the AdapterView.OnItemClickListener#onItemClick(AdapterView, View, int, long),
		   meaning you will have to account for this offset in your click listener.
		   For this reason, it is disabled by default.
		 */
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;

		/** 
		   Whether Pull-to-Refresh can occur when the content isn't scrolled to the
		   edge. If you have any child Views which can be scrolled independantly on
		   the X/Y axis, set this to false and PullToRefresh will not be distracted
		   if the user scrolls the child View.
		 */
		public static final int PullToRefresh_ptrOverScroll = 9;

		/** 
		   A drawable to use as the background of the Refreshable View
		 */
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;

		/** 
		   Whether the Drawable should be continually rotated as you pull. This only
		   takes effect when using the 'Rotate' Animation Style.
		 */
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;

		/** 
		   Whether Pull-to-Refresh should stay locked when Refreshing. If you have
		   any Auto-Scrolling Views (such as ViewFlipper or AdapterViews) which are
		   not affected by scrolling changes, then you may want to disable this for
		   a better user experience.
		 */
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;

		/** 
		   Whether an Indicator Ribbon should be displayed
		 */
		public static final int PullToRefresh_ptrShowIndicator = 5;

		/**
		  Mode of Pull-to-Refresh that should be used
		 */
		public static final int PullToRefresh_ptrMode = 4;

		/**
		 Text Appearance of the Sub Header Text
		 */
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;

		public static final int[] ThTextView = { 0x7f010109 };

		public static final int ThTextView_thColor = 0;
	}
}
