/*
 * Stand-in for the Weibo SDK's single sign-on (a sign-in service, not available here). The Weibo
 * user signed in on this device is kept in the device's preferences: the first sign-in makes one
 * with a random access token and uid, later ones give the same user. authorize answers at once.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
    private static final String EXPIRES_IN = "86400";
    private final Activity activity;

    public SsoHandler(Activity activity, Weibo weibo) {
        this.activity = activity;
    }

    public void authorize(WeiboAuthListener listener) {
        SharedPreferences device = activity.getSharedPreferences("weibo_device_user", Context.MODE_PRIVATE);
        if (!device.contains("uid")) {
            device.edit().putString("uid", String.valueOf(System.nanoTime() % 10000000000L))
                    .putString("access_token", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        Bundle values = new Bundle();
        values.putString("access_token", device.getString("access_token", null));
        values.putString("expires_in", EXPIRES_IN);
        values.putString("uid", device.getString("uid", null));
        listener.onComplete(values);
    }

    public void authorize(WeiboAuthListener listener, String packageName) {
        authorize(listener);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // authorize has already answered
    }
}
