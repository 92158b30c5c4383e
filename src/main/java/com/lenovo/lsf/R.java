package com.lenovo.lsf;

public final class R {

	/** xml文件集合 */
	public static final class xml {

		public static final int account_preferences = 0x7f040000;
		public static final int authenticator = 0x7f040001;
		public static final int contacts = 0x7f040002;
		public static final int sync_data = 0x7f040003;
		public static final int syncadapter = 0x7f040004;
	}

	/** 控件的style在此定义 */
	public static final class style {
		public static final int NotificationText = 0x7f080014;
		public static final int NotificationTitle = 0x7f080015;
		public static final int account_setting_text = 0x7f080018;
		public static final int account_setting_text_small = 0x7f080019;
		public static final int bottom = 0x7f080012;
		/** ******************************button********************************** */
		public static final int button_small_style = 0x7f080002;
		public static final int button_style = 0x7f080000;
		public static final int checkbox_select = 0x7f08001a;
		public static final int detail_text = 0x7f08000d;
		public static final int head_text = 0x7f08000c;
		/** *******************************input area***************************** */
		public static final int input_area = 0x7f080009;
		public static final int input_edit = 0x7f08000a;
		public static final int input_text = 0x7f08000b;
		public static final int layout_loc = 0x7f080006;
		/** location_layout */
		public static final int layout_location = 0x7f080005;
		public static final int login_ui = 0x7f080016;
		public static final int myaccount_relative = 0x7f08000e;
		/** ********************************text*********************************** */
		public static final int text_middle = 0x7f08000f;
		public static final int text_small = 0x7f080010;
		public static final int text_large = 0x7f080011;
		/** text_size_layout */
		public static final int text_size_large = 0x7f080007;
		public static final int text_size_middle = 0x7f080008;
		public static final int spinner = 0x7f080013;
		public static final int text_size_small = 0x7f080001;
		/** ******************************ui********************************** */
		public static final int ui = 0x7f080004;
		public static final int uititlebackground = 0x7f080003;
		public static final int no_title = 0x7f080017;
		public static final int oneKeyLogin = 0x7f08001b;

	}

	/** 控件的string在此定义 */
	public static final class string {

		public static final int SUS_CANCEL = 0x7f070127;
		public static final int SUS_CANCELBUTTON = 0x7f070129;
		public static final int SUS_DOWNLOAD_TITLE = 0x7f070128;
		public static final int SUS_MSG_DOWNLOADCOMPLETE = 0x7f07011c;
		public static final int SUS_MSG_INSUFFICIENTSTORAGESPACE = 0x7f070120;
		public static final int SUS_MSG_UPDATE_EXCEPTION = 0x7f07011d;

		public static final int SUS_MSG_WARNING_PENDING = 0x7f07011b;

		public static final int SUS_SETTINGS_NEVERPROMPT = 0x7f07011e;
		public static final int SUS_SETTINGS_NEWVERPROMPT = 0x7f07011f;

		public static final int SUS_UPDATEDESC = 0x7f070122;

		public static final int SUS_MSG_LATESTVERSION = 0x7f070118;

		public static final int SUS_UPDATESIZEPROMPT_WLAN = 0x7f070125;

		public static final int SUS_VERSIONUPDATE = 0x7f070121;

		public static final int SUS_MSG_FAIL_NETWORKUNAVAILABLE = 0x7f07011a;

