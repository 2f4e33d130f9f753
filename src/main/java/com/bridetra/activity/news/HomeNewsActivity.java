/*
 * Shows two fragment tabs in a ViewPager: news info on page 0 and notices on page 1. It keeps each
 * tab's indicator bar and label color in step with the page shown. Tab clicks and swipes both go
 * through changeNewTypeView. When NewsDetailActivity opens it with fromNewDetail set, newsType 1
 * selects the info tab and any other value selects notices; otherwise page 0 is shown.
 */
package com.bridetra.activity.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.adapter.NewsViewPagerAdapter;
import com.bridetra.fragment.news.NewsInfoFragment;
import com.bridetra.fragment.news.NewsNoticeFragment;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.Titlebar;

import java.util.ArrayList;
import java.util.List;

public class HomeNewsActivity extends FragmentActivity implements View.OnClickListener {

	private Titlebar mTitleBar;
	private LinearLayout mLlNewsInfomation;
	private LinearLayout mLlNewsNotice;
	private View mInfoSelectedView;
	private View mNoticeSelectedView;
	private ViewPager mNewViewPager;
	private TextView mTvNewsInfo; // 新闻资讯
	private TextView mTvNewsNotice; // 最新公告
	private MyHttpUtils mHttp;
	/**
	 * Defaults to 1 when the extra is absent; it is read only when mIsFromNewsDetail is true.
	 */
	private int mNewsType;
	private boolean mIsFromNewsDetail; // 是否是从新闻详情进入
	private List<Fragment> mFragmentList;
	private NewsInfoFragment mNewInfoFragment;
	private NewsNoticeFragment mNewNoticeFragment;
	private NewsViewPagerAdapter mViewPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home_news);
		mIsFromNewsDetail = getIntent().getBooleanExtra("fromNewDetail", false);
		mNewsType = getIntent().getIntExtra("newsType", 1);
		mHttp = new MyHttpUtils(this);
		mTitleBar = (Titlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("新闻资讯");
		mLlNewsInfomation = (LinearLayout) findViewById(R.id.ll_news_infomation);
		mLlNewsNotice = (LinearLayout) findViewById(R.id.ll_news_notice);
		mInfoSelectedView = findViewById(R.id.news_info_selected);
		mNoticeSelectedView = findViewById(R.id.news_notice_selected);
		mTvNewsInfo = (TextView) findViewById(R.id.tv_news_info);
		mTvNewsNotice = (TextView) findViewById(R.id.tv_news_notice);
		mLlNewsInfomation.setOnClickListener(this);
		mLlNewsNotice.setOnClickListener(this);
		// The order of this list fixes the page indexes: 0 is info and 1 is notice.
		// changeNewTypeView and onClick rely on it.
		mFragmentList = new ArrayList<Fragment>();
		mNewInfoFragment = new NewsInfoFragment();
		mNewNoticeFragment = new NewsNoticeFragment();
		mFragmentList.add(mNewInfoFragment);
		mFragmentList.add(mNewNoticeFragment);
		mNewViewPager = (ViewPager) findViewById(R.id.news_viewpager);
		mViewPagerAdapter = new NewsViewPagerAdapter(getSupportFragmentManager(), mFragmentList);
		mNewViewPager.setAdapter(mViewPagerAdapter);
		
		// For example, newsType 2 from a notice detail calls changeNewTypeView(1), which shows the
		// notice page with its tab in red.
		if (mIsFromNewsDetail) {
			if (mNewsType == 1) { // 新闻资讯
				changeNewTypeView(0);
			} else { // 最新公告
				changeNewTypeView(1);
			}
		} else {
			// Only sets the page, so the indicator colors stay as the layout defines them until
			// the first swipe or tab click.
			mNewViewPager.setCurrentItem(0);
		}
		
		// Registered after the initial selection, so selecting the page in code above does not
		// reach this listener.
		mNewViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int currentPosition) {
				changeNewTypeView(currentPosition);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * The selected tab gets a red bar and red text, and the other gets a white bar and gray_52
	 * text. A position other than 0 or 1 moves the pager but changes no colors.
	 */
	private void changeNewTypeView(int position) {
		mNewViewPager.setCurrentItem(position);
		if (position == 0) {
			mInfoSelectedView.setBackgroundColor(getResources().getColor(R.color.red));
			mNoticeSelectedView.setBackgroundColor(getResources().getColor(R.color.white));
			mTvNewsInfo.setTextColor(getResources().getColor(R.color.red));
			mTvNewsNotice.setTextColor(getResources().getColor(R.color.gray_52));
		} else if (position == 1) {
			mInfoSelectedView.setBackgroundColor(getResources().getColor(R.color.white));
			mNoticeSelectedView.setBackgroundColor(getResources().getColor(R.color.red));
			mTvNewsNotice.setTextColor(getResources().getColor(R.color.red));
			mTvNewsInfo.setTextColor(getResources().getColor(R.color.gray_52));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_news_infomation:
			changeNewTypeView(0);
			break;
		case R.id.ll_news_notice:
			changeNewTypeView(1);
			break;
		default:
			break;
		}
	}

}
