/*
 * Binds a third-party sign-in, whose tokens and profile arrive as Intent extras, to an account.
 * The user either types an account name and password, or uses a one-key flow that sends an SMS and
 * polls the server. onCreate reads the extras, initDisplayMode picks one of four display modes,
 * and initViews shows the layouts for that mode; the OK button validates input and calls
 * startBinding, which calls the server on a worker thread and then either finishes with RESULT_OK
 * or shows an error mapped from the returned USS code. The one-key path runs
 * startOneKeyAccountBindingProgress, whose polling thread hands the server's username and password
 * to MyHandler, which then calls startBinding(true). displayMode, username, password,
 * progressDialog and oneKeyInfo are fields shared between the UI thread and these worker threads.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.R;
import com.lenovo.lsf.account.auth.AuthUser;
import com.lenovo.lsf.account.service.PsPushUserData;
import com.lenovo.lsf.account.service.PsUserServerToolkitL;
import com.lenovo.lsf.account.view.AlertDialogBuilder;
import com.lenovo.lsf.util.Box;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * On success the activity returns RESULT_OK with a "username" extra holding the account's main
 * name, plus an "st" extra when a rid extra was supplied.
 */
public class AccountBindingActivity extends Activity implements View.OnClickListener {

    private final static String TAG = "AccountBindingActivity";
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    private final static int DIALOG_LOGIN_FAILURE = 1;
    private final static int DIALOG_LOGIN_ONEKEYRESENDS = 11;

    /**
     * Display modes chosen by initDisplayMode. Mode 1 shows the phone-number one-key row. Mode 2
     * shows the name and password form with username prefilled. Mode 3 shows the received username
     * as a fixed account row. Mode 4 shows an empty name and password form.
     */
    private static final int DISPLAY_ONEKEY_MODE = 1;
    private static final int DISPLAY__IS_LENOOVOID_MODE = 2;
    private static final int DISPLAY__NOT_LENOOVOID_MODE = 3;
    private static final int DISPLAY__NO_USERNAME_MODE = 4;

    private LinearLayout mAccountLinearLayout;
    private LinearLayout mAccountInputLinearLayout;
    private ImageView mPhoto;
    private TextView mBindingForgetpwd;

    /**
     * Third-party credentials taken from the launching Intent and passed unchanged to
     * bindingThirdPartyAccount.
     */
    private String accesstoken;
    private String appkey;
    private String existed;
    private String oauthversion;

    /**
     * Set from the password field on manual binding, to the fixed literal in mode 3, or by
     * MyHandler from the one-key result.
     */
    private String password;
    private String profileimageurl;
    private String refreshtoken;
    private String revealScreenname;
    private String screenname;
    private String thirdDes;
    private String thirdName;
    /**
     * Starts as the "email" extra, is overwritten with typed or server-supplied names, and after a
     * bind call is replaced by PsUserServerToolkitL.getAccountMainName().
     */
    private String username;

    private TextView accountBindingWelcome;
    private EditText mAccountEdit;
    private EditText mPasswordEdit;
    private LinearLayout mErrorLinearLayout;
    private TextView mError;

    /**
     * While false, the binding thread dismisses the progress dialog and the error runnable updates
     * the views.
     */
    private boolean mDeadFlag = false;
    /**
     * Set true by MyHandler on MSG_TIMEOUT; the one-key polling loop stops once it sees the flag.
     */
    private boolean isTimeout = false;
    /**
     * Written by the polling thread from the fourth field of the one-key result; when false,
     * startBinding stores the password under the "onkey" key.
     */
    private boolean isPasswordSet = true;
    /**
     * Value of the "sso" extra; it changes the order in which initDisplayMode checks SIM readiness
     * and the email extra.
     */
    private boolean ssoLogin = false;
    private TextView mBindingAnother;
    private TextView mBinging_account_description;
    private TextView mBinging_account_input_description;
    private TextView mBinging_account_name;
    private LinearLayout mBindingAnotherLayout;

    /**
     * Message codes handled by MyHandler.
     */
    private final int MSG_TIMEOUT = 1;
    private final int MSG_STARTBINDING = 2;
    /**
     * When non-null, a successful binding also fetches an st value through getStData and returns
     * it.
     */
    private String rid = null;
    /**
     * True while the user has switched to the manual form through binding_another; onBackPressed
     * reverts the switch instead of leaving.
     */
    private boolean isBindAnother = false;
    private MyHandler myHandler;
    /**
     * Filled by the one-key worker thread and also read by SmsReceiver to resend; the worker
     * clears it when its loop ends or it catches an exception.
     */
    private ToolKit.OneKeyInfo oneKeyInfo;
    private ProgressDialog progressDialog = null;
    private SmsReceiver receiver;

    /**
     * Mode saved before switching to the manual form, so that onBackPressed can restore it.
     */
    private int PreDisplayMode = -1;
    private int displayMode = -1;

