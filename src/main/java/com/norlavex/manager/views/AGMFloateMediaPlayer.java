/*
 * Hosts an EglsVideoPlayer on a black background and sizes itself as a fraction of the space its
 * parent offers. The constructor stores the width and height ratios, passes them with the stretch
 * flag to the player, and adds the player as a child. onMeasure replaces the measured size with
 * the parent-given size times each ratio. The public methods forward the URI, the controller and
 * skip-button visibility, and the play listener to the player.
 */
package com.norlavex.manager.views;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.media.EglsVideoPlayer;
import com.norlavex.support.views.EglsFloateLayout;

/**
 * MediaPlayer
 */
public class AGMFloateMediaPlayer extends EglsFloateLayout {

	/** eglsVideoPlayer */
	private	EglsVideoPlayer	mEglsVideoPlayer;

	//缩放/自适应显示 宽度比例
	private	float		scaleW	= 1f;
	//缩放/自适应显示 高度比例
	private	float		scaleH	= 1f;
	//按比例计算后的测量宽高
	private int width;
	private int height;
	
	public AGMFloateMediaPlayer(Context context, float	scaleW, float scaleH, boolean isEnableStretch) {
		super(context);
		
		this.scaleW	= scaleW;
		this.scaleH	= scaleH;
		
		// 设置 EglsFloateLayout 的属性
		this.setLayoutParams(this.getParams());

		//初始化视频播放器
		mEglsVideoPlayer = new EglsVideoPlayer(context, scaleW, scaleH, isEnableStretch);
		this.addView(mEglsVideoPlayer);
		
		//设置背景颜色
		this.setBackgroundColor(Color.BLACK);
		//设置禁用移动
		this.setEnableMove(false);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The base class sees the event, and returning true for every action keeps touches on the
		// video from reaching views underneath.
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
		
		//自适应
		//设置宽度和高度
		width = (int)(getDefaultSize(0, widthMeasureSpec)*scaleW);
		height = (int)(getDefaultSize(0, heightMeasureSpec)*scaleH);
		// This overrides the size that super just set. The children were measured against the full
		// specs, not the scaled ones.
		setMeasuredDimension(width, height);
	}

	/**
	 * 设置视频路径
	 * @param videoUri
	 */
	public void setVideoUri(Uri videoUri) {
		if (mEglsVideoPlayer != null) {
			mEglsVideoPlayer.setVideoUri(videoUri);
		}
	}

	/**
	 * 设置视频路径
	 * @param videoPath
	 */
	public void setVideoPath(String videoPath) {
		if (mEglsVideoPlayer != null) {
			// The string is parsed to a Uri and routed through setVideoUri, so both entry points
			// reach the player the same way.
			setVideoUri(Uri.parse(videoPath));
		}
	}

	/**
	 * 设置中央控制按钮是否显示
	 * @param visibility
	 */
	public void setCenterControllerVisibility(int visibility) {
		// The player is called directly. The field is assigned in the only constructor, before any
		// caller can reach this method.
		mEglsVideoPlayer.setCenterControllerVisibility(visibility);
	}

	/**
	 * 设置跳过按钮是否显示
	 * @param visibility
	 */
	public void setSkipVisibility(int visibility){
		mEglsVideoPlayer.setSkipVisibility(visibility);
	}
	
	/**
	 * 设置视频播放监听
	 * @param listener
	 */
	public void setOnVideoPlayListener(OnVideoPlayListener listener) {
		if (mEglsVideoPlayer != null) {
			mEglsVideoPlayer.setOnVideoPlayListener(listener);
		}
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
	
}
