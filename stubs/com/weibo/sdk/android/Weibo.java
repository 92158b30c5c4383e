/*
 * Stand-in for the Weibo SDK (a sign-in service, not available here): the app's key, callback url
 * and scope are taken and not needed, as SsoHandler signs in on the device.
 */
package com.weibo.sdk.android;

public class Weibo {
    private Weibo() {
    }

    public static Weibo getInstance(String appKey, String redirectUrl, String scope) {
        return new Weibo();
    }
}
