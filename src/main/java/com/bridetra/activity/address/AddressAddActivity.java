/*
 * Shows a form for a shipping address and posts it to the server. It either adds a new address or,
 * when the starting intent sets isEdit, edits the serialized AddressBean that the intent carries.
 * onCreate reads the intent flags and, in edit mode, the bean's region ids before initView fills
 * the form from that bean, so the bean must be in the intent whenever isEdit is true. The region
 * label and ids come back from AddressAreaSelectActivity through onActivityResult. btn_save
 * validates the fields and sends them with AddressAddCallBack, which closes the screen on success.
 */
package com.bridetra.activity.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.activity.order.OrderSubmitActivity;
import com.bridetra.bean.AddressBean;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;

/**
 * <b>@Description:</b>收货地址添加
 */
public class AddressAddActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set once in onCreate from the isEdit extra; it switches the title, adds addressId on save
	 * and picks the edit URL.
	 */
	private boolean isEdit; // 是否是编辑修改
	/**
	 * When true, a successful save opens OrderSubmitActivity instead of only returning RESULT_OK.
	 */
	private boolean isOrderSumbit; // 是否是订单提交添加的
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int REQUEST_SELECT_AREA = 1; // 获取所在地的code

	private Titlebar mTitleBar;
	private RelativeLayout rl_default_address;
	private ImageView iv_default_address;
	private RelativeLayout rl_add_area;
	private TextView tv_area;
	private EditText et_user_name; // 收货人姓名
	private EditText et_add_phoned; // 收货人手机号
	private EditText et_add_detail; // 详细地址
	private Button btn_save; // 保存
	private CustomDialog mLoadingDailog = null;
	private AddressBean mBean; // 传递过来的addressBean
	/**
	 * Kept in step with defaultAddressCategory: true goes with 1 and false with 0, and initView
	 * and onClick always set them together.
	 */
	private boolean isDefaultAddress = false; // 是否是默认地址
	private int defaultAddressCategory = 0; // 默认地址，0-否，1-是
	/**
	 * These ids stay empty until an area is picked or edit mode copies them from the bean, and the
	 * save request sends them as they are.
	 */
	private String provinceId = ""; // 所在地id
	private String cityId = ""; // 所在地id
	private String districtId = ""; // 所在地id
	/**
	 * 输入法管理，用于收起软键盘
	 */
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_addr);
		mHttp = new MyHttpUtils(this);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		isOrderSumbit = getIntent().getBooleanExtra("isOrderSumbit", false);
		// In edit mode the stored ids are kept, so saving without reopening the area picker
		// resends the bean's own region.
		if (isEdit) {
			mBean = (AddressBean) getIntent().getSerializableExtra("bean");
			provinceId = mBean.getProvinceId();
			cityId = mBean.getCityId();
			districtId = mBean.getDistinctId();
		}
		initView();
	}

	private void initView() {
		mTitleBar = (Titlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("新建收货地址");
		rl_default_address = (RelativeLayout) findViewById(R.id.rl_default_address);
		iv_default_address = (ImageView) findViewById(R.id.iv_default_address);
		rl_add_area = (RelativeLayout) findViewById(R.id.rl_add_area);
		tv_area = (TextView) findViewById(R.id.tv_area);
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		et_add_phoned = (EditText) findViewById(R.id.et_add_phoned);
		et_add_detail = (EditText) findViewById(R.id.et_add_detail);
		btn_save = (Button) findViewById(R.id.btn_save);
		rl_default_address.setOnClickListener(this);
		rl_add_area.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		if (isEdit) {
			mTitleBar.setTitle("编辑收货地址");
			tv_area.setText(mBean.getPcdName());
			et_user_name.setText(mBean.getRecipient());
			// Puts the cursor after the pre-filled name.
			et_user_name.setSelection(et_user_name.getText().toString()
					.length());
			et_add_phoned.setText(mBean.getRecipientMobile());
			et_add_detail.setText(mBean.getAddress());
			// The bean stores the flag as a string; any value other than "1" counts as not
			// default.
			if ("1".equals(mBean.getIsDefault())) {
				iv_default_address
						.setBackgroundResource(R.drawable.circle_select_pressed);
				isDefaultAddress = true;
				defaultAddressCategory = 1;
			} else {
				iv_default_address
						.setBackgroundResource(R.drawable.circle_select_normal);
				isDefaultAddress = false;
				defaultAddressCategory = 0;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_add_area:
			Intent intent = new Intent(mContext,
					AddressAreaSelectActivity.class);
			startActivityForResult(intent, REQUEST_SELECT_AREA);
			break;
		case R.id.rl_default_address:
			// Toggles the state: from false the icon turns pressed and the category becomes 1,
			// then the flag below flips to true; a second tap reverses all three.
			if (isDefaultAddress) {
				iv_default_address
						.setBackgroundResource(R.drawable.circle_select_normal);
				defaultAddressCategory = 0;
			} else {
				iv_default_address
						.setBackgroundResource(R.drawable.circle_select_pressed);
				defaultAddressCategory = 1;
			}
			isDefaultAddress = isDefaultAddress ? false : true;
			break;
		case R.id.btn_save:
			String name = et_user_name.getText().toString().trim(); // 收货人姓名
			String phone = et_add_phoned.getText().toString().trim(); // 收货人手机号
			String detailAddress = et_add_detail.getText().toString().trim(); // 详细地址
			String regionName = tv_area.getText().toString().trim(); // 所在地区域
			// Checks run in this order, and the first failure shows a toast and returns without
			// sending any request: name, phone present, phone format, region label, detail
			// address.
			if (StringUtils.isEmpty(name)) {
				ToastUtils.shortToast(mContext, "请填写收货人姓名");
				return;
			}
			if (StringUtils.isEmpty(phone)) {
				ToastUtils.shortToast(mContext, "请填写手机号码");
				return;
			}
			if (!StringUtils.isPhone(phone)) {
				ToastUtils.shortToast(mContext, "请输入正确的手机号码");
				return;
			}
			// Reads the label text, not the ids, so this check passes whenever tv_area shows some
			// text.
			if (StringUtils.isEmpty(regionName)) {
				ToastUtils.shortToast(mContext, "请选择所在地区");
				return;
			}
			if (StringUtils.isEmpty(detailAddress)) {
				ToastUtils.shortToast(mContext, "请输入详细地址");
				return;
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", UserInfo.getInstance().getUserId());
			params.addBodyParameter("provinceId", provinceId);
			params.addBodyParameter("cityId", cityId);
			params.addBodyParameter("districtId", districtId);
			params.addBodyParameter("address", detailAddress);
			params.addBodyParameter("recipient", name); // 收件人
			params.addBodyParameter("recipientMobile", phone);
			// Sent as "0" or "1".
			params.addBodyParameter("isDefault", defaultAddressCategory + "");
			// Edit posts the same fields plus addressId to ADDRESS_EDIT; add posts them to
			// ADDRESS_ADD.
			if (isEdit) {
				params.addBodyParameter("addressId", mBean.getAddressId());
				mHttp.doPost(
						URLConstants.ADDRESS_EDIT, params, new AddressAddCallBack());
			} else {
				mHttp.doPost(
						URLConstants.ADDRESS_ADD, params, new AddressAddCallBack());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the previous label and ids in place.
		if (requestCode == REQUEST_SELECT_AREA && resultCode == RESULT_OK) {
			String area = data.getStringExtra("area");
			provinceId = data.getStringExtra("provinceId");
			cityId = data.getStringExtra("cityId");
			districtId = data.getStringExtra("districtId");
			tv_area.setText(area);
		}
	}

	/**
	 * 触摸屏幕时收起软键盘
	 */
	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {
		// Activity.onTouchEvent only sees touches that no view consumed, so tapping blank space
		// hides the keyboard of the focused field.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	};

	/**
	 * Handles both add and edit responses; a new instance is made for each request, and each
	 * onStart builds a fresh loading dialog into the shared field.
	 */
	class AddressAddCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(AddressAddActivity.this,
					true, "正在提交...");
			mLoadingDailog.show();
			super.onStart();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			JSONObject address_obj = JSON.parseObject(responseInfo.result);
			int status = address_obj.getIntValue("status");
			String msg = address_obj.getString("msg");
			// Status 1 means saved; 42170 to 42173 ask for a new login; any other status shows the
			// server's msg and keeps the form open.
			if (status == 1) {
				if(isOrderSumbit) {
					// 从订单提交页面添加的，回到订单提交页面
					Intent intent = new Intent(mContext, OrderSubmitActivity.class);
					AddressAddActivity.this.startActivity(intent);
				} else {
					// Lets a caller that used startActivityForResult see RESULT_OK.
					AddressAddActivity.this.setResult(RESULT_OK);
				
				}
				((Activity) mContext).finish();
			} else if(status == 42170 || status == 42171 || status == 42172 || status == 42173) {
				// 重新登录
				LoginUtils.loginAgain(AddressAddActivity.this, true);
			} else {
				ToastUtils.shortToast(mContext, msg);
			}
		};
		
		@Override
		public void onFailure(HttpException error, String message) {
			// Failure only closes the dialog; the form keeps its input, so the user can tap save
			// again.
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		};
	}
}
