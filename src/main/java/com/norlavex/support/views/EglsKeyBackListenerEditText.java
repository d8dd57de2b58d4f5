/*
 * Calls a listener when Back is released, hooking onKeyPreIme, which sees keys before an open soft
 * keyboard handles them.
 */
package com.norlavex.support.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 输入法打开时也能收到返回键的输入框
 */
public class EglsKeyBackListenerEditText extends EditText {

    public interface OnKeyBackListener {
        void onKeyBack();
    }

    private OnKeyBackListener onKeyBackListener;

    public EglsKeyBackListenerEditText(Context context) {
        super(context);
    }

    public EglsKeyBackListenerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EglsKeyBackListenerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnKeyBackListener(OnKeyBackListener listener) {
        this.onKeyBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the ACTION_UP half fires, so one press makes one call; with no listener set nothing
        // fires.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onKeyBackListener != null) {
            onKeyBackListener.onKeyBack();
        }
        // The key is not consumed here; the usual handling follows.
        return super.onKeyPreIme(keyCode, event);
    }
}
