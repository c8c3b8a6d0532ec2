/*
 * ListView with a pull-down header. While the list is at its top, downward drags grow the header
 * by a damped amount. Releasing beyond 60dp switches to refreshing and calls onRefresh, and the
 * header stays open until stopRefresh collapses it. mLastY holds the last raw Y; -1 means no
 * gesture is being tracked.
 */
package com.valvozo.greenbus.base.widgets.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.valvozo.greenbus.R;

/**
 * 下拉刷新列表：下拉超过头部高度后松开即刷新
 */
public class XListView extends ListView {

	/** 下拉的阻尼 */
	private static final float OFFSET_RADIO = 1.8f;

	private XListViewHeader mHeaderView;
	private TextView mHeaderTimeView;
	private int mHeaderViewHeight;
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing = false;
	private IXListViewListener mListViewListener;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new XListViewHeader(context);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Threshold of 60dp: on a density-2 screen, the header must exceed 120px for a release to
		// refresh.
		mHeaderViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		addHeaderView(mHeaderView);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	/** 结束刷新，收起头部 */
	public void stopRefresh() {
		// Does nothing unless a refresh is in progress, so extra calls have no effect.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			mHeaderView.setVisiableHeight(0);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Gives a base Y when the gesture's DOWN event was not seen here.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header is showing, upward moves also pass, so the header can shrink. While
			// refreshing, drags fall through to normal scrolling.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				// Example: a 90px drag divided by 1.8 adds 50px to the visible height.
				int height = (int) (deltaY / OFFSET_RADIO) + mHeaderView.getVisiableHeight();
				mHeaderView.setVisiableHeight(height);
				mHeaderView.setState(height > mHeaderViewHeight ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
				// Consuming the move keeps the list from scrolling while the header changes.
				return true;
			}
			break;
		default:
			// UP, CANCEL and every other action end the gesture and reset mLastY.
			mLastY = -1;
			// Released past the threshold: the header keeps its height, switches to refreshing,
			// and the listener is told once.
			if (mEnablePullRefresh && !mPullRefreshing && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mPullRefreshing = true;
				mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				mHeaderView.setVisiableHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** 刷新和加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
