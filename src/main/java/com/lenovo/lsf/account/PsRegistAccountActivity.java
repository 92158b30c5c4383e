/*
 * Drives account sign-up from a form and then logs in with the new account. onCreate wires the
 * views. Each resume fetches a new captcha image on a worker thread. A valid form is sent by
 * sendRegistRequest on a background thread. On success it posts MSG_LOGIN to MyHandler, which runs
 * startLoginProcess one second later with the same userName and userPw fields. The login either
 * returns an "st" value for the caller's rid or just finishes with RESULT_OK. The terms dialog
 * builds its WebView lazily and gets its URL through a PROTOCOL_URL message to the same handler.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.R;
import com.lenovo.lsf.account.auth.AuthUser;
import com.lenovo.lsf.account.service.PsCaptServerToolkit;
import com.lenovo.lsf.account.service.PsPushUserData;
import com.lenovo.lsf.account.service.PsUserServerToolkitL;
import com.lenovo.lsf.account.view.AlertDialogBuilder;
import com.lenovo.lsf.dispatch.DispatchAgent.PsServerInfo;
import com.lenovo.lsf.util.Box;
import com.lenovo.lsf.util.CommonUtil;
import com.lenovo.lsf.util.PsDeviceInfo;

import java.util.UUID;

public class PsRegistAccountActivity extends AccountAuthenticatorActivity
        implements OnClickListener {

    private static final String TAG = "PsRegistAccount";

    /**
     * Dialog ids passed to showDialog and resolved in onCreateDialog.
     */
    private static final int DIALOG_LOGIN_FAILURE = 1;

    private static final int DIALOG_LOGIN_RESEND = 2;
    
