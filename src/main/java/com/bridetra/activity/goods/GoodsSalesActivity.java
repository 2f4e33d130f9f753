/*
 * Shows the sales promotion items passed in the "promotionsList" extra, bound directly to
 * GoodsSalesAdapter with no request made.
 */
package com.bridetra.activity.goods;

import android.os.Bundle;
import android.widget.ListView;

import com.jiapeimall.R;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.adapter.list.GoodsSalesAdapter;
import com.bridetra.bean.GoodsSalesItem;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.Titlebar;

import java.util.List;

public class GoodsSalesActivity extends BaseActivity
{
	private Titlebar mTitlebar;
	private ListView mGoodsSalesLv;
	private GoodsSalesAdapter mAdapter;
	private List<GoodsSalesItem> mDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_goods_sales);
		mHttp = new MyHttpUtils(this);
		// Unchecked cast; the value is null when the extra is missing.
		mDatas = (List<GoodsSalesItem>)getIntent().getSerializableExtra("promotionsList");
		initView();
	}

	private void initView()
	{
		mGoodsSalesLv = (ListView) findViewById(R.id.lv_goods_sales);
		mTitlebar = (Titlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle("订单促销");
		
		// The adapter is set only when the list is non-empty per StringUtils.isEmpty; otherwise
		// the ListView has no adapter and shows nothing.
		if (!StringUtils.isEmpty(mDatas))
		{
			mAdapter = new GoodsSalesAdapter(this, mDatas);
			mGoodsSalesLv.setAdapter(mAdapter);
		}
	}
}
