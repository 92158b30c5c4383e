/*
 * Declares the lookup of a device identifier for a given SIM slot.
 */
package com.lenovo.lsf.sdac;

import android.content.Context;

public interface IDeviceData {
  String getIMEI(Context context, int simId);
}
