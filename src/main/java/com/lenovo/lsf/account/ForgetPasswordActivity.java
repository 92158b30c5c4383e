/*
 * Runs the forgot-password screen, where the user enters an account and the text of a captcha
 * image, then asks the server to reset the password. refreshVerifyImage makes a new random id,
 * loads the matching image on a worker thread and stores the id in mVerifyId. startForgetPasswd
 * later sends that id with the typed answer. A result code of 0 opens ForgetResultActivity for a
 * result. Other codes show an inline error or a failure dialog and load a new captcha. A keyboard
 * listener scrolls the account field into view.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.R;
import com.lenovo.lsf.account.service.PsCaptServerToolkit;
import com.lenovo.lsf.account.service.PsUserServerToolkitL;
import com.lenovo.lsf.account.view.AlertDialogBuilder;
import com.lenovo.lsf.account.view.KeyboardLayout;
import com.lenovo.lsf.util.Box;

import java.util.UUID;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ForgetPasswordActivity";

    /**
     * Request codes for the result screen; onActivityResult treats both the same way.
     */
    private static final int REQUEST_THIRDLOGIN_CODE = 5;
    private static final int REQUEST_FINDPWD_CODE = 6;

    private EditText mAccountEdit;
    private EditText mVerifyCodeEdit;
    private Button mResetButton;
    private ImageView mChangeButton;
    private ImageView mVerifyImage;
    private LinearLayout mErrorLinearLayout;
    private TextView mError;
    /**
     * The same id is passed to captGetImage and later to forgetPassword, and each refresh replaces
     * it.
     */
    private String mVerifyId;
    private String mVerifyCode;
    private KeyboardLayout forgetLayout;
    private ScrollView forgetScrollView;

    private final int MSG_WAIT_FOR_SOFT_KEYBOARD = 1;

    private static final int DIALOG_FAILURE = 1;

    /**
     * Set in onDestroy; the request thread checks it after the blocking server call and skips all
     * UI work once the activity is gone.
     */
    private boolean mDeadFlag = false;

    /**
     * Starts at -1 so the first keyboard callback before onCreate finishes is ignored; later
     * callbacks act only if the orientation is the same as at the previous callback.
     */
    private int oldOrientation = -1;

    /**
     * Zero means the top offset has not been measured yet; it is measured once, lazily, in
     * MyHandler.
     */
    private int topHeight = 0;

    private MyHandler mHandler;

    /**
     * Both values come from the launching intent and are only forwarded to the result screen;
     * isBinding also picks the request code.
     */
    private boolean isBinding = false;
    private String rid = null;

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_WAIT_FOR_SOFT_KEYBOARD:
                // Measured here rather than in onCreate, when the window layout may not be done
                // yet.
                if (topHeight <= 0) {
                    topHeight = getTopHeight();
                }
                int[] location = new int[] {
                    -1, -1
                };
                mAccountEdit.getLocationOnScreen(location);
                // scroll the account field up below the title and the error area
                forgetScrollView.scrollBy(0, location[1] - topHeight
                        - mErrorLinearLayout.getHeight() - 10);
                break;
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.forget);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        mHandler = new MyHandler();
        Intent intent = getIntent();
        initViews();
        forgetLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            public void onKeyBoardStateChange(int state) {
                int temp = ForgetPasswordActivity.this.getResources().getConfiguration().orientation;
                if (oldOrientation == temp) {
                    switch (state) {
                    // Only state -3 leads to a scroll; the 100 ms delay lets the layout change
                    // finish before the field position is read.
                    case -3:
                        mHandler.sendEmptyMessageDelayed(MSG_WAIT_FOR_SOFT_KEYBOARD, 100);
                        break;
                    }
                }
                oldOrientation = temp;
            }
        });
        String username = intent.getStringExtra("username");
        // Prefills the account and puts the cursor after its last character.
        if (username != null) {
            mAccountEdit.setText(username);
            mAccountEdit.setSelection(username.length());
        }
        isBinding = intent.getBooleanExtra("isBinding", false);
        rid = intent.getStringExtra("rid");
        // Baseline orientation for the keyboard listener, which was registered above.
        oldOrientation = this.getResources().getConfiguration().orientation;

        ImageView titleback = (ImageView)findViewById(R.id.title_back_image);
        TextView title_appname = (TextView)findViewById(R.id.title_appname);
        View title_divide = (View)findViewById(R.id.title_divide);
        titleback.setVisibility(View.VISIBLE);

        titleback.setOnClickListener(this);
        title_appname.setOnClickListener(this);
        title_divide.setOnClickListener(this);
    }

    private void initViews() {
        forgetLayout = (KeyboardLayout)findViewById(R.id.forget_keyboardLayout);
        forgetScrollView = (ScrollView)findViewById(R.id.forget_scrollview);
        mErrorLinearLayout = (LinearLayout)findViewById(R.id.forget_layout_error);
        mError = (TextView)findViewById(R.id.forget_text_error);
        hideErrorMessage();
        mAccountEdit = (EditText)findViewById(R.id.forget_edit_account);
        mVerifyCodeEdit = (EditText)findViewById(R.id.forget_edit_verifycode);
        mChangeButton = (ImageView)findViewById(R.id.forget_button_changeanother);
        mResetButton = (Button)findViewById(R.id.forget_button_reset);
        mVerifyImage = (ImageView)findViewById(R.id.forget_image_verify);
        mChangeButton.setOnClickListener(this);
        mResetButton.setOnClickListener(this);
    }

    /**
     * Reads the top of the window's content view and also caches it in topHeight.
     */
    private int getTopHeight() {
        topHeight = getWindow().findViewById(android.R.id.content).getTop();
        return topHeight;
    }

    /**
     * The parameter is a string resource id and hides the rid field.
     */
    private void showErrorMessage(int rid) {
        mErrorLinearLayout.setVisibility(View.VISIBLE);
        mError.setText(rid);
    }

    private void hideErrorMessage() {
        mErrorLinearLayout.setVisibility(View.GONE);
    }

    /**
     * A dashless UUID has 32 hex characters; the first 20 are kept as the id. The UI-thread part
     * hides the error only when it is the image-load error, so a pending validation error stays
     * shown. It clears the progress indicator on both success and failure.
     */
    private void refreshVerifyImage() {
        new Thread() {
            public void run() {
                // Assigned before the fetch starts, so a reset request sent while a refresh is
                // running already carries the new id.
                mVerifyId = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 20);
                final Drawable pic = PsCaptServerToolkit.captGetImage(ForgetPasswordActivity.this,
                        mVerifyId);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (pic != null) {
                            mVerifyImage.setImageDrawable(pic);
                            mVerifyImage.invalidate();
                            String errorInfo = mError.getText().toString();
                            if (errorInfo.equals(getResources().getString(
                                    R.string.lenovouser_register_error6))) {
                                hideErrorMessage();
                            }
                        } else {
                            showErrorMessage(R.string.lenovouser_register_error6);
                        }
                        ForgetPasswordActivity.this.setProgressBarIndeterminateVisibility(false);
                    }
                });
            };
        }.start();
    }

    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.forget_button_changeanother:
            setProgressBarIndeterminateVisibility(true);
            refreshVerifyImage();
            break;
        case R.id.forget_button_reset:
            // Checks run in order: empty account, account format, then a captcha answer of exactly
            // 5 characters; the first failure stops the rest.
            String account = mAccountEdit.getText().toString().trim();
            if (account.length() == 0) {
                showErrorMessage(R.string.username_not_null);
                mAccountEdit.requestFocus();
            } else {
                if (!Box.checkUserName(account)) {
                    showErrorMessage(R.string.lenovouser_register_error1);
                    mAccountEdit.requestFocus();
                    break;
                }
                // An empty answer only shows a message. A wrong nonzero length also loads a new
                // image. The field is cleared in both cases.
                if (mVerifyCodeEdit.getText().toString().trim().length() != 5) {
                    if (mVerifyCodeEdit.getText().toString().trim().length() == 0) {
                        showErrorMessage(R.string.forgetfail_string_empty_verify_code);
                    } else {
                        showErrorMessage(R.string.lenovouser_forget_error1);
                        setProgressBarIndeterminateVisibility(true);
                        refreshVerifyImage();
                    }
                    mVerifyCodeEdit.setText("");
                    mVerifyCodeEdit.requestFocus();
                } else {
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_findPwd", "clk_find_pwd",
                            account, 0);
                    startForgetPasswd();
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
     * Shows a progress dialog, then reads the fields on a worker thread and blocks on
     * forgetPassword with the current mVerifyId.
     */
    private void startForgetPasswd() {
        final ProgressDialog dialog = new ProgressDialog(this);
        String waitText = getResources().getString(R.string.lenovouser_forget_progess);
        PsLoginActivity.showDialog(this, dialog, waitText);
        new Thread() {
            public void run() {
                final String name = mAccountEdit.getText().toString().trim();
                String verifyCode = mVerifyCodeEdit.getText().toString().trim();
                final int ret = PsUserServerToolkitL.forgetPassword(ForgetPasswordActivity.this,
                        name, mVerifyId, verifyCode);
                // If the activity was destroyed during the call, the dialog is not dismissed and
                // no result is handled.
                if (mDeadFlag)
                    return;
                dialog.dismiss();
                // On success the result screen gets find=true plus the trimmed account, isBinding
                // and rid.
                if (ret == 0) {
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_findPwd",
                            "clk_find_pwd_r_s", name, 0);
                    Intent intent = new Intent(ForgetPasswordActivity.this,
                            ForgetResultActivity.class);
                    intent.putExtra("find", true);
                    intent.putExtra("username", name);
                    intent.putExtra("isBinding", isBinding);
                    intent.putExtra("rid", rid);
                    if (isBinding) {
                        startActivityForResult(intent, REQUEST_THIRDLOGIN_CODE);
                    } else {
                        startActivityForResult(intent, REQUEST_FINDPWD_CODE);
                    }
                } else {
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_findPwd",
                            "clk_find_pwd_r_f", name, 0);
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_find_pwd_r_f",
                            "error_USS-0" + ret, name, 0);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Known codes map to inline messages, some of which also move focus;
                            // any other code opens the DIALOG_FAILURE dialog.
                            hideErrorMessage();
                            if (ret == 140) {
                                showErrorMessage(R.string.lenovouser_forget_error1);
                                mVerifyCodeEdit.requestFocus();
                            } else if (ret == 100) {
                                showErrorMessage(R.string.lenovouser_login_error7);
                                mAccountEdit.requestFocus();
                            } else if (ret == 103 || ret == 135) {
                                showErrorMessage(R.string.lenovouser_forget_error3);
                                mAccountEdit.requestFocus();
                            } else if (ret == 151) {
                                showErrorMessage(R.string.forget_password_error);
                            } else if (ret == 111) {
                                showErrorMessage(R.string.lenovouser_login_error8);
                            } else {
                                showDialog(DIALOG_FAILURE);
                            }
                            // For every code except -1, onResume shows the progress indicator,
                            // loads a new captcha (the old one cannot be reused) and records an
                            // analytics resume.
                            if (ret != -1) {
                                onResume();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result screen's status is forwarded only when it is RESULT_OK (-1); any return
        // finishes this screen, including a back press.
        if (-1 == resultCode) {
            setResult(resultCode, data);
        }
        finish();
    }

    /**
     * Called by showDialog(DIALOG_FAILURE); the alert has only an OK button with no listener,
     * which just closes it.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if (id == DIALOG_FAILURE) {
            String message = getString(R.string.lenovouser_forget_failure);
            dialog = new AlertDialogBuilder(this).setTitle(R.string.lenovouser_forget_failuret)
                    .setMessage(message).setPositiveButton(R.string.lenovouser_btn_ok, null)
                    .create();
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Loads a new captcha on every resume, so a fresh image shows each time the screen returns to
     * the front.
     */
    protected void onResume() {
        super.onResume();
        setProgressBarIndeterminateVisibility(true);
        refreshVerifyImage();
        AnalyticsTracker.getInstance().trackResume(this);
    }

    @Override
    protected void onPause() {
        AnalyticsTracker.getInstance().trackPause(this);
        super.onPause();
    }

    protected void onDestroy() {
        // Set before the base call so a running request thread sees it as soon as possible.
        mDeadFlag = true;
        super.onDestroy();
    }
}