		public static final int SUS_MSG_FAIL_NOWLANCONNECTED = 0x7f070117;
		public static final int SUS_MSG_NOTFOUND = 0x7f070119;
		public static final int SUS_NOTIFICATION_ABORTUPDATE_BUTTONTEXT = 0x7f07012e;
		public static final int SUS_NOTIFICATION_AUTOHIDPROMPTINFO_1 = 0x7f07012f;
		public static final int SUS_NOTIFICATION_AUTOHIDPROMPTINFO_2 = 0x7f070130;
		public static final int SUS_NOTIFICATION_HIDE_BUTTONTEXT = 0x7f07012d;
		public static final int SUS_NOTIFICATION_INSTALLAPK = 0x7f070132;
		public static final int SUS_NOTIFICATION_INSTALLAPK_TITLE = 0x7f070131;
		public static final int SUS_NOTIFICATION_TIMEOUTPROMPT = 0x7f07012c;
		public static final int SUS_NOTIFICATION_TITLE = 0x7f07012a;
		public static final int SUS_NOTIFICATION_UPDATINGPROMPT = 0x7f07012b;
		public static final int SUS_UPDATE = 0x7f070126;
		public static final int SUS_UPDATEVERPROMPT_VERNAME = 0x7f070123;
		public static final int SUS_UPDATEVERPROMPT_VERSIZE = 0x7f070124;
		public static final int about = 0x7f0700c6;
		public static final int account_already_exsit_msg = 0x7f0700db;
		public static final int account_already_exsit_title = 0x7f0700da;
		public static final int account_binding_description = 0x7f0700be;
		public static final int account_binding_error = 0x7f0700c2;
		public static final int account_binding_exists_account_description = 0x7f0700bd;
		public static final int account_binding_input_description = 0x7f0700bf;
		public static final int account_binding_progress_description = 0x7f0700c0;
		public static final int account_binding_welcome = 0x7f0700bc;
		public static final int account_has_binding_antheor = 0x7f0700c3;
		public static final int account_info_getting = 0x7f070063;
		public static final int account_info_getting_error = 0x7f07006c;
		public static final int account_link_third_accout_timeout = 0x7f0700c1;
		public static final int account_manager = 0x7f07010a;
		public static final int account_not_verified = 0x7f070064;
		public static final int account_not_verified_description = 0x7f070065;
		public static final int account_settings = 0x7f0700b6;
		public static final int account_settings_summery = 0x7f0700b7;
		public static final int add_another_login_name = 0x7f070105;
		public static final int add_another_login_name_Label = 0x7f070066;
		public static final int add_another_login_name_description = 0x7f070106;
		public static final int add_another_login_name_mail = 0x7f07006b;
		public static final int add_another_login_name_phonenum = 0x7f07006a;
		public static final int app_copyright = 0x7f0700ce;
		public static final int app_copyright_bottom = 0x7f0700cf;
		public static final int app_name = 0x7f070000;
		public static final int app_upgrade_notification = 0x7f0700b9;
		public static final int app_version = 0x7f0700cb;
		public static final int app_web_url = 0x7f0700cd;
		public static final int app_web_url_label = 0x7f0700cc;
		public static final int auto_oneKeyLogin_application_no_permissions = 0x7f070116;
		public static final int auto_oneKeyLogin_times_more_than_limit = 0x7f070115;
		public static final int bind_account_alias = 0x7f070109;
		public static final int bind_third = 0x7f070067;
		public static final int binding_account_name_qq = 0x7f0700d5;
		public static final int binding_account_name_sina = 0x7f0700d4;
		public static final int binding_account_phone_num = 0x7f0700d3;
		public static final int binding_acitivities_details = 0x7f0700d1;
		public static final int binding_another_account = 0x7f0700bb;
		public static final int binding_string_account = 0x7f0700ba;
		public static final int boot_login_error = 0x7f0700e0;
		public static final int boot_regist_login_error = 0x7f0700df;
		public static final int boot_regist_login_notification_msg = 0x7f0700e1;
		public static final int change_passowrd_by_sms = 0x7f0700ec;
		public static final int change_passowrd_by_sms_content = 0x7f0700ea;
		public static final int change_passowrd_by_sms_info = 0x7f0700e9;
		public static final int change_passowrd_by_sms_number = 0x7f0700eb;
		public static final int change_regist_mail = 0x7f0700fb;
		public static final int change_regist_phoneNum = 0x7f0700fa;
		public static final int change_string_changepassword = 0x7f070084;
		public static final int change_string_confirm = 0x7f070086;
		public static final int change_string_confirmpassword = 0x7f0700f8;
		public static final int change_string_confirmset = 0x7f070087;
		public static final int change_string_newpassword = 0x7f0700f7;
		public static final int change_string_oldpassword = 0x7f070085;
		public static final int change_string_please_input_newpassword = 0x7f07008a;
		public static final int change_string_please_input_newpassword_senced = 0x7f07008b;
		public static final int change_string_please_input_oldpassword = 0x7f070089;
		public static final int change_string_setpassword = 0x7f070088;
		public static final int check_update = 0x7f0700c9;
		public static final int click_sixty_min_later = 0x7f0700b5;
		public static final int delete_another_login_name_Label = 0x7f070108;
		public static final int forget_password_error = 0x7f0700b8;
		public static final int forget_string_findpassword = 0x7f070081;
		public static final int forget_string_findpasswordinfo = 0x7f070082;
		public static final int forget_string_reset = 0x7f070083;
		public static final int forgetfail_string_detail = 0x7f0700a6;
		public static final int forgetfail_string_empty_verify_code = 0x7f0700a8;
		public static final int forgetfail_string_fail = 0x7f0700a5;
		public static final int forgetfail_string_resend = 0x7f0700a7;
		public static final int forgetsuccess_string_checkmail = 0x7f0700a2;
		public static final int forgetsuccess_string_checksms = 0x7f0700a3;
		public static final int forgetsuccess_string_detail = 0x7f07009f;
		public static final int forgetsuccess_string_login = 0x7f0700a4;
		public static final int forgetsuccess_string_mailbox = 0x7f0700a0;
		public static final int forgetsuccess_string_phone = 0x7f0700a1;
		public static final int forgetsuccess_string_success = 0x7f07009e;
		public static final int get_appkey_error = 0x7f0700e6;
		public static final int get_appkey_progress = 0x7f0700e5;
		public static final int get_third_token_fail = 0x7f0700e8;
		public static final int get_update_pkginfo_null = 0x7f0700d9;
		public static final int keylogin_loading = 0x7f0700ee;
		public static final int keylogin_welcome = 0x7f0700ef;
		public static final int lenovouser_app_name = 0x7f070001;
		public static final int lenovouser_btn_cancel = 0x7f070003;
		public static final int lenovouser_btn_ok = 0x7f070002;
		public static final int lenovouser_btn_retry = 0x7f070004;
		public static final int lenovouser_change_error1 = 0x7f07000a;
		public static final int lenovouser_change_error2 = 0x7f07000b;
		public static final int lenovouser_change_error3 = 0x7f07000c;
		public static final int lenovouser_change_failure = 0x7f07000f;
		public static final int lenovouser_change_progess = 0x7f07000d;
		public static final int lenovouser_change_success = 0x7f07000e;
		public static final int lenovouser_error_operators = 0x7f070103;
		public static final int lenovouser_forget_error1 = 0x7f070005;
		public static final int lenovouser_forget_error3 = 0x7f070006;
		public static final int lenovouser_forget_failure = 0x7f070009;
		public static final int lenovouser_forget_failuret = 0x7f070008;
		public static final int lenovouser_forget_progess = 0x7f070007;
		public static final int lenovouser_login_error1 = 0x7f0700fd;
		public static final int lenovouser_login_error10 = 0x7f070025;
		public static final int lenovouser_login_error11 = 0x7f070026;
		public static final int lenovouser_login_error12 = 0x7f070027;
		public static final int lenovouser_login_error13 = 0x7f070028;
		public static final int lenovouser_login_error2 = 0x7f0700fe;
		public static final int lenovouser_login_error20 = 0x7f070029;
		public static final int lenovouser_login_error21 = 0x7f07002a;
		public static final int lenovouser_login_error3 = 0x7f0700ff;
		public static final int lenovouser_login_error4 = 0x7f070021;
		public static final int lenovouser_login_error5 = 0x7f070022;
		public static final int lenovouser_login_error6 = 0x7f070023;
		public static final int lenovouser_login_error7 = 0x7f070100;
		public static final int lenovouser_login_error8 = 0x7f070024;
		public static final int lenovouser_login_failure = 0x7f070013;
		public static final int lenovouser_login_networkfailure = 0x7f070014;
		public static final int lenovouser_login_progess = 0x7f070012;
		public static final int lenovouser_login_resendf = 0x7f07001b;
		public static final int lenovouser_login_resendf1 = 0x7f070020;
		public static final int lenovouser_login_resendfailure = 0x7f070015;
		public static final int lenovouser_login_resendfailure1 = 0x7f070016;
		public static final int lenovouser_login_resendft = 0x7f07001a;
		public static final int lenovouser_login_resendft1 = 0x7f07001f;
		public static final int lenovouser_login_resends = 0x7f070019;
		public static final int lenovouser_login_resends1 = 0x7f07001e;
		public static final int lenovouser_login_resendst = 0x7f070018;
		public static final int lenovouser_login_resendst1 = 0x7f07001d;
		public static final int lenovouser_login_rprogess = 0x7f070017;
		public static final int lenovouser_login_rprogess1 = 0x7f07001c;
		public static final int lenovouser_login_text0 = 0x7f070010;
		public static final int lenovouser_login_text7 = 0x7f070011;
		public static final int lenovouser_onekey_error_titlt = 0x7f070043;
		public static final int lenovouser_onekey_imeiinvalid = 0x7f070101;
		public static final int lenovouser_quick_welcome = 0x7f070112;
		public static final int lenovouser_register_error1 = 0x7f07002f;
		public static final int lenovouser_register_error2 = 0x7f070030;
		public static final int lenovouser_register_error3 = 0x7f070031;
		public static final int lenovouser_register_error4 = 0x7f070032;
		public static final int lenovouser_register_error5 = 0x7f070033;
		public static final int lenovouser_register_error6 = 0x7f070034;
		public static final int lenovouser_register_failure = 0x7f070037;
		public static final int lenovouser_register_failuret = 0x7f070036;
		public static final int lenovouser_register_progess = 0x7f070035;
		public static final int lenovouser_register_sendfailure = 0x7f07003a;
		public static final int lenovouser_register_sendfailure1 = 0x7f07003f;
		public static final int lenovouser_register_sendfailuret = 0x7f070039;
		public static final int lenovouser_register_sendfailuret1 = 0x7f07003e;
		public static final int lenovouser_register_sendprogess = 0x7f070038;
		public static final int lenovouser_register_sendprogess1 = 0x7f07003d;
		public static final int lenovouser_register_sendsuccess = 0x7f07003c;
		public static final int lenovouser_register_sendsuccess1 = 0x7f070041;
		public static final int lenovouser_register_sendsuccesst = 0x7f07003b;
		public static final int lenovouser_register_sendsuccesst1 = 0x7f070040;
		public static final int lenovouser_userinfo_logouting = 0x7f07002d;
		public static final int lenovouser_userinfo_logouts = 0x7f07002e;
		public static final int lenovouser_userinfo_registerlegalt = 0x7f070042;
		public static final int lenovouser_userinfo_text16 = 0x7f07002b;
		public static final int lenovouser_userinfo_text17 = 0x7f07002c;
		public static final int login_accountlogin = 0x7f070111;
		public static final int login_onekey_connecting = 0x7f0700f2;
		public static final int login_onekey_registing = 0x7f0700f3;
		public static final int login_password_error = 0x7f070102;
		public static final int login_phonelogin = 0x7f07010f;
		public static final int login_quicklogin = 0x7f070110;
		public static final int login_string_account = 0x7f07005b;
		public static final int login_string_accounthint = 0x7f07005d;
		public static final int login_string_agree = 0x7f070061;
		public static final int login_string_forgetpwd = 0x7f07005a;
		public static final int login_string_havenoid = 0x7f070059;
		public static final int login_string_login = 0x7f070057;
		public static final int login_string_login_qq = 0x7f070056;
		public static final int login_string_login_sina = 0x7f070055;
		public static final int login_string_password = 0x7f07005c;
		public static final int login_string_protocol = 0x7f070062;
		public static final int login_string_pwdhint = 0x7f07005e;
		public static final int login_string_registration = 0x7f070058;
		public static final int login_string_sendrequest = 0x7f07005f;
		public static final int login_string_verifing = 0x7f070060;
		public static final int more_account_chose = 0x7f0700fc;
		public static final int myaccount_string_account = 0x7f07008d;
		public static final int myaccount_string_accountinfo = 0x7f07008e;
		public static final int myaccount_string_changeaccount = 0x7f07008f;
		public static final int myaccount_string_changepassword = 0x7f07009a;
		public static final int myaccount_string_chooseaccount = 0x7f0700ed;
		public static final int myaccount_string_logout = 0x7f07009d;
		public static final int myaccount_string_myaccount = 0x7f07008c;
		public static final int myaccount_string_password = 0x7f070096;
		public static final int myaccount_string_passwordno = 0x7f070097;
		public static final int myaccount_string_passwordyes = 0x7f070098;
		public static final int myaccount_string_setpassword = 0x7f070099;
		public static final int myaccount_string_status = 0x7f070090;
		public static final int myaccount_string_statusinfo_getting = 0x7f070093;
		public static final int myaccount_string_statusinfo_getting_error = 0x7f070094;
		public static final int myaccount_string_statusinfo_not_verify = 0x7f070091;
		public static final int myaccount_string_statusinfo_verified = 0x7f070092;
		public static final int myaccount_string_time = 0x7f07009b;
		public static final int myaccount_string_timeinfo = 0x7f07009c;
		public static final int myaccount_string_verify = 0x7f070095;
		public static final int no_network = 0x7f070068;
		public static final int normal_login = 0x7f0700c8;
		public static final int notes = 0x7f070104;
		public static final int notification_msg = 0x7f07010b;
		public static final int onekey_airplanemode = 0x7f0700d6;
		public static final int onekey_dialog_description = 0x7f070107;
		public static final int open_browser_error = 0x7f0700d8;
		public static final int open_sms_error = 0x7f0700d7;
		public static final int password_cannot_be_blank = 0x7f0700d2;
		public static final int password_not_null = 0x7f0700f9;
		public static final int psauthen_error1 = 0x7f07004a;
		public static final int psauthen_error10 = 0x7f070053;
		public static final int psauthen_error2 = 0x7f07004b;
		public static final int psauthen_error3 = 0x7f07004c;
		public static final int psauthen_error4 = 0x7f07004d;
		public static final int psauthen_error5 = 0x7f07004e;
		public static final int psauthen_error6 = 0x7f07004f;
		public static final int psauthen_error7 = 0x7f070050;
		public static final int psauthen_error8 = 0x7f070051;
		public static final int psauthen_error9 = 0x7f070052;
		public static final int psauthen_text15 = 0x7f070044;
		public static final int psauthen_text16 = 0x7f070045;
		public static final int psauthen_text17 = 0x7f070046;
		public static final int psauthen_text18 = 0x7f070047;
		public static final int psauthen_text19 = 0x7f070048;
		public static final int psauthen_text20 = 0x7f070049;
		public static final int register_string_account = 0x7f070075;
		public static final int register_string_accounthint = 0x7f07007d;
		public static final int register_string_agree = 0x7f07007b;
		public static final int register_string_changeanother = 0x7f07007a;
		public static final int register_string_clause = 0x7f0700f1;
		public static final int register_string_confirmpwd = 0x7f070077;
		public static final int register_string_confirmpwd_hint = 0x7f070078;
		public static final int register_string_countries = 0x7f070080;
		public static final int register_string_haveid = 0x7f070072;
		public static final int register_string_login = 0x7f070071;
		public static final int register_string_protocol = 0x7f07007c;
		public static final int register_string_register = 0x7f070073;
		public static final int register_string_registerinfo = 0x7f070074;
		public static final int register_string_setpwd = 0x7f070076;
		public static final int register_string_setpwdhint = 0x7f07007e;
		public static final int register_string_showpwhint = 0x7f0700f0;
		public static final int register_string_verifycode = 0x7f070079;
		public static final int register_string_verifycodehint = 0x7f07007f;
		public static final int register_time_out = 0x7f0700b0;