    private String appName = null;
    private String appSign = null;
    private String appPackageName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and the title layout
        // can only be applied after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.account_binding);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

        Log.d(TAG, "onCreate");
        Intent intent = getIntent();
        // Note the mapping: the "email" extra becomes username and the "name" extra becomes
        // thirdName, which is later compared with "qqsns" and "sina".
        appkey = intent.getStringExtra("appkey");
        accesstoken = intent.getStringExtra("accesstoken");
        refreshtoken = intent.getStringExtra("refreshtoken");
        oauthversion = intent.getStringExtra("oauthversion");
        screenname = intent.getStringExtra("screenname");
        username = intent.getStringExtra("email");
        thirdName = intent.getStringExtra("name");
        thirdDes = intent.getStringExtra("thirddesc");
        existed = intent.getStringExtra("existed");
        profileimageurl = intent.getStringExtra("profileimageurl");
        revealScreenname = intent.getStringExtra("reveal_ScreenName");
        ssoLogin = intent.getBooleanExtra("sso", false);
        rid = intent.getStringExtra("rid");
        appPackageName = intent.getStringExtra("appPackageName");
        appSign = intent.getStringExtra("appSign");
        appName = intent.getStringExtra("appName");

        // Created on the UI thread, so the messages posted by the polling thread are handled
        // there.
        myHandler = new MyHandler();

        ImageView titleBack = (ImageView) findViewById(R.id.title_back_image);
        TextView titleAppName = (TextView) findViewById(R.id.title_appname);
        View titleDivide = findViewById(R.id.title_divide);

        titleBack.setVisibility(View.VISIBLE);

        // The back arrow, app name and divider all route through onClick to onBackPressed.
        titleBack.setOnClickListener(this);
        titleAppName.setOnClickListener(this);
        titleDivide.setOnClickListener(this);

        // initDisplayMode has to run first because initViews branches on displayMode.
        initDisplayMode();
        initViews();

