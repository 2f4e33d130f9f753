/*
 * Onboarding screen whose single button opens MainActivity and finishes itself, so pressing back
 * from the main screen does not return here.
 */
package com.bridetra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridetra.activity.base.BaseActivity;
import com.jiapeimall.R;

/**
 * 新用户引导界面, 点击进入主界面
 */
public class NavigationActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);
		findViewById(R.id.btn_enter_main).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
