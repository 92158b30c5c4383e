/*
 * Runs an account sign-in screen as an AccountAuthenticatorActivity. A two-page ViewPager shows a
 * left page with one-key phone sign-in and Weibo/QQ buttons, and a right page with
 * account/password fields, registration and its own third-party row. Network work runs on plain
 * threads or AsyncTasks and reports back through MyHandler, runOnUiThread or onActivityResult.
 * Successful paths end in finishLogin, which returns the account name and a ticket as the
 * authenticator result, or, in several cases where no rid was given, in a plain finish(). Fields
 * such as mUsername, mPassword, oneKeyInfo, processDialog and mDeadFlag are shared between the UI
 * thread and those workers, and mDeadFlag, set in onDestroy, gates most late UI work.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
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
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.R;
import com.lenovo.lsf.account.auth.AuthUser;
import com.lenovo.lsf.account.model.SsoThirdLoginResultInfo;
import com.lenovo.lsf.account.model.ThirdPartyInfo;
import com.lenovo.lsf.account.service.PsPushUserData;
import com.lenovo.lsf.account.service.PsUserServerToolkitL;
import com.lenovo.lsf.account.view.AlertDialogBuilder;
import com.lenovo.lsf.account.view.KeyboardLayout;
import com.lenovo.lsf.dispatch.DispatchAgent.PsServerInfo;
import com.lenovo.lsf.upgrade.lsf.UpgradeAPKManager;
import com.lenovo.lsf.util.AppUtils;
import com.lenovo.lsf.util.BackGroundDataBean;
import com.lenovo.lsf.util.Box;
import com.lenovo.lsf.util.DES;
import com.lenovo.lsf.util.PsDeviceInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the one click listener for every view wired in onCreate, initViews, initProtocolView
 * and initProgressView; onClick dispatches on the view id.
 */
public class PsLoginActivity extends AccountAuthenticatorActivity implements View.OnClickListener{
	private static final String TAG = "PsLoginActivity";

	LayoutInflater inflater;
	private ViewPager viewPager;
	/**
	 * Pages shown by the pager. MyAdapter keeps this same list object, so removing or adding
	 * entries here (simpleMode, onConfigurationChanged) changes the pages once the adapter is
	 * notified.
	 */
	private ArrayList<View> list;
	private View loginPageLeft;
	private View loginPageRight;
	/**
	 * Positions of the two pages in list; indexOf yields -1 for a page not in the list.
	 * onConfigurationChanged recomputes them after rebuilding the list.
	 */
	private int loginPageLeftIndex;
	private int loginPageRightIndex;
	
	private LinearLayout netErrorLayout;

    private LinearLayout webViewLoading;

    private TextView mError_left;
	private TextView mError_right;
	private EditText mLoginAccountEdit;
	private EditText mLoginPasswordEdit;
	private Button mLoginButton;
	private Button mRegisterButton;
	private TextView mForgetPassword;
 	private TextView mLoginPageText_left;
	private TextView mLoginPageText_right;
	private Button mPhoneLoginButton;
	private LinearLayout mPhoneloginLinearLayout;
	private ImageView mPhoneLoginImage;
    private RelativeLayout login_right_head;
    private LinearLayout login_right_headdivide;

	private ProgressDialog processDialog;
	private LinearLayout mThridLoginLayout;
	private LinearLayout third_login_layout_right;
	private ImageView sinaLoginButton;
	Tencent mTencent = null;
	private ImageView login_sina_right;
	private ImageView login_qq_right;
	private ImageView qqLoginButton;
	private View topView;
	/**
	 * Weibo app key and redirect URL, plus the QQ key below, are read from the "DataCache" store
	 * or fetched once with PsUserServerToolkitL.getAppKey and then cached there.
	 */
	private String CONSUMER_WEIBO_KEY;
	private String CONSUMER_WEIBO_REDIRECT_URL;
	private String CONSUMER_QQ_KEY;
	private ProgressDialog oneKeyDialog;
	private ProgressBar oneKeyBar; 

	private LinearLayout mErrorLinearLayout_left;
	private LinearLayout mErrorLinearLayout_right;
	/**
	 * Set by the one-key cancel button and reset by initProgressView; MSG_TIMEOUT handling and
	 * OneKeyThread check it before reporting a timeout or starting the login.
	 */
	private boolean isCancelOneKeyLogin = false;
	private String appName;

	private String appSign;

	private String appPackageName;
	/**
	 * Request id from the calling intent. When non-null, a successful sign-in also fetches ticket
	 * data with getStData for the calling app and returns it as the authtoken.
	 */
	private String rid = null;
	/**
	 * Set by MyListener when a page other than position 0 is selected; onConfigurationChanged uses
	 * it to move back to the right page after rebuilding.
	 */
	private boolean isRightPage;
	private String mUsername;
	private String mPassword;
	/**
	 * Password field of a one-key result whose status is 0; when non-null it is shown in a
	 * notification after sign-in.
	 */
	private String oneKeyPsw = null;

	/**
	 * what-codes handled by MyHandler, alongside ONEKEY_REGIST, ONEKEY_LOGIN, PROTOCOL_URL and
	 * Third_SSO_TASK below.
	 */
	private final int MSG_LOGIN = 0;
	private final int MSG_TIMEOUT = 1;
	private final int MSG_REGISTERED = 2;
	private final int MSG_WAIT_FOR_SOFT_KEYBOARD = 5;

	public static final String LENOVOID_HAS_LOGIN = "lenovoid_has_login";
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the returning screens apart
	 * by these values.
	 */
	private static final int REQUEST_FINDPWD_CODE = 6;
	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_CONFIRMCREDENTIALS = "confirmCredentials";
	private static final int REQUEST_REGIST_CODE = 12;
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final int REQUEST_THIRDLOGIN_CODE = 5;
	private boolean isProcessDialogPause = false;
	public static final String SCHEME = "openapp.lenovoid://";

	/**
	 * Cleared when a one-key result's fourth field is "0". While it is false, a successful login
	 * stores mPassword as the account's "onkey" user data.
	 */
	private boolean isPasswordSet = true;
	private static final int GEMINI_SIM_1 = 0;
	private static final int GEMINI_SIM_2 = 1;
	public static final String LENOVO_PHONE_NUMBER_TAG = "lenovo_phone_number_tag";

	private TextView oneKeyNotice;
	private TextView oneKeyState;
	private Button oneKeyCancel;
	private static final int ONEKEY_REGIST = 13;
	

	/**
	 * One-key registration data. The getOnkeyPre thread and OneKeyThread both write it; it is set
	 * to null on timeout and when the server gave no SMS body, so the next attempt fetches it
	 * again.
	 */
	private ToolKit.OneKeyInfo oneKeyInfo = null;
	private static final int ONEKEY_LOGIN = 15;
	
	private Thread oneKeyThread;
	/**
	 * True while the getOnkeyPre thread is fetching; OneKeyThread waits in a loop until it turns
	 * false.
	 */
	private boolean mOnkeyPreStart = false;
	
	private MyHandler mHandler;
	private int oldOrientation = -1;
	private int topHeight =0;
	private String thirdLoginType = "";
	/**
	 * Start times used only to log elapsed milliseconds for password login, ticket fetch and
	 * one-key login.
	 */
	private long getTgtTime = 0;
	private long getStTime = 0;
	private long oneKeyTime = 0;
	/**
	 * Tracks whether receiver is registered, so registSMSReceiver and onDestroy unregister it only
	 * when needed.
	 */
	private boolean isSmsReceiverRegister = false;

    private static final int Third_SSO_TASK = 20;
    private String isBackgrounddataEnable;


	private static final int REQUEST_BINDTHIRD_CODE = 7;
	/**
	 * Ids passed to showDialog and built in onCreateDialog.
	 */
	private static final int DIALOG_LOGIN_FAILURE = 1;
	private static final int DIALOG_LOGIN_RESEND = 2;
	private static final int DIALOG_LOGIN_RESENDS = 3;
	private static final int DIALOG_LOGIN_RESENDF = 4;
	private static final int DIALOG_LOGIN_ONEKEYRESENDS = 11;
	private static final int DIALOG_LOGIN_ERROR_OPERATORS = 12;
	private static final String SCOPE= "username,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog";
	private static final String SCOPE_QQ = "get_user_info,get_simple_userinfo";

	private static final int PROTOCOL_URL = 19;

	private SsoHandler mSsoHandler;

	
	
	/**
	 * Pager adapter over a list of ready-made page views. getItemPosition returns POSITION_NONE,
	 * so notifyDataSetChanged destroys and re-adds every page; onConfigurationChanged relies on
	 * this after inflating new layouts.
	 */
	class MyAdapter extends PagerAdapter{
		
		private ArrayList<View> list;

		public MyAdapter(ArrayList<View> list2) {
			list = list2;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			// instantiateItem returns the page view itself as the key object, so an identity check
			// is enough.
			return arg0 == arg1;	
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
		
		/**
		 * Removes a page view the pager no longer shows; this ViewGroup form checks the container
		 * type, the View form below casts directly.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (container instanceof ViewPager) {
				((ViewPager) container).removeView((View) object);
			}
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
		/**
		 * Adds the page at position to the pager and returns that view as its key, matching
		 * isViewFromObject.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			if (container instanceof ViewPager) {
				((ViewPager) container).addView(list.get(position));
			}

			return list.get(position);
		}
		
		@Override
		public void finishUpdate(View container) {
		
		}

		@Override
		public void setPrimaryItem(View container, int position,
				Object object) {
		
		}

		@Override
		public void startUpdate(View container) {
			
		}

		@Override
		public Object instantiateItem(View view, int position) {
			if (view instanceof ViewPager) {
				((ViewPager) view).addView(list.get(position));
			}
			return list.get(position);
		}

	}
	
	/**
	 * Receives the "SMS_SEND_ACTIOIN" broadcast that follows the one-key SMS send. On a result
	 * code other than RESULT_OK it resends through ToolKit.sendMSimSms with the current
	 * oneKeyInfo; in both cases it then unregisters itself.
	 */
	public class SmsReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null || intent == null) {
				return;
			}
			// getResultCode returns the code the SMS sender attached to this broadcast;
			// Activity.RESULT_OK means the message went out.
			int retCode = getResultCode();
			Log.d(TAG, "send msg to SmsService retCode = "+retCode);
			if("SMS_SEND_ACTIOIN".equals(intent.getAction())){
				if(retCode != Activity.RESULT_OK){
					Log.d(TAG, "send msg to SmsService failed(error is !"+retCode+")");
					ToolKit.sendMSimSms(PsLoginActivity.this,oneKeyInfo);
				}else{
					Log.d(TAG, "send msg to SmsService success!");
				}
                // Any exception from unregistering is caught here; the posted Runnable is empty,
                // so nothing is shown to the user.
                try {
                    unRegistSMSReceiver();
                }catch (Exception e){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
			}
		}
		
	}
	/**
	 * Progress bar state shared with progressRun: currentIndex rises by one every currentSpeed ms
	 * until progressMax. A run starts at 0 of 20; ONEKEY_LOGIN moves it to 50 of 900 at 20 ms a
	 * step, so the bar fills in about (900 - 50) * 20 = 17 s. initProgressView resets only
	 * currentIndex, so the other two keep their last values.
	 */
	private int currentIndex=0;
	private int currentSpeed=50;
	private int progressMax = 20;
	
	/**
	 * Handler that runs, on the looper of the thread that creates it (the UI thread in every use
	 * here), the UI and login steps that worker threads request by message code.
	 */
	class MyHandler extends Handler{
		public MyHandler(){
			
		}
		public MyHandler(Looper loop){
			super(loop);
		}

	@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN:
				startLoginProcess(false);
				break;

			// Sent 90 s after the one-key SMS goes out. Unless the user cancelled, it sets
			// isTimeout so OneKeyThread's polling loop stops, drops oneKeyInfo so the next attempt
			// fetches it again, and shows the timeout error.
			case MSG_TIMEOUT:
				if(!isCancelOneKeyLogin){
					AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
                            "clk_login_onekey_query_sms_timeout", null, 0);
					isTimeout = true;
					oneKeyInfo = null;
					dismissProgress();
					showErrorMessage(getResources().getString(R.string.register_time_out));
				}
				break;
				
