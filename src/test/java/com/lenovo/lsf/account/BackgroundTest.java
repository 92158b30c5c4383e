/*
 * Drives the app's background jobs through Robolectric. Broadcasts are sent to the application and
 * the main looper is drained so the receivers run; any service a receiver starts is then built and
 * started by hand. The tests cover the update-check date kept in system settings, values cached
 * under "DataCache", sign-out on guest mode, clearing caches and accounts on an address change,
 * and the install screen the authenticator opens. Every test works on `app` and `server` from
 * WithStandIn. `newProcess` resets a static so a test can act as if the process had restarted.
 */
package com.lenovo.lsf.account;

import static com.lenovo.lsf.account.SignInScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.lenovo.lsf.Host;
import com.lenovo.lsf.WithStandIn;
import com.lenovo.lsf.Host.Response;
import com.lenovo.lsf.account.auth.AuthUser;
import com.lenovo.lsf.account.service.PsPushUserData;
import com.lenovo.lsf.account.service.PsUserServerToolkitL;
import com.lenovo.lsf.dispatch.DispatchAgent.PsServerInfo;
import com.lenovo.lsf.upgrade.lsf.UpgradeAPKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** The jobs that start from broadcasts and from the authenticator, without a screen. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends WithStandIn {
    private static final String PHONE = "13800138000";

    /**
     * Robolectric queues broadcast delivery on the main looper, so the receivers run only when it
     * is idled; without that, the caller's assertions would run before any receiver.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the broadcast and runs the PushAuthenService it starts; answers whether it stopped itself. */
    private boolean networkUp() {
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The assertion fails at once if the receiver started some other service. The same intent
        // is then handed to the built service, so it sees the receiver's action and extras.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PushAuthenService.class.getName(), start.getComponent().getClassName());
        // Robolectric never runs a started service by itself, so it is created here and given one
        // start command with flags 0 and start id 1.
        ServiceController<PushAuthenService> service = Robolectric.buildService(PushAuthenService.class, start).create();
        service.startCommand(0, 1);
        // Lets work the service posted to the main thread finish before checking whether it called
        // stopSelf.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(service.get()).isStoppedBySelf();
    }

    /**
     * Finds the update check only by an exact log line under the tag "SUS". Any change to that
     * text, including the numbers in it, makes this return false.
     */
    private boolean updateStarted() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SUS")) {
            if (item.msg.equals("update check started for com.lenovo.lsf 421 mode 2")) {
                return true;
            }
        }
        return false;
    }

    /** The app's process as it starts anew, with what it keeps only in memory forgotten. */
    private static void newProcess() {
        // Zeroing the static next-upgrade date drops what an earlier step kept in memory. The next
        // check then behaves as in a freshly started process, while the settings value stays as it
        // is.
        ReflectionHelpers.setStaticField(UpgradeAPKManager.class, "mNextUpgradeDate", 0L);
    }

    @Test
    public void networkUpChecksForAnUpdateOnceItsDateHasCome() {
        // Today as whole days since the epoch: milliseconds divided by 86,400,000. For example,
        // 1,700,000,000,000 ms gives day 19675.
        long today = System.currentTimeMillis() / 86400000L;
        newProcess();
        // With no stored date, the service stops itself and starts no check. It stores a date 15
        // days ahead, so for day 19675 the setting becomes 19690.
        assertTrue(networkUp());
        assertFalse(updateStarted());
        assertEquals(today + 15, Settings.System.getLong(app.getContentResolver(), "lsf_user_upgradedate", 0));

        // Writing today into the setting makes the check due. newProcess again ensures the due
        // date can only come from the setting.
        Settings.System.putLong(app.getContentResolver(), "lsf_user_upgradedate", today);
        newProcess();
        // With background data switched off through the system property, the due check still does
        // not start. The return of networkUp is ignored here.
        ShadowSystemProperties.override("persist.backgrounddata.enable", "false");
        networkUp();
        assertFalse(updateStarted());

        // Switching it back on lets the same due date start the check, and the stored date moves
        // on again to today plus 15.
        ShadowSystemProperties.override("persist.backgrounddata.enable", "true");
        networkUp();
        assertTrue(updateStarted());
        assertEquals(today + 15, Settings.System.getLong(app.getContentResolver(), "lsf_user_upgradedate", 0));
    }

    @Test
    public void simReadyAndSerialNumberAreStored() {
        // A SIM-ready broadcast, with "READY" in the "ss" extra, stores the device id under
        // "imei"; a serial-number broadcast stores its "SN" extra under "SN".
        broadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "READY"));
        assertEquals(Host.DEVICE_ID, PsPushUserData.getValue(app, "DataCache", "imei", null));
        broadcast(new Intent("android.action.lenovo.RETURN_SN").putExtra("SN", "SN0042"));
        assertEquals("SN0042", PsPushUserData.getValue(app, "DataCache", "SN", null));
    }

    @Test
    public void guestModeLogsTheAccountOut() throws Exception {
        Host.register(server, PHONE, "pass1234");
        String tgt = PsUserServerToolkitL.loginUser(app, PHONE, "pass1234", true, false);
        // Guest mode with state false must leave the signed-in account in place.
        broadcast(new Intent("com.safecenter.broadcast.openGuestMode").putExtra("state", false));
        assertTrue(AuthUser.getAccountByName(app, PHONE) != null);

        // State true removes the account and also ends the ticket on the server: renewing the
        // earlier tgt now answers with the code USS-0120.
        broadcast(new Intent("com.safecenter.broadcast.openGuestMode").putExtra("state", true));
        assertNull(AuthUser.getAccountByName(app, PHONE));
        assertTrue(Host.http(server.base() + "authen/1.2/tgt/renew", "lpsutgt=" + tgt).contains("USS-0120"));
    }

    @Test
    public void addressChangeClearsTheCachesAndRemovesTheAccounts() throws Exception {
        Host.register(server, PHONE, "pass1234");
        PsUserServerToolkitL.loginUser(app, PHONE, "pass1234", true, false);
        // Seeds a cached key and checks that server info has an "lds" entry, so the clearing below
        // can be observed.
        PsPushUserData.setValue(app, "DataCache", "weibo_key", "key-sina", null);
        assertTrue(PsServerInfo.getValue(app, "lds") != null);

        broadcast(new Intent("com.lenovo.leos.pushengine.AddressChange"));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast the app sent is checked: it must be PUSHUSER_STATUS with status
        // "1".
        Intent status = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.PUSHUSER_STATUS", status.getAction());
        assertEquals("1", status.getStringExtra("status"));
        // Account removal finishes in the background, so the test polls for it before checking the
        // caches.
        waitFor(() -> AuthUser.getAccountByName(app, PHONE) == null);
        assertNull(PsPushUserData.getValue(app, "DataCache", "weibo_key", null));
        assertNull(PsServerInfo.getValue(app, "lds"));
    }

    @Test
    public void checkEnvironmentOpensTheInstallScreenForTheArchive() throws Exception {
        // Runs the same checks through both authenticator entry points, addAccount and
        // getAuthToken, each with "checkEnvironment" set to "valid".
        for (boolean addAccount : new boolean[] {true, false}) {
            Bundle options = new Bundle();
            options.putString("checkEnvironment", "valid");
            Response response = new Response();
            if (addAccount) {
                Host.authenticator().addAccount(response, "com.lenovo.lsf.account", null, null, options);
            } else {
                Host.authenticator().getAuthToken(response, new android.accounts.Account(PHONE, "com.lenovo.lsf.account"),
                        "realm.example", options);
            }
            // The APK view of lsf.apk on external storage must be started directly, not returned
            // to the caller through the response's KEY_INTENT.
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(new File(Environment.getExternalStorageDirectory(), "lsf.apk").getPath(), install.getData().getPath());
            assertFalse(response.result.containsKey(AccountManager.KEY_INTENT));
        }
    }
}
