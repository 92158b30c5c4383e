/*
 * Constant event names for analytics reporting: CATEGORY_ values name event groups, ERROR_PRE is a
 * bare prefix, and ACTION_ values name actions, grouped under block comments by category. Most
 * actions come as a base name plus _r_s and _r_f result variants, some adding _time or _timeout
 * forms. AnalyticsDataHelper writes lenovoid_getst, get_st_r_f and get_st_r_s as literals rather
 * than through these fields, so changing these values would split the two.
 */
package com.lenovo.lsf.util;

public interface DataAnalyticsTracker {
	//CATEGORY
	String CATEGORY_SIGNUP = "lenovoid_signup";
	String CATEGORY_LOGIN = "lenovoid_login";
	/**
	 * Equals the literal category that AnalyticsDataHelper.reviewNewTokenFormAPK sends.
	 */
	String CATEGORY_GETST = "lenovoid_getst";
	String CATEGORY_LOGOUT = "lenovoid_logout";
	String CATEGORY_RENEWTGT = "lenovoid_renewtgt";
	String CATEGORY_FINDPWD = "lenovoid_findPwd";
	String CATEGORY_MENU = "lenovoid_menu";
	String CATEGORY_CHANGEPWD = "lenovoid_changePwd";
	String CATEGORY_SETPWD = "lenovoid_setPwd";
	String ERROR_PRE = "error_";
	//ACTION
	//lenovoid_signup 注册事件
	String ACTION_CLK_SIGNUP = "clk_signup";
	/**
	 * Result variants of clk_signup; the R_F and R_S order differs between blocks, so match by
	 * name, not position.
	 */
	String ACTION_CLK_SIGNUP_R_F = "clk_signup_r_f";
	String ACTION_CLK_SIGNUP_R_S = "clk_signup_r_s";
	//lenovoid_setPwd 设置密码事件
	String ACTION_CLK_SET_PWD = "clk_set_pwd";
	String ACTION_CLK_SET_PWD_R_S = "clk_set_pwd_r_s";
	String ACTION_CLK_SET_PWD_R_F = "clk_set_pwd_r_f";
	//lenovoid_changePwd 修改密码事件
	String ACTION_CLK_CHANGE_PWD = "clk_change_pwd";
	String ACTION_CLK_CHANGE_PWD_R_S = "clk_change_pwd_r_s";
	String ACTION_CLK_CHANGE_PWD_R_F = "clk_change_pwd_r_f";
	
	//lenovoid_login 登入事件
	String ACTION_CLK_LOGIN_N = "clk_login_n";
	/**
	 * Login entry points by method; the entries below add results, one-key timing and timeout
	 * actions for each.
	 */
	String ACTION_CLK_LOGIN_SINA = "clk_login_sina";
	String ACTION_CLK_LOGIN_QQ = "clk_login_qq";
	String ACTION_CLK_LOGIN_N_PHONE = "clk_login_n_phone";
	String ACTION_CLK_LOGIN_N_PHONE_R_S = "clk_login_n_phone_r_s";
	String ACTION_CLK_LOGIN_N_PHONE_R_F = "clk_login_n_phone_r_f";
	String ACTION_CLK_LOGIN_N_EMAIL = "clk_login_n_email";
	String ACTION_CLK_LOGIN_N_EMAIL_R_S = "clk_login_n_email_r_s";
	String ACTION_CLK_LOGIN_N_EMAIL_R_F = "clk_login_n_email_r_f";
	String ACTION_CLK_LOGIN_SINA_R_S = "clk_login_sina_r_s";
	String ACTION_CLK_LOGIN_SINA_R_F = "clk_login_sina_r_f";
	String ACTION_CLK_LOGIN_QQ_R_S = "clk_login_qq_r_s";
	String ACTION_CLK_LOGIN_QQ_R_F = "clk_login_qq_r_f";
	String ACTION_CLK_LOGIN_ONEKEY = "clk_login_onekey";
	String ACTION_CLK_LOGIN_ONEKEY_R_S = "clk_login_onekey_r_s";
	String ACTION_CLK_LOGIN_ONEKEY_R_F = "clk_login_onekey_r_f";
	/**
	 * The _time actions name timing events for stages of one-key login, kept separate from its r_s
	 * and r_f results.
	 */
	String ACTION_CLK_LOGIN_ONEKEY_GETST_TIME = "clk_login_onekey_getst_time";
	String ACTION_CLK_LOGIN_ONEKEY_SMS_TIME = "clk_login_onekey_sms_time";
	String ACTION_CLK_LOGIN_ONEKEY_PRE_REG_TIME = "clk_login_onekey_pre_reg_time";
	String ACTION_CLK_LOGIN_ONEKEY_QUERY_SMS_TIMEOUT = "clk_login_onekey_query_sms_timeout";
	//lenovoid_login 自动登入事件
	String ACTION_CLK_LOGIN_ONEKEY_AUTO = "clk_login_onekey_auto";
	/**
	 * Automatic one-key login repeats the manual one-key set with _auto inserted before the result
	 * or timing suffix, except the timeout action, which ends in _auto.
	 */
	String ACTION_CLK_LOGIN_ONEKEY_AUTO_R_S = "clk_login_onekey_auto_r_s";
	String ACTION_CLK_LOGIN_ONEKEY_AUTO_R_F = "clk_login_onekey_auto_r_f";
	String ACTION_CLK_LOGIN_ONEKEY_AUTO_GETST_TIME = "clk_login_onekey_auto_getst_time";
	String ACTION_CLK_LOGIN_ONEKEY_AUTO_SMS_TIME = "clk_login_onekey_auto_sms_time";
	String ACTION_CLK_LOGIN_ONEKEY_AUTO_PRE_REG_TIME = "clk_login_onekey_auto_pre_reg_time";
	String ACTION_CLK_LOGIN_ONEKEY_QUERY_SMS_TIMEOUT_AUTO = "clk_login_onekey_query_sms_timeout_auto";
	//lenovoid_login 静默登入事件
	String ACTION_BOOT_LOGIN = "boot_login";
	/**
	 * boot_ actions have no category of their own; both boot blocks are listed under
	 * lenovoid_login.
	 */
	String ACTION_BOOT_LOGIN_R_S = "boot_login_r_s";
	String ACTION_BOOT_LOGIN_R_F = "boot_login_r_f";
	//lenovoid_login 静默注册事件
	String ACTION_BOOT_REGIST = "boot_regist";
	String ACTION_BOOT_REGIST_R_S = "boot_regist_r_s";
	String ACTION_BOOT_REGIST_R_F = "boot_regist_r_f";
	String ACTION_BOOT_REGIST_QUERY_SMS_TIMEOUT = "boot_regist_query_sms_timeout";
	
