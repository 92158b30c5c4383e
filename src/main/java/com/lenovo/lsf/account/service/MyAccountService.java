/*
 * Fetches the signed-in user's profile from the user server using a ticket. The ticket is either
 * read from the AccountManager user data of the named account of type ACCOUNT_TYPE or passed in by
 * the caller. It is sent with the device source and language to the getuserinfobytgt endpoint
 * through the shared PsPushHttpRequest. Only a 200 reply is parsed into a UserInfo by
 * PsXmlDataToolkit. A missing account or ticket, or any other reply code, yields null.
 */
package com.lenovo.lsf.account.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import com.lenovo.lsf.account.model.UserInfo;
import com.lenovo.lsf.dispatch.DispatchAgent.PsServerInfo;
import com.lenovo.lsf.util.PsDeviceInfo;

public class MyAccountService {
	public static boolean isLogoutting = false;
	public final static String SDK_VERSION = "V4.2.1";
	/**
	 * Accounts of any other type are skipped by both account lookups below.
	 */
	static final String ACCOUNT_TYPE = "com.lenovo.lsf.account";
	/**
	 * Shared by all calls; the request class has no instance fields, so no per-call state carries
	 * over between requests.
	 */
	private static PsPushHttpRequest mRequest = new PsPushHttpRequest(true);
	/**
	 * Matches postData, which is built as key=value pairs joined by &.
	 */
	private static final String CONTENTTYPE = "application/x-www-form-urlencoded";
	public static final String CONF_USSTGTDATA = "TgtData";

	/**
	 * Returns the ticket data stored for the named account in the LenovoUser store under
	 * CONF_USSTGTDATA. It returns null when no account of ACCOUNT_TYPE matches or nothing is
	 * stored.
	 */
	public static String getUserData(Context context, String key, String username){
		Account account =null;
		AccountManager accountMgr = AccountManager.get(context);
		Account[] accounts = accountMgr.getAccountsByType(ACCOUNT_TYPE);

		// Names compare case-insensitively, and the loop does not stop at a match, so with several
		// matches the last one wins.
		for(Account maccount : accounts){
			if(maccount.name.equalsIgnoreCase(username)){
				account = maccount;
			}
		}
		String userdata = null;
		if(account != null){
			userdata = PsPushUserData.getValue(context, "LenovoUser", CONF_USSTGTDATA, account);
		}
		return userdata;
	}
	
	public static UserInfo getUserInfoByTgt(Context context, String username) {
		UserInfo userinfo = null;
		final AccountManager accountMgr = AccountManager.get(context);
		final Account[] accounts = accountMgr.getAccountsByType(ACCOUNT_TYPE);
		Account account=null;
		for(Account maccount : accounts){
			if(maccount.name.equalsIgnoreCase(username)){
				account = maccount;
			}
		}
		
		String tgt = null;
		if(account != null){
			tgt = PsPushUserData.getValue(context, "LenovoUser", CONF_USSTGTDATA, account);
		}
		Log.i("yisong", "tgt is: "+(tgt != null ? "present" : null));
		// Without a ticket no request is made.
		if (tgt == null) {
			Log.e("yisong","getUserInfoByTgt : get tgtData for account " + username + " error!");
			return userinfo;
		}
	
		String urlData;
		String postData;
		Log.i("yisong", "begin get url");
		String serverUrl = PsServerInfo.queryServerUrl(context, "uss");
		Log.i("yisong", "userServer : "+serverUrl);
		// The trailing ? lets the GET below append postData as the query string, while the POST
		// paths send the same pairs as a form body.
		urlData = serverUrl + "autheninfo/1.2/getuserinfobytgt?";
		postData = "lpsutgt=" + tgt + "&source=" + getSource(context)
				+ "&lang=" + PsDeviceInfo.getLanguage(context);
		
		PsPushHttpReturn result = null;
		if (urlData.startsWith("https://")) {
			Log.i("yisong", "urlData.startsWith(https:");
			result = mRequest.executeHttpsGet(context, urlData + postData);

			// -1 marks an HTTPS GET failure other than a handshake error, and it is retried once
			// as a POST. -2, an SSL handshake failure, gets no retry and falls through to the 200
			// check.
			if (result.getCode() == -1) {
				Log.i("yisong", "-1");
				result = mRequest.executeHttpsPost(context, urlData, postData,CONTENTTYPE);
			} else if (result.getCode() == -2) {
				Log.i("yisong", "-2");
			}
		} else {
			Log.i("yisong", "http");
			result = mRequest.executeHttpPost(context, urlData, postData,CONTENTTYPE);
		}
		// Any other code, including the negative failure codes, leaves userinfo null.
		if (result.getCode() == 200) {
			userinfo = PsXmlDataToolkit.parseUserInfo(result.getBody());
			Log.i("yisong", "userinfo received");
		}
		
		Log.i("yisong", "userinfo is :"+userinfo);
		
		return userinfo;
			
	}
	
	/**
	 * Sends the same request as the overload above, but uses a ticket from the caller instead of
	 * AccountManager; username appears only in the error log.
	 */
	public static UserInfo getUserInfoByTgt(Context context, String username ,String Tgt) {
		UserInfo userinfo = null;
		
		String tgt = null;
		tgt=Tgt;
		
		Log.i("yisong", "tgt is: "+(tgt != null ? "present" : null));
		if (tgt == null) {
			Log.e("yisong","getUserInfoByTgt : get tgtData for account " + username + " error!");
			return userinfo;
		}
	
		String urlData;
		String postData;
		Log.i("yisong", "begin get url");
		String serverUrl = PsServerInfo.queryServerUrl(context, "uss");
		Log.i("yisong", "userServer : "+serverUrl);
		urlData = serverUrl + "autheninfo/1.2/getuserinfobytgt?";
		postData = "lpsutgt=" + tgt + "&source=" + getSource(context)
				+ "&lang=" + PsDeviceInfo.getLanguage(context);
		
		PsPushHttpReturn result = null;
		if (urlData.startsWith("https://")) {
			Log.i("yisong", "urlData.startsWith(https:");
			result = mRequest.executeHttpsGet(context, urlData + postData);

			if (result.getCode() == -1) {
				Log.i("yisong", "-1");
				result = mRequest.executeHttpsPost(context, urlData, postData,CONTENTTYPE);
			} else if (result.getCode() == -2) {
				Log.i("yisong", "-2");
			}
		} else {
			Log.i("yisong", "http");
			result = mRequest.executeHttpPost(context, urlData, postData,CONTENTTYPE);
		}
		if (result.getCode() == 200) {
			userinfo = PsXmlDataToolkit.parseUserInfo(result.getBody());
			Log.i("yisong", "userinfo received");
		}
		
		Log.i("yisong", "userinfo is :"+userinfo);
		
		return userinfo;
			
	}
	
	/**
	 * Returns the device source string, taken from PsDeviceInfo, that goes into every request
	 * built in this class.
	 */
	public static String getSource(Context context) {
		String source = null;
		if (source == null){
			source = PsDeviceInfo.getSource(context);
		}
		return source;
	}
	
}
