/*
 * Wraps the account server requests of PsUserServerRequestL with local bookkeeping: input checks,
 * parsing colon-separated ticket replies, and writing ticket, ttl and user fields through
 * PsPushUserData into one user-data group per system account. Login paths (loginUser, RefreshTgt,
 * thirdSsoLogin, bindingThirdPartyAccount) get a TGT, add the system account, then call
 * saveLoginInfo, which also broadcasts the login status. Service-ticket paths (getStData,
 * newStDataByCredential) need IsLogon set, renew the TGT once half its ttl has passed, then
 * request an ST and cache it per realm. The static flags isLogoutting and isRenewTgting are shared
 * by all callers, and errors come back as strings starting with "USS" rather than as exceptions.
 */
package com.lenovo.lsf.account.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.R;
import com.lenovo.lsf.account.PsErrorInfo;
import com.lenovo.lsf.account.WebViewActivity;
import com.lenovo.lsf.account.auth.AuthUser;
import com.lenovo.lsf.account.model.SsoThirdLoginResultInfo;
import com.lenovo.lsf.account.model.ThirdPartyInfo;
import com.lenovo.lsf.account.model.UnLockResultInfo;
import com.lenovo.lsf.account.model.UserInfo;
import com.lenovo.lsf.util.PsDeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PsUserServerToolkitL {

    private static final String TAG = "RK_PUSHSDK";

    /**
     * Set by logout and cleared only in the removeLenovoAccount callback. While it is true, both
     * ST methods answer USS-0202, and a USS-0120 reply does not start a second logout.
     */
    public static boolean isLogoutting = false;
    /**
     * Stops a second TGT renewal from starting while one is running. The ST methods set it before
     * calling renewTgtData, which clears it as soon as the server request returns.
     */
    private static boolean isRenewTgting = false;
    private static final String ACCOUNT_EMAIL = "email";
    private static final String ACCOUNT_MSISDN = "msisdn";
    /**
     * The user name the server reports for the TGT, which can differ from the name the user typed.
     * RefreshTgt and bindingThirdPartyAccount set it after the user-info lookup.
     */
    private static  String accountMainName;

    public static String getAccountMainName() {
        return accountMainName;
    }

    public static void setAccountMainName(String accountMainName) {
        PsUserServerToolkitL.accountMainName = accountMainName;
    }

    private PsUserServerToolkitL() {

    }

    /**
     * Same request as registerAccountNew but with a null country code.
     */
    public static int registerAccount(Context context, String username, String password,
            String captcha_id, String captcha) {
        int result = PsUserServerRequestL.registerAccount(context, username, password, captcha_id,
                captcha, null);
        return result;
    }

    public static int registerAccountNew(Context context, String username, String password,
            String captcha_id, String captcha, String countrycode) {
        int result = PsUserServerRequestL.registerAccount(context, username, password, captcha_id,
                captcha, countrycode);
        return result;
    }

    public static int getVerifyInfo(Context context, String username, String password) {
        int result = PsUserServerRequestL.getVerifyInfo(context, username, password);
        return result;
    }

    public static String getverificationstatus(Context context, Account account) {
        String result = PsUserServerRequestL.getverificationstatus(context, account);
        return result;
    }

    /**
     * Synchronized so two logins cannot run their TGT request and account writes at the same time.
     * onekey selects the one-key variant of the TGT request.
     */
    public static synchronized String loginUser(Context context, String username, String password,
            boolean addAccount, boolean onekey) {
        String result = "";
            if(onekey) {
                result = RefreshTgt(context, username, password, addAccount, true);
            }else{
                Log.i("LsfTrace","开启loginUser");
                result = RefreshTgt(context, username, password, addAccount);
            }
        return result;
    }

    /**
     * Fetches a TGT for the given credentials and, on success, stores the login info.
     * Returns the TGT or a "USS-" error code.
     */
    public static String RefreshTgt(Context context, String username, String password,
                                    boolean addAccount, boolean onekey) {
        String result = "";
        // Username is checked before password, so an empty username gives USS-0103 even when the
        // password is also empty. An empty password with a username gives USS-0101.
        if (username != null && !(username.equalsIgnoreCase(""))) {
            if (password != null && !(password.equalsIgnoreCase(""))) {
                if(onekey){
                    result = PsUserServerRequestL.getTgtData(context, username, password,true);
                }else{
                    Log.i("LsfTrace", "开始获取Tgt");
                    result = PsUserServerRequestL.getTgtData(context, username, password);
                }
                Log.i("LsfTrace", "result(TGT) received");
                // result format: tgt:ttl:userid
                if (result.contains(":") && result.split(":").length == 3) {
                    // Example: the reply "abc:7200:42" gives tgt "abc". The server's user info for
                    // that TGT replaces username, so the account and the saved data use the main
                    // name. A failed lookup returns USS-0600 before anything is stored.
                    String tgt = result.substring(0, result.indexOf(":"));
                    UserInfo userInfo = MyAccountService.getUserInfoByTgt(context, username, tgt);
                    if (userInfo == null) {
                        return "USS-0600";
                    }
                    username = userInfo.getUserName();
                    setAccountMainName(username);
                }
                // Any reply not starting with "USS" is taken as success and split again into tgt,
                // ttl and user id, in that order.
                if (!result.substring(0, 3).equalsIgnoreCase("USS")) {
                    String[] value = result.split(":");
                    if (value[0] == null || value[1] == null || value[2] == null) {
                        return "USS-0200";
                    }

                    // The system account is created before saveLoginInfo, which looks the account
                    // up by name to attach the user data to it.
                    if (addAccount) {
                        Log.i("LsfTrace", "即将调用addLenovoAccount");
                        PsUserServerToolkitL.addLenovoAccount(context, username, password);
                    }
                    saveLoginInfo(context, username, password, value[0], value[1], value[2],
                            addAccount);
                    sendStatusIntent(context, 2); // login
                    // On success the caller gets only the TGT part, not the whole ttl:userid
                    // reply.
                    result = value[0];
                }
            } else {
                result = "USS-0101";
            }
        } else {
            result = "USS-0103";
        }
        return result;
    }

    public static String RefreshTgt(Context context, String username, String password,
                                    boolean addAccount) {
        // Plain login path: onekey is false, so the standard TGT request is used.
        return RefreshTgt(context, username, password, addAccount, false);
    }

    public static ThirdPartyInfo getAppKey(Context context, String thirdName) {
        return PsUserServerRequestL.getAppKey(context, thirdName);
    }

    public static SsoThirdLoginResultInfo thirdSsoLogin(Context context, String accesstoken,
            String oauth_v, String tname) {
        SsoThirdLoginResultInfo loginResult = PsUserServerRequestL.thirdSsoLogin(context,
                accesstoken, oauth_v, tname);
        // A null result or one not starting with "USS" counts as success. A USS result is returned
        // unchanged, with nothing stored.
        String result = loginResult.getResultData();
        if (null == result || (!result.startsWith("USS"))) {
            String tgtData = loginResult.getTgtData();
            String username = loginResult.getUsername();
            String userid = loginResult.getUserId();
            String ttl = loginResult.getTtl();
            // Any missing field turns the result into USS-0200 inside the returned object, and no
            // account is created.
            if (tgtData == null || username == null || userid == null || ttl == null) {
                loginResult.setResultData("USS-0200");
                return loginResult;
            }
            // Third-party logins have no password, so the account is added and saved with null.
            // addAccount is passed as true because the account was just added.
            addLenovoAccount(context, username, null);
            saveLoginInfo(context, username, null, tgtData, ttl, userid, true);
            sendStatusIntent(context, 2); // login
        }
        return loginResult;

    }

    public static String bindingThirdPartyAccount(Context context, String username, String password,
            String appkey, String accesstoken, String refreshtoken,
            String oauthversion, String tname, String tdes, boolean onekey,
            int regist) {
        String result = "";
        // Only the username is checked here. The password is passed through as given, and may be
        // empty for a one-key binding.
        if (username != null && !(username.equalsIgnoreCase(""))) {
            result = PsUserServerRequestL.bindingThirdPartyAccount(context, username, password,
                    appkey, accesstoken, refreshtoken, oauthversion, tname,
                    tdes, onekey, regist);
            Log.i(TAG, "bindingThirdPartyAccount get result");
            // As in RefreshTgt, a tgt:ttl:userid reply replaces username with the server's main
            // name. A failed lookup returns USS-0600.
            if (result.contains(":") && result.split(":").length == 3) {
                String tgt = result.substring(0, result.indexOf(":"));
                Log.i("LsfTrace", "A770E:TGT received");
                UserInfo userInfo = MyAccountService.getUserInfoByTgt(context, username, tgt);
                if (userInfo == null) {
                    return "USS-0600";
                }
                Log.i(TAG,
                        "bindingThirdPartyAccount get main username :" + userInfo.getUserName()
                                + "--name:" + username);
                username = userInfo.getUserName();
            }
            // This setting and accountMainName are written before the reply is checked for an
            // error code. They therefore take the username even when the binding reply is a USS
            // code.
            Settings.System.putString(context.getContentResolver(),
                    "lenovo_phone_number_tag", username);
            setAccountMainName(username);
            if (!result.substring(0, 3).equalsIgnoreCase("USS")) {
                String[] value = result.split(":");
                if (value[0] == null || value[1] == null) {
                    result = "USS-0200";
                } else {
                    PsUserServerToolkitL.addLenovoAccount(context, username, password);
                    // The third part of the reply is saved as the user id and the caller gets the
                    // TGT.
                    saveLoginInfo(context, username, password, value[0], value[1], value[2], true); // login
                    result = value[0];
                }
            }
        } else {
            result = "USS-0103";
        }
        return result;

    }

    public static void saveLoginInfo(Context context, String username, String password, String tgt,
            String ttl, String userid, boolean addAccount) {
        // Every field below is written against this account, so it should already have been added
        // under the same username.
        Account account = AuthUser.getAccountByName(context, username);
        Log.d(TAG, "HHHHHHHHH saveLoginInfo:  username == " + username);
        if(account.name != null) {
            Log.d(TAG, "HHHHHHHHH saveLoginInfo:  account.name == " + account.name);
        }
        Time time = new Time();
        time.setToNow();
        AnalyticsTracker.getInstance().setUserId(userid);
        // The analytics user id is set to the same user id that is stored here.
        PsPushUserData.setValue(context, "LenovoUser", "Userid",
                userid, account);
        PsPushUserData.setValue(context, "LenovoUser",
                "UserName", username, account);
        PsPushUserData.setValue(context, "LenovoUser",
                "Password", password, account);
        Log.i("LsfTraceOkb","save 1");
        PsPushUserData.setValue(context, "LenovoUser",
                "IsLogon", "1", account);
        PsPushUserData.setValue(context, "LenovoUser",
                "TgtData", tgt, account);
        PsPushUserData.setValue(context, "LenovoUser",
                "TgtDatattl", ttl, account);
        // TgtDatatime is in seconds, the unit isTgtValid compares against. LoginTime below is in
        // milliseconds.
        PsPushUserData.setValue(context, "LenovoUser",
                "TgtDatatime",
                String.valueOf(time.toMillis(false) / 1000), account);
        PsPushUserData.setValue(context, "LenovoUser",
                "LoginTime", String.valueOf(System.currentTimeMillis()),
                account);

        if (username.contains("@")) {
            PsPushUserData.setValue(context, "LenovoUser",
                    "AccountType", ACCOUNT_EMAIL, account);
        } else {
            PsPushUserData.setValue(context, "LenovoUser",
                    "AccountType", ACCOUNT_MSISDN, account);
        }
        Settings.System.putInt(context.getContentResolver(), "lenovoid_has_login", 1);
        // Marks the device as logged in and sets the boot registration counter to 10 in system
        // settings.
        Settings.System.putInt(context.getContentResolver(),
                "com.lenovo.lsf.LenovoID_boot_registered_times", 10);
        // Broadcasts status 2, the login status.
        sendStatusIntent(context, 2); // login
    }

    /**
     * The cached TGT counts as valid until half of its ttl has passed.
     */
    private static boolean isTgtValid(Context context, Account account) {
        // Example: a TGT saved at 1000 s with ttl 7200 is valid while the current time is below
        // 1000 + 7200 - 3600 = 4600. If the time or ttl field is missing or not a number,
        // Long.valueOf throws NumberFormatException, which makes the TGT count as invalid.
        boolean res = false;
        String oldtgt = PsPushUserData.getValue(context, "LenovoUser",
                "TgtData", account);
        if (oldtgt != null) {
            try {
                String soldtime = PsPushUserData.getValue(context, "LenovoUser",
                        "TgtDatatime", account);
                String soldttl = PsPushUserData.getValue(context, "LenovoUser",
                        "TgtDatattl", account);
                long ttltime = Long.valueOf(soldtime) + Long.valueOf(soldttl)
                        - Long.valueOf(soldttl) / 2;
                Time newtime = new Time();
                newtime.setToNow();
                long curtime = newtime.toMillis(false) / 1000;
                if (curtime < ttltime) {
                    if (PsLogUtil.getDebugLevel(context) > 0) {
                        Log.i(TAG, "regetTgtData(): cache tgtdata is valid");
                    }
                    res = true;
                }
            } catch (NumberFormatException e) {
                res = false;
            }
        }
        return res;
    }

    private static String renewTgtData(Context context, Account account) {
        String result = "";
        String isLogon = PsPushUserData.getValue(context, "LenovoUser",
                "IsLogon", account);
        // Renewal runs only for a logged-on account. Otherwise the result is USS-0202 with no
        // request.
        if (isLogon != null && Integer.valueOf(isLogon) != 0) {
            if (PsLogUtil.getDebugLevel(context) > 0) {
                Log.i(TAG, "regetTgtData(): cache tgtdata is invalid");
            }
            result = PsUserServerRequestL.getNewTgtData(context, account);
            // Cleared right after the server answers, whatever the answer, so a later expiry can
            // renew again.
            if (isRenewTgting)
                isRenewTgting = false;
            if (result.substring(0, 3).equalsIgnoreCase("USS")) {
                // The code takes USS-0120 as a rejected TGT and logs the account out, unless a
                // logout is already in progress. Other USS codes are returned without any change
                // to the stored data.
                if (result.equalsIgnoreCase("USS-0120")) {
                    if (!isLogoutting) {
                        AnalyticsTracker.getInstance().trackEvent("lenovoid_logout",
                                "tgt_invalid_logout", null, 0);
                        logout(context, account, true);
                    }
                }
            } else {
                Time time = new Time();
                time.setToNow();
                String[] value = result.split(":");
                if (value[0] == null || value[1] == null || value[2] == null) {
                    return "USS-0200";
                }
                // A successful renewal replaces the TGT, its ttl and the user id, and resets the
                // save time so isTgtValid starts a new half-ttl window.
                PsPushUserData.setValue(context, "LenovoUser",
                        "TgtData", value[0], account);
                PsPushUserData.setValue(context, "LenovoUser",
                        "TgtDatattl", value[1], account);
                PsPushUserData.setValue(context, "LenovoUser",
                        "Userid", value[2], account);
                PsPushUserData.setValue(context, "LenovoUser",
                        "TgtDatatime",
                        String.valueOf(time.toMillis(false) / 1000), account);
                result = value[0];
            }
        } else {
            result = "USS-0202";
        }
        return result;
    }

    /**
     * Returns a cached or freshly requested service ticket for the realm, "#0701#" when
     * the user still has to grant permission, or a "USS-" error code.
     */
    public static String getStData(Context context, String rid, Account account,
            String obtainedApppkgname, String obtainedApkSign, String appname) {
        Log.d(TAG, "getStData account = " + account);
        Log.d("LsfTraceOkb", "account = " + account);
        String result = "";
        String isLogon = PsPushUserData.getValue(context, "LenovoUser",
                "IsLogon", account);
        Log.i("LsfTraceOkb","isLogon:" + isLogon);
        // A stored IsLogon of "0" or none, or a logout in progress, ends the call before any cache
        // or server access.
        if (isLogon == null || Integer.valueOf(isLogon) == 0 || isLogoutting) {
            result = "USS-0202";
            return result;
        }
        // The cached ST is looked up by realm together with the caller's package name and
        // signature.
        String oldst = PsPushUserData.getStValue(context, "LenovoUser", rid
                + "st", obtainedApppkgname, obtainedApkSign, account);
        if (oldst != null) {
            String soldtime = PsPushUserData.getValue(context, "LenovoUser",
                    rid + "time", account);
            String soldttl = PsPushUserData.getValue(context, "LenovoUser", rid
                    + "ttl", account);
            if (soldtime != null && soldttl != null) {
                // The cached ST is reused until one hour before it expires. Example: saved at 1000
                // s with ttl 7200, it is returned while the current time is below 1000 + 7200 -
                // 3600 = 4600. A ttl of 3600 or less is never reused.
                long ttltime = Long.valueOf(soldtime) + Long.valueOf(soldttl) - 3600;
                Time newtime = new Time();
                newtime.setToNow();
                long curtime = newtime.toMillis(false) / 1000;
                if (curtime < ttltime) {
                    if (PsLogUtil.getDebugLevel(context) > 0) {
                        Log.i(TAG, "getStData(): cache stdata is valid");
                    }
                    Log.i("LenovoID:", "oldst returned from cache");
                    return oldst;
                }
            }
        }
        // Renewal runs before the ST request and its result is not checked. The ST request then
        // uses whatever TGT is stored at that moment.
        if (!isTgtValid(context, account)) {
            if (!isRenewTgting) {
                isRenewTgting = true;
                renewTgtData(context, account);
            }
        }
        if (PsLogUtil.getDebugLevel(context) > 0) {
            Log.i(TAG, "getStData(): cache stdata is invalid");
        }

        String results = PsUserServerRequestL.getStDataByCredential(context, rid, account,
                obtainedApppkgname, obtainedApkSign, appname);
        // results format: st data, optionally followed by "#" and the permission url
        String[] resulttemp = results.split("#");
        result = resulttemp[0];
        String permmisonUrl = null;
        if (resulttemp.length > 1) {
            permmisonUrl = resulttemp[1];
        }
        // Read after the renewal step, so the permission URL carries the newest stored TGT.
        String tgtData = PsPushUserData.getValue(context, "LenovoUser",
                "TgtData", account);

        try {
            if (appname != null) {
                // The app name is URL-encoded for the query string. The package name and signature
                // are appended as they are.
                appname = URLEncoder.encode(appname, "utf-8");
            } else {
                Log.i("LsfTrace111", "appName == null");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The query string is built for every reply, but it is stored only in the USS-0701 branch.
        permmisonUrl = permmisonUrl + "?ticket=" + tgtData + "&realm=" + rid
                + "&app_pkg=" + obtainedApppkgname + "&app_name=" + appname + "&sign=" + obtainedApkSign
                + "&lang=" + PsDeviceInfo.getLanguage(context) + "&lsf_version=" + PsDeviceInfo.getAppVersion(context);
        Log.i("LenovoID:", "getStData_06E permmsion url built");
        Log.i("LsfTrace111", "06E--- permmsion:" + obtainedApppkgname + "::" + obtainedApkSign + "::" + appname);
        if (result.startsWith("USS-0701")) { // 0701: permission must be granted first
            Log.i("LenovoID:", "PsUserServerToolkitL,result Maybe 0701:" + result);
            // These static fields give the permission web view the account and realm it has to
            // grant for.
            WebViewActivity.account = account;
            WebViewActivity.rid = rid;
            PsPushUserData.setValue(context, "DataCache",
                    "PermissionUrlData", permmisonUrl, account);
            // Callers receive the marker "#0701#" instead of the server code, and the URL is read
            // back from the DataCache group.
            result = "#0701#";
        } else if (result.substring(0, 3).equalsIgnoreCase("USS")) {
            if (result.equalsIgnoreCase("USS-0120")) {
                if (!isLogoutting) {
                    Log.i(TAG, "getStData(): TGT invalid");
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_logout",
                            "tgt_invalid_logout", null, 0);
                    logout(context, account, true);
                }
            }
        } else {
            Time time = new Time();
            time.setToNow();
            // result format: st:ttl[:tgt:tgtttl]
            String[] value = result.split(":");
            // The ST is stored with the package name and signature joined by '#'. Example: reply
            // "ST1:86400" stores "ST1#pkg#sign" with ttl 86400.
            String complexSt = value[0] + "#" + obtainedApppkgname + "#" + obtainedApkSign;
            PsPushUserData.setValue(context, "LenovoUser", rid
                    + "st", complexSt, account);
            PsPushUserData.setValue(context, "LenovoUser", rid
                    + "ttl", value[1], account);
            PsPushUserData.setValue(context, "LenovoUser", rid
                    + "time", String.valueOf(time.toMillis(false) / 1000), account);
            // A four-part reply such as "ST1:86400:TGT2:7200" also carries a new TGT and its ttl.
            // These replace the stored TGT and restart its validity window.
            if (value.length == 4) {
                PsPushUserData.setValue(context, "LenovoUser",
                        "TgtData", value[2], account);
                PsPushUserData.setValue(context, "LenovoUser",
                        "TgtDatattl", value[3], account);
                PsPushUserData.setValue(context, "LenovoUser",
                        "TgtDatatime",
                        String.valueOf(time.toMillis(false) / 1000), account);
            }
            Log.i("LsfTrace", "Permission has stored!!!!----->06E");
            result = value[0];
        }
        return result;
    }


    /**
     * Follows getStData's flow but skips the ST cache lookup, so it always asks the server. It
     * then stores the new ST for the realm in the same way.
     */
    public static String newStDataByCredential(Context context, String rid, Account account,
                                            String obtainedApppkgname, String obtainedApkSign, String appname) {
        Log.d(TAG, "newStData account = " + account);
        Log.i("LsfTrace", "come from 06E  !!!!");
        String result = "";
        String isLogon = PsPushUserData.getValue(context, "LenovoUser",
                "IsLogon", account);
        if (isLogon == null || Integer.valueOf(isLogon) == 0 || isLogoutting) {
            result = "USS-0202";
            return result;
        }

        // As in getStData, the TGT is renewed first if it is past half its ttl. The renewal's
        // result is ignored.
        if (!isTgtValid(context, account)) {
            if (!isRenewTgting) {
                isRenewTgting = true;
                renewTgtData(context, account);
            }
        }
        Log.i(TAG, "newStData(): ");

        String results = PsUserServerRequestL.getStDataByCredential(context, rid, account,
                obtainedApppkgname, obtainedApkSign, appname);
        String[] resulttemp = results.split("#");
        result = resulttemp[0];
        String permmisonUrl = null;
        if (resulttemp.length > 1) {
            permmisonUrl = resulttemp[1];
        }
        String tgtData = PsPushUserData.getValue(context, "LenovoUser",
                "TgtData", account);

        if (appname != null) {
            try {
                appname = URLEncoder.encode(appname, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        permmisonUrl = permmisonUrl + "?ticket=" + tgtData + "&realm=" + rid
                + "&app_pkg=" + obtainedApppkgname + "&app_name=" + appname + "&sign=" + obtainedApkSign
                + "&lang=" + PsDeviceInfo.getLanguage(context) + "&lsf_version=" + PsDeviceInfo.getAppVersion(context);
        Log.i("LenovoID:", "getStData_06E permmsion url built");

        // USS-0701 stores the permission URL and returns the "#0701#" marker, exactly as getStData
        // does.
        if (result.startsWith("USS-0701")) { // 0701: permission must be granted first
            Log.i("LenovoID:", "06E is 0701 gose to return" + result);
            PsPushUserData.setValue(context, "DataCache",
                    "PermissionUrlData", permmisonUrl, account);
            WebViewActivity.account = account;
            WebViewActivity.rid = rid;
            result = "#0701#";
        } else {
            Log.i("LsfTrace", "absolute 06E not 0701");
            if (result.substring(0, 3).equalsIgnoreCase("USS")) {
                if (result.equalsIgnoreCase("USS-0120")) {
                    if (!isLogoutting) {
                        AnalyticsTracker.getInstance().trackEvent("lenovoid_logout",
                                "tgt_invalid_logout", null, 0);
                        logout(context, account, true);
                    }
                }
            } else {
                Time time = new Time();
                time.setToNow();
                String[] value = result.split(":");
                String complexSt = value[0] + "#" + obtainedApppkgname + "#" + obtainedApkSign;

                PsPushUserData.setValue(context, "LenovoUser", rid
                        + "st", complexSt, account);
                PsPushUserData.setValue(context, "LenovoUser", rid
                        + "ttl", value[1], account);
                PsPushUserData.setValue(context, "LenovoUser", rid
                        + "time", String.valueOf(time.toMillis(false) / 1000), account);
                // A four-part reply also refreshes the stored TGT, its ttl and the TGT save time.
                if (value.length == 4) {
                    PsPushUserData.setValue(context, "LenovoUser",
                            "TgtData", value[2], account);
                    PsPushUserData.setValue(context, "LenovoUser",
                            "TgtDatattl", value[3], account);
                    PsPushUserData.setValue(context, "LenovoUser",
                            "TgtDatatime",
                            String.valueOf(time.toMillis(false) / 1000), account);
                }
                Log.i("LsfTrace", "Permission has stored!!!!----->06E");
                result = value[0];
            }
        }
        return result;
    }


    /**
     * Checks the password against the server by requesting a fresh TGT. On success it stores the
     * login but does not add the system account.
     */
    public static UnLockResultInfo onlineConfirmPassword(Context context, String username,
            String password) {

        UnLockResultInfo unLockResultInfo = new UnLockResultInfo();
        String result;
        if (username != null && !(username.equalsIgnoreCase(""))) {
            if (password != null && !(password.equalsIgnoreCase(""))) {
                result = PsUserServerRequestL.getTgtData(context, username, password);
                // The error text is looked up by the code after the "USS-" prefix: "USS-0101"
                // looks up "0101".
                if (result.substring(0, 3).equalsIgnoreCase("USS")) {
                    unLockResultInfo.setUnLock(false);
                    unLockResultInfo.setError(PsErrorInfo.getErrorString(context,
                            result.substring(5)));
                } else {
                    Time time = new Time();
                    time.setToNow();
                    String[] value = result.split(":");
                    if (value[0] == null || value[1] == null || value[2] == null) {
                        unLockResultInfo.setUnLock(false);
                        unLockResultInfo.setError(context.getResources().getString(
                                R.string.unlock_parse_tgt_error));
                    } else {
                        // addAccount is false, so the account should already exist for
                        // saveLoginInfo to attach the data to.
                        saveLoginInfo(context, username, password, value[0], value[1], value[2],
                                false);
                        unLockResultInfo.setUnLock(true);
                    }
                }
            } else {
                unLockResultInfo.setUnLock(false);
                unLockResultInfo.setError(context.getResources().getString(
                        R.string.unlock_password_error));
            }
        } else {
            unLockResultInfo.setUnLock(false);
            unLockResultInfo.setError(context.getResources().getString(
                    R.string.unlock_get_account_error));
        }
        return unLockResultInfo;
    }

    public static UserInfo getUserInfo(Context context, String account, String sourceID) {
        // A null account name returns null without any request.
        if (account == null)
            return null;
        UserInfo userInfo = PsUserServerRequestL.getUserInfo(context, account, sourceID);
        return userInfo;
    }

    public static int setPasswdInfo(Context context, String oldpasswd, String newpasswd,
            Account account) {

        int result = PsUserServerRequestL.setPasswdInfo(context, oldpasswd, newpasswd, account);
        // The stored password is replaced only when the server returns 0. Any other code leaves
        // the old value.
        if (result == 0) {
            PsPushUserData.setValue(context, "LenovoUser",
                    "Password", newpasswd, account);
        }
        return result;
    }

    public static int forgetPassword(Context context, String account, String captcha_id,
            String captcha) {
        int result = PsUserServerRequestL.forgetPassword(context, account, captcha_id, captcha);
        return result;
    }

    /**
     * Synchronized against loginUser and always returns 0. With isToServer false, the server
     * logout still runs, but no status is broadcast and the system account is kept.
     */
    public static synchronized int logout(Context context, Account account, boolean isToServer) {
        // Set before any request so concurrent ST calls stop at once. It is cleared only by the
        // removal callback.
        isLogoutting = true;
        // the TGT is read from the account, so the server is told before the account is removed
        PsUserServerRequestL.logout(context, account);
        if (isToServer) {
            sendStatusIntent(context, 1); // logout
            removeLenovoAccount(context, account);
        }

        // Clears the analytics user id that saveLoginInfo set.
        AnalyticsTracker.getInstance().setUserId(null);
        return 0;

    }

    public static void sendStatusIntent(Context context, int status) {
        Intent intent = new Intent("android.intent.action.LENOVOUSER_STATUS");
        // The status goes out as a string extra: "2" after a login, "1" after a logout.
        intent.putExtra("status", String.valueOf(status));

        context.sendBroadcast(intent);
    }

    public static void removeLenovoAccount(Context context, Account account) {
        try {
            AccountManager mAccountManager = AccountManager.get(context);
            if (account != null) {
                // Removal is asynchronous. The callback clears isLogoutting whether getResult
                // succeeds or throws, and with a null handler it runs on the main thread.
                mAccountManager.removeAccount(account, new AccountManagerCallback() {
                    @Override
                    public void run(AccountManagerFuture future) {
                        try {
                            Log.i(TAG, " Logout AccountManagerCallback:" + future.getResult());
                            isLogoutting = false;
                        } catch (Exception e) {
                            isLogoutting = false;
                        }
                    }
                }, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    public static void addLenovoAccount(Context context, String username, String password) {
        try {
            Log.i("LsfTrace", "addLenovoAccount：" + username);
            AccountManager mAccountManager = AccountManager.get(context);
            // Creates the account with the given name and the "com.lenovo.lsf.account" type. The
            // password may be null, as for third-party logins.
            Account account = new Account(username, "com.lenovo.lsf.account");
            Log.i("LsfTrace", "1:" + username);
            // Any exception is only printed, so callers cannot tell whether the account was added.
            mAccountManager.addAccountExplicitly(account, password, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

}
