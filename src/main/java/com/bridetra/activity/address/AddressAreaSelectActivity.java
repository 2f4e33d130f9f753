/*
 * Lets the user walk a region tree level by level and returns the chosen names and ids to the
 * caller. Each level is fetched from URLConstants.ADDRESS: the top level at onCreate, and every
 * later level with ?parentId= set to the tapped region. Every response goes through the one shared
 * GetAreaListAjaxCallBack, which refills mDatas. mClickListDatas is a stack of tapped regions, and
 * mArea and mAreaTitle hold their names joined by spaces and dashes; the item listener pushes onto
 * it, while the callbacks and the back handler pop from it. The result is set and the screen
 * finishes on the third tap or when a level comes back empty.
 */
package com.bridetra.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.adapter.list.AreaSelectListAdapter;
import com.bridetra.bean.AreaBean;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;

import java.util.ArrayList;
import java.util.List;

/** 
 * <b>@Description:</b>选择所在地
 */
public class AddressAreaSelectActivity extends BaseActivity implements View.OnClickListener {
	private Titlebar mTitleBar;
	private FrameLayout flBack;
	private ListView mListview;
	/**
	 * Stack of tapped regions, province first; its size tells which level the list is showing.
	 */
	private List<AreaBean> mClickListDatas; // 点击的地址的信息
	private List<AreaBean> mDatas;
	private AreaSelectListAdapter mAdapter;
	private GetAreaListAjaxCallBack mCallBack;
	/**
	 * Last tapped region; it stays null until the first tap, so the top-level load does not
	 * replace the initial title.
	 */
	private AreaBean mCurrentBean;
	private String mParentId;
	private int mIndex = 1;
	/**
	 * Names joined with a trailing space, e.g. "P C " after tapping P then C; returned as the area
	 * extra.
	 */
	private String mArea = "";
	/**
	 * The same names joined by dashes with no trailing one, e.g. "P-C"; shown as the title.
	 */
	private String mAreaTitle = "";
	/**
	 * True from a tap until its request returns; it blocks further taps in the meantime and tells
	 * the callbacks that a level was pushed.
	 */
	private boolean isClick = false;
	private CustomDialog mLoadingDailog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_address_select);
		mHttp = new MyHttpUtils(this);
		initView();
		mClickListDatas = new ArrayList<AreaBean>();
		mCallBack = new GetAreaListAjaxCallBack();
		mHttp.doGet(URLConstants.ADDRESS, mCallBack);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mDatas = new ArrayList<AreaBean>();
		mAdapter = new AreaSelectListAdapter(this, mDatas);
		mTitleBar = (Titlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("选择所在地");
		flBack = (FrameLayout) mTitleBar.findViewById(R.id.titlebar_fl_back);
		flBack.setOnClickListener(this);
		mListview = (ListView) findViewById(R.id.listview);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(isClick) return;
				isClick = true;
				mCurrentBean = mDatas.get(position);
				// Two levels already on the stack means this tap picks the district, so the result
				// is returned at once without another request.
				if(mClickListDatas.size() == 2) {
					mArea = mArea + mCurrentBean.getRegionName() + " ";
					Intent intent = new Intent();
					intent.putExtra("area", mArea);
					intent.putExtra("provinceId", mClickListDatas.get(0).getRegionId() + "");
					intent.putExtra("cityId", mClickListDatas.get(1).getRegionId() + "");
					intent.putExtra("districtId", mCurrentBean.getRegionId() + "");
					AddressAreaSelectActivity.this.setResult(RESULT_OK, intent);
					AddressAreaSelectActivity.this.finish();
				} else {
					// The level is pushed before its children load. The callbacks pop it, and its name,
					// again if the request fails or returns no usable data.
					mClickListDatas.add(mCurrentBean);
					mParentId = mCurrentBean.getRegionId();
					mArea = mArea + mCurrentBean.getRegionName() + " ";
					if (mAreaTitle == "") {
						mAreaTitle = mCurrentBean.getRegionName();
					} else {
						mAreaTitle = mAreaTitle + "-" + mCurrentBean.getRegionName();
					}
					mHttp.doGet(URLConstants.ADDRESS +"?parentId=" + mParentId, mCallBack);
				}
			}
		});

	}

	/** 
	 * 解析地址列表数据
	 * @param jsonArray
	 */
	private void parseAreaList(JSONArray jsonArray) {
		// Replaces the rows inside mDatas rather than the list itself, so the adapter built with
		// mDatas shows the new rows.
		List<AreaBean> datas = JSON.parseArray(jsonArray.toJSONString(), AreaBean.class);
		mDatas.clear();
		mDatas.addAll(datas);
		mAdapter.notifyDataSetChanged();
	}

	/** 下级地址加载失败：从所在地和标题中去掉这一级 */
	private void popArea(AreaBean bean) {
		// Strips the name plus its separator from the end: with mArea "P C " and bean C, length 4
		// minus 2 leaves "P ". The title goes from "P-C" to "P" the same way, but becomes "" once
		// the stack is empty, because the first name has no leading dash; callers remove the bean
		// from the stack before this call.
		mArea = mArea.substring(0, mArea.length() - bean.getRegionName().length() - 1);
		mAreaTitle = mClickListDatas.size() > 0 ? mAreaTitle.substring(0, mAreaTitle.length() - bean.getRegionName().length() - 1) : "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_fl_back:
			onBackListener();
			break;
		}
	}

	private void onBackListener() {
		// Back pops one level, rebuilds mArea and mAreaTitle from what remains, and reloads the
		// list under the new top. With one level or none picked, it closes the screen without
		// setting a result.
		int clickListSize = mClickListDatas.size();
		// 退回上级地址
		if (clickListSize > 0) {
			mClickListDatas.remove(clickListSize - 1);
			mIndex--;
			clickListSize = mClickListDatas.size();
			if (clickListSize > 0) {
				mParentId = mClickListDatas.get(clickListSize - 1).getRegionId();
				mArea = "";
				mAreaTitle = "";
				for (int i = 0; i < clickListSize; i++) {
					mArea = mArea + mClickListDatas.get(i).getRegionName() + " ";
					if (i == 0) {
						mAreaTitle = mClickListDatas.get(i).getRegionName();
					} else {
						mAreaTitle = mAreaTitle + "-" + mClickListDatas.get(i).getRegionName();
					}
				}
				// After any tap mCurrentBean is set, so the reload's success later puts the full
				// dashed path from mAreaTitle over this single name.
				mTitleBar.setTitle(mClickListDatas.get(clickListSize - 1).getRegionName());
				mHttp.doGet(URLConstants.ADDRESS + "?parentId=" + mParentId, mCallBack);
			} else {
				finish();
			}
		} else if (clickListSize == 0) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		onBackListener();
	}

	class GetAreaListAjaxCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			// Every request shares this callback, so each load opens its own dialog and overwrites
			// the previous field value.
			mLoadingDailog = CustomDialog.createDialog(AddressAreaSelectActivity.this, true, "正在加载...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			JSONObject jsonObj = JSON.parseObject(responseInfo.result);
			if (!StringUtils.isEmpty(jsonObj)) {
				int status = jsonObj.getIntValue("status");
				// On status 1 with rows, the list is refilled and the method returns early, so
				// nothing is popped.
				if (status == 1) {
					mIndex++;
					JSONArray jsonArray = jsonObj.getJSONArray("data");
					if (!StringUtils.isEmpty(jsonArray)) {
						parseAreaList(jsonArray);
						if (mCurrentBean != null) {
							mTitleBar.setTitle(mAreaTitle);
						}
						isClick = false;
						return;
					} else {
						// 没有下级地址，直接返回所选地址
						Intent intent = new Intent();
						intent.putExtra("area", mArea);
						// With only province P on the stack, the province, city and district ids
						// are all P's; with P and city C, city and district are both C's.
						intent.putExtra("provinceId", mClickListDatas.get(0).getRegionId() + "");
						intent.putExtra("cityId", mClickListDatas.get(mClickListDatas.size() - 1).getRegionId() + "");
						intent.putExtra("districtId", mCurrentBean.getRegionId() + "");
						AddressAreaSelectActivity.this.setResult(RESULT_OK, intent);
						AddressAreaSelectActivity.this.finish();
					}
				} else if(status == 42170 || status == 42171 || status == 42172 || status == 42173) {
					// 重新登录
					LoginUtils.loginAgain(AddressAreaSelectActivity.this, true);
				}
			}
			// Only a tapped level was pushed for this request; a reload after back pushed none.
			if(isClick && mClickListDatas.size() > 0) {
				popArea(mClickListDatas.remove(mClickListDatas.size() - 1));
			}
			isClick = false;
		}

		@Override
		public void onFailure(HttpException error, String message) {
			// A failed load drops the tapped level, so the path and title match the list still on
			// screen.
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			// Only a tapped level was pushed for this request; a reload after back pushed none.
			if(isClick && mClickListDatas.size() > 0) {
				popArea(mClickListDatas.remove(mClickListDatas.size() - 1));
			}
			isClick = false;
			
		}
	}

}
