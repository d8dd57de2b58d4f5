/*
 * Shows one image stretched over the device display plus a margin of maxDistance pixels on every
 * side, and keeps that image centred on the screen. init builds the ImageView and this view's own
 * layout params from the same EglsBase display size, so both come out at the screen size plus
 * twice the margin. onMeasure reads the measured size back and offsets the view by half the
 * difference, so the extra margin hangs off each screen edge by the same amount. Dragging is
 * switched off when the view is built.
 */
package com.norlavex.manager.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.norlavex.agm.R;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.views.EglsFloateLayout;

/**
 * 陀螺仪 FloateGyroscopeView
 */
public class AGMFloateGyroscopeView extends EglsFloateLayout {

	/** ImageView */
	private ImageView imageView;

	/** 实际显示宽度 */
	private int displayWidth;
	/** 实际显示高度 */
	private int displayHeight;
	/** 允许移动的最远距离 */
	private int maxDistance = 80;

	/**
	 * Every constructor calls init after super, so each inflation path ends up with the same
	 * image, size and params.
	 */
	public AGMFloateGyroscopeView(Context context) {
		super(context);
		init(context);
	}

	public AGMFloateGyroscopeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AGMFloateGyroscopeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	/**
	 * The base class sees the event first. The method then returns true for any action, so this
	 * view claims every touch sequence that reaches it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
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
		// 设置位置
		this.displayWidth = this.getMeasuredWidth();
		this.displayHeight = this.getMeasuredHeight();

		// If the measured size matches the layout params, a 1080 by 1920 display with the default
		// margin of 80 measures 1240 by 2080. That gives x = (1080 - 1240) / 2 = -80 and y = -80.
		// Integer division rounds odd differences toward zero.
		this.setX((EglsBase.deviceDisplayWidth - this.displayWidth) / 2);
		this.setY((EglsBase.deviceDisplayHeight - this.displayHeight) / 2);
	}

	/**
	 * 获取实际显示宽度
	 * 
	 * @return 实际显示宽度
	 */
	public int getDisplayWidth() {
		return displayWidth;
	}

	/**
	 * 获取实际显示高度
	 * 
	 * @return 实际显示高度
	 */
	public int getDisplayHeight() {
		return displayHeight;
	}

	/**
	 * 获取允许移动的最远距离
	 * 
	 * @return 允许移动的最远距离
	 */
	public int getMaxDistance() {
		return maxDistance;
	}

	/**
	 * 初始化
	 * 
	 * @param context 当前环境
	 */
	private void init(Context context) {
		// 初始化 imageView
		this.imageView = new ImageView(context);
		// maxDistance is already 80 here, because field initialisers run after super and before
		// the constructor body calls init.
		this.imageView.setLayoutParams(new FrameLayout.LayoutParams((EglsBase.deviceDisplayWidth + this.maxDistance * 2), (EglsBase.deviceDisplayHeight + this.maxDistance * 2)));
		this.imageView.setBackgroundColor(Color.TRANSPARENT);
		this.imageView.setImageResource(R.drawable.egls_gs);
		// FIT_XY stretches the drawable to fill both dimensions and ignores its aspect ratio.
		this.imageView.setScaleType(ScaleType.FIT_XY);
		this.addView(this.imageView);

		// 设置 FloateGyroscopeView 的属性
		this.setLayoutParams(this.getParams());
		
		// With moving disabled, the view's position comes only from onMeasure.
		this.setEnableMove(false);
	}

	/**
	 * 获取 LayoutParams
	 * 
	 * @return LayoutParams
	 */
	private FrameLayout.LayoutParams getParams() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((EglsBase.deviceDisplayWidth + this.maxDistance * 2), (EglsBase.deviceDisplayHeight + this.maxDistance * 2));
		params.gravity = Gravity.LEFT | Gravity.TOP;
		return params;
	}
}
