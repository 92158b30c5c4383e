/*
 * Background service driven by the acttype extra on start commands, mostly sent by
 * PushServiceReceiver. On a connected network it may broadcast an upgrade check. If boot
 * registration is enabled in Settings.System, it runs a one-key registration on a worker thread:
 * it fetches data, sends it through ToolKit, then polls the server every second until a result
 * arrives or the two-minute MSG_TIMEOUT sets the shared isTimeout flag. On success it posts
 * MSG_REGISTERED so the main-thread handler starts an AsyncTask login. The attempt count and the
 * next allowed time live in Settings.System, with the wait doubling per attempt, and progress is
 * shown through one reused notification.
 */
package com.lenovo.lsf.account;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.R;
import com.lenovo.lsf.account.service.PsLogUtil;
import com.lenovo.lsf.account.service.PsPushUserData;
import com.lenovo.lsf.account.service.PsUserServerToolkitL;
import com.lenovo.lsf.util.Box;
import com.lenovo.lsf.util.PsDeviceInfo;

import java.util.Date;

public class PushAuthenService extends Service {
	
	private static final String TAG = "PushAuthenService";
	public static final String ACTTYPE = "acttype";							//activity type
	public static final int ACT_CHECKONOFF = 0;								//check switch status
	public static final int ACT_CHECKNETWORK = 1;							//check network link status
	public static final int ACT_CONNECTUSS = 3;								//connect to user system server
	public static final int STOP_SERVICE = 6;								//stop service
	public static final int LENOVOID_BOOT_REGISTERED = 9;
	/**
	 * Backoff unit of 30 minutes in milliseconds, multiplied by the power of two from
	 * getNextBootRegistTime.
	 */
	public static final long BASE_NEXT_BOOT_REGISTED_TIME = 1000 * 60 * 30;//base time to register
	public static final String NEXT_BOOT_REGISTED_TIME = "com.lenovo.lsf.LenovoID_next_boot_registered_time";
	public static final String BOOT_REGISTED_TIMES = "com.lenovo.lsf.LenovoID_boot_registered_times";
	/**
	 * The setting must equal 1 for boot registration to run; success writes 0.
	 */
	public static final String BOOT_REGISTED_KEY = "LenovoID_Boot_Registered";
	
	/**
	 * These three notification fields are created by the first showNotification call and reused
	 * afterwards.
	 */
	private NotificationManager nm;
	private Notification notification;
	private PendingIntent contentIntent;
	/**
	 * Private codes chosen apart from the public ACT_ values, because the same handler receives
	 * both.
	 */
	private final int MSG_REGISTERED = 7;
	private final int MSG_TIMEOUT = 8;
	/**
	 * Set on the handler thread by MSG_TIMEOUT and read by the polling thread; volatile so the
	 * loop sees the change. Static, so it is shared across service instances.
	 */
	private static volatile boolean isTimeout = false;

