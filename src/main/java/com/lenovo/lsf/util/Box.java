/*
 * Device and account helpers for the login flow: isSimReady decides whether any SIM is usable by
 * falling back from TelephonyManager to ToolKit IMSI lookups and then to a multi-SIM class reached
 * by reflection; other methods read airplane mode and a per-day one-key login counter from
 * Settings.System, check user name formats, and show a one-button dialog.
 */
package com.lenovo.lsf.util;

import android.app.AlertDialog;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.lsf.R;
import com.lenovo.lsf.account.ToolKit;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Box {

    private static final String TAG = "Box";

    /**
     * Slot indexes passed to ToolKit.getIMSI and to the reflected per-slot methods.
     */
    private static final int GEMINI_SIM_1 = 0;
    private static final int GEMINI_SIM_2 = 1;

    /**
     * Class and static factory method looked up by ReflectUtils for the multi-SIM fallback.
     */
    private static final String KEY_INVOCK_CLASS = "android.provider.MultiSIMUtils";
    private static final String KEY_INVOCK_INIT_METHOD = "getDefault";


    /**
     * Check if sim card is ready
     * @param context Application context
     * @return true if sim is ready, otherwise, false
     */
    public static boolean isSimReady(Context context) {
        TelephonyManager mgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Each check returns true at the first sign of a SIM: default state READY, then a
        // non-empty IMSI in slot 0, then in slot 1.
        if (mgr.getSimState() != TelephonyManager.SIM_STATE_READY) {
            String subscriberID1 = ToolKit.getIMSI(context, GEMINI_SIM_1);
            String subscriberID2 = ToolKit.getIMSI(context, GEMINI_SIM_2);
            if((subscriberID1 == null) || subscriberID1.equals(""))
            {
                if((subscriberID2 == null) || subscriberID2.equals(""))
                {
                                   // Fall back to the vendor multi-SIM API via reflection
                                   Object radioMultiSIMUtils = ReflectUtils.invokeClass(KEY_INVOCK_CLASS,KEY_INVOCK_INIT_METHOD,
                                                                                            new Class[]{Context.class},
                                                                                            context);
                                   // -1 never equals SIM_STATE_READY, so a missing class or failed
                                   // call leaves both states unready and the method returns false.
                                   int simState1 = -1;
                                   int simState2 = -1;
                                   if(radioMultiSIMUtils != null){
	                                   try{
	                                	   simState1=(Integer)ReflectUtils.invoke(radioMultiSIMUtils, "getSimState", new Class[]{int.class}, GEMINI_SIM_1);
	                                	   simState2=(Integer)ReflectUtils.invoke(radioMultiSIMUtils, "getSimState", new Class[]{int.class}, GEMINI_SIM_2);
	                                   }catch(Exception e){}
                                   }
                                   Log.i("LsfDebug", "SimState:::::" + simState1 + "------" + simState2);
                                   // Slot 1 is only examined when slot 0 is not READY; a READY
                                   // slot 0 with an empty subscriber id ends in false.
                                   if(simState1 == TelephonyManager.SIM_STATE_READY){
                                	   String imsi1 = (String) ReflectUtils.invoke(radioMultiSIMUtils, "getSubscriberId", new Class[]{int.class}, GEMINI_SIM_1);
                                	   if(imsi1!= null && !imsi1.equals("")){
                                		   Log.i("LsfDebug","imei1----->"+imsi1);
                                		   return true;
                                	   }
                                   }else if(simState2 == TelephonyManager.SIM_STATE_READY){
                                	   String imsi2 = (String) ReflectUtils.invoke(radioMultiSIMUtils, "getSubscriberId", new Class[]{int.class}, GEMINI_SIM_2);
                                	   if(imsi2 != null && !imsi2.equals("")){
                                		   Log.i("LsfDebug","imei2----->"+imsi2);
                                		   return true;
                                	   }
                                   }
                                   return false;
                }
                else
                {
                    return true;
                }
            }
            else
            {
                 return true;
            }

        }
        else {
            return true;
        }
    }


    /**
	 * Check the airplane mode.
	 * <p>
	 * It is a system API.
	 * <p>
	 * Need permission: android.permission.READ_SETTINGS
	 *
	 * @param context
	 * @return true if airplane is on.
	 */
	public static boolean isAirplaneModeOn(Context context) {
        // An absent setting reads as 0, so airplane mode counts as off; any non-zero value means
        // on.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

    /**
     * 一天内当前用户进行一键登录成功的次数
     *
     * @param context
     * @return int次
     */
    public static int getOnkeyLoginTimes(Context context) {
        // The key changes each day, so the count starts again from 0 on a new day.
        return Settings.System.getInt(context.getContentResolver(), getOneKeyLoginTimesKeyInOneDay(), 0);
    }

    /**
     * 一天内当前用户进行一键登录成功的Key,用于数据库
     * 名字以年月日来作为KEY的不同区分同一天和不同天
     */
    public static String getOneKeyLoginTimesKeyInOneDay() {
        // Year, zero-based month and day of month are appended as plain numbers with no padding or
        // separators.
        Calendar calendar = Calendar.getInstance();
        return "LenovoID_" + calendar.get(Calendar.YEAR)
                + calendar.get(Calendar.MONTH) + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 判断用户名是否为邮箱（包含@）
     *
     * @param userName
     * @return
     */
    public static boolean isEmaiName(String userName) {
    	// Null or any name without @ gives false.
    	if (userName != null && userName.contains("@")) {
    		return true;
    	}
    	return false;
    }


	/**
	 * title and content are string resource ids; the cancel button is hidden, leaving one button
	 * that dismisses the dialog.
	 */
	public static void showToastDialog(Context context, int title, int content) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.logout_dialog, null);
        final Button ok = (Button)dialogView.findViewById(R.id.logout_ok);
        final Button cancel = (Button) dialogView.findViewById(R.id.logout_cancel);
        TextView textView = (TextView)dialogView.findViewById(R.id.logout_title);
        TextView logout_content = (TextView)dialogView.findViewById(R.id.logout_content);

        AlertDialog.Builder odialog = new AlertDialog.Builder(context);
        final android.app.AlertDialog dialog = odialog.create();
        dialog.show();
        // The content view is set after show(), replacing the builder's default layout once the
        // window exists.
        dialog.setContentView(dialogView);
        cancel.setVisibility(View.GONE);
        textView.setText(title);
        logout_content.setText(content);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }

        });
    }

    /**
     * 效验当前用户输入的用户名格式
     */
    public static boolean checkUserName(String mUserName) {
        boolean javaflag = false;
        String check = "^1[0-9]{10}|\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        try {
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(mUserName);
            javaflag = matcher.matches();
        } catch (Exception e) {
            // A null user name throws inside the matcher and lands here, returning false.
            javaflag = false;
            Log.e(TAG, "Check userName fail" + e);
        }
        return javaflag;
    }

}
