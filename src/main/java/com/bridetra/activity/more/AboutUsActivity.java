/*
 * Shows a menu of four rows, and onClick maps each row's id to the activity it starts: company
 * introduction, contact details, product search and the about screen. The started screens receive
 * no extras from here.
 */
package com.bridetra.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.jiapeimall.R;
import com.bridetra.activity.SearchActivity;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.view.Titlebar;

/** 关于我们的界面 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	private Titlebar mTitleBar;
	/**
	 * Each row registers this activity as its click listener in initView.
	 */
	private RelativeLayout rl_company_intruduce, rl_contact_us, rl_about_search, rl_about_us;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_about_us);

		initView();
	}

	/**
	 * 初始化所有View
	 */
	private void initView() {
		mTitleBar = (Titlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("关于我们");

		rl_company_intruduce = (RelativeLayout) findViewById(R.id.rl_company_intruduce);// 企业介绍
		rl_contact_us = (RelativeLayout) findViewById(R.id.rl_contact_us);// 联系我们
		rl_about_search = (RelativeLayout) findViewById(R.id.rl_about_search);// 搜索产品
		rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);// 关于我们

		rl_company_intruduce.setOnClickListener(this);
		rl_contact_us.setOnClickListener(this);
		rl_about_search.setOnClickListener(this);
		rl_about_us.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the four rows fall through the switch without action.
		switch (v.getId()) {
		case R.id.rl_company_intruduce:
			// Declared in the first case but in scope for the whole switch, so the later cases
			// assign it without redeclaring.
			Intent intent = new Intent(this, CompanyIntroduceActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_contact_us:
			intent = new Intent(this, ContactUsActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_about_search:
			intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_about_us:
			// Unlike the other cases, the context here is the mContext field inherited from
			// BaseActivity.
			intent = new Intent(mContext, AboutActivity.class);
			startActivity(intent);
			break;
		}
	}
}
