/*
 * Provides a themed dialog with a title, a message or custom view, and up to two buttons, set up
 * through a Builder. The Builder only stores values; create() inflates the layout, wires the
 * stored text and listeners into it, and returns the dialog. The dialog itself keeps just the
 * message TextView, so its setMessage methods can change the text after creation.
 */
package com.norlavex.support.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.support.R;

/**
 * 自定义弹出提示框
 */
public class EglsDialog extends Dialog {
    /**
     * Stays null unless the Builder had a message, so both setMessage methods then do nothing.
     */
    private TextView tvMessage = null;

    /**
     * @param context
     * @param theme
     */
    public EglsDialog(Context context, int theme) {
        super(context, theme);

    }

    public EglsDialog(Context context) {
        super(context);
    }

    public void setMessage(int messsage) {
        if (tvMessage != null) {
            tvMessage.setText(messsage);
        }
    }

    public void setMessage(String messsage) {
        if (tvMessage != null) {
            tvMessage.setText(messsage);
        }
    }

    public static class Builder {
        private Context context;
        private String message;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private boolean isCancelable;
        private boolean isCanceledOnTouchOutside;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Returns void, so it cannot be part of a chain; call it as a separate statement. The
         * default is false, which makes the dialog non-cancelable unless this is called.
         */
        public void setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
        }

        public void setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
            this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
        }

        /**
         * Set the Dialog message from String
         *
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         *
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            // The resource id is resolved to a string at once, using the Builder's Context.
            this.message = context.getString(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         *
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         *
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         *
         * @param positiveButtonText
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            // The string overloads below store the same fields, so whichever setter is called last
            // wins.
            this.positiveButtonText = context
                    .getString(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         *
         * @param negativeButtonText
         * @return
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = context
                    .getString(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public EglsDialog create() {
            // Uses the EglsTheme_Dialog style, so the theme cannot be chosen through the Builder.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final EglsDialog dialog = new EglsDialog(context,
                    R.style.EglsTheme_Dialog);
            // Inflated with no parent; its size comes from the LayoutParams given to
            // addContentView: full width, content height.
            View layout = inflater.inflate(R.layout.egls_support_dialog_layout,
                    null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(title);

            // set the confirm button

            Button btnPositive = layout.findViewById(R.id.positiveButton);
            // A button whose text was never set keeps the text from the layout.
            if (positiveButtonText != null) {
                btnPositive.setText(positiveButtonText);
            }
            // Visibility depends only on the listener: a button with text but no listener is
            // hidden.
            if (positiveButtonClickListener != null) {
                btnPositive
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The click does not close the dialog; the listener gets the
                                // dialog and must dismiss it itself.
                                positiveButtonClickListener
                                        .onClick(dialog,
                                                DialogInterface.BUTTON_POSITIVE);
                            }
                        });
            }else{
                // GONE rather than INVISIBLE, so the hidden button takes no space and the other
                // one can use the row.
                btnPositive.setVisibility(View.GONE);
            }

            // set the cancel button
            Button btnNegative = layout.findViewById(R.id.negativeButton);
            if (negativeButtonText != null) {
                btnNegative.setText(negativeButtonText);
            }
            if (negativeButtonClickListener != null) {
                btnNegative
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                negativeButtonClickListener
                                        .onClick(
                                                dialog,
                                                DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
            }else{
                btnNegative.setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                // a message takes precedence over the content view
                dialog.tvMessage = layout.findViewById(R.id.message);
                // Lets a long message scroll inside the TextView.
                dialog.tvMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
                dialog.tvMessage.setText(message);
            } else if (contentView != null) {
                // if content view set the view to the layout
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(
                        contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.FILL_PARENT));
            }
            // Both flags default to false when their setters were not called.
            dialog.setCancelable(isCancelable);
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            // Runs after addContentView on the same layout, leaving it as the dialog's single
            // content view.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
