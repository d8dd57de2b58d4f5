/*
 * Receives the pressed dialog and its which code from a button press.
 */
package com.norlavex.support.interfaces;

import android.content.DialogInterface;

/**
 * 对话框按钮回调
 */
public interface OnDialogCallback {
    void dialogCallBack(DialogInterface dialog, int which);
}
