/*
 * Pages a caller-supplied list of fragments in order, one page per entry. The list reference is
 * kept, so its current size is the page count and each index returns that fragment.
 */
package com.bridetra.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 新闻资讯/最新公告两页
 */
public class NewsViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public NewsViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