		public static final int registersuccess_string_detailmail1 = 0x7f0700aa;
		public static final int registersuccess_string_detailmail2 = 0x7f0700ab;
		public static final int registersuccess_string_detailphone1 = 0x7f0700ac;
		public static final int registersuccess_string_detailphone2 = 0x7f0700ad;
		public static final int registersuccess_string_login = 0x7f0700ae;
		public static final int registersuccess_string_resend = 0x7f0700af;
		public static final int registersuccess_string_resend_mail = 0x7f0700b2;
		public static final int registersuccess_string_resend_phone = 0x7f0700b1;
		public static final int registersuccess_string_success = 0x7f0700a9;
		public static final int senced_password_not_null = 0x7f0700b4;
		public static final int set_network = 0x7f070069;
		public static final int sim_error = 0x7f070114;
		public static final int sso_qq_auth_cancel = 0x7f07010d;
		public static final int sso_qq_auth_error = 0x7f07010e;
		public static final int sso_qq_login_progress = 0x7f07010c;
		public static final int sso_sina_auth_cancel = 0x7f0700e3;
		public static final int sso_sina_auth_error = 0x7f0700e4;
		public static final int sso_sina_login_progress = 0x7f0700e2;
		public static final int tgt_error = 0x7f070113;
		public static final int third_login = 0x7f0700c7;
		public static final int third_token_time_out = 0x7f0700e7;
		public static final int thirdaccount_has_binding_antheor_lenovoid = 0x7f0700c4;
		public static final int ui_name = 0x7f070054;
		public static final int unlock_get_account_error = 0x7f0700dc;
		public static final int unlock_parse_tgt_error = 0x7f0700de;
		public static final int unlock_password_error = 0x7f0700dd;
		public static final int update = 0x7f0700c5;
		public static final int update_already_last_version = 0x7f0700ca;
		public static final int username_not_null = 0x7f0700b3;
		public static final int webview_again_refresh = 0x7f0700f6;
		public static final int webview_error_text1 = 0x7f07006d;
		public static final int webview_error_text2 = 0x7f07006e;
		public static final int webview_error_text3 = 0x7f07006f;
		public static final int webview_error_text4 = 0x7f070070;
		public static final int webview_loading_content = 0x7f0700f4;
		public static final int webview_net_error = 0x7f0700f5;
		public static final int webview_refresh = 0x7f0700d0;
	}

