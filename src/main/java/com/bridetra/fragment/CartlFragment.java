/*
 * Shows the signed-in user's shopping cart as seller groups of goods rows, and keeps it in step
 * with a server through a set of HTTP callbacks. Each user action (select one, select all, change
 * quantity, delete, check out) posts a request and first records in fields which row or mode it
 * concerns. The matching callback reads those fields back, patches the shared list mDatas,
 * refreshes the adapter and shows the selected total that the server returns. The whole list is
 * fetched again on each resume and on pull-to-refresh. Checkout asks the server for order data,
 * then either opens order submission directly or first shows a seller chooser popup whose pay tap
 * repeats the request for one seller.
 */
package com.bridetra.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.MainActivity;
import com.bridetra.activity.address.AddressAddActivity;
import com.bridetra.activity.goods.GoodsDetailActivity;
import com.bridetra.activity.order.OrderSubmitActivity;
import com.bridetra.adapter.list.CartListAdapter;
import com.bridetra.adapter.list.OrderCompanyListAdapter;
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
import com.windwolf.fg.IFGFragmentListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click handler for its own buttons, the cart adapter's row listener and the pay
 * listener of the seller popup's adapter, so all three feed the same position and seller fields.
 */
public class CartlFragment extends BaseFragment implements View.OnClickListener, 
																		CartListAdapter.IOnCartListAdapterListener, OrderCompanyListAdapter.OnPayClickListener {

	private ListView mCarListView;
	private RelativeLayout rl_empty_cart, rl_root;
	private CartListAdapter mAdapter;
	/**
	 * Static and public, so the list can be reached outside this instance; the adapter is built on
	 * this same list object, so rows are changed in place with clear, add and remove followed by
	 * notifyDataSetChanged rather than by assigning a new list.
	 */
	public static List<CartItem> mDatas;
	private Button btn_buy, btn_go_around;
	private View view;
	private boolean isFromDetail;
	private FrameLayout fl_car_pay;
	private RelativeLayout rl_check_all;
	private ImageView iv_check_all;
	private PullToRefreshListView prlvCarList;
	private TextView tv_vip_total_price;
	private Titlebar mTitlebar;
	/**
	 * Shared by all callbacks: each onStart stores a fresh dialog here, so a dismiss only reaches
	 * the dialog of the most recent request that started.
	 */
	private CustomDialog mLoadingDailog = null;
	private Dialog mDeleteDailog;
	/**
	 * Set by every row action before its request and read by the callback when the reply arrives,
	 * so they must still point at the same row then.
	 */
	private int mParentPos, mChildPos;		//点击item的父布局和子布局位置
	/**
	 * Holds 1, 2 or 3 as in selectGoodsItem; SelectCartItemCallBack reads it to decide whether to
	 * toggle one row or set every row.
	 */
	private int mSelectType = 0;							//全选、不选、单选的类型
	/**
	 * Holds the quantity that was posted, so ChangeGoodsNumCallBack can write it into the row on
	 * success.
	 */
	private int mGoodsItemNum = 0;					//每个商品item的数量
	/**
	 * Last known select-all state; onClick recomputes it from the list and keeps the previous
	 * value when neither helper matches.
	 */
	private boolean isCheckall = false;
	/**
	 * Cleared while a select request is in flight, so repeated taps on select all send only one
	 * request; SelectCartItemCallBack sets it back on every outcome.
	 */
	private boolean isCanCheck = true;
	/**
	 * Filled from a status 2 checkout reply before SelectCompanyPopWindow is built, since the
	 * popup's constructor hands this list to its adapter.
	 */
	private List<OrderCompanyBean> mOrderCompanyList;
	private AlertDialog mEditNumDailog;
	private GetCartListCallBack mGetCartCallBack;
	private DeleteCarItemCallBack mDeleteCallBack;
	/**
	 * Kept so that a later status 1 checkout reply can close the popup before opening order
	 * submission.
	 */
	private SelectCompanyPopWindow companyPopWindow;
	private ChangeGoodsNumCallBack mChangeCallBack;
	/**
	 * Reset to empty on resume and by getOrderInfo, set by companyPay, and passed to
	 * OrderSubmitActivity by OrderHandlerCallBack.
	 */
	private String mSellerId;				//卖家id (在订单确认的时候使用)
	//数量修改请求未返回前，忽略新的加减操作
	private boolean isAddOrSubCarCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs in onCreate so the adapter and the reusable callbacks exist before onCreateView
		// binds the adapter to the list view.
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears any seller left over from an earlier popup pay, so a later plain checkout is not
		// tagged with it.
		mSellerId = "";
		IFGFragmentListener mListener = MainActivity.getInstance().getPopBackListener();
		// Lets the host's pop-back listener react to this resume; the call is skipped when no
		// listener is set.
		if (mListener != null) {
			mListener.onResume();
		}
		//每次回来都重新请求购物车数据
		boolean is_login = UserInfo.getInstance().isLogin();
		if (is_login) {
			getCarList();
		} else {
			// Signed out: only the empty-cart view stays visible and no request is made.
			rl_empty_cart.setVisibility(View.VISIBLE);
			prlvCarList.setVisibility(View.GONE);
			mCarListView.setVisibility(View.GONE);
			fl_car_pay.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Creates the HTTP helper, the list and its adapter, and one reusable instance of each fixed
	 * callback; the select and order callbacks are instead created per request.
	 */
	private void initData() {
		mHttp = new MyHttpUtils(this.getActivity()); 
		mDatas = new ArrayList<CartItem>();
		mAdapter = new CartListAdapter(this.getActivity(), mDatas);
		mAdapter.setListener(this);
		mGetCartCallBack = new GetCartListCallBack();
		mDeleteCallBack = new DeleteCarItemCallBack();
		mChangeCallBack = new ChangeGoodsNumCallBack();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		// The inflated view is cached across view recreation, so lookups and listeners are set up
		// once. On a later call the view is detached from its old parent, because a view can have
		// only one parent and adding it again would throw.
		if(view == null) {
			view = inflater.inflate(R.layout.fragment_cart, null);
			rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
			mTitlebar = (Titlebar) view.findViewById(R.id.titlebar);
			mTitlebar.setTitle("购物车");
			// The back icon is shown only when isFromDetail is true; this is the only place the
			// flag is read.
			if (isFromDetail) {
				mTitlebar.showBackIcon(true);
			} else {
				mTitlebar.showBackIcon(false);
			}
			rl_check_all = (RelativeLayout) view.findViewById(R.id.rl_check_all);
			iv_check_all = (ImageView) view.findViewById(R.id.iv_check_all);
			rl_empty_cart = (RelativeLayout) view.findViewById(R.id.rl_empty_cart);
			fl_car_pay = (FrameLayout) view.findViewById(R.id.fl_car_pay);
			tv_vip_total_price = (TextView) view.findViewById(R.id.tv_vip_total_price);
			btn_buy = (Button) view.findViewById(R.id.btn_buy);
			btn_buy.setOnClickListener(this);
			rl_check_all.setOnClickListener(this);
			prlvCarList = (PullToRefreshListView) view.findViewById(R.id.cart_listview);
			mCarListView = prlvCarList.getRefreshableView();
			// 设置下拉
			prlvCarList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mCarListView.setAdapter(mAdapter);
			prlvCarList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					getCarList();
				}
			});
			btn_go_around = (Button) view.findViewById(R.id.btn_go_around);
			btn_go_around.setOnClickListener(this);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();  
	        if (parent != null) {  
	            parent.removeView(view);  
	        }
		}
		
		
		return view;
	}
	
	/**
	 * Appends the user id directly to the cart URL and issues a GET; the reply reaches initCarList
	 * through GetCartListCallBack.
	 */
	private void getCarList() {
		String url = URLConstants.CART_URL;
    	boolean is_login = UserInfo.getInstance().isLogin();
		if (is_login) {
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
	 * Rebuilds mDatas from the reply. With status 1 and a non-empty agentList, the list is cleared
	 * and refilled seller by seller with each seller's goods, while an empty agentList shows the
	 * empty state. The total comes from the server's selectTotalPrice, not from summing rows. Any
	 * status other than 1 and the four login-error codes changes nothing.
	 */
	private void initCarList(String jsonStr) {
		JSONObject resultObj = JSON.parseObject(jsonStr);
		int status = resultObj.getIntValue("status");
		if (status == 1) {
			JSONObject dataObj = resultObj.getJSONObject("data");
			JSONArray goods_array = dataObj.getJSONArray("agentList");
			if (!StringUtils.isEmpty(goods_array)) {
				// Cleared only once a non-empty reply is in hand, so the old rows stay on screen
				// until replacement data exists.
				mDatas.clear();
				rl_empty_cart.setVisibility(View.GONE);
				prlvCarList.setVisibility(View.VISIBLE);
				mCarListView.setVisibility(View.VISIBLE);
				fl_car_pay.setVisibility(View.VISIBLE);
				for (int i = 0; i < goods_array.size(); i++) {
					CartItem cartItem = new CartItem();
					JSONObject cartObj = goods_array.getJSONObject(i);
					cartItem.setCompanyName(cartObj.getString("companyName"));
					cartItem.setUserId(cartObj.getString("userId"));
					cartItem.setSellerId(cartObj.getString("sellerId"));
					List<CartChildItem> goodList = new ArrayList<CartChildItem>();
					JSONArray goodListArray = cartObj.getJSONArray("goods");
					// A seller with no goods array still gets a group, with an empty goods list.
					if (!StringUtils.isEmpty(goodListArray)) {
						for (int j = 0; j < goodListArray.size(); j++) {
							CartChildItem childItem = new CartChildItem();
							JSONObject listObj = goodListArray.getJSONObject(j);
							childItem.setCartId(listObj.getString("cartId"));
							childItem.setGoodsId(listObj.getString("goodsId"));
							childItem.setGoodsImage(listObj.getString("goodsImage"));
							childItem.setGoodsName(listObj.getString("goodsName"));
							boolean check = listObj.getBoolean("is_check");
							childItem.setIs_check(check);
							childItem.setPrice(listObj.getString("price"));
							childItem.setQuantity(listObj.getIntValue("quantity"));
							childItem.setOverSku(listObj.getIntValue("overSku"));
							childItem.setGoodsAgentSku(listObj.getIntValue("goodsAgentSku"));
							childItem.setGoodsAgentStatus(listObj.getIntValue("goodsAgentStatus"));
							childItem.setGoodsStandardId(listObj.getString("goodsStandardId"));
							childItem.setGoodsStandardName(listObj.getString("goodsStandardName"));
							childItem.setIs_order_multiple(listObj.getIntValue("is_order_multiple"));
							childItem.setLeast_order_number(listObj.getIntValue("least_order_number"));
							childItem.setSour_order_multiple(listObj.getIntValue("sour_order_multiple"));
							goodList.add(childItem);
						}
					}
					cartItem.setGoodsList(goodList);
					mDatas.add(cartItem);
				}
				mAdapter.notifyDataSetChanged();
				//获取选中商品总价
				String vipTotalPrice = dataObj.getString("selectTotalPrice");
				tv_vip_total_price.setText("¥"+vipTotalPrice);
				// The select-all icon follows the check flags just loaded.
				boolean isAllCheck = CarUtils.showAllCheck(mDatas);
				setAllCheckIcon(isAllCheck);
			} else {
				rl_empty_cart.setVisibility(View.VISIBLE);
				prlvCarList.setVisibility(View.GONE);
				mCarListView.setVisibility(View.GONE);
				fl_car_pay.setVisibility(View.GONE);
				mDatas.clear();
				mAdapter.notifyDataSetChanged();
			}
		}  else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
			//登陆异常
			LoginUtils.loginAgain(getActivity(), true);
		}
	}
	
	/**
	 * Reads goods_price, a different key from the selectTotalPrice used elsewhere, and only
	 * updates the price label.
	 */
	public void showGoodTotalPriceAndPay(JSONObject totalObject) {
		String vipTotalPrice = totalObject.getString("goods_price");
		tv_vip_total_price.setText("¥"+vipTotalPrice);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_buy: 
				// 如果 点击选中 跳转到 确认订单
				// 否则,提示：您还没有选中宝贝哦！
				boolean isNoneCheck = CarUtils.isNoneCheck(mDatas);
				if (isNoneCheck) {
					boolean isOverSku = CarUtils.isCarCheckItemOverSku(mDatas, true);
					if (!isOverSku) {
						getOrderInfo();
					} else {
						Utils.toast(getActivity(), "当前库存不足，请修改购买数量");
					}
				} else {
					Utils.toast(getActivity(), "您还没有选中宝贝哦！");
				}
				break;
			case R.id.btn_go_around:
				// Asks the host activity, by broadcast, to switch to the home tab; the tab's view
				// id travels as the vid extra.
				Intent intent = new Intent("com.bridetra.activity.MainActivity.action.changeview");
				intent.putExtra("vid", R.id.tab_home);
				getActivity().sendBroadcast(intent);
				break;
			case R.id.rl_check_all: 
				//全选
				if (isCanCheck) {
					// If isAllCheck reports that every row is checked, isCheckall becomes true and
					// the tap sends type 3 to clear all; otherwise it sends type 2 to select all.
					// If neither helper matches, the previous value is kept.
					if (CarUtils.isNoneOrMoreCheck(mDatas)) {
						isCheckall = false;
					}
					if (CarUtils.isAllCheck(mDatas)) {
						isCheckall = true;
					}
					// Blocks further taps until SelectCartItemCallBack finishes; the icon is
					// switched now, before the reply, and is recomputed from the list on success.
					isCanCheck = false;
					if (isCheckall) {
						// 全不选
						iv_check_all.setBackgroundResource(R.drawable.circle_select_normal);
						selectGoodsItem(3, "0");
					} else {
						// 全选
						iv_check_all.setBackgroundResource(R.drawable.circle_select_pressed);
						selectGoodsItem(2, "0");
					}
				}
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * 商品选择、全选、不全选提交
	 * @param type	1单个商品选择、2全选、3全不选
	 * @param cartId	cartId 如果type为1时传
	 */
	private void selectGoodsItem(int type, String cartId) {
		// Saved so the callback knows how to update local flags. The cartId argument is sent only
		// for type 1, so the "0" passed for types 2 and 3 is never posted.
		mSelectType = type;
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserInfo.getInstance().getUserId());
		if (type == 1) {
			params.addBodyParameter("cartId", cartId);
		} 
		params.addBodyParameter("type", type+"");
		
		// Select requests get a new callback object each time, unlike the quantity and delete
		// requests.
		mHttp.doPost(URLConstants.SELECT_CAR_ITEM, params, new SelectCartItemCallBack());
	}
	
	@Override
	public void showGoodsDetail(int parentPosition, int childPosition) {
		//跳转到商品详情
		Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
		// Looks up the row by the adapter's positions; when Utils.isNull flags the goods id, no
		// screen opens.
		CartChildItem cartChildItem = mDatas.get(parentPosition).getGoodsList().get(childPosition);
		String goodsId = cartChildItem.getGoodsId();
		if (!Utils.isNull(goodsId)) {
			intent.putExtra("goods_id", goodsId);
			startActivity(intent);
		}
	}

	@Override
	public void editGoodsNum(int parentPosition, int childPosition) {
		// A new dialog is built on every call; the positions are stored for the shared quantity
		// callback.
		mParentPos = parentPosition;
		mChildPos = childPosition;
		final CartChildItem cartChildItem = mDatas.get(parentPosition).getGoodsList().get(childPosition);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = View.inflate(getActivity(), R.layout.dlg_goods_num_edit, null);
		final EditText et_num = (EditText) view.findViewById(R.id.et_goods_num);
		final int tempQuantity = cartChildItem.getQuantity();
		et_num.setText(tempQuantity+"");
		et_num.setSelection(et_num.length());
		// onTextChanged caps the value at goodsAgentSku: with stock 10, typing 12 gives 10 plus a
		// toast. afterTextChanged clears a lone 0 and drops a leading zero, so 05 becomes 5. Each
		// setText fires the watcher again, and the rewritten text passes the checks, so the
		// rewriting stops.
		et_num.addTextChangedListener(new TextWatcher(){
			//每个被改变后的字符回调一次这个方法
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String numStr = et_num.getText().toString().trim();
				if (!StringUtils.isEmpty(numStr)) {
					int num = Integer.parseInt(numStr);
					int goodsAgentSku = cartChildItem.getGoodsAgentSku();
					if (num > goodsAgentSku) {
						et_num.setText(goodsAgentSku+"");
						Utils.toast(getActivity(), "亲，库存不足了");
						et_num.setSelection(et_num.getText().toString().trim().length());
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			/**
			 * 如果 只输入0，就会自动清除掉 没有任何内容
			 * 如果0在前面，去掉开头的0
			 * 如果1后面有0，不清除
			 */
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() == 1){
					if (s.toString().equals("0")) {
						et_num.setText("");
					}
				} else if(s.length() > 1) {
					String str = s.toString();    
					if(str.startsWith("0")){
					      // Only the first character is removed per pass, but setText re-runs this
					      // method, so 005 becomes 05 and then 5.
					      str = str.substring(str.indexOf("0") + 1); 
					      et_num.setText(str);
					}  
				}
			}
		});
		
		
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String numStr = et_num.getText().toString();
				if (StringUtils.isEmpty(numStr)) {
					ToastUtils.shortToast(getActivity(), R.string.good_no_number);
				} else {
					// Type example: with a stored quantity of 3, entering 3 or 5 posts type 1 and
					// entering 2 posts type 2. This path sends no minimum-order fields, unlike the
					// plus and minus buttons.
					mGoodsItemNum = Integer.valueOf(numStr);
					//1 增加、2 减少
					String type;
					if (tempQuantity <= mGoodsItemNum) {
						type = "1";
					} else {
						type = "2";
					}
					String standardId = cartChildItem.getGoodsStandardId();
					//请求网络
					RequestParams params = new RequestParams();
					params.addBodyParameter("userId", UserInfo.getInstance().getUserId());
					params.addBodyParameter("goodsId", cartChildItem.getGoodsId());
					params.addBodyParameter("quantity", mGoodsItemNum+"");
					params.addBodyParameter("sellerId", mDatas.get(mParentPos).getSellerId()+"");
					params.addBodyParameter("type", type);
					if (!StringUtils.isEmpty(standardId)) {
						params.addBodyParameter("goodsStandardId", standardId);
					}
					// The dialog closes at once; the row changes only when ChangeGoodsNumCallBack
					// reports success. This path does not set isAddOrSubCarCount, though the
					// callback clears it.
					mHttp.doPost(URLConstants.CART_COUNT_UPDATE, params, mChangeCallBack);
					mEditNumDailog.dismiss();
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditNumDailog.dismiss();
			}
		});
		ImageView btn_add = (ImageView) view.findViewById(R.id.btn_add);
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String numStr = et_num.getText().toString();
				int num = 0;
				if (!StringUtils.isEmpty(numStr)) {
					num = Integer.valueOf(numStr);
				}
				// An empty field counts as 0, so plus gives 1; plus does not cap the value, but
				// onTextChanged caps it at stock.
				et_num.setText(++num+"");
				et_num.setSelection(et_num.length());
			}
		});
		ImageView btn_sub = (ImageView) view.findViewById(R.id.btn_sub);
		btn_sub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String numStr = et_num.getText().toString();
				int num = 0;
				if (!StringUtils.isEmpty(numStr)) {
					num = Integer.valueOf(numStr);
				}
				// Minus stops at 1 for a positive value; from an empty field num is 0, so 0 is
				// written and afterTextChanged clears the field back to empty.
				if (num > 1) {
					num--;
				} 
				et_num.setText(num+"");
				et_num.setSelection(et_num.length());
			}
		});
		mEditNumDailog = builder.create();
		// setView with zero spacing places the custom content without the dialog's default
		// padding.
		mEditNumDailog.setView(view, 0, 0, 0, 0);
		mEditNumDailog.show();
	}
	
	@Override
	public void deleteGoods(int parentPosition, int childPosition) {
		mParentPos = parentPosition;
		mChildPos = childPosition;
		// The dialog is made once and reused; its click handler reads mParentPos and mChildPos
		// when clicked, not when built, so it removes the row chosen by the latest call.
		if (mDeleteDailog == null) {
			mDeleteDailog = DialogUtils.getDeleteDialog(getActivity(), getString(R.string.dlg_delete_cart), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDeleteDailog.dismiss();
					//请求网络删除
					CartChildItem cartChildItem = mDatas.get(mParentPos).getGoodsList().get(mChildPos);
					String cartId = cartChildItem.getCartId();
					RequestParams params = new RequestParams();
					params.addBodyParameter("userId", UserInfo.getInstance().getUserId());
					params.addBodyParameter("cartId", cartId);
					mHttp.doPost(URLConstants.CART_ITEM_DELETE, params, mDeleteCallBack);
				}
			});
		}
		mDeleteDailog.show();
	}

	@Override
	public void addGoodsNum(int parentPosition, int childPosition) {
		// Ignores taps while a quantity request is pending; ChangeGoodsNumCallBack clears the flag
		// on success and on failure.
		if (!isAddOrSubCarCount) {
			isAddOrSubCarCount = true;
			mParentPos = parentPosition;
			mChildPos = childPosition;
			CartChildItem cartChildItem = mDatas.get(parentPosition).getGoodsList().get(childPosition);
			mGoodsItemNum = cartChildItem.getQuantity();
			int leastNum = cartChildItem.getLeast_order_number();
			int isOrderMultiple = cartChildItem.getIs_order_multiple();//是否起订购 1起订购
			// Example: quantity 3, least_order_number 5 and is_order_multiple 1 give 8; with
			// is_order_multiple 0 they give 4. A minimum of 0 or less counts as 1.
			if (leastNum <= 0) {
				leastNum = 1;
			}
			if (isOrderMultiple == 1) {
				mGoodsItemNum += leastNum;
			} else {
				mGoodsItemNum += 1;
			}
			String standardId = cartChildItem.getGoodsStandardId();
			//请求网络
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", UserInfo.getInstance().getUserId());
			params.addBodyParameter("goodsId", cartChildItem.getGoodsId());
			params.addBodyParameter("quantity", mGoodsItemNum+"");
			params.addBodyParameter("sellerId", mDatas.get(parentPosition).getSellerId()+"");
			params.addBodyParameter("type", "1");
			// Minimum-order fields are sent only for goods that step by the minimum.
			if (isOrderMultiple == 1) {
				params.addBodyParameter("least_order_number", leastNum+"");
				params.addBodyParameter("is_order_multiple", isOrderMultiple+"");
			}
			if (!StringUtils.isEmpty(standardId)) {
				params.addBodyParameter("goodsStandardId", standardId);
			}
			mHttp.doPost(URLConstants.CART_COUNT_UPDATE, params, mChangeCallBack);
		}
	}

	@Override
	public void subGoodsNum(int parentPosition, int childPosition) {
		if (!isAddOrSubCarCount) {
			isAddOrSubCarCount = true;
			mParentPos = parentPosition;
			mChildPos = childPosition;
			CartChildItem cartItemBean = mDatas.get(parentPosition).getGoodsList().get(childPosition);
			mGoodsItemNum = cartItemBean.getQuantity();
			int leastNum = cartItemBean.getLeast_order_number();
			int isOrderMultiple = cartItemBean.getIs_order_multiple();//是否起订购 1起订购
			if (leastNum <= 0) {
				leastNum = 1;
			}
			// Example: quantity 3, minimum 5 and stepping by the minimum give -2, which is raised
			// to 1, and no request is sent. The flag is cleared here because no callback will run.
			// Quantity 2 without the step rule posts 1.
			if (isOrderMultiple == 1) {
				mGoodsItemNum -= leastNum;
			} else {
				mGoodsItemNum -= 1;
			}
			if (mGoodsItemNum < 1) {
				mGoodsItemNum = 1;
				isAddOrSubCarCount = false;
			} else {
				String standardId = cartItemBean.getGoodsStandardId();
				//请求网络
				RequestParams params = new RequestParams();
				params.addBodyParameter("userId", UserInfo.getInstance().getUserId());
				params.addBodyParameter("goodsId", cartItemBean.getGoodsId());
				params.addBodyParameter("quantity", mGoodsItemNum+"");
				params.addBodyParameter("sellerId", mDatas.get(parentPosition).getSellerId()+"");
				params.addBodyParameter("type", "2");
				if (isOrderMultiple == 1) {
					params.addBodyParameter("least_order_number", leastNum+"");
					params.addBodyParameter("is_order_multiple", isOrderMultiple+"");
				}
				if (!StringUtils.isEmpty(standardId)) {
					params.addBodyParameter("goodsStandardId", standardId);
				}
				mHttp.doPost(URLConstants.CART_COUNT_UPDATE, params, mChangeCallBack);
			}
		}
	}

	//选择购物车item回调(type=1表示：单个商品选中)
	@Override
	public void checkGoodsItem(View view, int parentPosition, int childPosition) {
		mParentPos = parentPosition;
		mChildPos = childPosition;
		// Type 1 selection; the reply toggles this row's local flag.
		CartChildItem cartChildItem = mDatas.get(parentPosition).getGoodsList().get(childPosition);
		String cartId = cartChildItem.getCartId();
		selectGoodsItem(1, cartId);
	}
	
	private void setAllCheckIcon(boolean isAllCheck) {
		if (isAllCheck) {
			iv_check_all.setBackgroundResource(R.drawable.circle_select_pressed);
		} else {
			iv_check_all.setBackgroundResource(R.drawable.circle_select_normal);
		}
	}
	
	/**
	 * Requests order data for the checked rows; OrderHandlerCallBack then chooses between opening
	 * order submission and showing the seller chooser.
	 */
	private void getOrderInfo() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserInfo.getInstance().getUserId());
		// A plain checkout: no seller from an earlier pay tap in the seller popup.
		mSellerId = "";
		mHttp.doPost(URLConstants.ORDER_SHOW, params, new OrderHandlerCallBack());
	}
	
	/**
	 * 显示选择公司弹出框后 再去请求网络
	 */
	@Override
	public void companyPay(String sellerId) {
		// Called from the seller popup. It repeats the order request for one seller and stores
		// that seller so the status 1 reply passes it on.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserInfo.getInstance().getUserId());
		params.addBodyParameter("sellerId", sellerId);
		mSellerId = sellerId;
		mHttp.doPost(URLConstants.ORDER_SHOW, params, new OrderHandlerCallBack());
	}
	
	/**
	 * Shows a loading dialog while fetching. On either outcome it dismisses the dialog and ends
	 * the pull-to-refresh indicator, and only a success hands the body to initCarList.
	 */
	class GetCartListCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(CartlFragment.this.getActivity(), true, "正在加载...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			// Stops the pull indicator before parsing, so the indicator ends whatever the body
			// holds.
			prlvCarList.onRefreshComplete();
			initCarList(responseInfo.result);
		}

		@Override
		public void onFailure(HttpException exception, String message) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			prlvCarList.onRefreshComplete();
		}
		
		
		
	}
	
	/**
	 * On status 1 with data, sets the total, changes the local check flags according to
	 * mSelectType and recomputes the select-all icon. Other statuses lead to re-login or a toast
	 * of the server message.
	 */
	class SelectCartItemCallBack extends MyHttpCallback {
		@Override
	    public void onStart() {
	    	mLoadingDailog = CustomDialog.createDialog(CartlFragment.this.getActivity(), true, "正在提交...");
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
			    	//设置总价、
			    	String selectTotalPrice = dataObj.getString("selectTotalPrice");
			    	tv_vip_total_price.setText("¥" + selectTotalPrice);
			    	//改变选中状态
			    	if (mSelectType == 1) {
			    		CartChildItem cartChildItem = mDatas.get(mParentPos).getGoodsList().get(mChildPos);
			    		if (cartChildItem.isIs_check()) {
			    			cartChildItem.setIs_check(false);
			    		} else {
			    			cartChildItem.setIs_check(true);
			    		}
			    	} else if (mSelectType == 2) {
			    		//全选
			    		CarUtils.setAllOrNoneCheck(mDatas, true);
				    } else if (mSelectType == 3) {
				    	//全不选
				    	CarUtils.setAllOrNoneCheck(mDatas, false);
				    }
			    	mAdapter.notifyDataSetChanged();
					boolean isAllCheck = CarUtils.showAllCheck(mDatas);
					setAllCheckIcon(isAllCheck);
				} 
	    	} else if(status == 42170 || status == 42171 || status == 42172 || status == 42173) {
	    		//登陆异常
	    		LoginUtils.loginAgain(getActivity(), true);
	    	} else {
	    		ToastUtils.shortToast(getActivity(), msgTip);
	    	}
	    	// Re-enables select all whatever the status; onFailure does the same.
	    	isCanCheck = true;
	    }
		
		@Override
		public void onFailure(HttpException exception, String message) {
			super.onFailure(exception, message);
			if (mLoadingDailog != null) {
	    		mLoadingDailog.dismiss();
	    	}
			isCanCheck = true;
		}
		
	}
	
	
	/**
	 * 显示所选择的公司弹出框
	 */
	class SelectCompanyPopWindow extends PopupWindow {
		private View contentView;
		private ListView companyListView;
		
		/**
		 * Built anew for each status 2 reply from mOrderCompanyList; the fragment is the pay
		 * listener, so a pay tap lands in companyPay.
		 */
		public SelectCompanyPopWindow() {
			contentView = View.inflate(getActivity(), R.layout.popup_order_company, null);
			
			setContentView(contentView);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A full-screen, focusable window with a translucent dim background; outside touches
			// do not close it, only the close view does.
			setFocusable(true);
			setAnimationStyle(R.style.AnimBottom);
			setBackgroundDrawable(new ColorDrawable(0x88000000));
			setOutsideTouchable(false);
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			
			RelativeLayout pop_layout = (RelativeLayout) contentView.findViewById(R.id.popup_layout);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pop_layout.getLayoutParams();
			// The panel is three fifths of the window height, with the division done first: 1920 /
			// 5 = 384, times 3 = 1152.
			params.height = BaseUtils.getWindowHeight(getActivity()) / 5 * 3;
			pop_layout.setLayoutParams(params);
			
			companyListView = (ListView) contentView.findViewById(R.id.lv_order_company);
			OrderCompanyListAdapter companyAdpater = new OrderCompanyListAdapter(getActivity(), mOrderCompanyList);
			companyListView.setAdapter(companyAdpater);
			companyAdpater.setOnPayClickListener(CartlFragment.this);
			contentView.findViewById(R.id.tv_order_compay_close).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
		}
	}
	
	/**
	 * Applies a quantity-change reply and clears isAddOrSubCarCount on success and on failure, so
	 * the next plus or minus is accepted.
	 */
	class ChangeGoodsNumCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(CartlFragment.this.getActivity(), true, "正在提交...");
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
				//成功
				boolean isOverSku = CarUtils.isCarCheckItemOverSku(mDatas, false);
				if (isOverSku) {
					getCarList();
				} else {
					JSONObject dataObj = resultObject.getJSONObject("data");
					// Uses the position and quantity that were stored before the request.
					CartChildItem cartChildItem = mDatas.get(mParentPos).getGoodsList().get(mChildPos);
					cartChildItem.setQuantity(mGoodsItemNum);
					mAdapter.notifyDataSetChanged();
					// A success without data leaves the total unchanged.
					if (!StringUtils.isEmpty(dataObj)) {
						String vipTotalPrice = dataObj.getString("selectTotalPrice");
						tv_vip_total_price.setText("¥"+vipTotalPrice);
					}
				}
			} else if(status == 42170 || status == 42171 || status == 42172 || status == 42173) {
				//登陆异常
				LoginUtils.loginAgain(getActivity(), true);
			} else {
				ToastUtils.shortToast(getActivity(), msg);
			} 
			isAddOrSubCarCount = false;
		}

		@Override
		public void onFailure(HttpException exception, String message) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			isAddOrSubCarCount = false;
		}
	}
	
	/**
	 * Removes the deleted row locally only when status 1 comes with data. The goods row goes
	 * first, its seller group is dropped if that leaves it empty, and an empty cart switches to
	 * the empty-state view.
	 */
	class DeleteCarItemCallBack extends MyHttpCallback {
		@Override
	    public void onStart() {
	    	mLoadingDailog = CustomDialog.createDialog(CartlFragment.this.getActivity(), true, "正在提交...");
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
				JSONObject dataObj = resultObject.getJSONObject("data");
				if (!StringUtils.isEmpty(dataObj)) {
					String selectTotalPrice = dataObj.getString("selectTotalPrice");
					tv_vip_total_price.setText("¥" + selectTotalPrice);
					
					// Both removals use int positions, so the child must be removed before the
					// group is tested for emptiness.
					mDatas.get(mParentPos).getGoodsList().remove(mChildPos);
					if (StringUtils.isEmpty(mDatas.get(mParentPos).getGoodsList())) {
						mDatas.remove(mParentPos);
					}
					mAdapter.notifyDataSetChanged();
					//全删完
					if (StringUtils.isEmpty(mDatas)) {
						mDatas.clear();
						rl_empty_cart.setVisibility(View.VISIBLE);
						prlvCarList.setVisibility(View.GONE);
						mCarListView.setVisibility(View.GONE);
						fl_car_pay.setVisibility(View.GONE);
					}
				}
			} else if(status == 42170 || status == 42171 || status == 42172 || status == 42173) {
				//登陆异常
				LoginUtils.loginAgain(getActivity(), true);
			} else {
				ToastUtils.shortToast(getActivity(), "抱歉，删除失败");
			}
	    }
		
		@Override
		public void onFailure(HttpException exception, String message) {
			if (mLoadingDailog != null) {
	    		mLoadingDailog.dismiss();
	    	}
		}
	}
	
	/**
	 * Reads status as a string: "1" opens order submission with no extras, "-2" opens address
	 * entry flagged as coming from order submission, and anything else toasts the message.
	 */
	class OrderInfoHandlerCallBack extends MyHttpCallback {
		@Override
	    public void onStart() {
	    	mLoadingDailog = CustomDialog.createDialog(CartlFragment.this.getActivity(), true, "正在提交...");
	        mLoadingDailog.show();
	    }
	    
		@Override
	    public void onSuccess(ResponseInfo<String> responseInfo) {
	    	if (mLoadingDailog != null) {
	    		mLoadingDailog.dismiss();
	    	}
	    	//判断返回数据是什么
	    	JSONObject orderObj = JSON.parseObject(responseInfo.result);
	    	String order_status = orderObj.getString("status");
	    	String msgTip = orderObj.getString("msg");
	    	if ("1".equals(order_status)) {
	    		Intent intent = new Intent(getActivity(), OrderSubmitActivity.class);
	    		startActivity(intent);
	    	} else if ("-2".equals(order_status)) {
	    		//跳转到地址增加
	    		Intent address_intent = new Intent(getActivity(), AddressAddActivity.class);
	    		address_intent.putExtra("isOrderSumbit", true);
	    		startActivity(address_intent);
	    	} else {
	    		ToastUtils.shortToast(getActivity(), msgTip);
	    	}
	    }
		
		@Override
		public void onFailure(HttpException exception, String message) {
			if (mLoadingDailog != null) {
	    		mLoadingDailog.dismiss();
	    	}
		}
	}

	/**
	 * Handles the order preview reply for both getOrderInfo and companyPay. Status 1 with data
	 * opens OrderSubmitActivity with the raw data string, buyNow false and mSellerId; status 2
	 * parses the seller list and shows the chooser popup.
	 */
	class OrderHandlerCallBack extends MyHttpCallback {
		@Override
	    public void onStart() {
	    	mLoadingDailog = CustomDialog.createDialog(CartlFragment.this.getActivity(), true, "正在加载...");
	    	mLoadingDailog.show();
	    }
	    
		@Override
	    public void onSuccess(ResponseInfo<String> responseInfo) {
	    	if (mLoadingDailog != null) {
	    		mLoadingDailog.dismiss();
	    	}
	    	//判断返回数据是什么
	    	JSONObject resultObj = JSON.parseObject(responseInfo.result);
	    	int status = resultObj.getIntValue("status");
	    	String msg = resultObj.getString("msg");
	    	if (status == 1) {
	    		String data = resultObj.getString("data");
	    		if (!StringUtils.isEmpty(data)) {
	    			if (companyPopWindow != null) {
	    				companyPopWindow.dismiss();
	    			}
		    		Intent affirmIntent = new Intent(getActivity(), OrderSubmitActivity.class);
		    		affirmIntent.putExtra("buyNow", false);
		    		// mSellerId is empty unless this request was companyPay's.
		    		affirmIntent.putExtra("sellerId", mSellerId);
		    		affirmIntent.putExtra("data", data);
		    		startActivity(affirmIntent);
				} else {
					Utils.toast(getActivity(), "订单有误");
				}
	    	} else if (status == 2) {
	    		// Assigned before the popup is built, because the popup's constructor reads this
	    		// field; an empty or missing list shows nothing.
	    		mOrderCompanyList = new ArrayList<OrderCompanyBean>();
	    		String dataResult = resultObj.getString("data");
	    		if (!StringUtils.isEmpty(dataResult)) {
	    			mOrderCompanyList = JSON.parseArray(dataResult, OrderCompanyBean.class);
	    			if (!StringUtils.isEmpty(mOrderCompanyList)) {
	    				companyPopWindow = new SelectCompanyPopWindow();
	    				companyPopWindow.showAtLocation(rl_root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
	    		}
	    	} else if(status == 42170 || status == 42171 || status == 42172 || status == 42173) {
				//登陆异常
				LoginUtils.loginAgain(getActivity(), true);
			} else {
				Utils.toast(getActivity(), msg);
			}
	    }
		
		@Override
		public void onFailure(HttpException exception, String message) {
			if (mLoadingDailog != null) {
	    		mLoadingDailog.dismiss();
	    	}
		}
	}
	 
}
