/*
 * Installs lsf.apk from the external storage root: beginUpgrade attaches an UpgradeInstallObserver
 * to a PackageInstaller, calls instatll with the path and the archive's package name, and on a
 * false result opens the file with the system package viewer.
 */
package com.lenovo.lsf.upgrade.ipc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.lenovo.lsf.upgrade.installer.PackageInstaller;

import java.io.File;

public class UpgradeLSF {
	private static UpgradeLSF upgradeLSF;
	
	private UpgradeLSF() {
	}
	
	public static UpgradeLSF getInstance() {
		return upgradeLSF == null ? (new UpgradeLSF()) : upgradeLSF;
	}

	public void beginUpgrade(Context mContext) {
		String apkName = "lsf.apk";
		PackageInstaller pi = new PackageInstaller(mContext);
		UpgradeInstallObserver installOvserver = new UpgradeInstallObserver(
				mContext, apkName);
		pi.addObserver(installOvserver);
		String filePathString = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/" + apkName;
		boolean installRet = pi.instatll(filePathString,
				UpgradeTools.getPackageName(mContext, filePathString));
		File file = new File(filePathString);
		if (!installRet) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the given Context is not an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			mContext.startActivity(intent);
		}
	}
}
