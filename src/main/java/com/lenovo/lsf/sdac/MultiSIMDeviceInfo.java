package com.lenovo.lsf.sdac;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lenovo.lsf.util.ReflectUtils;

/**
 * The device id of one SIM slot, where the platform tells it per slot.
 */
public class MultiSIMDeviceInfo {
  private final TelephonyManager tm;

  private MultiSIMDeviceInfo(Context context) {
    tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }

  public static MultiSIMDeviceInfo getInstance(Context context) {
    return new MultiSIMDeviceInfo(context);
  }

  public String getDeviceId(int simId) {
    return (String) ReflectUtils.invoke(tm, "getDeviceId", new Class[] { Integer.TYPE }, simId);
  }
}
