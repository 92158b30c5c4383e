/*
 * Dispatches broadcasts by action string. SIM READY or ABSENT caches the device ID, and a
 * connectivity change starts PushAuthenService with ACT_CHECKNETWORK. The upgrade-check action,
 * which that service sends, runs UpgradeAPKManager. Guest mode turning on logs out the account
 * when status is 2, the serial-number broadcast caches the SN, and the boot-registration action
 * starts the service's registration path.
 */
package com.lenovo.lsf.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lenovo.lsf.account.auth.AuthUser;
import com.lenovo.lsf.account.service.PsAuthenServiceL;
import com.lenovo.lsf.account.service.PsLogUtil;
import com.lenovo.lsf.account.service.PsPushUserData;
import com.lenovo.lsf.account.service.PsUserServerToolkitL;
import com.lenovo.lsf.upgrade.lsf.UpgradeAPKManager;

public class PushServiceReceiver extends BroadcastReceiver {
	private static final String TAG = "RK_PUSHSETTING";
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
		if("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
			if (PsLogUtil.getDebugLevel(context) > 0) {
				Log.i(TAG, "Receive SIM_STATE_CHANGED intent");
			}
			String value = intent.getStringExtra("ss");
			// Only READY or ABSENT, matched case-insensitively, refresh the cache; other SIM
			// states are ignored.
			if(value != null && (value.equalsIgnoreCase("READY") || value.equalsIgnoreCase("ABSENT"))) {
				if (PsLogUtil.getDebugLevel(context) > 0) {
					Log.i(TAG, "Receive ICC STATE READY");
				}
				TelephonyManager mPhoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String imei = mPhoneManager.getDeviceId();
				// A null device ID leaves any previously cached value in place.
				if (imei != null) {
					PsPushUserData.setValue(context, "DataCache", "imei", imei, null);
				}
			}
		} else if("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
			if (PsLogUtil.getDebugLevel(context) > 0) {
				Log.i(TAG, "Receive CONNECTIVITY_CHANGED intent");
			}
			
			Intent serviceIntent = new Intent(context, PushAuthenService.class);
			serviceIntent.putExtra(PushAuthenService.ACTTYPE,
					PushAuthenService.ACT_CHECKNETWORK);
			// Passed along as an extra; the service still reads the live active network itself, so
			// it starts whether the change was a connect or a disconnect.
			boolean noConnectivity =
                    intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			serviceIntent.putExtra("noConnectivity", noConnectivity);
			context.startService(serviceIntent);
		} else if("android.intent.action.LENOVOID_CHECK_UPGREAD".equals(action)) {
			if (PsLogUtil.getDebugLevel(context) > 0) {
				Log.i(TAG, " ********************************************* Receive LENOVOID_CHECK_UPGREAD");
			}
			UpgradeAPKManager.checkUpgrade(context);
		} else if ("com.safecenter.broadcast.openGuestMode".equals(action)) {
			boolean state = intent.getBooleanExtra("state", false);
			if (state == true)
			{				
				// Logout runs only when the status is 2 and no logout is already in progress, so a
				// repeated guest-mode broadcast doesn't start a second one.
				if (PsAuthenServiceL.getStatus(context) == 2 && !PsUserServerToolkitL.isLogoutting) {
					PsUserServerToolkitL.logout(context,AuthUser.getAccount(context),true);
				}
				
			}
		} else if ("android.action.lenovo.RETURN_SN".equals(action)) {
			String mSn = intent.getStringExtra("SN");
			Log.d(TAG," --------- sn === " + mSn);
			PsPushUserData.setValue(context, "DataCache", "SN", mSn, null);
		}else if ("com.lenovo.lsf.LenovoID_Boot_Registered".equals(action)) {
			Log.d(TAG," Receive action com.lenovo.lsf.LenovoID_Boot_Registered ");
			// LENOVOID_BOOT_REGISTERED makes the service call checkNetwork(false), which may
			// register but sends no upgrade-check broadcast.
			Intent serviceIntent = new Intent(context, PushAuthenService.class);
			serviceIntent.putExtra(PushAuthenService.ACTTYPE,
					PushAuthenService.LENOVOID_BOOT_REGISTERED);
			context.startService(serviceIntent);
		}
	}

}
