/*
 * Answers the Android account framework's calls for the account type in Constants. Each request
 * becomes either a finished Bundle or an Intent for a login, one-key login or web permission
 * screen. addAccount and getAuthToken both check first for a checkEnvironment option that only
 * starts an app upgrade, and they share the isInvokeAddMethod field so that getAuthToken skips a
 * second upgrade once addAccount has begun one on the same instance. Both identify the calling app
 * by its label and by a short hash of its signing certificate's public key (getPublicKey, then
 * MD5), falling back to the caller's uid, and pass that identity to the server toolkit or to the
 * screen they launch. The static ToolKit source is set or cleared from each request's options
 * before any login or token work.
 */
package com.lenovo.lsf.account.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.lsf.account.KeyLoginActivity;
import com.lenovo.lsf.account.PsErrorInfo;
import com.lenovo.lsf.account.PsLoginActivity;
import com.lenovo.lsf.account.ToolKit;
import com.lenovo.lsf.account.WebViewActivity;
import com.lenovo.lsf.account.model.UnLockResultInfo;
import com.lenovo.lsf.account.service.MD5PasswordEncoder;
import com.lenovo.lsf.account.service.PsPushUserData;
import com.lenovo.lsf.account.service.PsUserServerToolkitL;
import com.lenovo.lsf.upgrade.ipc.UpgradeLSF;
import com.lenovo.lsf.util.AnalyticsDataHelper;
import com.lenovo.lsf.util.PsDeviceInfo;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * This class is an implementation of AbstractAccountAuthenticator for
 * authenticating accounts of type com.lenovo.lsf.account.
 *
 */
class Authenticator extends AbstractAccountAuthenticator {
    public static final String PRE_USERNAME = "username";
    /**
     * Option key read by getAuthToken, and only when a source option is also present; true makes
     * it fetch the token anew by credential instead of through the cached path.
     */
    public static final String GET_ST_NO_FROM_CATCHE = "get_st_no_from_catche";
    private static final String TAG = "Authenticator";
    /**
     * Boolean option key: in addAccount it routes the caller to the one-key login screen, and in
     * getAuthToken it adds the AUTO_SUSS marker to a successful result.
     */
    private static final String IS_AUTO_ONEKEYLOGIN = "auto_onekey_login";
    /**
     * Long option key forwarded to the one-key login screen; a missing value is sent as 0.
     */
    private static final String AUTO_ONEKEYLOGIN_TIME_OUT = "auto_onekey_login_time_out";
    private static final String AUTO_ONEKEYLOGIN_HANDLE_BY_SELF = "auto_onekey_login_handle_by_self";
    /**
     * Used as both key and value of the marker put into a successful getAuthToken result.
     */
    private static final String AUTO_SUSS = "okbSSO";
    private final Context mContext;
    /**
     * Set only by addAccount's checkEnvironment path and never reset, so from then on
     * getAuthToken's checkEnvironment path on this instance returns an empty bundle without
     * starting the upgrade again.
     */
    private boolean isInvokeAddMethod = false;

