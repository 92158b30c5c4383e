/*
 * Shared account constants: the account type string and two parameter key names.
 */
package com.lenovo.lsf.util;

/**
 * 通用常量表
 */
public class Constants {

    /**
     * 账户类型
     */
    public final static String ACCOUNT_TYPE = "com.lenovo.lsf.account";
    public final static String PARAM_USERNAME = "username";
    public final static String PARAM_AUTHTOKEN_TYPE = "authtokenType";

}