	public static final class menu {
		public static final int account_menu = 0x7f090000;
	}

	/** 控件的layou在此定义 */
	public static final class layout {
		public static final int about = 0x7f030000;
		public static final int account_binding = 0x7f030001;
		public static final int account_preference = 0x7f030002;

		public static final int activity_user_list = 0x7f030003;

		public static final int alert_dialog_holo = 0x7f030004;
		public static final int change = 0x7f030005;
		public static final int com_lenovo_lsf_title = 0x7f030006;
		public static final int com_lenovo_lsf_webview = 0x7f030007;
		public static final int credential = 0x7f030008;
		public static final int forget = 0x7f030009;
		public static final int forgetfail = 0x7f03000a;
		public static final int forgetsuccess = 0x7f03000b;
		public static final int login_left = 0x7f03000c;
		public static final int login_left_land = 0x7f03000d;
		public static final int login_okb = 0x7f03000e;
		public static final int login_right = 0x7f03000f;
		public static final int login_right_land = 0x7f030010;
		public static final int logout_dialog = 0x7f030011;
		public static final int myaccount = 0x7f030012;

		public static final int onekeylogin = 0x7f030013;

		public static final int progress_dialog_holo = 0x7f030014;
		public static final int protocol_dialog = 0x7f030015;
		public static final int regist = 0x7f030016;
		public static final int register_okb = 0x7f030017;
		public static final int sus_customdef_notification_dialog = 0x7f030018;
		public static final int sus_download_notification = 0x7f030019;
		public static final int sus_installapk_notification = 0x7f03001a;
		public static final int sus_notification_dialog = 0x7f03001b;
		public static final int sus_updateinfo_dialog = 0x7f03001c;
		public static final int title = 0x7f03001d;
		public static final int uilayout = 0x7f03001e;
		public static final int uilayout_okb = 0x7f03001f;
		public static final int userlist_item = 0x7f030020;
		public static final int webview = 0x7f030021;

	}