    public Authenticator(Context context) {
        super(context);
        this.mContext = context;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.accounts.AbstractAccountAuthenticator#addAccount(android.accounts
     * .AccountAuthenticatorResponse, java.lang.String, java.lang.String,
     * java.lang.String[], android.os.Bundle)
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // Stays empty on the upgrade and session-takeover paths; the other paths add an intent to
        // it.
        Bundle bundle = new Bundle();
        // A "valid" checkEnvironment option means the call is only an upgrade check, so the
        // upgrade runs and the method returns before any other option is read.
        if (options != null && "valid".equals(options.getString("checkEnvironment"))) {
            isInvokeAddMethod = true;
            String ver= PsDeviceInfo.getAppVersion(mContext);
            Log.i("LenovoID_upgrade",ver+"###@@@ begin apk upgrade ");
            //Handle checkenvironment upgrade
            UpgradeLSF.getInstance().beginUpgrade(mContext);
            Log.i("LenovoID_upgrade",ver+"###@@@ apk upgrade end and return ");
            return bundle;
        }
        Log.i("yisong", "Authenticator.addAccount");
        Log.i(TAG, "**************addAccount:accountType=" + accountType + ",authTokenType=" + authTokenType);
        String username = null;
        String password = null;
        String tgtData = null;
        String tgtExpiredTime = null;
        String userId = null;
        String packageName = null;
        String name = null;
        String appSign = null;
        // Credentials are read only when a source is given; without one, every credential value
        // stays null, so no session takeover happens and the login screen opens with empty fields.
        if (options != null && options.containsKey("source")) {
            ToolKit.setSource(options.get("source").toString());
            username = options.getString("username");
            password = options.getString("password");
            tgtData = options.getString("tgtData");
            tgtExpiredTime = options.getString("tgtExpiredTime");
            userId = options.getString("userId");
            packageName = options.getString("androidPackageName");

            if (packageName != null) {
                try {
                    Log.i(TAG, "**************androidPackageName=" + packageName);
                    Log.i("yisong", "PackageName:" + packageName);
                    // GET_SIGNATURES is needed because signatures[0], the first signing
                    // certificate, is hashed below.
                    PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                    Log.i("yisong", "PackageInfo========:" + packageInfo);

                    name = (packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()))
                        .toString();
                    // An empty label is replaced by the name the caller passed in
                    // androidApplicationName.
                    if("".equalsIgnoreCase(name)) {
                        name = options.getString("androidApplicationName");
                    }
                    Log.i("yisong", "PackageInfo signatures[0]=======:" + packageInfo.signatures[0]);
                    appSign = getPublicKey(packageInfo.signatures[0].toByteArray());
                    Log.i("yisong", "key=========:" + appSign);
                } catch (Exception e) {
                    Log.i("yisong", "get packageInfo Exception!!!");
                    name = null;
                    appSign = options.get("callerUid").toString();
                }
            }
        } else {
            ToolKit.setSource(null);
        }
        // a session is taken over only from an app signed like this one; others sign in on the screen
        PackageManager pm = mContext.getPackageManager();
        if (tgtData != null && pm.checkSignatures(pm.getNameForUid(options.getInt("callerUid", -1)),
                mContext.getPackageName()) == PackageManager.SIGNATURE_MATCH) {
            // Returns the empty bundle even when ssoLogin stores nothing because username is null.
            ssoLogin(userId, username, password, tgtData, tgtExpiredTime);
            return bundle;
        }
        // Defaults to false when options are absent or lack the key.
        boolean isAuto = false;
        if (options != null) {
            isAuto = options.getBoolean(IS_AUTO_ONEKEYLOGIN, false);
        }
        if (isAuto) {
            Log.d("yisongokb", "==one key login and start KeyLoginActivity====");

            // The one-key screen gets the response so it can report back, plus the caller's
            // package, signature hash and label; username and password are not forwarded.
            Intent autologinIntent = new Intent(mContext, KeyLoginActivity.class);

            autologinIntent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                    response);
            autologinIntent.putExtra(AUTO_ONEKEYLOGIN_TIME_OUT,
                    options.getLong(AUTO_ONEKEYLOGIN_TIME_OUT, 0));
            autologinIntent.putExtra("rid", authTokenType);
            autologinIntent.putExtra("appPackageName", packageName);
            autologinIntent.putExtra("appSign", appSign);
            autologinIntent.putExtra("appName", name);
            autologinIntent.putExtra("authtokenType", authTokenType);
            // The literal "intent" is the same key as AccountManager.KEY_INTENT, so the framework
            // starts this activity for the caller.
            bundle.putParcelable("intent", autologinIntent);
            return bundle;
        }
