/*
 * Stand-in for the QQ SDK (a sign-in service, not available here). The QQ user signed in on this
 * device is kept in the device's preferences: the first sign-in makes one with a random openid and
 * access token, later ones give the same user. login answers at once.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private final Context context;
    private String accessToken;

    private Tencent(Context context) {
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        SharedPreferences device = context.getSharedPreferences("qq_device_user", Context.MODE_PRIVATE);
        if (!device.contains("openid")) {
            device.edit().putString("openid", UUID.randomUUID().toString().replace("-", "").toUpperCase())
                    .putString("access_token", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        accessToken = device.getString("access_token", null);
        try {
            JSONObject values = new JSONObject();
            values.put("openid", device.getString("openid", null));
            values.put("access_token", accessToken);
            values.put("expires_in", "7776000");
            listener.onComplete(values);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }

    public void logout(Context context) {
        accessToken = null;
    }
}
