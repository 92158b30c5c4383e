/*
 * Stand-in for the Weibo SDK (a sign-in service, not available here): an error of its sign-in.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }
}