// start default login!
        final Intent intent = new Intent(mContext, PsLoginActivity.class);
        intent.putExtra("authtokenType", authTokenType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("rid", authTokenType);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        intent.putExtra("authtokenType", authTokenType);
        intent.putExtra("appPackageName", packageName);
        intent.putExtra("appSign", appSign);
        intent.putExtra("appName", name);
        bundle.putParcelable("intent", intent);
        return bundle;
    }

    /**
     * Does nothing unless both username and tgtData are present; otherwise it adds the account,
     * saves the session data with it, and caches the user name under DataCache/UserName, in that
     * order.
     */
    private void ssoLogin(String userId, String username, String password, String tgtData, String tgtExpiredTime) {
        if (username != null && tgtData != null) {
            Log.d(TAG, "HHHH userId = " + userId);
            PsUserServerToolkitL.addLenovoAccount(mContext, username, password);
            PsUserServerToolkitL.saveLoginInfo(mContext, username, password, tgtData, tgtExpiredTime, userId, true);
            PsPushUserData.setValue(mContext, "DataCache", "UserName", username, null);
            Log.d(TAG, "hHHHHHHHHHHHHHHHHHh ssoLogin finished ");
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.accounts.AbstractAccountAuthenticator#confirmCredentials(android
     * .accounts.AccountAuthenticatorResponse, android.accounts.Account,
     * android.os.Bundle)
     */
    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                     Bundle options)
        throws NetworkErrorException {
        Log.i("yisong", "Authenticator.confirmCredentials");
        Log.v(TAG, "confirmCredentials()");
        Bundle bundle = null;
        // A null account gets a null result and no screen.
        if (account == null) {
            Log.e(TAG, "confirmCredentials() : account is null");
            return null;
        }
        // With a password in the options the check is done online, in this call, and the bundle
        // carries the boolean outcome and the error text.
        if (options != null && options.containsKey(AccountManager.KEY_PASSWORD)) {
            final String password = options.getString(AccountManager.KEY_PASSWORD);
            final UnLockResultInfo result = PsUserServerToolkitL.onlineConfirmPassword(mContext,
                    account.name, password);
            bundle = new Bundle();
            bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, result.isUnLock());
            bundle.putString(AccountManager.KEY_ERROR_MESSAGE, result.getError());
        } else {
            // Without a password the login screen is opened for the account's name in confirm mode
            // and answers through the response.
            final Intent intent = new Intent(mContext, PsLoginActivity.class);
            intent.putExtra("username", account.name);
            intent.putExtra("confirmCredentials", true);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return bundle;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.accounts.AbstractAccountAuthenticator#editProperties(android.
     * accounts.AccountAuthenticatorResponse, java.lang.String)
     */
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        Log.i("yisong", "Authenticator.editProperties");
        Log.v(TAG, "editProperties()");
        // Always throws, so any caller asking to edit properties gets this exception.
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * @see
     * android.accounts.AbstractAccountAuthenticator#getAuthToken(android.accounts
     * .AccountAuthenticatorResponse, android.accounts.Account,
     * java.lang.String, android.os.Bundle)
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {
        Log.i("okbsso", "getAuthToken");
        Log.i("yisongokb", "getAuthToken and account is:" + account);
        // Same upgrade check as addAccount, but the upgrade starts here only if addAccount's
        // upgrade path has not already run on this instance; both branches return an empty bundle.
        if (options != null && "valid".equals(options.getString("checkEnvironment"))) {
           if(isInvokeAddMethod) {
              return new Bundle();
           }
            //Handle checkEnvironment upgrade
            String ver= PsDeviceInfo.getAppVersion(mContext);
            Log.i("LenovoID_upgrade",ver+"###@@@ begin apk upgrade in getAuthToken");
            UpgradeLSF.getInstance().beginUpgrade(mContext);
            Log.i("LenovoID_upgrade",ver+"###@@@ apk upgrade end and return  in getAuthToken");
            return new Bundle();
        }
        // The tracker is initialised before each request is counted, with the token type as the
        // event label.
        AnalyticsDataHelper.initAnalyticsTracker(mContext);
        AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st", authTokenType, 0, null, mContext);
        Log.i("yisong", "!!!!!!!!!!!!!!!!!!!!!getAuthToken start !!!!!!!!!!!!!!!!!!!!!");
        Log.i("yisong", "**************getAuthTokent:account=" + account + ",authTokenType=" + authTokenType);

        Bundle result = null;

        String packageName = null;
        if (options != null) {

            packageName = options.getString("androidPackageName");
        }
        String name = null;
        String key = null;

        // Same caller identification as in addAccount: key is the hash of the first signing
        // certificate's public key.
        if (packageName != null) {

            try {
                Log.i(TAG, "**************androidPackageName=" + packageName);
                Log.i("yisong", "PackageName:" + packageName);
                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                Log.i("yisong", "PackageInfo========:" + packageInfo);

                name = (packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()))
                    .toString();
                if("".equalsIgnoreCase(name)) {
                    name = options.getString("androidApplicationName");
                }
                Log.i("yisong", "PackageInfo signatures[0]=======:" + packageInfo.signatures[0]);
                key = getPublicKey(packageInfo.signatures[0].toByteArray());
                Log.i("yisong", "key=========:" + key);
            } catch (Exception e) {
                Log.i("yisong", "get packageInfo Exception!!!");
                name = null;
                key = options.get("callerUid").toString();
            }
        }
        // Without a package name, or when the certificate could not be read, the caller's uid as
        // text becomes the key.
        if (key == null) {
            key = options.get("callerUid").toString();
        }
        // The fresh-fetch option is honoured only when a source option is also present.
        boolean isGetStNoFromCatche = false;
        if (options != null && options.containsKey("source")) {
            ToolKit.setSource(options.get("source").toString());
            isGetStNoFromCatche = options.getBoolean(GET_ST_NO_FROM_CATCHE, false);
        } else {
            ToolKit.setSource(null);
        }

        result = new Bundle();
        // The match may be anywhere in the type, but substring(6) always drops the first six
        // characters; e.g. "_MD5::abc" gives ran "abc" and a ticket that encodes username + the
        // stored password value + "abc", returned with empty error code and message.
        if (authTokenType.indexOf("_MD5::") >= 0) {
            String ran = authTokenType.substring(6);
            String passwordmd5 = PsPushUserData.getValue(mContext, "LenovoUser",
                    "Password", account);
            String username = PsPushUserData.getValue(mContext, "LenovoUser",
                    "UserName", account);
            String ticket = MD5PasswordEncoder.instance().encode(username + passwordmd5 + ran);
            result.putString(AccountManager.KEY_AUTHTOKEN, ticket);
            result.putString(AccountManager.KEY_ERROR_CODE, "");
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "");
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, Constants.ACCOUNT_TYPE);
            return result;
        } else if (account != null) {
            Log.d(TAG, "isGetStNotFromCatche = " + isGetStNoFromCatche);
            Log.d(TAG, "account = " + account);
            String token = null;
            String sdkStr = PsDeviceInfo.getOsSdkVersion(mContext);
            Log.d(TAG, "HHHHHHHHHH sdk version  ==== " + sdkStr);
            // 得到android手机版本
            int sdk = -1;
            if (sdkStr != null) {
                try {
                    sdk = Integer.valueOf(sdkStr);
                } catch (Exception e) {
                }
            }
            String url = null;
            if (isGetStNoFromCatche) {
                Log.i("yisong", "isGetStNotFromCatche!!!!!!!!!!!!!!!!!");
                token = PsUserServerToolkitL.newStDataByCredential(mContext, authTokenType,
                        account, packageName, key, name);
            } else {
                Log.i("yisong", "isGetStFromCatche!!!!!!!!!!!!!!!!!");
                Log.i("yisongokb", "isGetStFromCatche!!!!!!!!!!!!!!!!!");
                token = PsUserServerToolkitL.getStData(mContext, authTokenType, account,
                        packageName, key, name);
            }

            // A token starting with "USS" in any case is read as an error, and one fresh fetch by
            // credential is made; whatever that second fetch returns is used from here on.
            if (token.substring(0, 3).equalsIgnoreCase("USS")) {
                token = PsUserServerToolkitL.newStDataByCredential(mContext, authTokenType,
                        account, packageName, key, name);
            }
            Log.i("yisongokb", "getToken -- >token:" + token);
            Log.i("LenovoID:", "token is::" + token);

            // Only when the platform version is above 10 and the token starts with "#0701#" is a
            // web screen returned instead of a token, loading the URL cached for the account under
            // DataCache/PermissionUrlData.
            if ((sdk > 10)) {

                if (token.startsWith("#0701#")) {
                    url = PsPushUserData.getValue(mContext, "DataCache",
                            "PermissionUrlData", account);
                    Log.i("LenovoID:", "0701---URL:" + url);
                    Log.i("LenovoID:", "show  PermissionWebViewActivity");
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
                    intent.putExtra("authAccount", account.name);
                    intent.putExtra("accountType", account.type);
                    intent.putExtra("key", key);
                    intent.putExtra("appPackageName", packageName);
                    intent.putExtra("appname", name);
                    intent.putExtra("account", account);
                    result = new Bundle();
                    result.putParcelable(AccountManager.KEY_INTENT, intent);
                    return result;
                }
            }

            Log.i("yisong", "has  Permission so need not  show  GrantCredentialsPermissionActivity");
            // Account name and type are set on both the error and the success result.
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, Constants.ACCOUNT_TYPE);
            // On error, the whole token becomes the error code and the message is looked up with
            // its first five characters removed.
            if (token != null
                && token.substring(0, 3).equalsIgnoreCase("USS")) {
                AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st_r_f", authTokenType, 0, null, mContext);
                String mErrorCode = token;
                String mErrorString = PsErrorInfo.getErrorString(this.mContext,
                        token.substring(5));
                result.putString(AccountManager.KEY_ERROR_CODE, mErrorCode);
                result.putString(AccountManager.KEY_ERROR_MESSAGE, mErrorString);
            } else {
                AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st_r_s", authTokenType, 0, null, mContext);
                boolean isAuto = false;
                if (options != null) {
                    isAuto = options.getBoolean(IS_AUTO_ONEKEYLOGIN,false);
                }

                // The marker is added when the first-quick-login preference is set, and again,
                // with the same value, when the one-key option is set.
                boolean first =getFristFlag(mContext);
                if(first){
                    Log.i("Authenticator okbsso", "record first quick login");
                    result.putString(AUTO_SUSS, AUTO_SUSS);
                }
                result.putString(AccountManager.KEY_AUTHTOKEN, token);
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                Log.i("yisongokb", "return token" + token);
                if (isAuto) {
                    Log.i("okbsso", "getAuthToken: set okbSSO cache flag");
                    result.putString(AUTO_SUSS, AUTO_SUSS);
                }
            }

            Log.i(TAG, "***************Return authTokenType " + authTokenType + " token:" + token);
            Log.i("yisongokb", "return result");
            return result;

        }
        // Reached only for a non-MD5 type with a null account, and returns the empty bundle made
        // above.
        return result;
    }

    /**
     * Same file name and key strings as the constants of these names in Constants.
     */
    private final static String FRIST_FLAG = "frist_flag";
    private final static String FRIST_QUICK_LOGIN = "frist_quick_login";

    /**
     * Reads from this app's private preferences; false when the file or key is absent.
     */
    private boolean getFristFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FRIST_FLAG, Context.MODE_PRIVATE);
        return sp.getBoolean(FRIST_QUICK_LOGIN, false);
    }

    /**
     * Removes every entry in that preferences file, not just the flag, and commit writes it
     * synchronously.
     */
    private void clearFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FRIST_FLAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /*
     * (non-Javadoc)
     * @see
     * android.accounts.AbstractAccountAuthenticator#getAuthTokenLabel(java.
     * lang.String)
     */
    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // Returns null for every token type, so no label is offered.
        Log.v(TAG, "getAuthTokenLabel()");
        Log.i("yisong", "Authenticator.getAuthTokenLabel");
