/*
 * Lets a user change the account password, or set one when the launching intent reports none is
 * set yet, by validating the form and then calling the server toolkit on a worker thread. The
 * "isPasswordSet" extra (default true) picks the mode; in set mode the old-password row is removed
 * and the stored "onkey" value is sent as the old password. A result of 0 deletes the stored
 * "TgtData" entries, all st values and "onkey" for the account, refreshes through RefreshTgt on
 * another thread and shows a success dialog. Other results show an inline error or a retry dialog.
 * A keyboard listener and MyHandler scroll the form when the keyboard state changes without a
 * rotation.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.R;
import com.lenovo.lsf.account.service.PsPushUserData;
import com.lenovo.lsf.account.service.PsUserServerToolkitL;
import com.lenovo.lsf.account.view.AlertDialogBuilder;
import com.lenovo.lsf.account.view.KeyboardLayout;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {

    private final String TAG = "ChangePasswordActivity";

    /**
     * Dialog ids passed to showDialog and built in onCreateDialog.
     */
    private static final int DIALOG_SUCCESS = 0;
    private static final int DIALOG_FAILURE = 1;

    private EditText mOldPasswordEdit;
    private EditText mNewPasswordEdit;
    private EditText mNewPasswordAgainEdit;

    /**
     * Hold the last validated passwords so the failure dialog's retry button can resend them
     * unchanged.
     */
    private String mOldPassword;
    private String mNewPassword;

    private TextView mError;
    private LinearLayout mErrorLinearLayout;
    private LinearLayout mPasswordLinearLayout;
    private RelativeLayout mOldPasswordLayout;

    private Button mChangeButton;
    /**
     * Set in onDestroy; the worker thread checks it after the server call and returns without
     * touching the UI if the activity is gone.
     */
    private boolean mDeadFlag = false;

    /**
     * Chosen from the intent; it selects the validation method, the analytics event names and
     * whether the old-password row stays.
     */
    private boolean isPasswordSet;

    private static final int MSG_WAIT_FOR_SOFT_KEYBOARD = 1;
    /**
     * Stays -1 until onCreate stores the current orientation; the keyboard listener compares
     * against it to detect a rotation.
     */
    private int oldOrientation = -1;

    /**
     * Measured lazily by MyHandler; 0 means it has not been measured yet.
     */
    private int topHeight = 0;

    private MyHandler mHandler;

    private KeyboardLayout changeLayout;

    private ScrollView chageScrollView;

    /**
     * Read only in set mode and used as the old password; it stays null in change mode.
     */
    private String mOnekeyPassword;
    /**
     * Taken from the "account" extra and passed to every PsPushUserData and server call, so all
     * stored values are per account.
     */
    private Account mAccount = null;

    private Context con;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        con = this;
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.change);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        mHandler = new MyHandler();

        Intent intent = getIntent();
        // A missing extra means change mode, so the old-password field is shown and required.
        isPasswordSet = intent.getBooleanExtra("isPasswordSet", true);// default
        // is
        // true
        Log.d(TAG, "is PasswordSet " + isPasswordSet);

        mAccount = intent.getParcelableExtra("account");

        // initViews must run before the listener is attached, because it is what assigns
        // changeLayout.
        initViews(isPasswordSet);

        changeLayout
                .setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

                    public void onKeyBoardStateChange(int state) {
                        int orientation = getResources().getConfiguration().orientation;
                        // only react when the keyboard state changed without a rotation
                        if (oldOrientation == orientation) {
                            switch (state) {
                                // Only state -3 posts the scroll message, delayed by 100 ms; all
                                // other states are ignored.
                                case -3:
                                    mHandler.sendEmptyMessageDelayed(
                                            MSG_WAIT_FOR_SOFT_KEYBOARD, 100);
                                    break;
                                default:
                                    break;
                            }
                        }

                        // Recorded after every callback so the next one can tell whether a
                        // rotation happened in between.
                        oldOrientation = getResources().getConfiguration().orientation;
                    }
                });
        // Seeds the orientation so the first keyboard callback compares against the real value
        // instead of -1.
        oldOrientation = getResources().getConfiguration().orientation;

        ImageView titleBack = (ImageView) findViewById(R.id.title_back_image);
        TextView titleAppName = (TextView) findViewById(R.id.title_appname);
        View titleDivide = (View) findViewById(R.id.title_divide);

        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(this);
        titleAppName.setOnClickListener(this);
        titleDivide.setOnClickListener(this);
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

    /**
     * Created on the main thread in onCreate, so its messages run there and it may touch views.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WAIT_FOR_SOFT_KEYBOARD:

                    // Measured once, then reused; getTopHeight also writes the field itself.
                    if (topHeight <= 0) {
                        topHeight = getTopHeight();

                    }
                    int distanceOfOldPasswordEditToScreen[] = {
                            -1, -1
                    };
                    // In set mode the old-password row was removed, so the new-password field is
                    // the first one to keep visible.
                    if (isPasswordSet) {
                        mOldPasswordEdit
                                .getLocationOnScreen(distanceOfOldPasswordEditToScreen);
                    } else {
                        mNewPasswordEdit
                                .getLocationOnScreen(distanceOfOldPasswordEditToScreen);

                    }
                    // scroll so the first password field stays visible above the keyboard
                    int pixel = distanceOfOldPasswordEditToScreen[1] - topHeight
                            - mErrorLinearLayout.getHeight() - 10;
                    // Example: field top at y=600, topHeight 50 and error area height 40 give
                    // 600-50-40-10 = 500, so the content scrolls up by 500 pixels.
                    chageScrollView.scrollBy(0, pixel);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the content view's top relative to its parent and caches it in topHeight as a side
     * effect.
     */
    private int getTopHeight() {
        Window win = getWindow();
        View v = win.findViewById(android.R.id.content);
        topHeight = v.getTop();
        return topHeight;
    }

    private void showErrorMessage(int msgID) {
        mErrorLinearLayout.setVisibility(View.VISIBLE);
        mError.setText(msgID);
    }

    private void hideErrorMessage() {
        mErrorLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Binds all views and starts with the error area hidden. In set mode the old-password row is
     * removed from its parent, so it takes no space, and the confirm button text changes.
     */
    private void initViews(boolean isPasswordSet) {

        changeLayout = (KeyboardLayout) findViewById(R.id.change_keyboardLayout);
        chageScrollView = (ScrollView) findViewById(R.id.change_scrollview);
        mErrorLinearLayout = (LinearLayout) findViewById(R.id.change_layout_error);
        mError = (TextView) findViewById(R.id.change_text_error);

        hideErrorMessage();

        mPasswordLinearLayout = (LinearLayout) findViewById(R.id.change_layout_password);
        mOldPasswordLayout = (RelativeLayout) findViewById(R.id.change_layout_oldpassword);

        mOldPasswordEdit = (EditText) findViewById(R.id.change_edit_oldpassword);
        mNewPasswordEdit = (EditText) findViewById(R.id.change_edit_newpassword);
        mNewPasswordAgainEdit = (EditText) findViewById(R.id.change_edit_confirmpassword);

        mChangeButton = (Button) findViewById(R.id.change_button_confirm);
        mChangeButton.setOnClickListener(this);

        if (!isPasswordSet) {
            mPasswordLinearLayout.removeView(mOldPasswordLayout);
            mChangeButton.setText(R.string.change_string_confirmset);
            // The stored "onkey" value is read once here; isSetPasswordValid later copies it into
            // mOldPassword.
            mOnekeyPassword = PsPushUserData.getValue(this,
                    "LenovoUser",
                    "onkey", mAccount);
        }

        mOldPasswordEdit.setTypeface(Typeface.SANS_SERIF);
        mNewPasswordEdit.setTypeface(Typeface.SANS_SERIF);
        mNewPasswordAgainEdit.setTypeface(Typeface.SANS_SERIF);
    }

    /**
     * Change-mode validation: it stores both fields into mOldPassword and mNewPassword before any
     * check, then stops at the first failure, showing one message and focusing that field. Empty
     * is checked before whitespace-only. Lengths must be 4 to 20 inclusive on the untrimmed text,
     * so "abc" (3) fails and "    a" (5) passes.
     */
    private boolean isChangePasswordValid() {
        boolean result = false;

        hideErrorMessage();

        mOldPassword = mOldPasswordEdit.getText().toString();
        mNewPassword = mNewPasswordEdit.getText().toString();
        String secondPasswd = mNewPasswordAgainEdit.getText().toString();

        if (mOldPassword.length() == 0) {
            showErrorMessage(R.string.change_string_please_input_oldpassword);
            mOldPasswordEdit.requestFocus();
        } else if (mOldPassword.trim().length() == 0) {
            showErrorMessage(R.string.password_cannot_be_blank);
            mOldPasswordEdit.requestFocus();
        } else if (mNewPassword.length() == 0) {
            showErrorMessage(R.string.change_string_please_input_newpassword);
            mNewPasswordEdit.requestFocus();
        } else if (mNewPassword.trim().length() == 0) {
            showErrorMessage(R.string.password_cannot_be_blank);
            mNewPasswordEdit.requestFocus();
        } else if (secondPasswd.length() == 0) {
            showErrorMessage(R.string.change_string_please_input_newpassword_senced);
            mNewPasswordAgainEdit.requestFocus();
        } else {
            if (mOldPassword.length() < 4 || mOldPassword.length() > 20) {
                // Only length errors clear the offending field; the empty, blank and mismatch
                // cases keep the text.
                mOldPasswordEdit.setText("");
                showErrorMessage(R.string.lenovouser_change_error3);
                mOldPasswordEdit.requestFocus();
            } else if (mNewPassword.length() < 4 || mNewPassword.length() > 20) {
                mNewPasswordEdit.setText("");
                showErrorMessage(R.string.lenovouser_change_error3);
                mNewPasswordEdit.requestFocus();
            } else if (!mNewPassword.equals(secondPasswd)) {
                showErrorMessage(R.string.lenovouser_change_error2);
                mNewPasswordAgainEdit.requestFocus();
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Set-mode validation: the same rules for the new password and its confirmation, with no
     * old-password checks because mOldPassword is copied from mOnekeyPassword.
     */
    private boolean isSetPasswordValid() {
        boolean result = false;
        hideErrorMessage();

        mNewPassword = mNewPasswordEdit.getText().toString();
        mOldPassword = mOnekeyPassword;
        String secondPasswd = mNewPasswordAgainEdit.getText().toString();

        if (mNewPassword.length() == 0) {
            showErrorMessage(R.string.change_string_please_input_newpassword);
            mNewPasswordEdit.requestFocus();
        } else if (secondPasswd.length() == 0) {
            showErrorMessage(R.string.change_string_please_input_newpassword_senced);
            mNewPasswordAgainEdit.requestFocus();
        } else {
            if (mNewPassword.length() < 4 || mNewPassword.length() > 20) {
                mNewPasswordEdit.setText("");
                showErrorMessage(R.string.lenovouser_change_error3);
                mNewPasswordEdit.requestFocus();
            } else if (!mNewPassword.equals(secondPasswd)) {
                showErrorMessage(R.string.lenovouser_change_error2);
                mNewPasswordAgainEdit.requestFocus();
            } else {
                result = true;
            }
        }

        return result;
    }

    public void onClick(View v) {

        // The user name is read on every click, including back, but it is used only as the
        // analytics label.
        String username = PsPushUserData.getValue(con,
                "LenovoUser",
                "UserName", mAccount);

        switch (v.getId()) {

            case R.id.change_button_confirm:

                if (isPasswordSet) {

                    if (isChangePasswordValid()) {

                        AnalyticsTracker.getInstance().trackEvent(
                                "lenovoid_changePwd", "clk_change_pwd",
                                username, 0);

                        // Sends the values that validation just stored, which the retry dialog
                        // also reuses later.
                        startChangeProgress(mOldPassword, mNewPassword);
                    }
                } else {

                    if (isSetPasswordValid()) {
                        AnalyticsTracker.getInstance().trackEvent(
                                "lenovoid_setPwd", "clk_set_pwd", username, 0);
                        startChangeProgress(mOldPassword, mNewPassword);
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
     * Activity-managed dialogs: the activity builds each id once here and reuses it on later
     * showDialog calls. OK on the success dialog closes the screen, and retry on the failure
     * dialog resends the stored passwords.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_SUCCESS:

                dialog = new AlertDialogBuilder(this)
                        .setMessage(R.string.lenovouser_change_success)
                        .setPositiveButton(R.string.lenovouser_btn_ok,
                                new View.OnClickListener() {
                                    public void onClick(View view) {
                                        finish();
                                    }
                                })
                        .create();

                break;
            case DIALOG_FAILURE:

                String Message = getString(R.string.lenovouser_change_failure);

                dialog = new AlertDialogBuilder(this)
                        .setTitle(R.string.lenovouser_change_failure)
                        .setMessage(Message)
                        .setPositiveButton(R.string.lenovouser_btn_retry,
                                new View.OnClickListener() {
                                    public void onClick(View view) {
                                        startChangeProgress(mOldPassword,
                                                mNewPassword);
                                    }
                                })
                        .setNegativeButton(R.string.lenovouser_btn_cancel, null)
                        .create();

                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Shows a progress dialog, then calls setPasswdInfo on a new thread. After it returns, the
     * thread dismisses the dialog and logs success or failure under the mode's event names, then
     * posts the visible outcome to the UI thread.
     */
    private void startChangeProgress(String oldPasswd, String newPasswd) {

        final String foldPasswd = oldPasswd;
        final String fnewPasswd = newPasswd;
        final ProgressDialog dialog = new ProgressDialog(this);

        String msg = getResources().getString(R.string.lenovouser_forget_progess);
        PsLoginActivity.showDialog(this, dialog, msg);

        new Thread() {

            public void run() {

                final int ret = PsUserServerToolkitL.setPasswdInfo(
                        ChangePasswordActivity.this, foldPasswd, fnewPasswd, mAccount);

                // Skips all dismissal and UI work once onDestroy has run.
                if (mDeadFlag == true) {
                    return;
                }

                dialog.dismiss();

                String username = PsPushUserData.getValue(con,
                        "LenovoUser",
                        "UserName", mAccount);

                if (isPasswordSet) {
                    if (ret == 0) {

                        AnalyticsTracker.getInstance().trackEvent(
                                "lenovoid_changePwd", "clk_change_pwd_r_s",
                                username, 0);

                    } else {

                        AnalyticsTracker.getInstance().trackEvent(
                                "lenovoid_changePwd", "clk_change_pwd_r_f",
                                username, 0);

                        // The error label joins the prefix with ret, so ret 101 gives
                        // "error_USS-0101".
                        AnalyticsTracker.getInstance().trackEvent(
                                "lenovoid_clk_change_pwd_r_f",
                                "error_USS-0" + ret, username, 0);
                    }
                } else {
                    if (ret == 0) {

                        AnalyticsTracker.getInstance().trackEvent(
                                "lenovoid_setPwd", "clk_set_pwd_r_s", username,
                                0);

                    } else {

                        AnalyticsTracker.getInstance().trackEvent(
                                "lenovoid_setPwd", "clk_set_pwd_r_f", username,
                                0);

                        AnalyticsTracker.getInstance().trackEvent(
                                "lenovoid_clk_set_pwd_r_f",
                                "error_USS-0" + ret, username, 0);
                    }
                }

                // View and dialog changes are posted to the main thread, because this code runs on
                // the worker thread.
                ChangePasswordActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (ret == 0) {
                            // On success the account's "TgtData", "TgtDatattl" and "TgtDatatime"
                            // entries, all st values and "onkey" are deleted before the refresh
                            // below.
                            PsPushUserData.delValue(con,
                                    "LenovoUser",
                                    "TgtData",
                                    mAccount);

                            PsPushUserData.delValue(con,
                                    "LenovoUser",
                                    "TgtDatattl",
                                    mAccount);

                            PsPushUserData.delValue(con,
                                    "LenovoUser",
                                    "TgtDatatime",
                                    mAccount);

                            PsPushUserData.delAllStValue(con, mAccount);

                            PsPushUserData.delValue(con,
                                    "LenovoUser",
                                    "onkey",
                                    mAccount);

                            // RefreshTgt runs on its own thread with the stored UserName and
                            // Password, while the success dialog is shown right away without
                            // waiting for it.
                            new Thread() {
                                public void run() {

                                    String username = PsPushUserData.getValue(
                                            con,
                                            "LenovoUser",
                                            "UserName",
                                            mAccount);

                                    String password = PsPushUserData.getValue(
                                            con,
                                            "LenovoUser",
                                            "Password",
                                            mAccount);

                                    PsUserServerToolkitL.RefreshTgt(con,
                                            username, password, false);
                                }
                            }.start();
                            showDialog(DIALOG_SUCCESS);
                        } else if (ret == 101) {
                            // ret 101 shows error1 and focuses the old field, ret 170 shows error3
                            // and clears both new fields, and any other nonzero value opens the
                            // retry dialog.
                            showErrorMessage(R.string.lenovouser_change_error1);
                            mOldPasswordEdit.requestFocus();
                        } else if (ret == 170) {
                            showErrorMessage(R.string.lenovouser_change_error3);
                            mNewPasswordEdit.setText("");
                            mNewPasswordAgainEdit.setText("");
                            mNewPasswordEdit.requestFocus();
                        } else {
                            showDialog(DIALOG_FAILURE);
                        }
                    }

                });

            }

        }.start();
    }

    @Override
    protected void onDestroy() {
        // Raised before super.onDestroy so a worker that finishes afterwards returns early.
        mDeadFlag = true;
        super.onDestroy();
    }

}
