/*
 * Fetches a list of text entries for one goods id and shows them in a list, or shows the
 * ll_common_car panel when there are none. onCreate reads the "goodsId" extra, then calls
 * initView, which builds the adapter over mDatas. It then calls getCarApply, which sends a GET
 * request. CarApplyCallBack reads the JSON reply: on status 1 it hands the "data" array to
 * parseDataArray, which refills mDatas in place. initView must run before the request so that
 * mDatas and mAdapter exist when the reply arrives.
 */
package com.bridetra.activity.goods;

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

public class CarApplyActivity extends BaseActivity
{
	/**
	 * Created in CarApplyCallBack.onStart and dismissed in both onSuccess and onFailure.
	 */
	private CustomDialog		mLoadingDailog	= null;
	private LinearLayout			ll_common_car;
	private ListView			lv_apply_car;
	private Titlebar			mTitlebar;
	private String				mGoodsId;
	/**
	 * The same list instance is given to the adapter in initView; parseDataArray clears and
	 * refills it in place, so assigning a new list here would leave the adapter showing the old
	 * one.
	 */
	private List<String>		mDatas;
	private ApplyCarListViewAdapter	mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_apply_car);
		mHttp = new MyHttpUtils(this);
		mGoodsId = getIntent().getStringExtra("goodsId");
		initView();
		getCarApply();
	}

	private void getCarApply()
	{
		if (!StringUtils.isEmpty(mGoodsId))
		{
			// No request is sent when goodsId is missing or empty, so the screen keeps the
			// visibility set in the layout.
			mHttp.doGet(URLConstants.CAR_APPLY+"?goodsId="+mGoodsId, new CarApplyCallBack());
		}
	}

	private void parseDataArray(String dataArray)
	{
		// Clearing first means a second reply replaces the rows instead of appending to them.
		mDatas.clear();
		if (!StringUtils.isEmpty(dataArray))
		{
			JSONArray dataArr = JSONObject.parseArray(dataArray);
			if (!StringUtils.isEmpty(dataArr))
			{
				for (int i = 0; i < dataArr.size(); i++)
				{
					// Each element becomes one row, so ["A","B"] gives two rows "A" and "B"; a
					// null element comes back from getString as null and String.valueOf turns it
					// into the text "null".
					String carApplyItem = String.valueOf(dataArr.getString(i));
					mDatas.add(carApplyItem);
				}
				ll_common_car.setVisibility(View.GONE);
				lv_apply_car.setVisibility(View.VISIBLE);
				// Needed because mDatas was changed in place, and the adapter is not told about it
				// otherwise.
				mAdapter.notifyDataSetChanged();
			} else
			{
				ll_common_car.setVisibility(View.VISIBLE);
				lv_apply_car.setVisibility(View.GONE);
			}
		}
	}

	private void initView()
	{
		lv_apply_car = (ListView) findViewById(R.id.lv_apply_car);
		ll_common_car = (LinearLayout) findViewById(R.id.ll_common_car);
		mTitlebar = (Titlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle("适用车型");
		mDatas = new ArrayList<String>();
		mAdapter = new ApplyCarListViewAdapter(this, mDatas);
		lv_apply_car.setAdapter(mAdapter);
	}

	class CarApplyCallBack extends MyHttpCallback
	{
		@Override
		public void onStart()
		{
			mLoadingDailog = CustomDialog.createDialog(CarApplyActivity.this, true, "正在加载..");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo)
		{
			if (mLoadingDailog != null)
			{
				mLoadingDailog.dismiss();
			}
			String car_str = responseInfo.result;
			JSONObject resultObj = JSON.parseObject(car_str);
			// getIntValue yields 0 when "status" is absent, which falls through to the toast
			// branch.
			int status = resultObj.getIntValue("status");
			String msg = resultObj.getString("msg");
			if (!StringUtils.isEmpty(resultObj))
			{
				if (status == 1)
				{
					// 请求成功
					String data = resultObj.getString("data");
					if (!StringUtils.isEmpty(data))
					{
						parseDataArray(data);
					} else
					{
						// 没有数据
						ll_common_car.setVisibility(View.VISIBLE);
						lv_apply_car.setVisibility(View.GONE);
					}
				}else if(status==42170 || status==42171 || status==42172 ||  status==42173){
					// These four status codes send the user to log in again instead of showing
					// msg.
					LoginUtils.loginAgain(CarApplyActivity.this, true);
				} else
				{
				    	// Any other status shows the server's msg text as a toast.
				    	Utils.toast(CarApplyActivity.this, msg);
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg)
		{
			// On failure only the dialog is closed; the list and panel keep their current state.
			if (mLoadingDailog != null)
			{
				mLoadingDailog.dismiss();
			}
		}
	}
}
