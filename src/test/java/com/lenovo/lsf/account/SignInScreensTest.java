package com.lenovo.lsf.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lsf.Host;
import com.lenovo.lsf.Host.Response;
import com.lenovo.lsf.R;
import com.lenovo.lsf.account.auth.AuthUser;
import com.lenovo.lsf.account.service.PsCaptServerToolkit;
import com.lenovo.lsf.account.service.PsUserServerToolkitL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.AccountServer;

/** The launcher and the sign-in screens, run as the system starts them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInScreensTest {
    private static final String PHONE = "13800138000";

    private AccountServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets the screens' background work and its answers on the main thread run until done holds. */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    private void register(String name, String password) throws Exception {
        String id = "c" + System.nanoTime();
        PsCaptServerToolkit.captGetImage(app, id);
        assertEquals(0, PsUserServerToolkitL.registerAccountNew(app, name, password, id, Host.captcha(server, id), null));
    }

    /** The login screen as the authenticator's addAccount asks for it, with the response it records. */
    private PsLoginActivity loginScreen(Response response) throws Exception {
        Host.authenticator().addAccount(response, "com.lenovo.lsf.account", "realm.example", null, new Bundle());
        Intent intent = response.result.getParcelable(AccountManager.KEY_INTENT);
        response.result = null;
        return Robolectric.buildActivity(PsLoginActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensLoginOrTheSignedInAccount() throws Exception {
        PsUserSettingActivity start = Robolectric.buildActivity(PsUserSettingActivity.class).setup().get();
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
        login.findViewById(R.id.login_button_login).performClick();
        waitFor(() -> login.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(PHONE, response.result.getString("authAccount"));
        assertEquals("com.lenovo.lsf.account", response.result.getString("accountType"));
        assertNotNull(response.result.getString("authtoken"));
        assertNotNull(AuthUser.getAccountByName(app, PHONE));
    }
}
