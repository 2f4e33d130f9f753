/*
 * Shows the logged-in user's cart as seller groups of goods, and turns each list action into a
 * POST whose callback changes the local list once the server answers with status 1. onResume and
 * pull-to-refresh fetch the cart through getCarList, and initCarList rebuilds the static mDatas
 * from the agentList array and redraws the total and the check-all icon. The adapter calls back
 * into checkGoodsItem, editGoodsNum, addGoodsNum, subGoodsNum and deleteGoods, which save the row
 * position in mParentPos and mChildPos so the later callback knows which child to change. Checkout
 * posts to ORDER_SHOW: a status of 1 opens OrderSubmitActivity, while 2 opens a seller popup whose
 * pay button calls companyPay to post again for one seller. Every callback shows a loading dialog
 * in onStart through the shared mLoadingDailog field, and the status codes 42170 to 42173 send the
 * user to LoginUtils.loginAgain.
 */
package com.bridetra.activity.car;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.activity.goods.GoodsDetailActivity;
import com.bridetra.activity.order.OrderSubmitActivity;
import com.bridetra.adapter.list.CartListAdapter;
import com.bridetra.adapter.list.CartListAdapter.IOnCartListAdapterListener;
import com.bridetra.adapter.list.OrderCompanyListAdapter;
import com.bridetra.adapter.list.OrderCompanyListAdapter.OnPayClickListener;
import com.bridetra.bean.CartChildItem;
import com.bridetra.bean.CartItem;
import com.bridetra.bean.OrderCompanyBean;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.BaseUtils;
import com.bridetra.utils.CarUtils;
import com.bridetra.utils.DialogUtils;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.Utils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both the cart adapter's row listener and the seller popup's pay listener, so both
 * adapters call straight back into this activity.
 */
