/*
 * Shows the result of a password reset request, picking the success or the failure layout from the
 * "find" extra. The success view says whether the account is a mailbox or a phone number. Its
 * check button opens a web mail page for listed mail domains, or a messaging screen for phone
 * accounts. Its login button returns the account with RESULT_OK. Each time it resumes, it shows a
 * highlighted SMS reset tip when the device language is zh-CN and the account has no "@".
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.R;
import com.lenovo.lsf.util.PsDeviceInfo;

public class ForgetResultActivity extends Activity implements View.OnClickListener {

    /**
     * Taken from the "username" extra; containing "@" is the only test for mail versus phone
     * accounts.
     */
    private String account;

    private LinearLayout mBottomLayout;
    private TextView mBottomTextView;

    /**
     * Suffixes include the "@"; canShowCheckButton compares the text after the first "@" with
     * these exactly and case-sensitively.
     */
    private String[] mails_support = {
            "@vip.163.com", "@vip.sina.com", "@vip.sohu.com",
            "@163.com", "@126.com", "@qq.com", "@sina.com", "@sina.cn", "@gmail.com",
            "@hotmail.com", "@live.cn", "@sohu.com", "@yahoo.cn", "@yahoo.com.cn",
            "@189.cn", "@139.com", "@21cn.com", "@foxmail.com",
    };

    /**
     * Domains in this list open at the bare domain; all others get a "mail." prefix in onClick.
     */
    private String[] mails_directly_open = {
            "@vip.163.com", "@vip.sina.com", "@vip.sohu.com", "@gmail.com", "@hotmail.com",
            "@live.cn",
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // initViews calls setContentView, which has to come before setFeatureInt and before the
        // title views can be found.
        initViews();
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        ImageView titleback = (ImageView)findViewById(R.id.title_back_image);
        TextView title_appname = (TextView)findViewById(R.id.title_appname);
        View title_divide = (View)findViewById(R.id.title_divide);
        titleback.setVisibility(View.VISIBLE);

        titleback.setOnClickListener(this);
        title_appname.setOnClickListener(this);
        title_divide.setOnClickListener(this);
    }

    protected void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().trackResume(this);

        // Mail accounts and other languages hide the tip.
        if (PsDeviceInfo.getLanguage(this).equalsIgnoreCase("zh-CN")
                && !(account.contains("@"))) {
            String sms = getResources().getString(R.string.change_passowrd_by_sms_content);
            String smsnum = getResources().getString(R.string.change_passowrd_by_sms_number);
            String bottomtip = getResources().getString(R.string.change_passowrd_by_sms, sms, smsnum);

            mBottomTextView.setText(bottomtip);
            try {
                SpannableStringBuilder sp = new SpannableStringBuilder(bottomtip);
                // Only the first occurrence of each part is colored. If a part is missing from the
                // formatted tip, start is -1, setSpan throws, and the catch leaves the layout's
                // visibility unchanged.
                int start = bottomtip.indexOf(sms);
                int end = start + sms.length();
                sp.setSpan(new ForegroundColorSpan(0xFF2397D1), start, end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mBottomTextView.setText(sp);

                start = bottomtip.indexOf(smsnum);
                end = start + smsnum.length();
                sp.setSpan(new ForegroundColorSpan(0xFF2397D1), start, end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mBottomTextView.setText(sp);

                mBottomLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
        } else {
            mBottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        AnalyticsTracker.getInstance().trackPause(this);
        super.onPause();
    }

    private void initViews() {
        Intent intent = getIntent();
        boolean result = intent.getBooleanExtra("find", false);
        // Both branches read the same extra; only the layout and the view setup differ.
        if (!result) {
            account = intent.getStringExtra("username");
            setContentView(R.layout.forgetfail);
            createFailView();
        } else {
            account = intent.getStringExtra("username");
            setContentView(R.layout.forgetsuccess);
            createSuccessView();
        }
    }

    private void createFailView() {
        mBottomLayout = (LinearLayout)findViewById(R.id.forget_result_bottom_info);
        mBottomTextView = (TextView)findViewById(R.id.forget_result_bottom_text);
    }

    private void createSuccessView() {
        TextView accounttype = (TextView)findViewById(R.id.forgetsuccess_string_detail);
        TextView accountinfo = (TextView)findViewById(R.id.forgetsuccess_text_account);
        Button Check = (Button)findViewById(R.id.forgetsuccess_button_check);
        Button Login = (Button)findViewById(R.id.forgetsuccess_button_login);
        if (account.contains("@")) {
            accounttype.setText(getResources()
                    .getString(R.string.forgetsuccess_string_detail,
                            getString(R.string.forgetsuccess_string_mailbox)));
        } else {
            accounttype.setText(getResources()
                    .getString(R.string.forgetsuccess_string_detail,
                            getString(R.string.forgetsuccess_string_phone)));
        }
        accountinfo.setText(account);
        // A mail account shows the check button only for domains in mails_support; a phone account
        // relabels it for SMS and keeps its layout visibility.
        if (account.contains("@")) {
            if (canShowCheckButton(account)) {
                Check.setText(R.string.forgetsuccess_string_checkmail);
                Check.setVisibility(View.VISIBLE);
            } else {
                Check.setVisibility(View.INVISIBLE);
            }
        } else {
            Check.setText(R.string.forgetsuccess_string_checksms);
        }

        mBottomLayout = (LinearLayout)findViewById(R.id.forget_result_bottom_info);
        mBottomTextView = (TextView)findViewById(R.id.forget_result_bottom_text);

        Check.setOnClickListener(this);
        Login.setOnClickListener(this);
    }

    private boolean canShowCheckButton(String account) {
        int len = mails_support.length;
        for (int i = 0; i < len; i++) {
            String[] url = account.split("@");
            if (url != null && url.length > 1) {
                String caseurl = "@" + url[1];
                if (mails_support[i].equals(caseurl)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same matching as canShowCheckButton, but against the shorter list of domains opened without
     * a prefix.
     */
    private boolean canOpenMailDirectly(String account) {
        int len = mails_directly_open.length;
        for (int i = 0; i < len; i++) {
            String[] url = account.split("@");
            if (url != null && url.length > 1) {
                String caseurl = "@" + url[1];
                if (mails_directly_open[i].equals(caseurl)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.forgetsuccess_button_check:
            if (account.contains("@")) {
                Intent intent;
                try {
                    intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = null;
                    String[] url = account.split("@");
                    if (canOpenMailDirectly(account)) {
                        uri = Uri.parse("http://" + url[1]);
                    } else {
                        uri = Uri.parse("http://mail." + url[1]);
                    }
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.open_browser_error, Toast.LENGTH_LONG).show();
                }
            } else {
                Intent intent;
                try {
                    // Opens the messaging app through MAIN with the mms-sms content URI so the
                    // user can read the reset SMS.
                    intent = new Intent("android.intent.action.MAIN");
                    intent.setData(Uri.parse("content://mms-sms/"));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.open_sms_error, Toast.LENGTH_LONG).show();
                }
            }
            break;
        case R.id.forgetsuccess_button_login: {
            Intent data = new Intent();
            // Appending "" stores a null account as the text "null" rather than null.
            data.putExtra("username", account + "");
            // ForgetPasswordActivity.onActivityResult forwards RESULT_OK and this data to its own
            // caller and then finishes.
            setResult(RESULT_OK, data);
            finish();
        }
        break;
        case R.id.title_back_image:
        case R.id.title_appname:
        case R.id.title_divide:
            // Returns without setting a result, so the caller gets a canceled result, forwards
            // nothing and finishes too.
            onBackPressed();
            break;
        }
    }
}
