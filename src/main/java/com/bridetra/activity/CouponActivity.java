/*
 * Shows a list of coupons in one of two modes, chosen by the "fromOrder" extra. In picking mode
 * the list comes from the "couponsList" extra, and a tap returns the chosen coupon to the caller
 * as an activity result. Otherwise the user's coupons are fetched from the server. Both paths end
 * in showCoupons, which stores the list in mDatas and binds it through a SimpleAdapter, so a row
 * position maps straight to an entry of mDatas.
 */
package com.bridetra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.bean.CouponsListBean;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.Titlebar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠券：我的优惠券，或确认订单时选择一张（fromOrder，couponsList）
 */
public class CouponActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private Titlebar mTitlebar;
	private ListView mListView;
	private View rl_coupon_null;
	/**
	 * Holds the same entries, in the same order, as the adapter rows, so onItemClick can index it
	 * by position.
	 */
	private List<CouponsListBean> mDatas;
	private boolean isFromOrder;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_coupon);
		mHttp = new MyHttpUtils(this);
		mTitlebar = (Titlebar) findViewById(R.id.titlebar);
		mListView = (ListView) findViewById(R.id.listview);
		rl_coupon_null = findViewById(R.id.rl_coupon_null);
		isFromOrder = getIntent().getBooleanExtra("fromOrder", false);
		if (isFromOrder) {
			mTitlebar.setTitle("选择优惠券");
			// Taps are handled only in picking mode; in browsing mode the rows do nothing when
			// tapped.
			mListView.setOnItemClickListener(this);
			showCoupons((List<CouponsListBean>) getIntent().getSerializableExtra("couponsList"));
		} else {
			mTitlebar.setTitle("我的优惠券");
			// Only the first page of up to 50 coupons is requested, and no later pages are loaded.
			String url = URLConstants.COUPON_LIST + "?userId=" + UserInfo.getInstance().getUserId() + "&page=1&pageSize=50";
			mHttp.doGet(url, new MyHttpCallback() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject resultObj = JSON.parseObject(responseInfo.result);
					int status = resultObj.getIntValue("status");
					if (status == 1) {
						showCoupons(JSON.parseArray(resultObj.getJSONObject("data").getString("list"), CouponsListBean.class));
					} else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
						LoginUtils.loginAgain(CouponActivity.this, true);
					} else {
						ToastUtils.shortToast(CouponActivity.this, resultObj.getString("msg"));
					}
				}
			});
		}
	}

	private void showCoupons(List<CouponsListBean> coupons) {
		// A null list becomes an empty one, so the empty view shows and onItemClick never reads a
		// null list.
		mDatas = coupons == null ? new ArrayList<CouponsListBean>() : coupons;
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (CouponsListBean bean : mDatas) {
			Map<String, String> row = new HashMap<String, String>();
			// For example, an amount of 20 shows as "¥20", and the end date gets the validity
			// label in front of it.
			row.put("amount", "¥" + bean.getCouponAmount());
			row.put("name", bean.getCouponName());
			row.put("date", "有效期至" + bean.getEndDate());
			rows.add(row);
		}
		mListView.setAdapter(new SimpleAdapter(this, rows, R.layout.item_coupon_list, new String[] { "amount", "name", "date" },
				new int[] { R.id.tv_coupon_amount, R.id.tv_coupon_name, R.id.tv_coupon_date }));
		rl_coupon_null.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CouponsListBean bean = mDatas.get(position);
		Intent intent = new Intent();
		// The caller reads these three extras from the result intent under these exact keys.
		intent.putExtra("agentId", bean.getAgentId());
		intent.putExtra("couponId", bean.getCouponId());
		intent.putExtra("couponAount", bean.getCouponAmount());
		setResult(RESULT_OK, intent);
		finish();
	}
}
