/*
 * Runs the launcher, login, registration, password-reset, about and terms screens through
 * Robolectric activity controllers. The tests drive the screens by clicks and typed text and read
 * results from views, dialogs, toasts, the Response given to Host.addAccountScreen, and the
 * accounts that AuthUser finds. Background work and its callbacks on the main thread are waited
 * out by waitFor, which the other test classes import. Captchas are answered by readCaptcha, which
 * asks the server for the code once the screen's shown captcha settles. Screen-to-screen steps go
 * through next, and results are handed back with receiveResult, newest screen first.
 */
package com.lenovo.lsf.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.text.InputType;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lenovo.lsf.Host;
import com.lenovo.lsf.WithStandIn;
import com.lenovo.lsf.Host.Response;
import com.lenovo.lsf.R;
import com.lenovo.lsf.account.auth.AuthUser;
import com.lenovo.lsf.account.service.PsUserServerToolkitL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;

import server.AccountServer;

/** The launcher and the sign-in screens, run as the system starts them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInScreensTest extends WithStandIn {
    private static final String PHONE = "13800138000";

    /** Lets the screens' background work and its answers on the main thread run until done holds. */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Up to 400 rounds of a 25 ms real sleep, so background threads can run, then 100 ms of
        // simulated main-looper time. That is roughly 10 s real and 40 s simulated. The condition
        // is evaluated once more for the final assertion, so it must give the same answer when
        // called repeatedly.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", done.call());
    }

    private void register(String name, String password) throws Exception {
        // Host.register returning 0 is taken as the server having accepted the account.
        assertEquals(0, Host.register(server, name, password));
    }

    /** The login screen as the authenticator's addAccount asks for it, with the response it records. */
    private static PsLoginActivity loginScreen(Response response) throws Exception {
        // setup runs create through resume and makes the window visible, so findViewById works on
        // the result straight away.
        return Robolectric.buildActivity(PsLoginActivity.class, Host.addAccountScreen(response, false)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, without key events, so only the field's text listeners see the
     * change.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text a dialog of the app shows in that view. */
    private static String dialogText(int id) {
        // ShadowDialog's latest dialog is used; callers wait until it and the view exist,
        // otherwise this throws NullPointerException.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Starts the activity that the screen started, with the intent it gave. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call returns
        // the next one. The class check stops a test from building the wrong screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Reads the captcha that the screen shows once it stops loading new ones, as a person would. */
    private String readCaptcha(Activity screen, String idField, int imageId) throws Exception {
        String id = null;
        // The loop ends after 8 consecutive rounds in which the image is shown and the id held in
        // the screen field is unchanged, or after 200 rounds. For example, if id "a" first appears
        // in round 3 and stays, the count reaches 8 in round 11. Any new id or missing image
        // resets the count to 0.
        for (int stable = 0, i = 0; stable < 8 && i < 200; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String now = ReflectionHelpers.getField(screen, idField);
            boolean shown = ((ImageView) screen.findViewById(imageId)).getDrawable() != null;
            stable = shown && now != null && now.equals(id) ? stable + 1 : 0;
            id = now;
        }
        // The answer comes from the server for the last id seen, which is the settled id unless
        // the round limit ran out first.
        return Host.captcha(server, id);
    }

    /** Opens the registration screen and registers there, with the captcha read off its image. */
    private PsRegistAccountActivity registerOnScreen(String name, String password) throws Exception {
        // Built without an intent and returned as soon as register is tapped; callers wait for the
        // outcome themselves.
        PsRegistAccountActivity regist = Robolectric.buildActivity(PsRegistAccountActivity.class).setup().get();
        type(regist, R.id.regist_account, name);
        type(regist, R.id.regist_pw, password);
        type(regist, R.id.regist_verifycode, readCaptcha(regist, "verifyId", R.id.verifycode_icon));
        regist.findViewById(R.id.start_regist).performClick();
        return regist;
    }

    @Test
    public void launcherOpensLoginOrTheSignedInAccount() throws Exception {
        PsUserSettingActivity start = Robolectric.buildActivity(PsUserSettingActivity.class).setup().get();
        // With no account yet, the launcher sends the user to login. After a login it opens
        // MyAccountActivity instead, with the name in "account".
        assertEquals(PsLoginActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        register(PHONE, "pass1234");
        PsUserServerToolkitL.loginUser(app, PHONE, "pass1234", true, false);
        start = Robolectric.buildActivity(PsUserSettingActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MyAccountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getStringExtra("account"));
    }

    @Test
    public void passwordLoginReturnsTheAccountToTheAuthenticator() throws Exception {
        register(PHONE, "pass1234");
        Response response = new Response();
        final PsLoginActivity login = loginScreen(response);
        ((EditText) login.findViewById(R.id.login_edit_account)).setText(PHONE);
        ((EditText) login.findViewById(R.id.login_edit_password)).setText("pass1234");
        // The click starts a background sign-in; once it succeeds the screen finishes and hands
        // its result to the response.
        login.findViewById(R.id.login_button_login).performClick();
        waitFor(() -> login.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(PHONE, response.result.getString("authAccount"));
        assertEquals("com.lenovo.lsf.account", response.result.getString("accountType"));
        assertNotNull(response.result.getString("authtoken"));
        assertNotNull(AuthUser.getAccountByName(app, PHONE));
    }

    @Test
    public void loginShowsWhyItCannotSignIn() throws Exception {
        register(PHONE, "pass1234");
        PsLoginActivity login = loginScreen(new Response());
        // These refusals are decided on the screen without a server call, so each is asserted
        // right after the click. An empty name is refused first, then "12345" as neither phone nor
        // mail, then the 3-character password "abc", which is outside 4 to 20.
        login.findViewById(R.id.login_button_login).performClick();
        assertEquals("Please enter the account name.", text(login, R.id.login_text_error_right));
        type(login, R.id.login_edit_account, "12345");
        login.findViewById(R.id.login_button_login).performClick();
        assertEquals("Please enter a valid phone number or email address.", text(login, R.id.login_text_error_right));
        type(login, R.id.login_edit_account, PHONE);
        type(login, R.id.login_edit_password, "abc");
        login.findViewById(R.id.login_button_login).performClick();
        assertEquals("The password must have 4 to 20 characters.", text(login, R.id.login_text_error_right));

        // A wrong password does reach the server. Its refusal arrives as a dialog, and the screen
        // stays open.
        type(login, R.id.login_edit_password, "wrong99");
        login.findViewById(R.id.login_button_login).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.logout_content) != null);
        assertEquals("Wrong account name or password.", dialogText(R.id.logout_content));
        assertFalse(login.isFinishing());
    }

    @Test
    public void turningThePhoneKeepsTheTypedNameOnFreshPages() throws Exception {
        ActivityController<PsLoginActivity> controller = Robolectric.buildActivity(PsLoginActivity.class,
                Host.addAccountScreen(new Response(), false)).setup();
        type(controller.get(), R.id.login_edit_account, PHONE);
        Configuration land = new Configuration(controller.get().getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change recreates the activity, so controller.get() returns the new
        // instance.
        controller.configurationChange(land);
        PsLoginActivity login = controller.get();
        assertEquals(PHONE, text(login, R.id.login_edit_account));
        ViewPager pager = ReflectionHelpers.getField(login, "viewPager");
        // Every page the adapter reports is attached as a child, and the right login page read by
        // reflection is one of them, which shows the pages were rebuilt for the new activity.
        assertEquals(pager.getAdapter().getCount(), pager.getChildCount());
        assertTrue(pager.indexOfChild((View) ReflectionHelpers.getField(login, "loginPageRight")) >= 0);
    }

    @Test
    public void registrationSignsInTheNewAccount() throws Exception {
        Response response = new Response();
        PsLoginActivity login = loginScreen(response);
        login.findViewById(R.id.login_button_regist).performClick();
        // Peeking leaves the intent queued for next to consume; the same intent is needed later to
        // match the result in receiveResult.
        Intent registIntent = shadowOf(login).peekNextStartedActivityForResult().intent;
        final PsRegistAccountActivity regist = next(login, PsRegistAccountActivity.class);

        type(regist, R.id.regist_account, PHONE);
        type(regist, R.id.regist_pw, "pass1234");
        // "AAAAA" is taken as a wrong captcha; the screen shows the error and loads another
        // captcha.
        type(regist, R.id.regist_verifycode, "AAAAA");
        regist.findViewById(R.id.start_regist).performClick();
        waitFor(() -> regist.findViewById(R.id.regist_error_notice).getVisibility() == android.view.View.VISIBLE);
        assertEquals("Wrong code. Please enter the code in the picture.", text(regist, R.id.regist_error));

        String code = readCaptcha(regist, "verifyId", R.id.verifycode_icon);
        // The server's private captchas map, read by reflection, must hold exactly 2 entries: the
        // captcha loaded at start and the one loaded after the refusal.
        assertEquals("one new captcha after the refusal", 2, ((Map<?, ?>) ReflectionHelpers.getField(server, "captchas")).size());
        type(regist, R.id.regist_verifycode, code);
        regist.findViewById(R.id.start_regist).performClick();
        waitFor(() -> regist.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
        // Passing the registration result to login makes login finish and fill the response with
        // the new account.
        shadowOf(login).receiveResult(registIntent, Activity.RESULT_OK, shadowOf(regist).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(PHONE, response.result.getString("authAccount"));
        assertNotNull(AuthUser.getAccountByName(app, PHONE));

        // Registering the same number a second time is refused as already existing.
        final PsRegistAccountActivity again = registerOnScreen(PHONE, "pass1234");
        waitFor(() -> again.findViewById(R.id.regist_error_notice).getVisibility() == android.view.View.VISIBLE);
        assertEquals("This account already exists.", text(again, R.id.regist_error));
    }

    @Test
    public void forgottenPasswordIsResetByMailAndTheNameComesBack() throws Exception {
        String mail = "ann@example.com";
        register(mail, "pass1234");
        // Opening the mailed link prepares the mail account; the next test shows that a login is
        // refused until this is done.
        Host.openMailedLink(server, mail);
        PsLoginActivity login = loginScreen(new Response());
        type(login, R.id.login_edit_account, mail);
        // The typed mail is carried over to the reset screen, which shows it as its account.
        login.findViewById(R.id.login_text_forgetpwd).performClick();
        Intent forgetIntent = shadowOf(login).peekNextStartedActivityForResult().intent;
        final ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        assertEquals(mail, text(forget, R.id.forget_edit_account));

        type(forget, R.id.forget_edit_verifycode, readCaptcha(forget, "mVerifyId", R.id.forget_image_verify));
        forget.findViewById(R.id.forget_button_reset).performClick();
        waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null);
        Intent resultIntent = shadowOf(forget).peekNextStartedActivityForResult().intent;
        ForgetResultActivity result = next(forget, ForgetResultActivity.class);
        assertEquals(mail, text(result, R.id.forgetsuccess_text_account));
        // The mailbox read from the server must now hold a message containing "resetpassword".
        assertTrue(Host.http(server.base() + "stub/mail?to=" + mail, null).contains("resetpassword"));

        // Results go back newest first: the result screen to the reset screen, then the reset
        // screen to login, which then shows the mail again.
        result.findViewById(R.id.forgetsuccess_button_login).performClick();
        shadowOf(forget).receiveResult(resultIntent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        shadowOf(login).receiveResult(forgetIntent, shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
        assertEquals(mail, text(login, R.id.login_edit_account));

        // With "find" false, the result screen hides its bottom info.
        ForgetResultActivity failed = Robolectric.buildActivity(ForgetResultActivity.class,
                new Intent().putExtra("find", false).putExtra("username", mail)).setup().get();
        assertEquals(View.GONE, failed.findViewById(R.id.forget_result_bottom_info).getVisibility());
    }

    @Test
    public void notActivatedMailAccountCanResendItsMail() throws Exception {
        String mail = "bob@example.com";
        register(mail, "pass1234");
        Response response = new Response();
        final PsLoginActivity login = loginScreen(response);
        type(login, R.id.login_edit_account, mail);
        type(login, R.id.login_edit_password, "pass1234");
        login.findViewById(R.id.login_button_login).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok) != null);
        assertEquals("This account is not activated yet.", text(login, R.id.login_text_error_right));
        // A snapshot of the mailbox, so the resend can be seen by the mailbox changing.
        String before = Host.http(server.base() + "stub/mail?to=" + mail, null);

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        waitFor(() -> !Host.http(server.base() + "stub/mail?to=" + mail, null).equals(before));
        Host.openMailedLink(server, mail);

        // After the link is opened, the same login succeeds and the screen finishes.
        login.findViewById(R.id.login_button_login).performClick();
        waitFor(() -> login.isFinishing());
        assertEquals(mail, response.result.getString("authAccount"));
    }

    @Test
    public void registrationOffersToResendTheMailOrToRetryTheSignIn() throws Exception {
        // The '+' and '.' in the mail force URL-encoding in the mailbox query; unencoded, '+'
        // would be read as a space. The password contains '&'.
        String mail = "li.na+news@example.org";
        final String mailbox = server.base() + "stub/mail?to=" + URLEncoder.encode(mail, "UTF-8");
        PsRegistAccountActivity regist = registerOnScreen(mail, "Tide&Moon5");
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok) != null);
        assertEquals("This account is not activated yet.", text(regist, R.id.regist_error));
        final String before = Host.http(mailbox, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.logout_content) != null);
        assertEquals("The activation mail was sent. Please open its link.", dialogText(R.id.logout_content));
        assertFalse(Host.http(mailbox, null).equals(before));

        // Clearing the toasts ensures "Registered." comes from this registration and not an
        // earlier one.
        ShadowToast.reset();
        final PsRegistAccountActivity phone = registerOnScreen(PHONE, "pass1234");
        waitFor(() -> "Registered.".equals(ShadowToast.getTextOfLatestToast()));
        int port = new URL(server.base()).getPort();
        // Stopping the server after the registration toast makes the follow-up step fail, which
        // brings up the unreachable-server dialog.
        server.stop();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok) != null);
        assertEquals("The server could not be reached. Please check the network.", dialogText(R.id.message));
        // A new server on the same port keeps the address the app already uses. The account is
        // registered again on it before OK retries.
        server = new AccountServer(port);
        server.start();
        register(PHONE, "pass1234");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        waitFor(() -> phone.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void termsOpenTheStandInsTermsPage() throws Exception {
        final PsLoginActivity login = loginScreen(new Response());
        login.findViewById(R.id.login_protocol).performClick();
        // The web view field is null until the terms are opened, so it is checked before its last
        // loaded URL.
        waitFor(() -> ReflectionHelpers.getField(login, "webView") != null
                && shadowOf((WebView) ReflectionHelpers.getField(login, "webView")).getLastLoadedUrl() != null);
        String url = shadowOf((WebView) ReflectionHelpers.getField(login, "webView")).getLastLoadedUrl();
        // Under zh-CN, the terms page comes from the server with lang=zh-CN, and fetching it must
        // answer 200.
        assertTrue(url, url.startsWith(server.base() + "wauthen/serviceterms/zh.html?lang=zh-CN"));
        assertTrue(Host.http(url, null).startsWith("200"));

        PsRegistAccountActivity regist = Robolectric.buildActivity(PsRegistAccountActivity.class).setup().get();
        // On the registration screen the same clause opens a dialog instead.
        regist.findViewById(R.id.clause).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.procotol_title) != null);
    }

    @Test
    public void menuOpensAboutAndStartsTheUpdateCheck() throws Exception {
        PsLoginActivity login = loginScreen(new Response());
        login.onOptionsItemSelected(new RoboMenuItem(R.id.abount));
        AboutActivity about = next(login, AboutActivity.class);
        // The about screen shows "4.2.1". Tapping the web link starts a browser view of that fixed
        // address.
        assertEquals("4.2.1", text(about, R.id.app_version));
        about.findViewById(R.id.app_web_url).performClick();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/account", browser.getDataString());

        login.onOptionsItemSelected(new RoboMenuItem(R.id.update));
        // The update menu item is judged only by SUS reporting that a version update started.
        assertTrue(com.lenovo.lps.sus.SUS.isVersionUpdateStarted());
    }

    @Test
    public void showPasswordTogglesTheRegisterPassword() {
        PsRegistAccountActivity regist = Robolectric.buildActivity(PsRegistAccountActivity.class).setup().get();
        EditText password = regist.findViewById(R.id.regist_pw);
        CheckBox show = regist.findViewById(R.id.check_pw_show);
        show.setChecked(true);
        // Only the variation bits under TYPE_MASK_VARIATION are compared, so the text class bits
        // in the input type do not matter.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
        show.setChecked(false);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
    }
}