	/** 控件的id在此定义 */
	public static final class id {

		public static final int SUS_NOTIFICATION_ABORTUPDATEBUTTON = 0x7f0a00d6;
		public static final int SUS_NOTIFICATION_AUTOHIDPROMPTINFOTEXTVIEW_1 = 0x7f0a00d2;
		public static final int SUS_NOTIFICATION_AUTOHIDPROMPTINFOTEXTVIEW_2 = 0x7f0a00d4;
		public static final int SUS_NOTIFICATION_AUTOHIDPROMPTINFOTEXTVIEW_TIME = 0x7f0a00d3;
		public static final int SUS_NOTIFICATION_CONTINUEBUTTON = 0x7f0a00d5;
		public static final int SUS_NOTIFICATION_PROMPTINFO = 0x7f0a00d1;

		public static final int SUS_appIcon = 0x7f0a00d8;
		public static final int SUS_install_description = 0x7f0a00de;
		public static final int SUS_install_icon = 0x7f0a00dd;
		public static final int SUS_install_linearLayout = 0x7f0a00dc;

		public static final int SUS_linearLayout1 = 0x7f0a00d7;
		public static final int SUS_newversioninfo = 0x7f0a00df;
		public static final int SUS_progress_bar = 0x7f0a00db;
		public static final int SUS_progress_text = 0x7f0a00da;
		public static final int SUS_title = 0x7f0a00d9;
		public static final int SUS_versiondescribe = 0x7f0a00e0;
		public static final int abount = 0x7f0a00f6;
		public static final int account = 0x7f0a003f;
		public static final int account_binding_description = 0x7f0a000d;
		public static final int account_binding_input_textview = 0x7f0a0012;
		public static final int account_binding_layout = 0x7f0a000c;
		public static final int account_binding_ok = 0x7f0a0018;
		public static final int account_bingding_scrollview = 0x7f0a0003;
		public static final int account_binging_account = 0x7f0a0013;
		public static final int account_binging_edit_account = 0x7f0a0014;
		public static final int account_binging_edit_password = 0x7f0a0016;
		public static final int account_binging_input_layout = 0x7f0a0011;
		public static final int account_binging_password = 0x7f0a0015;
		public static final int account_icon = 0x7f0a0084;

		public static final int account_manager = 0x7f0a00f1;
		public static final int account_settings = 0x7f0a00f4;
		public static final int account_status = 0x7f0a008e;
		public static final int account_status_description = 0x7f0a0090;
		public static final int account_status_geting_icon = 0x7f0a008a;
		public static final int account_status_getting = 0x7f0a008b;
		public static final int account_status_icon = 0x7f0a008d;
		public static final int account_status_layout = 0x7f0a008c;
		public static final int account_status_layout_getting = 0x7f0a0089;
		public static final int account_status_right = 0x7f0a008f;
		public static final int agree = 0x7f0a0040;

		public static final int alertTitle = 0x7f0a001f;

		public static final int app_name = 0x7f0a003e;
		public static final int app_version = 0x7f0a0000;
		public static final int app_web_url = 0x7f0a0001;
		public static final int bind_account = 0x7f0a0093;
		public static final int bind_account_description = 0x7f0a0094;
		public static final int bind_account_layout = 0x7f0a0091;
		public static final int bind_icon = 0x7f0a0092;
		public static final int bind_third_icon = 0x7f0a009a;
		public static final int bind_third_layout = 0x7f0a0099;

		public static final int bind_third_text = 0x7f0a009b;
		public static final int binding_acitivities = 0x7f0a0008;
		public static final int binding_acitivities_details = 0x7f0a0009;
		public static final int binding_acitivities_scroll = 0x7f0a0007;
		public static final int binding_another = 0x7f0a0010;
		public static final int binding_another_layout = 0x7f0a000f;
		public static final int binding_text_forgetpwd = 0x7f0a0017;
		public static final int binding_welcome = 0x7f0a0006;
		public static final int binding_welcome_label = 0x7f0a0005;
		public static final int binging_account_name = 0x7f0a000e;
		public static final int body = 0x7f0a00a7;
		public static final int bottom_layout = 0x7f0a00a0;

		public static final int bottom_network_setting = 0x7f0a00a2;
		public static final int bottom_text = 0x7f0a00a1;
		public static final int buttonPanel = 0x7f0a0026;

		public static final int buttondivide = 0x7f0a0078;

