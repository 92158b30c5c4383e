/*
 * Runs an automatic one-tap sign-in inside an account-authenticator screen. onCreate checks the
 * locale, the SIM, airplane mode and a usage counter, and starts a thread that prefetches one-key
 * registration data. startOneKeyRegisterProgress then sends an SMS and polls the server; a usable
 * answer reaches MyHandler, which calls startLoginProcess(true), and that in turn may fetch a
 * service ticket and hand it to finishLogin. Timeouts and server errors mostly end in finish(). A
 * Timer-driven status label, ViewPager login and register pages, third-party login callbacks and
 * protocol dialogs all share fields such as mUsername, processDialog, mErrorLinearLayout and
 * mDeadFlag.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.lenovo.lsf.upgrade.lsf.UpgradeAPKManager;
import com.lenovo.lsf.util.BackGroundDataBean;
import com.lenovo.lsf.util.Box;
import com.lenovo.lsf.util.DES;
import com.lenovo.lsf.util.PsDeviceInfo;
import com.weibo.sdk.android.sso.SsoHandler;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * As an AccountAuthenticatorActivity, whatever bundle was last passed to
 * setAccountAuthenticatorResult is what the account framework receives when the activity finishes.
 * finishLogin and the early-exit paths in onCreate set that bundle just before finish().
 */
public class KeyLoginActivity extends AccountAuthenticatorActivity implements View.OnClickListener{
    private static final String TAG = "KeyLoginActivity";
    /**
     * Ids for the legacy showDialog(int)/onCreateDialog pair. The framework builds each id's
     * dialog once and then reuses it, so any choice made while building a dialog stays fixed for
     * later showings.
     */
    private static final int DIALOG_LOGIN_FAILURE = 1;
    private static final int DIALOG_LOGIN_RESEND = 2;
    private static final int DIALOG_LOGIN_RESENDS = 3;
    private static final int DIALOG_LOGIN_RESENDF = 4;
    private static final int DIALOG_REGISTER_FAILURE = 5;
    private static final int DIALOG_REGISTER_RESENDS = 6;
    private static final int DIALOG_REGISTER_RESENDF = 7;
    private static final int DIALOG_REGISTER_REGISTERLEGAL = 10;
    private static final int DIALOG_LOGIN_ONEKEYRESENDS = 11;

    /**
     * Prefix of the redirect URI that third-party login returns with. processThirdCallback strips
     * it, and onCreate and onActivityResult test incoming data strings against it.
     */
    public static final String SCHEME = "openapp.lenovoid://";

    /**
     * Request codes for startActivityForResult. Results with any other code go to mSsoHandler in
     * onActivityResult. They are a separate numbering from the DIALOG_ ids, so the clash between 5
     * and DIALOG_REGISTER_FAILURE does no harm.
     */
    private static final int REQUEST_THIRDLOGIN_CODE = 5;
    private static final int REQUEST_FINDPWD_CODE = 6;
    private static final int REQUEST_BINDTHIRD_CODE = 7;
    public static final String LENOVOID_HAS_LOGIN = "lenovoid_has_login";
    public static final String LENOVO_PHONE_NUMBER_TAG = "lenovo_phone_number_tag";
    /**
     * Parameter names used both as keys in the map that parseCallBackData builds from a callback
     * and as extra names that startBindingActivity puts on its intent. A key renamed here
     * therefore changes both the parsing side and the receiving activity's side.
     */
    public interface ThirdPartyLoginConstants {
        String UN              = "un";
        String CTX             = "ctx";
        String TTL             = "ttl";
        String ERRORS          = "errors";
        String USERNAME        = "email";
        String LPSUTGT         = "lpsutgt";
        String SSO             = "sso";

        String APPKEY          = "appkey";
        String ACCESSTOKEN     = "accesstoken";
        String REFRESHTOKEN    = "refreshtoken";
        String OAUTHVERSION    = "oauthversion";
        String SCREENNAME      = "screenname";
        String USERID          = "Userid";
        String TID             = "tid";
        String EXISTED         = "existed";
        String THIRDDESC       = "thirddesc";
        String THIRDNAME       = "name";
        String PROFILEIMAGEURL = "profileimageurl";
        String OTHERINFO       = "otherInfo";
        String REVEAL_SCREENNAME = "reveal_ScreenName";
        String ISBD            = "isbd";
    }
    private static final int GEMINI_SIM_1 = 0;
    private static final int GEMINI_SIM_2 = 1;
    // user name key in bundle
    public static final String PARAM_USERNAME = "username";

    // reauth key in bundle
    public static final String PARAM_CONFIRMCREDENTIALS = "confirmCredentials";

    private Context mContext;

    private SsoHandler mSsoHandler;

    /**
     * Set in onDestroy and cleared in onCreate and onResume. Worker threads and onCreateDialog
     * check it so they don't show or build dialogs once the activity is being torn down.
     */
    private boolean mDeadFlag = false;
    private View mLoginPage;
    private View mRegisterPage;
    private ViewPager viewPager;
    private ArrayList<View> list;
    /**
     * Pager positions of the two pages, taken from their index in list. onResume uses
     * mRegisterPageIndex to jump straight to the register page.
     */
    private int mLoginPageIndex;
    private int mRegisterPageIndex;
    private LinearLayout mErrorLinearLayout;
    private LinearLayout mPhoneloginLinearLayout;
    private ScrollView mLoginScrollView;
    private LinearLayout mThridLoginLayout;
    private ScrollView mRegistScrollView;
    private TextView mError;
    private ImageView mPhoneLoginInfo;
    private TextView mRegisterPageText;
    private TextView mLoginPageText;
    private TextView mForgetPassword;
    private TextView mLenovoProtocol;
    private ImageView mCheckbox;
    private Button mLoginButton;
    private ImageView sinaLoginButton;
    private ImageView qqLoginButton;
    private ImageButton mChangeoneButton;
    private Button mRegisterButton;
    private EditText mLoginAccountEdit;
    private EditText mLoginPasswordEdit;
    private EditText mRegisterAccountEdit;
    private EditText mRegisterPasswordEdit;
    private EditText mRegisterPasswordAgainEdit;
    private EditText mRegisterVerifyCodeEdit;
    private TextView mProtocolMore;
    private TextView mLoginHaveNoid;
    private TextView mRegisterHaveid;
    private ImageView mVerifyImage;
    private boolean agreeProtocol;
    /**
     * Volatile because MyHandler sets it on the main thread when MSG_TIMEOUT fires, while the
     * one-key worker thread reads it as its polling-loop condition.
     */
    private volatile boolean isTimeout;

    /**
     * A 20-character id made by refreshVerifyImage. The captcha image is fetched under this id,
     * and registerAccountNew later receives the same id, so every refresh makes any code typed
     * earlier stale.
     */
    private String mVerifyId;
    private String mVerifyCode;
    private String mUsername, mPassword;
    private String mProtocolUrl;
    private AlertDialog mProtocolDialog;
    private String isBackgrounddataEnable;
    private ProgressDialog processDialog;
    /**
     * Handles MSG_LOGIN, MSG_TIMEOUT, MSG_REGISTERED and MSG_WAIT_FOR_SOFT_KEYBOARD on the main
     * thread. Worker threads post to it so that finish(), login restarts and UI scrolling all
     * happen there.
     */
    private MyHandler mHandler;
    private final int MSG_LOGIN = 0;
    private final int MSG_TIMEOUT = 1;
    private final int MSG_REGISTERED = 2;

    private final int MSG_WAIT_FOR_SOFT_KEYBOARD = 5;

    private WebView webView;
    private String mCountryCode;
    private boolean isRegistPage = false;

    /**
     * When non-null, startLoginProcess also fetches a service ticket for this id and returns it
     * through finishLogin. Without it, the activity only caches the user name and finishes.
     */
    private String rid = null;//调用方传入的 rid
    private boolean isProcessDialogPause = false;
    /**
     * Set by the one-key polling thread from the fourth colon-separated field of the server
     * result. When false, startLoginProcess stores mPassword in PsPushUserData under "onkey".
     */
    private boolean isPasswordSet = true;
    private String info;//提示文字
    private TextView topName;//显示提示文字
    private TextView tv_time_countdown;//显示倒计时
    private Button accountManager;//账户管理按钮
    /**
     * Written by the prefetch thread, the one-key worker thread and MyHandler's timeout branch.
     * The worker loads it again itself if the prefetch has not filled it yet, and both the timeout
     * and a finished registration reset it to null.
     */
    private ToolKit.OneKeyInfo oneKeyInfo = null;//一键登录信息
    private boolean mOnkeyPreStart = false;//一键登陆预取数据，是否开启
    private int oldOrientation = -1;//屏幕原始方向
    /**
     * Cached on the first keyboard-scroll message and reused afterwards, so getTopHeight runs only
     * while this is still zero or less.
     */
    private int topHeight = 0;

    private TextView topNameWelcome;
    private ImageView topHead;

    private String thirdLoginType = "";//第三方登陆类型

    private long getTgtTime = 0;

    private long getStTime = 0;//获取 st 计时

    private long oneKeyTime = 0;//一键登陆计时

    private String appName = null;
    private String appSign = null;
    private String appPackageName = null;

    /**
     * Filled only when the one-key result has status 0. When non-null after a successful login, it
     * is appended to the notification text in showNotification.
     */
    private String oneKeyPsw = null;//通知栏显示的密码

    private RelativeLayout topUI;//一键登陆与服务器通信时的提示控件