			// Takes the credentials from the message Bundle, records the username in system
			// settings under LENOVO_PHONE_NUMBER_TAG and logs in on the one-key path.
			case MSG_REGISTERED:
				Bundle b = msg.getData();
		        mUsername = b.getString("username");
		        mPassword = b.getString("password");
		        String isPwdSet = b.getString("isPasswordSet");
		        Log.d(TAG, "username " + mUsername + " isPasswordSet " + isPwdSet);
		        Settings.System.putString(getContentResolver(), PsLoginActivity.LENOVO_PHONE_NUMBER_TAG, mUsername);
		        startLoginProcess(true);
				break;
		   // Registration stage: the cancel button becomes available, the bar jumps to 1 and the
		   // notice text appears.
		   case ONEKEY_REGIST:
			   oneKeyCancel.setVisibility(View.VISIBLE);
			   currentIndex = 1;  
			   oneKeyBar.setProgress(currentIndex); 
			   oneKeyNotice.setVisibility(View.VISIBLE);
			   oneKeyState.setText(R.string.login_onekey_registing);
			   break;
		   // Verification stage: cancel is hidden, and the bar is re-scaled to 900 steps at 20 ms
		   // each starting from 50.
		   case ONEKEY_LOGIN:
			   oneKeyCancel.setVisibility(View.INVISIBLE);
			   currentIndex = 50;  
			   progressMax = 900;
			   currentSpeed = 20;
			   oneKeyBar.setMax(progressMax);
			   oneKeyBar.setProgress(currentIndex); 
			   oneKeyNotice.setVisibility(View.INVISIBLE);			   
			   oneKeyState.setText(R.string.login_string_verifing);
			   break;
            case PROTOCOL_URL:{
                String url = (String)msg.obj;
                Log.i(TAG, "Start load protocol url:" + url);
                // queryProtocolUrl returns "" when no server URL is known, and then nothing is
                // loaded.
                if(!url.equals("")){
                    webView.loadUrl(url);
                }

                break;

            }
            // Ticket from the thread started in a Weibo/QQ SSO task's onPostExecute. A value
            // starting with "USS" is an error code and ends with a cancelled result via
            // finishLogin(false, ...); otherwise the username is cached as the last one used and
            // the ticket is returned as authtoken.
            case Third_SSO_TASK:{
                String st = msg.getData().getString("st");
                String username = msg.getData().getString("username");
                if(st.substring(0, 3).equalsIgnoreCase("USS")){
                    finishLogin(false, username, st);
                }else{
                    PsPushUserData.setValue(PsLoginActivity.this, "DataCache", "UserName", username, null);
                    finishLogin(true, username, st);
                }
                break;

            }
            default:
                break;
			}
		}
	
		
	}

    private Thread progressThread;
    /**
     * Animates the one-key bar off the UI thread; dismissProgress interrupts it, and the
     * InterruptedException from sleep ends the loop.
     */
    private Runnable progressRun = new Runnable() {

        @Override

        public void run() {

            try {

                while(currentIndex<progressMax) {

                    currentIndex++;

                    oneKeyBar.setProgress(currentIndex);

                    Thread.sleep(currentSpeed);
                }
            } catch (InterruptedException e) {

                e.printStackTrace();

            }
        }
    };

    /**
     * Set by MSG_TIMEOUT handling and cleared just after OneKeyThread queues that message; the
     * polling loop runs while it is false.
     */
    private boolean isTimeout = false;

    private AlertDialog mProtocolDialog;
	private TextView mProtocolMore;
	private String mProtocolUrl;
    private WebView webView;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.d(TAG, "HHHHHHHHH onCreate");
        // Whether or not the tracker was already initialized, the persist.backgrounddata.enable
        // property is read with default "true", and "false" turns analytics reporting off.
        if(!AnalyticsTracker.getInstance().isTrackerInitialized()){
            AnalyticsTracker.getInstance().initialize(this);
            isBackgrounddataEnable = BackGroundDataBean.get("persist.backgrounddata.enable", "true");
            if(isBackgrounddataEnable.equalsIgnoreCase("false")){
                AnalyticsTracker.getInstance().disableReport();
                Log.i("isNetting", "后台联网关闭状态");
            }
        }else{
            isBackgrounddataEnable = BackGroundDataBean.get("persist.backgrounddata.enable", "true");
            if(isBackgrounddataEnable.equalsIgnoreCase("false")){
                AnalyticsTracker.getInstance().disableReport();
                Log.i("isNetting", "后台联网关闭状态");
            }
        }

		// Starts the one-key prefetch at once, so the data may be ready when the user taps phone
		// login.
		getOnkeyPre();

		mDeadFlag = false;
		Intent intent = getIntent();
		String data = intent.getDataString();
        // A launch whose data starts with the SCHEME prefix is a third-party callback. Any other
        // launch carries the caller's rid, source and app identity, and may carry a username and
        // password.
        if(data != null && data.startsWith("openapp.lenovoid://")){
            processThirdCallback(data);
        }else{
            rid = intent.getStringExtra("rid");
            Log.d(TAG, "HHHHH onCreate  rid === "+rid);
            String source = intent.getStringExtra("source");
            if(source != null){
                ToolKit.setSource(source);
            }
            appPackageName = intent.getStringExtra("appPackageName");
            appSign = intent.getStringExtra("appSign");
            appName = intent.getStringExtra("appName");

            String ua = intent.getStringExtra(PARAM_USERNAME);
            String pd = intent.getStringExtra("password");
            // Sign-in starts straight away only when both a non-blank username and a non-empty
            // password were passed.
            if(ua != null && ua.trim().length() > 0){
                mUsername = ua;
                if(pd != null && pd.length() > 0){
                    mPassword = pd;
                    startLoginProcess(false);
                }
            }
        }
		mHandler = new MyHandler();	
		inflater = getLayoutInflater();
		// Landscape and portrait use separate layouts for both pages; onConfigurationChanged makes
		// the same choice on rotation.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			loginPageLeft = inflater.inflate(R.layout.login_left_land, null);
			loginPageRight = inflater.inflate(R.layout.login_right_land, null);
            Log.i("LoginTrace", "landInitCreat start !!!");
		}else{
			loginPageLeft = inflater.inflate(R.layout.login_left, null);
			loginPageRight = inflater.inflate(R.layout.login_right, null);
            Log.i("LoginTrace", "VicInitCreat start !!!");
		}
		// The list starts with left at index 0 and right at index 1; simpleMode may later remove
		// index 0.
		list = new ArrayList<View>();
		list.add(loginPageLeft);
		list.add(loginPageRight);
		loginPageLeftIndex = list.indexOf(loginPageLeft);
		loginPageRightIndex = list.indexOf(loginPageRight);
		
		
		
		final KeyboardLayout main = (KeyboardLayout) inflater.inflate(R.layout.uilayout, null);
		TextView leFlag = (TextView)main.findViewById(R.id.lefactory_flag);
		initLeFactoryFlag(leFlag);
		// The keyboard listener only records the current orientation.
		main.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				int newOrientation = getResources().getConfiguration().orientation;
				if(oldOrientation != newOrientation){
					oldOrientation = newOrientation;
				}
			}
		});
		viewPager = (ViewPager) main.findViewById(R.id.viewPager);
		main.findViewById(R.id.left_line).setVisibility(View.GONE);
		main.findViewById(R.id.right_line).setVisibility(View.GONE);
		ImageButton titleMenu = (ImageButton)main.findViewById(R.id.title_menu);
		titleMenu.setVisibility(View.VISIBLE);
		ImageView titleBack = (ImageView) main.findViewById(R.id.title_back_image);
		titleBack.setVisibility(View.VISIBLE);
		TextView titleApp = (TextView) main.findViewById(R.id.title_appname);
		View titleDivide = (View)main.findViewById(R.id.title_divide);
		// Names over five characters are cut to five plus "..", e.g. "Calendar" becomes "Calen..".
		// An empty name hides the title and its divider.
		String TitleAppName = appName;
		if(!TextUtils.isEmpty(TitleAppName)){
			if(TitleAppName.length()>5){
				TitleAppName = TitleAppName.substring(0,5)+"..";
			}
			titleApp.setText(TitleAppName);
			titleApp.setVisibility(View.VISIBLE);
			titleDivide.setVisibility(View.VISIBLE);
		}else{
			titleApp.setVisibility(View.GONE);
			titleDivide.setVisibility(View.GONE);
		}
		titleApp.setOnClickListener(this);
		titleBack.setOnClickListener(this);
		titleMenu.setOnClickListener(this);
		setContentView(main);
		topView = (View)main.findViewById(R.id.topview);
		initViews();
		// the phone login page is only offered with a ready SIM and a Chinese UI
		String lang = PsDeviceInfo.getLanguage(this);
		// With a ready SIM and a Chinese UI both pages stay, the right page's third-party row is
		// hidden because the left page has its own, and the protocol text on the left page is
		// styled.
		if(Box.isSimReady(this) && lang.equalsIgnoreCase("zh-CN")){
			complexMode();
			initProtocolView(loginPageLeft);
		}else if(!Box.isSimReady(this) && lang.equalsIgnoreCase("zh-CN")){
			simpleMode();
			initProtocolView(loginPageRight);
		}else{
			// For any other language simpleMode shows the right page's third-party row and the
			// next line hides it again, so only account/password sign-in is offered.
			simpleMode();
			third_login_layout_right.setVisibility(View.GONE);
		}
		
		// The adapter is set only after simpleMode has edited list, since that edit does not
		// notify the adapter.
		viewPager.setAdapter(new MyAdapter(list));
		viewPager.setOnPageChangeListener(new MyListener());		

		boolean fromFindPassword = intent.getBooleanExtra("fromFindPassword", false);
		// Returning from the find-password screen clears the password field and any error text.
		if (fromFindPassword){
			mLoginPasswordEdit.setText("");
			hideErrorMessage();
				
		}
		oldOrientation = getResources().getConfiguration().orientation;
        
	}

    /**
     * Shows the flag view only when the app's "lenovo:channel" meta-data equals the string tested
     * here; otherwise the view keeps its layout visibility.
     */
    private void initLeFactoryFlag(TextView view) {
		String name = AppUtils.getLenovoMetaData("lenovo:channel", this);
		if ("lenovo_lefactory".equals(name)) {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      INPUT_METHOD_SERVICE);
		if(imm!=null && getCurrentFocus()!=null){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		Log.i(TAG, "onConfigurationChanged!");
		// The typed account and password are read before inflating, since the new EditTexts start
		// empty and initViews points the fields at them.
		String loginNameTemp = mLoginAccountEdit.getText().toString();
		String loginPsdTemp = mLoginPasswordEdit.getText().toString();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			loginPageLeft = inflater.inflate(R.layout.login_left_land, null);
			loginPageRight = inflater.inflate(R.layout.login_right_land, null);
            Log.i("LoginTrace", "横屏加载2");
		}else{
			loginPageLeft = inflater.inflate(R.layout.login_left, null);
			loginPageRight = inflater.inflate(R.layout.login_right, null);
            Log.i("LoginTrace", "竖屏加载2");
		}
		// Unlike onCreate, the left page is added only when it will be shown, so in simple mode
		// loginPageLeftIndex becomes -1 and the right page sits at 0.
		list.clear();	
		boolean isSim = false;
		String lang = PsDeviceInfo.getLanguage(this);
		if(Box.isSimReady(this) && lang.equalsIgnoreCase("zh-CN")){
			isSim = true;
			list.add(loginPageLeft);
		}
		list.add(loginPageRight);
		loginPageLeftIndex = list.indexOf(loginPageLeft);
		loginPageRightIndex = list.indexOf(loginPageRight);

		initViews();
		// The right page is selected again only when MyListener last saw a page other than
		// position 0.
		if(isRightPage){
			viewPager.setCurrentItem(loginPageRightIndex);
		}
		mLoginAccountEdit.setText(loginNameTemp);
		mLoginPasswordEdit.setText(loginPsdTemp);

		// Same visibility rules as onCreate: a non-Chinese UI hides the header and the third-party
		// row; a Chinese UI without a ready SIM shows that row on the right page.
		if (!lang.equalsIgnoreCase("zh-CN")) {
			login_right_head.setVisibility(View.GONE);
			login_right_headdivide.setVisibility(View.GONE);
			third_login_layout_right.setVisibility(View.GONE);
		}else{
			if(!isSim){
				login_right_head.setVisibility(View.GONE);
				login_right_headdivide.setVisibility(View.GONE);
				third_login_layout_right.setVisibility(View.VISIBLE);
				initProtocolView(loginPageRight);
			}else{
				initProtocolView(loginPageLeft);
			}
		}
		
		((MyAdapter) viewPager.getAdapter()).notifyDataSetChanged();
		// notifyDataSetChanged runs first; with POSITION_NONE the pager drops the old page views
		// and instantiates the new ones from list.
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Looks up every widget from the current loginPageLeft and loginPageRight and attaches this
	 * activity as click listener. It must run again whenever those pages are inflated anew, or the
	 * fields would keep pointing at the old views. Widgets on the left page are bound even when
	 * that page is not in list.
	 */
	private void initViews(){
        Log.i("LoginTrace", "PsLoginActivity init start!!!!!!!!!!!!!!!");
		login_right_head = (RelativeLayout) loginPageRight.findViewById(R.id.login_right_head);
		login_right_headdivide = (LinearLayout) loginPageRight.findViewById(R.id.login_right_headdivide);
		third_login_layout_right = (LinearLayout) loginPageRight.findViewById(R.id.third_login_layout_right);
		login_sina_right = (ImageView) loginPageRight.findViewById(R.id.login_sina_right);
		login_qq_right = (ImageView) loginPageRight.findViewById(R.id.login_qq_right);
		mErrorLinearLayout_left = (LinearLayout) loginPageLeft.findViewById(R.id.login_layout_error_left);
		mErrorLinearLayout_right = (LinearLayout) loginPageRight.findViewById(R.id.login_layout_error_right);
		mError_left = (TextView) loginPageLeft.findViewById(R.id.login_text_error_left);
		mError_right = (TextView) loginPageRight.findViewById(R.id.login_text_error_right);
		// New page views show their error rows by default layout state, so both are hidden right
		// after lookup.
		hideErrorMessage();
		
		mPhoneloginLinearLayout = (LinearLayout) loginPageLeft.findViewById(R.id.login_layout_phonelogin);
		mPhoneLoginImage = (ImageView) loginPageLeft.findViewById(R.id.login_phoneloginin_image);
		mPhoneLoginButton = (Button) loginPageLeft.findViewById(R.id.login_phoneloginin_button);
		mLoginButton = (Button) loginPageRight.findViewById(R.id.login_button_login);
		mRegisterButton = (Button) loginPageRight.findViewById(R.id.login_button_regist);
		mThridLoginLayout = (LinearLayout) loginPageLeft.findViewById(R.id.third_login_layout);
		sinaLoginButton = (ImageView)loginPageLeft.findViewById(R.id.login_sina);
		qqLoginButton = (ImageView)loginPageLeft.findViewById(R.id.login_qq);
		mLoginPageText_left = (TextView) loginPageRight.findViewById(R.id.login_text_leftbutton);
		mLoginPageText_right = (TextView) loginPageLeft.findViewById(R.id.login_text_rightbutton);
		mForgetPassword = (TextView) loginPageRight.findViewById(R.id.login_text_forgetpwd);
		mLoginAccountEdit = (EditText) loginPageRight.findViewById(R.id.login_edit_account);
		mLoginPasswordEdit = (EditText) loginPageRight.findViewById(R.id.login_edit_password);
		
		mLoginPageText_right.setOnClickListener(this);
		mLoginPageText_left.setOnClickListener(this);
		mPhoneLoginButton.setOnClickListener(this);
		sinaLoginButton.setOnClickListener(this);
		qqLoginButton.setOnClickListener(this);
		login_sina_right.setOnClickListener(this);
		login_qq_right.setOnClickListener(this);
		mForgetPassword.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
        mRegisterButton.setOnClickListener(this);
	}

    /**
     * Greys the agree text inside the protocol line and makes the line open the terms dialog.
     * Example: with a 6-character agree string found at index 0 of a 20-character line, characters
     * 0 to 5 get colour 0xff878787. No span is set when the line is not longer than the agree
     * string.
     */
    private void initProtocolView(View view){
        mProtocolMore = (TextView)view.findViewById(R.id.login_protocol);
        String aggressString = getResources().getString(R.string.login_string_agree);
        String protocolString = mProtocolMore.getText().toString();
        int length = aggressString.length();
        if(protocolString.length() > length){
            int startLength = protocolString.indexOf(aggressString);
            SpannableStringBuilder style = new SpannableStringBuilder(mProtocolMore.getText());
            ForegroundColorSpan span = new ForegroundColorSpan(0xff878787);
            style.setSpan(span,startLength,startLength+length,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mProtocolMore.setText(style);
        }
        mProtocolMore.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		   case R.id.title_menu:{
			   	openOptionsMenu();
				break;
		   }
		   case R.id.login_text_rightbutton:
			   viewPager.setCurrentItem(loginPageRightIndex,true);
			   break;
		   case R.id.login_phoneloginin_button:
			    // Start time for the one-key duration log written after a successful one-key
			    // login.
			    oneKeyTime = System.currentTimeMillis();
			    // One-key sign-in sends an SMS, so it is refused with a toast while airplane mode
			    // is on.
			    if(isAirplaneModeOn(PsLoginActivity.this)){
			    	Toast.makeText(PsLoginActivity.this, R.string.onekey_airplanemode, Toast.LENGTH_LONG).show();
			    	return;
			    }
           	    startOneKey();
			    break;
		   case R.id.login_sina:
		   case R.id.login_sina_right:{
               // Uses the Weibo SDK's SSO when the device supports it; otherwise falls back to the
               // web OAuth page with provider type "sina".
               boolean canSso = PsDeviceInfo.canWeiSsoLogin(this);
               if(canSso){
            	   //微博sso登陆
            	   startWeiboSsoLogin();
               }else {
            	   startThirdLogin("sina");
               }
        	   break;
		   }
		   case R.id.login_qq:
		   case R.id.login_qq_right: {
		       // Same choice for QQ: SDK SSO when possible, else the web OAuth page with provider
		       // type "qqsns".
		       boolean canQQSso = PsDeviceInfo.canQQSsoLogin(this);
               if(canQQSso){
               	//QQsso登陆
            	   startQQSsoLogin();
               } else {
            	   startThirdLogin("qqsns");
               }
        	   break;
		   }
		   
		   case R.id.login_protocol:
               showProtocolDialog();
			   break;

		   case R.id.login_text_forgetpwd:
			   // Passes the typed account and rid on; the account name the screen returns is
			   // handled under REQUEST_FINDPWD_CODE in onActivityResult.
			   Intent intent = new Intent(PsLoginActivity.this, ForgetPasswordActivity.class);
			   intent.putExtra(PARAM_USERNAME, mLoginAccountEdit.getText().toString());
			   intent.putExtra("rid", rid);
			   startActivityForResult(intent, REQUEST_FINDPWD_CODE);
			   break;
		   case R.id.login_button_login:{
               // Checks run in this order: empty account, Box.checkUserName, empty password,
               // password length 4 to 20, then the account must contain "@" or be exactly 11
               // characters. Example: password "abc" (3 chars) is rejected, "abcd" passes; an
               // account that passes checkUserName but is 7 characters without "@" gets a dialog
               // instead of a login.
               getTgtTime = System.currentTimeMillis();
        	   hideErrorMessage();

               mUsername = mLoginAccountEdit.getText().toString().trim();
               mPassword = mLoginPasswordEdit.getText().toString();

               if (mUsername.length() == 0){
            	   showErrorMessage(R.string.lenovouser_login_error5);
            	   mLoginAccountEdit.requestFocus();
            	   return;
               }
               if(!Box.checkUserName(mUsername)){
            	   showErrorMessage(R.string.lenovouser_register_error1);
            	   mLoginAccountEdit.requestFocus();
            	   return;
               }
               if(mPassword.length() == 0){
            	   showErrorMessage(R.string.lenovouser_login_error4);
            	   mLoginPasswordEdit.requestFocus();
            	   return;
               }
               if(mPassword.length()<4 || mPassword.length()>20){
            	   //密码长度必须为4-20位
            	   showErrorMessage(R.string.lenovouser_register_error3);
            	   mLoginPasswordEdit.requestFocus();
            	   return;
               }
               if(mUsername.contains("@") || mUsername.length() == 11){
                   startLoginProcess(false);

               }else {
                   Box.showToastDialog(this, R.string.lenovouser_onekey_error_titlt,R.string.lenovouser_login_error7);
                   mLoginAccountEdit.requestFocus();
               }
			   break;

		   }
		   case R.id.login_text_leftbutton:
			   viewPager.setCurrentItem(loginPageLeftIndex,true);
			   break;
		   case R.id.login_button_regist:{
			   // Registration returns its ticket and username under REQUEST_REGIST_CODE, handled
			   // in onActivityResult.
			   Intent registIntent = new Intent(this, PsRegistAccountActivity.class);
			   registIntent.putExtra("appPackageName", appPackageName);
			   registIntent.putExtra("appSign", appSign);
			   registIntent.putExtra("appName", appName);
			   registIntent.putExtra("rid", rid);
			   startActivityForResult(registIntent, REQUEST_REGIST_CODE);
			   break;
		   }

		   case R.id.oneKey_cancel:{
				// The interrupt breaks whatever sleep OneKeyThread is in, and the flag keeps a
				// completed poll from starting the login or a timeout from being reported.
				isCancelOneKeyLogin=true;
				if(oneKeyThread.isAlive()){
					oneKeyThread.interrupt();
				}
				dismissProgress();
			break;
		   }
		case R.id.title_back_image:
		case R.id.title_appname:
		case R.id.title_divide:{
			onBackPressed();
			break;
		}
	   default:
	   	break;
		}
	}

	
	/**
	 * Errors are written to both pages so they are visible whichever page is showing.
	 */
	private void showErrorMessage(String msg){
		mErrorLinearLayout_left.setVisibility(View.VISIBLE);
		mErrorLinearLayout_right.setVisibility(View.VISIBLE);
		mError_left.setText(msg);
		mError_right.setText(msg);
       
	}
	private void showErrorMessage(int errorId){
		mErrorLinearLayout_left.setVisibility(View.VISIBLE);
		mErrorLinearLayout_right.setVisibility(View.VISIBLE);
		mError_left.setText(errorId);
		mError_right.setText(errorId);
       
	}
	private void hideErrorMessage(){
		mErrorLinearLayout_left.setVisibility(View.GONE);
		mErrorLinearLayout_right.setVisibility(View.GONE);
	}
	
	/**
	 * Drops the left page (index 0) from list, hides the right page's header and divider, and
	 * shows its third-party row. It edits list without notifying the adapter, so it must run
	 * before setAdapter, as onCreate does.
	 */
	private void simpleMode(){
		login_right_head.setVisibility(View.GONE);
		login_right_headdivide.setVisibility(View.GONE);
		list.remove(0);
		third_login_layout_right.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Both pages stay; only the right page's third-party row is hidden, since the left page has
	 * those buttons.
	 */
	private void complexMode(){
		third_login_layout_right.setVisibility(View.GONE);
	}
	
	class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Any position other than 0 counts as the right page; changing page also clears the
			// error rows.
			isRightPage = position != 0;
			
			if(isRightPage){
			}

			if(viewPager == null){
				Log.e(TAG, "HHHHHHHHHHHH onPageSelected : viewPager === "+viewPager);
			}else{
				hideErrorMessage();
			}
		}
		
	}
	/**
	 * Reads the system airplane-mode setting, treating a missing value as 0, which means off.
	 */
	static boolean isAirplaneModeOn(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}
	/**
	 * Selects the email or phone labels in the login analytics events.
	 */
	public static boolean isEmaiName(String name){
		return name != null && name.contains("@");
	}

	/**
	 * Shows the progress dialog and then replaces its content with the progress_dialog_holo layout
	 * holding msg. show() runs first because the dialog builds its own content on first show,
	 * which would replace a view set earlier. Any exception is caught, so callers get no sign when
	 * nothing appeared.
	 */
	public static void showDialog(final Context context, ProgressDialog dialog, String msg){
		try{
            dialog.setMessage(msg);
            dialog.setTitle("");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.progress_dialog_holo, null);
            TextView messageView = (TextView) view.findViewById(R.id.message);
            messageView.setText(msg);
            dialog.setContentView(view);
		}catch(Exception e){}

	}

	private void showDialog(ProgressDialog dialog, int resourceID){
		String msg = getResources().getString(resourceID);
        showDialog(PsLoginActivity.this, dialog, msg);
	}

	/**
	 * False from onCreate and onResume until onDestroy; worker threads and AsyncTasks check it
	 * before touching dialogs or showing results.
	 */
	private boolean mDeadFlag = false;
	
	private void sendMessageDelayed(int what,long time){
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		mHandler.sendMessageDelayed(msg, time);
	}
	
	private SmsReceiver receiver;
	/**
	 * Unregisters an earlier receiver first, so at most one SmsReceiver is registered at a time.
	 */
	private void registSMSReceiver(){
		if(isSmsReceiverRegister) unRegistSMSReceiver();
		receiver = new SmsReceiver();
		IntentFilter filter = new IntentFilter("SMS_SEND_ACTIOIN");
		registerReceiver(receiver, filter);
		isSmsReceiverRegister = true;
	}
	
	/**
	 * Clears the flag but keeps the receiver reference; onDestroy calls this only when the flag is
	 * set.
	 */
	private void unRegistSMSReceiver(){
		if(receiver!=null){
			unregisterReceiver(receiver);
			isSmsReceiverRegister = false;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.account_menu, menu);
        return true;
    }

	@Override
	public boolean onPreparePanel (int featureId, View view, Menu menu){
		menu.removeItem(R.id.logout);
        return super.onPreparePanel(featureId, view, menu);
    }

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.update:
                // upgrade LenovoID
                UpgradeAPKManager.upgrade(this);
                break;
            case R.id.abount:
                // about LenovoID
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
        }
        return super.onContextItemSelected(item);
    }

	/**
	 * Creates the QQ client with QQ_APP_ID, then uses the cached QQ key or fetches it once under a
	 * progress dialog, storing it as "DataCache"/"qq_key" before calling doQQsso. When the fetch
	 * returns null only a toast appears and the login does not start.
	 */
	private void startQQSsoLogin(){
		mTencent = Tencent.createInstance(QQ_APP_ID, this.getApplicationContext());
		CONSUMER_QQ_KEY = PsPushUserData.getValue(this, "DataCache", "qq_key", null);
		if(CONSUMER_QQ_KEY == null){
        	processDialog = new ProgressDialog(this);
			showDialog(processDialog, R.string.get_appkey_progress);
			new AsyncTask<Void, Void, ThirdPartyInfo>() {
				@Override
				protected ThirdPartyInfo doInBackground(Void... params) {
					return PsUserServerToolkitL.getAppKey(PsLoginActivity.this, "qqsns");
				}

				@Override
				protected void onPostExecute(ThirdPartyInfo appkey) {
					
					if(appkey != null){
						CONSUMER_QQ_KEY = appkey.getAppkey();
						Log.d("LenovoID_QQSSO", "CONSUMER_QQ_KEY:"+CONSUMER_QQ_KEY);
						PsPushUserData.setValue(PsLoginActivity.this, "DataCache", "qq_key", CONSUMER_QQ_KEY, null);
						doQQsso();
					}else{
						Toast.makeText(PsLoginActivity.this, R.string.get_appkey_error, Toast.LENGTH_LONG).show();
					}
					
					if (processDialog != null){
						processDialog.dismiss();
						processDialog = null;
					}
				}
				
			}.execute();
		}else{
			Log.d("LenovoID_QQSSO", "CONSUMER_QQ_KEY--cache:"+CONSUMER_QQ_KEY);
			doQQsso();
		}
		
	}
	
	/**
	 * Without a valid QQ session, starts QQ login with SCOPE_QQ, and the openid and access_token
	 * from the result go to QQSsoLoginTask. With a valid session it only logs out, so a further
	 * tap is needed to sign in. Missing JSON fields are only logged.
	 */
	private void doQQsso(){
		Log.d("LenovoID_QQSSO", "doQQsso:sessionValid::"+ mTencent.isSessionValid());
		if (!mTencent.isSessionValid()) {
            IUiListener listener = new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    try {

                        String mOpenId = values.getString("openid");
                        String mAccessToken = values.getString("access_token");
                        String mExpiresIn = values.getString("expires_in");
                        Log.d("LenovoID_QQSSO","mOpenId:"+mOpenId+"--mExpiresIn:"+mExpiresIn);
                        new QQSsoLoginTask(mOpenId, mAccessToken).execute();

                    } catch (JSONException e) {

                        e.printStackTrace();
                        Log.d("LenovoID_QQSSO","JSONException");
                    }
                }
            };
            mTencent.login(this, SCOPE_QQ, listener);
        } else {
            mTencent.logout(this);
        }
	}
	
    /**
     * Logs the click, then either uses the cached Weibo key and redirect URL or fetches both once
     * under a progress dialog and caches them before starting SSO authorization with
     * AuthDialogListener. The cached path also passes this package name to authorize.
     */
    private void startWeiboSsoLogin(){
       AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
    		   "clk_login_sina", null, 0);
       CONSUMER_WEIBO_KEY = PsPushUserData.getValue(this, "DataCache", "weibo_key", null);
       if(CONSUMER_WEIBO_KEY == null){
         	processDialog = new ProgressDialog(this);
			showDialog(processDialog, R.string.get_appkey_progress);
			new AsyncTask<Void, Void, ThirdPartyInfo>() {
				@Override
				protected ThirdPartyInfo doInBackground(Void... params) {
					return PsUserServerToolkitL.getAppKey(PsLoginActivity.this, "sina");
				}

				@Override
				protected void onPostExecute(ThirdPartyInfo appkey) {
					
					if(appkey != null){
						CONSUMER_WEIBO_KEY = appkey.getAppkey();
						CONSUMER_WEIBO_REDIRECT_URL = appkey.getCallbackurl();
						PsPushUserData.setValue(PsLoginActivity.this, "DataCache", "weibo_key", CONSUMER_WEIBO_KEY, null);
						PsPushUserData.setValue(PsLoginActivity.this, "DataCache", "weibo_callback_url", CONSUMER_WEIBO_REDIRECT_URL, null);
						
						Weibo mWeibo = Weibo.getInstance(CONSUMER_WEIBO_KEY, CONSUMER_WEIBO_REDIRECT_URL, SCOPE);
						mSsoHandler = new SsoHandler(PsLoginActivity.this, mWeibo);
						mSsoHandler.authorize(new AuthDialogListener());
					}else{
						Toast.makeText(PsLoginActivity.this, R.string.get_appkey_error, Toast.LENGTH_LONG).show();
						//数据统计
						AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
			    		   "clk_login_sina_r_f", mUsername, 0);
						AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_sina_r_f",
					    		   "error_get appkey error", null, 0);
					}
					
					if (processDialog != null){
						processDialog.dismiss();
						processDialog = null;
					}
				}
				
			}.execute();
       } else{
    	   CONSUMER_WEIBO_REDIRECT_URL = PsPushUserData.getValue(this, "DataCache", "weibo_callback_url", null);
    	   Weibo mWeibo = Weibo.getInstance(CONSUMER_WEIBO_KEY, CONSUMER_WEIBO_REDIRECT_URL, SCOPE);
    	   mSsoHandler = new SsoHandler(this, mWeibo);
    	   mSsoHandler.authorize(new AuthDialogListener(), this.getPackageName());
       }
	}
	/**
	 * Handles Weibo SSO results: a missing token, an expired Oauth2AccessToken, an error, a cancel
	 * or an SDK exception each shows a toast and records two failure events; a valid token starts
	 * WeiboSsoLoginTask with the uid.
	 */
	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
            String userid = values.getString("uid");
            String username = values.getString("username");
            Log.d(TAG, "HHHHHHHHH AuthDialogListener onComplete :  access_token received = "+(token != null));
            Log.d(TAG, "HHHHHHHHH AuthDialogListener onComplete :  userid = "+userid);
            Log.d(TAG, "HHHHHHHHH AuthDialogListener onComplete :  username = "+username);
			if(token==null){
				String error = getResources().getString(R.string.get_third_token_fail);
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.sso_sina_auth_error)  + error, Toast.LENGTH_LONG).show();
				//数据统计
				AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
	    		   "clk_login_sina_r_f", null, 0);
				AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_sina_r_f",
			    		   "error_" + error, null, 0);
			}else{
				Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
			   if(accessToken.isSessionValid()){
                   new WeiboSsoLoginTask(userid, accessToken).execute();

			   }else{
					String error = getResources().getString(R.string.third_token_time_out);
				    Toast.makeText(getApplicationContext(),getResources().getString(R.string.sso_sina_auth_error) + error, Toast.LENGTH_LONG).show();
					//数据统计
				    AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
			    		   "clk_login_sina_r_f", null, 0);
				    AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_sina_r_f",
				    		   "error_" + error, null, 0);
			    }
			} 
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.sso_sina_auth_error) + e.getMessage(), Toast.LENGTH_LONG).show();
			//数据统计
			AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
	    		   "clk_login_sina_r_f", null, 0);
			AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_sina_r_f",
		    		   "error_" + e.getMessage(), null, 0);
		}

		@Override
		public void onCancel() {
			String error = getResources().getString(R.string.sso_sina_auth_cancel);
			Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
			//数据统计
			AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
	    		   "clk_login_sina_r_f", null, 0);
			AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_sina_r_f",
		    		   "error_" + error, null, 0);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), 
                    getResources().getString(R.string.sso_sina_auth_error) + e.getMessage(), Toast.LENGTH_LONG).show();
			//数据统计
			AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
	    		   "clk_login_sina_r_f", null, 0);
			AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_sina_r_f",
		    		   "error_" + e.getMessage(), null, 0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
        Log.d(TAG, " requestCode = "+requestCode);
        Log.d(TAG, " resultCode = "+resultCode);
		
        if (resultCode == Activity.RESULT_OK){
        	
			if (REQUEST_THIRDLOGIN_CODE == requestCode) {     //third account login result
                // ThirdLoginWebView returns the redirect URL as the intent data; only a URL with
                // the SCHEME prefix is parsed.
                String data = intent.getDataString();
                if(data != null && data.startsWith(SCHEME)){
                    processThirdCallback(data);
                }
			}
            else if (REQUEST_FINDPWD_CODE == requestCode) { //find password result
            	// The found-password screen hands back the account name; the old password is
            	// cleared.
            	mUsername = intent.getStringExtra(PARAM_USERNAME);
            	mLoginAccountEdit.setText(mUsername);
            	mLoginPasswordEdit.setText("");
            	hideErrorMessage();
            	
			}else if (REQUEST_BINDTHIRD_CODE == requestCode) { //binding third account
				Log.e(TAG, "第三方绑定成功");
				Toast.makeText(this, R.string.lenovouser_login_text7, Toast.LENGTH_LONG).show();
				String st = intent.getStringExtra("st");
				String username = intent.getStringExtra("username");
				// Binding returns a ticket and username, which become the authenticator result.
				finishLogin(true, username, st);
				
			}else if (REQUEST_REGIST_CODE == requestCode) { //register account
				String st = intent.getStringExtra("st");
				String username = intent.getStringExtra("username");
				Log.e(TAG, "注册成功" + intent.getStringExtra("st"));
				Toast.makeText(this, R.string.lenovouser_login_text7, Toast.LENGTH_LONG).show();
				
				// finishLogin already calls finish(), so the extra call below repeats it.
				finishLogin(true, username, st);
				finish();
				
			}else if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, intent);
			}
      
        	
        }else if(resultCode == Activity.RESULT_CANCELED){
        	if (REQUEST_REGIST_CODE == requestCode){
        		setResult(Activity.RESULT_CANCELED, intent);
        	}
        }
    }
	
	private void processThirdCallback(String data){
		int index = data.indexOf(SCHEME);
		String s = URLDecoder.decode(data.substring(index + SCHEME.length()));
		HashMap<String, String> map = parseCallBackData(s);
        String errors = map.get(ThirdPartyLoginConstants.ERRORS);
        if(errors != null){
        	//数据统计
        	AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
   				"qqsns".equals(thirdLoginType)?"clk_login_qq_r_f":"clk_login_sina_r_f", mUsername, 0);
        	AnalyticsTracker.getInstance().trackEvent("lenovoid_"+
        		("qqsns".equals(thirdLoginType)?"clk_login_qq_r_f":"clk_login_sina_r_f"),
				"error_" + errors, mUsername, 0);
        	if(errors.contains("191")){
            	Toast.makeText(this, R.string.account_link_third_accout_timeout,
            			Toast.LENGTH_LONG).show();
            }else if(errors.contains("193")){
            	Toast.makeText(this, R.string.account_binding_error,
            			Toast.LENGTH_LONG).show();
            }

        }else{
            String isbinding = map.get(ThirdPartyLoginConstants.ISBD);
            if("0".equals(isbinding)){
                startBindingActivity(map);

            } else if("1".equals(isbinding)){
                startThirdLoginProcess(map);

            } else {
                Log.w(TAG, "get bing status is wrong : " + isbinding);

            }

        }
	
	}
	
	private void startThirdLogin(final String type){
		// thirdLoginType labels this and later analytics events as QQ or Weibo.
		thirdLoginType = type;
		if(thirdLoginType != null){
			//数据统计
	        AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
	   				"qqsns".equals(thirdLoginType)?"clk_login_qq":"clk_login_sina", null, 0);
			
			// Builds the web OAuth URL off the UI thread, since the server URL and device values
			// come from lookups, then opens it in ThirdLoginWebView; the callback comes back under
			// REQUEST_THIRDLOGIN_CODE.
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					String url = PsServerInfo.queryServerUrl(PsLoginActivity.this, "uss")+"wauthen/oauth?";

					String imei = PsDeviceInfo.getDeviceId(PsLoginActivity.this);
					try{
						// If DES.encryptDES throws, imei keeps the value from getDeviceId and that
						// value goes into the edi parameter.
						imei = DES.encryptDES(imei);
					}catch(Exception e){}

					// n carries the provider type ("sina" or "qqsns") and redirect.uri names the
					// same scheme as SCHEME, so the callback URL passes the prefix check in
					// onActivityResult.
					return url
					+ "source=" + ToolKit.getSource(PsLoginActivity.this)
					+ "&dit=" + PsDeviceInfo.getDeviceidType(PsLoginActivity.this)
					+ "&edi=" + imei
					+ "&dc=" + PsDeviceInfo.getDeviceCategory(PsLoginActivity.this)
					+ "&dv=" + PsDeviceInfo.getDeviceVendor(PsLoginActivity.this)
					+ "&dm=" + PsDeviceInfo.getDeviceModel(PsLoginActivity.this)
					+ "&os=" + "android"
					+ "&ov=" + PsDeviceInfo.getOsVersion(PsLoginActivity.this)
					+ "&cn=" + getPackageName()
					+ "&cv=" + PsDeviceInfo.getAppVersion(PsLoginActivity.this)
					+ "&d="+"small"
					+ "&n="+type
					+ "&redirect.uri="+"openapp.lenovoid"
					+ "&ctx="+" 999999"
					+ "&lang="+PsDeviceInfo.getLanguage(PsLoginActivity.this);
				}

				@Override
				protected void onPostExecute(String url) {
					Log.d(TAG, "HHHHHHHHHH thirdLogin url == "+url);
					Intent i = new Intent(PsLoginActivity.this, ThirdLoginWebView.class);
					i.putExtra("url", url);

					startActivityForResult(i, REQUEST_THIRDLOGIN_CODE);
				}
				
			}.execute();
		}
	}


	 /**
	  * Completes a web third-party login whose account is already bound: adds the account to the
	  * system, saves the lpsutgt, ttl and Userid values from the callback, and caches the
	  * username. When the callback's flag is "0" it stores mPassword, or "1234" when that is null,
	  * as the account's onkey value. With a rid a worker fetches ticket data; without one it
	  * finishes with a null token.
	  */
	 private void startThirdLoginProcess(HashMap<String, String> map) {
	    	processDialog = new ProgressDialog(this);
	        showDialog(processDialog, R.string.lenovouser_login_progess);
	        mUsername = map.get(ThirdPartyLoginConstants.UN);
	        // add account to system
	        PsUserServerToolkitL.addLenovoAccount(PsLoginActivity.this,  mUsername , null);
	        PsUserServerToolkitL.saveLoginInfo(PsLoginActivity.this,
	        		map.get(ThirdPartyLoginConstants.UN), null, 
	        		map.get(ThirdPartyLoginConstants.LPSUTGT),  
	        		map.get(ThirdPartyLoginConstants.TTL),
	        		map.get(ThirdPartyLoginConstants.USERID),
	        		true);
			AnalyticsTracker.getInstance().trackEvent(
	                  "lenovoid_login",
	                  "qqsns".equals(thirdLoginType) ? "clk_login_qq_r_s"
	                          : "clk_login_sina_r_s", mUsername, 0);

	        PsPushUserData.setValue(PsLoginActivity.this, "DataCache", "UserName", mUsername, null);
	        String isPdSet = map.get("flag");
	        if(isPdSet!=null && isPdSet.equals("0")){
	            Log.d(TAG, "HHHHHHHHHHHHHHHHHHHHHH flag ===================== 0");
	            PsPushUserData.setValue(PsLoginActivity.this, "LenovoUser", "onkey", mPassword==null?"1234":mPassword,
	            		AuthUser.getAccountByName(PsLoginActivity.this, mUsername));
	        }
			if (rid != null) {
				new Thread () {
					public void run() {

						// getStData runs on this worker, and finishLogin is also called from it
						// once the ticket is back.
						String data = PsUserServerToolkitL.getStData(PsLoginActivity.this, rid,
								AuthUser.getAccountByName(PsLoginActivity.this, mUsername),
								appPackageName, appSign, appName);
						try {
							// The ticket is delivered only while processDialog is still set; if
							// onDestroy or another path already cleared it, the result is dropped
							// without notice.
							if (processDialog != null) {
								processDialog.dismiss();
								processDialog = null;

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(PsLoginActivity.this, R.string.lenovouser_login_text7, Toast.LENGTH_LONG).show();
									}
								});
								finishLogin(true, mUsername, data);

							}
						} catch (Exception e) {

						}
					}
				}.start();				
			} else {
				Toast.makeText(PsLoginActivity.this, R.string.lenovouser_login_text7, Toast.LENGTH_LONG).show();
				finishLogin(true, mUsername, null);
			}
		}
	
	/**
	 * Prefetches one-key registration data on a worker. The return inside catch still runs
	 * finally, so mOnkeyPreStart is cleared and the duration tracked even when the fetch throws,
	 * leaving oneKeyInfo unchanged.
	 */
	private void getOnkeyPre() {
		new Thread(){
			public void run() {
				long onekeyPreTimeTemp = System.currentTimeMillis();
				try{
					mOnkeyPreStart=true;
					oneKeyInfo = ToolKit.getOneKeyRegisterDataNew(getApplicationContext());

				}catch(Exception e){
					return;
				}
				finally{
					mOnkeyPreStart=false;
					long onkeyPreTimeTakes = System.currentTimeMillis() - onekeyPreTimeTemp;
					Log.i("onekeyTime","onekeyPre time takes:" + onkeyPreTimeTakes);
					AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_onekey_pre_reg_time", onkeyPreTimeTakes + "", 0);
					}
			};
		}.start();
	}
	/**
	 * Shows the one-key progress dialog and its animation, then starts the flow on OneKeyThread;
	 * the retry buttons of both one-key error dialogs call this again.
	 */
	private void startOneKey() {
		try{
			
			initProgressView();
			oneKeyThread = new OneKeyThread();			
			oneKeyThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "one key login fail!");
		}

	}
	
	/**
	 * Runs the whole one-key flow off the UI thread: waits for the prefetch, fetches data itself
	 * if none arrived, shows the registering stage, sends the SMS body to the numbers in
	 * getNumberSendList, queues a 90 s timeout, switches to the verifying stage and polls the
	 * server until it gets a final result or the timeout fires. Failures show dialogs through
	 * runOnUiThread.
	 */
	private class OneKeyThread extends Thread{  
			public void run() {	
				try {
					AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_onekey", null, 0);
					// Sleeps one second per pass only while oneKeyInfo is still null; once it is
					// set, the loop repeats without pausing until the prefetch clears its flag.
					while(mOnkeyPreStart){	
						if(oneKeyInfo == null){
							sleep(1000);
						}
					}
					
					if(oneKeyInfo==null){
						 oneKeyInfo = ToolKit.getOneKeyRegisterDataNew(getApplicationContext());
					  }
						sleep(1000);
					Log.i("onekey","start regist for onekey" + System.currentTimeMillis());
					mHandler.sendEmptyMessage(ONEKEY_REGIST);
					try{			
							// An empty body or an empty number list means the server gave no
							// usable data; the error "USS-0190" picks the operators dialog, any
							// other value the resend dialog.
							if (oneKeyInfo.getSendBody().equals("")||oneKeyInfo.getNumberSendList().size()<=0) {
								String errorMsg = oneKeyInfo.getErrorMessage();
								oneKeyInfo = null;
								Log.d(TAG, "One Key Login: get key value from server error!--"+errorMsg);
								if("USS-0190".equals(errorMsg)){
									runOnUiThread(new Runnable(){
										public void run(){
											dismissProgress();
											showDialog(DIALOG_LOGIN_ERROR_OPERATORS);
									}});
								}else{
									runOnUiThread(new Runnable(){
										public void run(){
											dismissProgress();
											showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
									    }});
								}
								return;
								
							}else{							
								// The receiver is registered before sending so the send-result
								// broadcast is caught.
								registSMSReceiver();
								long onekeyRegTimeTemp = System.currentTimeMillis();


								ToolKit.sendMessage(PsLoginActivity.this, oneKeyInfo.getSendBody(),
										oneKeyInfo.getNumberSendList());

								sleep(500);
								// The timeout is queued before isTimeout is cleared; with a 90 s
								// delay the message arrives long after this reset.
								sendMessageDelayed(MSG_TIMEOUT, 90000);
								isTimeout = false;
								Log.i("onekey", "start login for onekey" + System.currentTimeMillis());
								mHandler.sendEmptyMessage(ONEKEY_LOGIN);
								sleep(1000);							
								
								// Each pass queries once with no pause between passes. "USS-0-1"
								// and status -1 mean not ready and poll again; any other "USS-0"
								// result shows the resend dialog and ends the loop.
								while(!isTimeout){									
									String data=ToolKit.getOneKeyRegisterResultNew(getApplicationContext(),ToolKit.mOneKeyInfo.getQueryMessage());
									if(data.startsWith("USS-0")){
										Log.i(TAG, "Uss Exception");
										if("USS-0-1".equals(data)){
											continue;
										}
										dismissProgress();
										runOnUiThread(new Runnable(){
											public void run(){
												showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
										    }});	
									}else{	
										long onekeyRegTimeTakes = System.currentTimeMillis() - onekeyRegTimeTemp;
										Log.i("onekeyTime","onekeyReg time takes:" + onekeyRegTimeTakes);
										AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_onekey_sms_time", onekeyRegTimeTakes + "", 0);

										// result format: username:password:status:passwordSetFlag
										int status = Integer.valueOf(data.split(":")[2]);
										switch(status){
											case -2: // registration failed on server
												dismissProgress();
												Log.d(TAG, "register progress at server failed");
												runOnUiThread(new Runnable(){
														public void run(){
															showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
													}});		
												    break;
											case -1: // not ready yet, query again
												    Log.d(TAG, "retry 1s later");
												    continue;
											// Status 0 falls through to 1 and 2, so all three log
											// in; only 0 also keeps the returned password for the
											// notification.
											case  0: // succeeded, the password is returned as well
												oneKeyPsw = data.split(":")[1];
												Log.i("LenovoID", "startOneKeyRegisterProgress--while PassWord received");
									         case  1:
											case  2:
													mUsername = data.split(":")[0];
													try {
														// The password used for login comes from oneKeyInfo,
														// not from the polled result.
														mPassword = oneKeyInfo.getPassword();
													}catch(Exception e) {
														e.printStackTrace();
														Log.i("test null","**********"+e.getMessage()+
																e.getCause().toString());
													}
													if(data.split(":")[3] != null && data.split(":")[3].equalsIgnoreCase("0")){
														
														isPasswordSet = false;
													}else{
														
														isPasswordSet = true;
													}
													
													
													Settings.System.putString(getContentResolver(), PsLoginActivity.LENOVO_PHONE_NUMBER_TAG, data.split(":")[0]);
													if(isCancelOneKeyLogin == false){
			         	   						    	// Runs the login on this same worker, since
			         	   						    	// startLoginForOneKey makes its network calls
			         	   						    	// directly.
			         	   						    	startLoginForOneKey(true);	
													}

												    break;
											default:
													break;
									}
									}
									// Any result that ends the loop also removes the pending
									// timeout.
									mHandler.removeMessages(MSG_TIMEOUT);
									Log.d(TAG, "getOneKeyRegisterResult=" + data.split(":")[0]);
									return;
								}
								return;
							}						
							
				} catch (Exception e) {
							e.printStackTrace();
							mHandler.removeMessages(MSG_TIMEOUT);
							runOnUiThread(new Runnable(){
								public void run(){
									dismissProgress();
									showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
							}});
						}			
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
								
			}
		}
		
	
	
	
	/**
	 * Blocking version of startLoginProcess for the one-key path, called on OneKeyThread. It logs
	 * in with mUsername and mPassword, turns USS error codes into dialogs or error text on the UI
	 * thread, and on success may store the password, fetches ticket data when rid is set, posts
	 * the password notification and finishes.
	 */
	private void startLoginForOneKey(boolean onekey) {
		Log.i("LoginTrace", "注册完成，开始startLoginProcess");
		long onekeyLogTimeTemp = System.currentTimeMillis();

		final String data = PsUserServerToolkitL.loginUser(PsLoginActivity.this,
				this.mUsername, this.mPassword, true, onekey);
		Log.i("LoginTrace", "登陆后网络返回消息：" + data);
        // A reply starting with "USS" is an error code; anything else is a successful login.
        if(data.substring(0, 3).equalsIgnoreCase("USS")){ 
            if(onekey){
            	AnalyticsTracker.getInstance().trackEvent(
           			 "lenovoid_login",
           			 "clk_login_onekey_r_f", 
           			 mUsername, -1);
            	AnalyticsTracker.getInstance().trackEvent(
        			"lenovoid_clk_login_onekey_r_f",
           			"error_" + data, mUsername, -1);
            }
            runOnUiThread(new Runnable(){
             public void run(){
               if(data.equalsIgnoreCase("USS-0100")){				   
					Box.showToastDialog(PsLoginActivity.this, R.string.lenovouser_onekey_error_titlt,R.string.lenovouser_login_error7);
				   mLoginAccountEdit.requestFocus();

			   }else if(data.equalsIgnoreCase("USS-0101")){
					String lang = PsDeviceInfo.getLanguage(PsLoginActivity.this);

	       			 // The password-error wording depends on SIM state and language, matching the
	       			 // page layout the user sees.
	       			 if(Box.isSimReady(PsLoginActivity.this) && lang.equalsIgnoreCase("zh-CN")){
						try{
							if(!isFinishing()){
								Box.showToastDialog(PsLoginActivity.this, R.string.lenovouser_onekey_error_titlt,R.string.login_password_error);
							}
						}catch(Exception e){}
					}else {
						Box.showToastDialog(PsLoginActivity.this, R.string.lenovouser_onekey_error_titlt,R.string.lenovouser_login_error2);
					}
			   }else if(data.equalsIgnoreCase("USS-0103")){
				   Box.showToastDialog(PsLoginActivity.this, R.string.lenovouser_onekey_error_titlt,R.string.lenovouser_login_error1);
			   }else if (data.equalsIgnoreCase("USS-0151")){
				   showErrorMessage(R.string.lenovouser_login_error6);
			   }else if (data.equalsIgnoreCase("USS-0111")){
				   showErrorMessage(R.string.lenovouser_login_error8);
			   }else if(data.equalsIgnoreCase("USS-0105")){
				   showErrorMessage(R.string.lenovouser_login_error3);
				   showDialog(DIALOG_LOGIN_RESEND);
			   }else if(data.equalsIgnoreCase("USS-0110")){
				   Toast.makeText(PsLoginActivity.this, getResources().getString(R.string.lenovouser_onekey_imeiinvalid), Toast.LENGTH_SHORT).show();
			   }
                else if(data.equalsIgnoreCase("USS-0201")){
                   Box.showToastDialog(PsLoginActivity.this, R.string.lenovouser_onekey_error_titlt, R.string.lenovouser_onekey_imeiinvalid);
               }
               else{
				   showDialog(DIALOG_LOGIN_FAILURE);
			   }

             }//run
           });

           dismissProgress();

        }else{
          if(onekey){
        	  AnalyticsTracker.getInstance().trackEvent(
        			 "lenovoid_login",
        			 "clk_login_onekey_r_s", mUsername, 1);
        	  Log.d(TAG, "HHHHHHHHHHHHHHHHHHHHHHHHHHHHHH oneKeyTime == "+(System.currentTimeMillis()-oneKeyTime));
          }
   	      
        if (!isPasswordSet) {
			PsPushUserData.setValue(PsLoginActivity.this, "LenovoUser", "onkey", mPassword,
					AuthUser.getAccountByName(PsLoginActivity.this, mUsername));
		}
          
if (rid != null) {
			getStTime = System.currentTimeMillis();
			// if the st is paased to the
			// application,query the st
			// at the time of login
			// successfully.

			String saveName = mUsername;
			// Ticket lookup uses the account's main name from the toolkit, while saveName keeps
			// the name that was entered for the "DataCache"/"UserName" entry.
			mUsername = PsUserServerToolkitL.getAccountMainName();
			final String st = PsUserServerToolkitL
					.getStData(
							PsLoginActivity.this,
							rid,
							AuthUser.getAccountByName(
									PsLoginActivity.this,
									mUsername), appPackageName,
							appSign, appName);
			long onekeyLogTimeTakes = System.currentTimeMillis() - onekeyLogTimeTemp;
			Log.i("onekeyTime","onekeyLog time takes:" + onekeyLogTimeTakes);
			AnalyticsTracker.getInstance().trackEvent("lenovoid_login", "clk_login_onekey_getst_time", onekeyLogTimeTakes + "", 0);
			// A null ticket skips both branches, so nothing further happens on this path.
			if(st!=null){					
				if(st.substring(0, 3).equalsIgnoreCase("USS")){
					// The error text is looked up by the code after its first five characters; for
					// "USS-0105" that is "105".
					final String mErrorString = PsErrorInfo.getErrorString(PsLoginActivity.this, st.substring(5));
					
					runOnUiThread(new Runnable(){
						public void run(){dismissProgress();Toast.makeText(PsLoginActivity.this, mErrorString, Toast.LENGTH_LONG).show();}});
				}
				else{
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									PsLoginActivity.this,
									R.string.lenovouser_login_text7,
									Toast.LENGTH_LONG)
									.show();
						}
					});

					PsPushUserData.setValue(
							PsLoginActivity.this,
							"DataCache", "UserName", saveName, null);
					if(oneKeyPsw!=null){
						showNotification(oneKeyPsw);
					}
					finishLogin(true,mUsername, st);
				}					
			}
			Log.d(TAG, "HHHHHHHHHHHHHHHHHHHHHHHHHHHHHH getStTime == "+(System.currentTimeMillis()-getStTime));
		}else{
			// Without a rid, the username is cached, the notification posted if a password came
			// back, and the activity finished without an authtoken.
			Log.i("LoginTrace", "rid为NULL");
			PsPushUserData
					.setValue(PsLoginActivity.this,
							"DataCache", "UserName", mUsername, null);

							if(oneKeyPsw!=null){
								showNotification(oneKeyPsw);
							}
			finish();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(PsLoginActivity.this, R.string.lenovouser_login_text7,
									Toast.LENGTH_LONG).show();
				}
			});
			Log.d(TAG, "HHHHHHHHHHHHHHHHHHHHHHHHHHHHHH getTgtTime == "+(System.currentTimeMillis()-getTgtTime));
		}
       }
    }	
	/**
	 * Posts an auto-cancelling notification whose text is notification_msg followed by the
	 * password; tapping it opens MyAccountActivity for mUsername once (FLAG_ONE_SHOT). The same
	 * fixed number is the notification id and the PendingIntent request code, so a newer
	 * notification replaces the old one.
	 */
	private void showNotification(String oneKeyPsw){
		NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Notification Notifi=new Notification(R.drawable.com_lenovo_lsf_lenovo_account_icon,
				getString(R.string.notification_msg)+oneKeyPsw,System.currentTimeMillis());
		Intent Nintent=new Intent(this, MyAccountActivity.class);
		Nintent.putExtra("account", mUsername);
		Nintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent contentIntent=PendingIntent.getActivity(this, 12345678, Nintent, PendingIntent.FLAG_ONE_SHOT);
		Notifi.setLatestEventInfo(this, getString(R.string.lenovouser_app_name), 
				getString(R.string.notification_msg)+oneKeyPsw, contentIntent);
		Notifi.flags=Notification.FLAG_AUTO_CANCEL;
		mNM.notify(12345678, Notifi);
		Log.i("LenovoID", "Notification:::"+"MSG posted");
	}
	/**
	 * Builds the one-key progress dialog and starts its animation, resetting currentIndex and the
	 * cancel flag. show() comes before setContentView for the same reason as in showDialog.
	 */
	private void initProgressView() {
		currentIndex = 0;
		isCancelOneKeyLogin = false;
		oneKeyDialog = new ProgressDialog(this);
		oneKeyDialog.setIndeterminate(true);
		oneKeyDialog.setCancelable(false);
		oneKeyDialog.show();
		View view = LayoutInflater.from(this).inflate(R.layout.onekeylogin, null);	
		oneKeyBar=(ProgressBar)view.findViewById(R.id.oneKeyLogin);
		oneKeyNotice=(TextView)view.findViewById(R.id.onekey_notice);
		oneKeyBar.setMax(progressMax);   
		oneKeyState = (TextView)view.findViewById(R.id.oneKey_state);
		oneKeyState.setText(R.string.login_onekey_connecting);
		oneKeyCancel=(Button) view.findViewById(R.id.oneKey_cancel);
		oneKeyCancel.setOnClickListener(this);
		oneKeyDialog.setContentView(view);
		updateProgress();
	}
	private void updateProgress(){
		 progressThread = new Thread(progressRun);
         progressThread.start();
	}
	/**
	 * Closes the one-key dialog and interrupts the animation thread so progressRun stops; it does
	 * nothing when both are already gone.
	 */
	private void dismissProgress() {
		if(oneKeyDialog!=null){
			oneKeyDialog.dismiss();
			oneKeyDialog=null;
		}
		if (progressThread != null && progressThread.isAlive())  {
		    progressThread.interrupt();
		    progressThread = null;
		}
	}
	
	

    /**
     * Password sign-in on a new thread: shows a progress dialog, calls loginUser, and on a USS
     * error code shows the matching message on the UI thread. On success it records analytics, may
     * store the one-key password, and either fetches ticket data for rid and calls finishLogin or
     * caches the username and finishes. Does nothing once mDeadFlag is set.
     */
    private void startLoginProcess(final boolean onekey) {
    	Log.i("LoginTrace", "开始startLoginProcess");
        if(!mDeadFlag){
        	if (!onekey) {    					
    			AnalyticsTracker.getInstance().trackEvent(
    					"lenovoid_login",
    					isEmaiName(mUsername) ? "clk_login_n_email"
    							: "clk_login_n_phone", mUsername, 0);	
    		}
            processDialog = new ProgressDialog(this);
            if(onekey){
            	showDialog(processDialog, R.string.login_string_verifing);
            }else{
            	showDialog(processDialog, R.string.lenovouser_login_progess);
            }
            // The toast is created here on the UI thread so the worker can later set its text and
            // show it.
            final Toast toast = Toast.makeText(this,"", Toast.LENGTH_LONG);
            final boolean type = onekey;
            Log.i("LoginTrace", "开启登陆线程");
            new Thread() {
                public void run() {
                   final String data = PsUserServerToolkitL.loginUser(PsLoginActivity.this, mUsername, mPassword,

                            true, type);
                    Log.i("LoginTrace", "登陆后网络返回消息：" + data);
                    if(data.substring(0, 3).equalsIgnoreCase("USS")){ 
                        if(onekey){
                        	AnalyticsTracker.getInstance().trackEvent(
                       			 "lenovoid_login",
                       			 "clk_login_onekey_r_f", 
                       			 mUsername, -1);
                        	AnalyticsTracker.getInstance().trackEvent(
                    			"lenovoid_clk_login_onekey_r_f",
                       			"error_" + data, mUsername, -1);
                        }else{
                        	AnalyticsTracker.getInstance().trackEvent(
                      			 "lenovoid_login",
      							isEmaiName(mUsername) ? "clk_login_n_email_r_f"
     									: "clk_login_n_phone_r_f", mUsername, -1);
                        	AnalyticsTracker.getInstance().trackEvent(
                        			"lenovoid_"+(isEmaiName(mUsername) ? "clk_login_n_email_r_f"
         									: "clk_login_n_phone_r_f"),
             				"error_" + data, mUsername, -1);
                        }
                        runOnUiThread(new Runnable(){
                         public void run(){
                           // Error UI is skipped when the activity was destroyed while the request
                           // ran.
                           if(!mDeadFlag){
                             if(data.equalsIgnoreCase("USS-0100")){				   
            					Box.showToastDialog(PsLoginActivity.this, R.string.lenovouser_onekey_error_titlt,R.string.lenovouser_login_error7);
				   				mLoginAccountEdit.requestFocus();

							}else if(data.equalsIgnoreCase("USS-0101")){
								String lang = PsDeviceInfo.getLanguage(PsLoginActivity.this);
				       			 if(Box.isSimReady(PsLoginActivity.this) && lang.equalsIgnoreCase("zh-CN")){
									Box.showToastDialog(PsLoginActivity.this, R.string.lenovouser_onekey_error_titlt,R.string.login_password_error);
								}else {
								  Box.showToastDialog(PsLoginActivity.this, R.string.lenovouser_onekey_error_titlt,R.string.lenovouser_login_error2);
								}
							   mLoginPasswordEdit.requestFocus();
							}else if(data.equalsIgnoreCase("USS-0103")){
								Box.showToastDialog(PsLoginActivity.this, R.string.lenovouser_onekey_error_titlt,R.string.lenovouser_login_error1);
							   mLoginAccountEdit.requestFocus();
						   	 }else if (data.equalsIgnoreCase("USS-0151")){
							   showErrorMessage(R.string.lenovouser_login_error6);
						   	 }else if (data.equalsIgnoreCase("USS-0111")){
							   showErrorMessage(R.string.lenovouser_login_error8);
						  	 }else if(data.equalsIgnoreCase("USS-0105")){
							   showErrorMessage(R.string.lenovouser_login_error3);
							   showDialog(DIALOG_LOGIN_RESEND);
						  	 }else if(data.equalsIgnoreCase("USS-0110")){
							   Toast.makeText(PsLoginActivity.this, getResources().getString(R.string.lenovouser_onekey_imeiinvalid), Toast.LENGTH_SHORT).show();
						   	 }
                             else if(data.equalsIgnoreCase("USS-0201")){
                               Box.showToastDialog(PsLoginActivity.this, R.string.lenovouser_onekey_error_titlt, R.string.lenovouser_onekey_imeiinvalid);
                					 }
							   else{
							   showDialog(DIALOG_LOGIN_FAILURE);
            				  }
                           }
                          }//run
                        });

                        if (processDialog != null){
                      	  processDialog.dismiss();
                      	  processDialog = null;
                        }

                     }else{
                            if(onekey){
                          	  AnalyticsTracker.getInstance().trackEvent(
                          			 "lenovoid_login",
                          			 "clk_login_onekey_r_s", mUsername, 1);
                          	  Log.d(TAG, "HHHHHHHHHHHHHHHHHHHHHHHHHHHHHH oneKeyTime == "+(System.currentTimeMillis()-oneKeyTime));
                            }else{
                          	  AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
                        				isEmaiName(mUsername) ? "clk_login_n_email_r_s"
                     						: "clk_login_n_phone_r_s", mUsername, 1);
                          	  Log.d(TAG, "HHHHHHHHHHHHHHHHHHHHHHHHHHHHHH getTgtTime == "+(System.currentTimeMillis()-getTgtTime));
                            }
                     		if (!isPasswordSet) {
                			PsPushUserData.setValue(PsLoginActivity.this, "LenovoUser", "onkey", mPassword,
                					AuthUser.getAccountByName(PsLoginActivity.this, mUsername));
                		     }
                          if(rid != null){
                            Log.i("LoginTrace", "rid:"+rid);
                       	  getStTime = System.currentTimeMillis();
                    	     // if the st is paased to the
                    	     // application,query the st
                    	     // at the time of login
                    	     // successfully.

                    	     String saveName = mUsername;
                    	     // As on the one-key path, the ticket is fetched for the toolkit's
                    	     // main account name, and saveName keeps the entered name for the
                    	     // cache.
                    	     mUsername = PsUserServerToolkitL.getAccountMainName();
                    	     final String st = PsUserServerToolkitL.getStData(PsLoginActivity.this, rid, AuthUser.getAccountByName(PsLoginActivity.this, mUsername),
                    	    		 appPackageName, appSign, appName);
                    	     Log.i("LenovoID:", "PsLoginActivity---> st received:"+(st != null));
                    	     if (!mDeadFlag) {
                    	    	 if(processDialog != null){
                          	       processDialog.dismiss();
                          	       processDialog = null;
                    	    	 }
                    	     }
                    	     if(st.substring(0, 3).equalsIgnoreCase("USS")){
               					// The text comes from the code after its first five characters,
               					// e.g. "USS-0111" gives "111".
               					final String mErrorString = PsErrorInfo.getErrorString(PsLoginActivity.this, st.substring(5));
               					toast.setText(mErrorString);
              					toast.show();

               				 }
               				 else{
              					toast.setText(R.string.lenovouser_login_text7);
               					  toast.show();
               					  PsPushUserData.setValue(
               								PsLoginActivity.this,
               								"DataCache", "UserName", saveName, null);

               					  finishLogin(true, mUsername, st);
               				 }

                          }else{
                        	 Log.i("LoginTrace", "rid为NULL");
                        	 if (!mDeadFlag) {
                        		 if(processDialog != null){
                        			 processDialog.dismiss();
                        			 processDialog = null;
                        		 }
                        	 }
                        	  PsPushUserData.setValue(PsLoginActivity.this,
                            "DataCache", "UserName", mUsername, null);
                          	  toast.setText(R.string.lenovouser_login_text7);
                          	  toast.show();
                        	 finish();
                        }
                     }
                    }


            }.start();

        }
    }
    
    
    /**
     * Asks the server to resend verification for mUsername on a worker; a return of 0 shows the
     * success dialog (DIALOG_LOGIN_RESENDS), any other value the failure dialog, whose retry calls
     * this again.
     */
    private void startLoginResendProcess(final String msg) {
        processDialog = new ProgressDialog(this);
		showDialog(this, processDialog, msg);
		new Thread() {
			public void run() {
                int data = PsUserServerToolkitL.getVerifyInfo(PsLoginActivity.this, mUsername, mPassword);
                if(!mDeadFlag) {
                	if(processDialog != null){
	                	processDialog.dismiss();
	                	processDialog = null;
                	}
                }
                if(data != 0){
                	runOnUiThread(new Runnable(){
                		public void run(){
                  	      if(!mDeadFlag){
                			showDialog(DIALOG_LOGIN_RESENDF);
                	      }
                        }

                     });

				
				}else{

					runOnUiThread(new Runnable() {

						public void run() {
							if(!mDeadFlag){
							     showDialog(DIALOG_LOGIN_RESENDS);
							}
						}

					});

				}

			}

		}.start();

	}

	@SuppressWarnings("deprecation")
	@Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "HHHHHHHHH onResume");
        mDeadFlag = false;
        AnalyticsTracker.getInstance().trackResume(this);
        if (isProcessDialogPause && processDialog != null) {
            processDialog.show();
            isProcessDialogPause = false;
        }
        if (mUsername != null && mUsername.trim().length() > 0) {
            mLoginAccountEdit.setText(mUsername);
            mLoginAccountEdit.setSelection(mLoginAccountEdit.getText().length());
        }
        else {
        	mUsername = PsPushUserData.getValue(this, "DataCache", "UserName", null);
        	mLoginAccountEdit.setText(mUsername);
        	mLoginAccountEdit.setSelection(mLoginAccountEdit.getText().length());
        }
		boolean isLoginPage = getIntent().getBooleanExtra("isLoginPage", true);
		if(!isLoginPage){
			viewPager.setCurrentItem(loginPageRightIndex, false);
		}
    }
    
    /**
     * Copies the third-party identity from the callback map into extras for
     * AccountBindingActivity, along with the caller's rid and app identity; its result returns
     * under REQUEST_BINDTHIRD_CODE.
     */
    private void startBindingActivity(HashMap map){
        Log.d(TAG, "HHH ========== startBindingActivity");
		Intent intent = new Intent(this, AccountBindingActivity.class);
		intent.putExtra(ThirdPartyLoginConstants.APPKEY, (String)map.get(ThirdPartyLoginConstants.APPKEY));
		intent.putExtra(ThirdPartyLoginConstants.ACCESSTOKEN, (String)map.get(ThirdPartyLoginConstants.ACCESSTOKEN));
		intent.putExtra(ThirdPartyLoginConstants.REFRESHTOKEN, (String)map.get(ThirdPartyLoginConstants.REFRESHTOKEN));
		intent.putExtra(ThirdPartyLoginConstants.OAUTHVERSION, (String)map.get(ThirdPartyLoginConstants.OAUTHVERSION));
		intent.putExtra(ThirdPartyLoginConstants.SCREENNAME, (String)map.get(ThirdPartyLoginConstants.SCREENNAME));
		intent.putExtra(ThirdPartyLoginConstants.TID, (String)map.get(ThirdPartyLoginConstants.TID));
		intent.putExtra(ThirdPartyLoginConstants.USERNAME, (String)map.get(ThirdPartyLoginConstants.USERNAME));
        intent.putExtra(ThirdPartyLoginConstants.THIRDNAME, (String)map.get(ThirdPartyLoginConstants.THIRDNAME));
        intent.putExtra(ThirdPartyLoginConstants.EXISTED, (String)map.get(ThirdPartyLoginConstants.EXISTED));
        intent.putExtra(ThirdPartyLoginConstants.THIRDDESC, (String)map.get(ThirdPartyLoginConstants.THIRDDESC));
        intent.putExtra(ThirdPartyLoginConstants.PROFILEIMAGEURL, (String)map.get(ThirdPartyLoginConstants.PROFILEIMAGEURL));
        intent.putExtra(ThirdPartyLoginConstants.OTHERINFO, (String)map.get(ThirdPartyLoginConstants.OTHERINFO));
        intent.putExtra(ThirdPartyLoginConstants.REVEAL_SCREENNAME, (String)map.get(ThirdPartyLoginConstants.REVEAL_SCREENNAME));
        intent.putExtra("rid", rid);
        intent.putExtra("appPackageName", appPackageName);
        intent.putExtra("appSign", appSign);
        intent.putExtra("appName", appName);

        startActivityForResult(intent, REQUEST_BINDTHIRD_CODE);
    }
	/**
	 * Splits on "&" and each piece on its first "=" only, so values may contain "="; pieces
	 * without "=" are skipped and a later duplicate key overwrites an earlier one. Example:
	 * "a=1&b=x=y&c" gives a -> "1" and b -> "x=y". Keys are trimmed, values are not.
	 */
	private HashMap<String, String>  parseCallBackData(String data){
		HashMap<String, String> hasMap = new HashMap<String, String>();
		String[] arr = data.split("&");
		String[] subArray;
		if(arr != null && arr.length>0){
			for(int i=0; i< arr.length; i++){
				subArray = arr[i].split("=", 2);
				if(subArray != null && subArray.length>1){
					Log.d(TAG, "map: "+subArray[0]);
					hasMap.put(subArray[0].trim(), subArray[1]);
				}
			}
		}
		return hasMap;
	}
    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.getInstance().trackPause(this);
        // The typed account is saved so onResume can put it back; a showing progress dialog is
        // hidden and flagged to reappear.
        mUsername = mLoginAccountEdit.getText().toString();
        if (processDialog != null && processDialog.isShowing()) {
            isProcessDialogPause = true;
            processDialog.dismiss();
        }

    }
    
    @Override
    protected void onDestroy() {
        Log.d("RK_PUSHSDK", "HHHHHHHHHHHH onDestroy");
        // The flag is set first so workers still running stop touching dialogs; then dialogs close
        // and the SMS receiver is unregistered if registered.
        mDeadFlag = true;
        if (processDialog != null){
	        processDialog.dismiss();
	        processDialog = null;
        }
        dismissProgress();
        if(isSmsReceiverRegister){
        	unRegistSMSReceiver();
        }
        super.onDestroy();
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		if(mDeadFlag){
			return super.onCreateDialog(id);
		}
		if(processDialog != null){
			processDialog.dismiss();
			processDialog = null;
		}
		switch(id){
		case DIALOG_LOGIN_FAILURE:{
			String msg = getString(R.string.lenovouser_login_networkfailure);
			return new AlertDialogBuilder(this).setTitle(R.string.lenovouser_login_failure).setMessage(msg)
					.setPositiveButton(R.string.lenovouser_btn_retry, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							startLoginProcess(false);
						}
					}).setNegativeButton(R.string.lenovouser_btn_cancel, null).create();
		}
		case DIALOG_LOGIN_RESEND:
			// An account containing "@" gets the email wording and resend message, any other the
			// phone wording.
			if(mUsername.contains("@")){
				return new AlertDialogBuilder(this).setTitle(R.string.lenovouser_login_failure)
						.setMessage(R.string.lenovouser_login_resendfailure)
						.setPositiveButton(R.string.lenovouser_btn_ok, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								String msg = getResources().getString(R.string.lenovouser_login_rprogess);
								startLoginResendProcess(msg);
							}
						}).setNegativeButton(R.string.lenovouser_btn_cancel, null).create();
			}
			return new AlertDialogBuilder(this).setTitle(R.string.lenovouser_login_failure)
					.setMessage(R.string.lenovouser_login_resendfailure1)
					.setPositiveButton(R.string.lenovouser_btn_ok, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							String msg = getResources().getString(R.string.lenovouser_login_rprogess1);
							startLoginResendProcess(msg);
						}
					}).setNegativeButton(R.string.lenovouser_btn_cancel, null).create();
		case DIALOG_LOGIN_RESENDS:
			if(mUsername.contains("@")){
				return new AlertDialogBuilder(this).setTitle(R.string.lenovouser_login_resendst)
						.setMessage(R.string.lenovouser_login_resends)
						.setPositiveButton(R.string.lenovouser_btn_ok, null).create();
			}
			return new AlertDialogBuilder(this).setTitle(R.string.lenovouser_login_resendst1)
					.setMessage(R.string.lenovouser_login_resends1)
					.setPositiveButton(R.string.lenovouser_btn_ok, null).create();
		case DIALOG_LOGIN_RESENDF:
			if(mUsername.contains("@")){
				return new AlertDialogBuilder(this).setTitle(R.string.lenovouser_login_resendft)
						.setMessage(R.string.lenovouser_login_resendf)
						.setPositiveButton(R.string.lenovouser_btn_retry, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								String msg = getResources().getString(R.string.lenovouser_login_rprogess);
								startLoginResendProcess(msg);
							}
						}).setNegativeButton(R.string.lenovouser_btn_cancel, null).create();
			}
			return new AlertDialogBuilder(this).setTitle(R.string.lenovouser_login_resendft1)
					.setMessage(R.string.lenovouser_login_resendf1)
					.setPositiveButton(R.string.lenovouser_btn_retry, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							String msg = getResources().getString(R.string.lenovouser_login_rprogess1);
							startLoginResendProcess(msg);
						}
					}).setNegativeButton(R.string.lenovouser_btn_cancel, null).create();
		// Both one-key error dialogs offer a retry that starts the whole one-key flow again.
		case DIALOG_LOGIN_ONEKEYRESENDS:{
			String msg = getString(R.string.lenovouser_register_sendfailure1);
			return new AlertDialogBuilder(this).setTitle(R.string.lenovouser_onekey_error_titlt).setMessage(msg)
					.setPositiveButton(R.string.lenovouser_btn_retry, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							startOneKey();
						}
					}).setNegativeButton(R.string.lenovouser_btn_cancel, null).create();
		}
		case DIALOG_LOGIN_ERROR_OPERATORS:{
			String msg = getString(R.string.lenovouser_error_operators);
			return new AlertDialogBuilder(this).setTitle(R.string.lenovouser_onekey_error_titlt).setMessage(msg)
					.setPositiveButton(R.string.lenovouser_btn_retry, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							startOneKey();
						}
					}).setNegativeButton(R.string.lenovouser_btn_cancel, null).create();
		}
		default:
			return super.onCreateDialog(id);
		}
	}

	private int getTopHeight(){
		topHeight = getWindow().findViewById(android.R.id.content).getTop() + topView.getHeight();
		return topHeight;
	}

	/**
	 * Builds the authenticator result. On success authAccount is the system account's name when
	 * AuthUser finds one, else the given username, with the fixed account type and data as
	 * authtoken. On failure no extras were added, so getExtras() is null and RESULT_CANCELED is
	 * set. Both cases finish the activity and close processDialog.
	 */
	private void finishLogin(boolean ret, String username, String data){
		Log.i("LoginTraceFinish", "username in finishLogin:" + username);
		Intent intent = new Intent();
		if(ret){
			Account account = AuthUser.getAccountByName(this, username);
			intent.putExtra("authAccount", account != null ? account.name : username);
			intent.putExtra("accountType", "com.lenovo.lsf.account");
			intent.putExtra("authtoken", data);
			setAccountAuthenticatorResult(intent.getExtras());
			setResult(Activity.RESULT_OK, intent);
		}else{
			setAccountAuthenticatorResult(intent.getExtras());
			setResult(Activity.RESULT_CANCELED, intent);
		}
		finish();
		if(processDialog != null){
			processDialog.dismiss();
			processDialog = null;
		}
	}

    /**
     * Base QQ SDK listener: subclasses override doComplete; errors and cancels are only logged, so
     * the user sees nothing then.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(JSONObject response) {
            doComplete(response);
        }

        protected void doComplete(JSONObject values) {
            Log.i("LenovoID_QQSSO","doComplete::"+values.toString());

        }
        @Override
        public void onError(UiError e) {
            Log.i("LenovoID_QQSSO","onError::"+e.errorCode + e.errorDetail + e.errorMessage);
        }

        @Override
        public void onCancel() {
            Log.i("LenovoID_QQSSO", "onCancel");
        }
    }
    /**
     * Builds the terms URL from the server URL: one specific server URL is swapped for a fixed
     * terms URL, otherwise "wauthen/serviceterms/" is appended. A language starting with "zh"
     * keeps "zh", any other uses "en". Example: "zh-CN" gives
     * "...serviceterms/zh.html?lang=zh-CN&version=" plus the app version; "de-DE" gives
     * "en.html?lang=de-DE...". Returns "" when no server URL is known.
     */
    private String queryProtocolUrl(){
        mProtocolUrl = PsServerInfo.queryServerUrl(this, "uss");
        if(mProtocolUrl == null){
            Log.e(TAG, " queryServerUrl is null");
            return "";
        }else{
            if(mProtocolUrl.equals("https://uss.example/")){
                mProtocolUrl = "http://passport.example/wauthen/serviceterms/";
            }else{
                mProtocolUrl = mProtocolUrl + "wauthen/serviceterms/";
            }
            String lang = PsDeviceInfo.getLanguage(getApplicationContext());
            if(lang != null && lang.length() > 1){
                String pre_lang = lang.substring(0, 2);
                if(!pre_lang.equals("zh")){
                    pre_lang = "en";
                }
                mProtocolUrl += pre_lang+".html?lang="+lang
                        +"&version="+PsDeviceInfo.getAppVersion(this);
            }
            Log.d(TAG, "url ======================= " + mProtocolUrl);
            return mProtocolUrl;
        }
    }
    /**
     * Looks up the terms URL off the UI thread and passes it to MyHandler as PROTOCOL_URL, which
     * loads it in webView; webView must exist before the message arrives.
     */
    private void getProtocolUrl(){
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
     * The first call creates the WebView and starts the URL lookup, then builds the dialog around
     * protocol_dialog with the WebView inside. Later calls reuse both and call show().
     */
    private void showProtocolDialog(){
        if(webView == null){
            initWebView();
            getProtocolUrl();
        }
        if(mProtocolDialog == null){
        	mProtocolDialog = new AlertDialogBuilder(this).create();
            Window protocolw = mProtocolDialog.getWindow();
            protocolw.setContentView(R.layout.protocol_dialog);

        	LinearLayout procotolWeb = (LinearLayout)protocolw.findViewById(R.id.content);
        	TextView procotol_title = (TextView)protocolw.findViewById(R.id.procotol_title);
        	// The single WebView is added here once and kept inside the reused dialog.
        	procotolWeb.addView(webView);
            Button cancel = (Button) protocolw.findViewById(R.id.protocol_positiveButton);
            cancel.setText(R.string.lenovouser_btn_ok);
            webViewLoading = (LinearLayout) protocolw.findViewById(R.id.loading_content);
            netErrorLayout = (LinearLayout) protocolw.findViewById(R.id.webview_neterror);
            // Refresh reloads the current URL and hides the network-error layout.
            TextView refresh = (TextView) protocolw.findViewById(R.id.webview_refresh);
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "reload url: " + webView.getUrl());
                    webView.reload();
                    if(netErrorLayout != null){
                        netErrorLayout.setVisibility(View.GONE);
                    }
                }
            });

        	// The OK button and the title both cancel the dialog.
        	View.OnClickListener protocolListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	mProtocolDialog.cancel();
                }
            };
            cancel.setOnClickListener(protocolListener);
            procotol_title.setOnClickListener(protocolListener);
        }else{
        	mProtocolDialog.show();
        }
    }
    /**
     * Keeps links under wauthen/serviceterms/ inside the WebView and sends any other URL to an
     * ACTION_VIEW activity, showing a toast if none can open it; returning true tells the WebView
     * the load is handled. The loading layout follows page start and finish, and HTTP auth
     * requests and load errors show the network-error layout.
     */
    private WebView initWebView(){
        webView = new WebView(PsLoginActivity.this);
        webView.setWebViewClient(new WebViewClient(){

               @Override

              public boolean shouldOverrideUrlLoading(WebView view, String url) {
                   Log.d(TAG, "HHHHHHHHHHH shouldOverrideUrlLoading : url = "+url);
                   if(url != null && url.contains("wauthen/serviceterms/")){
                       view.loadUrl(url);
                   }else{
                       try{
                           Uri uri = Uri.parse(url);
                           Intent i = new Intent(Intent.ACTION_VIEW, uri);
                           startActivity(i);
                       }catch(Exception e){
                           Toast.makeText(PsLoginActivity.this, R.string.open_browser_error, Toast.LENGTH_LONG).show();
                       }

                   }

                   return true;

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if(webViewLoading != null){
                    webViewLoading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(webViewLoading != null){
                    webViewLoading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {
                if(netErrorLayout != null){
                    netErrorLayout.setVisibility(View.VISIBLE);
                }
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if(netErrorLayout != null){
                    netErrorLayout.setVisibility(View.VISIBLE);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
            // Returning true consumes long presses so the WebView does not act on them.
            webView.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }});
        return webView;
    }
	/**
	 * Keys shared by the callback query string and the AccountBindingActivity extras; some names
	 * differ from their strings, e.g. USERNAME is "email" and THIRDNAME is "name".
	 */
	public interface ThirdPartyLoginConstants {

		String SSO = "sso";
		String APPKEY = "appkey";
		String ACCESSTOKEN = "accesstoken";
		String REFRESHTOKEN = "refreshtoken";
		String OAUTHVERSION = "oauthversion";
		String SCREENNAME = "screenname";
		String TID = "tid";
		String USERNAME = "email";
		String THIRDNAME = "name";
		String EXISTED = "existed";
		String THIRDDESC = "thirddesc";
		String PROFILEIMAGEURL = "profileimageurl";
		String OTHERINFO="otherInfo";
		String REVEAL_SCREENNAME="reveal_ScreenName";

		String UN = "un";
		String LPSUTGT = "lpsutgt";
		String TTL = "ttl";
		String ISBD = "isbd";
		String USERID = "Userid";
		String ERRORS = "errors";
        String CTX = "ctx";
	}
    /**
     * Exchanges the Weibo access token for an account sign-in through thirdSsoLogin with the Weibo
     * key. "USS-0214" opens AccountBindingActivity with the third-party identity, other USS codes
     * show error text, and success either caches the username and finishes (no rid) or fetches
     * ticket data on a worker and posts Third_SSO_TASK.
     */
    private class WeiboSsoLoginTask extends AsyncTask<Void, Void, SsoThirdLoginResultInfo> {
        private String userid = null;
        private Oauth2AccessToken accessToken = null;

        public WeiboSsoLoginTask(String userid, Oauth2AccessToken accessToken) {
            this.userid = userid;
            this.accessToken = accessToken;
        }

        @Override
        protected void onPreExecute() {
            processDialog = new ProgressDialog(PsLoginActivity.this);
            showDialog(processDialog, R.string.sso_sina_login_progress);
        }

        @Override
        protected SsoThirdLoginResultInfo doInBackground(Void... params) {
            return PsUserServerToolkitL.thirdSsoLogin(PsLoginActivity.this, accessToken.getToken(),
                    CONSUMER_WEIBO_KEY, "sina");
        }

        @Override
        protected void onPostExecute(final SsoThirdLoginResultInfo result) {
            String data = result.getResultData();
            Log.d(TAG, " result === "+ data);
            // Failure analytics are skipped for "USS-0214" because that code leads to binding
            // rather than an error.
            if(data != null && data.substring(0, 3).equalsIgnoreCase("USS")){
                //fail
                if(!data.equalsIgnoreCase("USS-0214")) {
                    //数据统计
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
                            "clk_login_sina_r_f", null, 0);
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_sina_r_f",
                            "error_" + data, null, 0);
                }
                if(data.equalsIgnoreCase("USS-0111")){
                    showErrorMessage(R.string.lenovouser_login_error8);

                }
                else if(data.equalsIgnoreCase("USS-0105")){
                    showErrorMessage(R.string.lenovouser_login_error3);

                }
                else if(data.equalsIgnoreCase("USS-0135")){
                    showErrorMessage(R.string.lenovouser_login_error10);

                }
                else if(data.equalsIgnoreCase("USS-0210")){
                    showErrorMessage(R.string.lenovouser_login_error11);

                }
                else if(data.equalsIgnoreCase("USS-0220")){
                    showErrorMessage(R.string.lenovouser_login_error12);

                }
                else if(data.equalsIgnoreCase("USS-0230")){
                    showErrorMessage(R.string.lenovouser_login_error21);

                }else if(data.equalsIgnoreCase("USS-0214")){
                    //start 关联界面
                    Intent intent = new Intent(PsLoginActivity.this, AccountBindingActivity.class);
                    intent.putExtra(ThirdPartyLoginConstants.ACCESSTOKEN, accessToken.getToken());
                    intent.putExtra(ThirdPartyLoginConstants.USERNAME, result.getUsername());
                    // EXISTED is "1" when the server returned a username for this token, else "0".
                    intent.putExtra(ThirdPartyLoginConstants.EXISTED, result.getUsername()!=null?"1":"0");
                    intent.putExtra(ThirdPartyLoginConstants.THIRDNAME, "sina");
                    intent.putExtra(ThirdPartyLoginConstants.TID, userid);
                    intent.putExtra(ThirdPartyLoginConstants.SCREENNAME, result.getScreenName());
                    intent.putExtra(ThirdPartyLoginConstants.PROFILEIMAGEURL, result.getProfileUrl());
                    intent.putExtra(ThirdPartyLoginConstants.APPKEY, CONSUMER_WEIBO_KEY);
                    intent.putExtra(ThirdPartyLoginConstants.SSO, true);
                    intent.putExtra("rid", rid);
                    intent.putExtra("appPackageName", appPackageName);
                    intent.putExtra("appSign", appSign);
                    intent.putExtra("appName", appName);

                    startActivityForResult(intent, REQUEST_BINDTHIRD_CODE);

                }
                else{
                    showErrorMessage(getResources().getString(R.string.lenovouser_login_error20) + data);
                }

            }else{
                Toast toast=Toast.makeText(PsLoginActivity.this, "", Toast.LENGTH_LONG);
                if (rid == null) {
                    PsPushUserData
                             .setValue(PsLoginActivity.this,
                            "DataCache", "UserName", result.getUsername(), null);
                    finish();
                    toast.setText(R.string.lenovouser_login_text7);
                    toast.show();
                }
                else {

                    final SsoThirdLoginResultInfo resultTmp = result;
                    // This MyHandler is created on the UI thread in onPostExecute, so
                    // Third_SSO_TASK, and with it finishLogin, runs there.
                    final MyHandler handler=new MyHandler();
                    new Thread() {
                        @Override
                        public void run() {
                            // if the st is paased to the
                            // application,query the st
                            // at the time of login
                            // successfully.

                            final String st = PsUserServerToolkitL
                                    .getStData(
                                            PsLoginActivity.this,
                                            rid,
                                            AuthUser.getAccountByName(
                                                    PsLoginActivity.this,
                                                    resultTmp.getUsername()), appPackageName,
                                            appSign, appName);
                            Message msg = new Message();
                            msg.what = Third_SSO_TASK;
                            Bundle b = new Bundle();
                            b.putCharSequence("st", st);
                            b.putCharSequence("username", resultTmp.getUsername());
                            msg.setData(b);
                            handler.sendMessage(msg);
                        }
                    }.start();

                }
            }
            // The progress dialog closes after either branch unless the activity was already
            // destroyed.
            if (!mDeadFlag && processDialog != null){
                processDialog.dismiss();
                processDialog = null;
            }
            AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
                    "clk_login_sina_r_s", result.getUsername(), 0);
        }
    }

    /**
     * QQ counterpart of WeiboSsoLoginTask: the openid is the userid and CONSUMER_QQ_KEY the app
     * key. Besides "USS-0214", "USS-0213" also leads to account binding.
     */
    private class QQSsoLoginTask extends AsyncTask<Void, Void, SsoThirdLoginResultInfo> {
        private String accessToken = null;
        private String userid = null;

        public QQSsoLoginTask(String userid, String accessToken){
            this.userid = userid;
            this.accessToken = accessToken;
        }

		@Override
		protected SsoThirdLoginResultInfo doInBackground(Void... params) {
			return PsUserServerToolkitL.thirdSsoLogin(PsLoginActivity.this, accessToken,
					 CONSUMER_QQ_KEY, "qqsns");
		}
		@Override
		protected void onPreExecute() {
            processDialog = new ProgressDialog(PsLoginActivity.this);
            showDialog(processDialog, R.string.sso_qq_login_progress);
        }
		@Override
		protected void onPostExecute(final SsoThirdLoginResultInfo result) {
			
			String data = result.getResultData();
			Log.d("LenovoID_QQSSO", " result === url:"+result.getProfileUrl()
					+"&data:"+data+"&username:"+result.getUsername()
					+"&screenName:"+result.getScreenName());
            // A reply starting with "USS" is an error code; anything else is a successful sign-in.
            if(data != null && data.substring(0, 3).equalsIgnoreCase("USS")){
                //fail
                if(!data.equalsIgnoreCase("USS-0214")) {
                    //数据统计
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
                            "clk_login_sina_r_f", null, 0);
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_sina_r_f",
                            "error_" + data, null, 0);
                }
                if(data.equalsIgnoreCase("USS-0111")){
                    showErrorMessage(R.string.lenovouser_login_error8);

                }
                else if(data.equalsIgnoreCase("USS-0105")){
                    showErrorMessage(R.string.lenovouser_login_error3);

                }
                else if(data.equalsIgnoreCase("USS-0135")){
                    showErrorMessage(R.string.lenovouser_login_error10);

                }
                else if(data.equalsIgnoreCase("USS-0210")){
                    showErrorMessage(R.string.lenovouser_login_error11);

                }
                else if(data.equalsIgnoreCase("USS-0220")){
                    showErrorMessage(R.string.lenovouser_login_error12);

                }
                else if(data.equalsIgnoreCase("USS-0230")){
                    showErrorMessage(R.string.lenovouser_login_error21);

                }else if(data.equalsIgnoreCase("USS-0214")
                        || data.equalsIgnoreCase("USS-0213")){
                    //start 关联界面
                    Intent intent = new Intent(PsLoginActivity.this, AccountBindingActivity.class);
                    // The binding screen gets the QQ access token, the openid as TID and the QQ
                    // app key.
                    intent.putExtra(ThirdPartyLoginConstants.ACCESSTOKEN, accessToken);
                    intent.putExtra(ThirdPartyLoginConstants.USERNAME, result.getUsername());
                    intent.putExtra(ThirdPartyLoginConstants.EXISTED, result.getUsername()!=null?"1":"0");
                    intent.putExtra(ThirdPartyLoginConstants.THIRDNAME, "qqsns");
                    intent.putExtra(ThirdPartyLoginConstants.TID, userid);
                    intent.putExtra(ThirdPartyLoginConstants.SCREENNAME, result.getScreenName());
                    intent.putExtra(ThirdPartyLoginConstants.PROFILEIMAGEURL, result.getProfileUrl());
                    intent.putExtra(ThirdPartyLoginConstants.APPKEY, CONSUMER_QQ_KEY);
                    intent.putExtra(ThirdPartyLoginConstants.SSO, true);
                    intent.putExtra("rid", rid);
                    intent.putExtra("appPackageName", appPackageName);
                    intent.putExtra("appSign", appSign);
                    intent.putExtra("appName", appName);

                    startActivityForResult(intent, REQUEST_BINDTHIRD_CODE);

                }else{
                    showErrorMessage(getResources().getString(R.string.lenovouser_login_error20) + data);
                }

            }else{
                Toast toast=Toast.makeText(PsLoginActivity.this, "", Toast.LENGTH_LONG);
                if (rid == null) {
                    PsPushUserData
                             .setValue(PsLoginActivity.this,
                            "DataCache", "UserName", result.getUsername(), null);
                    finish();
                    toast.setText(R.string.lenovouser_login_text7);
                    toast.show();
                }
                else {

                    final SsoThirdLoginResultInfo resultTmp = result;
                    // As in the Weibo task, this handler is created on the UI thread so
                    // Third_SSO_TASK runs there.
                    final MyHandler handler=new MyHandler();
                    new Thread() {
                        @Override
                        public void run() {
                            // if the st is paased to the
                            // application,query the st
                            // at the time of login
                            // successfully.

                            final String st = PsUserServerToolkitL
                                    .getStData(
                                            PsLoginActivity.this,
                                            rid,
                                            AuthUser.getAccountByName(
                                                    PsLoginActivity.this,
                                                    resultTmp.getUsername()), appPackageName,
                                            appSign, appName);
                            Message msg = new Message();
                            msg.what = Third_SSO_TASK;
                            Bundle b = new Bundle();
                            b.putCharSequence("st", st);
                            b.putCharSequence("username", resultTmp.getUsername());
                            msg.setData(b);
                            handler.sendMessage(msg);
                        }
                    }.start();

                }
            }
            // The dialog closes unless the activity was already destroyed.
            if (!mDeadFlag && processDialog != null){
                processDialog.dismiss();
                processDialog = null;
            }
            AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
                    "clk_login_sina_r_s", result.getUsername(), 0);
        }
    }

}