	//lenovoid_getst 服务Token事件
	String ACTION_GET_ST = "get_st";
	/**
	 * AnalyticsDataHelper sends get_st_r_f for a token starting with USS- or uss- or equal to
	 * cancel, and get_st_r_s for any other token.
	 */
	String ACTION_GET_ST_R_S = "get_st_r_s";
	String ACTION_GET_ST_R_F = "get_st_r_f";
	
	//lenovoid_renewtgt 更新TGT
	String ACTION_RENEW_TGT = "renew_tgt";
	String ACTION_RENEW_TGT_R_S = "renew_tgt_r_s";
	String ACTION_RENEW_TGT_R_F = "renew_tgt_r_f";
	/**
	 * tgt_invalid_logout has no result variants, unlike renew_tgt.
	 */
	String ACTION_TGT_INVALID_LOGOUT = "tgt_invalid_logout";
	
	//lenovoid_logout 注销事件
	String ACTION_CLK_LOGOUT = "clk_logout";
	/**
	 * Logout has a timeout outcome in place of a failure action.
	 */
	String ACTION_CLK_LOGOUT_R_S = "clk_logout_r_s";
	String ACTION_CLK_LOGOUT_R_TIMEOUT = "clk_logout_r_timeout";
	
	//lenovoid_login 绑定手机号/邮箱事件
	String ACTION_CLK_LOGIN_QQ_BIND_PHONE = "clk_login_qq_bind_phone";
	/**
	 * Binding actions combine the third-party login source with the target, phone or email, then
	 * the result suffix.
	 */
	String ACTION_CLK_LOGIN_QQ_BIND_PHONE_R_S = "clk_login_qq_bind_phone_r_s";
	String ACTION_CLK_LOGIN_QQ_BIND_PHONE_R_F = "clk_login_qq_bind_phone_r_f";
	String ACTION_CLK_LOGIN_QQ_BIND_EMAIL = "clk_login_qq_bind_email";
	String ACTION_CLK_LOGIN_QQ_BIND_EMAIL_R_S = "clk_login_qq_bind_email_r_s";
	String ACTION_CLK_LOGIN_QQ_BIND_EMAIL_R_F = "clk_login_qq_bind_email_r_f";
	String ACTION_CLK_LOGIN_SINA_BIND_PHONE = "clk_login_sina_bind_phone";
	String ACTION_CLK_LOGIN_SINA_BIND_PHONE_R_S = "clk_login_sina_bind_phone_r_s";
	String ACTION_CLK_LOGIN_SINA_BIND_PHONE_R_F = "clk_login_sina_bind_phone_r_f";
	String ACTION_CLK_LOGIN_SINA_BIND_EMAIL = "clk_login_sina_bind_email";
	String ACTION_CLK_LOGIN_SINA_BIND_EMAIL_R_S = "clk_login_sina_bind_email_r_s";
	String ACTION_CLK_LOGIN_SINA_BIND_EMAIL_R_F = "clk_login_sina_bind_email_r_f";
	
	//lenovoid_login 一键登入事件(绑定手机号)
	String ACTION_CLK_LOGIN_QQ_BIND_PHONE_ONEKEY = "clk_login_qq_bind_phone_onekey";
	/**
	 * The one-key variants append _onekey to the phone binding names and exist only for phone, not
	 * email.
	 */
	String ACTION_CLK_LOGIN_QQ_BIND_PHONE_ONEKEY_R_S = "clk_login_qq_bind_phone_onekey_r_s";
	String ACTION_CLK_LOGIN_QQ_BIND_PHONE_ONEKEY_R_F = "clk_login_qq_bind_phone_onekey_r_f";
	String ACTION_CLK_LOGIN_SINA_BIND_PHONE_ONEKEY = "clk_login_sina_bind_phone_onekey";
	String ACTION_CLK_LOGIN_SINA_BIND_PHONE_ONEKEY_R_S = "clk_login_sina_bind_phone_onekey_r_s";
	String ACTION_CLK_LOGIN_SINA_BIND_PHONE_ONEKEY_R_F = "clk_login_sina_bind_phone_onekey_r_f";
	
	//lenovoid_findPwd 找回密码事件
	String ACTION_CLK_FIND_PWD = "clk_find_pwd";
	/**
	 * Password recovery follows the same base, _r_s, _r_f pattern.
	 */
	String ACTION_CLK_FIND_PWD_R_S = "clk_find_pwd_r_s";
	String ACTION_CLK_FIND_PWD_R_F = "clk_find_pwd_r_f";
	
	//lenovoid_menu 点击captcha
	String ACTION_CLK_CAPTCHA="clk_captcha";
}
