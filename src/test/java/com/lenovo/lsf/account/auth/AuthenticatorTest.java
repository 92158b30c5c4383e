/*
 * Tests the account authenticator through the IAccountAuthenticator binder that
 * Host.authenticator() gives, with a Host.Response capturing each answer in its result bundle.
 * They check which screen addAccount answers for plain and one-key options, and that a session
 * handed over in the options is taken only when the caller's package has this app's signature.
 * They also check the value getAuthToken gives for an "_MD5::" token type and that hasFeatures
 * answers false.
 */
package com.lenovo.lsf.account.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.lenovo.lsf.Host;
import com.lenovo.lsf.Host.Response;
import com.lenovo.lsf.account.KeyLoginActivity;
import com.lenovo.lsf.account.PsLoginActivity;
import com.lenovo.lsf.account.service.MD5PasswordEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The authenticator, called through the service's binder as the system calls it. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorTest {

    /**
     * JUnit builds a new instance for each test, so each test calls through its own binder.
     */
    private final IAccountAuthenticator authenticator = Host.authenticator();

    @Test
    public void addAccountAnswersTheLoginScreenOrTheOneKeyScreen() throws Exception {
        Response response = new Response();
        // With empty options, the answer is the login screen's intent, with the realm copied into
        // both "rid" and "authtokenType".
        authenticator.addAccount(response, Constants.ACCOUNT_TYPE, "realm.example", null, new Bundle());
        Intent login = response.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(PsLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("realm.example", login.getStringExtra("rid"));
        assertEquals("realm.example", login.getStringExtra("authtokenType"));

        Bundle options = new Bundle();
        // Setting auto_onekey_login switches the answer to KeyLoginActivity, again carrying the
        // realm as "rid".
        options.putBoolean("auto_onekey_login", true);
        response = new Response();
        authenticator.addAccount(response, Constants.ACCOUNT_TYPE, "realm.example", null, options);
        Intent oneKey = response.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(KeyLoginActivity.class.getName(), oneKey.getComponent().getClassName());
        assertEquals("realm.example", oneKey.getStringExtra("rid"));
    }

    @Test
    public void sessionIsTakenOverOnlyFromAnAppSignedLikeThisOne() throws Exception {
        // Uid 10001 has no package name set in the package manager, so the handed-over session
        // must be refused. No account is added, and the login screen is answered instead.
        Application app = RuntimeEnvironment.getApplication();
        Bundle options = new Bundle();
        options.putString("source", "other.app");
        options.putString("username", "13800000002");
        options.putString("tgtData", "TGT-of-someone");
        options.putString("tgtExpiredTime", "3600");
        options.putString("userId", "42");
        options.putInt("callerUid", 10001);
        Response response = new Response();
        authenticator.addAccount(response, Constants.ACCOUNT_TYPE, "realm.example", null, options);
        assertNull(AuthUser.getAccountByName(app, "13800000002"));
        Intent login = response.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(PsLoginActivity.class.getName(), login.getComponent().getClassName());

        Signature signer = new Signature("0a0b0c");
        // Gives this app and a sibling package the same signature and maps uid 10050 to the
        // sibling. The same options from that uid must then add the account.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {signer};
        PackageInfo sibling = new PackageInfo();
        sibling.packageName = "com.example.sibling";
        sibling.signatures = new Signature[] {signer};
        shadowOf(app.getPackageManager()).installPackage(sibling);
        shadowOf(app.getPackageManager()).setNameForUid(10050, sibling.packageName);
        options.putInt("callerUid", 10050);
        authenticator.addAccount(new Response(), Constants.ACCOUNT_TYPE, "realm.example", null, options);
        assertNotNull(AuthUser.getAccountByName(app, "13800000002"));
    }

    @Test
    public void md5TokenIsTheDigestOfNamePasswordAndRandom() throws Exception {
        Account account = new Account("13800000000", Constants.ACCOUNT_TYPE);
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        am.addAccountExplicitly(account, null, null);
        // The password is stored in plain form as user data, and the MD5 token is built from it.
        am.setUserData(account, "LenovoUser#UserName", "13800000000");
        am.setUserData(account, "LenovoUser#Password", "secret99");
        Bundle options = new Bundle();
        options.putInt("callerUid", 10001);

        Response response = new Response();
        // For the type "_MD5::4711", the expected token is the MD5 of "13800000000" + "secret99" +
        // "4711" joined with no separator.
        authenticator.getAuthToken(response, account, "_MD5::4711", options);

        assertEquals(MD5PasswordEncoder.instance().encode("13800000000secret994711"),
                response.result.getString(AccountManager.KEY_AUTHTOKEN));
        // The length of 32 matches a 128-bit digest written as hex.
        assertEquals(32, response.result.getString(AccountManager.KEY_AUTHTOKEN).length());

        response = new Response();
        // The feature name "any" must not be reported as present.
        authenticator.hasFeatures(response, account, new String[] {"any"});
        assertFalse(response.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
    }
}