		public static final int change_button_confirm = 0x7f0a0034;
		public static final int change_edit_confirmpassword = 0x7f0a0033;
		public static final int change_edit_newpassword = 0x7f0a0031;
		public static final int change_edit_oldpassword = 0x7f0a002f;
		public static final int change_keyboardLayout = 0x7f0a0002;
		public static final int change_layout_error = 0x7f0a002a;
		public static final int change_layout_oldpassword = 0x7f0a002d;
		public static final int change_layout_password = 0x7f0a002c;
		public static final int change_scrollview = 0x7f0a0029;
		public static final int change_text_confirmpassword = 0x7f0a0032;
		public static final int change_text_error = 0x7f0a002b;
		public static final int change_text_newpassword = 0x7f0a0030;
		public static final int change_text_oldpassword = 0x7f0a002e;
		public static final int change_user = 0x7f0a0086;
		public static final int change_user_icon = 0x7f0a0087;
		public static final int change_user_text = 0x7f0a0088;
		public static final int check_pw_show = 0x7f0a00b7;
		public static final int chooseuserlist = 0x7f0a001b;
		public static final int clause = 0x7f0a00bd;
		public static final int content = 0x7f0a00aa;

		public static final int contentPanel = 0x7f0a0021;
		public static final int custom = 0x7f0a0025;
		public static final int customPanel = 0x7f0a0024;

		public static final int delete_account_description = 0x7f0a0097;
		public static final int delete_account_layout = 0x7f0a0095;
		public static final int delete_account_text = 0x7f0a0098;
		public static final int delete_icon = 0x7f0a0096;
		public static final int deny = 0x7f0a0041;
		public static final int dialog_button_cancel = 0x7f0a0028;
		public static final int dialog_button_ok = 0x7f0a0027;
		public static final int error_icon = 0x7f0a0075;
		public static final int error_icon_left = 0x7f0a005c;
		public static final int error_layout = 0x7f0a003b;
		public static final int error_msg = 0x7f0a00ac;
		public static final int error_refresh = 0x7f0a003c;
		public static final int forget_button_changeanother = 0x7f0a004c;
		public static final int forget_button_reset = 0x7f0a004d;
		public static final int forget_edit_account = 0x7f0a0048;
		public static final int forget_edit_verifycode = 0x7f0a004a;
		public static final int forget_image_verify = 0x7f0a004b;
		public static final int forget_keyboardLayout = 0x7f0a0042;
		public static final int forget_layout_error = 0x7f0a0045;

		public static final int forget_result_bottom_info = 0x7f0a0054;
		public static final int forget_result_bottom_text = 0x7f0a0055;
		public static final int forget_scrollview = 0x7f0a0043;
		public static final int forget_text_account = 0x7f0a0047;
		public static final int forget_text_error = 0x7f0a0046;
		public static final int forget_text_findpasswordinfo = 0x7f0a0044;
		public static final int forget_text_verifycode = 0x7f0a0049;
		public static final int forgetfail_button_resend = 0x7f0a004f;
		public static final int forgetfail_text_reason = 0x7f0a004e;
		public static final int forgetsuccess_button_check = 0x7f0a0052;
		public static final int forgetsuccess_button_login = 0x7f0a0053;
		public static final int forgetsuccess_string_detail = 0x7f0a0050;
		public static final int forgetsuccess_text_account = 0x7f0a0051;
		public static final int keylogin_head = 0x7f0a00ec;
		public static final int keylogin_name = 0x7f0a00ee;
		public static final int keylogin_toast = 0x7f0a00ef;
		public static final int keylogin_toast_logined = 0x7f0a00ed;
		public static final int keylogin_toast_ui = 0x7f0a00eb;
		public static final int layout_error = 0x7f0a000a;
		public static final int lefactory_flag = 0x7f0a009f;
		public static final int left_line = 0x7f0a00e7;
		public static final int loading_content = 0x7f0a00ab;
		public static final int login_button_login = 0x7f0a006e;
		public static final int login_button_regist = 0x7f0a0077;
		public static final int login_edit_account = 0x7f0a006a;
		public static final int login_edit_password = 0x7f0a006c;
		public static final int login_layout_error = 0x7f0a0067;
		public static final int login_layout_error_left = 0x7f0a005b;
		public static final int login_layout_error_right = 0x7f0a0074;
		public static final int login_layout_phonelogin = 0x7f0a0059;
		public static final int login_phoneloginin_button = 0x7f0a005e;
		public static final int login_phoneloginin_image = 0x7f0a005a;
		public static final int login_protocol = 0x7f0a0062;
		public static final int login_qq = 0x7f0a0061;
		public static final int login_qq_right = 0x7f0a007b;
		public static final int login_right_head = 0x7f0a0070;
		public static final int login_right_headdivide = 0x7f0a0073;
		public static final int login_scrollview = 0x7f0a0063;
		public static final int login_scrollview_left = 0x7f0a0056;
		public static final int login_scrollview_right = 0x7f0a006f;
		public static final int login_sina = 0x7f0a0060;
		public static final int login_sina_right = 0x7f0a007a;
		public static final int login_text_account = 0x7f0a0069;
		public static final int login_text_error = 0x7f0a0068;
		public static final int login_text_error_left = 0x7f0a005d;
		public static final int login_text_error_right = 0x7f0a0076;
		public static final int login_text_forgetpwd = 0x7f0a006d;
		public static final int login_text_havenoid = 0x7f0a0066;
		public static final int login_text_left = 0x7f0a0057;
		public static final int login_text_leftbutton = 0x7f0a0072;
		public static final int login_text_login = 0x7f0a0064;
		public static final int login_text_password = 0x7f0a006b;
		public static final int login_text_registration = 0x7f0a0065;
		public static final int login_text_right = 0x7f0a0071;
		public static final int login_text_rightbutton = 0x7f0a0058;
		public static final int logout = 0x7f0a00f7;
		public static final int logout_button = 0x7f0a0085;
		public static final int logout_cancel = 0x7f0a0082;
		public static final int logout_content = 0x7f0a0080;
		public static final int logout_ok = 0x7f0a0081;
		public static final int logout_title = 0x7f0a007f;
		public static final int message = 0x7f0a0023;
		public static final int more_icon = 0x7f0a009d;
		public static final int more_layout = 0x7f0a009c;
		public static final int more_text = 0x7f0a009e;
		public static final int myaccount_image_line = 0x7f0a001a;
		public static final int myaccount_text_myaccount = 0x7f0a0019;
		public static final int oneKeyLogin = 0x7f0a00a3;
		public static final int oneKey_cancel = 0x7f0a00a6;
		public static final int oneKey_state = 0x7f0a00a4;
		public static final int onekey_notice = 0x7f0a00a5;
		public static final int parentPanel = 0x7f0a001c;
		public static final int photo = 0x7f0a0004;
		public static final int procotol_title = 0x7f0a00a9;
		public static final int progress = 0x7f0a00a8;
		public static final int progressBar = 0x7f0a003a;
		public static final int progressBar_layout = 0x7f0a0039;
		public static final int protocol_positiveButton = 0x7f0a00af;
		public static final int refresh_verifycode = 0x7f0a00bb;
		public static final int regist_account = 0x7f0a00b4;
		public static final int regist_account_icon = 0x7f0a00b3;
		public static final int regist_error = 0x7f0a00b2;
		public static final int regist_error_icon = 0x7f0a00b1;
		public static final int regist_error_notice = 0x7f0a00b0;
		public static final int regist_pw = 0x7f0a00b6;
		public static final int regist_pw_icon = 0x7f0a00b5;
		public static final int regist_scrollview = 0x7f0a00be;
		public static final int regist_verify_icon = 0x7f0a00b8;
		public static final int regist_verifycode = 0x7f0a00b9;
		public static final int register_button_changeanother = 0x7f0a00cc;
		public static final int register_button_register = 0x7f0a00cd;
		public static final int register_edit_account = 0x7f0a00c3;
		public static final int register_edit_confirmpwd = 0x7f0a00c7;
		public static final int register_edit_setpwd = 0x7f0a00c5;
		public static final int register_edit_verifycode = 0x7f0a00c9;
		public static final int register_image_frame = 0x7f0a00ce;
		public static final int register_image_verify = 0x7f0a00cb;
		public static final int register_layout_verify = 0x7f0a00ca;
		public static final int register_text_account = 0x7f0a00c2;
		public static final int register_text_confirmpwd = 0x7f0a00c6;
		public static final int register_text_haveid = 0x7f0a00c1;
		public static final int register_text_login = 0x7f0a00c0;
		public static final int register_text_protocol = 0x7f0a00cf;
		public static final int register_text_register = 0x7f0a00bf;
		public static final int register_text_setpwd = 0x7f0a00c4;
		public static final int register_text_verifycode = 0x7f0a00c8;
		public static final int rel_title = 0x7f0a00d0;
		public static final int right_button_land = 0x7f0a007e;
		public static final int right_input_land = 0x7f0a007c;
		public static final int right_line = 0x7f0a00e6;
		public static final int right_thridtitle_land = 0x7f0a007d;
		public static final int scrollView = 0x7f0a0022;
		public static final int start_regist = 0x7f0a00bc;
		public static final int text = 0x7f0a00e5;
		public static final int text_error = 0x7f0a000b;

