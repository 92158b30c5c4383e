package com.lenovo.lsf.account.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.lenovo.lsf.Host;
import com.lenovo.lsf.WithStandIn;
import com.lenovo.lsf.Host.Response;
import com.lenovo.lsf.account.WebViewActivity;
import com.lenovo.lsf.account.auth.AuthUser;
import com.lenovo.lsf.account.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/** The account jobs of the service layer, through the app's own classes, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest extends WithStandIn {
    private static final String PHONE = "13800138000";
    /**
     * A mail account must open its mailed link before it can log in.
     */
    private static final String MAIL = "ann@example.com";

    private int register(String name, String password) throws Exception {
        return Host.register(server, name, password);
    }

    /**
     * loginUser answers a TGT, or an error string starting with "USS". The assert prints that
     * string on failure, then returns the account the login added.
     */
    private Account login(String name, String password) {
        String tgt = PsUserServerToolkitL.loginUser(app, name, password, true, false);
        assertFalse(tgt, tgt.startsWith("USS"));
        return AuthUser.getAccountByName(app, name);
    }

    /**
     * The caller's package name is what decides whether a service ticket needs consent:
     * "com.lenovo.lsf" does not, while another package gets a consent screen.
     */
    private Bundle getAuthToken(Account account, String realm, String packageName) throws Exception {
        Bundle options = new Bundle();
        options.putInt("callerUid", 10001);
        options.putString("androidPackageName", packageName);
        Response response = new Response();
        Host.authenticator().getAuthToken(response, account, realm, options);
        return response.result;
    }

    @Test
    public void registerCreatesTheAccountOnceAndNeedsTheCaptcha() throws Exception {
        assertEquals(0, register(PHONE, "pass1234"));
        // A second registration of the same name answers 104.
        assertEquals(104, register(PHONE, "pass1234"));
        String id = "wrong-captcha";
        // A captcha is fetched for the id, and a made-up answer is sent with it, which must give
        // 140. A name that is neither phone nor mail gives 100.
        PsCaptServerToolkit.captGetImage(app, id);
        assertEquals(140, PsUserServerToolkitL.registerAccountNew(app, "13900139000", "pass1234", id, "00000", null));
        assertEquals(100, register("not-a-name", "pass1234"));
    }

    @Test
    public void loginAddsTheAccountAndBroadcastsTheStatus() throws Exception {
        register(PHONE, "pass1234");
        // A wrong password answers "USS-0101".
        assertEquals("USS-0101", PsUserServerToolkitL.loginUser(app, PHONE, "wrong99", true, false));
        String tgt = PsUserServerToolkitL.loginUser(app, PHONE, "pass1234", true, false);

        Account account = AuthUser.getAccountByName(app, PHONE);
        assertEquals("com.lenovo.lsf.account", account.type);
        // The login stores the TGT, the logged-on flag "1" and the account type "msisdn" under the
        // LenovoUser keys of the account's user data.
        assertEquals(tgt, PsPushUserData.getValue(app, "LenovoUser", "TgtData", account));
        assertEquals("1", PsPushUserData.getValue(app, "LenovoUser", "IsLogon", account));
        assertEquals("msisdn", PsPushUserData.getValue(app, "LenovoUser", "AccountType", account));
        // The last broadcast sent must be the status broadcast, carrying status "2".
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("android.intent.action.LENOVOUSER_STATUS", sent.get(sent.size() - 1).getAction());
        assertEquals("2", sent.get(sent.size() - 1).getStringExtra("status"));
    }

    @Test
    public void mailAccountLogsInOnlyAfterItsMailedLink() throws Exception {
        assertEquals(0, register(MAIL, "pass1234"));
        // Before its link is opened, a mail account answers "USS-0105" and no account is added.
        assertEquals("USS-0105", PsUserServerToolkitL.loginUser(app, MAIL, "pass1234", true, false));
        assertNull(AuthUser.getAccountByName(app, MAIL));
        assertEquals(0, PsUserServerToolkitL.getVerifyInfo(app, MAIL, "pass1234"));
        assertTrue(Host.openMailedLink(server, MAIL).startsWith("200"));
        Account account = login(MAIL, "pass1234");
        assertEquals("email", PsPushUserData.getValue(app, "LenovoUser", "AccountType", account));
        // After the link, the stored account type is "email" and the verification status is "1".
        assertEquals("1", PsUserServerToolkitL.getverificationstatus(app, account));
    }

    @Test
    public void serviceTicketIsCachedAndAnotherAppNeedsConsent() throws Exception {
        register(PHONE, "pass1234");
        Account account = login(PHONE, "pass1234");

        String st = getAuthToken(account, "realm.example", "com.lenovo.lsf").getString(AccountManager.KEY_AUTHTOKEN);
        assertEquals("200 " + PHONE + " realm.example", Host.http(server.base() + "stub/st?value=" + st, null));
        // A second request from the same package must return the identical ticket, so it is
        // answered from a cache rather than issued again.
        assertEquals(st, getAuthToken(account, "realm.example", "com.lenovo.lsf").getString(AccountManager.KEY_AUTHTOKEN));

        Intent consent = getAuthToken(account, "realm.example", "com.example.other")
                .getParcelable(AccountManager.KEY_INTENT);
        assertEquals(WebViewActivity.class.getName(), consent.getComponent().getClassName());
        String url = consent.getStringExtra("url");
        assertTrue(url, url.startsWith(server.base() + "wauthen/authorize?ticket="));
        assertTrue(Host.http(url, null).startsWith("200"));
        String allowed = Host.http(url.replace("authorize?", "authorize/allow?"), null);
        assertTrue(allowed, allowed.startsWith("200") && allowed.contains("lpsust"));

        String other = getAuthToken(account, "realm.example", "com.example.other").getString(AccountManager.KEY_AUTHTOKEN);
        assertEquals("200 " + PHONE + " realm.example", Host.http(server.base() + "stub/st?value=" + other, null));
    }

    @Test
    public void tgtPastHalfItsLifeIsRenewed() throws Exception {
        // With tgtTtl 2 and the clock advanced 1500 ms, getAuthToken must renew the TGT before
        // issuing the ticket. The stored TGT then changes, and renewing the old one is refused
        // with USS-0120.
        server.tgtTtl = 2;
        register(PHONE, "pass1234");
        Account account = login(PHONE, "pass1234");
        String tgt = PsPushUserData.getValue(app, "LenovoUser", "TgtData", account);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));

        String st = getAuthToken(account, "realm.example", "com.lenovo.lsf").getString(AccountManager.KEY_AUTHTOKEN);

        assertFalse(st.startsWith("USS"));
        assertNotEquals(tgt, PsPushUserData.getValue(app, "LenovoUser", "TgtData", account));
        assertTrue(Host.http(server.base() + "authen/1.2/tgt/renew", "lpsutgt=" + tgt).contains("USS-0120"));
    }

    @Test
    public void confirmCredentialsChecksThePassword() throws Exception {
        register(PHONE, "pass1234");
        Account account = login(PHONE, "pass1234");
        Bundle options = new Bundle();
        options.putString(AccountManager.KEY_PASSWORD, "pass1234");
        Response response = new Response();
        // The password to check is passed in the options under KEY_PASSWORD. A mismatch answers
        // false together with an error message.
        Host.authenticator().confirmCredentials(response, account, options);
        assertTrue(response.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));

        options.putString(AccountManager.KEY_PASSWORD, "wrong99");
        response = new Response();
        Host.authenticator().confirmCredentials(response, account, options);
        assertFalse(response.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        assertEquals("Wrong password.", response.result.getString(AccountManager.KEY_ERROR_MESSAGE));
    }

    @Test
    public void changePasswordReplacesTheOldOne() throws Exception {
        register(PHONE, "pass1234");
        Account account = login(PHONE, "pass1234");
        // A wrong old password answers 101 and changes nothing. After the change, only the new
        // password gets a TGT.
        assertEquals(101, PsUserServerToolkitL.setPasswdInfo(app, "wrong99", "next5678", account));
        assertEquals(0, PsUserServerToolkitL.setPasswdInfo(app, "pass1234", "next5678", account));
        assertEquals("USS-0101", PsUserServerRequestL.getTgtData(app, PHONE, "pass1234"));
        assertFalse(PsUserServerRequestL.getTgtData(app, PHONE, "next5678").startsWith("USS"));
    }

    @Test
    public void forgotPasswordMailsAResetLink() throws Exception {
        register(MAIL, "pass1234");
        String id = "forgot" + System.nanoTime();
        PsCaptServerToolkit.captGetImage(app, id);
        assertEquals(103, PsUserServerToolkitL.forgetPassword(app, "nobody@example.com", id, Host.captcha(server, id)));
        // A fresh captcha is fetched for the same id before the second request, and its answer is
        // read again.
        PsCaptServerToolkit.captGetImage(app, id);
        assertEquals(0, PsUserServerToolkitL.forgetPassword(app, MAIL, id, Host.captcha(server, id)));
        String mail = Host.http(server.base() + "stub/mail?to=" + MAIL, null);
        assertTrue(mail, mail.contains("wauthen/resetpassword?code="));
    }

    @Test
    public void logoutRemovesTheAccountAndEndsItsTgt() throws Exception {
        register(PHONE, "pass1234");
        Account account = login(PHONE, "pass1234");
        String tgt = PsPushUserData.getValue(app, "LenovoUser", "TgtData", account);

        // Logout must both remove the local account and end the TGT on the server, so renewing it
        // is refused with USS-0120.
        PsUserServerToolkitL.logout(app, account, true);

        assertNull(AuthUser.getAccountByName(app, PHONE));
        assertTrue(Host.http(server.base() + "authen/1.2/tgt/renew", "lpsutgt=" + tgt).contains("USS-0120"));
    }

    @Test
    public void userInfoAndVerificationStatusComeFromTheTgt() throws Exception {
        register(PHONE, "pass1234");
        Account account = login(PHONE, "pass1234");
        UserInfo info = MyAccountService.getUserInfoByTgt(app, PHONE);
        assertEquals(PHONE, info.getUserName());
        // Host must have logged nothing containing "IdentityInfo" while the user info was fetched.
        Host.assertNotLogged("IdentityInfo");
        assertFalse(info.isVerified());
        assertNull(info.getBindAccount());
        assertEquals("0", PsUserServerToolkitL.getverificationstatus(app, account));
    }

    @Test
    public void captchaImageIsADrawable() {
        Drawable captcha = PsCaptServerToolkit.captGetImage(app, "image" + System.nanoTime());
        assertNotNull(captcha);
        // The captcha image is decoded into a Drawable that is 100 pixels wide.
        assertEquals(100, captcha.getIntrinsicWidth());
    }
}
