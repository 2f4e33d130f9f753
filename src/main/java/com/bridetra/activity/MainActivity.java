/*
 * Hosts five tab fragments under a RadioGroup and swaps them in the main_content container as the
 * checked tab changes. Each fragment is created on first selection and kept in mFragments by tab
 * id; after that it is only hidden or shown, so a tab keeps its state when the user leaves it.
 * Other screens switch tabs by broadcasting ACTION_CHANGE_VIEW, which the receiver handles between
 * onCreate and onDestroy.
 */
package com.bridetra.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.widget.RadioGroup;

import com.bridetra.activity.base.BaseActivity;
import com.bridetra.fragment.CarModelFragment;
import com.bridetra.fragment.CartlFragment;
import com.bridetra.fragment.HomeFragment;
import com.bridetra.fragment.MeFragment;
import com.bridetra.fragment.SearchFragment;
import com.jiapeimall.R;
import com.windwolf.fg.IFGFragmentListener;

/**
 * 主界面: 首页、分类、车型、购物车、我的 五个标签
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	public static final String ACTION_CHANGE_VIEW = "com.bridetra.activity.MainActivity.action.changeview";

	private static MainActivity instance;

	private RadioGroup mTabs;
	private SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
	/**
	 * The fragment now on screen, hidden at the start of the next switch; it is null until the
	 * first tab is checked.
	 */
	private Fragment mCurrent;

	/** 其他界面发广播切换标签, vid 为标签的 id; 主界面回到前台, 关掉它上面的界面 */
	private BroadcastReceiver mChangeViewReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "vid" falls back to the home tab, and checking the tab that is already
			// selected does not call onCheckedChanged again.
			mTabs.check(intent.getIntExtra("vid", R.id.tab_home));
			// CLEAR_TOP with SINGLE_TOP brings the existing MainActivity forward and finishes the
			// screens above it, instead of starting a second copy.
			startActivity(new Intent(MainActivity.this, MainActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		}
	};

	public static MainActivity getInstance() {
		return instance;
	}

	public IFGFragmentListener getPopBackListener() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		manager.putActivity(this);
		setContentView(R.layout.activity_main);
		mTabs = (RadioGroup) findViewById(R.id.main_tabs);
		// The listener is attached before the first check, so checking the home tab below adds its
		// fragment.
		mTabs.setOnCheckedChangeListener(this);
		registerReceiver(mChangeViewReceiver, new IntentFilter(ACTION_CHANGE_VIEW));
		mTabs.check(R.id.tab_home);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (mCurrent != null) {
			transaction.hide(mCurrent);
		}
		Fragment fragment = mFragments.get(checkedId);
		if (fragment == null) {
			fragment = newTab(checkedId);
			mFragments.put(checkedId, fragment);
			transaction.add(R.id.main_content, fragment);
		} else {
			transaction.show(fragment);
		}
		// Allowing state loss lets a tab switch triggered by the broadcast go through even after
		// the activity state has been saved.
		transaction.commitAllowingStateLoss();
		mCurrent = fragment;
	}

	private Fragment newTab(int id) {
		switch (id) {
		case R.id.tab_search:
			return new SearchFragment();
		case R.id.tab_car:
			return new CarModelFragment();
		case R.id.tab_cart:
			return new CartlFragment();
		case R.id.tab_me:
			return new MeFragment();
		default:
			// Any other id, tab_home included, gets the home fragment.
			return new HomeFragment();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mChangeViewReceiver);
		// The field is cleared only when it still points to this activity, so a newer instance is
		// not dropped.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
