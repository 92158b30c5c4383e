package com.lenovo.lsf.sdac;

import android.content.Context;

public interface IDeviceData {
  public abstract String getIMEI(Context paramContext, int paramInt);
}
