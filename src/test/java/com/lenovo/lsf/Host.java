package com.lenovo.lsf;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.lenovo.lsf.account.auth.AuthenticationService;
import com.lenovo.lsf.account.service.PsCaptServerToolkit;
import com.lenovo.lsf.account.service.PsUserServerToolkitL;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import server.AccountServer;

/**
 * The app's world in tests: the phone as it was installed (permissions, device id, no SIM) and the
 * account server stand-in that the app is pointed at by the lds.cfg setting.
 */
public final class Host {
    public static final String DEVICE_ID = "860000000000001";

    private Host() {
    }

    /** Records what the authenticator answers. */
    public static class Response extends IAccountAuthenticatorResponse.Stub {
        public Bundle result;

        @Override
        public void onResult(Bundle value) {
            result = value;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            throw new AssertionError(errorCode + " " + errorMessage);
        }
    }

    /** The authenticator, bound as the system binds it. */
    public static IAccountAuthenticator authenticator() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        Intent intent = new Intent("android.accounts.AccountAuthenticator");
        return IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthenticationService.class, intent).create().get().onBind(intent));
    }

    /**
     * The screen that the authenticator's addAccount answers for a realm, as the system asks for it;
     * the response records how that screen ends.
     */
    public static Intent addAccountScreen(Response response, boolean autoOneKey) throws Exception {
        Bundle options = new Bundle();
        options.putBoolean("auto_onekey_login", autoOneKey);
        authenticator().addAccount(response, "com.lenovo.lsf.account", "realm.example", null, options);
        Intent intent = response.result.getParcelable("intent");
        response.result = null;
        return intent;
    }

    /** Starts a new account server stand-in and points the app at it. */
    public static AccountServer start() throws Exception {
        AccountServer server = new AccountServer(0);
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId(DEVICE_ID);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        PackageInfo changer = new PackageInfo();
        changer.packageName = "com.lenovo.ChangeServerAddress";
        changer.applicationInfo = new ApplicationInfo();
        changer.applicationInfo.packageName = changer.packageName;
        changer.applicationInfo.dataDir = Files.createTempDirectory(changer.packageName).toString();
        shadowOf(app.getPackageManager()).installPackage(changer);
        File files = new File(changer.applicationInfo.dataDir, "files");
        files.mkdirs();
        FileWriter cfg = new FileWriter(new File(files, "lds.cfg"));
        cfg.write(server.base() + "\n");
        cfg.close();
        return server;
    }

    /** GETs (or POSTs, with a form) a URL of the stand-in; returns status and body as "200 body". */
    public static String http(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int b;
        while (in != null && (b = in.read()) >= 0) {
            body.write(b);
        }
        return status + " " + body.toString("UTF-8");
    }

    /** What a person reads off the captcha image of that id. */
    public static String captcha(AccountServer server, String id) throws IOException {
        return http(server.base() + "stub/captcha?t=" + id, null).substring(4);
    }

    /** Registers an account through the app's own request, with the captcha read off its image. */
    public static int register(AccountServer server, String name, String password) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        String id = "c" + System.nanoTime();
        PsCaptServerToolkit.captGetImage(app, id);
        return PsUserServerToolkitL.registerAccountNew(app, name, password, id, captcha(server, id), null);
    }

    /** Fails if a line the app logged holds that text. */
    public static void assertNotLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                throw new AssertionError(item.tag + ": " + item.msg);
            }
        }
    }

    /** Opens the link in the last mail to that address, as its reader would. */
    public static String openMailedLink(AccountServer server, String to) throws IOException {
        String mail = http(server.base() + "stub/mail?to=" + to, null);
        return http(mail.substring(mail.indexOf("http://")), null);
    }
}