    /**
     * dotHandler picks one of the three infos entries according to the elapsed seconds and appends
     * dors[i % 3]. Successive ticks therefore add one, two, three, then again one dot.
     */
    private String[] dors = {".", "..", "..."};//提示文字后循环显示的点
    private String[] infos = {"正在与服务器通信", "正在认证", "登录中"};
    /**
     * Shared by the Timer thread (MoveTask) and the main thread (dotHandler). MoveTask counts
     * seconds and refills timeCountdown, and dotHandler reads both and counts timeCountdown down.
     */
    private int i = 0;
    private int seconds = 0;
    private int timeCountdown = 0;
    /**
     * Created during activity construction, so it runs on the main thread and may touch views. Up
     * to 5 seconds it shows infos[0], up to 10 infos[1], then infos[2]. The countdown stays
     * visible until seconds passes 20 and is hidden from then on.
     */
    private Handler dotHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (seconds <= 5) {
                info = infos[0] + dors[(i++) % 3];
            } else if (seconds <= 10) {
                info = infos[1] + dors[(i++) % 3];
            } else {
                info = infos[2] + dors[(i++) % 3];
            }
            topName.setText(info);
            //超过20秒后隐藏倒计时
            if (seconds > 20) {
                tv_time_countdown.setVisibility(View.GONE);
            } else {
                // In the usual order, MoveTask sets 5 at second 1, so the label reads (5)…(1)
                // through second 5. A refill to 5 at second 6 gives (5)…(1) through second 10, and
                // a refill to 10 at second 11 gives (10)…(1) through second 20.
                tv_time_countdown.setText("(" + (timeCountdown--) + ")");
            }
		}
	};

	/**
	 * Reapplies 30dp left, right and top margins to the status panel after a configuration change,
	 * for example rotation, because the activity handles such changes itself.
	 */
	@Override
    public void onConfigurationChanged (Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)topUI.getLayoutParams();
        lp.leftMargin = dip2px(30);
        lp.rightMargin = dip2px(30);
        lp.topMargin = dip2px(30);
		topUI.setLayoutParams(new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp));
    }

    /**
     * Order matters here: the early exits come before any view is inflated, getOnkeyPre starts the
     * prefetch as soon as possible, and the one-key flow starts only after initViews has set up
     * the dialogs' host views and the status panel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "HHHHHHHHH onCreate");
        mContext = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Only locales whose language string contains "CN" proceed. Anything else finishes at
        // once, without setting an authenticator result.
        if( !PsDeviceInfo.getLanguage(this).contains("CN") ) {
            finish();
            return;
        }

        // 飞行模式或无 SIM 卡时返回取消结果
        if (Box.isAirplaneModeOn(this) || !Box.isSimReady(this)) {
            // With airplane mode on or no ready SIM, no SMS can be sent, so the activity returns
            // RESULT_CANCELED with error code "USS-999" and account type "com.lenovo.lsf.account"
            // in the authenticator result.
            Log.d("tracerokb", "no sim card and air mode");
            Intent intent = new Intent();
            intent.removeExtra(AccountManager.KEY_AUTHTOKEN);

            intent.putExtra(AccountManager.KEY_ERROR_CODE, "USS-999");
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.lenovo.lsf.account");

            setAccountAuthenticatorResult(intent.getExtras());
            setResult(RESULT_CANCELED, intent);
            finish();
            return;
        }

        // The system property defaults to "true". When it reads "false" (any case), analytics
        // reporting is disabled, whether or not the tracker was already initialized.
        isBackgrounddataEnable = BackGroundDataBean.get("persist.backgrounddata.enable", "true");
        if (!AnalyticsTracker.getInstance().isTrackerInitialized()) {
            AnalyticsTracker.getInstance().initialize(this);
            if (isBackgrounddataEnable.equalsIgnoreCase("false")) {
                AnalyticsTracker.getInstance().disableReport();
                Log.i("isNetting","后台联网关闭状态");
            }
        } else {
            if (isBackgrounddataEnable.equalsIgnoreCase("false")) {
                AnalyticsTracker.getInstance().disableReport();
                Log.i("isNetting","后台联网关闭状态");
            }
        }

        // Started before the one-key flow so that the registration data may already be in
        // oneKeyInfo when the worker thread checks it. The worker fetches it itself if the
        // prefetch has not finished.
        getOnkeyPre();//启动一键登陆预取数据线程
        mDeadFlag = false;

        Intent intent = getIntent();

        String data = intent.getDataString();

        // A data string starting with SCHEME means the activity was reopened by the third-party
        // login redirect. All other launches read the caller's extras instead.
        if(data != null && data.startsWith(SCHEME)){
            processThirdCallback(data);
        }
        else{
            rid = intent.getStringExtra("rid");
            Log.d(TAG, "HHHHH onCreate  rid === " + rid);
            String source = intent.getStringExtra("source");
            if(source != null){
                ToolKit.setSource(source);
            }
            appPackageName = intent.getStringExtra("appPackageName");
            appSign = intent.getStringExtra("appSign");
            appName = intent.getStringExtra("appName");

            String ua = intent.getStringExtra(PARAM_USERNAME);
            String pd = intent.getStringExtra("password");
            // A caller that passes both a non-blank user name and a non-empty password starts a
            // normal login at once, before the views exist and before the one-key flow.
            if(ua != null && ua.trim().length() > 0){
                mUsername = ua;
                if(pd != null && pd.length() > 0) {
                    mPassword = pd;
                    startLoginProcess(false);
                }
            }
        }


        agreeProtocol = true;
        mHandler = new MyHandler();

        // subview
        LayoutInflater minflaterLayout = getLayoutInflater();
        mLoginPage = minflaterLayout.inflate(R.layout.login_okb, null);
        mRegisterPage = minflaterLayout.inflate(R.layout.register_okb, null);

        // viewPager
        list = new ArrayList<View>();
        list.add(mLoginPage);
        list.add(mRegisterPage);
        // With the login page added first, mLoginPageIndex is 0 and mRegisterPageIndex is 1.
        // MyListener relies on position 0 meaning the login page.
        mLoginPageIndex = list.indexOf(mLoginPage);
        mRegisterPageIndex = list.indexOf(mRegisterPage);

        // init viewPager
        RelativeLayout main = (RelativeLayout) minflaterLayout.inflate(R.layout.uilayout_okb, null);

        viewPager = (ViewPager)main.findViewById(R.id.viewPager);

        main.findViewById(R.id.left_line).setVisibility(View.GONE);
        main.findViewById(R.id.right_line).setVisibility(View.GONE);
        ImageButton imageButton = (ImageButton) main.findViewById(R.id.title_menu);
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setOnClickListener(this);

        setContentView(main);

        // Its height, added to the content top, is the offset that getTopHeight uses when
        // scrolling fields into view.
        topView = (View)main.findViewById(R.id.topview);

        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(new MyListener());
        initViews();


        // When returning from password recovery, the old password is cleared and no stale error
        // stays on screen.
        if (intent.getBooleanExtra("fromFindPassword", false)) {
            // clear the password
            mLoginPasswordEdit.setText("");
            hideErrorMessage();
        }

        oldOrientation = getResources().getConfiguration().orientation;

        Log.d("tracerokb","[apk onekey background] startOneKeyRegisterProgress() in KeyLoginActivity");
        int times = Box.getOnkeyLoginTimes(this);
        Log.d("tracerokb", "[apk onekey background] times:" + times);
        // Box.getOnkeyLoginTimes returns the counter that startOneKeyRegisterProgress raises by
        // one on every start. From 10 attempts onward, the activity cancels with USS-999 and does
        // not try again.
        if (times < 10) {
            oneKeyTime = System.currentTimeMillis();//计时开始
            long limitTime = intent.getLongExtra("auto_onekey_login_time_out",0);
            Log.d("tracerokb", "[apk onekey background] limitTime:" + limitTime);
            // The caller's timeout in seconds is kept only within 5 to 20. A missing extra (0) or
            // 3 becomes 20, 12 stays 12, and 25 becomes 20.
            if (limitTime < 5 || limitTime > 20) {
                limitTime = 20;
            }
            startOneKeyRegisterProgress(limitTime);//启动一键登陆线程
        } else {
            Intent intent1 = new Intent();
            intent1.removeExtra(AccountManager.KEY_AUTHTOKEN);

            intent1.putExtra(AccountManager.KEY_ERROR_CODE, "USS-999");
            intent1.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.lenovo.lsf.account");

            setAccountAuthenticatorResult(intent1.getExtras());
            setResult(RESULT_CANCELED, intent1);
            finish();
        }
    }

    private View topView;

    /**
     * Looks up the status panel and both pages' widgets, starts the dot animation, colours part of
     * the protocol texts and wires click listeners. The error TextView is taken out of its layout
     * so that errors appear only when shown explicitly.
     */
    private void initViews(){

        topUI = (RelativeLayout)findViewById(R.id.keylogin_toast_ui);
        topName = (TextView) findViewById(R.id.keylogin_name);
        tv_time_countdown = (TextView) findViewById(R.id.tv_time_countdown);
        accountManager = (Button) findViewById(R.id.account_manager);//账户管理按钮
        // MoveTask runs first without delay and then every 980 ms on the Timer thread. onDestroy
        // cancels the timer.
        timer.schedule(moveTask,0,980);

        topNameWelcome = (TextView)findViewById(R.id.keylogin_toast_logined);
        topHead = (ImageView) findViewById(R.id.keylogin_head);

        mErrorLinearLayout = (LinearLayout)mLoginPage.findViewById(R.id.login_layout_error);
        mError = (TextView) mLoginPage.findViewById(R.id.login_text_error);
        mErrorLinearLayout.removeView(mError);

        mPhoneloginLinearLayout = (LinearLayout)mLoginPage.findViewById(R.id.login_layout_phonelogin);
        mThridLoginLayout = (LinearLayout)mLoginPage.findViewById(R.id.third_login_layout);

        mLoginScrollView = (ScrollView)mLoginPage.findViewById(R.id.login_scrollview);
        mPhoneLoginInfo = (ImageView) mLoginPage.findViewById(R.id.login_phoneloginin_image);
        mRegistScrollView = (ScrollView)mRegisterPage.findViewById(R.id.regist_scrollview);

        mRegisterPageText = (TextView) mLoginPage.findViewById(R.id.login_text_registration);
        mLoginPageText = (TextView) mRegisterPage
                .findViewById(R.id.register_text_login);
        mForgetPassword = (TextView) mLoginPage.findViewById(R.id.login_text_forgetpwd);
        mLenovoProtocol = (TextView) mRegisterPage.findViewById(R.id.register_text_protocol);

        String aggressString = getResources().getString(R.string.register_string_agree);
        String protocolString = mLenovoProtocol.getText().toString();
        int length = aggressString.length();
        // Colours the substring equal to the agree text grey (0xff878787). For example, an agree
        // string of length 5 found at index 3 gets the span 3 to 8. The span is skipped when the
        // whole text is no longer than the agree string.
        if (protocolString.length() > length) {
            final int startLength = protocolString.indexOf(aggressString);
            SpannableStringBuilder style = new SpannableStringBuilder(mLenovoProtocol.getText());
            style.setSpan(new ForegroundColorSpan(0xff878787), startLength,
                    startLength + length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mLenovoProtocol.setText(style);
        }

        mCheckbox = (ImageView) mRegisterPage.findViewById(R.id.register_image_frame);
        mCheckbox.setBackgroundResource(R.drawable.check);

        mLoginButton = (Button)mLoginPage.findViewById(R.id.login_button_login);

        sinaLoginButton = (ImageView)mLoginPage.findViewById(R.id.login_sina);

        qqLoginButton = (ImageView)mLoginPage.findViewById(R.id.login_qq);

        mChangeoneButton = (ImageButton) mRegisterPage
                .findViewById(R.id.register_button_changeanother);
        mRegisterButton = (Button) mRegisterPage.findViewById(R.id.register_button_register);
        mLoginAccountEdit = (EditText) mLoginPage
                .findViewById(R.id.login_edit_account);
        mLoginPasswordEdit = (EditText) mLoginPage
                .findViewById(R.id.login_edit_password);
        mRegisterAccountEdit = (EditText) mRegisterPage
                .findViewById(R.id.register_edit_account);
        mRegisterPasswordEdit = (EditText) mRegisterPage
                .findViewById(R.id.register_edit_setpwd);
        mRegisterPasswordAgainEdit = (EditText) mRegisterPage
                .findViewById(R.id.register_edit_confirmpwd);
        mRegisterVerifyCodeEdit = (EditText) mRegisterPage
                .findViewById(R.id.register_edit_verifycode);
        mVerifyImage = (ImageView) mRegisterPage
                .findViewById(R.id.register_image_verify);
        mProtocolMore = (TextView) mLoginPage
                .findViewById(R.id.login_protocol);
        aggressString = getResources().getString(R.string.login_string_agree);
        protocolString = mProtocolMore.getText().toString();
        length = aggressString.length();
        if (protocolString.length() > length) {
            final int startLength = protocolString.indexOf(aggressString);
            SpannableStringBuilder style = new SpannableStringBuilder(mProtocolMore.getText());
            style.setSpan(new ForegroundColorSpan(0xff878787), startLength,
                    startLength + length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mProtocolMore.setText(style);
        }
        mLoginHaveNoid = (TextView) mLoginPage.findViewById(R.id.login_text_havenoid);
        mRegisterHaveid = (TextView) mRegisterPage.findViewById(R.id.register_text_haveid);

        mRegisterPageText.setOnClickListener(this);
        mLoginPageText.setOnClickListener(this);
        mForgetPassword.setOnClickListener(this);
        mLenovoProtocol.setOnClickListener(this);
        mCheckbox.setOnClickListener(this);
        mPhoneLoginInfo.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        sinaLoginButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        mChangeoneButton.setOnClickListener(this);
        mRegisterButton.setOnClickListener(this);
        mProtocolMore.setOnClickListener(this);
        mLoginHaveNoid.setOnClickListener(this);
        mRegisterHaveid.setOnClickListener(this);

        accountManager.setOnClickListener(this);

        mRegisterButton.setEnabled(true);

        // Phone login shows only with a ready SIM and the language exactly "zh-CN", ignoring case.
        // Other languages also hide the third-party login row, through removePhoneLogin.
        String lang = PsDeviceInfo.getLanguage(this);
        if (!isSimReady(this) || !lang.equalsIgnoreCase("zh-CN")) {
            removePhoneLogin();
        } else {
            showPhoneLogin();
        }
    }



    /**
     * Thin wrapper over Box.isSimReady, so static callers need not depend on Box directly.
     */
    public static boolean isSimReady(Context context) {
        return Box.isSimReady(context);
    }



    /**
     * Reads the system setting, where any value other than 0 counts as on and a missing setting
     * counts as off.
     */
    static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Removes the view before re-adding it, because Android throws if a view that already has a
     * parent is added again. Calling this twice in a row therefore just replaces the text.
     */
    private void showErrorMessage(String info) {
        mErrorLinearLayout.removeView(mError);
        mError.setText(info);
        mErrorLinearLayout.addView(mError);
    }
    private void showErrorMessage(int strid) {
        mErrorLinearLayout.removeView(mError);
        mError.setText(strid);
        mErrorLinearLayout.addView(mError);
    }
    private void hideErrorMessage(){
        mErrorLinearLayout.removeView(mError);
    }
    /**
     * Removes first so the phone-login image is never added twice, then makes the third-party row
     * and protocol link visible.
     */
    private void showPhoneLogin(){
        removePhoneLogin();
        mPhoneloginLinearLayout.addView(mPhoneLoginInfo);

        mThridLoginLayout.setVisibility(View.VISIBLE);
        mProtocolMore.setVisibility(View.VISIBLE);
    }

    /**
     * Only non-"zh-CN" languages also hide the third-party login row, so a zh-CN device without a
     * SIM keeps that row.
     */
    private void removePhoneLogin(){
        mPhoneloginLinearLayout.removeView(mPhoneLoginInfo);
        if(!PsDeviceInfo.getLanguage(this).equalsIgnoreCase("zh-CN")){
            mThridLoginLayout.setVisibility(View.GONE);
            mProtocolMore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the dialog first and then replaces its content with the progress_dialog_holo layout,
     * whose message view carries the prompt. Any exception, for example from showing on a finished
     * activity, is swallowed, and then no dialog appears.
     */
    public static void showDialog(Context mContext, ProgressDialog progressDialog, String
            prompt) {
        try {
            progressDialog.setMessage(prompt);
            progressDialog.setTitle("");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            View view = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.progress_dialog_holo, null);

            TextView messageView = (TextView) view.findViewById(R.id.message);

            messageView.setText(prompt);

            progressDialog.setContentView(view);
        } catch (Exception e) {

        }

    }

    private void showDialog(ProgressDialog processDialog, int strID) {
        String prompt = getResources().getString(strID);
        showDialog(this, processDialog, prompt);
    }

    /**
     * Posts a bare message id to mHandler after the given delay. mHandler must already exist,
     * which onCreate ensures before the one-key flow starts.
     */
    private void sendMessageDelayed(int what, long millis){
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        mHandler.sendMessageDelayed(msg, millis);
    }

    /**
     * Registered just before ToolKit.sendMessage, so the result broadcast of the send is received.
     */
    private void registSMSReceiver(){

        receiver = new SmsReceiver();
        IntentFilter filter = new IntentFilter("SMS_SEND_ACTIOIN");
        registerReceiver(receiver, filter);
    }

    /**
     * Null-guarded and clears the field, so the receiver's own cleanup and onDestroy can both call
     * it without unregistering twice.
     */
    private void unRegistSMSReceiver(){
        if(receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private SmsReceiver receiver;

    /**
     * Reacts only to the action string spelled "SMS_SEND_ACTIOIN", and only to the first such
     * broadcast per registration, since it unregisters itself right after.
     */
    public class SmsReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(context == null ||intent == null){
                return;
            }
            int retCode = this.getResultCode();
            Log.d(TAG,"send msg to SmsService retCode = " + retCode);
            if("SMS_SEND_ACTIOIN".equals(intent.getAction())){
                // The sending result code comes from the broadcast. Any code other than RESULT_OK
                // retries once through ToolKit.sendMSimSms with the same oneKeyInfo, which may
                // already be null if the flow has ended.
                if(Activity.RESULT_OK == retCode) {
                    Log.d(TAG, "send msg to SmsService success!");
                } else {
                    Log.d(TAG, "send msg to SmsService failed(error is !" + retCode + ")");
                    ToolKit.sendMSimSms(KeyLoginActivity.this, oneKeyInfo);
                }
                unRegistSMSReceiver();
            }
        }
    }

    /*******************************Menu*****************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.account_menu, menu);
        return true;
    }

    /**
     * Runs each time the panel is prepared, so the logout item is removed even after the menu is
     * inflated again.
     */
    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        menu.removeItem(R.id.logout);//屏蔽logout item
        return super.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.update:
                UpgradeAPKManager.upgrade(this);
                break;
            case R.id.abount:
                Intent intent = new Intent(KeyLoginActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only RESULT_OK results are handled. Each request code leads to its own path, and unknown
     * codes are passed on to mSsoHandler when it exists.
     */
    @Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, " requestCode = "+ requestCode);
		Log.d(TAG, " resultCode = "+ resultCode);


        if(resultCode == Activity.RESULT_OK){
            if(REQUEST_THIRDLOGIN_CODE == requestCode) {
                String dataString = data.getDataString();
                if (dataString != null && dataString.startsWith(SCHEME)) {
                    processThirdCallback(dataString);
                }
            }
            else if(REQUEST_FINDPWD_CODE == requestCode){
                mUsername = data.getStringExtra(PARAM_USERNAME);
                mLoginAccountEdit.setText(mUsername);
                mLoginPasswordEdit.setText("");
                hideErrorMessage();
            }
            else if(REQUEST_BINDTHIRD_CODE == requestCode){
                String st = data.getStringExtra("st");
                String username = data.getStringExtra("username");

                // The binding activity returns a ready ticket and user name, so login finishes
                // here with RESULT_OK and no further server call.
                finishLogin(true, username, st, this);
            }
            else{
                if (mSsoHandler != null) {
                    mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Takes everything after the scheme prefix, URL-decodes it and parses it as key=value pairs.
     * If the map has an errors key, the failure is reported; if not, the isbd value decides
     * whether an account binding is needed.
     */
    private void processThirdCallback(String dataString){
        int index = dataString.indexOf("openapp.lenovoid:");
        String data = URLDecoder.decode(dataString.substring(SCHEME.length() + index));
        Log.d(TAG, "HHH data ========== received");

        HashMap<String , String> map = parseCallBackData(data);
        String errors = map.get(ThirdPartyLoginConstants.ERRORS);
        // The event names depend on thirdLoginType: "qqsns" gives the qq variants and any other
        // type the sina variants. Only errors containing "191" or "193" produce a toast, while all
        // errors are tracked.
        if(errors != null){
            AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
                                        "qqsns".equals(thirdLoginType)? "clk_login_qq_r_f" : "clk_login_sina_r_f",
                                        mUsername, 0);
            AnalyticsTracker.getInstance().trackEvent("lenovoid_" +
                                                        ("qqsns".equals(thirdLoginType)? "clk_login_qq_r_f" : "clk_login_sina_r_f"),
                                                        "error_" + errors, mUsername, 0);
            if(errors.contains("191")){
                Toast.makeText(KeyLoginActivity.this, R.string.account_link_third_accout_timeout, Toast.LENGTH_LONG).show();
            }
            else if(errors.contains("193")){
                Toast.makeText(KeyLoginActivity.this, R.string.account_binding_error, Toast.LENGTH_LONG).show();

		    }
        }
        else {
            String isbinding = map.get(ThirdPartyLoginConstants.ISBD);
            // "0" opens the binding screen with the callback data, "1" does nothing more here, and
            // any other value, including a missing key, is only logged.
            if("0".equals(isbinding)){
                startBindingActivity(map);
            }
            else if(!"1".equals(isbinding)){
                Log.w("KeyLoginActivity", "get bing status is wrong : " + isbinding);
            }
        }
    }


    /**
     * Records the provider type, used later by processThirdCallback for its tracking labels. It
     * builds the server's oauth URL on a background thread and then, on the UI thread, opens
     * ThirdLoginWebView for a result under REQUEST_THIRDLOGIN_CODE.
     */
    private void startThirdLogin(final String type){
        thirdLoginType = type;
        if(thirdLoginType != null){
            AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
                    "qqsns".equals(thirdLoginType) ? "clk_login_qq" : "clk_login_sina",
                    null, 0);
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    String server = PsServerInfo.queryServerUrl(KeyLoginActivity.this, "uss");
                    String url = server + "wauthen/oauth?";
                    String deviceId = PsDeviceInfo.getDeviceId(KeyLoginActivity.this);
                    String imei = deviceId;
                    // If DES encryption throws, the raw device id is sent in its place.
                    try {
                        imei = DES.encryptDES(deviceId);
                    } catch (Exception e) {

                    }
                    url += "source=" + ToolKit.getSource(KeyLoginActivity.this)
                            + "&dit=" + PsDeviceInfo.getDeviceidType(KeyLoginActivity.this)
                            + "&edi=" + imei
                            + "&dc=" + PsDeviceInfo.getDeviceCategory(KeyLoginActivity.this)
                            + "&dv=" + PsDeviceInfo.getDeviceVendor(KeyLoginActivity.this)
                            + "&dm=" + PsDeviceInfo.getDeviceModel(KeyLoginActivity.this)
                            + "&os=android"
                            + "&ov=" + PsDeviceInfo.getOsVersion(KeyLoginActivity.this)
                            + "&cn=" + getPackageName()
                            + "&cv=" + PsDeviceInfo.getAppVersion(KeyLoginActivity.this)
                            + "&d=small"
                            + "&n=" + type
                            + "&redirect.uri=openapp.lenovoid"
                            + "&ctx= 999999"
                            + "&lang=" + PsDeviceInfo.getLanguage(KeyLoginActivity.this)
                    ;
                    return url;
                }
                @Override
                protected void onPostExecute(String url){
                    Log.d(TAG, "HHHHHHHHHH thirdLogin url == " + url);
                    Intent i = new Intent(KeyLoginActivity.this, ThirdLoginWebView.class);
                    i.putExtra("url", url);
                    startActivityForResult(i, REQUEST_THIRDLOGIN_CODE);
                }
            }.execute();
        }
    }

    /**
     * True for any non-null name containing "@"; null gives false. The dialogs use the same "@"
     * test to choose email rather than phone wording.
     */
    public static boolean isEmaiName(String uName){
        return (uName != null && uName.contains("@"));
    }

    private String getCountryCode() {

        final String code = getResources().getConfiguration().locale.getCountry();
        Log.d(TAG, " getCountryCode ===  " + code);
        return code;
    }

    /**
     * Fills oneKeyInfo in the background and logs and tracks how many milliseconds it took.
     * mOnkeyPreStart is true only while the fetch runs. An exception leaves oneKeyInfo unchanged
     * and is not reported.
     */
    private void getOnkeyPre(){

        new Thread(){
            @Override
            public void run(){
                long onekeyPreTimeTemp = System.currentTimeMillis();
                try {
                    mOnkeyPreStart = true;
                    oneKeyInfo = ToolKit.getOneKeyRegisterDataNew(getApplicationContext());
                } catch (Exception e) {

                }finally {
                    mOnkeyPreStart = false;
                    long onkeyPreTimeTakes = System.currentTimeMillis() - onekeyPreTimeTemp;
                    Log.i("onekeyTime", "onekeyPre time takes:" + onkeyPreTimeTakes);
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
                            "clk_login_onekey_auto_pre_reg_time",
                            ""+onkeyPreTimeTakes, 0);
                }
            }
        }.start();

    }

    /*
       一键登录成功后，记录标记
    */
    private void recordFristQuickLogin(Context context){
        // Uses commit(), so the flag is written synchronously before finishLogin calls finish().
        SharedPreferences sp = context.getSharedPreferences("frist_flag", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("frist_quick_login", true);
        edit.commit();
    }

    /**
     * Drives the automatic flow on a worker thread. It arms a timeout, gets registration data,
     * sends the SMS, then polls once per second until a final answer arrives. Each outcome either
     * posts MSG_REGISTERED to continue with login or finishes the activity, and the timeout is
     * removed once an answer is handled.
     */
    private void startOneKeyRegisterProgress(final long limitTime) {

        AnalyticsTracker.getInstance().trackEvent("lenovoid_login","clk_login_onekey_auto",null, 0);

        processDialog = new ProgressDialog(KeyLoginActivity.this);
        int t = Box.getOnkeyLoginTimes(this);
        // Raises the stored attempt count before the thread starts, so even an attempt that fails
        // at once counts toward the limit of 10 checked in onCreate.
        Settings.System.putInt(getContentResolver(), Box.getOneKeyLoginTimesKeyInOneDay(), ++t);

        new Thread() {
            @Override
            public void run() {
                try {

                    // limitTime is in seconds. 20 becomes a 20000 ms delay, after which MyHandler
                    // sets isTimeout, clears oneKeyInfo and finishes, unless the loop below has
                    // removed the message first.
                    sendMessageDelayed(MSG_TIMEOUT, limitTime *1000);


                    Log.d(TAG, " startOneKeyRegisterProgress: oneKeyInfo == " + String.valueOf(oneKeyInfo));
                    // Covers the case where the prefetch thread has not finished or has failed.
                    // The two fetches may then run at the same time.
                    if(oneKeyInfo == null){
                        oneKeyInfo = ToolKit.getOneKeyRegisterDataNew(getApplicationContext());
                    }
                    // An empty send body or an empty number list means there is nothing to send.
                    // The error message is logged and the activity finishes on the UI thread; both
                    // branches below do the same thing.
                    if (oneKeyInfo.getSendBody().equals("") || oneKeyInfo.getNumberSendList().size() <= 0) {
                        String errorMsg = oneKeyInfo.getErrorMessage();
                        oneKeyInfo = null;
                        Log.d(TAG, "One Key Login: get key value from server error!--" + errorMsg);
                        if("USS-0190".equals(errorMsg)){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (processDialog != null) {
                                        processDialog.dismiss();
                                        processDialog = null;
                                    }
                                    finish();
                                }
                            });
                        }else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (processDialog != null) {
                                        processDialog.dismiss();
                                        processDialog = null;
                                    }
                                    finish();
                                }
                            });
                        }
                        return;
                    }

                    // The receiver goes up before sending so the send result is not missed. The
                    // registration-time measurement starts here as well.
                    registSMSReceiver();
                    long onekeyRegTimeTemp = System.currentTimeMillis();
                    ToolKit.sendMessage(KeyLoginActivity.this, oneKeyInfo.getSendBody(),
                            oneKeyInfo.getNumberSendList());
                    String data = null;
                    isTimeout = false;
                    while(!isTimeout) {
                        sleep(1000);
                        // Polls with the query message from the static ToolKit.mOneKeyInfo rather
                        // than from the oneKeyInfo field.
                        data = ToolKit.getOneKeyRegisterResultNew(getApplicationContext(),
                                ToolKit.mOneKeyInfo.getQueryMessage());
                        // "USS-0-1" keeps polling. Any other answer starting with "USS-0"
                        // dismisses the dialog and finishes. Either way, everything after the
                        // if/else removes the timeout and returns.
                        if (data.startsWith("USS-0")) {
                            Log.i(TAG, "Uss Exception");
                            if ("USS-0-1".equals(data)) {
                                continue;
                            }
                            if (processDialog != null) {
                                processDialog.dismiss();
                                processDialog = null;
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    finish();
                                }
                            });
                        } else {
                            long onekeyRegTimeTakes = System.currentTimeMillis() - onekeyRegTimeTemp;
                            Log.i("onekeyTime", "onekeyReg time takes:" + onekeyRegTimeTakes);
                            AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
                                    "clk_login_onekey_auto_sms_time", "" + onekeyRegTimeTakes, 0);
                            // A non-error answer is colon-separated: field 0 is the user name,
                            // field 1 a password, field 2 the status and field 3 "0" when no
                            // password is set. For "name:pw:0:0", status is 0, oneKeyPsw becomes
                            // "pw" and isPasswordSet becomes false.
                            int status = Integer.valueOf(data.split(":")[2]).intValue();
                            switch (status) {
                                // Status 0 has no break and falls through into 1 and 2, so all
                                // three continue with login. Only 0 also keeps the notification
                                // password.
                                case 0:
                                    oneKeyPsw = data.split(":")[1];
                                    Log.i("LenovoID","startOneKeyRegisterProgress--while password received");
                                case 1:
                                case 2:
                                    if (processDialog != null) {
                                        processDialog.dismiss();
                                        processDialog = null;
                                    }

                                    Message msg = mHandler.obtainMessage();
                                    Bundle b = new Bundle();
                                    b.putCharSequence("username", data.split(":")[0]);
                                    // The login password comes from oneKeyInfo, not from the
                                    // answer's second field.
                                    b.putCharSequence("password", oneKeyInfo.getPassword());
                                    if (data.split(":")[3] != null && data.split(":")[3].equalsIgnoreCase("0")) {
                                        b.putCharSequence("isPasswordSet", "false");
                                        isPasswordSet = false;
                                    } else {
                                        b.putCharSequence("isPasswordSet", "true");
                                        isPasswordSet = true;
                                    }
                                    msg.setData(b);
                                    msg.what = MSG_REGISTERED;
                                    mHandler.sendMessage(msg);//发送成功 处理方式

                                    oneKeyInfo = null;
                                    break;
                                // In a switch, continue applies to the enclosing while loop, so
                                // status -1 sleeps one second and polls again without removing the
                                // timeout.
                                case -1:
                                    Log.d(TAG, "retry 1s later");
                                    continue;
                                case -2:
                                    if (processDialog != null) {
                                        processDialog.dismiss();
                                        processDialog = null;
                                    }
                                    Log.d(TAG, "register progress at server failed");
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            finish();
                                        }
                                    });
                                    break;
                            }
                        }
                        // Reached for every answer that was not sent back to polling. It cancels
                        // the pending MSG_TIMEOUT, so the timeout no longer finishes the activity
                        // during the login that follows.
                        mHandler.removeMessages(MSG_TIMEOUT);
                        Log.d(TAG, "getOneKeyRegisterResult="+data.split(":")[0]);
                        return;
                    }//end while
                    // Reached only after MSG_TIMEOUT has set isTimeout. MyHandler has already
                    // called finish() by then.
                    if (processDialog != null) {
                        processDialog.dismiss();
                        processDialog = null;
                    }
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * Does nothing once mDeadFlag is set. Otherwise it logs in on a worker thread with mUsername
     * and mPassword, passing onekey through to the server call. Failures finish the activity.
     * Success either gets a service ticket for rid and returns it, or only caches the user name
     * and finishes.
     */
    private void startLoginProcess(boolean onekey) {
        final boolean type = onekey;
        if(!mDeadFlag){
            processDialog = new ProgressDialog(this);

        new Thread() {
            @Override
            public void run() {
                long onekeyLogTimeTemp = System.currentTimeMillis();
                String data = PsUserServerToolkitL.loginUser(KeyLoginActivity.this,mUsername,mPassword,true,type);
                    // An answer starting with "USS", in any case, counts as failure. Each listed
                    // code and the fallback branch all end in finish(), provided the activity is
                    // not being destroyed.
                    if(data.substring(0,3).equalsIgnoreCase("USS")){
                        AnalyticsTracker.getInstance().trackEvent("lenovoid_login","clk_login_onekey_auto_r_f",mUsername,-1);
                        AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_onekey_auto_r_f","error_" + data,mUsername,-1);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if(!mDeadFlag){
                                    if(data.equalsIgnoreCase("USS-0100")) {
                                        finish();
                                    }else if(data.equalsIgnoreCase("USS-0101")) {
                                        finish();
                                        mLoginPasswordEdit.requestFocus();
                                    }else if(data.equalsIgnoreCase("USS-0103")) {
                                        finish();
                                    }else if(data.equalsIgnoreCase("USS-0151")) {
                                        finish();
                                    }else if(data.equalsIgnoreCase("USS-0111")) {
                                        finish();
                                    }else if(data.equalsIgnoreCase("USS-0105")) {
                                        finish();
                                    }else if(data.equalsIgnoreCase("USS-0110")) {
                                        finish();
                                    }else{
                                        finish();
                                    }
                                }
                            }
                        });
                        if (processDialog != null) {
                            processDialog.dismiss();
                            processDialog = null;
                        }
                    }
                    else{
                        AnalyticsTracker.getInstance().trackEvent("lenovoid_login","clk_login_onekey_auto_r_s",mUsername,1);
                        Log.d(TAG, "HHHHHHHHHHHHHHHHHHHHHHHHHHHHHH oneKeyTime == " + (System.currentTimeMillis() - oneKeyTime));
                        // For one-key accounts without a password, the password is stored under
                        // "onkey" on the matching account.
                        if (!isPasswordSet){
                            PsPushUserData.setValue(KeyLoginActivity.this, "LenovoUser", "onkey", mPassword, AuthUser.getAccountByName(KeyLoginActivity.this, mUsername));
                        }
                        if(rid != null){
                            getStTime = System.currentTimeMillis();

                            String saveName = mUsername;
                            // The ticket is requested with the server's main account name.
                            // saveName keeps the name the user logged in with for the DataCache
                            // entry below.
                            mUsername = PsUserServerToolkitL.getAccountMainName();
                            String st = PsUserServerToolkitL.getStData(KeyLoginActivity.this,rid,AuthUser.getAccountByName(KeyLoginActivity.this,mUsername) , appPackageName, appSign, appName);
                            long onekeyLogTimeTakes = System.currentTimeMillis() - onekeyLogTimeTemp;
                            Log.i("onekeyTime", "onekeyLog time takes:" + onekeyLogTimeTakes);
                            AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
                                    "clk_login_onekey_auto_getst_time", "" + onekeyLogTimeTakes, 0);

                            if(!mDeadFlag && processDialog != null){
                                processDialog.dismiss();
                                processDialog = null;
                            }
                            Log.d("tracerokb", "[apk onekey background] ##st## received");
                            // A ticket starting with "USS" is an error. The activity then finishes
                            // without setting an authenticator result, which the authenticator
                            // base class reports as a cancel.
                            if(st.substring(0,3).equalsIgnoreCase("USS")){
                                Log.d("tracerokb", "[apk onekey background] st USS:" + st);
                                finish();
                            }else{
                                    if (oneKeyPsw != null)
                                        showNotification(oneKeyPsw);
                                // Caches the name as entered, which onResume later loads into the
                                // account field when no name is set.
                                PsPushUserData.setValue(KeyLoginActivity.this, "DataCache", "UserName", saveName, null);
                                Log.d("tracerokb", "[apk onekey background] st finishLogin");
                                finishLogin(true,mUsername,st,KeyLoginActivity.this);
                            }
                            Log.d(TAG, "HHHHHHHHHHHHHHHHHHHHHHHHHHHHHH getStTime == " + (System.currentTimeMillis() - getStTime));
                        } else {
                            // Without rid there is no ticket to return. The name is cached, the
                            // optional password notification is shown, and the activity finishes
                            // without a result.
                            Log.i("tracer", "rid为NULL");
                            if(!mDeadFlag && processDialog != null){
                                 processDialog.dismiss();
                                 processDialog = null;
                            }
                            PsPushUserData.setValue(KeyLoginActivity.this, "DataCache", "UserName", mUsername, null);
                                if (oneKeyPsw != null)
                                    showNotification(oneKeyPsw);
                            finish();
                            Log.d(TAG, "HHHHHHHHHHHHHHHHHHHHHHHHHHHHHH getTgtTime == " + (System.currentTimeMillis() - getTgtTime));
                        }
                    }

            }
            
        }.start();
        }
    }

	/**
	 * Posts a notification whose text ends with the one-key password. Tapping it opens
	 * MyAccountActivity for mUsername. Because one fixed number is both the notification id and
	 * the PendingIntent request code, a new notification replaces an earlier one.
	 */
	private void showNotification(String oneKeyPsw) {
			NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			Notification notifi = new Notification(R.drawable.com_lenovo_lsf_lenovo_account_icon, getString(R.string.notification_msg) + oneKeyPsw, System.currentTimeMillis());
			Intent notiIntent = new Intent(this, MyAccountActivity.class);
	        notiIntent.putExtra("account", mUsername);
	        notiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        PendingIntent contentIntent = PendingIntent.getActivity(this,0xBC614E, notiIntent, PendingIntent.FLAG_ONE_SHOT);
	        notifi.setLatestEventInfo(this, getString(R.string.lenovouser_app_name), getString(R.string.notification_msg) + oneKeyPsw, contentIntent);
	        // Assigning rather than OR-ing makes auto-cancel the only flag, so the notification
	        // disappears once tapped.
	        notifi.flags = Notification.FLAG_AUTO_CANCEL;
	        mNM.notify(0xBC614E, notifi);
	        Log.i("LenovoID","Notification:::MSG::: shown");
	    }
    /**
     * Registers with the current fields, including mVerifyId, on a worker thread. A zero result
     * leads to login after one second through MSG_LOGIN, while server error codes are mapped to
     * field errors.
     */
    private void startRegisterProgress() {

        AnalyticsTracker.getInstance().trackEvent("lenovoid_signup","clk_signup",mUsername,0);
        processDialog = new ProgressDialog(this);
        showDialog(processDialog, R.string.lenovouser_register_progess);

        new Thread() {
            @Override
            public void run() {
                final int ret = PsUserServerToolkitL.registerAccountNew(KeyLoginActivity.this,mUsername,
                        mPassword,mVerifyId,mVerifyCode,mCountryCode);
                if(!mDeadFlag){
                    if (processDialog != null) {
                        processDialog.dismiss();
                        processDialog = null;
                    }
                    // On success, the entered name is cached and MSG_LOGIN runs
                    // startLoginProcess(false) 1000 ms later with the same mUsername and
                    // mPassword.
                    if (ret == 0) {
                        AnalyticsTracker.getInstance().trackEvent("lenovoid_signup","clk_signup_r_s",mUsername,1);

                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(KeyLoginActivity.this, R.string.registersuccess_string_success,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        PsPushUserData.setValue(KeyLoginActivity.this,"DataCache","UserName",mUsername,null);
                        mHandler.sendEmptyMessageDelayed(MSG_LOGIN, 1000);
                    } else {
                        AnalyticsTracker.getInstance().trackEvent("lenovoid_signup","clk_signup_r_f",mUsername,-1);
                        AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_signup_r_f","error_USS-0"+ret,mUsername,-1);
                        runOnUiThread(new Runnable(){
                                public void run(){
                                    // 100 and 104 point to the account field, 170 clears both
                                    // password fields, and 140 focuses the verify code. Every
                                    // other code, including -1, opens DIALOG_REGISTER_FAILURE,
                                    // whose retry button runs this method again.
                                    if(ret==100){
                                        showErrorMessage(R.string.lenovouser_register_error1);
                                        mRegisterAccountEdit.requestFocus();
                                    }else if(ret==104){
                                        showErrorMessage(R.string.lenovouser_register_error2);
                                        mRegisterAccountEdit.requestFocus();
                                    }else if(ret==170){
                                        showErrorMessage(R.string.lenovouser_register_error3);
                                        mRegisterPasswordEdit.requestFocus();
                                        mRegisterPasswordEdit.setText("");
                                        mRegisterPasswordAgainEdit.setText("");
                                    }else if(ret==140){
                                        showErrorMessage(R.string.lenovouser_register_error5);
                                        mRegisterVerifyCodeEdit.requestFocus();
                                    }else{
                                        showDialog(DIALOG_REGISTER_FAILURE);
                                    }
                                    // Except for -1, the typed code is cleared and onResume is
                                    // called directly. On the register page that loads a new
                                    // captcha, since the old mVerifyId cannot be used again.
                                    if(ret!=-1){
                                        mRegisterVerifyCodeEdit.setText("");
                                        KeyLoginActivity.this.onResume();
                                    }
                                }
                        });
                    }
                }
            }
        }.start();

    }

    /**
     * Asks the server to resend verification for the current credentials. A zero result shows
     * DIALOG_LOGIN_RESENDS and anything else shows DIALOG_LOGIN_RESENDF, whose retry runs this
     * method again.
     */
    private void startLoginResendProcess(String prompt) {
        processDialog = new ProgressDialog(this);
        showDialog(this,processDialog, prompt);
        new Thread() {
            @Override
            public void run() {
                final int data = PsUserServerToolkitL.getVerifyInfo(KeyLoginActivity.this,mUsername,mPassword);
                if(!mDeadFlag && processDialog != null){
                    processDialog.dismiss();
                    processDialog = null;
                }
                if (data != 0) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if(!mDeadFlag){
                                showDialog(DIALOG_LOGIN_RESENDF);
                            }
                        }
                    });
                    return;
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if(!mDeadFlag){
                                showDialog(DIALOG_LOGIN_RESENDS);
                            }
                        }
                    });
                    return;
                }
            }
        }.start();
    }

    /**
     * Same resend request as for login, but the prompt and the result dialogs use the register
     * wording. The "@" test picks email or phone text.
     */
    private void startRegisterResendProgress() {
        processDialog = new ProgressDialog(this);
        if (mUsername.contains("@")) {
            showDialog(processDialog, R.string.lenovouser_register_sendprogess);
        } else {
            showDialog(processDialog, R.string.lenovouser_register_sendprogess1);
        }
        new Thread() {
            @Override
            public void run() {
                final int ret = PsUserServerToolkitL.getVerifyInfo(KeyLoginActivity.this,mUsername,mPassword);
                if(!mDeadFlag){
                    if (processDialog != null) {
                        processDialog.dismiss();
                        processDialog = null;
                    }
                    if (ret == 0) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showDialog(DIALOG_REGISTER_RESENDS);
                            }
                        });
                        return;
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showDialog(DIALOG_REGISTER_RESENDF);
                            }
                        });
                        return;
                    }
                }
            }
        }.start();
    }

    /**
     * Makes a new captcha id and fetches its image off the UI thread. The image is then shown on
     * the UI thread, or, on the register page, an error appears when no image came back.
     */
    private void refreshVerifyImage() {

        new Thread() {
            @Override
            public void run() {
                // A UUID's 32 hex digits without dashes, cut to the first 20. For example "3f2a…"
                // with dashes removed keeps characters 0 to 19.
                mVerifyId = (UUID.randomUUID().toString()).replaceAll("-", "").substring(0,
                        20);
                Drawable bitmap = PsCaptServerToolkit.captGetImage(KeyLoginActivity.this, mVerifyId);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (bitmap != null) {
                            mVerifyImage.setImageDrawable(bitmap);
                            mVerifyImage.invalidate();
                            // Only the captcha-failure error is cleared when an image arrives, so
                            // other messages stay on screen.
                            String text = mError.getText().toString();
                            if (text.equals(getResources().getString(
                                    R.string.lenovouser_register_error6))) {
                                hideErrorMessage();
                            }
                        } else {
                            if(isRegistPage) {
                                showErrorMessage(R.string.lenovouser_register_error6);
                            }
                        }
                        KeyLoginActivity.this.setProgressBarIndeterminateVisibility(false);
                    }
                });
            }
        }.start();
    }

    /**
     * Runs after onCreate and after returning from other screens. It restores margins and a paused
     * progress dialog, loads a new captcha on the register page and fills the account field.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "HHHHHHHHH onResume");
        mDeadFlag = false;

        //添加对于配置变化的处理
        if(topUI != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topUI.getLayoutParams();
            lp.leftMargin = dip2px(30);
            lp.rightMargin = dip2px(30);
            lp.topMargin = dip2px(30);
            topUI.setLayoutParams(new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp));
        }

        AnalyticsTracker.getInstance().trackResume(this);
        // Pairs with onPause, which dismisses a visible progress dialog and sets this flag so that
        // the same dialog is shown again here.
        if (this.isProcessDialogPause && processDialog != null) {
            processDialog.show();
            this.isProcessDialogPause = false;
        }

        if (isRegistPage) {
            refreshVerifyImage();
        }

        // A non-blank mUsername (from extras, a result or onPause) wins. Otherwise the name cached
        // under DataCache/UserName is used, which may be null.
        if(mUsername != null && mUsername.trim().length() > 0){
            mLoginAccountEdit.setText(mUsername);
            mLoginAccountEdit.setSelection(mLoginAccountEdit.getText().length());
        } else {
            mUsername = PsPushUserData.getValue(this,"DataCache","UserName",null);
            mLoginAccountEdit.setText(mUsername);
            mLoginAccountEdit.setSelection(mLoginAccountEdit.getText().length());
        }

        Intent i = getIntent();
        // Callers can open straight on the register page with isLoginPage=false. Passing false to
        // setCurrentItem skips the slide animation.
        boolean isLoginPage = i.getBooleanExtra("isLoginPage", true);
        if (!isLoginPage) {
            viewPager.setCurrentItem(mRegisterPageIndex, false/*smooth*/);
        }
    }

    /**
     * Hands 13 third-party fields from the callback map, plus rid and the calling app's name,
     * package and signature, to AccountBindingActivity. A key missing from the map becomes a null
     * extra.
     */
    private void startBindingActivity(HashMap map) {
        Log.d(TAG, "HHH ========== startBindingActivity");
        Intent intent = new Intent(KeyLoginActivity.this, AccountBindingActivity.class);
        intent.putExtra(ThirdPartyLoginConstants.APPKEY            , (String)map.get(ThirdPartyLoginConstants.APPKEY));
        intent.putExtra(ThirdPartyLoginConstants.ACCESSTOKEN       , (String)map.get(ThirdPartyLoginConstants.ACCESSTOKEN) );
        intent.putExtra(ThirdPartyLoginConstants.REFRESHTOKEN      , (String)map.get(ThirdPartyLoginConstants.REFRESHTOKEN) );
        intent.putExtra(ThirdPartyLoginConstants.OAUTHVERSION      , (String)map.get(ThirdPartyLoginConstants.OAUTHVERSION) );
        intent.putExtra(ThirdPartyLoginConstants.SCREENNAME        , (String)map.get(ThirdPartyLoginConstants.SCREENNAME) );
        intent.putExtra(ThirdPartyLoginConstants.TID               , (String)map.get(ThirdPartyLoginConstants.TID) );
        intent.putExtra(ThirdPartyLoginConstants.USERNAME          , (String)map.get(ThirdPartyLoginConstants.USERNAME));
        intent.putExtra(ThirdPartyLoginConstants.THIRDNAME         , (String)map.get(ThirdPartyLoginConstants.THIRDNAME));
        intent.putExtra(ThirdPartyLoginConstants.EXISTED           , (String)map.get(ThirdPartyLoginConstants.EXISTED));
        intent.putExtra(ThirdPartyLoginConstants.THIRDDESC         , (String)map.get(ThirdPartyLoginConstants.THIRDDESC) );
        intent.putExtra(ThirdPartyLoginConstants.PROFILEIMAGEURL   , (String)map.get(ThirdPartyLoginConstants.PROFILEIMAGEURL) );
        intent.putExtra(ThirdPartyLoginConstants.OTHERINFO         , (String)map.get(ThirdPartyLoginConstants.OTHERINFO) );
        intent.putExtra(ThirdPartyLoginConstants.REVEAL_SCREENNAME , (String)map.get(ThirdPartyLoginConstants.REVEAL_SCREENNAME) );
        intent.putExtra("rid", rid);
        intent.putExtra("appPackageName", appPackageName);
        intent.putExtra("appSign", appSign);
        intent.putExtra("appName", appName);
        startActivityForResult(intent, REQUEST_BINDTHIRD_CODE);
    }

    /**
     * Splits on "&" and then on the first "=" only, so values may themselves contain "=". Keys are
     * trimmed, pairs without "=" are dropped and a repeated key keeps its last value.
     * "a=1&b=x=y&c" gives {a=1, b=x=y}, and an empty string gives an empty map.
     */
    private HashMap<String, String> parseCallBackData(String data){
        HashMap<String, String> hasMap = new HashMap<String, String>();
        String[] arr = data.split("&");
        if(arr != null && arr.length > 0){
            String[] subArray;
            for(int i = 0; i < arr.length; i++){
                subArray = arr[i].split("=", 2);
                if(subArray != null && subArray.length > 1){
                    Log.d(TAG, "map: "+ subArray[0]);
                    hasMap.put(subArray[0].trim(), subArray[1]);
                }
            }
        }
        return hasMap;
    }

    /**
     * Saves the typed account name so onResume can restore it. A visible progress dialog is hidden
     * and marked so it is shown again on resume.
     */
    @Override
    protected void onPause() {
        AnalyticsTracker.getInstance().trackPause(this);

        mUsername = mLoginAccountEdit.getText().toString();
        if ((processDialog != null) && processDialog.isShowing()) {
            isProcessDialogPause = true;
            processDialog.dismiss();
        }

        super.onPause();
    }

    /**
     * Builds the service-terms page URL from the "uss" server address. A null address gives "" and
     * one specific server address is mapped to a fixed terms host. The result is also kept in
     * mProtocolUrl.
     */
    private String getProtocolUrl() {
        mProtocolUrl = PsServerInfo.queryServerUrl(this, "uss");

        if(mProtocolUrl == null){
            Log.e(TAG, " queryServerUrl is null");
            return "";
        }

        if(mProtocolUrl.equals("https://account-server.example/")){
            mProtocolUrl = "http://terms-host.example/wauthen/serviceterms/";
        }
        else {
            mProtocolUrl += "wauthen/serviceterms/";
        }

        String lang = PsDeviceInfo.getLanguage(getApplicationContext());
        // The page name uses the first two characters of the language, with anything other than
        // "zh" giving "en". "zh-CN" leads to zh.html?lang=zh-CN&version=…, and "fr-FR" to
        // en.html?lang=fr-FR&version=…. A language of 0 or 1 characters adds no page part.
        if (lang != null && lang.length() > 1) {
            String pre_lang = lang.substring(0, 2);
            if (!pre_lang.equals("zh")) {
                pre_lang = "en";
            }
            mProtocolUrl += pre_lang + ".html?lang=" +
                    lang + "&version=" +
                    PsDeviceInfo.getAppVersion(this);
        }

        Log.d(TAG, "url ======================= " + mProtocolUrl);
        return  mProtocolUrl;
    }

    @Override
    protected void onDestroy() {

        Log.d("RK_PUSHSDK", "HHHHHHHHHHHH onDestroy");

        // Set first, so worker threads that finish later skip their dialog work. The Timer is
        // cancelled so MoveTask stops posting, and the SMS receiver is released if still
        // registered.
        mDeadFlag = true;
        if (processDialog != null) {
            processDialog.dismiss();
            processDialog = null;
        }
        timer.cancel();
        unRegistSMSReceiver();
        super.onDestroy();
    }

    /**
     * Each id builds one dialog, whose wording is chosen by an "@" test on mUsername. Because the
     * framework keeps the first dialog built for each id, that choice is made only once per
     * activity instance.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if(mDeadFlag){
            return super.onCreateDialog(id);
        }
        // Any running progress dialog is closed first, so a result dialog never stacks on top of
        // it.
        if (processDialog != null) {
            processDialog.dismiss();
            processDialog = null;
        }
        if (id == DIALOG_LOGIN_FAILURE) {// 登陆失败 网络连接失败
            String message = getString(R.string.lenovouser_login_networkfailure);
            return new AlertDialogBuilder(this).setTitle(R.string.lenovouser_login_failure)
                    .setMessage(message)
                    .setPositiveButton(R.string.lenovouser_btn_retry,new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            startLoginProcess(false);
                        }

                    }).setNegativeButton(R.string.lenovouser_btn_cancel, null).create();
        } else if (id == DIALOG_REGISTER_FAILURE) {
            String message = getString(R.string.lenovouser_register_failure);
            return new AlertDialogBuilder(this)
                    .setTitle(R.string.lenovouser_register_failuret)
                    .setMessage(message)
                    .setPositiveButton(R.string.lenovouser_btn_retry,new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            startRegisterProgress();
                        }

                    }).setNegativeButton(R.string.lenovouser_btn_cancel, null).create();
        } else if (id == DIALOG_LOGIN_RESEND) {
            AlertDialog alertDialog = null;
            // Email names get the email resend prompt and phone names the phone one, and the
            // positive button starts startLoginResendProcess with the matching progress text.
            if (mUsername.contains("@")) {
                alertDialog = new AlertDialogBuilder(this).setTitle(R.string.lenovouser_login_failure)
                        .setMessage(R.string.lenovouser_login_resendfailure)
                        .setPositiveButton(R.string.lenovouser_btn_ok,new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                String prompt = getResources().getString(R.string.lenovouser_login_rprogess);
                                startLoginResendProcess(prompt);
                            }

                        }).setNegativeButton(R.string.lenovouser_btn_cancel, null).create();
            } else {
                alertDialog = new AlertDialogBuilder(this).setTitle(R.string.lenovouser_login_failure)
                        .setMessage(R.string.lenovouser_login_resendfailure1)
                        .setPositiveButton(R.string.lenovouser_btn_ok,new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                String prompt = getResources().getString(R.string.lenovouser_login_rprogess1);
                                startLoginResendProcess(prompt);
                            }

                        }).setNegativeButton(R.string.lenovouser_btn_cancel, null).create();
            }
            return alertDialog;
        } else if (id == DIALOG_LOGIN_RESENDS) {
            AlertDialog alertDialog = null;
            if (mUsername.contains("@")) {
                alertDialog = new AlertDialogBuilder(this).setTitle(R.string.lenovouser_login_resendst)
                        .setMessage(R.string.lenovouser_login_resends)
                        .setPositiveButton(R.string.lenovouser_btn_ok, null).create();
            } else {
                alertDialog = new AlertDialogBuilder(this).setTitle(R.string.lenovouser_login_resendst1)
                        .setMessage(R.string.lenovouser_login_resends1)
                        .setPositiveButton(R.string.lenovouser_btn_ok, null).create();
            }
            return alertDialog;
        } else if (id == DIALOG_LOGIN_RESENDF) {
            AlertDialog alertDialog = null;
            if (mUsername.contains("@")) {
                alertDialog = new AlertDialogBuilder(this).setTitle(R.string.lenovouser_login_resendft)
                        .setMessage(R.string.lenovouser_login_resendf)
                        .setPositiveButton(R.string.lenovouser_btn_retry,new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                String prompt = getResources().getString(R.string.lenovouser_login_rprogess);
                                startLoginResendProcess(prompt);
                            }

                        }).setNegativeButton(R.string.lenovouser_btn_cancel, null).create();
            } else {
                alertDialog = new AlertDialogBuilder(this).setTitle(R.string.lenovouser_login_resendft1)
                        .setMessage(R.string.lenovouser_login_resendf1)
                        .setPositiveButton(R.string.lenovouser_btn_retry,new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                String prompt = getResources().getString(R.string.lenovouser_login_rprogess1);
                                startLoginResendProcess(prompt);
                            }

                        }).setNegativeButton(R.string.lenovouser_btn_cancel, null).create();
            }
            return alertDialog;
        } else if (id == DIALOG_REGISTER_RESENDS) {
            AlertDialog alertDialog = null;
            if (mUsername.contains("@")) {
                alertDialog = new AlertDialogBuilder(this).setTitle(R.string.lenovouser_register_sendsuccesst)
                        .setMessage(R.string.lenovouser_register_sendsuccess)
                        .setPositiveButton(R.string.lenovouser_btn_ok, null).create();
            } else {
                alertDialog = new AlertDialogBuilder(this).setTitle(R.string.lenovouser_register_sendsuccesst1)
                        .setMessage(R.string.lenovouser_register_sendsuccess1)
                        .setPositiveButton(R.string.lenovouser_btn_ok, null).create();
            }
            return alertDialog;
        } else if (id == DIALOG_REGISTER_RESENDF) {
            if (mUsername.contains("@")) {
                String message = getString(R.string.lenovouser_register_sendfailure);
                return new AlertDialogBuilder(this)
                        .setTitle(R.string.lenovouser_register_sendfailuret)
                        .setMessage(message)
                        .setPositiveButton(R.string.lenovouser_btn_retry,new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                startRegisterResendProgress();
                            }

                        }).setNegativeButton(R.string.lenovouser_btn_cancel, null).create();
            } else {
                String message = getString(R.string.lenovouser_register_sendfailure1);
                return new AlertDialogBuilder(this)
                        .setTitle(R.string.lenovouser_register_sendfailuret1)
                        .setMessage(message)
                        .setPositiveButton(R.string.lenovouser_btn_retry,new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                startRegisterResendProgress();
                            }

                        }).setNegativeButton(R.string.lenovouser_btn_cancel, null).create();
            }
        } else if(id == DIALOG_REGISTER_REGISTERLEGAL){

            // The terms WebView is built and loaded only once, and showProtocolDialog shares the
            // same instance.
            if (webView == null) {
                initWebView();
                webView.loadUrl(getProtocolUrl());
            }

            AlertDialog alertDialog = new AlertDialogBuilder(this)
                    .setTitle(R.string.lenovouser_userinfo_registerlegalt).setView(webView)
                    .setPositiveButton(R.string.lenovouser_btn_ok,new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            webView.scrollTo(0, 0);
                        }

                    }).create();
            return alertDialog;
        } else if (id == DIALOG_LOGIN_ONEKEYRESENDS) {
            //一键登录发送失败
            String message = getString(R.string.lenovouser_register_sendfailure1);
            // The retry listener has an empty body, so both buttons simply close the dialog.
            return new AlertDialogBuilder(this)
                    .setTitle(R.string.lenovouser_onekey_error_titlt)
                    .setMessage(message)
                    .setPositiveButton(R.string.lenovouser_btn_retry,new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {

                        }

                    }).setNegativeButton(R.string.lenovouser_btn_cancel, null).create();
        } else {
            return super.onCreateDialog(id);
        }
    }

    /**
     * Returning true consumes long presses on the terms WebView, so it shows no long-press
     * behaviour of its own.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    };

    /**
     * Serves the two views that onCreate inflated in advance from list. instantiateItem adds the
     * view to the pager and returns the view itself as the page key, which isViewFromObject
     * compares against.
     */
    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0.equals(arg1);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removes the view at that position so it can be added again the next time the page is
            // created.
            if (container instanceof ViewPager) {
                ((ViewPager) container).removeView(list.get(position));
            }
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public Object instantiateItem(View view, int position) {
            if (view instanceof ViewPager) {
                ((ViewPager) view).addView(list.get(position));
            }

            return list.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (container instanceof ViewPager) {
                ((ViewPager) container).addView(list.get(position));
            }

            return list.get(position);
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {

        }

        @Override
        public void startUpdate(View container) {

        }
    }

    /**
     * Only page selection matters here. It switches the register flag, loads a captcha and points
     * mErrorLinearLayout at the error container of the page now shown.
     */
    class MyListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Any position other than 0 counts as the register page, matching the page order set
            // up in onCreate.
            isRegistPage = (position!=0);
            if(isRegistPage) {
                refreshVerifyImage();
            }
            if(viewPager == null){
                Log.e(TAG, "HHHHHHHHHHHH onPageSelected : viewPager === " + String.valueOf(viewPager));
                return;
            }
            // The shared error TextView is taken off the old page's container before the container
            // changes, so that showErrorMessage can later add it to the new page.
            mErrorLinearLayout.removeView(mError);
            View view = viewPager.getChildAt(position);
            if(view != null) {

                // Both page layouts use the id login_layout_error for their error container, so
                // the same lookup works for either page.
                mErrorLinearLayout = (LinearLayout) view.findViewById(R.id.login_layout_error);
            }
            else if(isRegistPage) {
                mErrorLinearLayout = (LinearLayout) mRegisterPage.findViewById(R.id.login_layout_error);
            }
        }
    }

    /**
     * Created with the activity. initViews schedules moveTask on it, and onDestroy cancels it.
     */
    private Timer timer = new Timer();
    private MoveTask moveTask = new MoveTask();
    /**
     * Runs on the Timer thread. Each tick posts one animation message, advances seconds and, when
     * the countdown has reached 0, refills it with 5 before second 10 and with 10 before second
     * 20.
     */
    private class MoveTask extends TimerTask {
		@Override
		public void run() {
			dotHandler.sendEmptyMessage(0);
			seconds++;

			if (seconds < 5 && timeCountdown == 0) {
				timeCountdown = 5;
			} else if (seconds < 10 && timeCountdown == 0) {
				timeCountdown = 5;
			} else if (seconds < 20 && timeCountdown == 0) {
				timeCountdown = 10;
			}
		}
	}

    /**
     * Receives messages from the worker threads and from sendMessageDelayed, and runs on the
     * Looper of the thread that created it, here the main thread.
     */
    class MyHandler extends Handler {

        public MyHandler() {
        }

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOGIN) {
                startLoginProcess(false);
            } else if(msg.what == MSG_TIMEOUT){
                AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
                        "clk_login_onekey_query_sms_timeout_auto",
                        null, 0);

                // Stops the polling loop at its next check, clears the registration data and
                // finishes the activity.
                isTimeout = true;
                oneKeyInfo = null;
                finish();
            } else if(msg.what == MSG_REGISTERED){
                Bundle b = msg.getData();
                mUsername = b.getString("username");
                mPassword = b.getString("password");
                String isPwdSet = b.getString("isPasswordSet");

                Log.d(TAG, "username "+mUsername + " isPasswordSet "+isPwdSet);
                // Writes the phone number returned by registration into system settings under
                // LENOVO_PHONE_NUMBER_TAG, then starts the one-key login with the received
                // credentials.
                Settings.System.putString(getContentResolver(), LENOVO_PHONE_NUMBER_TAG, mUsername);
                startLoginProcess(true);
            } else if (msg.what == MSG_WAIT_FOR_SOFT_KEYBOARD) {
                if(topHeight <= 0){
                    topHeight = getTopHeight();
                }

                int[] loc = {-1, -1};
                if(isRegistPage) {
                    if (mRegisterVerifyCodeEdit.isFocused()) {
                        mRegisterVerifyCodeEdit.getLocationOnScreen(loc);
                        // Scrolls so the chosen field sits 45 px below the header and error area.
                        // A field at screen y=600 with topHeight 150 and an error area 40 px high
                        // scrolls by 600-150-40-45=365.
                        mRegistScrollView.scrollBy(0, loc[1] - topHeight - mErrorLinearLayout.getHeight() - 45);
                    }else if(!mRegisterPasswordAgainEdit.isFocused()){
                        mRegisterAccountEdit.getLocationOnScreen(loc);
                        mRegistScrollView.scrollBy(0, loc[1] - topHeight - mErrorLinearLayout.getHeight() - 45);
                    }
                } else {
                    mLoginAccountEdit.getLocationOnScreen(loc);
                    mLoginScrollView.scrollBy(0, loc[1] - topHeight - mErrorLinearLayout.getHeight() - 45);
                }
            }
        }
    }

    // 内容区域顶部加上标题栏的高度
    private int getTopHeight() {
        // Adds the content view's top offset on screen to the height of the title view. Both must
        // already be laid out, otherwise the result is 0 and the cached value is worked out again
        // next time.
        topHeight = getWindow().findViewById(android.R.id.content).getTop() + topView.getHeight();
        return topHeight;
    }

    /**
     * When t is true it returns RESULT_OK with the account name, the fixed account type and st as
     * KEY_AUTHTOKEN, and records the quick-login flag. When t is false it cancels. In both cases
     * the progress dialog is closed and the activity finishes.
     */
    private void finishLogin(boolean t, String accountName, String st,Activity activity){
        Log.i("tracerokb","username in finishLogin:"+accountName);
        final Intent intent = new Intent();
        if(t){
            // 优先使用账户管理器中的完整账户名
            Account account = AuthUser.getAccountByName(this, accountName);
            // Prefers the name of the account stored with AccountManager and falls back to the
            // name passed in when no such account is found.
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME,account != null ? account.name : accountName);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.lenovo.lsf.account");
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, st);
            setAccountAuthenticatorResult(intent.getExtras());
            setResult(RESULT_OK, intent);
            // dismiss the progress dialog
            if (processDialog != null) {
                processDialog.dismiss();
                processDialog = null;
            }
            recordFristQuickLogin(activity);
            finish();
        } else {
            // The new intent has no extras, so getExtras() gives null and the authenticator result
            // stays unset, which the base class reports as a cancel.
            setAccountAuthenticatorResult(intent.getExtras());
            setResult(RESULT_CANCELED, intent);
            // dismiss the progress dialog
            if (processDialog != null) {
                processDialog.dismiss();
                processDialog = null;
            }
            finish();
        }
    }
    /**
     * Links under wauthen/serviceterms/ load inside the WebView. Any other link, or a null one,
     * goes to an external ACTION_VIEW handler, and a toast appears if no handler can be started.
     */
    private WebView initWebView() {
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url) {
                Log.d(TAG, "HHHHHHHHHHH shouldOverrideUrlLoading : url = " + url);
                if(url == null || !url.contains("wauthen/serviceterms/")) {
                    // 使用浏览器打开

                    try {
                        Uri uri = Uri.parse(url);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                    }
                    catch (Exception e) {
						/* 打开浏览器出错  */
                        Toast.makeText(KeyLoginActivity.this, R.string.open_browser_error, Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
				/* 应用内打开 */
                view.loadUrl(url);
                return true;
            }
        });
        webView.setOnLongClickListener(longClickListener);
        return webView;
    }

    /**
     * Shares the WebView with DIALOG_REGISTER_REGISTERLEGAL. The first call creates
     * mProtocolDialog and later calls show it, and the OK button scrolls the terms back to the
     * top.
     */
    private void showProtocolDialog(){
        if (webView == null) {
            initWebView();
            webView.loadUrl(getProtocolUrl());
        }

        if (mProtocolDialog == null) {
            mProtocolDialog = new AlertDialogBuilder(this)
                    .setTitle(R.string.lenovouser_userinfo_registerlegalt).setView(webView)
                    .setPositiveButton(R.string.lenovouser_btn_ok,new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            webView.scrollTo(0, 0);
                        }

                    }).create();
        } else {
            mProtocolDialog.show();
        }
    }

    /**
     * Only the account-manager button has a case here. It opens PsUserSettingActivity with appName
     * and rid, and clicks on the other registered views fall through the switch with no effect.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_manager:
                Intent intent = new Intent();
                intent.setClass(mContext, PsUserSettingActivity.class);
                intent.putExtra("appName", appName);
                intent.putExtra("rid", rid);
                mContext.startActivity(intent);
                break;
        }
    }

    //拦截返回按钮
    @Override
    public void onBackPressed() {
    }

    /**
     * Rounds to the nearest pixel. 30dp at density 2.0 gives (int)(60.5)=60, and at 1.5 gives
     * (int)(45.5)=45.
     */
    public int dip2px(float dpValue){
        final float scale = getResources().getDisplayMetrics().density;
        return (int)(dpValue*scale + 0.5f);
    }
}
