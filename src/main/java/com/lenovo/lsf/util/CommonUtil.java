/*
 * Shows a modal, indeterminate progress dialog whose message comes from a string resource.
 */
package com.lenovo.lsf.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lsf.R;

public class CommonUtil {
    //显示菊花进度框
    public static Dialog showProgressDialog(Context mContext, int msgId) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setIndeterminate(true);
        // Not cancelable, so back cannot close it; the caller must dismiss the returned dialog.
        dialog.setCancelable(false);
        dialog.show();
                
    	View progressView = LayoutInflater.from(mContext).inflate(R.layout.progress_dialog_holo, null);
        TextView messageView = (TextView) progressView.findViewById(R.id.message);
        messageView.setText(msgId);
        // Set after show() so the custom layout replaces the default progress view.
        dialog.setContentView(progressView);

        return dialog;
    }

}
