package com.lenovo.lsf.account;

import static com.lenovo.lsf.account.SignInScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.Host;
import com.lenovo.lsf.WithStandIn;
import com.lenovo.lsf.Host.Response;
import com.lenovo.lsf.R;
import com.lenovo.lsf.account.auth.AuthUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

/** Weibo and QQ sign-in, through their SDK stand-ins and through the web sign-in, and binding. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartySignInTest extends WithStandIn {
    /**
     * The account that every binding in this class ties the third-party user to.
     */
    private static final String PHONE = "13800138000";

    @Before
    public void setUp() throws Exception {
        assertEquals(0, Host.register(server, PHONE, "pass1234"));
    }

    /**
     * Adds a package that has only a name to Robolectric's package manager, so the app finds the
     * third-party app installed. The SDK tests rely on this to skip the web page.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static PsLoginActivity loginScreen(Response response) throws Exception {
        // The sign-in outcome is written into the given Response, so callers read response.result
        // after the screen finishes.
        return Robolectric.buildActivity(PsLoginActivity.class, Host.addAccountScreen(response, false)).setup().get();
    }

    /** Clicks the button and waits for the screen it starts for a result. */
    private static Intent clickAndWaitForScreen(final Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        // The click may start the next screen asynchronously, so this polls until it appears. The
        // get call then removes it from the shadow's queue, so a later call sees the following
        // screen.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    private static AccountBindingActivity bindingScreen(Intent intent) {
        // Checks the target class before building, so a flow that opens the wrong screen fails
        // here with a clear mismatch.
        assertEquals(AccountBindingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AccountBindingActivity.class, intent).setup().get();
    }

    private static void bind(final AccountBindingActivity binding, String name, String password) throws Exception {
        ((EditText) binding.findViewById(R.id.account_binging_edit_account)).setText(name);
        ((EditText) binding.findViewById(R.id.account_binging_edit_password)).setText(password);
        final TextView error = binding.findViewById(R.id.text_error);
        // The error text is captured first so the wait can end on either outcome: the screen
        // finishing on success, or the error text changing on a refused bind.
        final String before = error.getText().toString();
        binding.findViewById(R.id.account_binding_ok).performClick();
        waitFor(() -> binding.isFinishing() || !before.equals(error.getText().toString()));
    }

    /** Signs in on the stand-in's web sign-in page; answers where the page sends the browser. */
    private String signInOnPage(String pageUrl, String login, String email) throws Exception {
        // Only spaces are escaped; the rest of the URL is sent exactly as the WebView loaded it.
        HttpURLConnection c = (HttpURLConnection) new URL(pageUrl.replace(" ", "%20")).openConnection();
        // Redirects are turned off so the 302 and its Location header can be read instead of being
        // followed.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        // The form body is not URL-encoded, so the login and email values must not need escaping.
        // An empty email is sent as "email=".
        c.getOutputStream().write(("login=" + login + "&email=" + email).getBytes("UTF-8"));
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    /** The web sign-in from the login screen: its page, the reply handed back, and the login screen's next step. */
    private void webSignIn(PsLoginActivity login, int button, String login3rd, String email) throws Exception {
        Intent pageIntent = clickAndWaitForScreen(login, button);
        ThirdLoginWebView page = Robolectric.buildActivity(ThirdLoginWebView.class, pageIntent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.base() + "wauthen/oauth?"));
        // Hands the page's redirect target to its WebViewClient as if the WebView were navigating
        // there. The page must then finish with a result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, signInOnPage(url, login3rd, email));
        assertTrue(page.isFinishing());
        // Delivers the page's result code and intent to the login screen. That screen decides the
        // next step: it opens the binding screen the first time, or finishes once this third-party
        // user is bound.
        shadowOf(login).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /**
     * Shared by the Weibo and QQ tests. The first sign-in must bind to PHONE. A second login
     * screen must then finish on the click alone, with the account name and a token.
     */
    private void sdkSignInBindsThenSignsInDirectly(String app3rd, int button) throws Exception {
        install(app3rd);
        Response response = new Response();
        PsLoginActivity login = loginScreen(response);
        Intent bindIntent = clickAndWaitForScreen(login, button);
        AccountBindingActivity binding = bindingScreen(bindIntent);
        bind(binding, PHONE, "pass1234");
        assertEquals(Activity.RESULT_OK, shadowOf(binding).getResultCode());
        // The binding screen's result reaches the login screen only through this call. After it,
        // the login screen must finish with PHONE in the response.
        shadowOf(login).receiveResult(bindIntent, Activity.RESULT_OK, shadowOf(binding).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(PHONE, response.result.getString("authAccount"));

        Response again = new Response();
        final PsLoginActivity second = loginScreen(again);
        // No binding screen is expected this time, so the test only waits for the screen to
        // finish.
        second.findViewById(button).performClick();
        waitFor(() -> second.isFinishing());
        assertEquals(PHONE, again.result.getString("authAccount"));
        assertNotNull(again.result.getString("authtoken"));
    }

    @Test
    public void weiboThroughItsSdkBindsOnceThenSignsIn() throws Exception {
        sdkSignInBindsThenSignsInDirectly("com.sina.weibo", R.id.login_sina_right);
    }

    @Test
    public void qqThroughItsSdkBindsOnceThenSignsIn() throws Exception {
        sdkSignInBindsThenSignsInDirectly("com.tencent.mobileqq", R.id.login_qq_right);
    }

    @Test
    public void webSignInOpensBindingThenSignsIn() throws Exception {
        PsLoginActivity login = loginScreen(new Response());
        webSignIn(login, R.id.login_sina_right, "alice", "");
        // After the web reply on the first visit, the login screen has started the binding screen
        // for result.
        Intent bindIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        AccountBindingActivity binding = bindingScreen(bindIntent);
        bind(binding, PHONE, "pass1234");
        assertEquals(Activity.RESULT_OK, shadowOf(binding).getResultCode());

        Response response = new Response();
        final PsLoginActivity second = loginScreen(response);
        // The same third-party user "alice" now finishes the login screen directly, with no
        // binding.
        webSignIn(second, R.id.login_sina_right, "alice", "");
        waitFor(() -> second.isFinishing());
        assertEquals(PHONE, response.result.getString("authAccount"));

        // A browsable view intent with the reply's scheme must resolve to no activity. The reply
        // therefore reaches the login screen only as ThirdLoginWebView's result.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("openapp.lenovoid://isbd=1&un=" + PHONE))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertTrue("only the app's own sign-in page hands the reply back",
                app.getPackageManager().queryIntentActivities(link, 0).isEmpty());
    }

    @Test
    public void newMailOfTheThirdPartyUserBecomesABoundAccount() throws Exception {
        PsLoginActivity login = loginScreen(new Response());
        // When the page sends an email, the binding screen must show it as the account name.
        // Pressing OK with no password entered finishes the screen and leaves an account under
        // that email.
        webSignIn(login, R.id.login_qq_right, "carol", "carol@example.com");
        AccountBindingActivity binding = bindingScreen(shadowOf(login).getNextStartedActivityForResult().intent);
        assertEquals("carol@example.com", ((TextView) binding.findViewById(R.id.binging_account_name)).getText().toString());
        binding.findViewById(R.id.account_binding_ok).performClick();
        waitFor(() -> binding.isFinishing());
        assertNotNull(AuthUser.getAccountByName(app, "carol@example.com"));
    }

    @Test
    public void bindingShowsItsErrorsAndForgotPasswordBringsTheNameBack() throws Exception {
        PsLoginActivity login = loginScreen(new Response());
        webSignIn(login, R.id.login_sina_right, "dave", "");
        Intent bindIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        AccountBindingActivity binding = bindingScreen(bindIntent);
        TextView error = binding.findViewById(R.id.text_error);

        // With both fields empty, the error appears right after the click, without any wait.
        binding.findViewById(R.id.account_binding_ok).performClick();
        assertEquals("Please enter the account name.", error.getText().toString());
        bind(binding, PHONE, "wrong99");
        assertEquals("Wrong account name or password.", error.getText().toString());

        // Registers a second phone and binds the same third-party token, taken from the binding
        // intent's accesstoken extra, to it over HTTP. The next bind to PHONE must then be
        // refused.
        assertEquals(0, Host.register(server, "13900139000", "pass5678"));
        String token = bindIntent.getStringExtra("accesstoken");
        assertTrue(Host.http(server.base() + "wauthen/phonebinding?msisdn=13900139000",
                "name=sina&accesstoken=" + token + "&regist=0&password=pass5678").startsWith("200"));
        bind(binding, PHONE, "pass1234");
        assertEquals("This third-party account is already bound to another account.", error.getText().toString());

        // Forgot-password opens ForgetPasswordActivity for result. The username it returns must
        // replace the account name field.
        binding.findViewById(R.id.binding_text_forgetpwd).performClick();
        Intent forget = shadowOf(binding).getNextStartedActivityForResult().intent;
        assertEquals(ForgetPasswordActivity.class.getName(), forget.getComponent().getClassName());
        shadowOf(binding).receiveResult(forget, Activity.RESULT_OK, new Intent().putExtra("username", "13700137000"));
        assertEquals("13700137000", ((EditText) binding.findViewById(R.id.account_binging_edit_account)).getText().toString());
    }
}
