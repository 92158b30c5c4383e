/*
 * Reads a string meta-data value from the app's own manifest entry.
 */
package com.lenovo.lsf.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * 获取AndroidManifest.xml中的参数
 */
public class AppUtils {

    /*
     * 获取AndroidManifest.xml中的参数
     */
    public static String getLenovoMetaData(String dataName, Context contextNow) {
        // Never returns null: a missing meta-data bundle, a missing key, a value that
        // Bundle.getString cannot return as a String, or any exception all yield an empty string.
        String value;
        try {
            ApplicationInfo appInfo = contextNow.getPackageManager().getApplicationInfo(contextNow.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // 如果AndroidManifest中没有meta-data
            if(bundle == null) {
                value = "";
            }else {
                value = bundle.getString(dataName);

                if(value == null) {
                  value = "";
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only this case is logged; other exceptions fall through silently.
            Log.i("LsfDebug", "meta-data : DataName is not Found !");
            value = "";
            e.printStackTrace();
        } catch (Exception e) {
            value = "";
        }
        return value;
    }


}