		public static final int third_login_layout = 0x7f0a005f;
		public static final int third_login_layout_right = 0x7f0a0079;
		public static final int titleDivider = 0x7f0a0020;
		public static final int title_appname = 0x7f0a00e3;
		public static final int title_back = 0x7f0a0035;
		public static final int title_back_image = 0x7f0a00e2;

		public static final int title_divide = 0x7f0a00e4;
		public static final int title_menu = 0x7f0a0037;
		public static final int title_template = 0x7f0a001e;
		public static final int title_text = 0x7f0a0036;
		public static final int title_top = 0x7f0a00f2;
		public static final int topPanel = 0x7f0a001d;
		public static final int topview = 0x7f0a00e8;
		public static final int tv_time_countdown = 0x7f0a00f0;
		public static final int update = 0x7f0a00f5;
		public static final int username_text = 0x7f0a00f3;
		public static final int usersettings_newverprompt_checkbox = 0x7f0a00e1;
		public static final int verifycode_icon = 0x7f0a00ba;

		public static final int viewGroup = 0x7f0a00ea;

		public static final int viewPager = 0x7f0a00e9;
		public static final int view_content = 0x7f0a0083;
		public static final int webView_layout = 0x7f0a0038;

		public static final int webview = 0x7f0a003d;
		public static final int webview_neterror = 0x7f0a00ad;
		public static final int webview_refresh = 0x7f0a00ae;
	}

