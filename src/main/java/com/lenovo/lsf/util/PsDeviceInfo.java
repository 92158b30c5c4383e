/*
 * Gathers the device, OS, locale and app facts that requests carry, each through a static call
 * that takes a Context. Most values come straight from Build or the package manager. Lookups that
 * can throw are caught: the device id and the subscriber id then come back as null and the app
 * version as fixed text, so callers must accept null.
 */
package com.lenovo.lsf.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lenovo.lsf.sdac.DeviceDataImpl;

import java.util.Locale;

/**
 * The device facts that the requests send.
 */
public class PsDeviceInfo {

    private PsDeviceInfo() {
    }

    public static String getDeviceId(Context context) {
        try {
            // Asks DeviceDataImpl for slot 0; any exception gives null instead of ending the
            // request.
            return DeviceDataImpl.getInstance().getIMEI(context, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDeviceidType(Context context) {
        // The type, like the category below, is fixed text that does not depend on the context or
        // the device.
        return "imei";
    }

    public static String getDeviceCategory(Context context) {
        return "phone";
    }

    public static String getDeviceVendor(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getDeviceFamily(Context context) {
        return Build.BRAND;
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getOsSdkVersion(Context context) {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * The language in the form "zh-CN", or only "zh" where the locale names no country.
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        // A zh_CN locale gives zh-CN; a locale that holds only the language en gives en.
        return country.length() == 0 ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // When the lookup fails, this fixed text is returned, and getSource embeds it as it
            // would a real version.
            return "unkown";
        }
    }

    public static String getSource(Context context) {
        // For package com.example.app at version 1.2 this gives android:com.example.app-1.2.
        return "android:" + context.getPackageName() + "-" + getAppVersion(context);
    }

    public static String getSubscriberId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null service or any error from it gives null.
            return tm.getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean canWeiSsoLogin(Context context) {
        return isInstalled(context, "com.sina.weibo");
    }

    public static boolean canQQSsoLogin(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    /**
     * Whether a package is present depends only on whether the package manager finds it; only
     * NameNotFoundException is caught, so any other error propagates to the caller.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
