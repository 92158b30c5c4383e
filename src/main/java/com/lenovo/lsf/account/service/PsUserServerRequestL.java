/*
 * Sends account and login requests to the server whose base URL PsServerInfo returns for "uss",
 * and turns each reply into a result code, ticket string or model object. Each public static
 * method builds a URL and a form-encoded body from its arguments and from PsDeviceInfo, then sends
 * it through the one shared PsPushHttpRequest. For an https URL a code of -1 retries the same call
 * once and -2 resends it with the plain executeHttpPost or executeHttpGet; other URLs go straight
 * to the plain call. The int methods return 0 on HTTP 200, otherwise a number taken from a "USS-"
 * fault or the HTTP status, while the String methods return parsed data or a "USS-..." error
 * string. Methods taking an Account read the stored TgtData ticket for it through PsPushUserData,
 * so a successful login must have stored that value first.
 */
package com.lenovo.lsf.account.service;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.account.ToolKit;
import com.lenovo.lsf.account.model.SsoThirdLoginResultInfo;
import com.lenovo.lsf.account.model.ThirdPartyInfo;
import com.lenovo.lsf.account.model.UserInfo;
import com.lenovo.lsf.dispatch.DispatchAgent.PsServerInfo;
import com.lenovo.lsf.util.PsDeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Holds no instance state; every method is static and depends only on its arguments, the stored
 * user data and the shared request object.
 */
public class PsUserServerRequestL {
	private static final String TAG = "PsUserServerRequestL";
    /**
     * One client serves every request in this class, so any state it keeps is shared by all calls,
     * on whatever thread they run.
     */
    private static PsPushHttpRequest mRequest = new PsPushHttpRequest(true);
    /**
     * Every POST body below is a hand-built key=value&key=value string, which matches this content
     * type.
     */
    private static final String CONTENTTYPE = "application/x-www-form-urlencoded";
    /**
     * These two values are used directly as the query parameter name that carries the account
     * name.
     */
    private static final String ACCOUNT_EMAIL = "email";
    private static final String ACCOUNT_MSISDN = "msisdn";
    /**
     * Private so that the class is used only through its static methods.
     */
    private PsUserServerRequestL(){};