// no support
        return null;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.accounts.AbstractAccountAuthenticator#getAccountRemovalAllowed
     * (android.accounts.AccountAuthenticatorResponse, android.accounts.Account)
     */
    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account)
        throws NetworkErrorException {
        Log.d(TAG, "getAccountRemovalAllowed : response = " + response);
        Log.d(TAG, "getAccountRemovalAllowed : account = " + account);
        Log.i("yisong", "Authenticator.getAccountRemovalAllowed");
        // The base class answers with a bundle whose boolean result is true, so removal is always
        // allowed.
        return super.getAccountRemovalAllowed(response, account);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.accounts.AbstractAccountAuthenticator#hasFeatures(android.accounts
     * .AccountAuthenticatorResponse, android.accounts.Account,
     * java.lang.String[])
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) throws NetworkErrorException {
        Log.v(TAG, "hasFeatures()");
        Log.i("yisong", "Authenticator.hasFeatures");
        // Reports false for any feature list, including an empty one.
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.accounts.AbstractAccountAuthenticator#updateCredentials(android
     * .accounts.AccountAuthenticatorResponse, android.accounts.Account,
     * java.lang.String, android.os.Bundle)
     */
    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options)
        throws NetworkErrorException {
        Log.i("yisong", "Authenticator.updateCredentials");
        Log.i(TAG, "updateCredentials");
        // Returns null and launches no screen.
        return null;
    }

    /**
     * Parses the bytes as an X.509 certificate and extracts the modulus text from the public key's
     * toString(); e.g. "...\n  modulus: abc123\n..." yields "abc123" and a "modulus=abc123,..."
     * form yields "abc123". The result is the 16-character MD5 slice, or null on a
     * CertificateException.
     */
    private static String getPublicKey(byte[] key) {
        String result = null;
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert =
                (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(key));
            String publickey = cert.getPublicKey().toString();
            Log.i("yisong", "publickey:" + publickey);
            String modulus = "modulus: ";
            int index = publickey.indexOf(modulus);
            // A match must start after position 0; when neither form is found, the whole
            // toString() text is hashed.
            if (index > 0) {
                publickey =
                    publickey.substring(index + modulus.length(), publickey.indexOf("\n",
                        publickey.indexOf("modulus:")));
            } else {
                modulus = "modulus=";
                index = publickey.indexOf(modulus);
                if (index > 0) {
                    publickey =
                        publickey.substring(index + modulus.length(), publickey.indexOf(",",
                            publickey.indexOf("modulus=")));
                    Log.i("yisong", "sub publickey:" + publickey);
                }
            }

            result = MD5(publickey);

        } catch (CertificateException e) {
            Log.d("Upgrade", e.getMessage());
        }
        return result;
    }

    /**
     * Keeps characters 8 to 23 of the encoded string, e.g. "0123456789abcdef0123456789abcdef"
     * gives "89abcdef01234567"; a null encoding stays null.
     */
    private static String MD5(String passwd) {
        String result = MD5PasswordEncoder.instance().encode(passwd);
        return result == null ? null : result.substring(8, 24);
    }
}
