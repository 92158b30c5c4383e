/*
 * Drives the account screens of a signed-in account under Robolectric against a fresh local
 * account server that the base class starts for each test. setUp registers and logs in an account
 * through the app's own requests, and the tests then build activities, click views and check both
 * the screen texts and the server's side, fetching its URLs with Host.http. Screens that load in
 * the background are polled with waitFor rather than checked at once. Calls that page scripts
 * would make go through the WebView's registered JavaScript interface by reflection.
 */
package com.lenovo.lsf.account;

import static com.lenovo.lsf.account.SignInScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.lsf.Host;
import com.lenovo.lsf.WithStandIn;
import com.lenovo.lsf.Host.Response;
import com.lenovo.lsf.R;
import com.lenovo.lsf.account.auth.AuthUser;
import com.lenovo.lsf.account.auth.GrantCredentialsPermissionActivity;
import com.lenovo.lsf.account.service.PsPushUserData;
import com.lenovo.lsf.account.service.PsUserServerRequestL;
import com.lenovo.lsf.account.service.PsUserServerToolkitL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/** The account screens of a signed-in account, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AccountScreensTest extends WithStandIn {
    /**
     * One name serves as the registration name, the login name and the extra that picks the
     * account on each screen.
     */
    private static final String PHONE = "13800138000";

    private Account account;

    @Before
    public void setUp() throws Exception {
        // Registration comes first so that the login can succeed; the account is then read back
        // from the device and used as the signed-in account in every test.
        Host.register(server, PHONE, "pass1234");
        PsUserServerToolkitL.loginUser(app, PHONE, "pass1234", true, false);
        account = AuthUser.getAccountByName(app, PHONE);
    }

    private ActivityController<MyAccountActivity> myAccount() {
        Intent intent = new Intent(app, MyAccountActivity.class).putExtra("account", PHONE);
        // setup() runs create, start and resume, so the screen has begun its work by the time the
        // test gets it.
        return Robolectric.buildActivity(MyAccountActivity.class, intent).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String tgt() {
        // Reads the TGT that the login stored for the account; the server URLs below take it as
        // their ticket parameter to act as this user.
        return PsPushUserData.getValue(app, "LenovoUser", "TgtData", account);
    }

    /** Calls a method of the page bridge that the screen gave its WebView, as the page's script does. */
    private static void bridge(Activity screen, String name, Object... args) throws Exception {
        // Looks up the JavaScript interface the screen registered on its WebView. Every parameter
        // type is String, so two args look up name(String, String), and a method with other types
        // or arity is not found. setAccessible lets the call reach a method of a class that is not
        // public.
        Object lenovoId = shadowOf((WebView) screen.findViewById(R.id.webview)).getJavascriptInterface("LenovoID");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = lenovoId.getClass().getMethod(name, types);
        method.setAccessible(true);
        method.invoke(lenovoId, args);
    }

    @Test
    public void myAccountShowsNameStatusAndAliasFromTheServer() throws Exception {
        final MyAccountActivity screen = myAccount().get();
        // Waiting for the status row to become visible lets the background lookup finish before
        // any text is read.
        waitFor(() -> screen.findViewById(R.id.account_status_layout).getVisibility() == View.VISIBLE);
        assertEquals(PHONE, text(screen, R.id.account));
        assertEquals("Not verified", text(screen, R.id.account_status));

        // The account is verified and given an alias on the server, and then a new screen is
        // built; it shows the alias and hides the status row, so it read both from the server.
        Host.http(server.base() + "wsdk/verifyaccount.jhtml?ticket=" + tgt(), "");
        Host.http(server.base() + "wsdk/addalias.jhtml?ticket=" + tgt(), "alias=ann@example.com");
        final MyAccountActivity again = myAccount().get();
        waitFor(() -> again.findViewById(R.id.delete_account_layout).getVisibility() == View.VISIBLE);
        assertEquals("ann@example.com", text(again, R.id.delete_account_text));
        assertEquals(View.GONE, again.findViewById(R.id.account_status_layout).getVisibility());
    }

    @Test
    public void myAccountShowsOfflineBarAndFailedLookup() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is marked disconnected and the server is stopped, so the screen both shows
        // the offline bar and later fails its lookup.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        server.stop();
        final MyAccountActivity screen = myAccount().get();
        // The offline bar is already visible when setup returns, so it needs no wait, unlike the
        // failed lookup text.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_layout).getVisibility());
        waitFor(() -> text(screen, R.id.account_status_getting).equals("The account information could not be read."));
    }

    @Test
    public void rowsOpenTheAccountPagesWithTheTicket() throws Exception {
        final MyAccountActivity screen = myAccount().get();
        waitFor(() -> screen.findViewById(R.id.account_status_layout).getVisibility() == View.VISIBLE);
        // The click starts WebViewActivity with a url extra that carries the current TGT; fetching
        // that URL from the test shows that the server accepts it.
        screen.findViewById(R.id.account_status_layout).performClick();
        Intent verify = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), verify.getComponent().getClassName());
        String url = verify.getStringExtra("url");
        assertTrue(url, url.startsWith(server.base() + "wsdk/verifyaccount.jhtml?ticket=" + tgt()));
        assertTrue(Host.http(url, "").contains("is verified"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, verify).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // A link outside the server goes to an outside viewer and leaves the WebView on its page,
        // while a server page loads in place.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/help");
        assertEquals("http://www.example.com/help", shadowOf(page).getNextStartedActivity().getDataString());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.base() + "wsdk/others.jhtml");
        assertEquals(server.base() + "wsdk/others.jhtml", shadowOf(web).getLastLoadedUrl());

        screen.findViewById(R.id.more_layout).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("url").startsWith(server.base() + "wsdk/others.jhtml?ticket="));
    }

    @Test
    public void logoutRemovesTheAccountAndEndsItsTgt() throws Exception {
        // The TGT is read before logout because tgt() reads it from the account, which logout
        // removes.
        String tgt = tgt();
        final MyAccountActivity screen = myAccount().get();
        screen.findViewById(R.id.logout_button).performClick();
        // Cancelling the dialog must leave the account in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_cancel).performClick();
        assertNotNull(AuthUser.getAccountByName(app, PHONE));

        screen.findViewById(R.id.logout_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_ok).performClick();
        // The logout work ends in the background; waiting for the screen to finish waits for it.
        waitFor(() -> screen.isFinishing());
        assertNull(AuthUser.getAccountByName(app, PHONE));
        // The server answers USS-0120 when the old TGT is renewed, which is how the test checks
        // that logout ended it there too.
        assertTrue(Host.http(server.base() + "authen/1.2/tgt/renew", "lpsutgt=" + tgt).contains("USS-0120"));
    }

    /**
     * isPasswordSet picks the form: true shows the old-password field, and false builds the form
     * without it.
     */
    private ChangePasswordActivity changeScreen(boolean isPasswordSet) {
        Intent intent = new Intent(app, ChangePasswordActivity.class).putExtra("account", account)
                .putExtra("isPasswordSet", isPasswordSet);
        return Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
    }

    private static void submit(ChangePasswordActivity change, String old, String next, String again) {
        // old is null for the form that has no old-password field, where that view does not exist.
        if (old != null) {
            ((EditText) change.findViewById(R.id.change_edit_oldpassword)).setText(old);
        }
        ((EditText) change.findViewById(R.id.change_edit_newpassword)).setText(next);
        ((EditText) change.findViewById(R.id.change_edit_confirmpassword)).setText(again);
        change.findViewById(R.id.change_button_confirm).performClick();
    }

    @Test
    public void changePasswordChecksAndChangesIt() throws Exception {
        final ChangePasswordActivity change = changeScreen(true);
        // Mismatched new passwords and a too-short one (abc has 3 characters, below 4) show their
        // errors right after the click, with no wait; a wrong old password is known only when the
        // server answers, so that error is polled.
        submit(change, "pass1234", "next5678", "next9999");
        assertEquals("The two new passwords differ.", text(change, R.id.change_text_error));
        submit(change, "pass1234", "abc", "abc");
        assertEquals("The password must have 4 to 20 characters.", text(change, R.id.change_text_error));
        submit(change, "wrong99", "next5678", "next5678");
        waitFor(() -> "Wrong old password.".equals(text(change, R.id.change_text_error)));

        submit(change, "pass1234", "next5678", "next5678");
        // Polls until a dialog exists whose message view shows the success text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null
                && "The password is changed.".equals(((TextView) ShadowDialog.getLatestDialog()
                        .findViewById(R.id.message)).getText().toString()));
        // After the change the old password gets the USS-0101 answer, and the new one gets a value
        // that does not start with USS.
        assertEquals("USS-0101", PsUserServerRequestL.getTgtData(app, PHONE, "pass1234"));
        assertFalse(PsUserServerRequestL.getTgtData(app, PHONE, "next5678").startsWith("USS"));
    }

    @Test
    public void setPasswordOfAnSmsAccountNeedsNoOldOne() throws Exception {
        // pass1234 is stored under onkey first, so the later checks can see the screen replace it
        // and then remove it.
        PsPushUserData.setValue(app, "LenovoUser", "onkey", "pass1234", account);
        ChangePasswordActivity set = changeScreen(false);
        assertNull(set.findViewById(R.id.change_layout_oldpassword));
        submit(set, null, "mine5678", "mine5678");
        // The new password is confirmed on the server before the local onkey value is checked.
        waitFor(() -> !PsUserServerRequestL.getTgtData(app, PHONE, "mine5678").startsWith("USS"));
        // Waiting for the value to change and then asserting null shows that it is removed, not
        // overwritten.
        waitFor(() -> !"pass1234".equals(PsPushUserData.getValue(app, "LenovoUser", "onkey", account)));
        assertNull(PsPushUserData.getValue(app, "LenovoUser", "onkey", account));
    }

    @Test
    public void userListOpensTheChosenAccountOrCloses() throws Exception {
        UserListActivity list = Robolectric.buildActivity(UserListActivity.class).setup().get();
        ListView users = list.findViewById(R.id.chooseuserlist);
        // setUp left one account, so the list has one row, and clicking it opens the settings
        // screen.
        assertEquals(1, users.getAdapter().getCount());
        shadowOf(users).performItemClick(0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(PsUserSettingActivity.class.getName(), open.getComponent().getClassName());

        // With no account left, a fresh list screen finishes itself at once.
        AccountManager.get(app).removeAccountExplicitly(account);
        assertTrue(Robolectric.buildActivity(UserListActivity.class).setup().get().isFinishing());
    }

    @Test
    public void consentPageAllowsAnotherAppAndReturnsTheToken() throws Exception {
        Bundle options = new Bundle();
        // callerUid and androidPackageName make the request look like it comes from another app,
        // so getAuthToken answers with the intent of a consent page instead of a token.
        options.putInt("callerUid", 10001);
        options.putString("androidPackageName", "com.example.other");
        Response response = new Response();
        Host.authenticator().getAuthToken(response, account, "realm.example", options);
        Intent intent = response.result.getParcelable(AccountManager.KEY_INTENT);
        // Clearing result lets the later checks see only what the page sends when it finishes.
        response.result = null;
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The allow URL comes from rewriting authorize? to authorize/allow?; substring(4) strips
        // the status and the space from Host.http's answer, so 200 abc becomes abc.
        String allowed = Host.http(url.replace("authorize?", "authorize/allow?"), null).substring(4);

        // This is the call the page's script would make with 1 and the allow answer; the page then
        // finishes and hands the token to the response.
        bridge(page, "getUSTbyUserAuthorize", "1", allowed);

        assertTrue(page.isFinishing());
        String st = response.result.getString(AccountManager.KEY_AUTHTOKEN);
        // For the token, the server's st lookup answers the account name and realm, which shows it
        // was issued for this account and realm.
        assertEquals("200 " + PHONE + " realm.example", Host.http(server.base() + "stub/st?value=" + st, null));

        response = new Response();
        Host.authenticator().getAuthToken(response, account, "realm.other", options);
        WebViewActivity deny = Robolectric.buildActivity(WebViewActivity.class,
                (Intent) response.result.getParcelable(AccountManager.KEY_INTENT)).setup().get();
        response.result = null;
        // A second realm is refused with 0 and the deny answer, and the authenticator then reports
        // errorCode cancel instead of a token.
        bridge(deny, "getUSTbyUserAuthorize", "0", Host.http(server.base() + "wauthen/authorize/deny", null).substring(4));
        assertEquals("cancel", response.result.getString("errorCode"));
    }

    @Test
    public void grantScreenStoresThePermissionOrCancels() throws Exception {
        // The grant screen takes the asking app's display name, the account and a permission key
        // as extras.
        Intent intent = new Intent(app, GrantCredentialsPermissionActivity.class).putExtra("appname", "Other")
                .putExtra("account", account).putExtra("key", "k123");
        GrantCredentialsPermissionActivity grant = Robolectric.buildActivity(GrantCredentialsPermissionActivity.class, intent).setup().get();
        assertEquals("Other", text(grant, R.id.app_name));
        assertTrue(text(grant, R.id.account).endsWith(PHONE));
        assertFalse(AuthUser.hasPermission(app, "k123", account));
        grant.findViewById(R.id.agree).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(grant).getResultCode());
        assertTrue(AuthUser.hasPermission(app, "k123", account));
        // Replacing AuthUser's static bundle with an empty one drops what it holds in memory, so
        // the checks that follow must be answered from stored data.
        ReflectionHelpers.setStaticField(AuthUser.class, "bundle", new Bundle()); // as after a restart
        Robolectric.buildActivity(GrantCredentialsPermissionActivity.class, new Intent(intent).putExtra("key", "k456"))
                .setup().get().findViewById(R.id.agree).performClick();
        // Both keys hold afterwards, so granting a second key adds to what is stored instead of
        // replacing it.
        assertTrue(AuthUser.hasPermission(app, "k123", account));
        assertTrue(AuthUser.hasPermission(app, "k456", account));

        GrantCredentialsPermissionActivity deny = Robolectric.buildActivity(GrantCredentialsPermissionActivity.class, intent).setup().get();
        // Pressing back is the refusal path: RESULT_CANCELED, with error code cancel in the result
        // intent.
        deny.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(deny).getResultCode());
        assertEquals("cancel", shadowOf(deny).getResultIntent().getStringExtra(AccountManager.KEY_ERROR_CODE));
    }

    @Test
    public void changedMainNameLogsOutAndClosesTheAccountScreen() throws Exception {
        MyAccountActivity screen = myAccount().get();
        screen.findViewById(R.id.change_user).performClick();
        // change_user starts the page for a result; peeking leaves that start in place, and the
        // page's result is handed back to the screen later.
        Intent intent = shadowOf(screen).peekNextStartedActivityForResult().intent;
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Posting the new name to the page URL gives an answer that names finishAccountNameModify,
        // which the test then calls itself through the bridge.
        assertTrue(Host.http(intent.getStringExtra("url"), "newname=13900139000").contains("finishAccountNameModify"));

        bridge(page, "finishAccountNameModify", "13900139000");

        // Renaming logs out the old name as soon as the page call returns, before the account
        // screen learns of it.
        assertNull(AuthUser.getAccountByName(app, PHONE));
        // receiveResult passes the page's result code and intent back to the account screen, which
        // then closes.
        shadowOf(screen).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(screen.isFinishing());
    }
}
