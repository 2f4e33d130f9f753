/*
 * Footer row for MyListView whose one state field drives its look: hidden, a "see more" hint, a
 * spinner with a loading hint, or a no-more hint.
 */
package com.bridetra.view.mylistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jiapeimall.R;

/**
 * MyListView的底部：加载更多
 */
public class MyListViewFooter extends LinearLayout {

	public static final int STATE_HIDE = -1;// 不显示
	public static final int STATE_NORMAL = 0;// 查看更多（点击或滑到底部加载）
	public static final int STATE_LOADING = 1;// 正在加载
	public static final int STATE_NO_MORE = 4;// 没有更多了

	private View mContentView;
	private ProgressBar mProgressBar;
	private TextView mHintView;
	private int mState;

	public MyListViewFooter(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.mylistview_footer, this);
		mContentView = findViewById(R.id.mylistview_footer_content);
		mProgressBar = (ProgressBar) findViewById(R.id.mylistview_footer_progressbar);
		mHintView = (TextView) findViewById(R.id.mylistview_footer_hint_textview);
		// The footer starts hidden until load-more is enabled on the list.
		setState(STATE_HIDE);
	}

	/**
	 * 设置底部状态
	 */
	public void setState(int state) {
		mState = state;
		// Only STATE_HIDE hides the content; any other state, including an unknown one, shows, and
		// any state but loading or no-more shows the see-more text.
		mContentView.setVisibility(state == STATE_HIDE ? View.GONE : View.VISIBLE);
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_LOADING) {
			mHintView.setText("正在加载...");
		} else if (state == STATE_NO_MORE) {
			mHintView.setText("没有更多了");
		} else {
			mHintView.setText("查看更多");
		}
	}

	public int getState() {
		return mState;
	}
}
