/*
 * Static helpers that read the account type's accounts and user data, and that record which keys
 * an account has allowed. hasPermission checks a fixed list held in sbSign, then a per-account
 * list kept in a private preferences file. storePermission appends to those per-account lists,
 * using the static bundle as an in-memory copy so that later appends build on earlier ones. Lists
 * are stored as ",a,b,", so looking up ",key," matches whole entries only.
 */
package com.lenovo.lsf.account.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

/**
 * 与认证项目相关的方法集合. 注意：新兼容代码，不要加入此类中，另起一类.
 */
public class AuthUser {

    /**
     * A comma-delimited list that starts and ends with a comma, so each entry can be found as
     * ",entry,". hasPermission allows keys in it for every account, before any account lookup.
     */
    private static StringBuffer sbSign;

    /**
     * In-memory copy of each account's stored list, keyed by account name. It lives as long as the
     * class, is filled lazily by storePermission, and is only ever appended to.
     */
    private static Bundle bundle;
    static {
        bundle = new Bundle();
        sbSign = new StringBuffer();
        sbSign.append(",");
        sbSign.append("b4ff3646c0993ca9" + ",");
        sbSign.append("e4f148e188d80813" + ",");
        sbSign.append("e1d5ad8632c59795" + ",");
        sbSign.append("5b4ffe7e09263c1b" + ",");
        sbSign.append("451a38f5aaa9849d" + ",");
        sbSign.append("27c691d026db1115" + ",");
        sbSign.append("f262f444404ea056" + ",");
        sbSign.append("15b9a5bd4cf140de" + ",");
        sbSign.append("85a100f00ba73577" + ",");
        sbSign.append("e4896c7347b5ba53" + ",");
        sbSign.append("ebc7d883a5f3b396" + ",");
        sbSign.append("f8ea99ebb3b3602f" + ",");
        sbSign.append("29ccd8ca635b052f" + ",");
        sbSign.append("b939ece453c4b3cf" + ",");
        sbSign.append("b1a80837f753e588" + ",");
        sbSign.append("a32485776e33dbf1" + ",");
        sbSign.append("9accc22c4883ea2a" + ",");
    }

    private AuthUser(Context context) {
    }

    /**
     * Returns the first account of the type, or null when there are none; the order comes from
     * AccountManager.
     */
    public static Account getAccount(Context context) {
        Account[] alluser = AccountManager.get(context).getAccountsByType("com.lenovo.lsf.account");
        if (alluser != null && alluser.length > 0) {
            return alluser[0];
        }
        return null;
    }

    /**
     * Matches the name exactly and case-sensitively, and the first hit wins. Returns null when
     * nothing matches, in which case the length log still runs.
     */
    public static Account getAccountByName(Context context, String username) {
        Account[] authAccounts = AccountManager.get(context).getAccountsByType(
                "com.lenovo.lsf.account");
        Log.d("RK_PUSHSDK", "HHHHHHHHHHH getLastAccount: accounts.length ==" + authAccounts.length);
        Account accountTemp = null;
        for (Account account : authAccounts) {
            if (account.name.equals(username)) {
                accountTemp = account;
                break;
            }
        }
        return accountTemp;
    }

    /**
     * Any exception from AccountManager is printed and reported as false instead of propagating.
     */
    public static boolean setUserData(Context context, String key, String value, Account account) {
        boolean bool = true;
        try {
            AccountManager.get(context).setUserData(account, key, value);
        } catch (Exception e) {
            e.printStackTrace();
            bool = false;
        }
        return bool;
    }

    /**
     * A null account falls back to the first account. Any exception, or a missing value, gives
     * null.
     */
    public static String getUserData(Context context, String key, Account account) {
        String value = null;
        try {
            if (account == null) {
                account = getAccount(context);
            }
            value = AccountManager.get(context).getUserData(account, key);
        } catch (Exception e) {
        }
        return value;
    }

    public static boolean hasPermission(Context context, String key, Account account) {
        boolean isAllowed = true;
        try {
            SharedPreferences xspf = context.getSharedPreferences("LenovoApkPermission",
                    Context.MODE_PRIVATE);
            Log.d("test", "HHHHHH hasPermission : bundle== " + bundle);
            Log.d("test", "HHHHHH hasPermission : key== " + key);
            // With key abc, the search string is ",abc,", so an entry abcd in the list does not
            // match.
            if (sbSign.indexOf("," + key + ",") >= 0) {
                return isAllowed;
            }
            // A null account means the first account. With no account at all, only keys in the
            // fixed list are allowed.
            if (account == null) {
                account = getAccount(context);
            }

            if (account == null) {
                return false;
            }
            if (xspf.contains(account.name)) {
                String permission = xspf.getString(account.name, null);
                if (permission != null) {
                    if (permission.indexOf("," + key + ",") >= 0) {
                        return isAllowed;
                    }
                }
            }
            // Reached when the account has no stored list or the key is not in it.
            isAllowed = false;
        } catch (Exception e) {
            isAllowed = false;
        }
        return isAllowed;
    }

    public static void storePermission(Context context, String key, Account account) {
        SharedPreferences xspf = context.getSharedPreferences("LenovoApkPermission",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor xspfEditor = xspf.edit();
        try {
            Log.d("test", "HHHHHH storePermission : bundle== " + bundle);
            Log.d("test", "HHHHHH storePermission : key== " + key);
            if (account == null)
                account = getAccount(context);
            if (account != null) {
                // The bundle is seeded from preferences the first time an account is seen, so
                // appends continue the persisted list instead of overwriting it. For example, a
                // stored ",a," plus key b gives ",a,b,". A key that is already present is appended
                // again.
                if (!bundle.containsKey(account.name) && xspf.contains(account.name)) {
                    bundle.putString(account.name, xspf.getString(account.name, null));
                }
                // A first key starts a new list wrapped in commas. Each write commits at once, and
                // any exception is dropped silently.
                if (!bundle.containsKey(account.name)) {
                    bundle.putString(account.name, "," + key + ",");
                    xspfEditor.putString(account.name, "," + key + ",");
                    xspfEditor.commit();
                } else {
                    String temp = bundle.getString(account.name);
                    bundle.putString(account.name, temp + key + ",");
                    xspfEditor.putString(account.name, temp + key + ",");
                    xspfEditor.commit();
                }
            }
        } catch (Exception e) {
        }
    }
}
