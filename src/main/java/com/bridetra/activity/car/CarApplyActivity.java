/*
 * Shows the car models a product fits. onCreate reads the goodsId extra, sets up the views and
 * adapter, then sends a GET request. The callback shows a loading dialog, parses the JSON reply
 * and fills mDatas, the list behind the adapter. A reply with no data, or an empty array, hides
 * the list and shows ll_common_car instead.
 */
package com.bridetra.activity.car;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.adapter.list.ApplyCarListViewAdapter;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.Utils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 适用车型详情
 */
public class CarApplyActivity extends BaseActivity {

	private LinearLayout ll_common_car;
	private ListView lv_apply_car;
	private ApplyCarListViewAdapter mAdapter;
	private Titlebar mTitlebar;
	/**
	 * This is the same list object handed to the adapter, so it is filled in place and then
	 * notifyDataSetChanged is called.
	 */
	private List<String> mDatas;
	private CustomDialog mLoadingDailog = null;
	private String mGoodsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_apply_car);

		mHttp = new MyHttpUtils(this);
		// 取商品ID
		mGoodsId = getIntent().getStringExtra("goodsId");
		// initView must run before the request, because the callback writes into mDatas and the
		// views that initView creates.
		initView();
		getCarApply();
	}

	private void getCarApply() {
		// Without a goodsId no request is sent, so the list simply stays empty and no dialog
		// appears.
		if (!StringUtils.isEmpty(mGoodsId))
			mHttp.doGet(URLConstants.CAR_APPLY + "?goodsId="+mGoodsId,
					new CarApplyCallBack());
	}

	class CarApplyCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(
					CarApplyActivity.this, true, "正在加载..");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {

			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}

			String car_str = responseInfo.result;

			JSONObject resultObj = JSON.parseObject(car_str);
			int status = resultObj.getIntValue("status");
			String msg = resultObj.getString("msg");
			if (!StringUtils.isEmpty(resultObj)) {
				// Status 1 means success. Codes 42170 to 42173 send the user to log in again, and
				// any other status shows the server's msg as a toast.
				if (status == 1) {
					String data = resultObj.getString("data");
					if (!StringUtils.isEmpty(data)) {
						parseDataArray(data);
					} else {
						ll_common_car.setVisibility(View.VISIBLE);
						lv_apply_car.setVisibility(View.GONE);
					}

				} else if (status == 42170
						|| status == 42171
						|| status == 42172
						|| status == 42173) {
					// 登录失效，重新登录
					LoginUtils.loginAgain(
							com.bridetra.activity.car.CarApplyActivity.this,
							true);
				} else {
					Utils.toast(CarApplyActivity.this, msg);
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String message) {
			// A failed request only closes the dialog and leaves the list as it was.
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}

	}

	private void parseDataArray(String dataArray) {
		// The list is cleared first so that a repeated load does not append duplicates.
		mDatas.clear();
		if (!StringUtils.isEmpty(dataArray)) {
			JSONArray dataArr = JSONObject.parseArray(dataArray);
			// An empty array such as [] falls to the else branch and shows the placeholder view.
			if (!StringUtils.isEmpty(dataArr)) {
				for (int i = 0; i < dataArr.size(); i++) {
					// Appending "" turns a null element into the text "null" rather than adding a
					// null entry.
					String carApplyItem = dataArr.getString(i) + "";
					mDatas.add(carApplyItem);
				}
				ll_common_car.setVisibility(View.GONE);
				lv_apply_car.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();

			} else {

				ll_common_car.setVisibility(View.VISIBLE);
				lv_apply_car.setVisibility(View.GONE);
			}
		}

	}

	private void initView() {
		lv_apply_car = (ListView) findViewById(R.id.lv_apply_car);
		ll_common_car = (LinearLayout) findViewById(R.id.ll_common_car);
		// 标题栏
		mTitlebar = (Titlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle("适用车型");
		mDatas = new ArrayList<String>();
		mAdapter = new ApplyCarListViewAdapter(CarApplyActivity.this, mDatas);
		lv_apply_car.setAdapter(mAdapter);
	}

}
