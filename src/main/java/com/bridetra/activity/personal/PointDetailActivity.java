/*
 * Shows the user's point balance and their point records, and offers a link to the points-rule
 * page. A single request for page 1 with up to 100 records is sent once from onCreate.
 * PointListCallBack shows a loading dialog in onStart and dismisses it on success or failure. On
 * status 1 it writes balancePoint to the header and replaces mDatas with the parsed list before
 * refreshing the adapter. Statuses 42170 to 42173 trigger a re-login, and any other status is
 * shown as a toast of msg.
 */
package com.bridetra.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.activity.html5.PointRuleActivity;
import com.bridetra.adapter.list.PointDetailAdapter;
import com.bridetra.bean.PointDetailBean;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的积分
 */
public class PointDetailActivity extends BaseActivity {
	private Titlebar mTitleBar;
	private TextView tv_point_balance;
	private ListView mListView;
	private View rl_list_empty;
	private List<PointDetailBean> mDatas = new ArrayList<PointDetailBean>();
	private PointDetailAdapter mAdapter;
	/**
	 * This stays null until the request starts, so both callbacks check for null before dismissing
	 * it.
	 */
	private CustomDialog mLoadingDailog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_point_detail);
		mHttp = new MyHttpUtils(this);
		mTitleBar = (Titlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("我的积分");
		tv_point_balance = (TextView) findViewById(R.id.tv_point_balance);
		rl_list_empty = findViewById(R.id.rl_list_empty);
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new PointDetailAdapter(this, mDatas);
		mListView.setAdapter(mAdapter);
		findViewById(R.id.tv_point_rule).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, PointRuleActivity.class));
			}
		});
		// The request is sent once here rather than in onResume, so the balance and list do not
		// reload when the user comes back from the rule page.
		mHttp.doGet(URLConstants.POINT_LIST + "?userId=" + UserInfo.getInstance().getUserId() + "&page=1&pageSize=100", new PointListCallBack());
	}

	class PointListCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			// A new dialog is created for each request that starts, and it is stored so that the
			// success and failure callbacks can close it.
			mLoadingDailog = CustomDialog.createDialog(PointDetailActivity.this, true, "正在加载...");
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
				JSONObject dataObj = resultObj.getJSONObject("data");
				// The balance comes from the same data object as the list, so both update together
				// from one reply.
				tv_point_balance.setText(dataObj.getString("balancePoint"));
				mDatas.clear();
				// fastjson maps each element of data.list onto PointDetailBean by field name.
				// Clearing the list first keeps a repeated reply from duplicating rows.
				mDatas.addAll(JSON.parseArray(dataObj.getString("list"), PointDetailBean.class));
				mAdapter.notifyDataSetChanged();
				// The empty view shows only when the parsed list has zero records.
				rl_list_empty.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
			} else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
				LoginUtils.loginAgain(PointDetailActivity.this, true);
			} else {
				ToastUtils.shortToast(mContext, resultObj.getString("msg"));
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// On failure only the dialog is closed; the balance and list keep their previous
			// contents.
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}
}
