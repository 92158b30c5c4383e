/*
 * Shows which app is asking for which account and lets the user agree or deny, and the launching
 * intent's extras carry the answer back. Agreeing returns those extras as the authenticator result
 * with RESULT_OK and stores a permission for the intent's "key" extra and the account. Denying, by
 * button or Back, strips any token, adds a "cancel" error code and message, and returns
 * RESULT_CANCELED. Resume and pause are reported to the analytics tracker.
 */
package com.lenovo.lsf.account.auth;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.R;

/**
 * In this Activity, the user agrees or denies granting an app access to
 * his/her LenovoID account.
 *
 */
public class GrantCredentialsPermissionActivity extends AccountAuthenticatorActivity implements
    OnClickListener {
    /**
     * Read from the "account" extra in onCreate and needed later by OnAgree to store the
     * permission.
     */
    private Account account;

    @Override
    protected void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.credential);
        Intent intent = getIntent();

        TextView appnametext = (TextView) findViewById(R.id.app_name);

        String text = intent.getStringExtra("appname");

        // Without an "appname" extra the screen falls back to the app_name string resource.
        if (text == null) {
            text = getResources().getString(R.string.app_name);
        }
        appnametext.setText(text);

        account = (Account) intent.getParcelableExtra("account");

        TextView accounttext = (TextView) findViewById(R.id.account);

        text = getResources().getString(R.string.lenovouser_app_name);
        accounttext.setText(text + "\n" + account.name);
        Button btnagree = (Button) findViewById(R.id.agree);
        btnagree.setOnClickListener(this);
        Button btndeny = (Button) findViewById(R.id.deny);
        btndeny.setOnClickListener(this);
    }

    private void OnAgree() {
        Log.i("yisong", "OnAgree in  GrantCredentialsPermissionActivity");
        final Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The result must be set before finish(), because AccountAuthenticatorActivity sends it to
        // the caller on finish and reports a cancel error when none was set.
        setAccountAuthenticatorResult(bundle);
        setResult(RESULT_OK, intent);
        AuthUser.storePermission(this, intent.getExtras().getString("key"), account);
        finish();
    }

    private void OnDeny() {
        Log.i("yisong", "OnDeny in  GrantCredentialsPermissionActivity");
        final Intent intent = getIntent();
        // The extras are edited before getExtras() takes its copy, so the returned bundle has no
        // token and carries the cancel error.
        intent.removeExtra(AccountManager.KEY_AUTHTOKEN);
        intent.putExtra(AccountManager.KEY_ERROR_CODE, "cancel");
        String strError = getResources().getString(R.string.psauthen_error9);
        intent.putExtra(AccountManager.KEY_ERROR_MESSAGE, strError);
        Bundle bundle = intent.getExtras();
        setAccountAuthenticatorResult(bundle);
        setResult(RESULT_CANCELED, intent);

        finish();
    }

    @Override
    public void onBackPressed() {
        // Back counts as a denial, so the caller always gets an answer.
        OnDeny();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.agree) {
            OnAgree();
        } else if (view.getId() == R.id.deny) {
            OnDeny();
        }
    }

    @Override
    protected void onResume() {
        AnalyticsTracker.getInstance().trackResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        AnalyticsTracker.getInstance().trackPause(this);
        super.onPause();
    }
}
