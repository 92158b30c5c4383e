package com.lenovo.lsf.util;

/**
 * Reads system properties, such as whether background data is enabled.
 */
public class BackGroundDataBean {

    private BackGroundDataBean() {
    }

    public static String get(String key, String def) {
        Object value = ReflectUtils.invokeClass("android.os.SystemProperties", "get",
                new Class[]{String.class, String.class}, key, def);
        return value == null ? def : (String) value;
    }
}