        // The photo is fetched off the UI thread; if there is no URL or the fetch fails, the image
        // view keeps its layout default.
        if (profileimageurl != null) {
            GetPhotoTask task = new GetPhotoTask();
            task.execute(profileimageurl);
        }
        hideErrorMessage();

    }

    /**
     * In the SSO flow the email extra decides first, and SIM readiness only matters when it is
     * null; outside SSO a ready SIM always wins. For example, sso=false with a ready SIM and an
     * email gives mode 1, while sso=true with the same inputs and existed "1" gives mode 2.
     */
    private void initDisplayMode() {
        if (ssoLogin) { // SSO流程
            if (username == null) {
                if (Box.isSimReady(this)) {
                    displayMode = DISPLAY_ONEKEY_MODE;
                } else {
                    displayMode = DISPLAY__NO_USERNAME_MODE;
                }
            } else {

                // Only existed equal to "0" selects mode 3; a null or any other value selects mode
                // 2.
                if (existed != null && existed.equals("0")) {
                    displayMode = DISPLAY__NOT_LENOOVOID_MODE;
                } else {
                    displayMode = DISPLAY__IS_LENOOVOID_MODE;
                }
            }
        } else { // 非SSO流程

            if (Box.isSimReady(this)) {
                displayMode = DISPLAY_ONEKEY_MODE;
            } else if (username == null) {
                displayMode = DISPLAY__NO_USERNAME_MODE;
            } else {
                if (existed != null && existed.equals("0")) {
                    displayMode = DISPLAY__NOT_LENOOVOID_MODE;
                } else {
                    displayMode = DISPLAY__IS_LENOOVOID_MODE;
                }
            }
        }
    }

    /**
     * Downloads and decodes an image, returning null if any exception is thrown, such as a
     * malformed URL or an I/O failure. A status line from getHeaderField(0) that lacks "200" is
     * only logged, and the body is still read through openStream.
     */
    private static Bitmap getImage(String url) {
        Bitmap bitmap = null;
        URL aURL = null;
        try {
            aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            String photoResultCode = conn.getHeaderField(0);
            if (photoResultCode != null && photoResultCode.indexOf("200") < 0) {
                Log.d(TAG, "getPhoto error：" + photoResultCode);
            }
            InputStream is = aURL.openStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Analytics resume and pause are paired; trackPause runs before super.onPause.
     */
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().trackResume(this);
    }

    protected void onPause() {
        AnalyticsTracker.getInstance().trackPause(this);
        super.onPause();
    }

    /**
     * Looks up the views and applies the visibility that matches displayMode. In every mode the
     * description names "qqsns" with one string and any other thirdName, null included, with the
     * binding_account_name_sina string.
     */
    private void initViews() {
        mAccountLinearLayout = (LinearLayout) findViewById(R.id.account_binding_layout);
        mAccountInputLinearLayout = (LinearLayout) findViewById(R.id.account_binging_input_layout);
        mBindingAnotherLayout = (LinearLayout) findViewById(R.id.binding_another_layout);
        mBindingAnotherLayout.setOnClickListener(this);
        accountBindingWelcome = (TextView) findViewById(R.id.binding_welcome);
        mBinging_account_name = (TextView) findViewById(R.id.binging_account_name);
        mBinging_account_description = (TextView) findViewById(R.id.account_binding_description);
        mBinging_account_input_description = (TextView) findViewById(R.id.account_binding_input_textview);
        mBindingAnother = (TextView) findViewById(R.id.binding_another);
        mBindingAnother.setOnClickListener(this);
        mBindingForgetpwd = (TextView) findViewById(R.id.binding_text_forgetpwd);
        mBindingForgetpwd.setOnClickListener(this);
        mAccountEdit = (EditText) findViewById(R.id.account_binging_edit_account);

        mPasswordEdit = (EditText) findViewById(R.id.account_binging_edit_password);
        // The welcome line prefers the reveal_ScreenName extra and falls back to screenname.
        String hello = (revealScreenname == null ? screenname : revealScreenname);
        accountBindingWelcome.setText(hello);
        accountBindingWelcome.requestFocus();
        mPhoto = (ImageView) findViewById(R.id.photo);
        // The one-key mode labels the account row with the phone-number string and hides the
        // typed-input form.
        if (displayMode == DISPLAY_ONEKEY_MODE) { // 一键注册流程
            mBindingAnotherLayout.setVisibility(View.VISIBLE);
            mAccountLinearLayout.setVisibility(View.VISIBLE);
            mAccountInputLinearLayout.setVisibility(View.GONE);
            mBinging_account_name.setText(R.string.binding_account_phone_num);
            String tn;
            if (thirdName != null && thirdName.equals("qqsns")) {
                tn = getString(R.string.binding_account_name_qq);
            } else {
                tn = getString(R.string.binding_account_name_sina);
            }
            mBinging_account_description.setText(getResources().getString(
                    R.string.account_binding_description, tn));
        } else {
            String tn;
            if (thirdName != null && thirdName.equals("qqsns")) {
                tn = getString(R.string.binding_account_name_qq);
            } else {
                tn = getString(R.string.binding_account_name_sina);
            }
            mBinging_account_description.setText(getResources().getString(
                    R.string.account_binding_description, tn));
            // Mode 3 shows the received username in the fixed account row; OK will read it back
            // from that TextView.
            if (displayMode == DISPLAY__NOT_LENOOVOID_MODE) {
                mAccountLinearLayout.setVisibility(View.VISIBLE);
                mBindingAnotherLayout.setVisibility(View.VISIBLE);
                mAccountInputLinearLayout.setVisibility(View.GONE);
                mBinging_account_name.setText(username);
            } else if (displayMode == DISPLAY__IS_LENOOVOID_MODE) {
                mAccountLinearLayout.setVisibility(View.GONE);
                mBindingAnotherLayout.setVisibility(View.GONE);
                mAccountEdit.setText(username);
                mBinging_account_input_description.setText(getResources().getString(
                        R.string.account_binding_exists_account_description, tn));
            } else if (displayMode == DISPLAY__NO_USERNAME_MODE) {
                mAccountInputLinearLayout.setVisibility(View.VISIBLE);
                mAccountLinearLayout.setVisibility(View.GONE);
                mBindingAnotherLayout.setVisibility(View.GONE);
            }
        }
        // The error views are looked up only here, so hideErrorMessage and showErrorMessage must
        // not run before initViews.
        mErrorLinearLayout = (LinearLayout) findViewById(R.id.layout_error);
        mError = (TextView) findViewById(R.id.text_error);

        hideErrorMessage();

        Button ok = (Button) findViewById(R.id.account_binding_ok);
        ok.setOnClickListener(this);

    }

    /**
     * Both overloads set the text and reveal the error row; hideErrorMessage only hides the row
     * and leaves the text.
     */
    private void showErrorMessage(String msg) {
        mError.setText(msg);
        mErrorLinearLayout.setVisibility(View.VISIBLE);
    }

    private void showErrorMessage(int id) {
        mError.setText(id);
        mErrorLinearLayout.setVisibility(View.VISIBLE);
    }

    private void hideErrorMessage() {
        mErrorLinearLayout.setVisibility(View.GONE);
    }

    public void onClick(View v) {

        int id = v.getId();
        switch (id) {

            // Switches to the empty manual form. The current mode is saved in PreDisplayMode and
            // displayMode is set to 4, so OK reads the edit fields; onBackPressed undoes this.
            case R.id.binding_another:
                hideErrorMessage();
                mAccountInputLinearLayout.setVisibility(View.VISIBLE);
                mAccountLinearLayout.setVisibility(View.GONE);
                mBindingAnotherLayout.setVisibility(View.GONE);
                mAccountEdit.setText("");
                mPasswordEdit.setText("");
                PreDisplayMode = displayMode;
                displayMode = DISPLAY__NO_USERNAME_MODE;
                
                isBindAnother = true;
                break;
            case R.id.binding_text_forgetpwd:
                // The typed name is passed along, and the name chosen there comes back through
                // onActivityResult with request code 0.
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                intent.putExtra("username", mAccountEdit.getText().toString());
                intent.putExtra("isBinding", true);
                startActivityForResult(intent, 0);
                break;
            case R.id.account_binding_ok:
                // The one-key branch checks airplane mode here, and
                // startOneKeyAccountBindingProgress checks it again on the resend path.
                if (displayMode == DISPLAY_ONEKEY_MODE) {
                    if (PsLoginActivity.isAirplaneModeOn(this)) {
                        Toast.makeText(this, R.string.onekey_airplanemode, Toast.LENGTH_LONG).show();
                    } else {
                        if (thirdName != null && thirdName.equals("qqsns")) {
                            AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
                                    "clk_login_qq_bind_phone_onekey", null, 0);
                        } else if (thirdName != null && thirdName.equals("sina")) {
                            AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
                                    "clk_login_sina_bind_phone_onekey", null, 0);
                        }
                        startOneKeyAccountBindingProgress();
                    }
                } else {
                    Log.i("jdoe", "三方账号进入联想绑定");
                    // Mode 3 reads the name from the fixed row and uses a literal password, so the
                    // length checks below pass; the other modes read both edit fields.
                    if (displayMode == DISPLAY__NOT_LENOOVOID_MODE) {
                        username = mBinging_account_name.getText().toString();
                        password = "111111";
                    } else {
                        username = mAccountEdit.getText().toString();
                        password = mPasswordEdit.getText().toString();
                    }

                    // Checks run in this order: empty name, Box.checkUserName, empty password,
                    // then the name must contain "@" or be exactly 11 characters, then the
                    // password must be 4 to 20 characters long. For example, name "12345678901"
                    // with password "abc" passes the 11-character test but fails on length 3 with
                    // register_error3.
                    if (username.length() == 0) {
                        showErrorMessage(R.string.lenovouser_login_error5);
                        mAccountEdit.requestFocus();

                    } else if (!Box.checkUserName(username)) {
                        showErrorMessage(R.string.lenovouser_register_error1);
                        mAccountEdit.requestFocus();
                    } else if (password.length() == 0) {
                        showErrorMessage(R.string.lenovouser_login_error4);
                        mPasswordEdit.requestFocus();
                    } else if (username.contains("@") || username.length() == 11) {

                        if (password.length() < 4 || password.length() > 20) {
                            showErrorMessage(R.string.lenovouser_register_error3);
                            mPasswordEdit.requestFocus();
                        } else {
                            startBinding(false);
                        }
                    } else {
                        showErrorMessage(R.string.lenovouser_login_error7);
                        mAccountEdit.requestFocus();
                    }

                }
                break;

            case R.id.title_back_image:
            case R.id.title_appname:
            case R.id.title_divide:
                onBackPressed();
                break;

        }
    }

    /**
     * Listens for the "SMS_SEND_ACTIOIN" broadcast that reports whether the one-key SMS was sent;
     * SmsReceiver unregisters itself after handling one broadcast.
     */
    private void registSMSReceiver() {
        receiver = new SmsReceiver();
        IntentFilter filter = new IntentFilter("SMS_SEND_ACTIOIN");
        registerReceiver(receiver, filter);
    }

    /**
     * Both SmsReceiver and onDestroy call this, so a receiver that is already unregistered is
     * tolerated; any other IllegalArgumentException is rethrown.
     */
    private void unRegistSMSReceiver() {
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                if (e.getMessage().contains("Receiver not registered")) {
                    // Ignore this exception. This is exactly what is desired
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Only a RESULT_OK reply that carries a "username" extra fills the account field, clears the
     * password and moves the cursor to the end.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String name = data.getStringExtra("username");
            if (name != null) {
                mPasswordEdit.setText("");
                mAccountEdit.setText(name);
                mAccountEdit.setSelection(name.length());
                hideErrorMessage();
            }
        }
    }
    
    /**
     * The first back press after binding_another restores the account row and the previous mode;
     * only a back press without that switch leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (isBindAnother) {
            hideErrorMessage();
            mAccountInputLinearLayout.setVisibility(View.GONE);
            mAccountLinearLayout.setVisibility(View.VISIBLE);
            mBindingAnotherLayout.setVisibility(View.VISIBLE);
            displayMode = PreDisplayMode;
            isBindAnother = false;
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if (id == DIALOG_LOGIN_FAILURE) {
            String msg = getString(R.string.lenovouser_login_networkfailure);
            dialog = new AlertDialogBuilder(this).setTitle(R.string.lenovouser_login_failure)
                    .setMessage(msg).setPositiveButton(R.string.lenovouser_btn_retry,
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    startBinding(displayMode == DISPLAY_ONEKEY_MODE);
                                }
                            }).setNegativeButton(R.string.lenovouser_btn_cancel, null)
                    .create();
        } else if (id == DIALOG_LOGIN_ONEKEYRESENDS) {
            String msg = getString(R.string.lenovouser_register_sendfailure1);
            dialog = new AlertDialogBuilder(this)
                    .setTitle(R.string.lenovouser_onekey_error_titlt)
                    .setMessage(msg)
                    .setPositiveButton(R.string.lenovouser_btn_retry,
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    startOneKeyAccountBindingProgress();
                                }
                            }).setNegativeButton(R.string.lenovouser_btn_cancel, null).create();

        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Logs a click event for manual binds, shows the progress dialog, then calls
     * bindingThirdPartyAccount on a new thread. A reply that does not start with "USS" is treated
     * as success; any other reply is shown as an error on the UI thread.
     */
    private void startBinding(final boolean onekey) {
        if (!onekey) {
            if (thirdName != null && thirdName.equals("qqsns")) {
                AnalyticsTracker.getInstance().trackEvent(
                        "lenovoid_login",
                        (PsLoginActivity.isEmaiName(username) ? "clk_login_qq_bind_email"
                                : "clk_login_qq_bind_phone"), username, 0);
            } else if (thirdName != null && thirdName.equals("sina")) {
                AnalyticsTracker.getInstance().trackEvent(
                        "lenovoid_login",
                        (PsLoginActivity.isEmaiName(username) ? "clk_login_sina_bind_email"
                                : "clk_login_sina_bind_phone"), username, 0);
            }
        }

        Log.d(TAG, "thirdName ============== " + thirdName);
        String msg = getResources().getString(R.string.account_binding_progress_description);
        progressDialog = new ProgressDialog(this);
        PsLoginActivity.showDialog(AccountBindingActivity.this, progressDialog, msg);
        // The Toast is created here on the UI thread; the worker only sets its text and shows it.
        final Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        
        Log.i("jdoe", "即将开始绑定逻辑");
        new Thread() {

            public void run() {
                // The last argument to bindingThirdPartyAccount is 1 in mode 3 and 0 in every
                // other mode; displayMode is read from the worker thread.
                int resgit = 0;
                if (displayMode == DISPLAY__NOT_LENOOVOID_MODE) {
                    resgit = 1;
                } else {
                    resgit = 0;
                }
                Log.i("jdoe", "绑定提供的用户名：" + username);
                final String data = PsUserServerToolkitL.bindingThirdPartyAccount(
                        AccountBindingActivity.this, username, password, appkey, accesstoken,
                        refreshtoken, oauthversion, thirdName, thirdDes, onekey, resgit);
                // saveName keeps the name as submitted and is cached under DataCache/UserName. The
                // main account name that replaces username is used for analytics, the account
                // lookup and the result extra.
                String saveName = username;
                username = PsUserServerToolkitL.getAccountMainName();
                Log.i("jdoe", "AccountBinding userMainName:" + username);
                Log.d(TAG, "HHHHHHHHHHHHH startBinding  result = " + data);
                
                // The reply must be at least three characters long, or substring throws on this
                // thread.
                if (!(data.substring(0, 3).equalsIgnoreCase("USS"))) {
                    if (onekey) {
                        if (thirdName != null && thirdName.equals("qqsns")) {
                            AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
                                    "clk_login_qq_bind_phone_onekey_r_s", username, 0);
                        } else if (thirdName != null && thirdName.equals("sina")) {
                            AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
                                    "clk_login_sina_bind_phone_onekey_r_s", username, 0);
                        }
                    } else {
                        if (thirdName != null && thirdName.equals("qqsns")) {
                            AnalyticsTracker.getInstance().trackEvent(
                                    "lenovoid_login",
                                    (PsLoginActivity.isEmaiName(username) ? "clk_login_qq_bind_email_r_s"
                                            : "clk_login_qq_bind_phone_r_s"), username, 0);
                        } else if (thirdName != null && thirdName.equals("sina")) {
                            AnalyticsTracker.getInstance().trackEvent(
                                    "lenovoid_login",
                                    (PsLoginActivity.isEmaiName(username) ? "clk_login_sina_bind_email_r_s"
                                            : "clk_login_sina_bind_phone_r_s"), username, 0);
                        }
                    }
                    // For one-key accounts created without a password, the password is stored with
                    // PsPushUserData against the account that matches username.
                    if (!isPasswordSet) { // 免密码登录处理
                        PsPushUserData.setValue(AccountBindingActivity.this, "LenovoUser", "onkey",
                                password, AuthUser.getAccountByName(AccountBindingActivity.this,
                                        username));
                    }

                    // With a rid, an st value is fetched. An st starting with "USS" is shown as a
                    // toast built from the code after its first five characters (for "USS-0103"
                    // that is "103"), and the activity stays open.
                    if (rid != null) {
                        String st = PsUserServerToolkitL.getStData(AccountBindingActivity.this,
                                rid, AuthUser.getAccountByName(AccountBindingActivity.this,
                                        username), appPackageName, appSign, appName);
                        if (!mDeadFlag) {
                            progressDialog.dismiss();
                        }
                        if (st.substring(0, 3).equalsIgnoreCase("USS")) {
                            String mErrorString = PsErrorInfo.getErrorString(
                                    AccountBindingActivity.this, st.substring(5));
                            toast.setText(mErrorString);
                            toast.show();
                        } else {
                            PsPushUserData.setValue(AccountBindingActivity.this, "DataCache",
                                    "UserName", saveName, null);
                            // On success the result carries both st and the main account name, and
                            // the activity finishes.
                            Intent i3 = new Intent();
                            i3.putExtra("st", st);

                            i3.putExtra("username", username);
                            setResult(RESULT_OK, i3);
                            finish();
                        }
                    } else {
                        // Without a rid the result carries only the main account name.
                        if (!mDeadFlag) {
                            progressDialog.dismiss();
                        }
                        PsPushUserData.setValue(AccountBindingActivity.this, "DataCache",
                                "UserName", saveName, null);
                        Intent i3 = new Intent();
                        i3.putExtra("username", username);
                        setResult(RESULT_OK, i3);
                        finish();

                    }

                } else {

                    // Each failure records two events: a plain click event, and one whose action
                    // string holds "error_" plus the raw reply.
                    if (onekey) {
                        if (thirdName != null && thirdName.equals("qqsns")) {
                            AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
                                    "clk_login_qq_bind_phone_onekey_r_f", null, 0);
                            AnalyticsTracker.getInstance().trackEvent(
                                    "lenovoid_" + "clk_login_qq_bind_phone_onekey_r_f",
                                    "error_" + data, username, 0);
                        } else if (thirdName != null && thirdName.equals("sina")) {
                            AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
                                    "clk_login_sina_bind_phone_onekey_r_f", null, 0);
                            AnalyticsTracker.getInstance().trackEvent(
                                    "lenovoid_" + "clk_login_sina_bind_phone_onekey_r_f",
                                    "error_" + data, username, 0);
                        }
                    } else {
                        if (thirdName != null && thirdName.equals("qqsns")) {
                            AnalyticsTracker.getInstance().trackEvent(
                                    "lenovoid_login",
                                    (PsLoginActivity.isEmaiName(username) ? "clk_login_qq_bind_email_r_f"
                                            : "clk_login_qq_bind_phone_r_f"), username, 0);

                            AnalyticsTracker.getInstance().trackEvent(
                                    "lenovoid_" + (PsLoginActivity.isEmaiName(username) ? "clk_login_qq_bind_email_r_f"
                                    : "clk_login_qq_bind_phone_r_f"), "error_" + data, username, 0);

                        } else if (thirdName != null && thirdName.equals("sina")) {
                            AnalyticsTracker.getInstance().trackEvent(
                                    "lenovoid_login",
                                    (PsLoginActivity.isEmaiName(username) ? "clk_login_sina_bind_email_r_f"
                                            : "clk_login_sina_bind_phone_r_f"), username, 0);

                            AnalyticsTracker.getInstance().trackEvent(
                                    "lenovoid_" + (PsLoginActivity.isEmaiName(username) ? "clk_login_sina_bind_email_r_f"
                                    : "clk_login_sina_bind_phone_r_f"), "error_" + data, username, 0);

                        }
                    }
                    // Runs on the UI thread and maps the reply to a message. USS-0191 is matched
                    // with contains, every other code with a case-insensitive equality check, and
                    // any unmatched reply shows register_failure.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!mDeadFlag) {
                                if (data.equalsIgnoreCase("USS-0100")) {
                                    showErrorMessage(R.string.lenovouser_login_error7);
                                    mAccountEdit.requestFocus();
                                } else if (data.equalsIgnoreCase("USS-0101")) {
                                    showErrorMessage(R.string.lenovouser_login_error2);
                                    mPasswordEdit.requestFocus();
                                } else if (data.equalsIgnoreCase("USS-0103")) {
                                    showErrorMessage(R.string.lenovouser_login_error1);
                                    mAccountEdit.requestFocus();
                                } else if (data.equalsIgnoreCase("USS-0151")) {
                                    showErrorMessage(R.string.lenovouser_login_error6);
                                } else if (data.equalsIgnoreCase("USS-0111")) {
                                    showErrorMessage(R.string.lenovouser_login_error8);
                                } else if (data.equalsIgnoreCase("USS-0105")) {
                                    showErrorMessage(R.string.lenovouser_login_error3);
                                } else if (data.equalsIgnoreCase("USS-0135")) {
                                    showErrorMessage(R.string.lenovouser_login_error10);
                                } else if (data.equalsIgnoreCase("USS-0110")) {
                                    // USS-0110 is reported as a short toast rather than in the
                                    // error row.
                                    Toast.makeText(
                                            AccountBindingActivity.this,
                                            getResources().getString(R.string.lenovouser_onekey_imeiinvalid),
                                            Toast.LENGTH_SHORT).show();
                                } else if (data.contains("USS-0191")) {
                                    showErrorMessage(R.string.account_link_third_accout_timeout);
                                } else if (data.equalsIgnoreCase("USS-0193")) {
                                    showErrorMessage(R.string.account_binding_error);
                                } else if (data.equalsIgnoreCase("USS-0194")) {
                                    showErrorMessage(R.string.account_has_binding_antheor);
                                } else if (data.equalsIgnoreCase("USS-0195")) {
                                    showErrorMessage(R.string.thirdaccount_has_binding_antheor_lenovoid);
                                } else if (data.equalsIgnoreCase("USS-0170")) {
                                    showErrorMessage(R.string.lenovouser_register_error3);
                                    mPasswordEdit.requestFocus();
                                } else if (data.equalsIgnoreCase("USS-0170")) {
                                    showDialog(DIALOG_LOGIN_FAILURE);
                                } else if (data.equalsIgnoreCase("USS-0210")){
                                    showErrorMessage(R.string.lenovouser_login_error11);
                                } else if (data.equalsIgnoreCase("USS-0220")){
                                    showErrorMessage(R.string.lenovouser_login_error12);
                                }else {
                                    String mErrorString = AccountBindingActivity.this
                                            .getResources().getString(
                                                    R.string.lenovouser_register_failure);
                                    showErrorMessage(mErrorString);
                                }
                                // The dialog is dismissed only if it is still showing when this
                                // runnable runs.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });

                    if (!mDeadFlag) {
                        progressDialog.dismiss();
                    }
                }
            }
        }.start();
    }

    /**
     * The progress dialog is dismissed so that its window is not left attached after the activity
     * is destroyed, and the SMS receiver is removed.
     */
    protected void onDestroy() {
        Log.d("RK_PUSHSDK", "AccountBindingActivity onDestroy");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        unRegistSMSReceiver();
        super.onDestroy();
    }

    /**
     * The worker thread fetches the one-key data, sends the SMS, arms a timeout, polls the server
     * for the result, and passes a successful result to MyHandler.
     */
    private void startOneKeyAccountBindingProgress() {
        if (PsLoginActivity.isAirplaneModeOn(this)) {
            Toast.makeText(this, R.string.onekey_airplanemode, Toast.LENGTH_LONG).show();
        } else {
            progressDialog = new ProgressDialog(this);
            PsLoginActivity.showDialog(this, progressDialog,
                    getString(R.string.login_string_sendrequest));

            new Thread() {
                public void run() {
                    try {
                        oneKeyInfo = ToolKit.getOneKeyRegisterDataNew(getApplicationContext());
                        // With no send body or no target numbers, there is nothing to send; both
                        // branches below dismiss the dialog and show the resend dialog.
                        if (oneKeyInfo.getSendBody().equals("")
                                || (oneKeyInfo.getNumberSendList().size() <= 0)) {
                            String errorMsg = oneKeyInfo.getErrorMessage();
                            Log.d(TAG, "One Key Login: get key value from server error!--"
                                    + errorMsg);
                            if ("USS-0190".equals(errorMsg)) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        progressDialog.dismiss();
                                        showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        progressDialog.dismiss();
                                        showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
                                    }
                                });
                            }
                            // Returning here, like the return after the loop, skips the resets at
                            // the end of run, so progressDialog and oneKeyInfo keep their values.
                            return;
                        } else {
                            // The receiver is registered before the send so that the send-result
                            // broadcast is caught.
                            registSMSReceiver();
                            ToolKit.sendMessage(AccountBindingActivity.this,
                                    oneKeyInfo.getSendBody(), oneKeyInfo.getNumberSendList());
                            // 90 * 1000 is 90000 ms. If no final result arrives by then, MyHandler
                            // sets isTimeout and shows register_time_out, and the loop exits after
                            // its current sleep.
                            myHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 90 * 1000);
                            isTimeout = false;
                            // poll the server once a second until a result arrives or the timeout fires
                            while (!isTimeout) {
                                sleep(1000);
                                // The poll uses the query message from ToolKit.mOneKeyInfo, not
                                // from the local oneKeyInfo field.
                                String result = ToolKit.getOneKeyRegisterResultNew(
                                        getApplicationContext(), ToolKit.mOneKeyInfo
                                                .getQueryMessage());
                                // "USS-0-1" means keep polling. Any other USS-0 reply dismisses
                                // the dialog, shows the resend dialog, and falls through to cancel
                                // the timeout and return.
                                if (result.startsWith("USS-0")) {
                                    Log.i(TAG, "Uss Exception");
                                    if ("USS-0-1".equals(result)) {
                                        continue;
                                    }
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
                                        }
                                    });
                                } else {
                                    // A non-USS reply is colon-separated: field 0 is the username,
                                    // field 2 the status and field 3 the password-set flag. For
                                    // example, "name:x:1:0" gives status 1 and isPasswordSet
                                    // false. A reply with fewer than four fields, or a non-numeric
                                    // status, throws into the catch below and shows the resend
                                    // dialog.
                                    int what = Integer.valueOf(result.split(":")[2]);
                                    switch (what) {
                                        case 0:
                                        case 1:
                                        case 2:
                                            progressDialog.dismiss();
                                            Message msg = myHandler.obtainMessage();
                                            Bundle b = new Bundle();
                                            b.putCharSequence("username", result.split(":")[0]);
                                            b.putCharSequence("password",
                                                    oneKeyInfo.getPassword());
                                            if (result.split(":")[3] != null
                                                    && result.split(":")[3].equalsIgnoreCase("0")) { // 免密码
                                                b.putCharSequence("isPasswordSet", "false");
                                                isPasswordSet = false;
                                            } else {
                                                b.putCharSequence("isPasswordSet", "true");
                                                isPasswordSet = true;
                                            }
                                            msg.setData(b);
                                            msg.what = MSG_STARTBINDING;
                                            // Binding is started through the handler so that
                                            // startBinding, which creates a ProgressDialog and a
                                            // Toast, runs on the UI thread.
                                            myHandler.sendMessage(msg);
                                            break;
                                        case -2:
                                            progressDialog.dismiss();
                                            Log.d(TAG, "register progress at server failed");
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
                                                }
                                            });
                                            break;
                                        // Status -1 keeps polling; any status other than 0, 1, 2,
                                        // -2 or -1 ends polling with no further UI.
                                        case -1:
                                            Log.d(TAG, "retry 1s later");
                                            continue;
                                    }
                                }
                                // The pending timeout is removed so that a late MSG_TIMEOUT does
                                // not mark a finished flow as timed out.
                                myHandler.removeMessages(MSG_TIMEOUT);
                                Log.d(TAG, "getOneKeyRegisterResult=" + result.split(":")[0]);
                                return;
                            }
                            // Reached only when the timeout flag ends the loop.
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        // The dialog is copied into a local so the UI-thread runnable can still
                        // dismiss it after the field is set to null below.
                        final ProgressDialog shown = progressDialog;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (shown != null) {
                                    shown.dismiss();
                                }
                                showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
                            }
                        });
                    }
                    // Reached after the loop times out or after an exception; both returns inside
                    // the try skip these resets.
                    progressDialog = null;
                    oneKeyInfo = null;
                }
            }.start();
        }
    }

    /**
     * Runs on the UI thread. MSG_TIMEOUT sets the flag that stops the polling loop.
     * MSG_STARTBINDING copies the credentials from the bundle into the fields before calling
     * startBinding(true); isPasswordSet was already set by the worker, so the bundle copy is only
     * logged.
     */
    private class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT:
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
                            "clk_login_onekey_query_sms_timeout", null, 0);
                    isTimeout = true;
                    showErrorMessage(getResources().getString(R.string.register_time_out));
                    break;
                case MSG_STARTBINDING:
                    Bundle b = msg.getData();
                    username = b.getString("username");
                    password = b.getString("password");
                    String isPsdSet = b.getString("isPasswordSet");
                    Log.d(TAG, "username " + username + " isPasswordSet " + isPsdSet);
                    startBinding(true);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    public class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((context == null) || (intent == null)) {
                return;
            }
            // A result code of -1 is Activity.RESULT_OK, meaning the SMS went out; any other code
            // resends through ToolKit.sendMSimSms using the current oneKeyInfo.
            int retCode = getResultCode();
            Log.d(TAG, "send msg to SmsService retCode = " + retCode);
            if ("SMS_SEND_ACTIOIN".equals(intent.getAction())) {
                if (retCode != -1) {
                    Log.d(TAG, "send msg to SmsService failed(error is !" + retCode + ")");
                    ToolKit.sendMSimSms(AccountBindingActivity.this, oneKeyInfo);
                } else {
                    Log.d(TAG, "send msg to SmsService success!");
                }
                // The receiver removes itself after the first matching broadcast, so a resend is
                // not observed here.
                unRegistSMSReceiver();
            }
        }
    }

    /**
     * Runs getImage off the UI thread and sets the bitmap on the UI thread only when it is
     * non-null.
     */
    private class GetPhotoTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            Log.d(TAG, "doInBackground");
            String url = params[0];
            return getImage(url);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            Log.d(TAG, "onPostExecute : result === " + result);
            if (result != null) {
                mPhoto.setImageBitmap(result);
            }
        }

    }
}
