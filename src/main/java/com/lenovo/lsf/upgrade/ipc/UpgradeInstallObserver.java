/*
 * Logs an install result and, on success, deletes the named archive from the root of external
 * storage and clears the upgrade folders through UpgradeTools.
 */
package com.lenovo.lsf.upgrade.ipc;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.lenovo.lsf.upgrade.installer.PackageInstaller;

import java.io.File;

/**
 * Removes the archive and the upgrade folder once the archive is installed.
 */
public class UpgradeInstallObserver implements PackageInstaller.InstallObserver {

	private final Context mContext;
	private final String mApkName;

	public UpgradeInstallObserver(Context context, String apkName) {
		mContext = context;
		mApkName = apkName;
	}

	@Override
	public void onInstalled(String packageName, boolean succeeded) {
		Log.i("LenovoID_upgrade", packageName + " installed: " + succeeded);
		// On failure nothing is deleted, and the archive stays where it was.
		if (succeeded) {
			new File(Environment.getExternalStorageDirectory(), mApkName).delete();
			UpgradeTools.clearUpgradeDirs(mContext);
		}
	}
}
