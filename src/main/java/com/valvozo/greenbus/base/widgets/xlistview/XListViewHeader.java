/*
 * Pull-to-refresh header whose visible height the owning list sets through setVisiableHeight,
 * starting from zero. setState shows an arrow image for the normal and ready states and an
 * animated progress image for refreshing, starting or stopping the frame animation to match.
 */
package com.valvozo.greenbus.base.widgets.xlistview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.greenbus.R;

/**
 * ListView头部
 * 
 */
public class XListViewHeader extends LinearLayout {
	private LinearLayout mContainer;
	private ImageView mArrowImageView;
	private ImageView mProgressView;//进度
	private TextView mHintTextView;//提示
	private int mState = STATE_NORMAL;//当前状态
	
	private AnimationDrawable animationDrawable;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;
	
	private final int ROTATE_ANIM_DURATION = 180;	
	public final static int STATE_NORMAL = 0;//正常
	public final static int STATE_READY = 1;//准备
	public final static int STATE_REFRESHING = 2;//刷新

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}
	
	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	//初始化高度为0
	private void initView(Context context) {
		// Zero initial height keeps the header hidden until the list grows it.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(mContainer,lp);
		// Bottom gravity keeps the content pinned to the lower edge as the height grows, so it
		// slides in from the top.
		setGravity(Gravity.BOTTOM);
		mArrowImageView = (ImageView)findViewById(R.id.xlistview_header_arrow);
		
		mProgressView =(ImageView)findViewById(R.id.xlistview_header_proprgress);
		
		// The cast assumes the progress image's drawable is an AnimationDrawable; any other
		// drawable throws ClassCastException here.
		animationDrawable = (AnimationDrawable) mProgressView.getDrawable();//动画
		
	}
	
	
	/**
	 * 状态
	 * [0:normal;1:ready;2:refreshing]
	 * */
	public void setState(int state) {
		// Repeating the current state does nothing, so the animation is not restarted.
		if (state == mState) return ;
		
		if (state == STATE_REFRESHING) {	// 显示进度条
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			if(!animationDrawable.isRunning()) animationDrawable.start();
			mProgressView.setVisibility(View.VISIBLE);
		} else {	// 显示箭头图片
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressView.setVisibility(View.INVISIBLE);
			if(animationDrawable.isRunning()) animationDrawable.stop();
		}
		
		switch(state){
		case STATE_NORMAL:
			if (mState == STATE_READY) {
			}
			if (mState == STATE_REFRESHING) {
			}
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
			}
			break;
		case STATE_REFRESHING:
			break;
		default:
		}
		
		mState = state;
	}
	
	//各种状态的高度
	public void setVisiableHeight(int height) {
		// Negative drag offsets are clamped so the layout never gets a negative height.
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams)mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}
	//当前高度
	public int getVisiableHeight() {
		// Reports the laid-out height, which can lag a height just set until the next layout pass.
		return mContainer.getHeight();
	}
	

}
