/*
 * Sends analytics events through the shared AnalyticsTracker: initAnalyticsTracker sets it up
 * once, trackEvent adds fixed extras and posts an event, and reviewNewTokenFormAPK records on a
 * background thread whether a token from the server counts as a getst failure or success.
 */
package com.lenovo.lsf.util;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AnalyticsDataHelper {

    /**
     * Last non-null token given to reviewNewTokenFormAPK, read by the thread that classifies it.
     */
    private static  String token=null;
    
    /**
     * 处理从服务器取到的新T
     * @param st
     * @param rid
     */
    public static void reviewNewTokenFormAPK(final Context context,String st,final String rid)
    {
    	if(st!=null)
    	{
    		token = st;
    		Thread th=new Thread(new Runnable() {
    			@Override
    			public void run() {
    		    	// Tokens starting with USS- or uss-, or equal to cancel ignoring case, are
    		    	// logged as get_st_r_f; any other as get_st_r_s, labelled with rid.
    		    	if (token.startsWith("USS-")||token.startsWith("uss-")||"cancel".equalsIgnoreCase(token)) {
    		    		trackEvent("lenovoid_getst", "get_st_r_f", rid, 0, new ParamMap(),context);
    					Log.i("LenovoID:","reviewNewTokenFormAPK----->uss");
    				}else {

        		    	trackEvent("lenovoid_getst", "get_st_r_s", rid, 0, new ParamMap(),context);
        		    	Log.i("LenovoID:","reviewNewTokenFormAPK----->RS");
    				}
    		    	Log.i("LsfDebug", "apk get a new token form server and I send Analytics ");
    			}
    		});
    		th.start();
    	}
	}
    //初始化
    public static void initAnalyticsTracker(Context context) {
		Log.i("LenovoID:","AnalyticsTracker initAnalyticsTracker::");
		if (!AnalyticsTracker.getInstance().isTrackerInitialized()) {
			AnalyticsTracker.getInstance().initialize(context);
		}
	}
    //发送事件到服务端
    public static void trackEvent(final String category, final String action,
			final String label, final int value, ParamMap params,Context context) {
		Log.i("LenovoID:","AnalyticsTracker trackEvent::");
        SimpleDateFormat simple=new SimpleDateFormat("yyyyMMdd");
        // Current local date as eight digits, year then month then day.
        String auto_v_code=simple.format(new Date());
        
        // Null params sends the bare event without the four extras; the label is also copied into
        // SPECIAL_CHANNEL.
        if (params != null) {
            params.putExtra("SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
            params.putExtra("SPECIAL_V_NAME", "APK."+PsDeviceInfo.getAppVersion(context));
            params.putExtra("SPECIAL_V_CODE", auto_v_code);
            params.putExtra("SPECIAL_CHANNEL", label);

			AnalyticsTracker.getInstance().trackEvent(category, action, label,
					value, params);
		} else {
			AnalyticsTracker.getInstance().trackEvent(category, action, label,
					value);
		}
	}

}
