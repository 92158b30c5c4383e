/*
 * Stores and reads per-account key/value strings, choosing storage by the service id. Values under
 * "LenovoUser" go through AuthUser user data with the key "sid#key". Values under any other id go
 * to the "userdata" shared preferences file, keyed "sid#key", or "sid#key#accountName" when an
 * account is given. LenovoUser keys containing "st" are also listed in the "StNameCache"
 * preferences file so that delAllStValue can find them later, and their stored value is read as
 * "value#package#sign". Weibo OAuth tokens are kept apart, in the "weibo" preferences file.
 */
package com.lenovo.lsf.account.service;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.lsf.account.auth.AuthUser;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PsPushUserData {
	public static final String SID_LUSS = "LenovoUser";

	public static final String SID_PUSS = "PushUser";

	public static final String SID_CONF = "ConfData";

	public static final String SID_DATA = "DataCache";

	public static final String SID_URL = "UrlCache";

	public static final String SID_URLDATA = "UrlData";

	public static final String SID_PERMISSIONURL = "PermissionUrlData";

	public static final String SID_VERIFICATIONSTATUS = "verificationstatus";

	public static final String CONF_ONKEY = "onkey";
	public static final String CONF_WEIBO_APPKEY = "weibo_key";
	public static final String CONF_QQ_APPKEY = "qq_key";
	public static final String CONF__WEIBO_CALLBACK_URL = "weibo_callback_url";
	public static final String CONF_USSISLOGON = "IsLogon";
	public static final String CONF_USSISSETPASSWORD = "IsSetPassword";
	public static final String CONF_USSUSERID = "Userid";
	public static final String CONF_USSUSERNAME = "UserName";
	public static final String CONF_USSPASSWORD = "Password";
	public static final String CONF_USSLOGINTIME = "LoginTime";
	public static final String CONF_USSACCOUNTTYPE = "AccountType";
	public static final String CONF_USSTGTDATA = "TgtData";

	private static final String PREF_WEIBO_NAME = "weibo";
	private static final String PREFERENCE_NAME_ST = "StNameCache";

	/**
	 * Looks the value up through getValue first and deletes only if it is non-null, so a missing
	 * key returns false. Any exception thrown inside is printed and also yields false.
	 */
	public static boolean delValue(Context ctx, String sid, String szKeyName,
			Account current_account) {
		boolean success = false;
		try {
			String original = getValue(ctx, sid, szKeyName, current_account);
			if (original != null) {
				// The LenovoUser branch writes null through AuthUser under "sid#key". The account
				// is passed separately and never appended to the key.
				if (sid.equals(SID_LUSS)) {
					AuthUser
							.setUserData(
									ctx,
									sid + "#" + szKeyName,
									null,
									current_account);
					success = true;
				} else {
					SharedPreferences sf = ctx.getSharedPreferences(
							"userdata", 0);
					SharedPreferences.Editor apply = sf.edit();
					// The key must be built exactly as setValue builds it. For example, sid
					// "PushUser", key "token" and account name "a1" give "PushUser#token#a1".
					if (current_account != null) {
						szKeyName = sid + "#" + szKeyName + "#"
								+ current_account.name;
					} else {
						szKeyName = sid + "#" + szKeyName;
					}
					apply.remove(szKeyName);
					success = apply.commit();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Walks every key recorded in StNameCache and writes null for it through AuthUser under the
	 * given account, then empties the index. The result reflects only the commit of that clear.
	 */
	public static boolean delAllStValue(Context ctx, Account current_account) {
		boolean success = false;
		try {

			SharedPreferences sfst = ctx.getSharedPreferences(
					PREFERENCE_NAME_ST, 0);
			SharedPreferences.Editor apply = sfst.edit();

			Set<?> set = sfst.getAll().entrySet();
			Iterator<?> iterator = set.iterator();
			while (iterator.hasNext()) {
				// Only the keys are used. setValue stores each key as its own value.
				Map.Entry<?, ?> eny = (Map.Entry<?, ?>) iterator.next();
				String keyString = eny.getKey().toString();

				AuthUser.setUserData(ctx, keyString, null, current_account);
			}
			// The index carries no account names, so it is cleared even though user data was
			// nulled only for current_account.
			apply.clear();
			success = apply.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Returns the commit result for the preferences-backed paths. For LenovoUser keys other than
	 * Userid it returns true once AuthUser.setUserData returns without throwing.
	 */
	public static boolean setValue(Context ctx, String sid, String szKeyName,
			String szKeyValue, Account current_account) {
		boolean success = false;
		try {
			String userName = null;
			userName = (current_account == null) ? null
					: current_account.name;

			if (sid.equals(SID_LUSS)) {
				AuthUser.setUserData(ctx, sid + "#" + szKeyName, szKeyValue,
						current_account);

				// This is a substring match, so any key containing "st", such as "test", is
				// recorded. The recorded key and its value are both "LenovoUser#<key>".
				if (szKeyName.indexOf("st") >= 0) {
					String key;

					SharedPreferences sfst = ctx.getSharedPreferences(
							PREFERENCE_NAME_ST, 0);
					SharedPreferences.Editor apply = sfst.edit();
					key = sid + "#" + szKeyName;
					apply.putString(key, key);

					// This commit's result is ignored and does not affect success.
					apply.commit();

				}
				// Userid is also copied into the "userid" preferences file, suffixed with the
				// account name when an account is given.
				if (szKeyName.equals(CONF_USSUSERID)) {
					String filePath = "userid";
					SharedPreferences sf = ctx
							.getSharedPreferences(
									filePath,
									Context.MODE_PRIVATE);
					SharedPreferences.Editor apply = sf.edit();
					if (userName == null) {
						apply.putString(sid + "#" + szKeyName, szKeyValue);
					} else {
						szKeyName = sid + "#" + szKeyName + "#" + userName;
						apply.putString(szKeyName, szKeyValue);
					}
					success = apply.commit();
				} else {
					success = true;
				}
			} else {
				// Every id other than LenovoUser ends up here.
				String filePath = "userdata";
				SharedPreferences sf = ctx.getSharedPreferences(filePath, Context.MODE_PRIVATE);
				SharedPreferences.Editor apply = sf.edit();
				if (userName == null) {
					apply.putString(sid + "#" + szKeyName, szKeyValue);
				} else {
					szKeyName = sid + "#" + szKeyName + "#" + userName;
					apply.putString(szKeyName, szKeyValue);
				}
				success = apply.commit();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * For LenovoUser "st" keys the value is returned only when the stored package name and
	 * signature match pckname and pckcert, compared without regard to case. For example,
	 * "abc#com.x#F00" with "COM.X" and "f00" returns "abc". A stored string with fewer than three
	 * parts, or a null one, throws, and the catch returns null.
	 */
	public static String getStValue(Context ctx, String sid, String szKeyName,
			String pckname, String pckcert, Account current_account) {
		String szKeyValue = null;
		String userName = null;
		try {
			userName = (current_account == null) ? null
					: current_account.name;

			if (sid.equals(SID_LUSS)) {
				if (szKeyName.indexOf("st") >= 0) {
					// stored as "value#packageName#packageSign"
					String compl = AuthUser.getUserData(ctx, sid + "#"
							+ szKeyName, current_account);
					String[] items = compl.split("#");

					if (items[1].equalsIgnoreCase(pckname)
							&& items[2].equalsIgnoreCase(pckcert))
						szKeyValue = items[0];
				} else {
					szKeyValue = AuthUser.getUserData(ctx, sid + "#"
							+ szKeyName, current_account);
				}
			} else {
				String filePath = "userdata";
				SharedPreferences sf = ctx.getSharedPreferences(filePath, Context.MODE_PRIVATE);

				// contains is checked before getString, so an absent key leaves the result null.
				if (userName == null) {
					if (sf.contains(sid + "#" + szKeyName)) {
						szKeyValue = sf.getString(sid + "#" + szKeyName, null);
					}
				} else {
					if (sf.contains(sid + "#" + szKeyName + "#" + userName)) {
						szKeyValue = sf.getString(sid + "#" + szKeyName + "#"
								+ userName, null);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return szKeyValue;
	}

	/**
	 * Works like getStValue without the package check. For "st" keys it returns the text before
	 * the first "#", or the whole string if it has no "#".
	 */
	public static String getValue(Context ctx, String sid, String szKeyName,
			Account current_account) {
		String szKeyValue = null;
		String userName = null;
		try {
			userName = (current_account == null) ? null
					: current_account.name;

			if (sid.equals(SID_LUSS)) {
				if (szKeyName.indexOf("st") >= 0) {
					String compl = AuthUser.getUserData(ctx, sid + "#"
							+ szKeyName, current_account);
					String[] items = compl.split("#");
					szKeyValue = items[0];
				} else {
					szKeyValue = AuthUser.getUserData(ctx, sid + "#"
							+ szKeyName, current_account);
				}
			} else {
				String filePath = "userdata";
				SharedPreferences sf = ctx.getSharedPreferences(filePath, Context.MODE_PRIVATE);

				if (userName == null) {
					if (sf.contains(sid + "#" + szKeyName)) {
						szKeyValue = sf.getString(sid + "#" + szKeyName, null);
					}
				} else {
					if (sf.contains(sid + "#" + szKeyName + "#" + userName)) {
						szKeyValue = sf.getString(sid + "#" + szKeyName + "#"
								+ userName, null);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return szKeyValue;
	}

	/**
	 * Overwrites any earlier token. The fixed keys "token" and "expiresTime" must match the ones
	 * readAccessToken reads.
	 */
	public static void keepAccessToken(Context context,
			Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREF_WEIBO_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.getExpiresTime());
		editor.commit();
	}

	/**
	 * Never returns null. When nothing has been stored, the token is "" and the expiry is 0.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREF_WEIBO_NAME,
				Context.MODE_APPEND);
		token.setToken(pref.getString("token", ""));
		token.setExpiresTime(pref.getLong("expiresTime", 0));
		return token;
	}
}
