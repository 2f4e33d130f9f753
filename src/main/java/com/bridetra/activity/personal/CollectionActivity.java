/*
 * Lists the user's favourited goods and opens the goods detail page when a row is tapped. onCreate
 * connects the ListView to a GoodsListAdapter that shares the mDatas list. onResume requests page
 * 1 with up to 100 items for the current user each time the screen returns to the front.
 * CollectionCallBack then rebuilds mDatas from the JSON reply, refreshes the adapter and shows or
 * hides the empty-list view. Statuses 42170 to 42173 send the user to log in again, and any other
 * status except 1 is shown as a toast of msg.
 */
package com.bridetra.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.activity.goods.GoodsDetailActivity;
import com.bridetra.adapter.list.GoodsListAdapter;
import com.bridetra.bean.GoodItem;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.Titlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class CollectionActivity extends BaseActivity {
	private Titlebar mTitleBar;
	private ListView mListView;
	private View rl_list_empty;
	/**
	 * The adapter receives this same list object, and the callback clears and refills it in place
	 * before calling notifyDataSetChanged.
	 */
	private List<GoodItem> mDatas = new ArrayList<GoodItem>();
	private GoodsListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_collection);
		mHttp = new MyHttpUtils(this);
		mTitleBar = (Titlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("我的收藏");
		rl_list_empty = findViewById(R.id.rl_list_empty);
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new GoodsListAdapter(this, mDatas);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				// The tap position indexes mDatas directly, because no header views are added to
				// this ListView.
				intent.putExtra("goods_id", mDatas.get(position).getGoods_id());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 商品详情里可能取消了收藏，回来时重新加载
		mHttp.doGet(URLConstants.COLLECTION_LIST + "?userId=" + UserInfo.getInstance().getUserId() + "&page=1&pageSize=100", new CollectionCallBack());
	}

	class CollectionCallBack extends MyHttpCallback {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONObject resultObj = JSON.parseObject(responseInfo.result);
			int status = resultObj.getIntValue("status");
			// Status 1 is the only branch that reads data.list.
			if (status == 1) {
				// The list is cleared first so that the reload on every resume replaces the
				// previous rows instead of appending to them.
				mDatas.clear();
				JSONArray listArray = resultObj.getJSONObject("data").getJSONArray("list");
				for (int i = 0; i < listArray.size(); i++) {
					JSONObject goodsObj = listArray.getJSONObject(i);
					GoodItem item = new GoodItem();
					// The server fields id, title and file_name fill the GoodItem's goods id, name
					// and image.
					item.setGoods_id(goodsObj.getString("id"));
					item.setGoods_name(goodsObj.getString("title"));
					item.setGoods_img(goodsObj.getString("file_name"));
					item.setGood_price(goodsObj.getString("good_price"));
					// is_sell is optional. When the key is absent, the item keeps the value
					// GoodItem starts with.
					if (goodsObj.containsKey("is_sell")) {
						item.setIs_sell(goodsObj.getIntValue("is_sell"));
					}
					mDatas.add(item);
				}
				mAdapter.notifyDataSetChanged();
				// The placeholder is visible only when the reply held no items. For example, an
				// empty list array gives VISIBLE and one item gives GONE.
				rl_list_empty.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
			} else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
				LoginUtils.loginAgain(CollectionActivity.this, true);
			} else {
				ToastUtils.shortToast(mContext, resultObj.getString("msg"));
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
		}
	}
}
