package com.lenovo.lsf.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that tells its listener when the soft keyboard shows or hides, seen as its own height
 * shrinking or growing at the same width.
 */
public class KeyboardLayout extends RelativeLayout {

    private static final int KEYBOARD_STATE_SHOW = -3;
    private static final int KEYBOARD_STATE_HIDE = -2;

    private onKybdsChangeListener mListener;

    public interface onKybdsChangeListener {
        void onKeyBoardStateChange(int state);
    }

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnkbdStateListener(onKybdsChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null && oldh != 0 && w == oldw && h != oldh) {
            mListener.onKeyBoardStateChange(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
        }
    }
}