	/**
	 * Built with the no-argument constructor during service construction, so handleMessage runs on
	 * the service's main looper.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACT_CHECKONOFF:
				checkOnoff();											// check switch status
				break;
			case ACT_CHECKNETWORK:
				checkNetwork(true);										// check network status
				break;
			// The credentials arrive in the Bundle from the polling thread, and the login
			// AsyncTask is started here on the handler's thread.
			case MSG_REGISTERED:
			{
				Bundle b = msg.getData();
				String username = b.getString("username");
				String password = b.getString("password");
				
				startLoginProcess(username,password);
			}
				break;
			// Setting isTimeout ends the polling loop at its next check, and the failure
			// notification is shown here.
			case MSG_TIMEOUT:
				AnalyticsTracker.getInstance().trackEvent("lenovoid_signup", "boot_regist_query_sms_timeout", null, 0);
				isTimeout = true;
				showNotification(R.string.boot_regist_login_error,true);
				break;
			case STOP_SERVICE:
			{
				try {
					stopSelf();											// stop service
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
		// A null intent is only logged; nothing is queued, and the service keeps running until
		// another command stops it.
		if (intent == null)
			Log.i(TAG, "Intent Value Is NULL");
		else {
			// A missing extra gives -1, which falls into the default branch and is ignored.
			int type = intent.getIntExtra(ACTTYPE, -1);
			switch (type) {

			case ACT_CHECKONOFF:
				if (PsLogUtil.getDebugLevel(this) > 0) {
					Log.i(TAG, "PushAuthenService: checkOnoff()");
				}
				Message m1 = new Message();
				m1.what = type;
				mHandler.sendMessage(m1);
				break;
			case ACT_CHECKNETWORK:
				if (PsLogUtil.getDebugLevel(this) > 0) {
					Log.i(TAG, "PushAuthenService: checkNetwork()");
				}
				Message m2= new Message();
				m2.what = type;
				mHandler.sendMessage(m2);
				break;
			case ACT_CONNECTUSS:
				if (PsLogUtil.getDebugLevel(this) > 0) {
					Log.i(TAG, "PushAuthenService: logonUssServer()");
				}
				Message m4 = new Message();
				m4.what = type;
				mHandler.sendMessage(m4);
				break;
			// Called directly rather than via the handler, and with false, so no upgrade-check
			// broadcast goes out on this path.
			case LENOVOID_BOOT_REGISTERED:
				checkNetwork(false);
				break;
			default:
				break;

			}
		}
	}

	private void checkNetwork(boolean checkUpgread) {
		Log.d(TAG, "HHHHHHH checkNetwork()");
		try
		{
			ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = mConnectivity.getActiveNetworkInfo();
			// Only a connected active network proceeds; with no active network the method just
			// queues the stop.
			if (netInfo!=null && netInfo.getState() == NetworkInfo.State.CONNECTED) //if network connected
			{
				if(checkUpgread){
					sendCheckUserUpgread();
				}
				if(canBootRegist()){
					startOneKeyRegisterProgress();
				}
			}
		} finally {
			// In finally, so STOP_SERVICE is queued even if a check throws. The stop runs later on
			// the handler, after the current work.
			stopSelfService();										//end service
		}
	}

    private void sendCheckUserUpgread() {
        // PushServiceReceiver picks up this action and runs UpgradeAPKManager.checkUpgrade.
        Intent it = new Intent("android.intent.action.LENOVOID_CHECK_UPGREAD");
        sendBroadcast(it);
    }


	private void checkOnoff() {
		
		// The switch check does nothing besides stopping the service.
		stopSelfService();
	}

	private void stopSelfService() {
		
		try {
			// The stop goes through the handler, so messages already queued ahead of it are
			// handled first.
			Message msg = new Message();
			msg.what = STOP_SERVICE;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		
		return null;
	}
	
	/**
     * can boot regist
     * @return result
     */
    private boolean canBootRegist() {
        // A missing key reads as 0, so registration stays off until something writes exactly 1.
        boolean result = Settings.System.getInt(
                getContentResolver(), BOOT_REGISTED_KEY, 0) == 1;
        if(result){
            // Airplane mode or a SIM that isn't ready also blocks registration.
            boolean airplaneMode = PsLoginActivity.isAirplaneModeOn(this)||!Box.isSimReady(this);
            if(airplaneMode){
                Log.d(TAG, "HHHHHHH airplaneMode is On or sim card is not ready");
            }
            result = result && !airplaneMode;
        }
        else
            Log.d(TAG, "HHHHHHH bootRegisted key not set");
        return result;
    }
    
