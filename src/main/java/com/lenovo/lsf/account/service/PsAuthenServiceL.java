/*
 * Reports whether a user is signed in by reading the IsLogon flag from PsPushUserData with no
 * account.
 */
package com.lenovo.lsf.account.service;

import android.content.Context;
import android.util.Log;

public class PsAuthenServiceL {
	private static final String TAG = "RK_PUSHSDK";
	public static final int LENOVOUSER_OFFLINE = 1; // LENOVOUSER status : not
													// logged
	public static final int LENOVOUSER_ONLINE = 2; // LENOVOUSER status : logged

	private PsAuthenServiceL() {
	}

	/**
	 * An absent flag or 0 gives LENOVOUSER_OFFLINE, and any other integer, e.g. "1", gives
	 * LENOVOUSER_ONLINE. A non-numeric value makes Integer.valueOf throw, and that exception is
	 * not caught here.
	 */
	public static int getStatus(Context context) {
		int status = PsAuthenServiceL.LENOVOUSER_OFFLINE;
		String isLogonStr = PsPushUserData.getValue(context,
				"LenovoUser", "IsLogon", null);
		Log.i(TAG, "isLogon: " + isLogonStr);
		int isLogon = 0;

		if (isLogonStr != null) {
			isLogon = Integer.valueOf(isLogonStr);
		}
		if (isLogon == 0) {
		} else {
			status = PsAuthenServiceL.LENOVOUSER_ONLINE;
		}
		return status;
	}
}
