/*
 * Returns a device identifier for a SIM slot through a lazily created shared instance, trying
 * three sources in turn until one gives a non-empty value.
 */
package com.lenovo.lsf.sdac;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lenovo.lsf.util.ReflectUtils;

public class DeviceDataImpl implements IDeviceData
{
  private static IDeviceData instance =null;

  private DeviceDataImpl()
  {
  }

  public static IDeviceData getInstance()
  {
    if (instance == null) {
      instance = new DeviceDataImpl();
    }

    return instance;
  }

  /**
   * First takes the id that MultiSIMDeviceInfo reports for simId. Next it calls a
   * getDeviceIdGemini(int) method on TelephonyManager through reflection, ignoring any failure.
   * Last it falls back to the plain TelephonyManager.getDeviceId().
   */
  public String getIMEI(Context context, int simId)
  {
    MultiSIMDeviceInfo mdi = MultiSIMDeviceInfo.getInstance(context);
    String deviceId = mdi.getDeviceId(simId);

    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

    if ((deviceId == null) || (deviceId.length() == 0))
    {
      try
      {
        deviceId = (String)ReflectUtils.invoke(tm, "getDeviceIdGemini", new Class[] { Integer.TYPE }, simId);
      }
      catch (Exception e)
      {
      }
    }

    if ((deviceId == null) || (deviceId.length() == 0)) {
      deviceId = tm.getDeviceId();
    }
    return deviceId;
  }
}
