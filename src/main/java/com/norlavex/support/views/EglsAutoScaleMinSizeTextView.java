/*
 * Shrinks the text one pixel at a time until a single-line measurement fits the width between the
 * compound paddings, stopping at 8 sp. Each fit starts again from the size read in the
 * constructor, so text that gets shorter can grow back to it. onLayout fits after every layout,
 * and onTextChanged fits at once only when the view already has a width.
 */
package com.norlavex.support.views;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 文字放不下时自动缩小字号(不小于最小字号)的 TextView
 */
public class EglsAutoScaleMinSizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE_SP = 8;
    // 布局给定的字号，缩小从它开始算
    private float maxTextSize;

    public EglsAutoScaleMinSizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public EglsAutoScaleMinSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public EglsAutoScaleMinSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitText(right - left);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before the first layout the width is 0; onLayout does the fit then.
        if (getWidth() > 0) {
            fitText(getWidth());
        }
    }

    private void fitText(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0 || maxTextSize <= 0) {
            return;
        }
        // 8 sp in pixels for this display, for example 24 px at a scaled density of 3.
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        float size = maxTextSize;
        // A copy, so trial sizes never touch the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        String text = getText().toString();
        // Example: from 48 px with a 24 px floor, text still too wide at 25 px ends at 24 px and
        // is left overflowing.
        while (size > minSize && paint.measureText(text) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        // Setting the size only when it changed avoids another layout pass after every layout.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
