package com.lenovo.lsf.util;

import java.lang.reflect.Method;

/**
 * Calls vendor and hidden APIs that only some devices have; a call that can't be made gives null.
 */
public class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * Calls the static method of the class with that name.
     */
    public static Object invokeClass(String className, String methodName, Class<?>[] types, Object... args) {
        try {
            Method method = Class.forName(className).getMethod(methodName, types);
            return method.invoke(null, args);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Calls the method of the object.
     */
    public static Object invoke(Object target, String methodName, Class<?>[] types, Object... args) {
        if (target == null) {
            return null;
        }
        try {
            Method method = target.getClass().getMethod(methodName, types);
            return method.invoke(target, args);
        } catch (Throwable e) {
            return null;
        }
    }
}
