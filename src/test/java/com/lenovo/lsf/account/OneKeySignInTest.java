/*
 * Exercises SMS one-key sign-in on a simulated phone in the zh-CN locale. Before each test, setUp
 * makes the SIM ready with a set operator and clears the last sent SMS. deliverSms waits for the
 * app's outgoing text and posts it to the server's stub/sms endpoint so the server can complete
 * the flow. The tests cover the login screen, a KeyLoginActivity that signs in unprompted and its
 * refusals, binding a third-party user, and boot registration through PushAuthenService. Results
 * are read from the Response that Host.addAccountScreen ties to the screen, from accounts found by
 * AuthUser, and from the notification text.
 */
package com.lenovo.lsf.account;

import static com.lenovo.lsf.account.SignInScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.lenovo.lsf.Host;
import com.lenovo.lsf.WithStandIn;
import com.lenovo.lsf.Host.Response;
import com.lenovo.lsf.R;
import com.lenovo.lsf.account.auth.AuthUser;
import com.lenovo.lsf.util.Box;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

/** SMS one-key sign-in and registration on a phone with a SIM, in zh-CN, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class OneKeySignInTest extends WithStandIn {
    /**
     * deliverSms sends the SMS as coming from this number, and the tests expect the created
     * account to carry the same name.
     */
    private static final String PHONE = "13800138000";

    /**
     * Its shadow sets the SIM state and operator; individual tests change both to reach the
     * refusal and failure paths.
     */
    private TelephonyManager phone;

    @Before
    public void setUp() throws Exception {
        phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setSimOperator("46001");
        // Clearing the last sent message makes deliverSms wait for a message sent during this
        // test.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    /** Waits for the SMS the phone sends and hands it to the stand-in as the network would. */
    private void deliverSms() throws Exception {
        final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Polls until the app has sent a text.
        waitFor(() -> sms.getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        // Clearing the message right away means a later deliverSms in the same test waits for a
        // new message rather than reusing this one.
        sms.clearLastSentTextMessageParams();
        // The body is URL-encoded because it travels as a form field; an answer starting with
        // "200" means the server took the message.
        assertTrue(Host.http(server.base() + "stub/sms", "from=" + PHONE + "&to=" + sent.getDestinationAddress()
                + "&body=" + URLEncoder.encode(sent.getText(), "UTF-8")).startsWith("200"));
    }

    private CharSequence lastNotificationText() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification in the shadow manager's list; these tests treat it as the
        // one just posted.
        Notification last = shadowOf(nm).getAllNotifications().get(0);
        return last.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void loginScreenSignsInThePhoneBySms() throws Exception {
        Response response = new Response();
        final PsLoginActivity login = Robolectric.buildActivity(PsLoginActivity.class,
                Host.addAccountScreen(response, false)).setup().get();
        // The tap sends the SMS that deliverSms forwards. The screen finishes only after the
        // sign-in completes, which fills the response.
        login.findViewById(R.id.login_phoneloginin_button).performClick();
        deliverSms();
        waitFor(() -> login.isFinishing());

        assertEquals(PHONE, response.result.getString("authAccount"));
        assertNotNull(AuthUser.getAccountByName(app, PHONE));
        // The notification must start with "Your password: ". The remainder is the password, which
        // is then checked with Host.assertNotLogged.
        assertTrue(String.valueOf(lastNotificationText()), String.valueOf(lastNotificationText()).startsWith("Your password: "));
        Host.assertNotLogged(String.valueOf(lastNotificationText()).substring("Your password: ".length()));
    }

    @Test
    public void loginScreenTimesOutWithoutDeliveryAndRefusesInAirplaneMode() throws Exception {
        final PsLoginActivity login = Robolectric.buildActivity(PsLoginActivity.class, Host.addAccountScreen(new Response(), false)).setup().get();
        login.findViewById(R.id.login_phoneloginin_button).performClick();
        final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The SMS is sent but never delivered, so the screen has to give up on its own.
        waitFor(() -> sms.getLastSentTextMessageParams() != null);
        TextView error = login.findViewById(R.id.login_text_error_left);
        // Each round sleeps 20 ms of real time so background threads can run, then advances the
        // main looper by one simulated second. The loop allows up to 300 seconds and stops as soon
        // as an error is shown.
        for (int second = 0; second < 300 && error.getText().length() == 0; second++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("Registration took too long. Please try again.", error.getText().toString());

        // With airplane mode on, the same tap is refused at once with a toast, so no waiting is
        // needed.
        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        login.findViewById(R.id.login_phoneloginin_button).performClick();
        assertEquals("Please turn off airplane mode first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyLoginSignsInWithoutATap() throws Exception {
        Response response = new Response();
        // With the second argument true, the screen starts the sign-in during setup, so there is
        // no click before deliverSms.
        ActivityController<KeyLoginActivity> controller = Robolectric.buildActivity(KeyLoginActivity.class,
                Host.addAccountScreen(response, true)).setup();
        final KeyLoginActivity key = controller.get();
        deliverSms();
        waitFor(() -> key.isFinishing());
        Bundle result = response.result;
        assertEquals(PHONE, result.getString("authAccount"));
        assertNotNull(result.getString("authtoken"));
        // After the screen is torn down, its "timer" field is read by reflection. Timer.schedule
        // throws IllegalStateException once a Timer is cancelled, so the assertion shows that
        // teardown cancels it.
        controller.pause().stop().destroy();
        Timer ticker = ReflectionHelpers.getField(key, "timer");
        assertThrows("the screen's ticker stops with it", IllegalStateException.class,
                () -> ticker.schedule(new TimerTask() {
                    public void run() {
                    }
                }, 0));
    }

    @Test
    public void keyLoginRefusesWithoutSimInAirplaneModeOrAfterTenADayAndStopsThere() throws Exception {
        // Three rounds, each with one cause of refusal: round 0 has no SIM, round 1 has airplane
        // mode on, and round 2 sets the day's one-key count to 10.
        for (int refusal = 0; refusal < 3; refusal++) {
            shadowOf(phone).setSimState(refusal == 0 ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
            Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, refusal == 1 ? 1 : 0);
            Settings.System.putInt(app.getContentResolver(), Box.getOneKeyLoginTimesKeyInOneDay(), refusal == 2 ? 10 : 0);
            Response response = new Response();
            KeyLoginActivity key = Robolectric.buildActivity(KeyLoginActivity.class,
                    Host.addAccountScreen(response, true)).create().get();
            assertTrue(key.isFinishing());
            assertEquals("USS-999", response.result.getString(AccountManager.KEY_ERROR_CODE));
            // A refusal leaves the day's count as it was, so it stays 10 in round 2 and 0 in the
            // others.
            assertEquals(refusal == 2 ? 10 : 0, Box.getOnkeyLoginTimes(app));
        }
        Settings.System.putInt(app.getContentResolver(), Box.getOneKeyLoginTimesKeyInOneDay(), 0);
        // With the count back at 0 and the locale switched to en-US, a screen built without an
        // intent still finishes in create and the count stays 0.
        RuntimeEnvironment.setQualifiers("en-rUS");
        assertTrue(Robolectric.buildActivity(KeyLoginActivity.class).create().get().isFinishing());
        assertEquals(0, Box.getOnkeyLoginTimes(app));
    }

    @Test
    public void bindingScreenBindsTheThirdPartyUserByTheirPhone() throws Exception {
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        // The login_sina flow is run with a package of that name installed. The screen is then
        // expected to start, for a result, the activity that becomes AccountBindingActivity here.
        shadowOf(app.getPackageManager()).installPackage(weibo);
        final PsLoginActivity login = Robolectric.buildActivity(PsLoginActivity.class, Host.addAccountScreen(new Response(), false)).setup().get();
        login.findViewById(R.id.login_sina).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent bindIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        final AccountBindingActivity binding = Robolectric.buildActivity(AccountBindingActivity.class, bindIntent).setup().get();
        // The binding screen shows "This phone's number" as the account name rather than a typed
        // one.
        assertEquals("This phone's number", ((TextView) binding.findViewById(R.id.binging_account_name)).getText().toString());

        binding.findViewById(R.id.account_binding_ok).performClick();
        deliverSms();
        waitFor(() -> binding.isFinishing());
        // The binding returns RESULT_OK and the number the SMS came from as "username".
        assertEquals(Activity.RESULT_OK, shadowOf(binding).getResultCode());
        assertEquals(PHONE, shadowOf(binding).getResultIntent().getStringExtra("username"));
    }

    @Test
    public void bootRegistrationSignsInThePhoneOrNotifiesTheFailure() throws Exception {
        // The setting is set to 1 before the broadcast; the receiver is then expected to start
        // PushAuthenService, which the test runs by hand.
        Settings.System.putInt(app.getContentResolver(), "LenovoID_Boot_Registered", 1);
        app.sendBroadcast(new Intent("com.lenovo.lsf.LenovoID_Boot_Registered"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PushAuthenService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(PushAuthenService.class, start).create().startCommand(0, 1);
        deliverSms();
        // Waits until both the account exists and the success notification is shown, since either
        // may come last.
        waitFor(() -> AuthUser.getAccountByName(app, PHONE) != null
                && "This phone's number is registered and signed in.".equals(String.valueOf(lastNotificationText())));

        // Second run: the operator is changed, the boot flag is set again, and both boot counters
        // are put back to 0. The operator is then the only difference from the first run, and
        // start id 2 is used; this run is expected to end in a failure notification.
        shadowOf(phone).setSimOperator("310260");
        Settings.System.putInt(app.getContentResolver(), "LenovoID_Boot_Registered", 1);
        Settings.System.putInt(app.getContentResolver(), PushAuthenService.BOOT_REGISTED_TIMES, 0);
        Settings.System.putLong(app.getContentResolver(), PushAuthenService.NEXT_BOOT_REGISTED_TIME, 0);
        Robolectric.buildService(PushAuthenService.class, start).create().startCommand(0, 2);
        waitFor(() -> "Registering this phone's number failed.".equals(String.valueOf(lastNotificationText())));
    }
}
