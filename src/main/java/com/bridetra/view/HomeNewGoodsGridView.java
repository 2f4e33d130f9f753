/*
 * Titled grid of new goods that opens the detail screen for a tapped item. initView must run after
 * inflation, creating a list the adapter reads directly. initData swaps in new items and notifies
 * the adapter, which refreshes the grid.
 */
package com.bridetra.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.activity.goods.GoodsDetailActivity;
import com.bridetra.adapter.grid.HomeNewGoodsAdapter;
import com.bridetra.bean.GoodItem;
import com.bridetra.bean.HomeNewGoodsItem;

import java.util.ArrayList;
import java.util.List;

public class HomeNewGoodsGridView extends LinearLayout implements AdapterView.OnItemClickListener {

	private GridView gridview;
	private TextView title_name;
	private List<HomeNewGoodsItem> mDatas;
	private HomeNewGoodsAdapter mAdapter;
	private Context mContext;

	public HomeNewGoodsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void initView() {
		mDatas = new ArrayList<HomeNewGoodsItem>();
		title_name = (TextView) findViewById(R.id.title_name);
		gridview = (GridView) findViewById(R.id.gridview);

		mAdapter = new HomeNewGoodsAdapter(mContext, mDatas);
		gridview.setAdapter(mAdapter);
		gridview.setOnItemClickListener(this);
	}
	
	/**
	 * Copies the given items rather than keeping the caller's list, and an empty list leaves an
	 * empty grid under the new title.
	 */
	public void initData(String title,int imgId,List<HomeNewGoodsItem> datas) {
		mDatas.clear();
		mDatas.addAll(datas);
		title_name.setText(title);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Positions match the shared list, so the tapped item's goods id is sent as the "goods_id"
		// extra.
		GoodItem goods = mDatas.get(pos);
		Intent intent = new Intent(mContext,GoodsDetailActivity.class);
		intent.putExtra("goods_id", goods.getGoods_id());
		((Activity)mContext).startActivity(intent);
	}

}
