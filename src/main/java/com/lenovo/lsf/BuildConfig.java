package com.lenovo.lsf;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