	/** 图层的drawable在此定义 */
	public static final class drawable {
		public static final int about_menu = 0x7f020000;
		public static final int account_manager = 0x7f020001;
		public static final int account_name = 0x7f020002;
		public static final int account_not_verified = 0x7f020003;
		public static final int bind_third = 0x7f020004;
		public static final int button = 0x7f020005;
		public static final int change_user = 0x7f020006;
		public static final int changeanother = 0x7f020007;
		public static final int check = 0x7f020008;
		public static final int com_lenovo_lsf_account_setting_all = 0x7f020009;
		public static final int com_lenovo_lsf_account_setting_all_normal = 0x7f02000a;
		public static final int com_lenovo_lsf_account_setting_all_pressed = 0x7f02000b;
		public static final int com_lenovo_lsf_account_setting_bottom = 0x7f02000c;
		public static final int com_lenovo_lsf_account_setting_bottom_normal = 0x7f02000d;
		public static final int com_lenovo_lsf_account_setting_bottom_pressed = 0x7f02000e;
		public static final int com_lenovo_lsf_account_setting_item_right_icon = 0x7f02000f;
		public static final int com_lenovo_lsf_account_setting_net_info_bg = 0x7f020010;
		public static final int com_lenovo_lsf_account_setting_not_verified = 0x7f020011;
		public static final int com_lenovo_lsf_account_setting_pwd = 0x7f020012;
		public static final int com_lenovo_lsf_account_setting_top = 0x7f020013;
		public static final int com_lenovo_lsf_account_setting_top_normal = 0x7f020014;
		public static final int com_lenovo_lsf_account_setting_top_pressed = 0x7f020015;
		public static final int com_lenovo_lsf_account_setting_verified = 0x7f020016;
		public static final int com_lenovo_lsf_add = 0x7f020017;
		public static final int com_lenovo_lsf_bind_third_icon = 0x7f020018;
		public static final int com_lenovo_lsf_button_logout = 0x7f020019;
		public static final int com_lenovo_lsf_button_logout_normal = 0x7f02001a;
		public static final int com_lenovo_lsf_button_logout_pressed = 0x7f02001b;
		public static final int com_lenovo_lsf_lenovo_account_icon = 0x7f02001c;
		public static final int com_lenovo_lsf_title = 0x7f02001d;
		public static final int com_lenovo_lsf_title_back = 0x7f02001e;
		public static final int com_lenovo_lsf_title_setting_normal = 0x7f02001f;
		public static final int com_lenovo_lsf_webview_error = 0x7f020020;
		public static final int dialog_bottom_holo_light = 0x7f020021;
		public static final int dialog_full_holo_light = 0x7f020022;
		public static final int dialog_middle_holo_light = 0x7f020023;
		public static final int dialog_style_xml_color = 0x7f020024;
		public static final int dialog_top_holo_light = 0x7f020025;

		public static final int divideline = 0x7f020026;
		public static final int dot = 0x7f020027;
		public static final int error = 0x7f020028;
		public static final int fail = 0x7f020029;
		public static final int find_pwd = 0x7f02002a;
		public static final int find_pwd_normal = 0x7f02002b;
		public static final int find_pwd_pressed = 0x7f02002c;
		public static final int frame = 0x7f02002d;
		public static final int function_button = 0x7f02002e;
		public static final int function_button_highlight = 0x7f02002f;
		public static final int get_aliasname_fail = 0x7f020030;
		public static final int ic_action_search = 0x7f020031;

		public static final int ic_launcher = 0x7f020032;
		public static final int icon = 0x7f020033;
		public static final int input_area = 0x7f020034;
		public static final int input_area_down = 0x7f020035;
		public static final int input_area_mid = 0x7f020036;
		public static final int input_area_single = 0x7f020037;
		public static final int input_area_up = 0x7f020038;
		public static final int key_def = 0x7f020039;
		public static final int key_selected = 0x7f02003a;
		public static final int keylogin_login = 0x7f02003b;
		public static final int keylogin_nologin = 0x7f02003c;
		public static final int keylogin_topview = 0x7f02003d;
		public static final int left_arrow = 0x7f02003e;
		public static final int lenovo_account_icon = 0x7f02003f;
		public static final int line = 0x7f020040;

		public static final int login_progress_bg = 0x7f020041;
		public static final int login_reg_button = 0x7f020042;
		public static final int login_reg_normal = 0x7f020043;
		public static final int login_reg_pressed = 0x7f020044;
		public static final int logout_body = 0x7f020045;
		public static final int logout_menu = 0x7f020046;
		public static final int logout_normal = 0x7f020047;
		public static final int logout_pressed = 0x7f020048;
		public static final int logout_select = 0x7f020049;
		public static final int logout_title = 0x7f02004a;
		public static final int more_account = 0x7f02004b;
		public static final int moveline_left = 0x7f02004c;
		public static final int moveline_right = 0x7f02004d;
		public static final int network_error = 0x7f02004e;
		public static final int ok = 0x7f02004f;
		public static final int onekey_bg = 0x7f020050;
		public static final int onekey_image = 0x7f020051;
		public static final int password = 0x7f020052;
		public static final int photo = 0x7f020053;
		public static final int procotol_buttom = 0x7f020054;
		public static final int procotol_mid = 0x7f020055;
		public static final int procotol_title = 0x7f020056;
		public static final int progress = 0x7f020057;
		public static final int progress_dialog_bg = 0x7f020058;
		public static final int progress_horizontal = 0x7f020059;
		public static final int qq_login_button = 0x7f02005a;
		public static final int qqlogin = 0x7f02005b;
		public static final int qqlogin_foucs = 0x7f02005c;
		public static final int regist_account_icon = 0x7f02005d;
		public static final int regist_key = 0x7f02005e;
		public static final int regist_verifycode = 0x7f02005f;
		public static final int right_arrow = 0x7f020060;
		public static final int select_password = 0x7f020061;
		public static final int sina_login_button = 0x7f020062;
		public static final int sus_notification_install_icon = 0x7f020063;
		public static final int sus_notify_bg = 0x7f020064;
		public static final int sus_progressicon = 0x7f020065;
		public static final int thriddivide = 0x7f020066;
		public static final int title_back = 0x7f020067;
		public static final int title_background = 0x7f020068;
		public static final int title_setting = 0x7f020069;
		public static final int update_menu = 0x7f02006a;

	}

	/** 图层颜色 */

	public static final class color {
		public static final int appcolor = 0x7f060001;
		public static final int dialogcolor = 0x7f060002;
		public static final int transparent = 0x7f060000;
	}

	/** 属性在此定义 */
	public static final class attr {
	}

	/** 数组在此定义 */
	public static final class array {
		public static final int filelimit = 0x7f050002;
		public static final int filelimitvalue = 0x7f050003;
		public static final int pushcontent = 0x7f050004;
		public static final int pushfrequency = 0x7f050000;
		public static final int pushfrequencyvalue = 0x7f050001;
		public static final int pushrequire = 0x7f050005;
		public static final int pushrequirevalue = 0x7f050006;

	}
}
