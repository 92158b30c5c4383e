/*
 * Holds shared string keys: the token-type and username extra names, the account type that
 * Authenticator puts in its getAuthToken results, and the preferences file and key for the
 * first-quick-login flag.
 */
package com.lenovo.lsf.account.auth;

/**
 * Constants
 *
 */
public class Constants {

    /**
     * Authtoken type
     */
    public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";

    /**
     * Username
     */
    public static final String PARAM_USERNAME = "username";

    /**
     * Account Type
     */
    public static final String ACCOUNT_TYPE = "com.lenovo.lsf.account";

    /**
     * Same file name and key as Authenticator's private constants; both must stay equal to read
     * the same flag.
     */
    public static final String FRIST_FLAG = "frist_flag";

    public static final String FRIST_QUICK_LOGIN = "frist_quick_login";

    /**
     * Hide constructor
     */
    private Constants() {
    }
}
