/*
 * Builds and shows an EglsDialog from a title, message and up to two buttons, adapting each
 * OnDialogCallback to the platform click listener. The one-button form delegates to the two-button
 * form with no negative callback, so only a positive button can appear.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.norlavex.support.R;
import com.norlavex.support.components.EglsDialog;
import com.norlavex.support.interfaces.OnDialogCallback;

/**
 * 弹出 EglsDialog
 */
public class DialogUtil {

    /**
     * 一个按钮；positiveText 为 null 时使用默认文字
     */
    public static void showDialog(Activity activity, String title, String message, boolean cancelable,
                                  String positiveText, OnDialogCallback positiveCallback) {
        // A null negative callback means no negative button is added.
        showDialog(activity, title, message, cancelable, positiveText, positiveCallback, null, null);
    }

    /**
     * 两个按钮；没有回调的按钮不显示，文字为 null 时使用默认文字
     */
    public static void showDialog(Activity activity, String title, String message, boolean cancelable,
                                  String positiveText, OnDialogCallback positiveCallback,
                                  String negativeText, OnDialogCallback negativeCallback) {
        EglsDialog.Builder builder = new EglsDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        // A button is added only when it has a callback: text without a callback shows nothing,
        // and with neither callback the dialog has no buttons.
        if (positiveCallback != null) {
            builder.setPositiveButton(positiveText != null ? positiveText : activity.getString(R.string.egls_support_dialog_text_2), toListener(positiveCallback));
        }
        if (negativeCallback != null) {
            builder.setNegativeButton(negativeText != null ? negativeText : activity.getString(R.string.egls_support_dialog_text_3), toListener(negativeCallback));
        }
        builder.create().show();
    }

    private static DialogInterface.OnClickListener toListener(final OnDialogCallback callback) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new listener is made per button and forwards dialog and which unchanged;
                // callback is non-null here because both callers check it first.
                callback.dialogCallBack(dialog, which);
            }
        };
    }
}
