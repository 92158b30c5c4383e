/*
 * Writes an APK file into a platform package-installer session and commits it, then tells every
 * registered observer the package name and whether it got that far. Callers add observers first,
 * then call instatll with the file path and the package name. When the name is null or the
 * permission is missing, it returns at once and no observer is told.
 */
package com.lenovo.lsf.upgrade.installer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Installs an archive without asking the user, where the app holds INSTALL_PACKAGES.
 */
public class PackageInstaller {

    private static final String TAG = "PackageInstaller";

    public interface InstallObserver {
        void onInstalled(String packageName, boolean succeeded);
    }

    private final Context mContext;
    /**
     * Observers are called in the order they were added, on the thread that runs instatll, and
     * none is ever removed.
     */
    private final List<InstallObserver> mObservers = new ArrayList<InstallObserver>();

    public PackageInstaller(Context context) {
        mContext = context;
    }

    public void addObserver(InstallObserver observer) {
        mObservers.add(observer);
    }

    /**
     * @return false where the app may not install by itself or the archive can't be read, so
     *         that the caller asks the user instead
     */
    public boolean instatll(String filePath, String packageName) {
        // The || stops at a null name, so the permission is then not checked and false comes back
        // before any observer hears of it.
        if (packageName == null || mContext.checkCallingOrSelfPermission(
                "android.permission.INSTALL_PACKAGES") != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        boolean succeeded = false;
        try {
            android.content.pm.PackageInstaller installer = mContext.getPackageManager().getPackageInstaller();
            android.content.pm.PackageInstaller.SessionParams params = new android.content.pm.PackageInstaller.SessionParams(
                    android.content.pm.PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setAppPackageName(packageName);
            int sessionId = installer.createSession(params);
            android.content.pm.PackageInstaller.Session session = installer.openSession(sessionId);
            InputStream in = new FileInputStream(filePath);
            // The whole file goes into the session under the name base.apk; offset 0 and length -1
            // leave its size undeclared up front.
            OutputStream out = session.openWrite("base.apk", 0, -1);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // fsync makes the written bytes durable in the session before the stream is closed and
            // the session committed.
            session.fsync(out);
            out.close();
            in.close();
            // commit hands the session to the system, which installs in the background and reports
            // through a broadcast of the INSTALL_COMMITTED action. The session id is also the
            // PendingIntent request code, so each install gets its own PendingIntent.
            session.commit(PendingIntent.getBroadcast(mContext, sessionId,
                    new Intent("com.lenovo.lsf.INSTALL_COMMITTED"), 0).getIntentSender());
            session.close();
            // succeeded therefore means the session was committed, not that the install has
            // finished; an exception at any step, such as a missing file, leaves it false.
            succeeded = true;
        } catch (Exception e) {
            Log.i(TAG, "install failed: " + e);
        }
        for (InstallObserver observer : mObservers) {
            observer.onInstalled(packageName, succeeded);
        }
        return succeeded;
    }
}