    /**
     * Re-entry guard for startOneKeyRegisterProgress. It is set on entry and cleared only when an
     * attempt is launched, and while it is set any call returns at once.
     */
    private boolean flag = false;
    /**
     * start one key register progress
     */
    private void startOneKeyRegisterProgress() {
        Log.d(TAG, "HHHHHHH startOneKeyRegisterProgress()");
        if (!flag) {
            flag = true;
        }
        else
            return;

        int times = Settings.System.getInt(
                getContentResolver(), BOOT_REGISTED_TIMES, 0);
        Log.d(TAG, "times == " + times);
        long current_time = System.currentTimeMillis();
        // With no stored next time, the default is now, so the time check passes on the first
        // attempt.
        long next_time = Settings.System.getLong(
                getContentResolver(), NEXT_BOOT_REGISTED_TIME, current_time);
        Date cur = new Date();
        cur.setTime(current_time);
        Log.d(TAG, "current_time == " + cur);
        cur.setTime(next_time);
        Log.d(TAG, "next_time == " + cur);
        // Attempts are allowed while times is 0 through 9, giving ten in total, and only once the
        // scheduled time has come. Success writes 10, which blocks all further attempts.
        boolean isBoot = (times <= 9 && current_time >= next_time);
        if(isBoot){
            Settings.System.putInt(getContentResolver(), BOOT_REGISTED_TIMES, times + 1);
            // The next time counts from the scheduled time, not from now. For example, when times
            // becomes 3: 2^(3-1) = 4 units, so next_time plus 2 hours.
            long t = next_time + getNextBootRegistTime(times + 1) * BASE_NEXT_BOOT_REGISTED_TIME;
            Date d4 = new Date();
            d4.setTime(t);
            Log.d(TAG, "set next time length" + d4);
            Settings.System.putLong(getContentResolver(), NEXT_BOOT_REGISTED_TIME, t);
            flag = false;
            showNotification(R.string.login_string_sendrequest,false);
            AnalyticsTracker.getInstance().trackEvent("lenovoid_signup", "boot_regist", null, 0);
            ToolKit.setSource("android:com.lenovo.lsf-boot.registration-"+PsDeviceInfo.getAppVersion(this));
            new Thread(){
                public void run() {
                    try {
                        ToolKit.OneKeyInfo mOneKeyInfo = ToolKit.getOneKeyRegisterDataNew(getApplicationContext());
                        // An empty send body or an empty number list means no usable data, so the
                        // failure is reported and nothing is sent.
                        if (mOneKeyInfo.getSendBody().equals("") || mOneKeyInfo.getNumberSendList().size()<=0) {
                            
                            String errormsg = mOneKeyInfo.getErrorMessage();
                            Log.d(TAG,"One Key Login: get key value from server error!--"+errormsg);

                            AnalyticsTracker.getInstance().trackEvent("lenovoid_signup", "boot_regist_r_f", null, 0);
                            AnalyticsTracker.getInstance().trackEvent("boot_regist_r_f", "error_" + errormsg, null, 0);
                            
                            showNotification(R.string.boot_regist_login_error,true);
                            return;
                        }
                        ToolKit.sendMessage(PushAuthenService.this, mOneKeyInfo.getSendBody(), mOneKeyInfo.getNumberSendList());
                        // The timeout is queued first, and the flag is cleared right after. The
                        // two-minute delay means the clear happens first, so a stale true from an
                        // earlier timeout can't end this loop at once.
                        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 1000 * 60 * 2);
                        isTimeout = false;
                        while(!isTimeout){
                            sleep(1000);
                            String data = ToolKit.getOneKeyRegisterResultNew(getApplicationContext(), ToolKit.mOneKeyInfo.getQueryMessage());
                            // A "USS-0" prefix marks an error. "USS-0-1" is retried after another
                            // second, and any other USS-0 value falls through to the failure path
                            // below.
                            if(data.startsWith("USS-0")) {
                                Log.i(TAG,"Uss Exception : data");
                                if("USS-0-1".equals(data)) continue;
                            } else {
                                // A non-error reply is colon-separated, with the user name first
                                // and the status third. For example, "name:x:2" gives status 2 and
                                // user "name". A non-numeric status throws and lands in the catch
                                // block.
                                int status = Integer.valueOf(data.split(":")[2]);
                                switch (status) {
                                    // -2 and any status without a case break out of the switch
                                    // into the failure path.
                                    case -2:
                                        Log.d(TAG,"register progress at server failed");
                                        break;
                                    case -1:
                                        //waiting, retry
                                        Log.d(TAG,"retry 1s later");
                                        continue;
                                    // Statuses 0, 1 and 2 all count as success. The code disables
                                    // boot registration, caps the attempt count, hands the
                                    // credentials to the handler and cancels the pending timeout.
                                    case 0:
                                    case 1:
                                    case 2://success.
                                        AnalyticsTracker.getInstance().trackEvent("lenovoid_signup", "boot_regist_r_s", null, 0);
                                        
                                        Settings.System.putInt(getContentResolver(), BOOT_REGISTED_KEY, 0);
                                        Settings.System.putInt(getContentResolver(), BOOT_REGISTED_TIMES, 10);
                                        Message msg = mHandler.obtainMessage();
                                        Bundle b = new Bundle();
                                        b.putCharSequence("username", data.split(":")[0]);
                                        b.putCharSequence("password", mOneKeyInfo.getPassword());
                                        msg.setData(b);
                                        msg.what = MSG_REGISTERED;
                                        mHandler.sendMessage(msg);
                                        mHandler.removeMessages(MSG_TIMEOUT);
                                        return;
                                    default:
                                        break;
                                }
                            }
                            //reg failed.
                            mHandler.removeMessages(MSG_TIMEOUT);

                            AnalyticsTracker.getInstance().trackEvent("lenovoid_signup", "boot_regist_r_f", null, 0);
                            AnalyticsTracker.getInstance().trackEvent("boot_regist_r_f", "error_" + data, null, 0);
                            
                            Log.d(TAG, "getOneKeyRegisterResult="+data.split(":")[0]);
                            showNotification(R.string.boot_regist_login_error,true);
                            return;
                        }
                    } catch (Exception e) {

                        // Any exception in the thread is reported by its class name and ends in
                        // the failure notification.
                        AnalyticsTracker.getInstance().trackEvent("lenovoid_signup", "boot_regist_r_f", null, 0);
                        AnalyticsTracker.getInstance().trackEvent("boot_regist_r_f", "error_" + e.getClass().getName(), null, 0);
                        
                        showNotification(R.string.boot_regist_login_error,true);
                        mHandler.removeMessages(MSG_TIMEOUT);
                    }
                }
            }.start();
        }
        else{
            Log.w(TAG, "boot_regitst_times is " + times);
            Log.w(TAG, "next_boot_regitst_times is " + next_time + " current_time is " + current_time);
        }
    }
    
    /**
     * Logs in with the newly registered credentials on a background thread. A result starting with
     * "USS" counts as failure; any other result stores the user name.
     */
    private void startLoginProcess(final String username,final String password) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                showNotification(R.string.login_string_verifing,false);
            }
            
            @Override
            protected String doInBackground(String... params) {
                return PsUserServerToolkitL.loginUser(PushAuthenService.this,username,password,true,true);
            }

            @Override
            protected void onPostExecute(String data) {
                if (data.substring(0, 3).equalsIgnoreCase("USS")) {
                    //login failed.
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "boot_login_r_f", username, -1);
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_boot_login_r_f", "error_" + data, username, -1);
                    
                    showNotification(R.string.boot_login_error,true);
                } else {
                    //login success.
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "boot_login_r_s", username, 1);
                    // The user name is cached under DataCache only after a successful login.
                    PsPushUserData.setValue(PushAuthenService.this, "DataCache", "UserName", username, null);

                    showNotification(R.string.boot_regist_login_notification_msg,true);
                }
            }
        }.execute();
    }
    
    /**
     * When isOneKeyRegist is true, tapping opens PsUserSettingActivity; progress messages pass
     * null, so tapping them opens nothing. Every call notifies under the same ID, so each one
     * replaces the previous notification.
     */
    private void showNotification(int ID,boolean isOneKeyRegist)
    {
        if(notification == null){
            nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notification = new Notification(
                    R.drawable.lenovo_account_icon,
                    this.getResources().getString(R.string.ui_name),
                    System.currentTimeMillis());
            // FLAG_AUTO_CANCEL dismisses the notification once it is tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            Intent i = new Intent(PushAuthenService.this,PsUserSettingActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            contentIntent = PendingIntent.getActivity(this, R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        notification.setLatestEventInfo(this,
                this.getResources().getString(R.string.ui_name),
                this.getResources().getString(ID),
                isOneKeyRegist?contentIntent:null);
        nm.notify(R.string.app_name, notification);
    }

    /**
     * Returns 2^(time-1) for time ≥ 1, and 1 for anything below 2. For example, 1→1, 2→2, 4→8.
     */
    private long getNextBootRegistTime(int time)
    {
        if(time < 2)
            return 1;
        // 2 to the power of (time - 1)
        return 2 * getNextBootRegistTime(time - 1);
    }
	
}
