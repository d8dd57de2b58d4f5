/*
 * Builds a draggable panel of four text lines inflated from a layout. init, shared by all three
 * constructors, inflates the layout into this view, looks up the four TextViews, sets wrap-content
 * params at the top-start corner and enables moving. Each line has a setter that replaces its text
 * and an appender that adds to it. Both do nothing if the lookup found no view. This panel keeps
 * its base measurement and, unlike the other floating views here, allows moving.
 */
package com.norlavex.manager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norlavex.agm.R;
import com.norlavex.support.views.EglsFloateLayout;

/**
 * FloateMonitorView
 */
public class AGMFloateMonitorView extends EglsFloateLayout {

	/** tvFloateMonitorMsg1 */
	private TextView	tvFloateMonitorMsg1;
	/** tvFloateMonitorMsg2 */
	private TextView	tvFloateMonitorMsg2;
	/** tvFloateMonitorMsg3 */
	private TextView	tvFloateMonitorMsg3;
	/** tvFloateMonitorMsg4 */
	private TextView	tvFloateMonitorMsg4;

	/** 实际显示宽度 */
	private int			displayWidth;
	/** 实际显示高度 */
	private int			displayHeight;

	public AGMFloateMonitorView(Context context) {
		super(context);
		init(context);
	}

	public AGMFloateMonitorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AGMFloateMonitorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every action keeps the view receiving the later move events of a
		// gesture after ACTION_DOWN.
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
		// The base measurement is kept as is, so the panel takes the size of its inflated content
		// under wrap-content params.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** 设置 tv_floatemonitor_msg1 上的文本 */
	public void setMsg1(String text) {
		if (tvFloateMonitorMsg1 != null) {
			tvFloateMonitorMsg1.setText(text);
		}
	}

	/** 添加 tv_floatemonitor_msg1 上的文本 */
	public void appendMsg1(String text) {
		if (tvFloateMonitorMsg1 != null) {
			// append keeps the existing text, so repeated calls lengthen the line until setMsg1
			// replaces it.
			tvFloateMonitorMsg1.append(text);
		}
	}

	/** 设置 tv_floatemonitor_msg2 上的文本 */
	public void setMsg2(String text) {
		if (tvFloateMonitorMsg2 != null) {
			tvFloateMonitorMsg2.setText(text);
		}
	}

	/** 添加 tv_floatemonitor_msg2 上的文本 */
	public void appendMsg2(String text) {
		if (tvFloateMonitorMsg2 != null) {
			tvFloateMonitorMsg2.append(text);
		}
	}

	/** 设置 tv_floatemonitor_msg3 上的文本 */
	public void setMsg3(String text) {
		if (tvFloateMonitorMsg3 != null) {
			tvFloateMonitorMsg3.setText(text);
		}
	}

	/** 添加 tv_floatemonitor_msg3 上的文本 */
	public void appendMsg3(String text) {
		if (tvFloateMonitorMsg3 != null) {
			tvFloateMonitorMsg3.append(text);
		}
	}

	/** 设置 tv_floatemonitor_msg4 上的文本 */
	public void setMsg4(String text) {
		if (tvFloateMonitorMsg4 != null) {
			tvFloateMonitorMsg4.setText(text);
		}
	}

	/** 添加 tv_floatemonitor_msg4 上的文本 */
	public void appendMsg4(String text) {
		if (tvFloateMonitorMsg4 != null) {
			tvFloateMonitorMsg4.append(text);
		}
	}
	
	/**
	 * 初始化
	 * 
	 * @param context 当前环境
	 */
	private void init(Context context) {
		// 绘制 FloateMonitorView Layout
		inflate(context, R.layout.egls_agm_floatemonitor_layout, this);
		// findViewById searches the children just inflated into this view. An id it cannot find
		// leaves the field null, and every setter and appender checks for that.
		this.tvFloateMonitorMsg1 = findViewById(R.id.tv_floatemonitor_msg1);
		this.tvFloateMonitorMsg2 = findViewById(R.id.tv_floatemonitor_msg2);
		this.tvFloateMonitorMsg3 = findViewById(R.id.tv_floatemonitor_msg3);
		this.tvFloateMonitorMsg4 = findViewById(R.id.tv_floatemonitor_msg4);
		
		// 设置 EglsFloateLayout 的属性
		this.setLayoutParams(this.getParams());
		// 设置是否允许移动
		this.setEnableMove(true);
	}

	/**
	 * 获取 LayoutParams
	 * 
	 * @return LayoutParams
	 */
	private FrameLayout.LayoutParams getParams() {
		// Wrap-content with top-start gravity sizes the panel to its text lines and anchors it at
		// the parent's top-start corner.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.START | Gravity.TOP;
		return params;
	}
}
