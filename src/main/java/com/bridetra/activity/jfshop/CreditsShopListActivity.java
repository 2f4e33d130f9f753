/*
 * Lists credit-shop goods fetched from the server in one request and opens a detail screen for the
 * tapped item. The callback replaces mDatas with the returned array and notifies the adapter. The
 * adapter reads mDatas directly for its count and rows, so the list shows whatever array the field
 * holds. A loading dialog is created in onStart and dismissed in either onSuccess or onFailure.
 */
package com.bridetra.activity.jfshop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.utils.ImageLoaderUtils;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;

/**
 * 积分商城
 */
public class CreditsShopListActivity extends BaseActivity {
	private Titlebar mTitleBar;
	private ListView mListView;
	private View rl_list_empty;
	/**
	 * Starts as an empty array, so the adapter reports zero rows before the response arrives.
	 */
	private JSONArray mDatas = new JSONArray();
	private CreditsGoodsAdapter mAdapter;
	/**
	 * Created by the callback's onStart; the other callbacks dismiss it only if it exists.
	 */
	private CustomDialog mLoadingDailog = null;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_credits_shop_list);
		mHttp = new MyHttpUtils(this);
		options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading, Bitmap.Config.RGB_565);
		mTitleBar = (Titlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("积分商城");
		rl_list_empty = findViewById(R.id.rl_list_empty);
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new CreditsGoodsAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject goodsObj = mDatas.getJSONObject(position);
				Intent intent = new Intent(mContext, CreditGoodDetailActivity.class);
				// The ids are read with getIntValue, which gives 0 when a field is absent;
				// goodsCode is passed as a string.
				intent.putExtra("agentId", goodsObj.getIntValue("agentId"));
				intent.putExtra("goodsId", goodsObj.getIntValue("goodsId"));
				intent.putExtra("goodsCode", goodsObj.getString("goodsCode"));
				startActivity(intent);
			}
		});
		// Only the first page of up to 100 goods is requested.
		mHttp.doGet(URLConstants.CREDITS_GOODS_LIST + "?page=1&pageSize=100", new CreditsListCallBack());
	}

	class CreditsListCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(CreditsShopListActivity.this, true, "正在加载...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			JSONObject resultObj = JSON.parseObject(responseInfo.result);
			int status = resultObj.getIntValue("status");
			if (status == 1) {
				// The field is replaced, not filled, so from here on the adapter and the click
				// listener both read the new array.
				mDatas = resultObj.getJSONObject("data").getJSONArray("list");
				mAdapter.notifyDataSetChanged();
				// The empty view changes only on a successful response; an error status leaves it
				// as it was.
				rl_list_empty.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
			} else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
				LoginUtils.loginAgain(CreditsShopListActivity.this, true);
			} else {
				ToastUtils.shortToast(mContext, resultObj.getString("msg"));
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}

	class CreditsGoodsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, and every field is set again below, so no old
			// text remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_credits_goods, parent, false);
			}
			JSONObject goodsObj = mDatas.getJSONObject(position);
			((TextView) convertView.findViewById(R.id.tv_goods_name)).setText(goodsObj.getString("title"));
			((TextView) convertView.findViewById(R.id.tv_goods_point)).setText(goodsObj.getString("point") + "积分");
			// The image loads asynchronously through the shared loader, using the placeholder
			// options set in onCreate.
			ImageLoader.getInstance().displayImage(goodsObj.getString("file_name"),
					(ImageView) convertView.findViewById(R.id.iv_goods_img), options);
			return convertView;
		}
	}
}