    /**
     * Registers a new account and returns 0 on success. It returns 201 without any request when
     * the device id is null or empty, and otherwise returns a numeric fault code or the HTTP
     * status.
     */
    public static int registerAccount(Context context, String name, String password, String captcha_id, String captcha, String countrycode){
		int result = 0;
		String devID = null;
		devID = PsDeviceInfo.getDeviceId(context); 
		// The device id goes into the body, so an empty one stops the call before anything is
		// sent.
		if (devID == null || devID.isEmpty()) return 201;

		String accountType = ACCOUNT_EMAIL;
		if (!name.contains("@")) {
			accountType = ACCOUNT_MSISDN;
		}

		// UTF-8 is a charset every Java platform must support, so the catch is not expected to
		// run; if it did, the values not yet encoded would be sent raw.
		try {
			name = URLEncoder.encode(name, "UTF-8");
			password = URLEncoder.encode(password, "UTF-8");
			captcha = URLEncoder.encode(captcha, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String base_url = PsServerInfo.queryServerUrl(context, "uss");
		// Only the account name travels in the query string; the captcha, device fields and
		// password go in the POST body.
		String uri_url = base_url + "accounts/1.2/user/new/alldevice?" + accountType + "=" + name ;
		String post_data = "t=" + captcha_id + "&c=" + captcha + "&lang=" + PsDeviceInfo.getLanguage(context) 
		+ "&source=" + ToolKit.getSource(context) + "&deviceidtype=" + PsDeviceInfo.getDeviceidType(context)
		+ "&deviceid=" + devID + "&devicecategory=" + PsDeviceInfo.getDeviceCategory(context)
		+ "&devicevendor=" + PsDeviceInfo.getDeviceVendor(context) + "&devicefamily=" + PsDeviceInfo.getDeviceFamily(context)
		+ "&devicemodel=" + PsDeviceInfo.getDeviceModel(context) + "&osversion=" + PsDeviceInfo.getOsVersion(context)
        + "&getcode=n";
		// The location field is added only when a country code is given; null leaves it out
		// entirely.
		if (countrycode != null){
			post_data = post_data + "&location=" + countrycode;
		}

		// The log line is written before the password and IMSI are appended, so neither appears in
		// it.
		if (PsLogUtil.getDebugLevel(context) > 0) Log.i("RK_PUSHSDK", "POST: " + post_data);
		post_data = post_data + "&password=" + password ;
		// The IMSI is optional and is appended only when the device reports one.
		String imsi = PsDeviceInfo.getSubscriberId(context);
		if (imsi != null)
			post_data = post_data + "&imsi=" + imsi;
		PsPushHttpReturn ret ;
		// Only https URLs get the retry: -1 repeats the https call once, and -2 falls back to the
		// plain call on the same URL. A second failure is kept as the final result.
		if (uri_url.startsWith("https://")) {
			ret = mRequest.executeHttpsPost(context, uri_url, post_data, CONTENTTYPE);
			if (ret.getCode() == -1)
				ret = mRequest.executeHttpsPost(context, uri_url, post_data, CONTENTTYPE);	// try again
			else if (ret.getCode() == -2)
				ret = mRequest.executeHttpPost(context, uri_url, post_data, CONTENTTYPE);	// try again with the default client
		}
		else {
			ret = mRequest.executeHttpPost(context, uri_url, post_data, CONTENTTYPE);	
		}
		
		// For a fault "USS-0105" the text after the first four characters is parsed, so "0105"
		// becomes 105. A null fault, or one not starting with "USS", yields the HTTP status
		// instead, for example 500.
		if (ret.getCode() == 200) {
			result = 0;
		} else {
			String str = PsXmlDataToolkit.parseFault(context, ret.getReader());
			if (str == null) {
				result = ret.getCode();
			} else if (str.substring(0, 3).equalsIgnoreCase("USS")) {
				result = Integer.valueOf(str.substring(4)).intValue();
			} else {
				result = ret.getCode();
			}
		}
		return result;
	}

	/**
	 * Asks the server for verification info on a name and password pair and maps the reply exactly
	 * as registerAccount does, but with no device id check.
	 */
	public static int getVerifyInfo(Context context, String name, String password){
		int result = 0;

		String accountType = ACCOUNT_EMAIL;
		if (!name.contains("@")) {
			accountType = ACCOUNT_MSISDN;
		} 
	
		try {
			name = URLEncoder.encode(name, "UTF-8");
			password = URLEncoder.encode(password, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String base_url = PsServerInfo.queryServerUrl(context, "uss");
		// The name is sent in the query under email or msisdn, chosen by the "@" test above.
		String uri_url = base_url + "accounts/1.2/v/getinfo?" + accountType + "=" + name ;
		// The password stays in the POST body rather than the URL.
		String post_data = "password=" + password  + "&lang=" + PsDeviceInfo.getLanguage(context) + "&source=" + ToolKit.getSource(context);
		PsPushHttpReturn ret ;
		if (uri_url.startsWith("https://")) {
			ret = mRequest.executeHttpsPost(context, uri_url, post_data, CONTENTTYPE);
			if (ret.getCode() == -1)
				ret = mRequest.executeHttpsPost(context, uri_url, post_data, CONTENTTYPE);	// try again
			else if (ret.getCode() == -2)
				ret = mRequest.executeHttpPost(context, uri_url, post_data, CONTENTTYPE);	// try again with the default client
		}
		else {
			ret = mRequest.executeHttpPost(context, uri_url, post_data, CONTENTTYPE);	
		}
		
		if (ret.getCode() == 200) {
			result = 0;
		} else {
			String str = PsXmlDataToolkit.parseFault(context, ret.getReader());
			if (str == null) {
				result = ret.getCode();
			} else if (str.substring(0, 3).equalsIgnoreCase("USS")) {
				result = Integer.valueOf(str.substring(4)).intValue();
			} else {
				result = ret.getCode();
			}
		}
		return result;

	}
	
	/**
	 * Fetches the verification status for the stored ticket of the given Account. It returns
	 * "USS-0202" without any request when no ticket is stored; otherwise it returns the parsed
	 * status or a "USS-..." error string.
	 */
	public static String getverificationstatus(Context context, Account user){
		Log.d(TAG, "getverificationstatus");
		String result = null;

		String tgt_data = PsPushUserData.getValue(context, "LenovoUser", "TgtData", user);
		if (tgt_data == null) {
			result = "USS-0202";
			return result;
		}
	
		String base_url = PsServerInfo.queryServerUrl(context, "uss");
		// This is a GET, so the ticket, source and language all travel in the query string.
		String uri_url = base_url + "accounts/1.2/v/getverificationstatus?lpsutgt=" + tgt_data
						 + "&source=" + ToolKit.getSource(context) 
						 + "&lang=" + PsDeviceInfo.getLanguage(context);

		PsPushHttpReturn ret ;
		if (uri_url.startsWith("https://")) {
			// The GET calls follow the same -1 retry and -2 fallback as the POST methods.
			ret = mRequest.executeHttpsGet(context, uri_url);
			if (ret.getCode() == -1)
				ret = mRequest.executeHttpsGet(context, uri_url);
			else if (ret.getCode() == -2)
				ret = mRequest.executeHttpGet(context, uri_url);
		}
		else {
			ret = mRequest.executeHttpGet(context, uri_url);
		}
		
		Log.d(TAG, "getverificationstatus:  ret == " + ret);
		// A 200 reply with nothing parseable is reported as "USS-0200", so a non-null string comes
		// back on this path.
		if (ret.getCode() == 200) {
			result = PsXmlDataToolkit.parseVerificationData(ret.getReader());
			if (result == null)
				result = "USS-0200";
		} else {
			// A "USS" fault is returned verbatim; otherwise the HTTP status is appended to
			// "USS-0", so 404 becomes "USS-0404".
			String str = PsXmlDataToolkit.parseFault(context, ret.getReader());
			if (str == null) {
				result = "USS-0" + ret.getCode();
			} else if (str.substring(0, 3).equalsIgnoreCase("USS")) {
				result = str;
			} else {
				result = "USS-0" + ret.getCode();
			}
		}
		return result;
	}
	
	/**
	 * Password login: delegates with isonekey false, so the password field and the get endpoint
	 * are used.
	 */
	public static String getTgtData(Context context, String name,String password) {
		return getTgtData(context, name, password, false);
	}
	/**
	 * Obtains a login ticket for name and password. isonekey selects the get2 endpoint and sends
	 * the secret as onekpass instead of password. It returns the parsed ticket or a "USS-..."
	 * error string, and "USS-0201" without any request when the device id is null or empty.
	 */
	public static String getTgtData(Context context, String name, String password, boolean isonekey)
    {
		String result = null;
		String devID = null;
		devID = PsDeviceInfo.getDeviceId(context); 
		if (devID == null || devID.isEmpty()) return "USS-0201";

		String accountType = ACCOUNT_EMAIL;
		if (!name.contains("@")) {
			accountType = ACCOUNT_MSISDN;
		} 
	
		String base_url = PsServerInfo.queryServerUrl(context, "uss");
		String uri_url;
		
		try {
			name = URLEncoder.encode(name, "UTF-8");
			password = URLEncoder.encode(password, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
		String param;
		if (isonekey)
		{
			param="onekpass=";
			uri_url = base_url + "authen/1.2/tgt/user/get2?" + accountType + "=" + name ;
		}
		else
		{
			param="password=";
			uri_url = base_url + "authen/1.2/tgt/user/get?" + accountType + "=" + name ;
		}
		// The device description sent here matches the one sent at registration, with osname fixed
		// to Android.
		String post_data = "source=" + ToolKit.getSource(context)
		+ "&deviceidtype=" + PsDeviceInfo.getDeviceidType(context)
		+ "&deviceid=" + devID
		+ "&devicecategory=" + PsDeviceInfo.getDeviceCategory(context)
		+ "&devicevendor=" + PsDeviceInfo.getDeviceVendor(context)
		+ "&devicefamily=" + PsDeviceInfo.getDeviceFamily(context)
		+ "&devicemodel=" + PsDeviceInfo.getDeviceModel(context)
		+ "&lang=" + PsDeviceInfo.getLanguage(context) 
		+ "&osname=Android" 
		+ "&osversion=" + PsDeviceInfo.getOsVersion(context);
		String imsi = PsDeviceInfo.getSubscriberId(context);
		if (imsi != null)
			post_data = post_data + "&imsi=" + imsi;
		// Logged before the secret field is appended, so the password or one-key pass never
		// appears in the log.
		if (PsLogUtil.getDebugLevel(context) > 0) Log.i("RK_PUSHSDK", "POST: " + post_data);
		// param already ends in "=", so this yields "&password=..." or "&onekpass=...".
		post_data = post_data + "&"+param + password ;
		PsPushHttpReturn ret ;
		// One-key requests and non-https URLs use a single plain POST with no retry. Only the
		// password path on an https URL gets the retry and fallback.
		if (isonekey|| (!uri_url.startsWith("https://")) ) {
			ret = mRequest.executeHttpPost(context, uri_url, post_data, CONTENTTYPE);
		}
		else{
			ret = mRequest.executeHttpsPost(context, uri_url, post_data, CONTENTTYPE);
			if (ret.getCode() == -1)
				ret = mRequest.executeHttpsPost(context, uri_url, post_data, CONTENTTYPE);	// try again
			else if (ret.getCode() == -2)
				ret = mRequest.executeHttpPost(context, uri_url, post_data, CONTENTTYPE);	// try again with the default client

		}
		// Same mapping as getverificationstatus: the ticket on success, "USS-0200" for an empty
		// 200 reply, the server's USS code, or "USS-0" plus the status.
		if (ret.getCode() == 200) {
			result = PsXmlDataToolkit.parseTgtData(ret.getReader());
			if (result == null)
				result = "USS-0200";
		} else {
			String str = PsXmlDataToolkit.parseFault(context, ret.getReader());
			if (str == null) {
				result = "USS-0" + ret.getCode();
			} else if (str.substring(0, 3).equalsIgnoreCase("USS")) {
				result = str;
			} else {
				result = "USS-0" + ret.getCode();
			}
		}
		return result;
	}
	/**
	 * Looks up the app key and callback URL registered for a third-party name. It returns null on
	 * any non-200 reply or when either field is missing from the parsed reply.
	 */
	public static ThirdPartyInfo getAppKey(Context context,String thirdPartyName){
		ThirdPartyInfo info = new ThirdPartyInfo();
		String base_url = PsServerInfo.queryServerUrl(context, "uss");
		String uri_url = base_url + "thirdparty/1.2/user3rd/getappkey";
		// thirdPartyName is inserted as given, without URL encoding.
		String post_data ="&thirdname="+thirdPartyName+"&lang=" + PsDeviceInfo.getLanguage(context);
		String imsi = PsDeviceInfo.getSubscriberId(context);
		if (imsi != null)
			post_data = post_data + "&imsi=" + imsi;
		
		PsPushHttpReturn ret ;
		if (uri_url.startsWith("https://")) {
			ret = mRequest.executeHttpsPost(context, uri_url, post_data, CONTENTTYPE);
			if (ret.getCode() == -1)
				ret = mRequest.executeHttpsPost(context, uri_url, post_data, CONTENTTYPE);	// try again
			else if (ret.getCode() == -2)
				ret = mRequest.executeHttpPost(context, uri_url, post_data, CONTENTTYPE);	// try again with the default client
		}else{
			ret = mRequest.executeHttpPost(context, uri_url, post_data, CONTENTTYPE);	
		}
		if (ret.getCode() == 200) {
			Log.d("test", "result.getAppkey == " + info.getAppkey());
			Log.d("test", "result.getCallbackurl == " + info.getCallbackurl());
			// The parsed object replaces the empty one created at the start of the method.
			info = PsXmlDataToolkit.parseAppKey(ret.getReader());
			// Both fields must be present; a reply with only one of them counts as failure and
			// gives null.
			if(info.getAppkey() == null || info.getCallbackurl() ==null){
				info = null;;
			}
		}else{
			info = null;
		}
		
		return info;
	}
	
	/**
	 * Exchanges a third-party access token and app key for a ticket through the getTgtRegBind
	 * endpoint. The outcome is read from resultData: the ticket on success, otherwise a "USS-..."
	 * code.
	 */
	public static SsoThirdLoginResultInfo thirdSsoLogin(Context context, String accesstoken, String appKey,String thirdPartyName){
		SsoThirdLoginResultInfo result = new SsoThirdLoginResultInfo();
		String devID = null;
		devID = PsDeviceInfo.getDeviceId(context); 
		// Only a null device id stops the call here, and it is reported as "USS-0201" inside the
		// result object rather than as a return code.
		if (devID == null)
		{
			result.setResultData("USS-0201");
			return result;
		}
		String base_url = PsServerInfo.queryServerUrl(context, "uss");
		String uri_url = base_url + "authenthird/1.0/tgt/getTgtRegBind";
		String post_data ="&thirdpartyname="+thirdPartyName 
		+ "&source=" + ToolKit.getSource(context)
		+ "&deviceidtype=" + PsDeviceInfo.getDeviceidType(context)
		+ "&deviceid=" + devID
		+ "&devicecategory=" + PsDeviceInfo.getDeviceCategory(context)
		+ "&devicevendor=" + PsDeviceInfo.getDeviceVendor(context)
		+ "&devicefamily=" + PsDeviceInfo.getDeviceFamily(context)
		+ "&devicemodel=" + PsDeviceInfo.getDeviceModel(context)
		+ "&lang=" + PsDeviceInfo.getLanguage(context)
		+ "&osversion=" + PsDeviceInfo.getOsVersion(context)
		+"&sdkversion="+PsDeviceInfo.getAppVersion(context)
		+"&appkey="+appKey
		+"&accesstoken="+accesstoken
		+"&osversion="+PsDeviceInfo.getOsVersion(context)
		;
		// The IMSI is appended last and only when the device reports one.
		String imsi = PsDeviceInfo.getSubscriberId(context);
		if (imsi != null)
			post_data = post_data + "&imsi=" + imsi;
		
		PsPushHttpReturn ret ;
		if (uri_url.startsWith("https://")) {
			ret = mRequest.executeHttpsPost(context, uri_url, post_data, CONTENTTYPE);
			if (ret.getCode() == -1)
				ret = mRequest.executeHttpsPost(context, uri_url, post_data, CONTENTTYPE);	// try again
			else if (ret.getCode() == -2)
				ret = mRequest.executeHttpPost(context, uri_url, post_data, CONTENTTYPE);	// try again with the default client
		}else{
			ret = mRequest.executeHttpPost(context, uri_url, post_data, CONTENTTYPE);	
		}
		if (ret.getCode() == 200) {
			result = PsXmlDataToolkit.parseSsoThirdLoginTgtData(ret.getReader());
			Log.d("test", "HHHHH loginResult.getTgtData() present = "+(result.getTgtData() != null));
			Log.d("test", "HHHHH loginResult.getTtl() = "+result.getTtl());
			Log.d("test", "HHHHH loginResult.getUsername() = "+result.getUsername());
			// Success needs both a ticket and a ttl. On success the ticket is also copied into
			// resultData, so callers can read the outcome from that one field on every path.
			if (result.getTgtData() == null || result.getTtl()==null)
				result.setResultData("USS-0200");
			else{
			result.setResultData(result.getTgtData());
			}
		} else {
			// On failure the result is the object parsed from the fault body. Its resultData is
			// kept when it starts with "USS" and otherwise replaced by "USS-0" plus the status,
			// for example "USS-0500".
			result = PsXmlDataToolkit.parseSsoThirdLoginFault(context, ret.getReader());
			if (result.getResultData() == null) {
				result.setResultData("USS-0"+ret.getCode());
			} else if (result.getResultData().substring(0, 3).equalsIgnoreCase("USS")) {
				// the server's USS code is kept as is
			} else {
				result.setResultData("USS-0"+ret.getCode());
			}
		}
		return result;
	}

	/**
	 * Binds a third-party account, given its tokens, app key, name and description, to a local
	 * account name. isonekey selects the 1.4 get2 endpoint with onekpass; otherwise the
	 * phonebinding endpoint with password is used. It returns a ticket or a "USS-..." string, and
	 * "USS-0201" when the device id is null.
	 */
	public static String bindingThirdPartyAccount	(Context context, String name,String password,String appKey,
			String accesstoken,String refreshtoken,String oauthversion,
			String tname,
			String tdes,
			boolean isonekey,
			int regist
			)
    {
		String result = null;
		String devID = null;
		devID = PsDeviceInfo.getDeviceId(context); 
		if (devID == null) return "USS-0201";

		String accountType = ACCOUNT_EMAIL;
		if (!name.contains("@")) {
			accountType = ACCOUNT_MSISDN;
		} 
	
		String base_url = PsServerInfo.queryServerUrl(context, "uss");
		String uri_url;
		
		// Encoding failures are ignored, which leaves the raw values in place.
		try {
			name = URLEncoder.encode(name, "UTF-8");
			password = URLEncoder.encode(password, "UTF-8");
		}catch(Exception e)
		{
			
		}
		String param;
		if (isonekey)
		{
			param="onekpass=";
			uri_url = base_url + "authen/1.4/tgt/user/get2?" + accountType + "=" + name ;
		}
		else
		{
			param="password=";
			uri_url = base_url + "wauthen/phonebinding?" + accountType + "=" + name ;
		}
		
		// A null tdes is sent as an empty thirddesc. The regist int is written in decimal, for
		// example 1 gives "&regist=1".
		String post_data = "&name="+tname
		+ "&source=" + ToolKit.getSource(context)
		+ "&deviceidtype=" + PsDeviceInfo.getDeviceidType(context)
		+ "&deviceid=" + devID
		+ "&devicecategory=" + PsDeviceInfo.getDeviceCategory(context)
		+ "&devicevendor=" + PsDeviceInfo.getDeviceVendor(context)
		+ "&devicefamily=" + PsDeviceInfo.getDeviceFamily(context)
		+ "&devicemodel=" + PsDeviceInfo.getDeviceModel(context)
		+ "&lang=" + PsDeviceInfo.getLanguage(context) 
		+"&appkey="+appKey
		+"&accesstoken="+accesstoken
		+"&refreshtoken="+refreshtoken
		+"&oauthversion="+oauthversion
		+"&regist="+regist
		+"&thirddesc="+URLEncoder.encode(tdes==null?"":tdes)
		+ "&osversion=" + PsDeviceInfo.getOsVersion(context);
		// tokens are left out of the debug log
		if (PsLogUtil.getDebugLevel(context) > 0) Log.i("RK_PUSHSDK", "POST: " + post_data
				.replace("&accesstoken=" + accesstoken, "")
				.replace("&refreshtoken=" + refreshtoken, ""));
		// The secret is appended only after the debug log, followed by the optional IMSI.
		post_data = post_data + "&"+param + password ;
		String imsi = PsDeviceInfo.getSubscriberId(context);
		if (imsi != null)
			post_data = post_data + "&imsi=" + imsi;
		
		PsPushHttpReturn ret ;
		// Same transport rule as getTgtData: one-key requests and plain http URLs get one plain
		// POST, and only the https password path gets the retry and fallback.
		if (isonekey|| (!uri_url.startsWith("https://")) ) {
			ret = mRequest.executeHttpPost(context, uri_url, post_data, CONTENTTYPE);
		}
		else{
			ret = mRequest.executeHttpsPost(context, uri_url, post_data, CONTENTTYPE);
			if (ret.getCode() == -1)
				ret = mRequest.executeHttpsPost(context, uri_url, post_data, CONTENTTYPE);	// try again
			else if (ret.getCode() == -2)
				ret = mRequest.executeHttpPost(context, uri_url, post_data, CONTENTTYPE);	// try again with the default client

		}
		// Success returns the parsed ticket; failures map to "USS-0200", the server's USS code or
		// "USS-0" plus the status, as in getTgtData.
		if (ret.getCode() == 200) {
			result = PsXmlDataToolkit.parseTgtData(ret.getReader());
			if (result == null)
				result = "USS-0200";
		} else {
			String str = PsXmlDataToolkit.parseFault(context, ret.getReader());
			if (str == null) {
				result = "USS-0" + ret.getCode();
			} else if (str.substring(0, 3).equalsIgnoreCase("USS")) {
				result = str;
			} else {
				result = "USS-0" + ret.getCode();
			}
		}
		return result;
	}

	/**
	 * Renews the stored ticket for the Account and returns the new ticket or a "USS-..." string,
	 * or "USS-0202" when none is stored. Every attempt records a renew_tgt event, then either a
	 * success event or a failure event together with an event naming the error code.
	 */
	public static String getNewTgtData(Context context, Account user){
		String result = null;

		String tgt_data = PsPushUserData.getValue(context, "LenovoUser", "TgtData", user);
		if (tgt_data == null) {
			return "USS-0202";
		}
		
        // Recorded before the request, so an attempt is counted even when it fails.
        AnalyticsTracker.getInstance().trackEvent("lenovoid_renewtgt", "renew_tgt", "", 0);
		String base_url = PsServerInfo.queryServerUrl(context, "uss");
		String uri_url = base_url + "authen/1.2/tgt/renew";
		
		// The current ticket is sent in the POST body as lpsutgt.
		String post_data = "lpsutgt=" + tgt_data + "&source=" + ToolKit.getSource(context) + "&lang=" + PsDeviceInfo.getLanguage(context);
		PsPushHttpReturn ret ;
		if (uri_url.startsWith("https://")) {
			ret = mRequest.executeHttpsPost(context, uri_url, post_data, CONTENTTYPE);
			if (ret.getCode() == -1)
				ret = mRequest.executeHttpsPost(context, uri_url, post_data, CONTENTTYPE);	// try again
			else if (ret.getCode() == -2)
				ret = mRequest.executeHttpPost(context, uri_url, post_data, CONTENTTYPE);	// try again with the default client
		}
		else {
			ret = mRequest.executeHttpPost(context, uri_url, post_data, CONTENTTYPE);	
		}
		
		if (ret.getCode() == 200) {
			result = PsXmlDataToolkit.parseNewTgtData(ret.getReader());
			// An empty 200 reply counts as a failure and records both failure events with the code
			// "USS-0200".
			if (result == null)
			{
				result = "USS-0200";
	            AnalyticsTracker.getInstance().trackEvent("lenovoid_renewtgt", "renew_tgt_r_f", "", 0);
	            AnalyticsTracker.getInstance().trackEvent("lenovoid_renew_tgt_r_f", "error_USS-0200", "", 0);

			}
			else
			{
	            AnalyticsTracker.getInstance().trackEvent("lenovoid_renewtgt", "renew_tgt_r_s", "", 0);
			}

		} else {
            // The generic failure event is recorded before the fault is parsed; each branch below
            // then records its own specific code.
            AnalyticsTracker.getInstance().trackEvent("lenovoid_renewtgt", "renew_tgt_r_f", "", 0);
			String str = PsXmlDataToolkit.parseFault(context, ret.getReader());
			if (str == null) {
				result = "USS-0" + ret.getCode();
	            AnalyticsTracker.getInstance().trackEvent("lenovoid_renew_tgt_r_f", "error_USS-0" + ret.getCode(), "", 0);

			} else if (str.substring(0, 3).equalsIgnoreCase("USS")) {
				result = str;
	            AnalyticsTracker.getInstance().trackEvent("lenovoid_renew_tgt_r_f", "error_" + result, "", 0);

			} else {
				result = "USS-0" + ret.getCode();
	            AnalyticsTracker.getInstance().trackEvent("lenovoid_renew_tgt_r_f", "error_USS-0" + ret.getCode(), "", 0);

			}
		}
		return result;
	}
	
	/**
	 * Requests a service ticket for a realm by using the stored login ticket. Package name,
	 * signature and app name are sent as given in the GET query. It returns the service ticket, a
	 * "USS-..." string, or "USS-0202" when no ticket is stored.
	 */
	public static String getStDataByCredential(Context context, String realm,Account user,String packageName,String packageSig,String appName)
    {
		Log.i("devtrace", "http:---------->06E inside");
		String result = null;

		String tgt_data = PsPushUserData.getValue(context, "LenovoUser", "TgtData", user);

		if (tgt_data == null) {
			return "USS-0202";
		}
		// Event names embed the realm, so realm "abc" records "abc_get_st" and later
		// "abc_get_st_r_s" or "abc_get_st_r_f".
		AnalyticsTracker.getInstance().trackEvent("lenovoid_getst", realm + "_get_st", realm, 0);
		String base_url = PsServerInfo.queryServerUrl(context, "uss");
		String uri_url = base_url + "authen/1.2/st/getbycredential?lpsutgt=" + tgt_data + "&realm=" + realm 
		+ "&source=" + ToolKit.getSource(context) + "&lang=" + PsDeviceInfo.getLanguage(context)+ "&packagename=" + packageName
		+ "&packagesign=" + packageSig+ "&appname=" + appName;
		// the URL carries the TGT, so only the realm is logged
		Log.i("devtrace", "06E-->realm:"+realm);
		PsPushHttpReturn ret ;
		if (uri_url.startsWith("https://")) {
			ret = mRequest.executeHttpsGet(context, uri_url);
			if (ret.getCode() == -1)
				ret = mRequest.executeHttpsGet(context, uri_url);	// try again
			else if (ret.getCode() == -2)
				ret = mRequest.executeHttpGet(context, uri_url);	// try again with the default client
		}
		else {
			ret = mRequest.executeHttpGet(context, uri_url);	
		}
		
        if (ret.getCode() == 200) {
            result = PsXmlDataToolkit.parseSTData(ret.getReader());
            // A 200 reply whose parsed value starts with "USS" is treated like a missing value and
            // reported as "USS-0200", so a successful result never starts with "USS".
            if (result == null || result.startsWith("USS")) {
                result = "USS-0200";
                AnalyticsTracker.getInstance().trackEvent("lenovoid_getst", realm + "_get_st_r_f", realm, 0);
                AnalyticsTracker.getInstance().trackEvent("lenovoid_" + realm + "_get_st_r_f", "error_USS-0200", realm, 0);

            } else {
                AnalyticsTracker.getInstance().trackEvent("lenovoid_getst", realm + "_get_st_r_s", realm, 0);

            }

        } else {
            String str = PsXmlDataToolkit.parseFault(context, ret.getReader());
            AnalyticsTracker.getInstance().trackEvent("lenovoid_getst", realm + "_get_st_r_f", realm, 0);

            if (str == null) {
                result = "USS-0" + ret.getCode();
                AnalyticsTracker.getInstance().trackEvent("lenovoid_" + realm + "_get_st_r_f", "error_USS-0" + ret.getCode(), realm, 0);
            } else if (str.substring(0, 3).equalsIgnoreCase("USS")) {
                result = str;
                // Any code beginning "USS-0701" is recorded under the fixed label
                // "error_USS-0701"; for example "USS-0701x" is still recorded as "error_USS-0701".
                // All other codes are recorded as they are.
                if (str.startsWith("USS-0701")){
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_" + realm + "_get_st_r_f", "error_USS-0701", realm, 0);
                }else{
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_" + realm + "_get_st_r_f", "error_" + result, realm, 0);
                }
                Log.i("LenovoID:", "Maybe 0701：" + result);
            } else {
                result = "USS-0" + ret.getCode();
                AnalyticsTracker.getInstance().trackEvent("lenovoid_" + realm + "_get_st_r_f", "error_USS-0" + ret.getCode(), realm, 0);

            }
        }
		return result;
	}
	
	/**
	 * Changes the account password from psexistw to newpassword and returns 0 or a numeric code,
	 * mapped as in registerAccount. The query key and name come from the stored AccountType and
	 * UserName for the Account rather than from an "@" test.
	 */
	public static int setPasswdInfo(Context context, String psexistw, String newpassword, Account user){
		int result = 0;
		String userName = PsPushUserData.getValue(context, "LenovoUser", "UserName", user);
		String accountType = PsPushUserData.getValue(context, "LenovoUser", "AccountType", user);
		
		String base_url = PsServerInfo.queryServerUrl(context, "uss");
		String uri_url = base_url + "accounts/1.2/passwd/modify?" + accountType + "=" + userName ;
		
		String post_data;
		String delimit = "&";
		try {
			newpassword = URLEncoder.encode(newpassword, "UTF-8");
			psexistw = URLEncoder.encode(psexistw, "UTF-8");
		} catch (Exception e) {
			
		}
		// The current password goes in the password field and the new one in newpassword, both
		// URL-encoded above.
		post_data = "password=" 	+ psexistw
				+ delimit 
				+"newpassword=" + newpassword
				+ delimit
				+"source=" + ToolKit.getSource(context)
				+ delimit 
				+"lang=" + PsDeviceInfo.getLanguage(context)
				;
		
		PsPushHttpReturn ret ;
		if (uri_url.startsWith("https://")) {
			ret = mRequest.executeHttpsPost(context, uri_url, post_data, CONTENTTYPE);
			if (ret.getCode() == -1)
				ret = mRequest.executeHttpsPost(context, uri_url, post_data, CONTENTTYPE);	// try again
			else if (ret.getCode() == -2)
				ret = mRequest.executeHttpPost(context, uri_url, post_data, CONTENTTYPE);	// try again with the default client
		}
		else {
			ret = mRequest.executeHttpPost(context, uri_url, post_data, CONTENTTYPE);	
		}
		
		if (ret.getCode() == 200) {
			result = 0;
		} else {
			String str = PsXmlDataToolkit.parseFault(context, ret.getReader());
			if (str == null) {
				result = ret.getCode();
			} else if (str.substring(0, 3).equalsIgnoreCase("USS")) {
				result = Integer.valueOf(str.substring(4)).intValue();
			} else {
				result = ret.getCode();
			}
		}
		return result;
		
	}
	/**
	 * Starts a password reset for a name after a captcha, given as a captcha id in t and the
	 * user's answer in c. It returns 0 or a numeric code, mapped as in registerAccount.
	 */
	public static int forgetPassword(Context context, String name, String captcha_id, String captcha){
		int result = 0;
		String accountType = ACCOUNT_EMAIL;
		if (!name.contains("@")) {
			accountType = ACCOUNT_MSISDN;
		} 
		
		// Only the name and captcha answer are encoded; captcha_id is sent as given.
		try {
			name = URLEncoder.encode(name, "UTF-8");
			captcha = URLEncoder.encode(captcha, "UTF-8");
		} catch (Exception e) {
			
		}
		
		String base_url = PsServerInfo.queryServerUrl(context, "uss");
		String uri_url = base_url + "accounts/1.2/passwd/forgot?" + accountType + "=" + name ;
		
		String post_data = "t=" + captcha_id + "&c=" + captcha 
		+ "&source=" + ToolKit.getSource(context)
		+ "&lang=" + PsDeviceInfo.getLanguage(context)
		;
		
		PsPushHttpReturn ret ;
		if (uri_url.startsWith("https://")) {
			ret = mRequest.executeHttpsPost(context, uri_url, post_data, CONTENTTYPE);
			if (ret.getCode() == -1)
				ret = mRequest.executeHttpsPost(context, uri_url, post_data, CONTENTTYPE);	// try again
			else if (ret.getCode() == -2)
				ret = mRequest.executeHttpPost(context, uri_url, post_data, CONTENTTYPE);	// try again with the default client
		}
		else {
			ret = mRequest.executeHttpPost(context, uri_url, post_data, CONTENTTYPE);	
		}
		
		if (ret.getCode() == 200) {
			result = 0;
		} else {
			String str = PsXmlDataToolkit.parseFault(context, ret.getReader());
			if (str == null) {
				result = ret.getCode();
			} else if (str.substring(0, 3).equalsIgnoreCase("USS")) {
				result = Integer.valueOf(str.substring(4)).intValue();
			} else {
				result = ret.getCode();
			}
		}
		return result;
		
	}

	/**
	 * Ends the session on the server by posting the stored ticket to clientlogout, and returns 0
	 * or a numeric code mapped as in registerAccount.
	 */
	public static int logout(Context context, Account user){
		int result = 0;
		String tgt_data = PsPushUserData.getValue(context, "LenovoUser", "TgtData", user);

		String base_url = PsServerInfo.queryServerUrl(context, "uss");
		String uri_url = base_url + "authen/1.2/clientlogout";
		
		String post_data = "lpsutgt=" + tgt_data + "&source=" + ToolKit.getSource(context) 
			+ "&lang=" + PsDeviceInfo.getLanguage(context);
		PsPushHttpReturn ret ;
		if (uri_url.startsWith("https://")) {
			ret = mRequest.executeHttpsPost(context, uri_url, post_data, CONTENTTYPE);
			if (ret.getCode() == -1)
				ret = mRequest.executeHttpsPost(context, uri_url, post_data, CONTENTTYPE);	// try again
			else if (ret.getCode() == -2)
				ret = mRequest.executeHttpPost(context, uri_url, post_data, CONTENTTYPE);	// try again with the default client
		}
		else {
			ret = mRequest.executeHttpPost(context, uri_url, post_data, CONTENTTYPE);	
		}
		
		if (ret.getCode() == 200) {
			result = 0;
		} else {
			String str = PsXmlDataToolkit.parseFault(context, ret.getReader());
			if (str == null) {
				result = ret.getCode();
			} else if (str.substring(0, 3).equalsIgnoreCase("USS")) {
				result = Integer.valueOf(str.substring(4)).intValue();
			} else {
				result = ret.getCode();
			}
		}
		return result;
	}
	/**
	 * Fetches user details for a ticket supplied by the caller, who also supplies the source
	 * value. It returns null without any request when tgtData is null, and null for any non-200
	 * reply.
	 */
	public static UserInfo getUserInfo(Context context,String tgtData,String source){
		UserInfo result=null;
		if(tgtData!=null){
		String base_url = PsServerInfo.queryServerUrl(context, "uss");
		// This path is under interserver, unlike the other endpoints in this class.
		String uri_url = base_url +"interserver/authen/1.2/getuserinfobytgt";
		String post_data="lpsutgt="+tgtData+"&source="
							+source;
		PsPushHttpReturn ret ;
		if (uri_url.startsWith("https://")) {
			ret = mRequest.executeHttpsPost(context, uri_url, post_data, CONTENTTYPE);
			if (ret.getCode() == -1)
				ret = mRequest.executeHttpsPost(context, uri_url, post_data, CONTENTTYPE);	// try again
			else if (ret.getCode() == -2)
				ret = mRequest.executeHttpPost(context, uri_url, post_data, CONTENTTYPE);	// try again with the default client
		}
		else {
			ret = mRequest.executeHttpPost(context, uri_url, post_data, CONTENTTYPE);	
		}

		if (ret.getCode() == 200) {
			
			// The body is passed to parseUserInfo through getBody, not through the reader that the
			// other methods use.
			result = PsXmlDataToolkit.parseUserInfo(ret.getBody());
		} else {
			result = null;
		}
	    }
		return result;
	}
	
}
