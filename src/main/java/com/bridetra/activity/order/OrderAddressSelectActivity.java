/*
 * Lets the user pick a delivery address while confirming an order. On creation it fetches the
 * user's address list, marks the entry whose id came in as the "addr_id" extra, and shows the list
 * through the adapter, which calls back here to select or edit an entry. Selecting posts that
 * address as the user's default; once the server answers status "1", it returns the chosen bean
 * and the response data with RESULT_OK and finishes. Adding or editing opens AddressAddActivity,
 * and a RESULT_OK coming back reloads the list. Both requests share one loading dialog field,
 * which onDestroy dismisses.
 */
package com.bridetra.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.address.AddressAddActivity;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.adapter.list.OrderAddrSelectAdapter;
import com.bridetra.bean.AddressBean;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：确认订单内选择收货地址页面
 */
public class OrderAddressSelectActivity extends BaseActivity implements View.OnClickListener,
		OrderAddrSelectAdapter.IOrderAddressListener {

	private Titlebar mTitleBar;
	private ListView listview;
	private List<AddressBean> mDatas;
	private OrderAddrSelectAdapter mAdapter;
	private Button btn_add_addr;
	private String addr_id;// 当前选中的收货地址id
	
	private AddressBean mAddressBean;			//当前选择的收货地址信息
	
	private final int REQUEST_ADD_ADDR = 1;	// 去添加收货地址
	private final int REQUEST_EDIT_ADDR = 2;// 去编辑收货地址

	/**
	 * Each callback's onStart reassigns this, so only the most recent dialog is held; success and
	 * failure both dismiss it.
	 */
	private CustomDialog mLoadingDailog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_addr_sel);
		mHttp = new MyHttpUtils(this);
		// initData must run before initView because setAdapter needs mAdapter, and mHttp must
		// exist before the list request below.
		initData();
		initView();
		// The user id is appended to the list URL; the callback fills mDatas in place, so the
		// adapter attached in initView sees the new rows.
		mHttp.doGet(URLConstants.ADDRESS_LIST + UserInfo.getInstance().getUserId(), new GetAddrDataCallBack());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLoadingDailog != null)
			mLoadingDailog.dismiss();
	}
	
	private void initData() {
		// May be null when the caller passes no id; then no entry matches, and every address is
		// marked "0" after loading.
		addr_id = getIntent().getStringExtra("addr_id");
		mDatas = new ArrayList<AddressBean>();
		mAdapter = new OrderAddrSelectAdapter(mContext, mDatas);
		mAdapter.setListener(this);
	}
	
	private void initView() {
		mTitleBar = (Titlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("收货地址");
		listview = (ListView) findViewById(R.id.listview);
		btn_add_addr = (Button) findViewById(R.id.btn_add_addr);

		btn_add_addr.setOnClickListener(this);
		listview.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_addr: { // 添加收货地址
			Intent intent = new Intent(mContext, AddressAddActivity.class);
			startActivityForResult(intent, REQUEST_ADD_ADDR);
			break;
		}
		default:
			break;
		}
	}

	// 选择收货地址
	@Override
	public void onSelectAddress(int pos) {
		// The id and bean are stored before the request so that the success callback can return
		// them; the caller only gets the choice if the server accepts it.
		addr_id = mDatas.get(pos).getAddressId();
		mAddressBean = mDatas.get(pos);
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserInfo.getInstance().getUserId());
		params.addBodyParameter("addressId", addr_id);
		mHttp.doPost(URLConstants.ADDRESS_DEFAULT, params, new DefaultAddressCallBack());
	}
	// 修改收货地址
	@Override
	public void onEditAddress(int pos) {
		Intent intent = new Intent(mContext, AddressAddActivity.class);
		intent.putExtra("bean", mDatas.get(pos));
		intent.putExtra("isEdit", true);
		startActivityForResult(intent, REQUEST_EDIT_ADDR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 添加或编辑后重新加载列表
		if (resultCode == RESULT_OK) {
			mHttp.doGet(URLConstants.ADDRESS_LIST + UserInfo.getInstance().getUserId(), new GetAddrDataCallBack());
		}
	}

	class DefaultAddressCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(OrderAddressSelectActivity.this, true, "正在设置...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {

			if (mLoadingDailog != null)
				mLoadingDailog.dismiss();

			JSONObject jsonObj = JSON.parseObject(responseInfo.result);
			String status = jsonObj.getString("status");
			String msgStr = jsonObj.getString("msg");
			if (status.equals("1")) {
				// The "data" string of the default-address response is passed back under "result"
				// next to the selected bean.
				String datas = JSON.parseObject(responseInfo.result).getString("data");
				ToastUtils.shortToast(mContext, "设置成功");
				Intent intent = new Intent();
				intent.putExtra("addrBean", mAddressBean);
				intent.putExtra("result", datas);
				setResult(RESULT_OK,intent);
				((Activity) mContext).finish();
			} else {
				// On a non-"1" status the page stays open and shows the server's message.
				ToastUtils.shortToast(mContext, msgStr);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// A network failure only closes the dialog and shows nothing, so the user can tap
			// again.
			if (mLoadingDailog != null)
				mLoadingDailog.dismiss();
		}

	}

	class GetAddrDataCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(OrderAddressSelectActivity.this, true, "正在加载...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null)
				mLoadingDailog.dismiss();

			JSONObject jsonObj = JSON.parseObject(responseInfo.result);
			String msgTip = jsonObj.getString("msg");
			if (jsonObj.getString("status").equals("1")) {
				String data_str = jsonObj.getString("data");
				// An empty data string leaves the previous list on screen unchanged.
				if (!StringUtils.isEmpty(data_str)) {
					List<AddressBean> list = JSON.parseArray(data_str, AddressBean.class);
					// Clearing and refilling keeps the same list instance the adapter holds, so
					// notifyDataSetChanged is enough.
					mDatas.clear();
					mDatas.addAll(list);
					// 标记当前选中的地址
					for (AddressBean bean : mDatas) {
						// isDefault is rewritten locally to mark the selection. For example, with
						// addr_id "5", the bean with id "5" gets "1" and all others get "0",
						// whatever the server sent.
						if (bean.getAddressId().equals(addr_id))
							bean.setIsDefault("1");
						else
							bean.setIsDefault("0");
					}
					mAdapter.notifyDataSetChanged();
				}
			} else {
				ToastUtils.shortToast(mContext, msgTip);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (mLoadingDailog != null)
				mLoadingDailog.dismiss();
		}

	}
	
}
