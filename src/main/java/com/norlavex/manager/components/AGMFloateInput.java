package com.norlavex.manager.components;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.norlavex.manager.natives.AGMNativeHelper;
import com.norlavex.manager.views.AGMFloateInputBox;
import com.norlavex.support.utils.ViewUtil;

/**
 * Singleton over the floating input bar (AGMFloateInputBox) at the bottom of the game screen.
 * Commands 300/303 open it with a text, an input type and a maximum length, 301 closes it. Its
 * confirm button, or the engine's input state 2 (finish), closes it and hands the typed text to the
 * engine as the result of the input request, through AGMNativeHelper.nativeSendResult (the same
 * native that answers command 104 with the resource path).
 */
public class AGMFloateInput {

    private static AGMFloateInput instance;
    private boolean isVisibility = false;
    private AGMFloateInputBox mAGMFloateInputBox;

    private AGMFloateInput() {
    }

    public static AGMFloateInput getInstance() {
        if (instance == null) {
            instance = new AGMFloateInput();
        }
        return instance;
    }

    public void init(final Activity activity) {
        if (mAGMFloateInputBox == null) {
            mAGMFloateInputBox = new AGMFloateInputBox(activity);
            mAGMFloateInputBox.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            Button confirm = mAGMFloateInputBox.getConfirmButton();
            if (confirm != null) {
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish(activity);
                    }
                });
            }
        }
    }

    /**
     * 打开输入框
     */
    public void open(Activity activity, String text, int inputType, int maxLength) {
        AGMTester.printDebug("AGMFloateInput -> open():text = " + text + ", inputType = " + inputType + ", maxLength = " + maxLength);
        init(activity);
        mAGMFloateInputBox.setInputType(inputType);
        mAGMFloateInputBox.setMax(maxLength);
        mAGMFloateInputBox.setText(text);
        FrameLayout container = ViewUtil.getRoot(activity);
        if (container != null && mAGMFloateInputBox.getParent() != container) {
            if (mAGMFloateInputBox.getParent() != null) {
                ((ViewGroup) mAGMFloateInputBox.getParent()).removeView(mAGMFloateInputBox);
            }
            container.addView(mAGMFloateInputBox);
        }
        isVisibility = true;
        EditText editText = mAGMFloateInputBox.getEditText();
        if (editText != null) {
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 关闭输入框, 不提交文本
     */
    public void close(Activity activity) {
        AGMTester.printDebug("AGMFloateInput -> close()");
        if (mAGMFloateInputBox != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mAGMFloateInputBox.getWindowToken(), 0);
            if (mAGMFloateInputBox.getParent() != null) {
                ((ViewGroup) mAGMFloateInputBox.getParent()).removeView(mAGMFloateInputBox);
            }
        }
        isVisibility = false;
    }

    /**
     * 完成输入: 关闭输入框并把文本交给引擎
     */
    public void finish(Activity activity) {
        if (isVisibility && mAGMFloateInputBox != null) {
            String text = mAGMFloateInputBox.getText();
            AGMTester.printDebug("AGMFloateInput -> finish():text = " + text);
            close(activity);
            AGMNativeHelper.nativeSendResult(text);
        }
    }

    /**
     * The visible window changed (e.g. the soft keyboard opened): the bar moves to the bottom edge
     * of the visible frame and takes its width.
     */
    public void reset(int rootWidth, int rootHeight, int displayWidth, int displayHeight) {
        AGMTester.printDebug("AGMFloateInput -> reset():root = " + rootWidth + "x" + rootHeight + ", display = " + displayWidth + "x" + displayHeight);
        if (mAGMFloateInputBox != null && displayWidth > 0 && displayHeight > 0) {
            ViewGroup.LayoutParams params = mAGMFloateInputBox.getLayoutParams();
            params.width = displayWidth;
            mAGMFloateInputBox.setLayoutParams(params);
            mAGMFloateInputBox.setX(0.0f);
            mAGMFloateInputBox.setY(displayHeight - mAGMFloateInputBox.getDisplayHeight());
        }
    }
}
