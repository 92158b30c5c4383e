/*
 * Sends the user to either the account screen or the login screen, then closes itself. onCreate
 * reads the launch extras, passes the source to ToolKit and initializes the analytics tracker if
 * it isn't initialized yet. onResume looks up a stored user name for the passed account and starts
 * MyAccountActivity or PsLoginActivity, with rid carried along.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.account.service.PsPushUserData;
import com.lenovo.lsf.util.BackGroundDataBean;

public class PsUserSettingActivity extends Activity {
	@SuppressWarnings("unused")
    private final String TAG = "PsUserSettingActivity";
	private String rid = null;
	private String source = null;
	private Account account = null;
	private String appName = null;
	private String isBackgrounddataEnable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		appName = it.getStringExtra("appName");
		rid = it.getStringExtra("rid");
		source = it.getStringExtra("source");
		// May be null when the extra is absent; it is handed as-is to the user-name lookup in
		// onResume.
		account = it.getParcelableExtra("account");
		ToolKit.setSource(source);
		// "true" is the fallback value, so reporting is turned off only when the property reads
		// "false" (any case), and only on the call that first initializes the tracker.
		isBackgrounddataEnable = BackGroundDataBean.get("persist.backgrounddata.enable", "true");
		if(!AnalyticsTracker.getInstance().isTrackerInitialized()){
            AnalyticsTracker.getInstance().initialize(this);
            if(isBackgrounddataEnable.equalsIgnoreCase("false")){
                AnalyticsTracker.getInstance().disableReport();
                Log.i("isNetting","后台联网关闭状态");
            } else if(isBackgrounddataEnable.equalsIgnoreCase("false")){
                AnalyticsTracker.getInstance().disableReport();
                Log.i("isNetting","后台联网关闭状态");
            }
        }
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // This resume event is paired with trackPause in onPause.
        AnalyticsTracker.getInstance().trackResume(PsUserSettingActivity.this);
	    String userName = PsPushUserData.getValue(PsUserSettingActivity.this, "LenovoUser", "UserName",account);
        // A stored user name selects the account screen, and the name goes in the "account" extra.
        // Without one, the login screen gets rid and appName instead.
        if (userName != null) {
            Intent it = new Intent(PsUserSettingActivity.this,
                    MyAccountActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra("account", userName);
    		it.putExtra("rid", rid);
            startActivity(it);
            // finish() runs in both branches, so this activity only dispatches and never stays on
            // the back stack.
            finish();
        }else{
            Intent it = new Intent(PsUserSettingActivity.this,PsLoginActivity.class);
            it.putExtra("rid", rid);
            it.putExtra("appName", appName);
            it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
            finish();	    
        }
	}
	
	@Override
    protected void onPause() {
	    // The pause is tracked before super.onPause so it mirrors the resume tracked after
	    // super.onResume.
	    AnalyticsTracker.getInstance().trackPause(PsUserSettingActivity.this);
        super.onPause();
    }
	
}
