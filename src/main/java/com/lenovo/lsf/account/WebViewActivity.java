/*
 * Hosts an account-server web page in a WebView and turns JavaScript callbacks from that page into
 * account results. onCreate reads the url, username, key and appPackageName extras, then initViews
 * wires the two WebView clients and two JavaScript bridge objects before loading the url. The
 * page's authorization callback parses the server XML and routes to OnAgree or OnDeny. OnAgree
 * stores token data against the static account and rid and returns RESULT_OK; OnDeny returns
 * RESULT_CANCELED with an error code. The onReceivedError flag is shared by the WebViewClient and
 * the WebChromeClient so that the error layout stays shown across their callbacks.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.R;
import com.lenovo.lsf.account.service.PsPushUserData;
import com.lenovo.lsf.account.service.PsUserServerToolkitL;
import com.lenovo.lsf.account.service.PsXmlDataToolkit;

import java.io.Reader;
import java.io.StringReader;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends AccountAuthenticatorActivity implements
		View.OnClickListener {

    private WebView mWebView;

    private ProgressBar mProgressBar;

    private String url;

    private LinearLayout mProgressLayout;

    private LinearLayout mErrorLayout;

    private TextView mErrorRefresh;

    private String mAccountName;

    private static final String TAG = "WebViewActivity";

    private String appSign;

    private String appPackageName;

    /**
     * Set from outside this class before the page reports agreement. OnAgree writes the stored
     * token values against it and then clears it, and logoutCurrentAccount may replace it with the
     * account it matches by name.
     */
    public static Account account;

    /**
     * Prefix joined with st, ttl and time to form the key names OnAgree stores; cleared together
     * with account after each agreement.
     */
    public static String rid;

    private static final String ACCOUNT_TYPE = "com.lenovo.lsf.account";

    private static final int CHANGE_OK = 100;

    /**
     * Set when the WebViewClient reports a load error. While it is set, onPageStarted stops new
     * loads; onProgressChanged reads it once progress passes 60, keeps the error layout shown and
     * resets it.
     */
    private boolean onReceivedError = false;

    private LinearLayout mMainLayout;

    private ImageView mTitleBack;

    private TextView mTitleText;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.i("LenovoID:", "WebViewActivity将初始化");
        // The custom title feature must be requested before setContentView, and the title layout
        // is set only after the content view exists.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.com_lenovo_lsf_webview);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        mMainLayout = (LinearLayout) findViewById(R.id.webView_layout);
        mTitleBack = (ImageView) findViewById(R.id.title_back_image);
        // The back image, the app name and the divider all route to onClick, which treats each of
        // them as a back press.
        mTitleBack.setOnClickListener(this);
        mTitleBack.setVisibility(View.VISIBLE);
        TextView tv = (TextView) findViewById(R.id.title_appname);
        View v = findViewById(R.id.title_divide);
        tv.setOnClickListener(this);
        v.setOnClickListener(this);

        // Any of these extras may be absent. url is loaded as is, mAccountName is what a rename
        // logout matches against, and appPackageName and appSign only feed the sign string built
        // in OnAgree.
        url = getIntent().getStringExtra("url");
        mAccountName = getIntent().getStringExtra("username");
        appSign = getIntent().getStringExtra("key");
        appPackageName = getIntent().getStringExtra("appPackageName");
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mProgressLayout = (LinearLayout) findViewById(R.id.progressBar_layout);
        mErrorLayout = (LinearLayout) findViewById(R.id.error_layout);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        mErrorRefresh = (TextView) findViewById(R.id.error_refresh);
        mErrorRefresh.setOnClickListener(this);

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(webChromeClient);
        // JavaScript must be enabled for the page to reach the two bridge objects. Each is exposed
        // under its own global name, and both offer the same set of finish callbacks.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new LenovoID(), "LenovoID");
        mWebView.addJavascriptInterface(new JsMethod(), "JsMethodForAndroid");

        Log.i("LenovoID:", "LoadPermission URL:" + url);

        mWebView.loadUrl(url);
    }

    /**
     * 创建菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(1, 1, 0, R.string.webview_refresh);
        return true;
    }

    /**
     * 菜单点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item reloads the page, since the only item added is the refresh item with id 1.
        mWebView.reload();
        return super.onOptionsItemSelected(item);
    }

    /**
     * 点击同意时的处理方法
     * 
     * @param authtoken
     */
    private void OnAgree(String authtoken) {
        Log.i("LenovoID:", "OnAgree in  WebViewActivity");
        Intent intent = getIntent();
        Log.i("LenovoID:", "OnAgreeSt received");
        Time time = new Time();
        time.setToNow();
        // authtoken is a colon-separated string from parseSTData. Part 0 is the token and part 1
        // its ttl; only when there are exactly four parts are parts 2 and 3 stored as TgtData and
        // TgtDatattl. For example, "abc:3600:tgt:7200" stores token abc with ttl 3600, and tgt
        // with ttl 7200.
        String[] value = authtoken.split(":");

        // 将Authtoken放入返回结果
        intent.putExtra(AccountManager.KEY_AUTHTOKEN, value[0]);
        intent.putExtra("okbSSO", "okbSSO");
        // The extras, now holding the token and the okbSSO marker, become the authenticator result
        // that AccountAuthenticatorActivity hands back when the activity finishes.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);

        // The stored value joins the token, the calling package and the key with '#', so token
        // abc, package pkg and key sig give abc#pkg#sig.
        String sign = value[0] + "#" + appPackageName + "#" + appSign;
        // 以下步骤是将st，ttl存起来,供判断其过期和使用
        PsPushUserData.setValue(this, "LenovoUser", rid + "st", sign, account);
        PsPushUserData.setValue(this, "LenovoUser", rid + "ttl", value[1],
                account);
        // The time is stored as wall-clock seconds, truncated by integer division; for example,
        // 5500 ms becomes 5.
        PsPushUserData.setValue(this, "LenovoUser", rid + "time", String
                .valueOf(time.toMillis(false) / 1000), account);
        if (value.length == 4) {
            PsPushUserData.setValue(this, "LenovoUser", "TgtData", value[2],
                    account);
            PsPushUserData.setValue(this, "LenovoUser", "TgtDatattl", value[3],
                    account);
            PsPushUserData.setValue(this, "LenovoUser", "TgtDatatime", String
                    .valueOf(time.toMillis(false) / 1000), account);
        }
        // The static handoff fields are cleared so that a later instance starts without this
        // caller's account or rid.
        account = null;
        rid = null;
        finish();
    }

    /**
     * 当用户点击拒绝时做的处理
     * 
     * @param code
     */
    private void OnDeny(String code) {
        Log.i("LenovoID:", "OnDeny in  WebViewActivity--code：" + code);
        Intent intent = getIntent();
        // Removing any token already in the launching intent means a denial carries back only
        // errorCode and errorMessage.
        intent.removeExtra(AccountManager.KEY_AUTHTOKEN);
        intent.putExtra("errorCode", code);
        String mErrorString = getResources().getString(R.string.psauthen_error9);
        intent.putExtra("errorMessage", mErrorString);
        // A denial still sets the authenticator result, so the caller receives the error extras
        // rather than a bare cancellation.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * 按手机上的回退键时的处理方法
     */
    @Override
    public void onBackPressed() {
        // Back first steps through the page history and leaves the activity only when the WebView
        // has nothing to go back to.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Activity销毁时的处理方法
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from mMainLayout and emptied before destroy, so the destroyed
        // view no longer sits in the hierarchy.
        mMainLayout.removeView(mWebView);
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    /**
     * 控件点击事件 响应接口实现
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.error_refresh) {
            // The retry link reloads the current page. The error layout is hidden again only when
            // onProgressChanged passes 60 with no error pending.
            mWebView.reload();
        } else if (id == R.id.title_back_image
                || id == R.id.title_appname
                || id == R.id.title_divide) {
            onBackPressed();
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {

        /**
         * 在当前WebView内加载账户服务器的链接，其他链接交给浏览器
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "HHHHHHHHHHH shouldOverrideUrlLoading : url = " + url);
            // Compares the authority (host and port) of the url the activity was opened with
            // against the requested link. A link with the same authority loads in place; any other
            // link goes to an ACTION_VIEW intent. Returning true in both cases stops the WebView
            // from loading the link itself.
            if (Uri.parse(WebViewActivity.this.url).getAuthority().equals(Uri.parse(url).getAuthority())) {
                view.loadUrl(url);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            return true;
        }

        /**
         * 当页面开始请求时调用
         * 
         * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView,
         *      java.lang.String, android.graphics.Bitmap)
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "HHHHHHHHHHH onPageStarted : " + url);
            // After an error, each new load is stopped at once so the error layout stays up; only
            // onProgressChanged clears the flag.
            if (onReceivedError) {
                view.stopLoading();
            } else {
                // 显示Loading圈
                mProgressLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 当页面结束请求时调用
         * 
         * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
         *      java.lang.String)
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "HHHHHHHHHHH onPageFinished : " + url);
            // The spinner is hidden on every finish, and focus is returned to the WebView for
            // keyboard input.
            mProgressLayout.setVisibility(View.GONE);
            mWebView.requestFocus();
        }

        /**
         * 当页面出现错误时调用
         * 
         * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView,
         *      int, java.lang.String, java.lang.String)
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(TAG, "HHHHHH onReceivedError : errorCode = " + errorCode);
            Log.d(TAG, "HHHHHH onReceivedError : description = " + description);
            Log.d(TAG, "HHHHHH onReceivedError : failingUrl = " + failingUrl);
            // 当WebView显示错误页面时不显示Loading
            onReceivedError = true;
            // The error layout replaces the WebView here. onProgressChanged repeats the same swap,
            // because it would otherwise show the WebView again past 60.
            mErrorLayout.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            Log.d(TAG, "HHHHHHHHHHH onReceivedSslError : " + error);
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {

        /**
         * 加载进度回调
         * 
         * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit.WebView,
         *      int)
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.d(TAG, "HHHHHHHHHHH onProgressChanged : newProgress : " + newProgress);
            mProgressBar.setProgress(newProgress);

            // Visibility is decided only past 60 percent; below that the current state is kept.
            // With an error pending, the error layout shows and the flag is cleared, so the next
            // load that passes 60 without an error shows the WebView again.
            if (newProgress > 60) {
                Log.d(TAG, "HHHHHHHHHHH onProgressChanged : onReceivedError = " + onReceivedError);
                if (onReceivedError) {
                    // 当WebView显示错误页面时不显示Loading
                    onReceivedError = false;
                    mWebView.setVisibility(View.GONE);
                    mErrorLayout.setVisibility(View.VISIBLE);
                } else {
                    mWebView.setVisibility(View.VISIBLE);
                    mErrorLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * 与客户端交互的javascript类
     */
    private class LenovoID {

        /**
         * This bridge's finishActivity, finishChangeUn, finishChangePwd and finishAndRefreshTgt
         * match JsMethod's methods body for body, so a page can call them through either global
         * name.
         */
        public void finishActivity() {
            WebViewActivity.this.finish();
        }

        /**
         * 用户名修改完成后调用，注销当前账户
         * 
         * @param username
         */
        public void finishAccountNameModify(String username) {
            Log.i("WebViewActivity", "Change account Name success!" + username + "old username:"
                    + mAccountName);
            // Unlike the other callbacks, this one logs out the account that matches the name the
            // activity was opened with, not the new name passed in.
            logoutCurrentAccount(mAccountName);
        }

        /**
         * 更改用户名成功时调用
         * 
         * @param username
         */
        public void finishChangeUn(String username) {
            Log.d(TAG, "HHHHHHHHHHH finishChangeUn: username===" + username);
            // The toast shows whatever text the page passes, then the activity closes without
            // setting a result.
            Toast.makeText(WebViewActivity.this, username, Toast.LENGTH_LONG).show();
            WebViewActivity.this.finish();
        }

        /**
         * 更改密码成功时调用
         * 
         * @param password
         */
        public void finishChangePwd(String password) {
            Log.d(TAG, "HHHHHHHHHHH finishChangePwd");
            Toast.makeText(WebViewActivity.this, password, Toast.LENGTH_LONG).show();
            WebViewActivity.this.finish();
        }

        public void finishAndRefreshTgt() {
            WebViewActivity.this.finish();
        }

        /**
         * 清除WebView的跳转记录
         */
        public void clearHistory() {
            // Clearing the history makes the next back press leave the activity instead of
            // returning to earlier pages.
            mWebView.clearHistory();
        }

        /**
         * 在授权界面做完操作后回调此方法，返回是否同意授权
         * 
         * @param temp
         * @param xml
         */
        public void getUSTbyUserAuthorize(String temp, String xml) {
            Log.i("LenovoID:", "授权页面：：：");

            Reader xmlr = new StringReader(xml);

            // A temp of "1", in any case, means the user agreed: the XML holds token data and goes
            // to OnAgree. Any other value treats the XML as a fault and passes its parsed code to
            // OnDeny. Both paths finish the activity.
            if ("1".equalsIgnoreCase(temp)) {
                String permissionRes = PsXmlDataToolkit.parseSTData(xmlr);
                Log.i("LenovoID:", "permissionRes received");
                OnAgree(permissionRes);
            } else {
                String permissionRes = PsXmlDataToolkit.parseFault(WebViewActivity.this, xmlr);
                OnDeny(permissionRes);
                Log.i("LenovoID:", "permissionRes:" + permissionRes);
            }
        }

    }

    /**
     * 与客户端交互的javascript类
     */
    private class JsMethod {

        /**
         * Same callbacks as the first bridge class, minus the rename, history and authorization
         * methods.
         */
        public void finishActivity() {
            WebViewActivity.this.finish();
        }

        /**
         * 更改用户名成功时调用
         * 
         * @param username
         */
        public void finishChangeUn(String username) {
            Log.d(TAG, "HHHHHHHHHHH finishChangeUn: username===" + username);
            Toast.makeText(WebViewActivity.this, username, Toast.LENGTH_LONG).show();
            WebViewActivity.this.finish();
        }

        /**
         * 更改密码成功时调用
         * 
         * @param password
         */
        public void finishChangePwd(String password) {
            Log.d(TAG, "HHHHHHHHHHH finishChangePwd");
            Toast.makeText(WebViewActivity.this, password, Toast.LENGTH_LONG).show();
            WebViewActivity.this.finish();
        }

        public void finishAndRefreshTgt() {
            WebViewActivity.this.finish();
        }
    }

    /**
     * 注销当前账户，供修改用户名的情况使用
     * 
     * @param username
     */
    private void logoutCurrentAccount(String username) {
        Log.d(TAG, "Logout current account");
        // The loop keeps the last case-insensitive name match. If nothing matches, account keeps
        // whatever static value it already held, and that value is what gets removed.
        Account accounts[] = AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE);
        for (Account maccount : accounts) {
            if (maccount.name.equalsIgnoreCase(username)) {
                account = maccount;
            }
        }
        PsUserServerToolkitL.removeLenovoAccount(this, account);
        AnalyticsTracker.getInstance().setUserId(null);
        // 退出登录并广播状态
        PsUserServerToolkitL.sendStatusIntent(this, 1);
        // Result code 333 lets the caller tell a logout after a rename apart from RESULT_OK and
        // RESULT_CANCELED.
        this.setResult(333, new Intent());
        finish();
    }

}
