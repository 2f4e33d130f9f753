/*
 * Shows the user's profile screen: a title bar, the user name or a login prompt, a settings link,
 * and a list driven by MeAdapter. Whenever the fragment resumes or is unhidden, getUserInfo
 * refreshes the name label and requests points, favourites, coupon count and the service phone.
 * UserInfoCallBack pushes those values into the adapter and, for logged-in users, copies the real
 * name and email into UserInfo. All clicks go through onClick, which opens settings, about and the
 * dialer for anyone and sends every other action to LoginActivity unless the user is logged in.
 */
package com.bridetra.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.CouponActivity;
import com.bridetra.activity.address.AddressManagerActivity;
import com.bridetra.activity.jfshop.CreditsShopListActivity;
import com.bridetra.activity.login.LoginActivity;
import com.bridetra.activity.more.AboutUsActivity;
import com.bridetra.activity.more.SettingActivity;
import com.bridetra.activity.order.OrderActivity;
import com.bridetra.activity.order.RefundOrderActivity;
import com.bridetra.activity.personal.CollectionActivity;
import com.bridetra.activity.personal.PersonalEditActivity;
import com.bridetra.activity.personal.PointDetailActivity;
import com.bridetra.adapter.MeAdapter;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.Titlebar;

/**
 * 我的
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private Titlebar mTitlebar;
	private TextView tv_user_name;
	private TextView tv_setting;
	private ListView mListView;
	private MeAdapter mAdapter;
	/**
	 * Starts empty and is replaced only by a successful response, so dialling before then builds a
	 * bare "tel:" URI.
	 */
	private String mServicePhone = "";
	/**
	 * Starts as an empty object, so the PersonalEditActivity extras read null instead of throwing
	 * before the first response.
	 */
	private JSONObject mUserObj = new JSONObject();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHttp = new MyHttpUtils(getActivity());
		mAdapter = new MeAdapter(getActivity());
		mAdapter.setMonclickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in a field, so when the view is recreated the same tree with
		// its listeners is returned instead of being inflated again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_me, null);
			mTitlebar = (Titlebar) view.findViewById(R.id.titlebar);
			mTitlebar.setTitle("我的");
			mTitlebar.showBackIcon(false);
			tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
			tv_setting = (TextView) view.findViewById(R.id.tv_setting);
			mListView = (ListView) view.findViewById(R.id.lv_me);
			mListView.setAdapter(mAdapter);
			tv_user_name.setOnClickListener(this);
			tv_setting.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		getUserInfo();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing a hidden fragment does not call onResume, so the refresh is repeated here.
		if (!hidden) {
			getUserInfo();
		}
	}

	/**
	 * 积分、收藏、优惠券数量和客服电话，未登录时用userId 0
	 */
	private void getUserInfo() {
		// A logged-out user sends userId "0", so the request goes out either way and a status 1
		// reply still fills the adapter.
		String userId = "0";
		if (UserInfo.getInstance().isLogin()) {
			userId = UserInfo.getInstance().getUserId();
			tv_user_name.setText(UserInfo.getInstance().getUserName());
		} else {
			tv_user_name.setText("登录/注册");
		}
		mHttp.doGet(URLConstants.USER_INFO + "?userId=" + userId, new UserInfoCallBack());
	}

	class UserInfoCallBack extends MyHttpCallback {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONObject resultObj = JSON.parseObject(responseInfo.result);
			int status = resultObj.getIntValue("status");
			if (status == 1) {
				mUserObj = resultObj.getJSONObject("data");
				mAdapter.setCreditCount(mUserObj.getString("point"));
				mAdapter.setCollectionCount(mUserObj.getString("collectCount"));
				mAdapter.setTotalCouponNum(mUserObj.getString("couponCount"));
				mServicePhone = mUserObj.getString("servicePhone");
				mAdapter.setServicePhone(mServicePhone);
				// The name and email are stored only for a logged-in user, so a guest reply never
				// writes into UserInfo.
				if (UserInfo.getInstance().isLogin()) {
					UserInfo.getInstance().setReal_name(mUserObj.getString("real_name"));
					UserInfo.getInstance().setEmail(mUserObj.getString("email"));
				}
			} else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
				// Any of these four status codes sends the user through LoginUtils.loginAgain.
				LoginUtils.loginAgain(getActivity(), true);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// This first switch handles the three actions open to guests and returns at once, so they
		// never reach the login check.
		switch (v.getId()) {
		case R.id.tv_setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			return;
		case R.id.rl_me_about_app:
			startActivity(new Intent(getActivity(), AboutUsActivity.class));
			return;
		case R.id.rl_call_phone:
			// ACTION_DIAL only opens the dialer with the number filled in and places no call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mServicePhone)));
			return;
		}
		// 其余的都需要登录
		if (!UserInfo.getInstance().isLogin()) {
			// Every other id sends a guest here. For example, a guest tapping the name label lands
			// on login rather than on profile editing.
			intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("isFromDetail", false);
			startActivity(intent);
			return;
		}
		switch (v.getId()) {
		case R.id.tv_user_name:
			intent = new Intent(getActivity(), PersonalEditActivity.class);
			intent.putExtra("companyName", mUserObj.getString("companyName"));
			intent.putExtra("cityName", mUserObj.getString("cityName"));
			intent.putExtra("provinceId", mUserObj.getString("provinceId"));
			intent.putExtra("cityId", mUserObj.getString("cityId"));
			intent.putExtra("districtId", mUserObj.getString("districtId"));
			break;
		case R.id.ll_me_coupon:
			intent = new Intent(getActivity(), CouponActivity.class);
			break;
		case R.id.ll_me_collect:
			intent = new Intent(getActivity(), CollectionActivity.class);
			break;
		case R.id.ll_me_credit:
		case R.id.rl_my_jf:
			intent = new Intent(getActivity(), PointDetailActivity.class);
			break;
		case R.id.rl_all_order:
			intent = new Intent(getActivity(), OrderActivity.class);
			intent.putExtra("type", OrderActivity.TYPE_ALL_ORDER);
			break;
		case R.id.ll_no_pay:
			intent = new Intent(getActivity(), OrderActivity.class);
			intent.putExtra("type", OrderActivity.TYPE_NO_PAY_ORDER);
			break;
		case R.id.ll_no_send:
			intent = new Intent(getActivity(), OrderActivity.class);
			intent.putExtra("type", OrderActivity.TYPE_NO_SEND_ORDER);
			break;
		case R.id.ll_no_received:
			intent = new Intent(getActivity(), OrderActivity.class);
			intent.putExtra("type", OrderActivity.TYPE_NO_RECE_ORDER);
			break;
		case R.id.ll_order_return:
			intent = new Intent(getActivity(), RefundOrderActivity.class);
			break;
		case R.id.rl_address:
			intent = new Intent(getActivity(), AddressManagerActivity.class);
			break;
		case R.id.rl_jf_shop:
			intent = new Intent(getActivity(), CreditsShopListActivity.class);
			break;
		default:
			// Unknown ids do nothing for a logged-in user, so intent is always assigned by the
			// time startActivity runs.
			return;
		}
		startActivity(intent);
	}
}
