/*
 * Static helpers for upgrade files: getStorageDirectory builds the LSF_PUSH folder under external
 * storage only when isMounted reports it mounted, and clearUpgradeDirs empties and removes that
 * folder; getPackageName and getLanguage read a package name from an APK and the current locale.
 */
package com.lenovo.lsf.upgrade.ipc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;

import java.io.File;

public class UpgradeTools {
	
	private static final String UPGRADE_DIR = "LSF_PUSH";
	
	public static String getLanguage(Context context) {
		Configuration configuration = context.getResources().getConfiguration();
		// Locale strings use underscores, so en_US becomes the tag-style en-US.
		return configuration.locale.toString().replace('_', '-');
	}

	public static String getPackageName(Context context, String archiveFilePath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath, 1);

		String appPkgName = null;
		// The result stays null when the archive cannot be parsed, since getPackageArchiveInfo
		// then returns null.
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			appPkgName = appInfo.packageName;
		}

		return appPkgName;
	}
	
	public static boolean isMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)? true
                : false;
    }

    public static File getStorageDirectory() {
        File storageDirectory = null;
        if (isMounted()) {
            String storageDirectoryStr = Environment
                    .getExternalStorageDirectory()
                    + File.separator + UPGRADE_DIR;
            storageDirectory = new File(storageDirectoryStr);
        }
        return storageDirectory;
    }
    
    
    public static boolean clearUpgradeDirs(Context context) {
        File dir = getStorageDirectory();
        boolean deleteRet = false;
        if (dir != null) {
            File[] fList = dir.listFiles();
            // Returns false without deleting anything when storage is unmounted or the folder is
            // missing or empty; dir.delete only succeeds once every entry is gone, so a subfolder
            // that still has content keeps the folder in place.
            if (fList != null && fList.length > 0) {
                for (File f : fList) {
                    f.delete();
                }
                deleteRet = dir.delete();
            }
        }
        return deleteRet;
    }
}
