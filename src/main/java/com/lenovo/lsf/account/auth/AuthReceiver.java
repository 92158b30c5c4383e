/*
 * Reacts to a push-address-change broadcast by announcing a logged-out status and wiping stored
 * account data. Every other action is ignored. For the matching action, onReceive sends the status
 * broadcast at once. Then, on a new thread, it deletes two cached keys, empties the ldsCache
 * preferences through delAllValues, and removes every account of the account type. The thread
 * keeps this preference and account work off the receiver's own call.
 */
package com.lenovo.lsf.account.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.lenovo.lsf.account.service.PsPushUserData;
import com.lenovo.lsf.account.service.PsUserServerToolkitL;

import java.util.Iterator;
import java.util.Map;

public class AuthReceiver extends BroadcastReceiver {

    private static final String TAG = "AccSyncReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive  action == " + action);
        Log.d(TAG, "onReceive  bundle == " + intent.getExtras());
        // 推送地址变更时清除账户数据
        if ("com.lenovo.leos.pushengine.AddressChange".equals(action)) {
            // Status "1" is broadcast before any cleanup starts, so listeners hear of the change
            // whatever the background thread later does.
            Intent i = new Intent("android.intent.action.PUSHUSER_STATUS");
            i.putExtra("status", String.valueOf(1));
            context.sendBroadcast(i);
            // A final copy lets the anonymous Thread capture the context.
            final Context context1 = context;

            new Thread() {
                @Override
                public void run() {
                    PsPushUserData.delValue(context1, "DataCache", "weibo_key", null);
                    PsPushUserData.delValue(context1, "DataCache", "weibo_callback_url", null);

                    delAllValues(context1);
                    Account[] accounts = AccountManager.get(context1).getAccountsByType(
                            "com.lenovo.lsf.account");
                    for (Account account : accounts) {
                        PsUserServerToolkitL.removeLenovoAccount(context1, account);
                    }
                }
            }.start();
        }

    }

    /**
     * Returns true when the file is already empty, and otherwise the result of commit. Any
     * exception is printed and yields false. Keys are removed one by one from the snapshot taken
     * by getAll, and a single commit applies all of the removals.
     */
    private static boolean delAllValues(Context context) {

        boolean isDelSucess = false;
        Map<String, ?> m = null;

        try {
            SharedPreferences xspf = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = xspf.edit();
            m = xspf.getAll();
            if (m == null || m.isEmpty()) {
                return true;
            }

            Iterator<?> it = m.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> ety = (Map.Entry<?, ?>) it.next();
                String key = ety.getKey().toString();
                editor.remove(key);
            }
            isDelSucess = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDelSucess;
    }

}
