/*
 * Shows a web page in a WebView under a custom title bar and hands the outcome of a third-party
 * login back to the activity that started it. onCreate loads the address from the "url" intent
 * extra. The shared WebViewClient then handles each navigation: it opens the dialer for wtai call
 * links, lets the WebView handle two other wtai forms, and loads web addresses in place. Any other
 * address is returned as the result data with RESULT_OK, and the activity finishes. A progress
 * overlay is shown on page start and hidden on finish, and onDestroy clears the cache and destroys
 * the WebView.
 */
package com.lenovo.lsf.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.R;

/**
 * Meant to be started for a result: the caller supplies the start address in the "url" extra and
 * reads the final non-http address from the returned intent's data.
 */
public class ThirdLoginWebView extends Activity implements View.OnClickListener {
	private static final String TAG = "ThirdLoginWebView";
	/**
	 * Common prefix of the three wtai forms below; only addresses starting with it are compared
	 * against them.
	 */
	static final String SCHEME_WTAI = "wtai://wp/";

	static final String SCHEME_WTAI_MC = "wtai://wp/mc;";
	static final String SCHEME_WTAI_SD = "wtai://wp/sd;";
	static final String SCHEME_WTAI_AP = "wtai://wp/ap;";

	private WebView mWebView;
	private String url = null;

	private LinearLayout progressBarLayout;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title must be requested before setContentView, because window features cannot
		// be requested once content has been set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.webview);
		// Installs the shared title layout, whose back image, app name and divider are all routed
		// to onClick.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		ImageView titleBack = (ImageView) findViewById(R.id.title_back_image);
		TextView titleAppName = (TextView) findViewById(R.id.title_appname);
		View titleDivide = findViewById(R.id.title_divide);

		titleBack.setVisibility(View.VISIBLE);

		titleBack.setOnClickListener(this);
		titleAppName.setOnClickListener(this);
		titleDivide.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		mWebView.requestFocus();
		// The client is attached before loadUrl so that redirects and link taps on the first page
		// already go through shouldOverrideUrlLoading.
		mWebView.setWebViewClient(mWebViewClient);
		url = getIntent().getStringExtra("url");

		progressBarLayout = (LinearLayout) findViewById(R.id.progressBar_layout);

		mWebView.loadUrl(url);

		// Returning true consumes every long press, so the WebView's default long-press handling,
		// such as text selection, never starts.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance().trackResume(this);
	}

	@Override
	protected void onPause() {
		AnalyticsTracker.getInstance().trackPause(this);
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(1, 1, 0, R.string.webview_refresh);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item reloads the page, since the refresh entry is the only item added in
		// onCreateOptionsMenu.
		mWebView.reload();
		return super.onOptionsItemSelected(item);
	}

	private final WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the address itself. returnvalue is
			// never changed, so every path returns true except the sd and ap branches.
			boolean returnvalue = true;
			Log.d(TAG, "HHHHHHHHHHH shouldOverrideUrlLoading url == " + url);
			if (url != null) {
				try {
					if (url.startsWith(SCHEME_WTAI)) {
						if (url.startsWith(SCHEME_WTAI_MC)) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(WebView.SCHEME_TEL
											+ url.substring(SCHEME_WTAI_MC
													.length())));
							ThirdLoginWebView.this.startActivity(intent);
							return returnvalue;
						} else if (url.startsWith(SCHEME_WTAI_SD)) {
							// For sd and ap, returning false lets the WebView handle the address.
							// Any other wtai address falls through to the non-http check below.
							return false;
						} else if (url.startsWith(SCHEME_WTAI_AP)) {
							return false;
						}
					}
					// non-http urls carry the login result back to the caller
					if (!url.startsWith("http")) {
						// The "http" prefix test also matches "https", so both kinds stay in the
						// WebView. Anything else, for example a custom-scheme callback, becomes
						// the result data.
						Intent intent = new Intent();
						intent.setData(Uri.parse(url));
						ThirdLoginWebView.this.setResult(Activity.RESULT_OK,
								intent);
						ThirdLoginWebView.this.finish();
						return returnvalue;
					}
				} catch (Exception e) {
					// If starting the dialer or finishing throws, handling still ends with true,
					// so the address is not loaded.
					return returnvalue;
				}
				// Web addresses are loaded explicitly into the same WebView, because returning
				// true suppresses its own loading.
				view.loadUrl(url);
			}

			return returnvalue;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "HHHHHHHHHHH onPageStarted");
			// Shown for each navigation and hidden again in onPageFinished.
			progressBarLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			Log.d(TAG, "HHHHHHHHHHH onPageFinished");
			progressBarLayout.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.requestFocus();
		}

		@Override
		public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
			Log.d(TAG, "HHHHHHHHHHH onReceivedSslError");
			// cancel() aborts the load on any certificate error, so such pages are never
			// displayed.
			handler.cancel();
		}

	};

	@Override
	protected void onDestroy() {
		mWebView.setVisibility(View.INVISIBLE);
		// The argument true also removes the disk cache. After destroy() the WebView must not be
		// used, so this runs before super.onDestroy.
		mWebView.clearCache(true);
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// All three title views act as a back button.
		switch (v.getId()) {
		case R.id.title_back_image:
		case R.id.title_appname:
		case R.id.title_divide:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