private static final int REQUEST_REGIST_CODE = 12;

    /**
     * Message code handled by MyHandler to start the login after a successful registration.
     */
    private final int MSG_LOGIN = 0;

    /**
     * Message code for the handler case that loads the terms URL into mWebView.
     */
    private static final int PROTOCOL_URL = 3;

    private Context mContext;

    /**
     * Created in onCreate with the no-argument constructor, so messages posted from worker threads
     * are handled on the main thread's looper.
     */
    private MyHandler mHandler;

    private ImageView verifyImg;

    private ImageView refreshVerify;

    private TextView registError;

    private RelativeLayout registErrorNotice;

    private CheckBox checkShow;

    private Button registBt;

    private EditText accountEdit;

    private EditText passWordEdit;

    private EditText verifyCodeEdit;

    private String countryCode;

    /**
     * Reset by checkInputError and set by showErrorMessage; onClick reads it right after
     * validation to decide whether to send the request.
     */
    private boolean isInputError;

    private Dialog progressDialog;

    /**
     * Captcha id regenerated by each refreshVerifyImage call; the registration request sends this
     * id with the typed code, so it must match the image currently shown.
     */
    private String verifyId;

    /**
     * Filled by checkInputError from the form and read later by the registration, login and resend
     * threads.
     */
    private String userName;

    private String userPw;

    private String verifyCode;

    /**
     * Taken from the launching intent; when non-null, a successful login also requests an "st"
     * value for it and returns that to the caller.
     */
    private String rid;

    private AlertDialog mProtocolDialog;

    private TextView registClause;

    /**
     * Created lazily on the first showClauseDialog call and reused afterwards, together with the
     * dialog that hosts it.
     */
    private WebView mWebView;

    private LinearLayout netErrorLayout;

    private LinearLayout webViewLoading;

    /**
     * Extras from the launching intent, forwarded unchanged to getStData when rid is set.
     */
    private String appName = null;

    private String appSign = null;

    private String appPackageName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        Intent intent = getIntent();
        // Read before setContentView; the custom title feature must be requested before the
        // content view is set, which is why the title layout is applied only afterwards.
        appPackageName = intent.getStringExtra("appPackageName");
        appSign = intent.getStringExtra("appSign");
        appName = intent.getStringExtra("appName");

        mHandler = new MyHandler();
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.regist);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);


        initView();
        checkShow.setOnCheckedChangeListener(selectListener);
        refreshVerify.setOnClickListener(this);
        registBt.setOnClickListener(this);
        registClause.setOnClickListener(this);
        
        ImageView titleBack = (ImageView) findViewById(R.id.title_back_image);
        TextView titleAppName = (TextView) findViewById(R.id.title_appname);
        View titleDivide = findViewById(R.id.title_divide);
        titleBack.setVisibility(View.VISIBLE);
        // The back arrow, app name and divider in the custom title all act as a back button
        // through onClick.
        titleBack.setOnClickListener(this);
        titleAppName.setOnClickListener(this);
        titleDivide.setOnClickListener(this);
        rid = getIntent().getStringExtra("rid");
    }

    private void initView() {
        registErrorNotice = (RelativeLayout) findViewById(R.id.regist_error_notice);
        registError = (TextView) findViewById(R.id.regist_error);
        accountEdit = (EditText) findViewById(R.id.regist_account);
        passWordEdit = (EditText) findViewById(R.id.regist_pw);
        verifyCodeEdit = (EditText) findViewById(R.id.regist_verifycode);
        checkShow = (CheckBox) findViewById(R.id.check_pw_show);
        verifyImg = (ImageView) findViewById(R.id.verifycode_icon);
        refreshVerify = (ImageView) findViewById(R.id.refresh_verifycode);
        registBt = (Button) findViewById(R.id.start_regist);
        passWordEdit.setTypeface(Typeface.SANS_SERIF);
        
        registClause = (TextView)findViewById(R.id.clause);
       	String aggressString = getResources().getString(R.string.register_string_clause);
       	String protocolString = registClause.getText().toString();
       	int length =aggressString.length();
       	if(protocolString.length()>length)
       	{
       		int startLength=protocolString.indexOf(aggressString);
       		SpannableStringBuilder style = new SpannableStringBuilder(registClause.getText());
       		style.setSpan(new ForegroundColorSpan(0xff878787),startLength, startLength+length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
       		registClause.setText(style);
       	}
    }

    /**
     * Toggles the password field between visible and masked input. The typeface is reset after
     * every change because changing the input type can replace it. The cursor is moved to the end
     * so typing continues after the existing text.
     */
    private OnCheckedChangeListener selectListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            if (isChecked) {
                passWordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                passWordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            passWordEdit.setTypeface(Typeface.SANS_SERIF);
            passWordEdit.setSelection(passWordEdit.getText().length());
        }
    };

    @Override
    protected void onResume() {
        // Each resume restores the hint, reports the resume to analytics and fetches a new
        // captcha. sendRegistRequest also calls onResume directly after a server-side rejection to
        // get a fresh image.
        checkShow.setText(R.string.register_string_showpwhint);
        AnalyticsTracker.getInstance().trackResume(this);
        refreshVerifyImage();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_regist) {
            checkInputError();
            if (!isInputError) {
                // For any device language other than "zh-CN", the locale's country (for example
                // "US") is sent as countryCode; for "zh-CN" it is sent as null.
                String language = PsDeviceInfo.getLanguage(this);
                if (!language.equalsIgnoreCase("zh-CN")) {
                    Configuration mConfiguration = this.getResources()
                            .getConfiguration();
                    countryCode = mConfiguration.locale.getCountry();
                    Log.d(TAG, "CountryCode == " + countryCode);
                } else {
                    countryCode = null;
                }
                sendRegistRequest();
            }
        } else if (id == R.id.refresh_verifycode) {
            refreshVerifyImage();
        } else if (id == R.id.clause) {
            showClauseDialog();
        } else if (id == R.id.title_back_image || id == R.id.title_appname
                || id == R.id.title_divide) {
            onBackPressed();
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows one message and focuses the
     * offending field. The username must be non-empty and pass Box.checkUserName. The password
     * must be 4 to 20 characters, and an invalid one is cleared. The verification code must be
     * exactly 5 characters: "abcd" (4) and "abcdef" (6) are rejected, while "abcde" passes.
     */
    private void checkInputError() {
        isInputError = false;
        userName = accountEdit.getText().toString();
        userPw = passWordEdit.getText().toString();
        verifyCode = verifyCodeEdit.getText().toString();
        registErrorNotice.setVisibility(View.GONE);
        if (userName.length() == 0) {
            showErrorMessage(R.string.username_not_null);
            accountEdit.requestFocus();
            return;
        } else if (!Box.checkUserName(userName)) {
            showErrorMessage(R.string.lenovouser_register_error1);
            accountEdit.requestFocus();
            return;
        } else if (userPw.length() == 0) {
            showErrorMessage(R.string.password_not_null);
            passWordEdit.requestFocus();
            return;
        } else if (userPw.length() < 4 || userPw.length() > 20) {
        	passWordEdit.setText("");
            showErrorMessage(R.string.lenovouser_register_error3);
            passWordEdit.requestFocus();
            return;
        } else {
            if (verifyCode.length() == 0) {
                showErrorMessage(R.string.forgetfail_string_empty_verify_code);
                verifyCodeEdit.setText("");
                verifyCodeEdit.requestFocus();
                return;
            } else if (verifyCode.length() <= 4 || verifyCode.length() > 5) {
                showErrorMessage(R.string.lenovouser_register_error5);
                verifyCodeEdit.setText("");
                verifyCodeEdit.requestFocus();
                return;
            }
        }
    }

    /**
     * Sets isInputError as a side effect, so checkInputError only needs to call this to mark the
     * form as failed.
     */
    private void showErrorMessage(int id) {
        isInputError = true;
        registErrorNotice.setVisibility(View.VISIBLE);
        registError.setText(id);
    }

    /**
     * Registers on a worker thread using the fields captured by checkInputError and the current
     * verifyId. A result of 0 caches the username and schedules login through MSG_LOGIN after 1000
     * ms. Any other code is logged to analytics, for example "error_USS-0104" for 104, and mapped
     * to a message on the UI thread.
     */
    private void sendRegistRequest() {
        AnalyticsTracker.getInstance().trackEvent("lenovoid_signup", "clk_signup", userName, 0);
        progressDialog = CommonUtil.showProgressDialog(mContext,
                R.string.lenovouser_register_progess);
        new Thread() {
            @Override
            public void run() {
                final int ret = PsUserServerToolkitL.registerAccountNew(PsRegistAccountActivity.this,
                        userName, userPw, verifyId, verifyCode, countryCode);
                if (ret == 0) {
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_signup", "clk_signup_r_s", userName, 1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, R.string.registersuccess_string_success, Toast.LENGTH_SHORT).show();                                
                        }
                    });
                    // The username is cached under "DataCache" before login starts, so it is
                    // stored even if the later login fails.
                    PsPushUserData.setValue(mContext, "DataCache", "UserName", userName, null);
                    // log in with the new account after a short delay
                    mHandler.sendEmptyMessageDelayed(MSG_LOGIN, 1000L);
                } else {
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_signup", "clk_signup_r_f", userName, -1);
                    AnalyticsTracker.getInstance().trackEvent(
                            "lenovoid_clk_signup_r_f", "error_USS-0" + ret, userName, -1);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Known server codes map to the field they concern: 100 and 104 to the
                            // account, 170 to the password (which is also cleared), 140 to the
                            // code, and 201 to a toast dialog. Other codes show no specific
                            // message.
                            if (ret == 100) {
                                showErrorMessage(R.string.lenovouser_register_error1);
                                accountEdit.requestFocus();
                            } else if (ret == 104) {
                                showErrorMessage(R.string.lenovouser_register_error2);
                                accountEdit.requestFocus();
                            } else if (ret == 170) {
                                showErrorMessage(R.string.lenovouser_register_error3);
                                passWordEdit.requestFocus();
                                passWordEdit.setText("");
                            } else if (ret == 140) {
                                showErrorMessage(R.string.lenovouser_register_error5);
                                verifyCodeEdit.requestFocus();
                            } else if (ret == 201) {
                                Box.showToastDialog(PsRegistAccountActivity.this,
                                        R.string.lenovouser_register_failuret,
                                        R.string.lenovouser_onekey_imeiinvalid);
                            }
                            // The captcha is consumed by any attempt, so a new image is fetched in
                            // both branches. For codes other than -1 the typed code is also
                            // cleared and the whole onResume routine is rerun.
                            if (ret != -1) {
                                verifyCodeEdit.setText("");
                                onResume();
                            } else {
                                refreshVerifyImage();
                            }
                        }
                    });
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }.start();
    }

    /**
     * Logs in on a worker thread. A reply beginning with "USS" is an error code, mapped on the UI
     * thread to a message or dialog. Any other reply counts as success: the password is stored for
     * the account, then either an "st" is fetched for rid and returned, or the activity finishes
     * with RESULT_OK. The onekey flag is passed to loginUser and only changes which success event
     * is tracked.
     */
    private void startLoginProcess(final boolean onekey) {
        Log.i(TAG, "注册成功，开始登陆startLoginProcess");
        AnalyticsTracker.getInstance().trackEvent(
                "lenovoid_login",
                Box.isEmaiName(userName) ? "clk_login_n_email"
                        : "clk_login_n_phone", userName, 0);
        progressDialog = CommonUtil.showProgressDialog(mContext,
                R.string.lenovouser_login_progess);
        // Made here on the main thread so the worker thread can later only set its text and show
        // it.
        final Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        Log.i(TAG, "发送登陆请求");
        new Thread() {
            public void run() {
                final String data = PsUserServerToolkitL.loginUser(
                        mContext, userName, userPw, true, onekey);
                Log.i(TAG, "登陆后网络返回消息");
                if (data.substring(0, 3).equalsIgnoreCase("USS")) {
                    AnalyticsTracker.getInstance().trackEvent(
                            "lenovoid_login",
                            Box.isEmaiName(userName) ? "clk_login_n_email_r_f"
                                    : "clk_login_n_phone_r_f", userName, -1);
                    AnalyticsTracker.getInstance().trackEvent(
                            "lenovoid_" + (Box.isEmaiName(userName) ? "clk_login_n_email_r_f"
                                    : "clk_login_n_phone_r_f"),
                            "error_" + data, userName, -1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (data.equalsIgnoreCase("USS-0100")) {
                                showErrorMessage(R.string.lenovouser_login_error7);
                            } else if (data.equalsIgnoreCase("USS-0101")) {
                                String lang = PsDeviceInfo.getLanguage(mContext);
                                if (Box.isSimReady(mContext) && lang.equalsIgnoreCase("zh-CN")) {
                                    showErrorMessage(R.string.login_password_error);
                                } else {
                                    showErrorMessage(R.string.lenovouser_login_error2);
                                }
                            } else if (data.equalsIgnoreCase("USS-0103")) {
                                showErrorMessage(R.string.lenovouser_login_error1);
                            } else if (data.equalsIgnoreCase("USS-0151")) {
                                showErrorMessage(R.string.lenovouser_login_error6);
                            } else if (data.equalsIgnoreCase("USS-0111")) {
                                showErrorMessage(R.string.lenovouser_login_error8);
                            } else if (data.equalsIgnoreCase("USS-0105")) {
                                showErrorMessage(R.string.lenovouser_login_error3);
                                // For this code the resend dialog is shown in addition to the
                                // inline message; its positive button calls
                                // startLoginResendProcess.
                                showDialog(DIALOG_LOGIN_RESEND);
                            } else if (data.equalsIgnoreCase("USS-0110")) {
                                Toast.makeText(PsRegistAccountActivity.this,
                                        getResources().getString(R.string.lenovouser_onekey_imeiinvalid),
                                        Toast.LENGTH_SHORT).show();
                            } else if (data.equalsIgnoreCase("USS-0201")) {
                                Box.showToastDialog(PsRegistAccountActivity.this,
                                        R.string.lenovouser_register_failuret,
                                        R.string.lenovouser_onekey_imeiinvalid);
                            } else {
                                // Codes not listed above fall through to the generic failure
                                // dialog, whose retry button calls startLoginProcess(false) again.
                                showDialog(DIALOG_LOGIN_FAILURE);
                            }
                        }
                    });
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } else {
                    if (onekey) {
                        AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
                                "clk_login_onekey_r_s", userName, 1);
                    } else {
                        AnalyticsTracker.getInstance().trackEvent(
                                "lenovoid_login",
                                Box.isEmaiName(userName) ? "clk_login_n_email_r_s"
                                        : "clk_login_n_phone_r_s", userName,
                                1);
                    }
                    PsPushUserData.setValue(mContext, "LenovoUser", "onkey", userPw,
                            AuthUser.getAccountByName(mContext, userName));
                    // When rid is set, userName is replaced by the server's main account name
                    // before fetching "st". The typed name is kept in saveName so that the name
                    // cached under "DataCache" is still the one the user entered.
                    if (rid != null) {
                        Long getStTime = System.currentTimeMillis();
                        String saveName = userName;
                        userName = PsUserServerToolkitL.getAccountMainName();
                        String st = PsUserServerToolkitL.getStData(mContext, rid,
                                AuthUser.getAccountByName(mContext, userName),appPackageName
                                ,appSign,appName);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // An "st" starting with "USS" is an error: the text from index 5 on is
                        // looked up, for example "USS-0103" gives "103". The toast is shown and
                        // the activity stays open.
                        if(st.substring(0, 3).equalsIgnoreCase("USS")){
                        	String mErrorString = PsErrorInfo.getErrorString(mContext,st.substring(5));
                        	toast.setText(mErrorString);
                        	toast.show();
                        } else {
                            PsPushUserData.setValue(mContext, "DataCache", "UserName", saveName,null);
                            Intent intent = new Intent();
                            // The caller receives "st" and the main account name, not the typed
                            // one.
                            intent.putExtra("st", st);
                            intent.putExtra("username", userName);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        Log.d(TAG, "HHHHHHHHHHHHHHHHHHHHHHHHHHHHHH getStTime == " + (System.currentTimeMillis() - getStTime));
                    } else {
                        Log.i(TAG, "rid为NULL");
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // Without rid, only the username is cached and an empty RESULT_OK intent
                        // is returned.
                        PsPushUserData.setValue(mContext, "DataCache", "UserName", userName,null);
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        }.start();
    }

    /**
     * Activity.showDialog caches each dialog after its first creation. As a result, the mail/phone
     * choice in DIALOG_LOGIN_RESEND is fixed by the userName at the time it was first shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_LOGIN_FAILURE:
            return new AlertDialogBuilder(this).setTitle(R.string.lenovouser_login_failure)
                    .setMessage(R.string.lenovouser_login_networkfailure)
                    .setPositiveButton(R.string.lenovouser_btn_retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startLoginProcess(false);
                        }
                    }).setNegativeButton(R.string.lenovouser_btn_cancel, null).create();
        case DIALOG_LOGIN_RESEND:
            final boolean mail = Box.isEmaiName(userName);
            return new AlertDialogBuilder(this).setTitle(R.string.lenovouser_login_failure)
                    .setMessage(mail ? R.string.lenovouser_login_resendfailure : R.string.lenovouser_login_resendfailure1)
                    .setPositiveButton(R.string.lenovouser_btn_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startLoginResendProcess(mail);
                        }
                    }).setNegativeButton(R.string.lenovouser_btn_cancel, null).create();
        default:
            return super.onCreateDialog(id);
        }
    }

    /**
     * Asks the server to resend account verification for the current userName and userPw. The
     * progress dialog is closed on the UI thread before the outcome dialog appears. A result of 0
     * shows the success texts, and any other value shows the failure texts, in their mail or phone
     * variants.
     */
    private void startLoginResendProcess(final boolean mail) {
        progressDialog = CommonUtil.showProgressDialog(mContext,
                mail ? R.string.lenovouser_login_rprogess : R.string.lenovouser_login_rprogess1);
        new Thread() {
            public void run() {
                final int ret = PsUserServerToolkitL.getVerifyInfo(mContext, userName, userPw);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if (ret == 0) {
                            Box.showToastDialog(PsRegistAccountActivity.this,
                                    mail ? R.string.lenovouser_login_resendst : R.string.lenovouser_login_resendst1,
                                    mail ? R.string.lenovouser_login_resends : R.string.lenovouser_login_resends1);
                        } else {
                            Box.showToastDialog(PsRegistAccountActivity.this,
                                    mail ? R.string.lenovouser_login_resendft : R.string.lenovouser_login_resendft1,
                                    mail ? R.string.lenovouser_login_resendf : R.string.lenovouser_login_resendf1);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Builds an AccountManager result bundle with the account name, the fixed account type and
     * data as the auth token. If no account exists for the name yet, the raw username is used. On
     * failure the intent carries no extras, so getExtras passes null as the authenticator result
     * and the activity finishes with RESULT_CANCELED.
     */
    private void finishLogin(boolean ret, String username, String data) {
        Intent intent = new Intent();
        if (ret) {
            Account account = AuthUser.getAccountByName(this, username);
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME,
                    account != null ? account.name : username);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.lenovo.lsf.account");
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, data);
            setAccountAuthenticatorResult(intent.getExtras());
            setResult(RESULT_OK, intent);
        } else {
            setAccountAuthenticatorResult(intent.getExtras());
            setResult(RESULT_CANCELED, intent);
        }
        finish();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void refreshVerifyImage() {
        new Thread() {
            public void run() {
                // A UUID's 32 hex digits without hyphens are cut to the first 20 characters,
                // giving a new random captcha id for every refresh.
                verifyId = UUID.randomUUID().toString().replaceAll("-", "")
                        .substring(0, 20);
                final Drawable pic = PsCaptServerToolkit.captGetImage(mContext,
                        verifyId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pic != null) {
                            verifyImg.setImageDrawable(pic);
                            verifyImg.invalidate();
                            // The notice is hidden only when it is showing the captcha-load error,
                            // so a validation message that is still on screen is left visible.
                            String text = registError.getText().toString();
                            if (text.equals(getResources().getString(
                                    R.string.lenovouser_register_error6))) {
                                registErrorNotice.setVisibility(View.GONE);
                            }
                        } else {
                            showErrorMessage(R.string.lenovouser_register_error6);
                        }
                        setProgressBarIndeterminateVisibility(false);
                    }
                });
            }
        }.start();
    }

    /**
     * Runs on the main thread, so both cases can touch views. MSG_LOGIN starts the non-onekey
     * login, and PROTOCOL_URL loads the URL in msg.obj unless it is empty.
     */
    class MyHandler extends Handler {
        public MyHandler() {
        }

        public MyHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOGIN:
                startLoginProcess(false);
                break;
            case PROTOCOL_URL:
                String url = (String) msg.obj;
                Log.i(TAG, "Start load protocol url:" + url);
                // queryProtocolUrl returns "" when the server address is unknown; in that case
                // nothing is loaded.
                if(!url.equals("")){
                    mWebView.loadUrl(url);
                }
                break;
            default:
                break;
            }
        }
    }
    

    /**
     * The URL lookup runs off the main thread, and the result is handed back through mHandler so
     * that the WebView is used only on the main thread.
     */
    private void getProtocolUrl() {
        new Thread() {
            public void run() {
                String url = queryProtocolUrl();
                Message msg = new Message();
                msg.what = PROTOCOL_URL;
                msg.obj = url;
                mHandler.sendMessage(msg);
            }
        }.start();
    }
    
    /**
     * The WebView and the URL fetch are set up only once, when mWebView is null. The dialog is
     * also built only once; it embeds that WebView and wires the refresh and close controls. On
     * later calls only show() is invoked on the existing dialog.
     */
    private void showClauseDialog() {
        if (mWebView == null) {
            initWebView();
            getProtocolUrl();
        }
        if (mProtocolDialog == null) {
            mProtocolDialog = new AlertDialogBuilder(this).create();
            Window protocolw = mProtocolDialog.getWindow();
            protocolw.setContentView(R.layout.protocol_dialog);
            LinearLayout procotolWeb = (LinearLayout)protocolw.findViewById(R.id.content);
            TextView procotol_title = (TextView)protocolw.findViewById(R.id.procotol_title);
            procotolWeb.addView(mWebView);
            Button cancel = (Button)protocolw.findViewById(R.id.protocol_positiveButton);
            cancel.setText(R.string.lenovouser_btn_ok);
            webViewLoading = (LinearLayout)protocolw.findViewById(R.id.loading_content);
            netErrorLayout = (LinearLayout)protocolw.findViewById(R.id.webview_neterror);
            TextView refresh = (TextView)protocolw.findViewById(R.id.webview_refresh);
            refresh.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "reload url: "+mWebView.getUrl());
                    // Reloads the current page and hides the network-error panel; onReceivedError
                    // shows the panel again if the reload fails.
                    mWebView.reload();
                    if (netErrorLayout != null) {
                        netErrorLayout.setVisibility(View.GONE);
                    } 
                }
            });
            
            // The OK button and the dialog title share one listener that cancels the dialog, which
            // keeps mProtocolDialog and mWebView for the next showClauseDialog call.
            OnClickListener protocolListener = new OnClickListener() {                
                @Override
                public void onClick(View v) {
                    mProtocolDialog.cancel();         
                }
            };
            cancel.setOnClickListener(protocolListener);
            procotol_title.setOnClickListener(protocolListener);
            
        } else {
            mProtocolDialog.show();
        }
    }
    
    private WebView initWebView(){
        mWebView = new WebView(mContext);
        mWebView.setWebViewClient(new WebViewClient(){                     
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "HHHHHHHHHHH shouldOverrideUrlLoading : url = "+url);
                if (url != null && url.contains("wauthen/serviceterms/")) {
                    view.loadUrl(url);                
                } else {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                    } catch(Exception e) {
                        Toast.makeText(mContext, R.string.open_browser_error, Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webViewLoading.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (webViewLoading != null) {
                    webViewLoading.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
                // Shows the network-error panel, whose refresh link reloads the page and hides it
                // again.
                if (netErrorLayout != null) {
                    netErrorLayout.setVisibility(View.VISIBLE);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // Consumes long presses so the WebView's default long-press handling does not run.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        return mWebView;
    }
    
    /**
     * Builds the terms page address from the "uss" server URL. If the server URL is unknown it
     * returns "". One specific server address is mapped to a fixed terms address; for any other
     * address the terms path is appended. A language code of two or more characters adds a page
     * name and query: "zh-CN" gives "zh.html?lang=zh-CN&version=…", and "de-DE" gives
     * "en.html?lang=de-DE&version=…".
     */
    private String queryProtocolUrl() {
        String mProtocolUrl = PsServerInfo.queryServerUrl(this, "uss");
        if (mProtocolUrl == null) {
            Log.e(TAG," queryServerUrl is null");
            mProtocolUrl = "";
        } else {
            if (mProtocolUrl.equals("https://uss.example/")) {
                mProtocolUrl = "http://passport.example/wauthen/serviceterms/";
            } else {
                mProtocolUrl = mProtocolUrl + "wauthen/serviceterms/";
            }
            String lang = PsDeviceInfo.getLanguage(getApplicationContext());
            if (lang != null && lang.length() > 1) {
                String pre_lang = lang.substring(0,2);
                pre_lang = pre_lang.equals("zh") ? pre_lang : "en";
                mProtocolUrl = mProtocolUrl + pre_lang + ".html?lang=" + lang + "&version=" + PsDeviceInfo.getAppVersion(this);
            }

            Log.d(TAG, "url ======================= "+mProtocolUrl);
        }
        return mProtocolUrl;
    }
}