public class CartActivity extends BaseActivity implements OnClickListener,IOnCartListAdapterListener,
		OnPayClickListener {

	/**
	 * Read from the "isFromDetail" extra and used only to decide whether the title bar shows a
	 * back icon.
	 */
	private boolean isFromDetail;
	/**
	 * Shared by every callback: each onStart creates a new dialog into this field, and each
	 * onSuccess or onFailure dismisses whatever the field holds at that moment.
	 */
	private CustomDialog mLoadingDailog = null;

	private Titlebar mTitlebar;
	/**
	 * Kept between taps: it is rewritten only when CarUtils.isNoneOrMoreCheck or
	 * CarUtils.isAllCheck returns true, otherwise the previous value decides the next check-all
	 * action.
	 */
	private boolean isCheckall = false; // 标示购物车中商品是否全选
	/**
	 * Set false when a check-all request goes out and set back to true when SelectCartItemCallBack
	 * finishes, on success or failure, so taps in between do nothing.
	 */
	private boolean isCanCheck = true; // 标示是否可以点击全选事件
	private ImageView iv_check_all; // 全选按钮是否选中
	private RelativeLayout rl_root, rl_empty_cart,rl_check_all;
	private FrameLayout fl_car_pay;
	private TextView tv_vip_total_price;
	private Button btn_buy,btn_go_around;
	/**
	 * Row positions saved by the adapter callbacks and read later by the delete, change and select
	 * callbacks; mSelectType holds the type of the last select request (1 one row, 2 all, 3 none)
	 * for SelectCartItemCallBack.
	 */
	private int mParentPos, mChildPos, mSelectType = 0;
	/**
	 * Quantity sent in the last count update; ChangeGoodsNumCallBack writes it into the row at
	 * mParentPos and mChildPos on success.
	 */
	private int mGoodsItemNum = 0;
	/**
	 * Set by addGoodsNum and subGoodsNum before a request and cleared on both
	 * ChangeGoodsNumCallBack paths, so a second tap while one request is pending is ignored.
	 */
	private boolean isAddOrSubCarCount; // 是否正在进行商品添加或者删除操作

	private PullToRefreshListView prlvCarList;
	private ListView mCarListView;
	/**
	 * Static list of seller groups handed to the adapter; after initData, initCarList clears and
	 * refills this same instance, so the adapter keeps reading the current data.
	 */
	public static List<CartItem> mDatas;
	private CartListAdapter mAdapter;
	private String mSellerId;

	private Dialog mDeleteDailog;
	private AlertDialog mEditNumDailog;
	private ProgressDialog mProgressDialog;

	private View view;
	/**
	 * Kept so OrderHandlerCallBack can dismiss the popup before opening the order screen.
	 */
	private SelectCompanyPopWindow companyPopWindow;
	/**
	 * Filled by OrderHandlerCallBack for status 2 before the popup is built, because the popup's
	 * adapter takes this list in its constructor.
	 */
	private List<OrderCompanyBean> mOrderCompanyList;
	/**
	 * One instance of each of these three callbacks is reused for every request of its kind, while
	 * select and order requests get a new callback each time.
	 */
	private GetCartListCallBack mGetCartCallBack;
	private DeleteCarItemCallBack mDeleteCallBack;
    private ChangeGoodsNumCallBack mChangeCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_cart);
		// initData must run first: initView hands mAdapter to the list view, and the adapter is
		// created in initData.
		initData();
		initView();
	}

	private void initData() {
		isFromDetail = getIntent().getBooleanExtra("isFromDetail", false);
		mHttp = new MyHttpUtils(this);
		mDatas = new ArrayList<CartItem>();
		mAdapter = new CartListAdapter(mContext, mDatas);
		// Taps inside the adapter's rows arrive in the IOnCartListAdapterListener methods below.
		mAdapter.setListener(CartActivity.this);
		mGetCartCallBack = new GetCartListCallBack();
		mDeleteCallBack = new DeleteCarItemCallBack();
		mChangeCallBack = new ChangeGoodsNumCallBack();
	}

	private void initView() {

		mTitlebar = (Titlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle("购物车");
		if(isFromDetail){
			mTitlebar.showBackIcon(true);
		}else{
			mTitlebar.showBackIcon(false);
		}
		rl_root = (RelativeLayout) findViewById(R.id.rl_root);
		rl_check_all = (RelativeLayout) findViewById(R.id.rl_check_all);
		iv_check_all = (ImageView) findViewById(R.id.iv_check_all);
		rl_empty_cart = (RelativeLayout) findViewById(R.id.rl_empty_cart);
		fl_car_pay = (FrameLayout) findViewById(R.id.fl_car_pay);
		tv_vip_total_price = (TextView) findViewById(R.id.tv_vip_total_price);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(this);
		
		rl_check_all.setOnClickListener(this);
		prlvCarList = (PullToRefreshListView) findViewById(R.id.cart_listview);
		mCarListView = prlvCarList.getRefreshableView();
		// Only pull-down is enabled; a pull reloads the whole cart through getCarList.
		prlvCarList.setMode(Mode.PULL_FROM_START);
		mCarListView.setAdapter(mAdapter);

		prlvCarList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getCarList();
			}
		});

		btn_go_around = (Button) findViewById(R.id.btn_go_around);
		btn_go_around.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on each resume and by getOrderInfo, so the "sellerId" extra stays empty for a
		// plain checkout. Only companyPay sets a seller for the next OrderHandlerCallBack.
		mSellerId = "";
		// A logged-out user sees the empty-cart view with the list and pay bar hidden, and no
		// request is sent.
		if (UserInfo.getInstance().isLogin()) {
			getCarList();
		} else {
			rl_empty_cart.setVisibility(View.VISIBLE);
			prlvCarList.setVisibility(View.GONE);
			mCarListView.setVisibility(View.GONE);
			fl_car_pay.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the cart by appending the user id to CART_URL; GetCartListCallBack ends the
	 * pull-to-refresh and passes the body to initCarList. It also runs after a count change when
	 * the local rows fail the stock check.
	 */
	private void getCarList() {

		String url = URLConstants.CART_URL;
		if (UserInfo.getInstance().isLogin()) {
			url += UserInfo.getInstance().getUserId();
			mHttp.doGet(url, mGetCartCallBack);
		} else {
			rl_empty_cart.setVisibility(View.VISIBLE);
			prlvCarList.setVisibility(View.GONE);
			mCarListView.setVisibility(View.GONE);
			fl_car_pay.setVisibility(View.GONE);
		}
	}

	/**
	 * Statuses other than 1 and the four re-login codes are ignored without a message. On status 1
	 * an agentList that StringUtils.isEmpty reports empty shows the empty view and clears mDatas;
	 * otherwise mDatas is rebuilt with one CartItem per seller and one CartChildItem per entry of
	 * its goods array.
	 */
	private void initCarList(String jsonStr) {
		JSONObject resultObj = JSON.parseObject(jsonStr);
		int status = resultObj.getIntValue("status");
		if (status == 1) {
			JSONObject dataObj = resultObj.getJSONObject("data");
			JSONArray goods_array = dataObj.getJSONArray("agentList");

			if (StringUtils.isEmpty(goods_array)) {
				rl_empty_cart.setVisibility(View.VISIBLE);
				prlvCarList.setVisibility(View.GONE);
				mCarListView.setVisibility(View.GONE);
				fl_car_pay.setVisibility(View.GONE);
				mDatas.clear();
				mAdapter.notifyDataSetChanged();
				return;
			}

			mDatas.clear();
			rl_empty_cart.setVisibility(View.GONE);
			prlvCarList.setVisibility(View.VISIBLE);
			mCarListView.setVisibility(View.VISIBLE);
			fl_car_pay.setVisibility(View.VISIBLE);
			// 集合数据封装
			for (int i = 0; i < goods_array.size(); i++) {
				CartItem cartItem = new CartItem();
				JSONObject cartObj = goods_array.getJSONObject(i);

				cartItem.setCompanyName(cartObj.getString("companyName"));
				cartItem.setUserId(cartObj.getString("userId"));
				cartItem.setSellerId(cartObj.getString("sellerId"));
				List<CartChildItem> goodList = new ArrayList<CartChildItem>();

				JSONArray goodListArray = cartObj.getJSONArray("goods");
				// A seller whose goods array is empty still becomes a group, with an empty child
				// list.
				if (!StringUtils.isEmpty(goodListArray)) {
					for (int j = 0; j < goodListArray.size(); j++) {
						CartChildItem childItem = new CartChildItem();

						JSONObject listObj = goodListArray.getJSONObject(j);
						childItem.setCartId(listObj.getString("cartId"));
						childItem.setGoodsId(listObj.getString("goodsId"));
						childItem.setGoodsImage(listObj
								.getString("goodsImage"));
						childItem.setGoodsName(listObj.getString("goodsName"));

						boolean check = listObj.getBoolean("is_check");
						childItem.setIs_check(check);
						childItem.setPrice(listObj.getString("price"));
						// fastjson's getIntValue gives 0 for a missing key, so an absent quantity
						// or stock field reads as 0.
						childItem.setQuantity(listObj.getIntValue("quantity"));
						childItem.setOverSku(listObj.getIntValue("overSku"));
						childItem.setGoodsAgentSku(listObj.getIntValue("goodsAgentSku"));
						childItem.setGoodsAgentStatus(listObj.getIntValue("goodsAgentStatus"));
						childItem.setGoodsStandardId(listObj.getString("goodsStandardId"));
						childItem.setGoodsStandardName(listObj.getString("goodsStandardName"));
						
						// These three fields set the step used by addGoodsNum and subGoodsNum:
						// least_order_number is the step when is_order_multiple is 1.
						childItem.setIs_order_multiple(listObj.getIntValue("is_order_multiple"));
						childItem.setLeast_order_number(listObj.getIntValue("least_order_number"));
						childItem.setSour_order_multiple(listObj.getIntValue("sour_order_multiple"));

						goodList.add(childItem);
					}
				}
				cartItem.setGoodsList(goodList);
				mDatas.add(cartItem);
			}
			mAdapter.notifyDataSetChanged();// 刷新列表
			// The total comes from the server's selectTotalPrice rather than from summing the rows
			// here.
			String vipTotalPrice = dataObj.getString("selectTotalPrice");
			tv_vip_total_price.setText("¥" + vipTotalPrice);
			// The icon follows whatever CarUtils.showAllCheck reports for the freshly loaded
			// is_check flags.
			setAllCheckIcon(CarUtils.showAllCheck(mDatas));
		} else if (status == 42170 || status == 42171 || status == 42172
				|| status == 42173) {
			// These four status codes, here and in each callback, send the user through
			// LoginUtils.loginAgain instead of showing the cart.
			LoginUtils.loginAgain(this, true);
		} 
	}

	/**
	 * 更新总价
	 */
	public void showGoodTotalPriceAndPay(JSONObject totalObject) {
		// Reads the "goods_price" key, while every other total update in this class reads
		// "selectTotalPrice".
		String vipTotalPrice = totalObject.getString("goods_price");
		tv_vip_total_price.setText("¥" + vipTotalPrice);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checkout goes ahead only when CarUtils.isNoneCheck returns true and
		// CarUtils.isCarCheckItemOverSku(mDatas, true) returns false; otherwise one of the two
		// toasts is shown and nothing is posted.
		case R.id.btn_buy:
			// 判断购物车是否有选中条目
			if (CarUtils.isNoneCheck(mDatas)) {
				
				// 判断选中条目中商品是否有超出库存的
				if (!CarUtils.isCarCheckItemOverSku(mDatas, true)) {
					getOrderInfo();
				} else {
					Utils.toast(CartActivity.this, "当前库存不足，请修改购买数量");
				}
			} else {
				Utils.toast(CartActivity.this, "您还没有选中宝贝哦！");
			}
			break;
		case R.id.btn_go_around:
			// Asks the main activity, through a broadcast, to switch to the home tab and come to
			// the front.
			Intent intent = new Intent("com.bridetra.activity.MainActivity.action.changeview");
			intent.putExtra("vid", R.id.tab_home);
			sendBroadcast(intent);
			break;
		case R.id.rl_check_all: // 全选按钮
			// The action depends on the current rows: isCheckall true sends type 3 to uncheck all
			// and shows the normal icon, while false sends type 2 to check all and shows the
			// pressed icon. The icon changes before the server answers, and SelectCartItemCallBack
			// sets it again through setAllCheckIcon.
			if (isCanCheck) {
				// 购物车商品如果未全选，则执行全选操作
				if (CarUtils.isNoneOrMoreCheck(mDatas)) {
					isCheckall = false;
				}
				if (CarUtils.isAllCheck(mDatas)) { // 判断应该执行，全选操作，还是未全选操作
					isCheckall = true;
				}
				isCanCheck = false;
				if (isCheckall) {
					iv_check_all.setBackgroundResource(R.drawable.circle_select_normal);
					selectGoodsItem(3, "0");
				} else {
					iv_check_all.setBackgroundResource(R.drawable.circle_select_pressed);
					selectGoodsItem(2,"0");
				}
			}

			break;
		}
	}

	/**
	 * Posts only the user id to ORDER_SHOW; OrderHandlerCallBack then chooses between the order
	 * screen and the seller popup.
	 */
	private void getOrderInfo() {
		String userId = UserInfo.getInstance().getUserId();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		// A plain checkout: no seller from an earlier pay tap in the seller popup.
		mSellerId = "";
		mHttp.doPost(URLConstants.ORDER_SHOW, params, new OrderHandlerCallBack());

	}

	/**
	 * 显示商品详情
	 */
	@Override
	public void showGoodsDetail(int parentPosition, int childPosition) {
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		CartChildItem cartChildItem = mDatas.get(parentPosition).getGoodsList()
				.get(childPosition);
		String goodsId = cartChildItem.getGoodsId();
		// A row without a goods id opens nothing.
		if (!Utils.isNull(goodsId)){
			intent.putExtra("goods_id", goodsId);
			startActivity(intent);
		}
	}
	
	/**
	 * 编辑商品数量
	 */
	@Override
	public void editGoodsNum(int parentPosition, int childPosition) {
		// Positions are saved here because ChangeGoodsNumCallBack reads them when the reply
		// arrives.
		mParentPos = parentPosition;
		mChildPos = childPosition;
		final CartChildItem cartChildItem = mDatas.get(parentPosition)
				.getGoodsList().get(childPosition);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dlg_goods_num_edit, null);
		final EditText et_num = (EditText) view.findViewById(R.id.et_goods_num);
		// The original quantity is captured so the OK handler can tell an increase from a
		// decrease.
		final int tempQuantity = cartChildItem.getQuantity();
		et_num.setText(tempQuantity + "");
		et_num.setSelection(et_num.length());
		// Clamps typed values to the row's goodsAgentSku stock: with stock 20, typing 25 resets
		// the field to 20 and shows a toast.
		et_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String numStr = et_num.getText().toString().trim();
				if (!StringUtils.isEmpty(numStr)) {
					int num = Integer.parseInt(numStr);
					int goodsAgentSku = cartChildItem.getGoodsAgentSku();
					if (num > goodsAgentSku) {
						// This setText runs the watcher again, which now sees 20 and stops because
						// it no longer exceeds the stock.
						et_num.setText(goodsAgentSku + "");
						Utils.toast(CartActivity.this,"亲，库存不足了");
						et_num.setSelection(et_num.getText().toString().trim().length());
					}
				} 
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Strips leading zeros: a lone "0" empties the field and "05" becomes "5". Each
				// setText runs the watcher again, so "007" becomes "07" and then "7".
				String str = null;
				  if(s.length()==1){
				    if(s.toString().equals("0")){
				    et_num.setText("");
				    }

				  }else if(s.length()>1){
				    str = s.toString();
				    if(str.startsWith("0")){
				        str = str.substring(str.indexOf("0")+1);
				        et_num.setText(str);
				    } 
				  }
			}

		});
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String numStr = et_num.getText().toString();
				if (StringUtils.isEmpty(numStr)) {
					ToastUtils.shortToast(CartActivity.this, R.string.good_no_number);
				} else {
					// type is "1" when the new value is at least the old one and "2" otherwise:
					// from 3, entering 5 or 3 sends "1", and entering 2 sends "2".
					mGoodsItemNum = Integer.valueOf(numStr);
					String type;
					if (tempQuantity <= mGoodsItemNum ) {
						type = "1";
					} else {
						type = "2";
					}
					String standardId = cartChildItem.getGoodsStandardId();
					
					RequestParams params = new RequestParams();
					params.addBodyParameter("userId", UserInfo.getInstance()
							.getUserId());
					params.addBodyParameter("goodsId",
							cartChildItem.getGoodsId());
					params.addBodyParameter("quantity", mGoodsItemNum + "");
					// The seller comes from the saved group position, the same group that holds
					// cartChildItem.
					params.addBodyParameter("sellerId", mDatas
							.get(mParentPos).getSellerId()
							+ "");
					params.addBodyParameter("type", type);
					if (!StringUtils.isEmpty(standardId)) {
						params.addBodyParameter("goodsStandardId", standardId);
					}
					// Unlike addGoodsNum and subGoodsNum, this does not set isAddOrSubCarCount,
					// though the callback still clears it when it finishes. No multiple-order
					// fields are sent, so the typed value goes as is.
					mHttp.doPost(URLConstants.CART_COUNT_UPDATE, params,
							mChangeCallBack);

					mEditNumDailog.dismiss();
				}
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditNumDailog.dismiss();
			}
		});
		ImageView btn_add = (ImageView) view.findViewById(R.id.btn_add);
		btn_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String numStr = et_num.getText().toString();
				int num = 0;
				if (!StringUtils.isEmpty(numStr)) {
					num = Integer.valueOf(numStr);
				}
				// Plus adds 1 with no stock check of its own; the text watcher then clamps the
				// result to goodsAgentSku.
				et_num.setText((++num) + "");
				et_num.setSelection(et_num.length());
			}
		});
		ImageView btn_sub = (ImageView) view.findViewById(R.id.btn_sub);
		btn_sub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String numStr = et_num.getText().toString();
				int num = 0;
				if (!StringUtils.isEmpty(numStr)) {
					num = Integer.valueOf(numStr);
				}
				// Minus never goes below 1 from a positive value, but an empty field becomes "0"
				// here, which afterTextChanged then clears.
				if (num > 1) {
					num--;
				}
				et_num.setText(num + "");
				et_num.setSelection(et_num.length());
			}
		});

		// The dialog field is assigned only here, after the listeners that dismiss it are
		// attached; they read it at click time, when it is set.
		mEditNumDailog = builder.create();
		mEditNumDailog.setView(view, 0, 0, 0, 0);
		mEditNumDailog.show();
		
	}

	/**
	 * 删除商品
	 */
	@Override
	public void deleteGoods(int parentPosition, int childPosition) {
		mParentPos = parentPosition;
		mChildPos = childPosition;
		// The delete dialog is built once and reused; its listener reads mParentPos and mChildPos
		// when clicked, so it acts on the row from the latest deleteGoods call.
		if (mDeleteDailog == null) {
			mDeleteDailog = DialogUtils.getDeleteDialog(this,
					getString(R.string.dlg_delete_cart),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							mDeleteDailog.dismiss();
							CartChildItem cartChildItem = mDatas.get(
									mParentPos).getGoodsList().get(mChildPos);
							String cartId = cartChildItem.getCartId();

							RequestParams params = new RequestParams();
							params.addBodyParameter("userId", UserInfo
									.getInstance().getUserId());
							params.addBodyParameter("cartId", cartId);
							mHttp.doPost(URLConstants.CART_ITEM_DELETE, params,
									mDeleteCallBack);
						}

					});
		}
		mDeleteDailog.show();
	}

	/**
	 * 添加商品数量
	 */
	@Override
	public void addGoodsNum(int parentPosition, int childPosition) {
		// Ignores the tap while an add or subtract request is pending; ChangeGoodsNumCallBack
		// clears the flag.
		if (!isAddOrSubCarCount) {
			isAddOrSubCarCount = true;
			mParentPos = parentPosition;
			mChildPos = childPosition;
			CartChildItem cartChildItem = mDatas.get(parentPosition)
					.getGoodsList().get(childPosition);
			mGoodsItemNum = cartChildItem.getQuantity();
			
			String standardId = cartChildItem.getGoodsStandardId();
			
			int leastNum = cartChildItem.getLeast_order_number();//起订数量
			int isOrderMultiple = cartChildItem.getIs_order_multiple();//是否多倍起订(0:否;1:是)
			// A missing or non-positive minimum order number is treated as 1.
			if (leastNum <= 0) {
				leastNum = 1;
			}
			// Example: quantity 6 with least_order_number 3 and is_order_multiple 1 gives 9; with
			// is_order_multiple 0 it gives 7.
			if (isOrderMultiple == 1) {//多倍起订
				mGoodsItemNum += leastNum;
			} else {
				mGoodsItemNum += 1;
			}
			
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", UserInfo.getInstance().getUserId());
			params.addBodyParameter("goodsId",
					cartChildItem.getGoodsId());
			params.addBodyParameter("quantity", mGoodsItemNum + "");
			params.addBodyParameter("sellerId", mDatas
					.get(parentPosition).getSellerId() + "");
			params.addBodyParameter("type", "1");
			
			// The minimum and the multiple flag are sent only in the multiple case.
			if (isOrderMultiple == 1) {//多倍起订
				params.addBodyParameter("least_order_number", leastNum + "");
				params.addBodyParameter("is_order_multiple", isOrderMultiple+"");
			} 
			
			if (!StringUtils.isEmpty(standardId)) {
				params.addBodyParameter("goodsStandardId", standardId);
			}
			mHttp.doPost(URLConstants.CART_COUNT_UPDATE, params, mChangeCallBack);
		}

	}

	/**
	 * 减少商品数量
	 */
	@Override
	public void subGoodsNum(int parentPosition, int childPosition) {
		// Same guard as addGoodsNum: a tap during a pending count update is dropped.
		if (!isAddOrSubCarCount) {
			isAddOrSubCarCount = true;
			mParentPos = parentPosition;
			mChildPos = childPosition;
			CartChildItem cartItemBean = mDatas.get(parentPosition)
					.getGoodsList().get(childPosition);
			mGoodsItemNum = cartItemBean.getQuantity();
			int leastNum = cartItemBean.getLeast_order_number();//起订数量
			int isOrderMultiple = cartItemBean.getIs_order_multiple();//是否多倍起订(0:否;1:是)
			
			if (leastNum <= 0) {
				leastNum = 1;
			}
			// Example: quantity 9 with least_order_number 3 and is_order_multiple 1 gives 6, while
			// quantity 3 gives 0, which falls below 1.
			if (isOrderMultiple == 1) {
				mGoodsItemNum -= leastNum;
			} else {
				mGoodsItemNum -= 1;
			}
			
			// Below 1 nothing is sent, and the flag is released here because no callback will run
			// to clear it; the row keeps its old quantity.
			if (mGoodsItemNum < 1) {
				mGoodsItemNum = 1;
				isAddOrSubCarCount = false;
			} else {
				
				String standardId = cartItemBean.getGoodsStandardId();
				
				RequestParams params = new RequestParams();
				params.addBodyParameter("userId", UserInfo.getInstance()
						.getUserId());
				params.addBodyParameter("goodsId", cartItemBean.getGoodsId());
				params.addBodyParameter("quantity", mGoodsItemNum + "");
				params.addBodyParameter("sellerId", mDatas
						.get(parentPosition).getSellerId() + "");
				params.addBodyParameter("type", "2");
				if (isOrderMultiple == 1) {//多倍起订
					params.addBodyParameter("least_order_number", leastNum + "");
					params.addBodyParameter("is_order_multiple", isOrderMultiple+"");
				} 
				if (!StringUtils.isEmpty(standardId)) {
					params.addBodyParameter("goodsStandardId", standardId);
				}
				mHttp.doPost(URLConstants.CART_COUNT_UPDATE, params,
						mChangeCallBack);
			}
		}

	}

	/**
	 * 选择条目
	 */
	
	private void selectGoodsItem(int type, String cartId) {
		// The type is remembered because SelectCartItemCallBack applies the change only after the
		// server answers; cartId is sent only for type 1, so the "0" passed by check-all is never
		// posted.
		mSelectType = type;
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserInfo.getInstance().getUserId());
		if (type == 1) {
			params.addBodyParameter("cartId", cartId);
		} 
		params.addBodyParameter("type", type + "");
		// A new callback per request, each reading mSelectType when it finishes.
		mHttp.doPost(URLConstants.SELECT_CAR_ITEM, params,
				new SelectCartItemCallBack());
	}

	@Override
	public void checkGoodsItem(View v, int parentPosition, int childPosition) {
		mParentPos = parentPosition;
		mChildPos = childPosition;
		CartChildItem cartChildItem = mDatas.get(parentPosition)
				.getGoodsList().get(childPosition);
		// The row's is_check is not changed here; SelectCartItemCallBack toggles it once the
		// server replies with data.
		selectGoodsItem(1, cartChildItem.getCartId());
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置全选按钮状态
	 * 
	 */
	private void setAllCheckIcon(boolean isAllCheck) {
		// The pressed drawable marks the all-checked state and the normal drawable marks any other
		// state.
		if (isAllCheck) {
			iv_check_all
					.setBackgroundResource(R.drawable.circle_select_pressed);
		} else {
			iv_check_all.setBackgroundResource(R.drawable.circle_select_normal);
		}
	}

	@Override
	public void companyPay(String sellerId) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserInfo.getInstance().getUserId());
		params.addBodyParameter("sellerId", sellerId);
		// Stored so that OrderHandlerCallBack forwards this seller as the "sellerId" extra to
		// OrderSubmitActivity.
		this.mSellerId = sellerId;
		mHttp.doPost(URLConstants.ORDER_SHOW, params, new OrderHandlerCallBack());
	}

	/**
	 * Unlike OrderHandlerCallBack, status 1 here opens the order screen with an empty "data" extra
	 * and no seller id, and status 2 gets no special handling.
	 */
	class OrderInfoHandlerCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(CartActivity.this,
					true, "正在提交...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			JSONObject orderObj = JSON.parseObject(responseInfo.result);
			int status = orderObj.getIntValue("status");
			String msgTip = orderObj.getString("msg");
			
			if (status == 1) {
				Intent intent = new Intent(CartActivity.this,
						OrderSubmitActivity.class);
				intent.putExtra("buyNow", false);
				intent.putExtra("data", "");
				startActivity(intent);
				
			} else if (status == 42170 || status == 42171 || status == 42172
					|| status == 42173) {
				LoginUtils.loginAgain(CartActivity.this, true);
			} else {
				ToastUtils.shortToast(CartActivity.this, msgTip);
			}
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}

	/**
	 * Full-screen popup that lists the sellers from mOrderCompanyList; its adapter's pay button
	 * calls companyPay. The list is read in the constructor, so it must be filled before the popup
	 * is created.
	 */
	class SelectCompanyPopWindow extends PopupWindow {
		private ListView companyListView;
		private View contentView = View.inflate(CartActivity.this,
				R.layout.popup_order_company, null);

		public SelectCompanyPopWindow() {
			setContentView(contentView);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setFocusable(true);
			setAnimationStyle(R.style.AnimBottom);
			// A semi-transparent black background sits behind the panel.
			setBackgroundDrawable(new ColorDrawable(0x88000000));
			// 设置点击pop外部是否会自动消失
			setOutsideTouchable(false);
			// 弹出输入法时平移窗体
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

			RelativeLayout pop_layout = (RelativeLayout) contentView
					.findViewById(R.id.popup_layout);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pop_layout
					.getLayoutParams();
			// The panel takes three fifths of the window height, with the division done first:
			// 1920 / 5 * 3 = 384 * 3 = 1152.
			params.height = BaseUtils.getWindowHeight(CartActivity.this) / 5 * 3;
			pop_layout.setLayoutParams(params);

			companyListView = (ListView) contentView
					.findViewById(R.id.lv_order_company);
			OrderCompanyListAdapter companyAdpater = new OrderCompanyListAdapter(
					CartActivity.this, mOrderCompanyList);
			companyListView.setAdapter(companyAdpater);
			companyAdpater.setOnPayClickListener(CartActivity.this);

			contentView.findViewById(R.id.tv_order_compay_close)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});

		}
	}

	/**
	 * 获取购物车列表回调
	 */
	class GetCartListCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(CartActivity.this,
					true, "正在加载...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			// The refresh ends on both success and failure, so the pull header never stays
			// spinning.
			prlvCarList.onRefreshComplete();// 标示下拉刷新完成
			initCarList(responseInfo.result);
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			// A failed load leaves mDatas and the views as they were, with no message.
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			prlvCarList.onRefreshComplete();// 标示下拉刷新完成
		}
	}

	/**
	 * 删除购物车商品回调
	 */

	class DeleteCarItemCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(CartActivity.this,
					true, "正在提交...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			JSONObject resultObject = JSON.parseObject(responseInfo.result);
			int status = resultObject.getIntValue("status");
			
			if (status == 1) {
				// Nothing is removed when a status 1 reply carries no data.
				JSONObject dataObj = resultObject.getJSONObject("data");
				if (!StringUtils.isEmpty(dataObj)) {
					String selectTotalPrice = dataObj.getString("selectTotalPrice");
					tv_vip_total_price.setText("¥" + selectTotalPrice);

					// Removes the child at the positions saved in deleteGoods; a seller group left
					// with no goods is removed too, and an emptied cart switches to the empty
					// view.
					mDatas.get(mParentPos).getGoodsList().remove(mChildPos);
					if (StringUtils.isEmpty(mDatas.get(mParentPos)
							.getGoodsList())) {
						mDatas.remove(mParentPos);
					}
					mAdapter.notifyDataSetChanged();

					if (StringUtils.isEmpty(mDatas)) {
						mDatas.clear();
						rl_empty_cart.setVisibility(View.VISIBLE);
						prlvCarList.setVisibility(View.GONE);
						mCarListView.setVisibility(View.GONE);
						fl_car_pay.setVisibility(View.GONE);
					}
				}

			} else if (status == 42170 || status == 42171 || status == 42172
					|| status == 42173) {
				LoginUtils.loginAgain(CartActivity.this, true);
			} else {
				ToastUtils.shortToast(CartActivity.this, "抱歉，删除失败");
			}
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}

	/**
	 * 修改购物车某个商品数量
	 */

	class ChangeGoodsNumCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(CartActivity.this,
					true, "正在提交...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			JSONObject resultObject = JSON.parseObject(responseInfo.result);
			int status = resultObject.getIntValue("status");
			String msg = resultObject.getString("msg");
			if (status == 1) {
				// When CarUtils.isCarCheckItemOverSku(mDatas, false) is true, the whole cart is
				// reloaded instead of patched; it checks the local rows, which still hold the old
				// quantity at this point.
				if(CarUtils.isCarCheckItemOverSku(mDatas, false)){
					getCarList();
				} else {
					JSONObject dataObj = resultObject.getJSONObject("data");

					// Writes the sent quantity into the saved row; for editGoodsNum this is the
					// typed value.
					mDatas.get(mParentPos).getGoodsList().get(mChildPos)
							.setQuantity(mGoodsItemNum);
					mAdapter.notifyDataSetChanged();

					// A success without data leaves the total unchanged.
					if (!StringUtils.isEmpty(dataObj)) {
						String vipTotalPrice = dataObj.getString("selectTotalPrice");
						tv_vip_total_price.setText("¥" + vipTotalPrice);
					}
				}
			} else if (status == 42170 || status == 42171 || status == 42172
					|| status == 42173) {
				LoginUtils.loginAgain(CartActivity.this, true);
			} else {
				ToastUtils.shortToast(CartActivity.this, msg);
			}
			// Cleared on every reply, including re-login and error toasts, so the plus and minus
			// buttons work again.
			isAddOrSubCarCount = false;
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			isAddOrSubCarCount = false;
		}
	}

	/**
	 * 选择/全选/全不选购物车中商品回调
	 */

	class SelectCartItemCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(CartActivity.this,
					true, "正在提交...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			JSONObject resultObj = JSON.parseObject(responseInfo.result);
			int status = resultObj.getIntValue("status");
			String msgTip = resultObj.getString("msg");

			if (status == 1) {
				JSONObject dataObj = resultObj.getJSONObject("data");
				if (!StringUtils.isEmpty(dataObj)) {
					String selectTotalPrice = dataObj
							.getString("selectTotalPrice");
					tv_vip_total_price.setText("¥" + selectTotalPrice);

					// Type 1 flips the saved row's local flag, because the request carries only
					// the cart id and no target state.
					if (mSelectType == 1) { // 选择了某个商品
						CartChildItem cartChildItem = mDatas.get(
								mParentPos).getGoodsList().get(mChildPos);
						if (cartChildItem.isIs_check()) {
							cartChildItem.setIs_check(false);
						} else {
							cartChildItem.setIs_check(true);
						}
					} else if (mSelectType == 2) { // 全选
						CarUtils.setAllOrNoneCheck(mDatas, true);
					} else if (mSelectType == 3) { // 全部不选
						CarUtils.setAllOrNoneCheck(mDatas, false);
					}

					mAdapter.notifyDataSetChanged();
					setAllCheckIcon(CarUtils.showAllCheck(mDatas));
				}

			} else if (status == 42170 || status == 42171 || status == 42172
					|| status == 42173) {
				LoginUtils.loginAgain(CartActivity.this, true);
			} else {
				ToastUtils.shortToast(CartActivity.this, msgTip);
			}
			// Check-all is re-enabled whatever the status.
			isCanCheck = true;
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			super.onFailure(arg0, arg1);
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			isCanCheck = true;
		}
	}

	/**
	 * 获取订单信息回调
	 */

	class OrderHandlerCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(CartActivity.this,
					true, "正在加载...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			JSONObject resultObj = JSON.parseObject(responseInfo.result);
			int status = resultObj.getIntValue("status");
			String msg = resultObj.getString("msg");
			// Status 1 opens the order screen with the raw data string, and an empty data string
			// shows a toast instead.
			if (status == 1) { // 单个商家
				String data = resultObj.getString("data");
				if (!StringUtils.isEmpty(data)) {
					// The popup is open only when this order came from a seller's pay button, so
					// it is closed first.
					if (companyPopWindow != null)
						companyPopWindow.dismiss();
					Intent affirmIntent = new Intent(CartActivity.this,
							OrderSubmitActivity.class);
					affirmIntent.putExtra("buyNow", false);
					// Empty for a plain checkout, and the chosen seller's id after companyPay.
					affirmIntent.putExtra("sellerId", mSellerId);
					affirmIntent.putExtra("data", data);
					startActivity(affirmIntent);
				} else {
					Utils.toast(CartActivity.this, "订单有误");
				}

			} else if (status == 2) { // 多商家
				// For status 2, data is parsed into OrderCompanyBean objects, and the popup
				// appears at the bottom of rl_root only when that list is not empty; otherwise
				// nothing is shown.
				mOrderCompanyList = new ArrayList<OrderCompanyBean>();
				String dataResult = resultObj.getString("data");
				if (!StringUtils.isEmpty(dataResult)) {
					mOrderCompanyList = JSON.parseArray(dataResult,
							OrderCompanyBean.class);

					if (!StringUtils.isEmpty(mOrderCompanyList)) {
						companyPopWindow = new SelectCompanyPopWindow();
						companyPopWindow.showAtLocation(rl_root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}
			} else if (status == 42170 || status == 42171 || status == 42172
					|| status == 42173) {
				LoginUtils.loginAgain(CartActivity.this, true);
			} else {
				Utils.toast(CartActivity.this, msg);
			}
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			// A failure only closes the loading dialog, and mSellerId keeps its value until the
			// next onResume or checkout.
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}

	}

}
