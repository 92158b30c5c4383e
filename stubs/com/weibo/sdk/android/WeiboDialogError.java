/*
 * Stand-in for the Weibo SDK (a sign-in service, not available here): an error of its sign-in page.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
    public WeiboDialogError(String message) {
        super(message);
    }
}
