package com.lenovo.lsf.account.service;

import android.content.Context;

public class PsLogUtil {
	private PsLogUtil() {
	}

	public static int getDebugLevel(Context context) {
		int debug = 2;

		return debug;
	}
}
