/*
 * Title bar that inflates common_top_bar into itself. The back and cancel buttons both finish the
 * hosting activity. The right text and image buttons get content, become visible and get a click
 * listener only through their setters.
 */
package com.valvozo.greenbus.base.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.greenbus.R;

/**
 * 通用标题栏：返回、取消、标题和右侧功能按钮
 */
public class CommonTopBarView extends LinearLayout {

	private TextView titleTv;
	private TextView backTv;
	private TextView cancelTv;
	private TextView rightTextTv;
	private ImageView rightImageIv;

	public CommonTopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true puts the layout's views under this LinearLayout, so the findViewById
		// calls below search them.
		LayoutInflater.from(context).inflate(R.layout.common_top_bar, this, true);
		titleTv = (TextView) findViewById(R.id.top_bar_title);
		backTv = (TextView) findViewById(R.id.top_bar_back);
		cancelTv = (TextView) findViewById(R.id.top_bar_cancel);
		rightTextTv = (TextView) findViewById(R.id.right_function2_text);
		rightImageIv = (ImageView) findViewById(R.id.right_function2_image);
		// One listener serves both back and cancel. It casts getContext() to Activity, so the view
		// must be inflated with an Activity context, or a click throws ClassCastException.
		OnClickListener finish = new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		};
		backTv.setOnClickListener(finish);
		cancelTv.setOnClickListener(finish);
	}

	public void setTitle(int resId) {
		titleTv.setText(resId);
	}

	public void setTitle(String title) {
		titleTv.setText(title);
	}

	/** 显示返回按钮，点击关闭界面 */
	public void setBack(boolean show) {
		// GONE rather than INVISIBLE, so a hidden button takes no space in the bar.
		backTv.setVisibility(show ? VISIBLE : GONE);
	}

	/** 显示取消按钮，点击关闭界面 */
	public void setCancel(boolean show) {
		cancelTv.setVisibility(show ? VISIBLE : GONE);
	}

	/** 右侧文字按钮 */
	public void setRightFunctionText2(int resId, OnClickListener listener) {
		// Calling this again replaces the text and listener; the button stays visible.
		rightTextTv.setText(resId);
		rightTextTv.setVisibility(VISIBLE);
		rightTextTv.setOnClickListener(listener);
	}

	/** 右侧图片按钮 */
	public void setRightFunctionImage2(int resId, OnClickListener listener) {
		// Same rule as the text button: each call replaces the image and listener.
		rightImageIv.setImageResource(resId);
		rightImageIv.setVisibility(VISIBLE);
		rightImageIv.setOnClickListener(listener);
	}
}
