/*
 * Shows one product's detail page and sends its cart, buy-now and favourite requests. onResume
 * reloads the detail, and the cart count when logged in. GetGoodsDetailCallBack then fills the
 * seller list, favourite icon, default image and scroll view, and enables the bottom buttons.
 * Add-to-cart and buy-now use the only seller directly with the quantity typed on the page, or
 * open a seller popup when there are several; the popup answers through onBuyGoods. The public
 * static fields are shared by every open instance of this page, so each instance sets its goods
 * id, root view and spec again in onResume and onCreate.
 */
package com.bridetra.activity.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.activity.car.CartActivity;
import com.bridetra.activity.login.LoginActivity;
import com.bridetra.activity.order.OrderSubmitActivity;
import com.bridetra.bean.GoodStoreBean;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.Utils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.GoodsDetailFirstView;
import com.bridetra.view.GoodsDetailView;
import com.bridetra.view.SelectProducrtAttPopupWindow;
import com.bridetra.view.Titlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情页
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener,
SelectProducrtAttPopupWindow.IOnPopupWindowListener, Titlebar.ITitleBarListener{
	private Titlebar mTitlebar;
	private RelativeLayout rl_collectlayout;
	private ImageView iv_collect;
	private TextView tv_add_car,tv_buy_now;
	/**
	 * Set before a single-seller add or buy request and cleared by AddToCarCallBack or
	 * BuyNowCallBack on success or failure; while it is true, further taps send nothing.
	 */
	@SuppressWarnings("unused")
	private boolean isAdding;
	/**
	 * Set in onClick before collectGoods and cleared by CollectionCallBack on success or failure,
	 * so a second tap sends nothing until the answer arrives; a RESULT_OK login with
	 * REQUEST_COLLECT_LOGIN also clears it.
	 */
	private boolean isCollecting;

	/**
	 * Static, so opening another instance of this activity overwrites it; each page sets it back
	 * from its own intent when it comes to the front (onResume), as it does rootview.
	 */
	public static String mGoodsId;
	/** 商品详情信息 */
	private JSONObject resultObj;
	private ImageView cartAnimImg;
	private ImageView mIvCart;
	private ViewGroup anim_mask_layout;
	private CollectionCallBack mAddFarCallBack;
	/**
	 * Built on the first multi-seller tap from the current store list and image. It is set to null
	 * on dismiss and after add or buy answers, so the next tap builds a new one.
	 */
	private SelectProducrtAttPopupWindow proAttPopupWindow;
	private GoodsDetailView scrollView;
	/**
	 * Set in findViewById and in each onResume. onDestroy clears it only when it still holds this
	 * page's view.
	 */
	public static   LinearLayout rootview;
	/** 标识是否刷新 */
	public static boolean isRefresh=true;
	/**
	 * Request code for login opened from onGoToLogin or the cart icon; on RESULT_OK the cart count
	 * is fetched again.
	 */
	final private int REQUEST_LOGIN=1;
	/**
	 * When a login started with this code returns RESULT_OK, onActivityResult clears isCollecting.
	 */
	final private int REQUEST_COLLECT_LOGIN=2;
	/**是否收藏 0未收藏,1已经收藏*/
	private int isCollection=0;
	/**
	 * 商品规格
	 */
	public static  String goodsStandards;
	/**商家列表*/
	private List<GoodStoreBean> mStoreList;
	/**
	 * After a detail load this is the sku field of the first store entry, or 0 when the goods has
	 * no stores.
	 */
	public static int mTotalStock=0;
	/**
	 * One dialog field shared by every callback; each onStart replaces it with a new dialog and
	 * the matching onSuccess or onFailure dismisses it.
	 */
	private CustomDialog mLoadingDailog=null;
	/**
	 * Default product image given to the seller popup; it stays empty until a detail load finds an
	 * image.
	 */
	private String imageUrl="";
	private int mCartQuantity;
	/** 商家id，立即购买时要传过去*/
	private String mSellerId;
	/** 商家总数，当大于1时显示多个商家弹窗*/
	public static int mStoreCount;
	/** 经销商弹窗是否由立即购买打开，购买数量*/
	private boolean isBuyNow;
	/**
	 * Quantity string handed to OrderSubmitActivity; it is set before each buy-now request.
	 */
	private String mBuyQuantity;
	/** 本页选定的规格，回到本页时带上它重新加载（goodsStandards 是各详情页共用的） */
	private String mChosenStandards;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_goods_detail);
		
		// The helper must exist here, before onResume sends the first requests.
		mHttp=new MyHttpUtils(this);
		
		// Cleared so a spec chosen on another detail page is not sent for this goods.
		goodsStandards="";
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume because another instance of this page may have overwritten
		// the static id.
		mGoodsId = getIntent().getStringExtra("goods_id");
		rootview=(LinearLayout) findViewById(R.id.rootview);
		if(isRefresh){
			//有登录获取购物车,不然不传user_id
			if(UserInfo.getInstance().isLogin()){
				mHttp.doGet(URLConstants.CAR_AMOUNT + UserInfo.getInstance().getUserId(), 
						new GetCarAmoutCallBack());
			}
			//获得商品详情（带上本页选定的规格）
			getGoodsDetail(mChosenStandards);
		}else{
			isRefresh=true;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static bitmap held by the first detail view.
		GoodsDetailFirstView.tryBitmap=null;
		// The static root view too, unless the page below this one has put its own there on
		// resume.
		if(rootview==findViewById(R.id.rootview)){
			rootview=null;
		}
	}
	
	private void initData(){
		mGoodsId = this.getIntent().getStringExtra("goods_id");
		mAddFarCallBack=new CollectionCallBack();
		mStoreList=new ArrayList<GoodStoreBean>();
	}

	/**
	 * The three bottom actions start unclickable; GetGoodsDetailCallBack makes them clickable once
	 * a detail response arrives.
	 */
	private void initView() {

		findViewById();
		mTitlebar.setTitle("商品详情");
		mTitlebar.showCartIcon(true);
		mTitlebar.showBackIcon(true);
		mTitlebar.showMoreMsgIcon(true);
		mTitlebar.setListener(this);
		
		tv_add_car.setOnClickListener(this);
		tv_buy_now.setOnClickListener(this);
		rl_collectlayout.setOnClickListener(this);
		
		tv_add_car.setClickable(false);
		tv_buy_now.setClickable(false);
		rl_collectlayout.setClickable(false);
		
		scrollView.initView();
	}

	/**
	 * Has no parameters, so it is separate from Activity.findViewById(int). mIvCart is the title
	 * bar's cart icon, which the add-to-cart animation flies to.
	 */
	private void findViewById() {
		mTitlebar = (Titlebar) findViewById(R.id.titlebar);
		scrollView = (GoodsDetailView) findViewById(R.id.goods_detail_view);
		rl_collectlayout = (RelativeLayout) findViewById(R.id.rl_collectlayout);
		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		tv_add_car = (TextView) findViewById(R.id.tv_add_car);
		tv_buy_now = (TextView) findViewById(R.id.tv_buy_now);
		mIvCart = (ImageView) findViewById(R.id.titlebar_iv_cart);
		rootview=(LinearLayout) findViewById(R.id.rootview);
	}
	
	/**
	 * 获取商品详情
	 * 
	 * @param goodsStandards
	 */
	private void getGoodsDetail(String goodsStandards) {

		// Query parameters are appended to the end of GOODS_DETAIL plus the id. For example, id
		// "12", user "5" and sku "3" give GOODS_DETAIL + "12&user_id=5&sku=3". The parameter hides
		// the static field of the same name.
		String GoodsDetailUrl=URLConstants.GOODS_DETAIL+mGoodsId;
		if(UserInfo.getInstance().isLogin()){
			GoodsDetailUrl+="&user_id="+UserInfo.getInstance().getUserId();
		}
		if(!StringUtils.isEmpty(goodsStandards)){
			GoodsDetailUrl+="&sku="+goodsStandards;
		}
		mHttp.doGet(GoodsDetailUrl, new GetGoodsDetailCallBack());
	}

	/**
	 * 描述：View .OnClickListener 接口方法重写. 这是与 UI 有联系的
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_collectlayout: // 收藏
			// Logged-in users send one favourite request at a time; others go to login with
			// startActivity, so no result comes back here.
			if(UserInfo.getInstance().isLogin()){
				if(!isCollecting){
					isCollecting=true;
					//进行收藏操作
					collectGoods();
				}
			}else{
				Intent intent=new Intent(GoodsDetailActivity.this,LoginActivity.class);
				intent.putExtra("isFromDetail", true);
				startActivity(intent);
			}
			break;
		case R.id.tv_add_car: // 加入购物车
			addGoodsToCar(v);
			break;
		case R.id.tv_buy_now: // 立即购买
			buyNow();
			break;
		}
	}
	/**
	 * 立即购买
	 */
	private void buyNow(){
		// Three cases: no stores shows a toast, exactly one store posts directly, and several
		// stores open the seller popup. After a detail load with stores, mStoreCount equals
		// mStoreList.size().
		if(StringUtils.isEmpty(mStoreList)){
			ToastUtils.shortToast(mContext, "对不起，本地区暂时没有经销该商品，我们会尽快开通销售");
		}else if(!StringUtils.isEmpty(mStoreList)&&mStoreList.size()==1){ 
			if(!UserInfo.getInstance().isLogin()){
				onGoToLogin();
			}else{
				// The quantity comes from the first detail view's number field. Empty text or "0"
				// is rejected; any other text is sent as it stands.
				String cart_num=scrollView.getDetailFirstView().getEt_number().getText().toString();
				if(StringUtils.isEmpty(cart_num)||cart_num.equals("0")){
					ToastUtils.shortToast(mContext, R.string.good_no_number);
				}else{
					if(!isAdding){
						isAdding=true;
						String quantity=cart_num;
						mBuyQuantity=quantity;
						RequestParams params = new RequestParams();
						params.addBodyParameter("userId",UserInfo.getInstance().getUserId());
						params.addBodyParameter("goodsId", mGoodsId+"");
						params.addBodyParameter("quantity", quantity+"");
						// Kept so BuyNowCallBack can pass the seller on to the order page.
						mSellerId=mStoreList.get(0).getSeller_id();
						params.addBodyParameter("sellerId", mSellerId);
						// Ordering limits copied from the store entry; they are set on the bean
						// only when the detail had both keys.
						int isOrderMultiple=mStoreList.get(0).getIs_order_multiple();
						int leastOrderNumber=mStoreList.get(0).getLeast_order_number();
						params.addBodyParameter("least_order_number",leastOrderNumber+"");
						params.addBodyParameter("is_order_multiple",isOrderMultiple+"");
						// goodsStandards is the spec currently chosen on whichever detail page set
						// it last.
						if(!StringUtils.isEmpty(goodsStandards)){
							params.addBodyParameter("goodsStandardId", goodsStandards);
						}
						mHttp.doPost(URLConstants.BUY_NOW,params, new BuyNowCallBack());
					}
				}
			}
		}else if(mStoreCount>1){ // 多个经销商
			if(!UserInfo.getInstance().isLogin()){
				onGoToLogin();
			}else{
				if(proAttPopupWindow==null){
					proAttPopupWindow=new SelectProducrtAttPopupWindow(mContext, mStoreList, imageUrl);
					proAttPopupWindow.setListener(this);
					//设置了点击ProAttPopupWindow之外的区域使其消失
					proAttPopupWindow.setFocusable(true);
					proAttPopupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);    
					proAttPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
				}
				// Tells onBuyGoods whether the popup's choice posts to BUY_NOW or ADD_TO_CAR.
				isBuyNow=true;
				proAttPopupWindow.showAtLocation((View) findViewById(R.id.rootview),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
			}
		}
	}
	/**
	 * 收藏操作
	 */
	private void collectGoods() {
		// The request has the same body whether or not the goods is already a favourite;
		// CollectionCallBack reads the resulting state from the response.
		RequestParams params=new RequestParams();
		params.addBodyParameter("userId", UserInfo.getInstance().getUserId());
		params.addBodyParameter("goodsId",mGoodsId);
		mHttp.doPost(URLConstants.GOOD_COLLECTION, params, 
				new CollectionCallBack());
		
	}



	/**
	 * 加入购物车
	 */
	private void addGoodsToCar(View view) {
		
		// Same branching and quantity rules as buyNow, but it posts to ADD_TO_CAR and keeps no
		// seller or quantity for later.
		if(StringUtils.isEmpty(mStoreList)){
			ToastUtils.shortToast(mContext, "对不起，本地区暂时没有经销该商品，我们会尽快开通销售");
		}else if(!StringUtils.isEmpty(mStoreList)&&mStoreList.size()==1){ 
			if(!UserInfo.getInstance().isLogin()){
				onGoToLogin();
			}else{
				String cart_num=scrollView.getDetailFirstView().getEt_number().getText().toString();
				if(StringUtils.isEmpty(cart_num)||cart_num.equals("0")){
					ToastUtils.shortToast(mContext, R.string.good_no_number);
				}else{
					if(!isAdding){
						isAdding=true;
						String quantity=cart_num;
						RequestParams params = new RequestParams();
						params.addBodyParameter("goodsId", mGoodsId+"");
						params.addBodyParameter("userId",UserInfo.getInstance().getUserId());
						params.addBodyParameter("quantity", quantity+"");
						params.addBodyParameter("sellerId", mStoreList.get(0).getSeller_id());
						int isOrderMultiple=mStoreList.get(0).getIs_order_multiple();
						int leastOrderNumber=mStoreList.get(0).getLeast_order_number();
						params.addBodyParameter("least_order_number",leastOrderNumber+"");
						params.addBodyParameter("is_order_multiple",isOrderMultiple+"");
						if(!StringUtils.isEmpty(goodsStandards)){
							params.addBodyParameter("goodsStandardId", goodsStandards);
						}
						mHttp.doPost(URLConstants.ADD_TO_CAR, params, new AddToCarCallBack());
					}
				}
			}
		}else if(mStoreCount>1){ // 多个经销商
			if(!UserInfo.getInstance().isLogin()){
				onGoToLogin();
			}else{
				if(proAttPopupWindow==null){
					proAttPopupWindow=new SelectProducrtAttPopupWindow(mContext, mStoreList, imageUrl);
					proAttPopupWindow.setListener(this);
					//设置了点击ProAttPopupWindow之外的区域使其消失
					proAttPopupWindow.setFocusable(true);
					proAttPopupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);    
					proAttPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
				}
				// Marks this popup session as add-to-cart for onBuyGoods.
				isBuyNow=false;
				proAttPopupWindow.showAtLocation((View) findViewById(R.id.rootview),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
			}
		}
	}
	
	/** 
	 * PopupWindow 消失 的回调
	 */
	@Override
	public void onDismiss() {
		// Lets the next multi-seller tap build a new popup.
		if(proAttPopupWindow!=null){
			proAttPopupWindow=null;
		}
		
	}
	/**
	 * 弹窗中选定经销商后加入购物车（或立即购买）的回调
	 * @param quantity 数量
	 */
	@Override
	public void onBuyGoods(int quantity,String sellerId,int isOrderMultiple,int leastOrderNumber) {
		// The popup reports the chosen seller, which is sent as sellerId. A
		// quantity of zero or below never reaches the server.
		if(quantity<=0){
			ToastUtils.shortToast(mContext, R.string.good_no_number);
		}else{
			RequestParams params = new RequestParams();
			params.addBodyParameter("goodsId", mGoodsId+"");
			params.addBodyParameter("userId",UserInfo.getInstance().getUserId());
			params.addBodyParameter("quantity", quantity+"");
			params.addBodyParameter("sellerId", sellerId);
			params.addBodyParameter("least_order_number", leastOrderNumber+"");
			params.addBodyParameter("is_order_multiple", isOrderMultiple+"");
			if(!StringUtils.isEmpty(goodsStandards)){
				params.addBodyParameter("goodsStandardId", goodsStandards);
			}
			// Only buy-now keeps the seller and quantity, because BuyNowCallBack forwards them to
			// the order page.
			if(isBuyNow){
				mSellerId=sellerId;
				mBuyQuantity=quantity+"";
				mHttp.doPost(URLConstants.BUY_NOW, params, new BuyNowCallBack());
			}else{
				mHttp.doPost(URLConstants.ADD_TO_CAR, params, new AddToCarCallBack());	
			}
		}
		
	}
	/**
	 * 跳转到登录界面(立即收藏和加入购物车的回调)
	 */
	@Override
	public void onGoToLogin() {
		// Clears the shared user fields before login opens, so the app counts as logged out until
		// login succeeds.
		UserInfo.getInstance().setUserName(null);
		UserInfo.getInstance().setLogin(false);
		UserInfo.getInstance().setUserId(null);
		UserInfo.getInstance().setPassword(null);
		Intent intent=new Intent(mContext,LoginActivity.class);
		intent.putExtra("isFromDetail", true);
		startActivityForResult(intent, REQUEST_LOGIN);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful login the title bar cart count is fetched for the new user id.
		if(resultCode==RESULT_OK&&requestCode==REQUEST_LOGIN){
			mHttp.doGet(URLConstants.CAR_AMOUNT + UserInfo.getInstance().getUserId(), 
					new GetCarAmoutCallBack());
		}else if(resultCode==RESULT_OK&&requestCode==REQUEST_COLLECT_LOGIN){
			//登录返回处理
			isCollecting=false;
		}
	}

	/**
	 * 跳转到购物车
	 */
	@Override
	public void onCartIconClick() {
		// When logged out, this clears the user fields and opens login the same way onGoToLogin
		// does; when logged in, it opens the cart.
		if(!UserInfo.getInstance().isLogin()){
			UserInfo.getInstance().setUserName(null);
			UserInfo.getInstance().setLogin(false);
			UserInfo.getInstance().setUserId(null);
			UserInfo.getInstance().setPassword(null);
			Intent intent=new Intent(mContext,LoginActivity.class);
			intent.putExtra("isFromDetail", true);
			startActivityForResult(intent, REQUEST_LOGIN);
		}else{
			Intent intent=new Intent(mContext,CartActivity.class);
			intent.putExtra("isFromDetail", true);
			startActivity(intent);
		}
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only when no seller is known (mStoreCount 0), Enter hides an active soft keyboard and
		// the event is consumed; otherwise keys pass through unchanged.
		if(mStoreCount==0){
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(((Activity)mContext).getCurrentFocus().getWindowToken(), 0);
					return true;
				}
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void showMessage(String msg) {
		ToastUtils.shortToast(mContext, msg);
	}
	
	/**
	 * @Description:设置购物车动画
	 */
	private void setAnim(final View v, int[] start_location) {
		// Flies v from start_location toward the cart icon on its own full-screen layer. X moves
		// at a steady rate while Y accelerates, which curves the path, and v shrinks to half size
		// around its centre. For example, start (600,1800) and cart (980,60) give endX =
		// 980-600-48 = 332 and endY = -(1800-60) = -1740.
		anim_mask_layout = null;
		// 创建运动场景
		anim_mask_layout = createAnimLayout();
		// v is added to the layer first; addViewToAnimLayout then sets margins so v sits at the
		// start point.
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);
		int[] end_location = new int[2];
		mIvCart.getLocationInWindow(end_location);// 购物车图标的坐标
		// 计算位移 
		int endX = end_location[0] - start_location[0]-48;// 动画位移的X坐标
		int endY = -(start_location[1] - end_location[1]);// 动画位移的y坐标
		// 位移动画
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
				0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行次数
		translateAnimationX.setFillAfter(true);

		AnimationSet set = new AnimationSet(false);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setInterpolator(new AccelerateInterpolator());
		scaleAnimation.setRepeatCount(0);// 动画重复执行次数
		scaleAnimation.setFillAfter(true);
		set.setFillAfter(false);
		set.addAnimation(scaleAnimation);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		// The duration set on the AnimationSet applies to all three child animations.
		set.setDuration(800);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {

				v.setVisibility(View.VISIBLE);
			}

			// 动画的重复
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the image, then removes its layer from the decor view after the current
				// pass. Otherwise every add to cart would leave one more full-screen layer behind.
				v.setVisibility(View.GONE);
				// 移除这次的动画层（在本次绘制之后），免得每次加入购物车都多一层
				final View layer = (View) v.getParent();
				layer.post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) getWindow().getDecorView()).removeView(layer);
					}
				});
			}
		});

	}

	/**
	 * @Description: 创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// Each call adds a new full-screen transparent layer to the decor view, so the flying
		// image is drawn above all page content; setAnim removes it when the flight ends.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		// Every layer gets this same id.
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * @Description: 动画层添加View
	 */
	private View addViewToAnimLayout(final ViewGroup parent, final View view,
			int[] location) {
		// Window coordinates become left and top margins inside the full-screen layer, which puts
		// the view where the button was. The same view object is returned.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}
	
	/**
	 * 选择商品规格（点击切换规格回调）
	 * @param sku 商品SKU
	 */
	public void onGoodsStandardsSelect2(String sku) {
		// Stores the spec both in the shared field and in this page's own copy, then reloads the
		// detail for that sku so price and stock follow the spec.
		goodsStandards=sku;
		mChosenStandards=sku;
		getGoodsDetail(sku);
	}
	/**
	 * 设置商品规格(在单个一件商品时调用)
	 * @param mGoodsStandards
	 */
	public void setGoodsStandards(String mGoodsStandards) {
		// Only sets the shared spec; no detail reload happens.
		goodsStandards=mGoodsStandards;
	}
	/**
	 * 获取购物车数量
	 */
	class GetCarAmoutCallBack extends MyHttpCallback{
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Status 1 updates the title bar badge from data.cartCount, and a negative count
			// leaves it unchanged. The four listed statuses hand off to LoginUtils.loginAgain; any
			// other status does nothing.
			String result=responseInfo.result;
			JSONObject resultObj=JSONObject.parseObject(result);
			if(!StringUtils.isEmpty(resultObj)){
				int status=resultObj.getIntValue("status");
				if(status==1){
					JSONObject dataObj=resultObj.getJSONObject("data");
					//获取购物车数量
					if(!StringUtils.isEmpty(dataObj)){
						String cartCount=dataObj.getString("cartCount");
						if(Integer.parseInt(cartCount)>=0){
							mTitlebar.setCartQuantity(Integer.parseInt(cartCount));
						}
					}
				}else if(status==42170||status==42171||status==42172
						||status==42173){
					LoginUtils.loginAgain(GoodsDetailActivity.this, true);
				}
			}
		}
	}
	/**
	 * 获取商品详情
	 */
	class GetGoodsDetailCallBack extends MyHttpCallback{
		@Override
		public void onStart() {
			// A loading dialog covers the page while the detail request runs.
			mLoadingDailog=CustomDialog.createDialog(GoodsDetailActivity.this, true, "正在加载...");
			mLoadingDailog.show();
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The list is emptied on every answer, so a reload replaces the stores instead of
			// adding to them. A non-1 status therefore leaves no stores, and the buttons show the
			// no-seller toast.
			mStoreList.clear();
			if(mLoadingDailog!=null){
				mLoadingDailog.dismiss();
			}
			String result=responseInfo.result;
			resultObj=JSON.parseObject(result);
			if(!StringUtils.isEmpty(resultObj)){
				int status=resultObj.getIntValue("status");
				if(status==1){
					String dataStr=resultObj.getString("data");
					if(StringUtils.isJsonEmpty(dataStr)){
						ToastUtils.shortToast(GoodsDetailActivity.this, "未获取到商品详情");
					}else{
						JSONObject dataObj=resultObj.getJSONObject("data");
						if(!StringUtils.isEmpty(dataObj)){
							//设置是否收藏
							String collection=dataObj.getString("isCollection");
							if(!StringUtils.isEmpty(collection)){
								if("0".equals(collection)){
									isCollection=0;
									iv_collect.setBackgroundResource(R.drawable.collect_normal);
								}else if("1".equals(collection)){
									isCollection=1;
									iv_collect.setBackgroundResource(R.drawable.collect_pressed);
								}
							}
							//获取商品图片
							JSONArray goodImageArray=dataObj.getJSONArray("goods_images");
							if(!StringUtils.isEmpty(goodImageArray)){
								String tempImgUrl="";
								// The last image flagged is_default 1 wins. For example, [A (no
								// flag), B (1), C (0)] picks B; with no image flagged, A, the
								// first, is used.
								for(int i=0;i<goodImageArray.size();i++){
									JSONObject imgObj=goodImageArray.getJSONObject(i);
									//下面的可能没有is_default
									if(imgObj.containsKey("is_default")){
										if(imgObj.getIntValue("is_default")==1){
											tempImgUrl=imgObj.getString("file_name");
										}
									}
								}
								//没有一张为默认显示的，则选第一张图
								if(StringUtils.isEmpty(tempImgUrl)){
									tempImgUrl=goodImageArray.getJSONObject(0).getString("file_name");
								}
								imageUrl=tempImgUrl;
								if(StringUtils.isEmpty(imageUrl)){
									imageUrl="";
								}
							}
							JSONArray storesArray=dataObj.getJSONArray("goods_stores");
							if(!StringUtils.isEmpty(storesArray)){
								//经销商数量
								mStoreCount=storesArray.size();
								for(int i=0;i<storesArray.size();i++){
									JSONObject storeItemInfo=storesArray.getJSONObject(i);
									GoodStoreBean bean=new GoodStoreBean();
									bean.setCompany_name(storeItemInfo.getString("company_name"));
									bean.setGood_price(storeItemInfo.getString("good_price"));
									bean.setBuy_price(storeItemInfo.getString("buy_price"));
									bean.setGoods_code(storeItemInfo.getString("goods_code"));
									bean.setGoods_id(storeItemInfo.getString("goods_id"));
									bean.setSeller_id(storeItemInfo.getString("seller_id"));
									bean.setSku(storeItemInfo.getIntValue("sku"));
									bean.setTitle(storeItemInfo.getString("title"));
									bean.setUnit_title(storeItemInfo.getString("unit_title"));
									bean.setVolumn(storeItemInfo.getIntValue("volumn"));
									// Both keys must be present; otherwise the bean's ordering
									// limits are not set.
									if(storeItemInfo.containsKey("is_order_multiple")&&
											storeItemInfo.containsKey("least_order_number")){
										bean.setIs_order_multiple(storeItemInfo.getIntValue("is_order_multiple"));
										bean.setLeast_order_number(storeItemInfo.getIntValue("least_order_number"));
									}
									mStoreList.add(bean);
								}
								//设置商品最大库存
								mTotalStock=mStoreList.get(0).getSku();
								tv_add_car.setBackgroundColor(getResources().getColor(R.color.yellow));
								tv_buy_now.setBackgroundColor(getResources().getColor(R.color.main_orange));
								tv_add_car.setClickable(true);
								tv_buy_now.setClickable(true);
							}else{
								// With no stores the buttons turn grey, but they are still made
								// clickable below, so a tap reaches the no-seller toast.
								mStoreCount=0;
								mTotalStock=0;
								tv_add_car.setBackgroundColor(getResources().getColor(R.color.gray_8e));
								tv_buy_now.setBackgroundColor(getResources().getColor(R.color.gray_61));
							}
						}
						//初始化商品详情界面
						scrollView.setViewData(resultObj);
						tv_add_car.setClickable(true);
						tv_buy_now.setClickable(true);
						rl_collectlayout.setClickable(true);
					}
				}else if(status==42170||status==42171||status==42172
						||status==42173){
					LoginUtils.loginAgain(GoodsDetailActivity.this, true);
				}
			}
		}
		
		@Override
		public void onFailure(HttpException exception, String errorMsg) {
			super.onFailure(exception, errorMsg);
			if(mLoadingDailog!=null){
				mLoadingDailog.dismiss();
			}
		}
	}
	/**
	 * 收藏回调
	 */
	class CollectionCallBack extends MyHttpCallback{
		@Override
		public void onStart() {
			// The text follows the state before the request: adding when the goods is not a
			// favourite, removing when it is.
			String loadingTip="";
			if(isCollection==0){
				loadingTip="加入收藏...";
			}else if(isCollection==1){
				loadingTip="取消收藏...";
			}
			mLoadingDailog=CustomDialog.createDialog(GoodsDetailActivity.this, true, loadingTip);
			mLoadingDailog.show();
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			isCollecting=false;
			if(mLoadingDailog!=null){
				mLoadingDailog.dismiss();
			}
			JSONObject resultObj=JSON.parseObject(responseInfo.result);
			String msgStr=resultObj.getString("msg");
			int status=resultObj.getIntValue("status");
			if(status==1){
				String dataStr=resultObj.getString("data");
				// An empty or "{}" data body leaves the icon and state unchanged and shows no
				// toast.
				if(!StringUtils.isEmpty(dataStr)&&!"{}".equals(dataStr)){
					String collection=resultObj.getJSONObject("data").getString("isCollection");
					if(!StringUtils.isEmpty(collection)){
						if("0".equals(collection)){
							isCollection=0;
							iv_collect.setBackgroundResource(R.drawable.collect_normal);
							Utils.toast(GoodsDetailActivity.this, "已取消收藏");
						}else if("1".equals(collection)){
							isCollection=1;
							iv_collect.setBackgroundResource(R.drawable.collect_pressed);
							Utils.toast(GoodsDetailActivity.this, "收藏成功");
						}
					}
				}
			}else if(status==42170||status==42171||status==42172
					||status==42173){
				LoginUtils.loginAgain(GoodsDetailActivity.this, true);
			}else{
				ToastUtils.shortToast(GoodsDetailActivity.this, msgStr);
			}
		}
		
		@Override
		public void onFailure(HttpException exception, String errorMsg) {
			isCollecting=false;
			if(mLoadingDailog!=null){
				mLoadingDailog.dismiss();
			}
		}
	}
	/**
	 * 加入购物车回调
	 */
	class AddToCarCallBack extends MyHttpCallback{
		
		@Override
		public void onStart() {
			mLoadingDailog=CustomDialog.createDialog(GoodsDetailActivity.this, true, "加入购物车..");
			mLoadingDailog.show();
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Clears the single-seller guard first, whatever the status. On status 1 with data,
			// the badge is set to data.total and an image flies from the add button to the cart.
			isAdding=false;
			if(mLoadingDailog!=null){
				mLoadingDailog.dismiss();
			}
			String car_str=responseInfo.result;
			JSONObject resultObj=JSON.parseObject(car_str);
				int status=resultObj.getIntValue("status");
				String msg=resultObj.getString("msg");
				if(!StringUtils.isEmpty(resultObj)){
					if(status==1){
						JSONObject dataObj=resultObj.getJSONObject("data");
						if(!StringUtils.isEmpty(dataObj)){
							int quantity=dataObj.getIntValue("total");
							mTitlebar.setCartQuantity(quantity);
							int[] start_location = new int[2];
							// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
							tv_add_car.getLocationInWindow(start_location);// 获取按钮在屏幕的坐标
							cartAnimImg = new ImageView(GoodsDetailActivity.this);
							cartAnimImg.setImageResource(R.drawable.button_add_to_cart);
							setAnim(cartAnimImg,start_location);
							ToastUtils.shortToast(mContext, R.string.good_add_cart_success);
						}
					}else if(status!=42170&&status!=42171&&status!=42172
							&&status!=42173){
						Utils.toast(GoodsDetailActivity.this, msg);
					}else{
						LoginUtils.loginAgain(GoodsDetailActivity.this, true);
					}
					// Whatever the status, an open popup is reset to quantity "1", dismissed and
					// dropped.
					if(proAttPopupWindow!=null){
						proAttPopupWindow.isAdding=false;
						if(proAttPopupWindow.goods_num!=null){
							proAttPopupWindow.goods_num.setText("1");
						}
						proAttPopupWindow.dismiss();
						proAttPopupWindow=null;
					}
				}
		}
		
		@Override
		public void onFailure(HttpException exception, String errorMsg) {
			isAdding=false;
			if(mLoadingDailog!=null){
				mLoadingDailog.dismiss();
			}
		}
	}
	/**
	 * 立即购买回调 , 转到订单
	 */
	class BuyNowCallBack extends MyHttpCallback{
		
		@Override
		public void onStart() {
			mLoadingDailog=CustomDialog.createDialog(GoodsDetailActivity.this, true, "加入购物车..");
			mLoadingDailog.show();
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Clears the guard, then on status 1 with data opens OrderSubmitActivity. It passes
			// the server data along with the goods id, seller, spec and quantity kept when the
			// request was sent.
			isAdding=false;
			if(mLoadingDailog!=null){
				mLoadingDailog.dismiss();
			}
			String car_str=responseInfo.result;
			JSONObject resultObj=JSON.parseObject(car_str);
			int status=resultObj.getIntValue("status");
			String msg=resultObj.getString("msg");
			if(!StringUtils.isEmpty(resultObj)){
				if(status==1){
					String data = resultObj.getString("data");
					if(!StringUtils.isEmpty(data)){
						
						Intent intent=new Intent(GoodsDetailActivity.this,OrderSubmitActivity.class);
						intent.putExtra("data", data);
						intent.putExtra("buyNow", true);
						intent.putExtra("goodsId", mGoodsId);
						//这里传sellerId（商家id）
						intent.putExtra("sellerId", mSellerId);
						
						//修正符合规格的id
						if(StringUtils.isEmpty(goodsStandards)){
							goodsStandards="";
						}
						intent.putExtra("goodsStandards", goodsStandards);
						//传数量
						intent.putExtra("quantity", mBuyQuantity);
						
						startActivity(intent);
					}
				}else if(status!=42170&&status!=42171&&status!=42172
						&&status!=42173){
					Utils.toast(GoodsDetailActivity.this, msg);
				}else{
					LoginUtils.loginAgain(GoodsDetailActivity.this, true);
				}
				// Unlike add-to-cart, the popup is dismissed and dropped only while it is showing.
				if(proAttPopupWindow!=null&&proAttPopupWindow.isShowing()){
					proAttPopupWindow.isAdding=false;
					proAttPopupWindow.dismiss();
					proAttPopupWindow=null;
				}
			}
		}
		
		@Override
		public void onFailure(HttpException exception, String errorMsg) {
			// Clears the guard so the user can try buying again after a network failure.
			isAdding=false;
			if(mLoadingDailog!=null){
				mLoadingDailog.dismiss();
			}

		}
	}
}
