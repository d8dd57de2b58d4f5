/*
 * Builds a text input bar as wide as the device display, inflated from a layout that holds an edit
 * field and a confirm button. The constructor sizes the bar to the display width and a height read
 * from a dimension resource. The first onMeasure puts it at the left edge with its top at display
 * height minus that height, so it sits along the bottom of the screen, and later measures leave it
 * there. Most setters forward to the edit field after a null check. setMax installs the inner
 * LengthFilter, which trims input to a character limit and shows a toast whenever it cuts text.
 */
package com.norlavex.manager.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.norlavex.agm.R;
import com.norlavex.manager.components.AGMTester;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.views.EglsFloateLayout;
import com.norlavex.support.views.EglsKeyBackListenerEditText;

/**
 * FloateInputBox
 */
public class AGMFloateInputBox extends EglsFloateLayout {

	/** floateInputBox */
	private View				floateInputBox;
	/** et_floateinput_box_text */
	private EglsKeyBackListenerEditText	etFloateInputBoxText;
	/** btn_floateinput_box_confirm */
	private Button				btnFloateInputBoxConfirm;

	/** FloateInputBox 的高度 */
	private	int					displayHeight;

	/** 是否第一次计算Measure */
	private boolean				isFirstMeasure	= true;

	public AGMFloateInputBox(Context context) {
		super(context);

		// 绘制AGMFloateInputBox Layout
		this.floateInputBox = inflate(context, R.layout.egls_agm_floateinputbox_layout, this);
		this.etFloateInputBoxText = floateInputBox.findViewById(R.id.et_floateinput_box_text);
		this.btnFloateInputBoxConfirm = floateInputBox.findViewById(R.id.btn_floateinput_box_confirm);
		// The height is read once, in pixels. It drives both the layout params and the bottom
		// offset set in onMeasure.
		this.displayHeight = this.getResources().getDimensionPixelSize(com.norlavex.support.R.dimen.egls_support_dp_28);
		
		// 设置Layout属性
		this.setLayoutParams(new FrameLayout.LayoutParams(EglsBase.deviceDisplayWidth, this.displayHeight));
		// 设置是否允许移动
		this.setEnableMove(false);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The base class gets the event, and true is returned for every action, so touches on the
		// bar never fall through to views beneath it.
		super.onTouchEvent(event);
		
		if (event != null) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if (this.isMoving()) {
					}
					break;
			}
		}

		return true;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The flag makes placement happen only once. For example, a 1920-pixel display and an
		// 84-pixel bar give y = 1836. Any position set after the first pass survives remeasuring.
		if (this.isFirstMeasure) {
			// 第一次时设置位置
			this.isFirstMeasure = false;
			this.setX(0.0f);
			this.setY(EglsBase.deviceDisplayHeight - this.displayHeight);
		}
		
		AGMTester.printDebug("AGMFloateInputBox -> onMeasure():displayWidth = " + EglsBase.deviceDisplayWidth);
		AGMTester.printDebug("AGMFloateInputBox -> onMeasure():displayHeight = " + this.displayHeight);
	}
	
	/** 获取 et_floateinput_box_text 上的文本 */
	public String getText() {
		// The method starts and falls back to an empty string, so callers always get a non-null
		// string, even when the field is missing or FormatUtil reports the text empty.
		String text = "";
		if (etFloateInputBoxText != null) {
			text = etFloateInputBoxText.getText().toString();
		}
		if (FormatUtil.isEmpty(text)) {
			text = "";
		}
		return text;
	}

	/** 设置 et_floateinput_box_text 上的文本 */
	public void setText(String text) {
		if (etFloateInputBoxText != null) {
			etFloateInputBoxText.setText(text);
		}
	}

	/** 设置 et_floateinput_box_text 的最大输入长度 */
	public void setMax(int max) {
		if (etFloateInputBoxText != null) {
			// This replaces every filter already on the field with a single LengthFilter. max
			// counts UTF-16 chars, not code points.
			etFloateInputBoxText.setFilters(new InputFilter[] { new LengthFilter(max) });
		}
	}

	/** 设置 et_floateinput_box_text 的回车键选项 */
	public void setImeOptions(int option) {
		if (etFloateInputBoxText != null) {
			etFloateInputBoxText.setImeOptions(option);
		}
	}

	/** 设置 et_floateinput_box_text 的返回键监听 */
	public void setOnKeyBackListener(EglsKeyBackListenerEditText.OnKeyBackListener listener) {
		if (etFloateInputBoxText != null) {
			etFloateInputBoxText.setOnKeyBackListener(listener);
		}
	}

	/** 设置 et_floateinput_box_text 的 InputType */
	public void setInputType(int inputType) {
		if (etFloateInputBoxText != null) {
			// Codes 0 and 1 map to the same type. Any other code leaves the type as it was but
			// still forces single line. Single line comes first, because it replaces the password
			// mask that code 5 sets.
			etFloateInputBoxText.setSingleLine(true);
			switch (inputType) {
				case 0:
					etFloateInputBoxText.setInputType(InputType.TYPE_CLASS_TEXT);
					break;
				case 1:
					etFloateInputBoxText.setInputType(InputType.TYPE_CLASS_TEXT);
					break;
				case 2:
					etFloateInputBoxText.setInputType(InputType.TYPE_CLASS_NUMBER);
					break;
				case 3:
					etFloateInputBoxText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_URI);
					break;
				case 4:
					etFloateInputBoxText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					break;
				case 5:
					etFloateInputBoxText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					break;
			}
		}
	}

	/** 获取 et_floateinput_box_text 对象 */
	public EditText getEditText() {
		return etFloateInputBoxText;
	}

	/** 获取 btn_floateinput_box_confirm 按钮对象 */
	public Button getConfirmButton() {
		return btnFloateInputBoxConfirm;
	}

	/* 获取FloateInputBox的宽度 */
	public int getDisplayWidth() {
		// The width is not stored. It is read from the shared display width on each call, the same
		// value the constructor used for the layout width.
		return EglsBase.deviceDisplayWidth;
	}

	/* 获取FloateInputBox的高度 */
	public int getDisplayHeight() {
		return displayHeight;
	}
	
	/**
	 * 获取 LayoutParams
	 * 
	 * @return LayoutParams
	 */
	private FrameLayout.LayoutParams getParams() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.START | Gravity.TOP;
		return params;
	}

	/**
	 * Caps the field's total length at mMax chars. It works out the room left once the replaced
	 * range is removed, then decides how much of the new text may go in.
	 */
	private class LengthFilter implements InputFilter {

		private int mMax;

		public LengthFilter(int max) {
			mMax = max;
		}

		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Example: mMax is 10, dest holds 8 chars and nothing is replaced (dstart = dend), so
			// keep = 10 - 8 = 2. Typing 3 chars falls to the last branch and inserts only the
			// first 2.
			int keep = mMax - (dest.length() - (dend - dstart));

			if (keep <= 0) {
				// With no room left the insert is dropped. The toast needs EglsBase.gameActivity
				// to be non-null whenever the limit is hit.
				LogUtil.toast(EglsBase.gameActivity, EglsBase.gameActivity.getString(R.string.egls_agm_input_warning_max));
				return "";
			} else if (keep >= end - start) {
				// Returning null tells the framework to accept the source range unchanged.
				return null; // keep original
			} else {
				// keep becomes an end index into source. If the last kept char is a high
				// surrogate, the end backs off by one so a surrogate pair is never split, and an
				// empty string is returned if nothing is left.
				keep += start;
				LogUtil.toast(EglsBase.gameActivity, EglsBase.gameActivity.getString(R.string.egls_agm_input_warning_max));
				if (Character.isHighSurrogate(source.charAt(keep - 1))) {
					--keep;
					if (keep == start) {
						return "";
					}
				}
				return source.subSequence(start, keep);
			}
		}
	}
}
