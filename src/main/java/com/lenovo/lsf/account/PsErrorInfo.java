/*
 * Turns a server error code string into a localized message from the app's string resources. The
 * code is compared case-insensitively against fixed values, and the first matching branch picks
 * the resource. Codes 100, 103 and 135 share one message. Any code not listed gets the same text
 * as "200".
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.res.Resources;

import com.lenovo.lsf.R;

public class PsErrorInfo {

    /**
     * A private constructor means the class can't be instantiated from outside, so it is used only
     * through its static method.
     */
    private PsErrorInfo()
    {
    }
    
    public static String getErrorString(Context context,String mErrorCode)
    {
        String mErrorString = null;
        Resources mResources = context.getResources();
        // Branches are tested top to bottom and the first match wins, so adding a code that
        // already appears earlier has no effect.
        if (mErrorCode.equalsIgnoreCase("-1"))
        {
            mErrorString = mResources.getString(R.string.psauthen_error1);
        } else if (mErrorCode.equalsIgnoreCase("101"))
        {
            mErrorString = mResources.getString(R.string.psauthen_error4);
        } else if (mErrorCode.equalsIgnoreCase("100")
                || mErrorCode.equalsIgnoreCase("103")
                || mErrorCode.equalsIgnoreCase("135"))
        {
            mErrorString = mResources.getString(R.string.psauthen_error3);
        } else if (mErrorCode.equalsIgnoreCase("105"))
        {
            mErrorString = mResources.getString(R.string.psauthen_error5);
        } else if (mErrorCode.equalsIgnoreCase("111"))
        {
            mErrorString = mResources.getString(R.string.psauthen_error6);
        } else if (mErrorCode.equalsIgnoreCase("151"))
        {
            mErrorString = mResources.getString(R.string.lenovouser_login_error6);
        } else if (mErrorCode.equalsIgnoreCase("200"))
        {
            mErrorString = mResources.getString(R.string.psauthen_error8);
        } else if (mErrorCode.equalsIgnoreCase("202"))
        {
            mErrorString = mResources.getString(R.string.psauthen_error2);
        } else if (mErrorCode.equalsIgnoreCase("204"))
        {
            mErrorString = mResources.getString(R.string.psauthen_error10);
        } else if (mErrorCode.equalsIgnoreCase("999"))
        {
            mErrorString = mResources.getString(R.string.psauthen_text20);
        } else if (mErrorCode.equalsIgnoreCase("121"))
        {
            mErrorString = mResources.getString(R.string.lenovouser_login_error13);
        } else
        {
            // This fallback reuses the "200" message, so a non-null code always yields a string.
            mErrorString = mResources.getString(R.string.psauthen_error8);
        }
        return mErrorString;
    }
}
