/*
 * Builds a dialog from an inflated custom layout. The constructor inflates the layout once and
 * looks up the title, message, custom frame and two buttons, and the chained setters write
 * straight into those views. create() must come after the setters: it makes an AlertDialog, shows
 * it, adds the prepared view and returns the dialog. The builder is the click listener for both
 * buttons, so a click dismisses the dialog before forwarding to the listener stored for that
 * button.
 */
package com.lenovo.lsf.account.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lsf.R;

public class AlertDialogBuilder implements OnClickListener {

    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Set only by create(). onClick checks it for null, so a click before create() only forwards
     * to the listener.
     */
    private AlertDialog alertDialog;
    private TextView titleView, messageView;
    private View mainView;
    private LinearLayout topPanel, contentPanel;
    private Button positiveButton, negativeButton;

    private OnClickListener positiveOnClickListener, negativeOnClickListener;

    /**
     * Defaults to false, so the dialog cannot be cancelled unless setCancelable(true) is called
     * before create().
     */
    private boolean mCancelable = false;

    public AlertDialogBuilder(Context context) {
        mContext = context;
        initViews();
    }

    private void initViews() {
        layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the layout params are supplied when create() attaches it.
        mainView = layoutInflater.inflate(R.layout.alert_dialog_holo, null);

        topPanel = (LinearLayout) mainView.findViewById(R.id.topPanel);
        contentPanel = (LinearLayout) mainView.findViewById(R.id.contentPanel);
        titleView = (TextView) mainView.findViewById(R.id.alertTitle);
        messageView = (TextView) mainView.findViewById(R.id.message);
        positiveButton = (Button) mainView.findViewById(R.id.dialog_button_ok);
        negativeButton = (Button) mainView.findViewById(R.id.dialog_button_cancel);
        // Both buttons route through onClick below. The caller's listeners are stored in fields
        // rather than set on the buttons, so dismissal always happens first.
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    public AlertDialogBuilder setTitle(int id) {
        if (titleView != null) {
            titleView.setText(id);
            // Only a title call reveals the title panel; otherwise it keeps the visibility the
            // layout gives it.
            topPanel.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public AlertDialogBuilder setTitle(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
            topPanel.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public AlertDialogBuilder setMessage(int id) {
        if (messageView != null) {
            messageView.setText(id);
        }
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence text) {
        if (messageView != null) {
            messageView.setText(text);
        }
        return this;
    }

    /**
     * @param view customized view added to the custom frame; the content panel is hidden.
     */
    public AlertDialogBuilder setView(View view) {
        if (view != null) {
            // Hides the message panel, so a message set earlier is not shown. Each call adds one
            // more child to the same custom frame.
            contentPanel.setVisibility(View.GONE);
            FrameLayout custom = (FrameLayout) mainView.findViewById(R.id.custom);
            custom.addView(view);
        }
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textId,
                                                OnClickListener listener) {
        if (positiveButton != null) {
            positiveButton.setText(textId);
            positiveButton.setVisibility(View.VISIBLE);
            positiveOnClickListener = listener;
        }
        return this;
    }

    public AlertDialogBuilder setPositiveOnClickListener(CharSequence text,
                                                         OnClickListener listener) {
        if (positiveButton != null) {
            positiveButton.setText(text);
            positiveButton.setVisibility(View.VISIBLE);
            positiveOnClickListener = listener;
        }
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int textId,
                                                OnClickListener listener) {
        if (negativeButton != null) {
            negativeButton.setText(textId);
            negativeButton.setVisibility(View.VISIBLE);
            negativeOnClickListener = listener;
        }
        return this;
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text,
                                                OnClickListener listener) {
        if (negativeButton != null) {
            negativeButton.setText(text);
            negativeButton.setVisibility(View.VISIBLE);
            negativeOnClickListener = listener;
        }
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public AlertDialog create() {
        // Call create() once per builder: mainView can have only one parent, and each call builds
        // a new dialog around it.
        alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setCancelable(mCancelable);
        // The dialog is shown first, and then the inflated layout is added to its window at
        // wrap-content size.
        alertDialog.show();
        alertDialog.addContentView(mainView, new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        return alertDialog;
    }

    @Override
    public void onClick(View v) {
        Log.d("test", "HHHHHHHHHHHHH onClick");
        // Dispatch is by view id, so only the two button ids act. The forwarded listener receives
        // the button itself as its view.
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                if (alertDialog != null && alertDialog.isShowing())
                    alertDialog.dismiss();
                if (positiveOnClickListener != null)
                    positiveOnClickListener.onClick(positiveButton);
                break;
            case R.id.dialog_button_cancel:
                if (alertDialog != null && alertDialog.isShowing())
                    alertDialog.dismiss();
                if (negativeOnClickListener != null)
                    negativeOnClickListener.onClick(negativeButton);
                break;
            default:
                break;
        }
    }
}
