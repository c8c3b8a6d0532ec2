/*
 * Toggle drawer. After inflation, the first child acts as the handle and the second as the
 * content. A handle click shows or hides the content and notifies the matching listener.
 */
package com.valvozo.greenbus.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 抽屉：第一个子视图是把手，第二个是内容；点击把手打开或收起内容
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	private View content;
	private OnDrawerOpenListener onDrawerOpenListener;
	private OnDrawerCloseListener onDrawerCloseListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are read here because XML children exist only after inflation. At least two are
		// required; otherwise getChildAt returns null and the setup fails.
		content = getChildAt(1);
		getChildAt(0).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Content visibility is the only open/closed state, so direct calls to open() or
				// close() keep the toggle in step.
				if (content.getVisibility() == VISIBLE) {
					close();
				} else {
					open();
				}
			}
		});
	}

	/**
	 * Listeners fire on every call, even when the content was already in that state.
	 */
	public void open() {
		content.setVisibility(VISIBLE);
		if (onDrawerOpenListener != null) {
			onDrawerOpenListener.onDrawerOpened();
		}
	}

	public void close() {
		content.setVisibility(GONE);
		if (onDrawerCloseListener != null) {
			onDrawerCloseListener.onDrawerClosed();
		}
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		onDrawerOpenListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		onDrawerCloseListener = listener;
	}
}
