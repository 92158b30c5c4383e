/*
 * Throttles the app's self-update check to once per interval of days: checkUpgrade compares
 * today's day number with a next-check day cached in mNextUpgradeDate and stored in
 * Settings.System, starts an SUS version update when due and background data is enabled, then
 * reschedules. The interval comes from a Settings.System key and defaults to 15 days. upgrade
 * starts an SUS update that ignores user settings unless SUS reports one already started.
 */
package com.lenovo.lsf.upgrade.lsf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.lenovo.lps.sus.SUS;
import com.lenovo.lsf.util.BackGroundDataBean;

/**
 * 自动更新
 */
public class UpgradeAPKManager {
    /**
     * 下次获取更新的默认的间隔日期
     */
    private static final int DEFAULT_INTERVAL_DATE = 15;
    /**
     * 设备下次更新日期
     */
    private static long mNextUpgradeDate = 0;

    private static final String TAG = "UpgradeAPKManager";

    /**
     * 间隔天数key
     */
    private static final String INTERVAL_DATE = "lsf_user_intervaldate";
    /**
     * 下次升级日期key
     */
    private static final String NEXT_UPGRAGE_DATE = "lsf_user_upgradedate";

    private UpgradeAPKManager() {
    }

    /**
     * 过滤各种升级的入口点
     *
     * @param context
     */
    public static void checkUpgrade(Context context) {
        Log.d(TAG, "checkUpgrade");

        // Whole days since the epoch in UTC, e.g. 1,700,000,000,000 ms gives 19675.
        long newCurrentDateDays = System.currentTimeMillis() / 24 / 3600 / 1000;

        // Zero means not yet loaded in this process; the stored value is read once and then kept
        // in memory.
        if (mNextUpgradeDate == 0) {
            int intervalDate = Settings.System.getInt(context.getContentResolver(),
                    INTERVAL_DATE, DEFAULT_INTERVAL_DATE);
            mNextUpgradeDate = Settings.System.getInt(context.getContentResolver(),
                    NEXT_UPGRAGE_DATE, 0);
            // No stored date: schedule the first check an interval ahead, e.g. day 19675 plus 15
            // gives 19690, so with the default interval the first call returns without an update.
            if (mNextUpgradeDate == 0) {
                mNextUpgradeDate = intervalDate + newCurrentDateDays;
                setNextUpgradeDate(context, mNextUpgradeDate);
            }
        }

        Log.d(TAG, "nextUpgradeDate ==  " + mNextUpgradeDate);
        Log.d(TAG, "newCurrentDateDays ==  " + newCurrentDateDays);

        if (mNextUpgradeDate > newCurrentDateDays) {
            return;
        }

        String backgrounddata = BackGroundDataBean.get("persist.backgrounddata.enable", "true");
        // When background data is off the date is not advanced, so every later call retries the
        // check.
        if ("true".equalsIgnoreCase(backgrounddata)) {
        	try {
                PackageManager pm = context.getPackageManager();
                String packagename = context.getPackageName();
                PackageInfo info = pm.getPackageInfo(packagename,
                        PackageManager.GET_SIGNATURES);
                SUS.AsyncStartVersionUpdateByPackageNameExt(context, packagename,
                        info.versionCode, null, 2);
                
                // Rescheduling happens only after the update request was issued; a
                // NameNotFoundException skips it.
                setNextUpgradeDate(context);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
		}
    }

    /**
     * 设置下次获取更新的日期
     *
     * @param context
     * @param nextUpgradeDate
     */
    private static synchronized void setNextUpgradeDate(Context context, long nextUpgradeDate) {
        // Any exception from the write is swallowed, leaving only the in-memory value.
        try {
            Settings.System.putLong(context.getContentResolver(), NEXT_UPGRAGE_DATE,
                    nextUpgradeDate);
        } catch (Exception e) {
        }
    }

    /**
     * 计算下次获取更新的日期
     *
     * @param context
     */
    private static synchronized void setNextUpgradeDate(Context context) {
        int intervalDate = Settings.System.getInt(context.getContentResolver(),
                INTERVAL_DATE, DEFAULT_INTERVAL_DATE);
        int currentDate = (int) (System.currentTimeMillis() / (24 * 60 * 60 * 1000));
        mNextUpgradeDate = currentDate + intervalDate;
        setNextUpgradeDate(context, mNextUpgradeDate);
    }

    public static synchronized void upgrade(Context context) {
        if (!SUS.isVersionUpdateStarted()) {
            SUS.AsyncStartVersionUpdate_IgnoreUserSettings(context);
        }
    }
}
