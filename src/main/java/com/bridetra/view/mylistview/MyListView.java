/*
 * List with a pull-down refresh header and a load-more footer. A zero-height text header grows as
 * the user drags down from the top, and releasing at or past mRefreshHeight starts a refresh
 * through the listener; tapping the footer, or coming to rest with the last row in view, starts
 * loading more. The owner ends either state by sending message 0 or 1 to cHandler, which collapses
 * the header or resets the footer. mRefreshing and mLoading keep a second refresh or load from
 * starting while one is pending.
 */
package com.bridetra.view.mylistview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、加载更多的ListView。列表有一个头部（位置0），数据从位置1开始；
 * 底部点击或滑到底部时加载更多。
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 刷新、加载更多的回调，id 为 setMyListViewListenerAndDownloadID 传入的 id
	 */
	public interface MyListViewListener {
		void onRefresh(int id);

		void onLoadMore(int id);
	}

	private MyListViewListener mListener;
	private int mId;
	private boolean mEnablePullRefresh;
	private boolean mEnablePullLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	private TextView mHeaderView;
	private int mHeaderHeight;
	private int mRefreshHeight;// 松开刷新需要的高度
	private float mLastY = -1;
	private MyListViewFooter mFooterView;

	/**
	 * 0：停止刷新，1：停止加载更多
	 */
	public Handler cHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mRefreshing = false;
				setHeaderHeight(0);
			} else if (msg.what == 1) {
				mLoading = false;
				// Only a footer that is still loading gets reset, so a state the owner set
				// meanwhile, such as no-more, is kept.
				if (mFooterView.getState() == MyListViewFooter.STATE_LOADING) {
					mFooterView.setState(mEnablePullLoad ? MyListViewFooter.STATE_NORMAL : MyListViewFooter.STATE_HIDE);
				}
			}
		}
	};

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// This is 60 dp in pixels, so at density 3 it is 180 px.
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setTextColor(Color.GRAY);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// The header and footer are not selectable, and data rows start at position 1.
		addHeaderView(mHeaderView, null, false);
		mFooterView = new MyListViewFooter(context);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		setOnScrollListener(this);
	}

	public void setMyListViewListenerAndDownloadID(MyListViewListener listener, int id) {
		mListener = listener;
		mId = id;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/**
	 * 打开时底部显示“查看更多”（已在显示其他状态时不变）
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable && mFooterView.getState() == MyListViewFooter.STATE_HIDE) {
			mFooterView.setState(MyListViewFooter.STATE_NORMAL);
		}
	}

	public MyListViewFooter getMyListViewFooter() {
		return mFooterView;
	}

	private void setHeaderHeight(int height) {
		// Negative heights clamp to 0.
		mHeaderHeight = Math.max(height, 0);
		if (mRefreshing) {
			mHeaderView.setText("正在刷新...");
		} else {
			mHeaderView.setText(mHeaderHeight >= mRefreshHeight ? "松开刷新" : "下拉刷新");
		}
		// the same params: new ones would lose the list's header view type, and the header would be
		// recycled as an item row
		mHeaderView.getLayoutParams().height = mHeaderHeight;
		mHeaderView.requestLayout();
	}

	private void startLoadMore() {
		// Loading more needs load-more enabled, no load pending, and a listener.
		if (mEnablePullLoad && !mLoading && mListener != null) {
			mLoading = true;
			mFooterView.setState(MyListViewFooter.STATE_LOADING);
			mListener.onLoadMore(mId);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastY is -1 when no DOWN was seen, as after a release, so the first MOVE then gives
			// a delta of 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 在顶部下拉时拉出头部
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (deltaY > 0 || mHeaderHeight > 0)) {
				// Dragging is damped: a 90 px finger move adds 50 px to the header.
				setHeaderHeight(mHeaderHeight + (int) (deltaY / 1.8f));
				// Consuming the move stops the list from scrolling while the header is being
				// pulled.
				return true;
			}
			break;
		default:
			// On any other action, such as release or cancel, a pull at or past the threshold
			// starts a refresh with the header held at mRefreshHeight, and a shorter pull closes
			// the header.
			mLastY = -1;
			if (!mRefreshing && mHeaderHeight > 0) {
				if (mHeaderHeight >= mRefreshHeight && mListener != null) {
					mRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					mListener.onRefresh(mId);
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			// getCount() includes the header and footer, so this fires once the footer row comes
			// into view.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
