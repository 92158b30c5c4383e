package com.lenovo.lsf.account.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class PsLogUtil {
	private PsLogUtil() {
	}

	public static int getDebugLevel(Context context) {
		// requests and replies are logged in debug builds only
		int debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 2 : 0;

		return debug;
	}
}
