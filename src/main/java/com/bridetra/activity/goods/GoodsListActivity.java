/*
 * Shows a paged list of goods that can be narrowed by category, brand, car model, keyword or VIN,
 * with the active filters shown as removable chips in filterDatas. The first request uses query
 * fields read from the launching intent; after that, removing a chip or committing the filter
 * popup rebuilds cateId, brandIds, carSeriesId and goodsName from the chips before getGoodList
 * asks for page 1. Each list answer goes from GetGoodListCallBack to mHandler, which sets
 * mTotalPage and passes the items to parseGoodsList, and message 999 ends paging. The filter popup
 * opens side popups for car, category and brand that each write only into their own pending bean,
 * and setFilter merges those beans into the chips on commit. A touch hook hides or shows the title
 * area on vertical swipes and moves the list's top margin to match.
 */
package com.bridetra.activity.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.bridetra.activity.SearchActivity;
import com.bridetra.activity.SearchVoiceActivity;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.activity.car.CartActivity;
import com.bridetra.activity.login.LoginActivity;
import com.bridetra.adapter.grid.CategoryChildAdapter;
import com.bridetra.adapter.list.BrandFilterListAdapter;
import com.bridetra.adapter.list.CarModelListAdapter;
import com.bridetra.adapter.list.CarModelListAdapter2;
import com.bridetra.adapter.list.CategoryAdapter;
import com.bridetra.adapter.list.GoodsListAdapter;
import com.bridetra.adapter.recycleview.GoodFilterAdapter;
import com.bridetra.bean.BrandBean;
import com.bridetra.bean.CarModelBean;
import com.bridetra.bean.CarModelChildItemBean;
import com.bridetra.bean.CarModelChildItemBean2;
import com.bridetra.bean.CategoryBean;
import com.bridetra.bean.GoodItem;
import com.bridetra.bean.GoodListFilterBean;
import com.bridetra.bean.UserInfo;
import com.bridetra.interfaces.OnGoodFilterClickListener;
import com.bridetra.utils.BaseUtils;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.Utils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.BadgeView;
import com.bridetra.view.CategoryChildGridView;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.MyExpandableListView;
import com.bridetra.view.Titlebar;
import com.bridetra.view.mylistview.MyListView;
import com.bridetra.view.mylistview.MyListViewFooter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 配件商城商品列表主页面
 */
public class GoodsListActivity extends BaseActivity implements View.OnClickListener, Titlebar.ITitleBarListener,
		Animator.AnimatorListener, MyListView.MyListViewListener {

	/** 登录 */
	private final int REQUEST_LOGIN = 1;
	/**
	 * Badge on the cart icon; setCartQuantity builds a new one on mFlCart each time it is called.
	 */
	public BadgeView mBadge;
	private RelativeLayout ll_select;
	/** 汽车品牌标题高度 **/
	private int mCarKeyItemHeight;
	/**
	 * True only until the first VIN list answer has added the "other" chip with the returned car
	 * model name; it is then cleared so later pages and refreshes add no second chip.
	 */
	private boolean isInitVinSearch;
	/**
	 * 是否来自广告跳转
	 */
	private boolean isFromAds = false;
	/**
	 * Root of the displacement/year popup's layout, padded by the status bar height when
	 * CarSelectPopWindow2 is built.
	 */
	public LinearLayout ll_car_model2_pwindow;
	/**
	 * 筛选
	 */
	private RelativeLayout rl_filtrate;
	/**
	 * Summary labels in the filter popup; assigned when SelectPopWindow1 is built and rewritten by
	 * the car, category and brand popups when the user picks something.
	 */
	private TextView tv_car_model_filter_all, tv_cate_filter_all, tv_brand_filter_all;
	/**
	 * 筛选参数
	 */
	private List<GoodListFilterBean> filterDatas;
	/**
	 * 筛选适配器
	 */
	private GoodFilterAdapter mFilterAdapter;
	private TextView tv_search_key;
	private RecyclerView recyclerview_select;
	private boolean isFilterNull = false;
	/**
	 * 筛选参数-车型
	 */
	private GoodListFilterBean carFilterBean;
	/**
	 * 筛选参数-品牌
	 */
	private GoodListFilterBean brandFilterBean;
	/**
	 * 筛选参数-其它-名称
	 */
	private GoodListFilterBean otherFilterBean;
	/** 车型筛选名称 **/
	private String carSelectName = "";
	/**
	 * Displacement strings from the last GetCarSetCallBack answer; must be set before
	 * CarSelectPopWindow2 is built, because its initCarValue2 turns them into groups.
	 */
	private ArrayList<String> carChildDatas2;
	/**
	 * List position of the car letter header now shown in fl_car_key; the scroll listener steps
	 * back from it and the index strip sets it on a jump.
	 */
	private int mCarLastKeyPos;
	/**
	 * Comma-joined names of the checked brands from the last brand commit; empty means no brand
	 * was checked.
	 */
	private String brandSelectStr;
	/**
	 * 筛选参数-分类
	 */
	private GoodListFilterBean cateFilterBean;
	/**
	 * 当前条目位置
	 */
	private int mCurrentItemPos = -1;
	/**
	 * 分组是否打开
	 */
	private boolean mIsGroupOpen = false;
	/**
	 * 上一次打开的条目位置
	 */
	private int mLastItemPos = -1;
	/**
	 * 防止多次重复请求的标记
	 */
	private boolean isJumping = false;
	/**
	 * 一级车型名称
	 */
	private String carModelName1 = "";
	/**
	 * 二级车型名称
	 */
	private String carModelName2 = "";
	/**
	 * 品牌数据请求重试次数
	 */
	private int mBrandRequestCount = 0;
	/**
	 * Step-3 URL ending in the empty "&emssion=" parameter; a tapped displacement is appended to
	 * it to ask for that displacement's years.
	 */
	private String mCarUrl2 = "";
	/**
	 * Position of the displacement group whose years are requested or shown; -1 when none has been
	 * opened in this popup.
	 */
	private int mCarCurrentItemPos2 = -1;
	/**
	 * Position of the displacement group whose years were last expanded, so a new answer can
	 * collapse it; -1 when none.
	 */
	private int mCarLastItemPos2 = -1;
	/**
	 * Whether the group at mCarCurrentItemPos2 is now expanded, so a second tap on it toggles
	 * without a new request.
	 */
	private boolean mCarIsGroupOpen2 = false;
	/**
	 * 品牌布局视图
	 */
	private LinearLayout ll_brand_popwindow;
	private ExpandableListView mCarListView2;
	private ListView mCateListView;
	private TextView fl_car_key;
	private LinearLayout ll_car_keys;
	private LinearLayout ll_car_popwindow;
	private MyExpandableListView mCarListView;
	private FrameLayout mFlCart;
	/**
	 * 分类级别
	 */
	private int mCateLevel;
	/**
	 * True while a finger is on the brand letter strip; the brand scroll listener then leaves
	 * fl_brand_key alone because the touch handler sets it.
	 */
	private boolean isTouchScrolling;
	/**
	 * Same flag for the car letter strip and the car scroll listener.
	 */
	private boolean isCarTouchScrolling;
	/**
	 * 车系查询URL
	 */
	private String mChildUrl = "";
	/**
	 * 分类筛选名称
	 */
	private String cateSelectName = "";
	/**
	 * 分类 PopWindow
	 */
	private CateChildSelectPopWindow mPopCateChildSelect;
	/**
	 * First-level category popup; it is closed together with the child grid when a category is
	 * chosen.
	 */
	private CateSelectPopupWindow mPopCateSelect;
	/**
	 * 车型 PopWindow
	 */
	private CarSelectPopWindow mPopCarSelect;
	/**
	 * Displacement/year popup opened from a series tap in the car popup.
	 */
	private CarSelectPopWindow2 mPopCarSelect2;
	/**
	 * 品牌PopWindow
	 */
	private BrandSelectPopWindow mBrandPopWindow;
	private TextView tv_search_txt;
	private SelectPopWindow1 selectPopWindow1;
	/**
	 * Title area that the swipe handler slides up and down; its height also drives the list's top
	 * margin.
	 */
	private View mLayout;
	private ImageView iv_back;
	private ImageView mIvVoiceSearch;
	private RelativeLayout rl_top;
	/** 三级车型名称 **/
	private String carModelName3 = "";
	/** 四级车型名称 **/
	private String carModelName4 = "";
	/**
	 * 排量查询URL
	 */
	private String mChildUrl2 = "";
	/**
	 * Sort bar; its height is used once for itself and once more for the chip row when chips are
	 * shown.
	 */
	private LinearLayout ll_sort;
	/**
	 * Chip row container, looked up by the same id as ll_select; shown only while filterDatas has
	 * chips.
	 */
	private RelativeLayout rl_select;
	/**
	 * Empty-result view; setMarginTop moves it instead of the list while it is visible.
	 */
	private RelativeLayout rl_list_empty;
	/**
	 * Title of the category last tapped in the category popup, or the category chip's name when
	 * the filter popup opens; it becomes the chip label.
	 */
	private String cate_name = "";
	private CategoryChildGridView gridView;
	private CategoryChildAdapter mCateChildAdapter;
	private List<CategoryBean> mCateChildList;
	/**
	 * 是否是第一次进入分类
	 */
	private boolean isFirstLevelRequest = false;
	/**
	 * Id of the category last tapped in the category popup; the "全部" child and an empty child list
	 * both select this id.
	 */
	private String tempCateId = "";
	/**
	 * 根布局
	 */
	private RelativeLayout rl_root_layout;
	/**
	 * Brand list adapter, bound to mBrandDatas and mCateModels by initBrandValue.
	 */
	private BrandFilterListAdapter mBrandAdapter;
	/**
	 * Flat brand list: each letter String is followed by the BrandBeans under it, so an item's
	 * type tells header rows from brand rows.
	 */
	private List<Object> mBrandDatas;
	private MyExpandableListView mBrandListView;
	private List<String> mCateModels;
	private LinearLayout ll_brand_keys;
	/**
	 * Sorted letters of the brand answer, one per index strip entry.
	 */
	private List<String> mKeys;
	private TextView fl_brand_key;
	/**
	 * List position of the brand letter header now shown in fl_brand_key.
	 */
	private int mLastKeyPos;
	private int mKeyItemHeight;
	/**
	 * Positions of the brand header rows in mBrandDatas, in ascending order.
	 */
	private List<Integer> mKeyPos;
	/**
	 * Header positions used by the scroll listener; brands never expand, so these stay equal to
	 * mKeyPos.
	 */
	private List<Integer> mKeyPosBackup;
	/**
	 * Letter to header position used by the index strip for jumps.
	 */
	private HashMap<String, Integer> mSelectorBackup;
	/**
	 * Header position to letter, used by the scroll listener to name the header at the top row.
	 */
	private HashMap<Integer, String> mPosSelector;
	private HashMap<String, Integer> mSelector;
	private CarModelListAdapter mCarAdapter;
	/**
	 * Flat car list: each letter String is followed by the CarModelBean brands under it.
	 */
	private List<Object> mCarDatas;
	/**
	 * Series names of the one brand whose series were last loaded; the adapter shows them as that
	 * group's children.
	 */
	private List<String> mCarModels;
	private List<String> mCarKeys;
	/**
	 * Header positions as found with no group open; resetKeyPos always starts from these, so
	 * offsets never add up.
	 */
	private List<Integer> mCarKeyPos;
	/**
	 * Header positions shifted for the open group's children, used by the car scroll listener.
	 */
	private List<Integer> mCarKeyPosBackup;
	/**
	 * Letter to header position shifted for the open group, used by the car index strip for jumps.
	 */
	private HashMap<String, Integer> mCarSelectorBackup;
	/**
	 * Shifted header position to letter, rebuilt by resetKeyPos each time a group opens or closes.
	 */
	private HashMap<Integer, String> mCarPosSelector;
	/**
	 * Letter to header position with no group open, the base for mCarSelectorBackup.
	 */
	private HashMap<String, Integer> mCarSelector;
	private CategoryAdapter mCateAdapter;
	/** 级联子品牌条目数量 **/
	private int mChildCount;
	private List<CategoryBean> mCateDatas;
	/**
	 * Working copy of the displacement strings; initCarValue2 points it at carChildDatas2.
	 */
	private List<String> mCarDatasTemp2;
	/**
	 * Years of the displacement group last loaded; shown as that group's children and read by the
	 * year click by child position.
	 */
	private List<CarModelChildItemBean2> mCarChildDatas2;
	/**
	 * One bean per displacement, each a group in CarSelectPopWindow2; its expend flag marks the
	 * open one.
	 */
	private List<CarModelChildItemBean> mCarChildDatas;
	private CarModelListAdapter2 mCarAdapter2;
	/** 下拉刷新ListView **/
	private MyListView mListView;
	/** 商品列表适配器 **/
	private GoodsListAdapter mAdapter;
	/** 商品数据集合 **/
	private List<GoodItem> mDatas;
	/**
	 * Callbacks that show a loading dialog create it in onStart and store it here; their onSuccess
	 * or onFailure dismisses whatever dialog the field holds at that time.
	 */
	private CustomDialog mLoadingDailog;
	/**
	 * One callback instance is reused for every list request, so its onStart reads mCurrentPage at
	 * send time to pick dialog or footer spinner.
	 */
	private GetGoodListCallBack mGetListCallBack;
	private RelativeLayout popup_layout;
	private SearchKeyPopWindow mKeyPopWindow;
	private MyOnTouchListener myOnTouchListener;

	/**
	 * Hook that receives every touch event the activity dispatches; its return value is not used
	 * by dispatchTouchEvent.
	 */
	public interface MyOnTouchListener {
		boolean dispatchTouchEvent(MotionEvent ev);
	}

	/**
	 * Listeners called, in order of registration, before the normal touch dispatch.
	 */
	private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(10);

	/**
	 * Sets up the small search-type dropdown: sized to its content, transparent, focusable and
	 * closed by a touch outside it.
	 */
	private void initKeyPopopWindow(PopupWindow pWindow, boolean isAddAnim) {
		// 设置pop的宽度和高度
		pWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		pWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

		ColorDrawable dw = new ColorDrawable(android.graphics.Color.TRANSPARENT);
		pWindow.setBackgroundDrawable(dw);
		// 设置popupwindow外部可点击 点击外部 popupwindow 消失
		pWindow.setFocusable(true);
		pWindow.setOutsideTouchable(true);
		pWindow.update();
	}

	/**
	 * Order matters: mHttp must exist before initData, which may ask for the cart count, and
	 * initData must set the query fields and lists before initView binds adapters and sends the
	 * first list request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_goods_list);
		mHttp = new MyHttpUtils(this);
		// isInitVinSearch mirrors the flag so the first VIN answer can add its chip.
		isVinSearch = getIntent().getBooleanExtra("vinSearch", false);
		if (isVinSearch) {
			isInitVinSearch = true;
		} else {
			isInitVinSearch = false;
		}

		initData();
		initView();
		initListener();
	}

	/**
	 * Reads the launch extras into the query fields and picks the first chip; for category and
	 * brand pages opened from an ad the chip waits for the server name, while the query field is
	 * set now so the first request is already filtered.
	 */
	private void initData() {
		mDatas = new ArrayList<GoodItem>();
		filterDatas = new ArrayList<GoodListFilterBean>();
		tempFilterDatas = new ArrayList<GoodListFilterBean>();
		mCurrentPage = 1;
		filterName = getIntent().getStringExtra("name");
		filterFrom = getIntent().getStringExtra("from");
		filterId = getIntent().getStringExtra("cate_id");
		goodsName = getIntent().getStringExtra("goodsName");
		vin = getIntent().getStringExtra("vin");
		// A missing "vin" extra becomes empty so the URL never carries the text "null" for it.
		if (vin == null) {
			vin = "";
		}
		isFromAds = getIntent().getBooleanExtra("isFromAds", false);
		if ("category".equals(filterFrom)) {
			if (!isFromAds) {
				setInitFilter("cate_id", filterId, filterName);
			}
			cateId = filterId;
		} else if ("brand".equals(filterFrom)) {
			if (!isFromAds) {
				setInitFilter("brandIds", filterId, filterName);
			}
			brandIds = filterId;
		} else if ("car".equals(filterFrom)) {
			// A car page always gets its chip at once, whether or not it came from an ad.
			setInitFilter("carSeriesId", filterId, filterName);
			carSeriesId = filterId;
		} else if ("".equals(filterFrom) && "".equals(filterId) && !isVinSearch) {
			if (!StringUtils.isEmpty(goodsName) && StringUtils.isEmpty(vin)) {
				setInitFilter("other", filterId, filterName);
			} else if (StringUtils.isEmpty(goodsName) && !StringUtils.isEmpty(vin)) {
				setInitFilter("other", filterId, filterName);
			}
		}
		mGetListCallBack = new GetGoodListCallBack();
		// The cart count request needs a user id, so it is sent only when logged in.
		if (UserInfo.getInstance().isLogin()) {
			mHttp.doGet(URLConstants.CAR_AMOUNT + UserInfo.getInstance().getUserId(), new GetCarAmoutCallBack());
		}

	}

	/**
	 * Appends a chip with the given type, id and name; no check for an existing chip of the same
	 * type is made, so callers guard with isFromAds or isInitVinSearch.
	 */
	private void setInitFilter(String filter, String filterId, String filterName) {
		GoodListFilterBean bean = new GoodListFilterBean();
		bean.setFilter(filter);
		bean.setFilterId(filterId);
		bean.setFilterName(filterName);
		filterDatas.add(bean);
		// chips added later from a response (VIN, ads) are drawn at once
		if (mFilterAdapter != null) {
			mFilterAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Gives each new brand popup fresh lists and a new adapter over them; GetBrandDatasCallBack
	 * then fills these same lists in place, so they must be built before that request answers.
	 */
	private void initBrandValue() {
		mKeys = new ArrayList<String>();
		mKeyPos = new ArrayList<Integer>();
		mKeyPosBackup = new ArrayList<Integer>();
		mSelectorBackup = new HashMap<String, Integer>();
		mPosSelector = new HashMap<Integer, String>();
		mBrandDatas = new ArrayList<Object>();
		mCateModels = new ArrayList<String>();
		mBrandAdapter = new BrandFilterListAdapter(GoodsListActivity.this, mBrandDatas, mCateModels);
		mSelector = new HashMap<String, Integer>();
	}

	/**
	 * Same for the car popup: fresh lists, a new adapter over them, and no open brand.
	 */
	private void initCarValue() {
		mCarKeys = new ArrayList<String>();
		mCarKeyPos = new ArrayList<Integer>();
		mCarKeyPosBackup = new ArrayList<Integer>();
		mCarSelectorBackup = new HashMap<String, Integer>();
		mCarPosSelector = new HashMap<Integer, String>();
		mCarDatas = new ArrayList<Object>();
		mCarModels = new ArrayList<String>();
		mCarAdapter = new CarModelListAdapter(GoodsListActivity.this, mCarDatas, mCarModels);
		mCarSelector = new HashMap<String, Integer>();
		// a new popup has no brand open yet
		mCurrentItemPos = -1;
	}

	/**
	 * Builds one collapsed displacement group per string in carChildDatas2 and copies the step-3
	 * URL; the years list starts empty until a group is tapped, so both carChildDatas2 and
	 * mChildUrl2 must be set first.
	 */
	private void initCarValue2() {
		mCarDatasTemp2 = new ArrayList<String>();
		mCarChildDatas = new ArrayList<CarModelChildItemBean>();
		mCarChildDatas2 = new ArrayList<CarModelChildItemBean2>();
		mCarUrl2 = mChildUrl2;
		mCarDatasTemp2 = carChildDatas2;
		mCarChildDatas.clear();
		for (int i = 0; i < mCarDatasTemp2.size(); i++) {
			CarModelChildItemBean bean = new CarModelChildItemBean();
			bean.setDisplacement(mCarDatasTemp2.get(i));
			bean.setExpend(false);
			mCarChildDatas.add(bean);
		}
		mCarAdapter2 = new CarModelListAdapter2(GoodsListActivity.this, mCarChildDatas, mCarChildDatas2);
		// a new popup has no displacement open yet
		mCarCurrentItemPos2 = -1;
		mCarLastItemPos2 = -1;
	}

	/**
	 * 获取商品列表
	 */
	private void getGoodList(String cateId, String brandIds, String carSeriesId, String goodsName, String vin, int pageSize, int page) {
		// userId is added only when logged in. Every other parameter is always sent, and empty
		// ones go out as a bare name, e.g.
		// "&brandIds=&carSeriesId=...&pageSize=10&currentPageNo=1".
		String url = URLConstants.GOOD_LIST_URL;
		// With a user, the URL becomes GOOD_LIST_URL?userId=<id>&cateId=<cateId>; without one it
		// starts at ?cateId=.
		if (UserInfo.getInstance().isLogin()) {
			url = url + "?" + "userId=" + UserInfo.getInstance().getUserId() + "&cateId=" + cateId;
		} else {
			url = url + "?" + "cateId=" + cateId;
		}
		url += "&brandIds=" + brandIds + "&carSeriesId=" + carSeriesId + "&goodsName=" + goodsName + "&vin=" + vin + "&pageSize="
		        + pageSize + "&currentPageNo=" + page;
		Log.i("Vin", url);
		// The answer goes to the shared list callback, so callers set mCurrentPage before calling;
		// page 1 then replaces the list and later pages append.
		mHttp.doGet(url, mGetListCallBack);
	}

	/**
	 * 设置购物车数量角标
	 * 
	 * @param quantity
	 */
	public void setCartQuantity(int quantity) {
		// A zero quantity still sets the text but does not show the badge.
		mBadge = new BadgeView(mContext, mFlCart);
		mBadge.setTextSize(9);
		if (mBadge != null) {
			mBadge.setText(String.valueOf(quantity));
			if (quantity != 0)
				mBadge.show();
		}
	}

	/**
	 * Finds the views, sets up the chip row and the goods list, and ends by sending the first list
	 * request with the fields initData set.
	 */
	private void initView() {
		mLayout = findViewById(R.id.layout);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		ll_select = (RelativeLayout) findViewById(R.id.rl_select);
		tv_search_txt = (TextView) findViewById(R.id.tv_search_txt);
		mFlCart = (FrameLayout) findViewById(R.id.fl_cart_layout);
		tv_search_txt.setOnClickListener(this);
		rl_select = (RelativeLayout) findViewById(R.id.rl_select);
		mFlCart.setOnClickListener(this);
		mIvVoiceSearch = (ImageView) findViewById(R.id.iv_voice_search);
		mIvVoiceSearch.setOnClickListener(this);
		ll_sort = (LinearLayout) findViewById(R.id.ll_sort);

		rl_root_layout = (RelativeLayout) findViewById(R.id.rl_goods_list_layout);
		recyclerview_select = (RecyclerView) findViewById(R.id.recyclerview_select);
		rl_list_empty = (RelativeLayout) findViewById(R.id.rl_list_empty);
		tv_search_key = (TextView) findViewById(R.id.tv_search_key);
		tv_search_key.setOnClickListener(this);
		// The search-type label shows which mode the page opened in.
		if (isVinSearch) {
			tv_search_key.setText("VIN");
		} else {
			tv_search_key.setText("关键字");
		}
		// Chips are laid out in one horizontal row.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerview_select.setLayoutManager(linearLayoutManager);
		mFilterAdapter = new GoodFilterAdapter(GoodsListActivity.this, filterDatas);
		recyclerview_select.setAdapter(mFilterAdapter);
		mFilterAdapter.setOnItemClickListener(new OnGoodFilterClickListener() {

			@Override
			public void onItemLongClick(View view, int position) {

			}

			// Removing a chip: the tapped chip goes, "vin" is cleared if it was the "other" chip,
			// and the query fields are rebuilt from the chips left; a later chip of the same type
			// would overwrite an earlier one.
			@Override
			public void onItemClick(View view, int position) {
				// Guards against a stale position from a tap that arrives after the list shrank.
				if (null != filterDatas && filterDatas.size() > position) {
					GoodListFilterBean goodListFilterBean = filterDatas.get(position);
					String filter = goodListFilterBean.getFilter();
					if ("other".equals(filter)) {
						vin = "";
					}
					filterDatas.remove(position);
					mFilterAdapter.notifyItemRemoved(position);
				}

				mCurrentPage = 1;
				cateId = "";
				brandIds = "";
				carSeriesId = "";
				goodsName = "";
				for (int i = 0; i < filterDatas.size(); i++) {
					GoodListFilterBean filter = filterDatas.get(i);
					if ("cate_id".equals(filter.getFilter())) {
						cateId = filter.getFilterId();
					} else if ("carSeriesId".equals(filter.getFilter())) {
						carSeriesId = filter.getFilterId();
					} else if ("brandIds".equals(filter.getFilter())) {
						brandIds = filter.getFilterId();
					} else if ("other".equals(filter.getFilter())) {
						// In VIN mode the "other" chip's name is only a label, so goodsName stays
						// empty and the vin field carries the search.
						if (isVinSearch) {
							goodsName = "";
						} else {
							goodsName = filter.getFilterName();
						}

					}
				}

				// With no chip left the chip row hides and the margin covers title plus sort bar,
				// unless the title is hidden; with chips it is title + 2 × sort bar + a 2-unit
				// dp2px gap, e.g. 150 + 240 + 6 = 396 for heights 150 and 120 and a gap of 6.
				if (StringUtils.isEmpty(filterDatas)) {
					rl_select.setVisibility(View.GONE);
					if (!isUp) {
						setMarginTop(rl_top.getHeight() + ll_sort.getHeight() + BaseUtils.dp2px(GoodsListActivity.this, 2));
					}
				} else {
					rl_select.setVisibility(View.VISIBLE);
					setMarginTop(rl_top.getHeight() + ll_sort.getHeight() * 2 + BaseUtils.dp2px(GoodsListActivity.this, 2));
				}

				getGoodList(cateId, brandIds, carSeriesId, goodsName, vin, 10, mCurrentPage);
			}
		});

		rl_filtrate = (RelativeLayout) findViewById(R.id.rl_filtrate);
		rl_filtrate.setOnClickListener(this);

		// Listener id 0 routes pull-to-refresh to onRefresh and pull-up to onLoadMore.
		mListView = (MyListView) findViewById(R.id.listView);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setMyListViewListenerAndDownloadID(this, 0);
		mAdapter = new GoodsListAdapter(this, mDatas);
		mAdapter.setMyOnClickListener(this);
		mListView.setDivider(null);
		mListView.setAdapter(mAdapter);
		// The footer spinner shows until the first answer sets its real state.
		changeFooterViewState(MyListViewFooter.STATE_LOADING);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				// The click position counts one row before the first goods item, so position 1
				// maps to mDatas index 0.
				intent.putExtra("goods_id", mDatas.get(position - 1).getGoods_id());
				startActivity(intent);
			}
		});

		// 请求商品列表数据
		getGoodList(cateId, brandIds, carSeriesId, goodsName, vin, 10, mCurrentPage);
	}

	/**
	 * Asks for the children of cateId, or the top level when it is empty, as
	 * CATEGORY_URL[/cateId][?userId=...]; offline, only a toast is shown and no request is sent.
	 */
	private void loadCateDataWithID(String cateId) {
		if (MyHttpUtils.isNetworkConnected(GoodsListActivity.this)) {
			String url = URLConstants.CATEGORY_URL;
			if (!StringUtils.isEmpty(cateId)) {
				url += "/" + cateId;
			}
			if (UserInfo.getInstance().isLogin()) {
				url += "?userId=" + UserInfo.getInstance().getUserId();
			}
			mHttp.doGet(url, new GetCateListCallBack());
		} else {
			ToastUtils.shortToast(this, R.string.toast_network_disconnect);
		}
	}

	/**
	 * 临时筛选参数集合
	 */
	private List<GoodListFilterBean> tempFilterDatas;

	/**
	 * 设置筛选条件
	 */
	private void setFilter() {
		// Commit of the filter popup: for category, car and brand the popup's pending bean wins
		// when it has an id, otherwise the existing chip of that type is kept; an "other" chip is
		// kept when it has a name.
		tempFilterDatas.clear();
		tempFilterDatas.addAll(filterDatas);
		// Empty beans stand in for types that have no chip, so the id checks below treat them as
		// absent.
		GoodListFilterBean tempCarFilter = new GoodListFilterBean();
		GoodListFilterBean tempCateFilter = new GoodListFilterBean();
		GoodListFilterBean tempBrandFilter = new GoodListFilterBean();
		GoodListFilterBean tempOtherFilter = new GoodListFilterBean();
		filterDatas.clear();
		for (int i = 0; i < tempFilterDatas.size(); i++) {
			GoodListFilterBean filter = tempFilterDatas.get(i);
			if ("cate_id".equals(filter.getFilter())) {
				tempCateFilter = filter;
			} else if ("carSeriesId".equals(filter.getFilter())) {
				tempCarFilter = filter;
			} else if ("brandIds".equals(filter.getFilter())) {
				tempBrandFilter = filter;
			} else if ("other".equals(filter.getFilter())) {
				tempOtherFilter = filter;
			}
		}
		// Chips come out in the fixed order category, car, brand, other; e.g. chips [brand 12,
		// other "oil"] plus a picked category 5 give [category 5, brand 12, other "oil"].
		if (!StringUtils.isEmpty(cateFilterBean.getFilterId())) {
			filterDatas.add(cateFilterBean);
		} else {
			if (StringUtils.isEmpty(cateFilterBean.getFilterId()) && !StringUtils.isEmpty(tempCateFilter.getFilterId())) {
				filterDatas.add(tempCateFilter);
			}
		}
		if (!StringUtils.isEmpty(carFilterBean.getFilterId())) {
			filterDatas.add(carFilterBean);
		} else {
			if (StringUtils.isEmpty(carFilterBean.getFilterId()) && !StringUtils.isEmpty(tempCarFilter.getFilterId())) {
				filterDatas.add(tempCarFilter);
			}
		}

		// A brand commit with nothing checked leaves the pending brand id empty, so an existing
		// brand chip stays.
		if (!StringUtils.isEmpty(brandFilterBean.getFilterId())) {
			filterDatas.add(brandFilterBean);
		} else {
			if (StringUtils.isEmpty(brandFilterBean.getFilterId()) && !StringUtils.isEmpty(tempBrandFilter.getFilterId())) {
				filterDatas.add(tempBrandFilter);
			}
		}

		if (!StringUtils.isEmpty(tempOtherFilter.getFilterName()) && "other".equals(tempOtherFilter.getFilter())) {
			filterDatas.add(tempOtherFilter);
		}

		mFilterAdapter.notifyDataSetChanged();

		// Query fields are rebuilt from the merged chips as in the chip removal handler, then page
		// 1 is requested.
		mCurrentPage = 1;
		cateId = "";
		brandIds = "";
		carSeriesId = "";
		goodsName = "";
		for (int i = 0; i < filterDatas.size(); i++) {
			GoodListFilterBean filter = filterDatas.get(i);
			if ("cate_id".equals(filter.getFilter())) {
				cateId = filter.getFilterId();
			} else if ("carSeriesId".equals(filter.getFilter())) {
				carSeriesId = filter.getFilterId();
			} else if ("brandIds".equals(filter.getFilter())) {
				brandIds = filter.getFilterId();
			} else if ("other".equals(filter.getFilter())) {
				if (isVinSearch) {
					goodsName = "";
				} else {
					goodsName = filter.getFilterName();
				}

			}
		}

		// Without chips the margin is title plus sort bar; with chips it adds a second sort-bar
		// height for the chip row plus the 2-unit gap.
		if (StringUtils.isEmpty(filterDatas)) {
			rl_select.setVisibility(View.GONE);
			mLayout.invalidate();
			setMarginTop(rl_top.getHeight() + ll_sort.getHeight());
		} else {
			rl_select.setVisibility(View.VISIBLE);
			mLayout.invalidate();
			setMarginTop(rl_top.getHeight() + ll_sort.getHeight() * 2 + BaseUtils.dp2px(GoodsListActivity.this, 2));
		}

		getGoodList(cateId, brandIds, carSeriesId, goodsName, vin, 10, mCurrentPage);
	}

	/**
	 * 解析商品列表
	 */
	private void parseGoodsList(JSONArray dataArray) {
		// Page 1 replaces the list; later pages append to it.
		if (mCurrentPage == 1) {
			mDatas.clear();
			mAdapter.notifyDataSetInvalidated();
		}

		// 解析JSON字符串
		for (int i = 0; i < dataArray.size(); i++) {
			// Each item needs "id", "title", "file_name", "good_price" and "isActivity"; "is_sell"
			// is read only when present.
			JSONObject jobj = dataArray.getJSONObject(i);
			GoodItem goods = new GoodItem();
			goods.setGoods_id(jobj.getString("id"));
			goods.setGoods_name(jobj.getString("title"));
			goods.setGoods_img(jobj.getString("file_name"));
			goods.setGood_price(jobj.getString("good_price"));
			goods.setIsActivity(jobj.getIntValue("isActivity"));
			// 活动商品售完字段
			if (jobj.containsKey("is_sell")) {
				goods.setIs_sell(jobj.getIntValue("is_sell"));
			}
			mDatas.add(goods);
		}
		// 加载数据
		if (mCurrentPage == 1) {
			// Setting the adapter again on page 1 puts the list back at its first row; later pages
			// only notify so the scroll position stays.
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		// Reaching the last page posts 999, which ends pull-to-load and shows STATE_NO_MORE.
		if (mCurrentPage == mTotalPage) {
			mHandler.sendEmptyMessage(999);
		}
	}

	/**
	 * 重置首字母位置
	 */
	public void resetKeyPos(int mCurtItemPos, int offset) {
		// Shifts the car letter positions for a group at mCurtItemPos opened with offset children;
		// it always starts from the unshifted mCarSelector and mCarKeyPos, so offset 0 restores
		// them. Example: headers A 0, B 5, C 9 and a brand at 6 opened with 4 series give A 0, B
		// 5, C 13.
		int index = 0;
		// Finds the last header before the group; this stops at the first header at or past it
		// because mCarKeyPos is ascending, and it needs at least one header, since an empty list
		// would fail on get.
		for (int j = 0; (j < mCarKeyPos.size() && mCarKeyPos.get(j) < mCurtItemPos); j++) {
			index = j;
		}
		int keyPos = mCarKeyPos.get(index);
		String curtKey = mCarKeys.get(index);
		Iterator<String> keys = mCarSelector.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			// Letters sort in list order because mCarKeys was sorted before mCarDatas was built,
			// so letters after the group's own letter are the ones below it.
			if (key.compareTo(curtKey) > 0) {
				mCarSelectorBackup.put(key, mCarSelector.get(key) + offset);
			} else {
				// keys up to the opened group's own drop any earlier offset
				mCarSelectorBackup.put(key, mCarSelector.get(key));
			}
		}
		// 重置索引[联动侧]
		mCarPosSelector.clear();
		for (int i = 0; i < mCarKeyPos.size(); i++) {
			int pos = mCarKeyPos.get(i);
			if (pos > keyPos) {
				pos += offset;
			}
			// every key gets its current position, also those above the opened group
			mCarKeyPosBackup.set(i, pos);
			mCarPosSelector.put(pos, mCarKeys.get(i));
		}
	}

	/**
	 * 关键字索引查找
	 */
	private void findCarKeyInList() {
		// Scans the flat car list once after it is filled; every String entry is a letter header
		// and its index is stored in all five index structures, unshifted.
		if (mCarDatas != null && mCarDatas.size() > 0) {
			for (int i = 0; i < mCarDatas.size(); i++) {
				if (mCarDatas.get(i) instanceof String) {
					String key = mCarDatas.get(i).toString();
					mCarSelector.put(key, i);
					mCarSelectorBackup.put(key, i);
					mCarPosSelector.put(i, key);
					mCarKeyPos.add(i);
					mCarKeyPosBackup.add(i);
				}
			}
		}
	}

	/** 初始化车型品牌索引视图 **/
	private void initCarKeysView() {
		// Builds the car letter strip, one 20dp row per letter, so a touch's y over the row height
		// gives the letter index: at 60 px per row, y = 130 gives index 2, the third letter.
		fl_car_key.setVisibility(View.VISIBLE);
		mCarKeyItemHeight = BaseUtils.dp2px(this, 20);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mCarKeyItemHeight);
		if (mCarKeys != null && mCarKeys.size() > 0) {
			for (int i = 0; i < mCarKeys.size(); i++) {
				TextView tv = new TextView(this);
				tv.setLayoutParams(params);
				tv.setText(mCarKeys.get(i));
				tv.setTextSize(12);
				tv.setTextColor(getResources().getColor(R.color.main_rb_text_normal));
				ll_car_keys.addView(tv);
			}
		}
		// Consumes the whole gesture; the list jumps only when the touched letter changes, and it
		// uses the shifted positions so an open group is skipped correctly.
		ll_car_keys.setOnTouchListener(new View.OnTouchListener() {
			private String mLastKey;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float y = event.getY();
				int index = (int) (y / mCarKeyItemHeight);
				if (index > -1 && index < mCarKeys.size()) {
					final String key = mCarKeys.get(index);
					fl_car_key.setText(key);
					// mLastKey lives in this listener, so a new popup starts with no last letter.
					if (!key.equals(mLastKey)) {
						mCarLastKeyPos = mCarSelectorBackup.get(key);
						mCarListView.setSelectionFromTop(mCarLastKeyPos, 0);
						mLastKey = key;
					}
				}
				// The flag stays set from down through move and clears on up or cancel, keeping
				// the scroll listener from overwriting the letter during the drag.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isCarTouchScrolling = true;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					isCarTouchScrolling = false;
					break;
				case MotionEvent.ACTION_MOVE:
					isCarTouchScrolling = true;
					break;
				}
				return true;
			}
		});
	}

	/**
	 * 关键字索引查找
	 */
	private void findKeyInList() {
		// Brand version of the header scan; brands never expand, so the backup structures keep the
		// same positions as the originals.
		for (int i = 0; i < mBrandDatas.size(); i++) {
			if (mBrandDatas.get(i) instanceof String) {
				String key = mBrandDatas.get(i).toString();
				mSelector.put(key, i);
				mSelectorBackup.put(key, i);
				mPosSelector.put(i, key);
				mKeyPos.add(i);
				mKeyPosBackup.add(i);
			}
		}
	}

	/** 初始化品牌索引视图 **/
	private void initKeysView() {
		// Builds the brand letter strip the same way as the car strip, one 20dp row per letter.
		fl_brand_key.setVisibility(View.VISIBLE);
		mKeyItemHeight = BaseUtils.dp2px(this, 20);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mKeyItemHeight);
		for (int i = 0; i < mKeys.size(); i++) {
			TextView tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setText(mKeys.get(i));
			tv.setTextSize(12);
			tv.setTextColor(getResources().getColor(R.color.main_rb_text_normal));
			ll_brand_keys.addView(tv);
		}
		// Jumps the brand list to the touched letter's header and consumes the gesture, like the
		// car strip.
		ll_brand_keys.setOnTouchListener(new View.OnTouchListener() {
			private String mLastKey;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float y = event.getY();
				int index = (int) (y / mKeyItemHeight);
				if (index > -1 && index < mKeys.size()) {
					final String key = mKeys.get(index);
					fl_brand_key.setText(key);
					if (!key.equals(mLastKey)) {
						mLastKeyPos = mSelectorBackup.get(key);
						mBrandListView.setSelectionFromTop(mLastKeyPos, 0);
						mLastKey = key;
					}
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isTouchScrolling = true;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					isTouchScrolling = false;
					break;
				case MotionEvent.ACTION_MOVE:
					isTouchScrolling = true;
					break;
				}
				return true;
			}
		});
	}

	/**
	 * 解析分类数据，level 1 为一级分类，level 2 为子分类
	 */
	private void parseCateDatas(int level, JSONArray dataArray) {
		// Clears isFirstLevelRequest so that any later empty level-2 answer is taken as a
		// selection rather than a "no sub categories" toast.
		isFirstLevelRequest = false;
		// Level 1 fills mCateDatas before building the popup, since the popup's constructor binds
		// its adapter to that list.
		if (level == 1) {
			mCateDatas = new ArrayList<CategoryBean>();
			for (int i = 0; i < dataArray.size(); i++) {
				JSONObject jobj = dataArray.getJSONObject(i);
				CategoryBean bean = new CategoryBean();
				bean.setCate_id(jobj.getString("id"));
				bean.setTitle(jobj.getString("title"));
				bean.setParent_id(jobj.getString("parent_id"));
				bean.setIcon(jobj.getString("icon"));
				mCateDatas.add(bean);
			}
			if (!StringUtils.isEmpty(mCateDatas)) {
				mPopCateSelect = new CateSelectPopupWindow(GoodsListActivity.this);
				mPopCateSelect.showPopupWindow(rl_root_layout);
				mCateAdapter.notifyDataSetChanged();
			}
		} else if (level == 2) {
			// Level 2 starts with a "全部" entry carrying the sentinel id "100000000000", which the
			// grid click maps back to the parent id tempCateId.
			mCateChildList = new ArrayList<CategoryBean>();
			// “全部”选项
			CategoryBean allBean = new CategoryBean();
			allBean.setCate_id("100000000000");
			allBean.setTitle("全部");
			mCateChildList.add(0, allBean);
			for (int i = 0; i < dataArray.size(); i++) {
				JSONObject jobj = dataArray.getJSONObject(i);
				CategoryBean bean = new CategoryBean();
				bean.setCate_id(jobj.getString("id"));
				bean.setTitle(jobj.getString("title"));
				bean.setParent_id(jobj.getString("parent_id"));
				bean.setIcon(jobj.getString("icon"));
				mCateChildList.add(bean);
			}
			// The adapter is built before the popup because the popup's constructor binds the grid
			// to it; other levels open nothing.
			mCateChildAdapter = new CategoryChildAdapter(GoodsListActivity.this, mCateChildList);
			mPopCateChildSelect = new CateChildSelectPopWindow(GoodsListActivity.this);
			mPopCateChildSelect.showPopupWindow(rl_root_layout);
		}
	}

	/**
	 * 初始化右侧弹出的PopupWindow
	 */
	private void initPopopWindow(PopupWindow pWindow, boolean isAddAnim) {
		// Side popups are the screen width minus 60dp and full height, e.g. 1080 − 180 = 900 px at
		// a 180 px inset, over a translucent black background.
		int screenWidth = BaseUtils.getWindowWidth(GoodsListActivity.this);
		pWindow.setWidth(screenWidth - Utils.dp2px(GoodsListActivity.this, 60));
		pWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		// 半透明黑色背景
		ColorDrawable dw = new ColorDrawable(0x88000000);
		pWindow.setBackgroundDrawable(dw);
		// With animation the popup slides in and the activity is dimmed to half alpha; the filter
		// popup's dismiss listener puts alpha back to 1.
		if (isAddAnim) {
			pWindow.setAnimationStyle(R.style.AnimationSelect);
			Utils.backgroundAlpha(GoodsListActivity.this, 0.5f);
		}
		pWindow.setFocusable(true);
		// Touches outside do not close it; its own cancel or commit buttons do.
		pWindow.setOutsideTouchable(false);
		pWindow.update();
	}

	/**
	 * On a non-empty "data" array, opens a new list page with the raw body as "data" and a search
	 * URL made from carSearchUrl2 by replacing "act=getLevelId" with "act=search".
	 */
	class GetChildDataCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(GoodsListActivity.this, true, "正在加载...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			String msgStr = responseInfo.result;
			JSONObject dataObj = JSON.parseObject(msgStr);
			int status = dataObj.getIntValue("status");
			if (status == 1) {
				if (!StringUtils.isEmpty(dataObj)) {
					if (StringUtils.isEmpty(dataObj)) {
						ToastUtils.shortToast(mContext, "暂无此搜索结果");
					} else {
						String dataStr = dataObj.getString("data");
						if (!StringUtils.isEmpty(dataStr)) {
							JSONArray dataArray = dataObj.getJSONArray("data");
							if (StringUtils.isEmpty(dataArray)) {
								ToastUtils.shortToast(GoodsListActivity.this, "暂无此搜索结果");
							} else {
								Intent intent = new Intent();
								intent.putExtra("fromHomeSearch", true);
								intent.putExtra("data", msgStr);
								intent.putExtra("name", "搜索结果");
								String url = carSearchUrl2.replace("act=getLevelId", "act=search");
								intent.putExtra("searchUrl", url);
								intent.setClass(GoodsListActivity.this, GoodsListActivity.class);
								startActivity(intent);
							}
						} else {
							ToastUtils.shortToast(GoodsListActivity.this, "暂无此搜索结果");
						}
					}
				}

			} else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
				LoginUtils.loginAgain(GoodsListActivity.this, true);
			}
		}

		@Override
		public void onFailure(HttpException exception, String reason) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}

	/**
	 * 车型筛选POP
	 *
	 */
	private class CarSelectPopWindow extends PopupWindow {
		private View contentView;
		private TextView tv_cancel;
		private TextView tv_cate_name;

		/**
		 * initCarValue must run before setAdapter because it creates mCarAdapter; the brand data
		 * arrives later from GetCarDatasCallBack, sent by the caller after the popup is shown.
		 */
		public CarSelectPopWindow(Context context) {
			// 设置pop显示的布局
			contentView = View.inflate(context, R.layout.car_model_pwindow, null);
			setContentView(contentView);
			tv_cate_name = (TextView) contentView.findViewById(R.id.tv_cate_name);
			tv_cate_name.setText(getString(R.string.is_card_model));
			ll_car_popwindow = (LinearLayout) contentView.findViewById(R.id.ll_car_popwindow);
			ll_car_popwindow.setPadding(0, Utils.getStatusHeight(GoodsListActivity.this), 0, 0);
			tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
			initCarValue();
			fl_car_key = (TextView) contentView.findViewById(R.id.fl_key);
			ll_car_keys = (LinearLayout) contentView.findViewById(R.id.ll_keys);
			mCarListView = (MyExpandableListView) contentView.findViewById(R.id.listview);
			mCarListView.setHeaderDividersEnabled(false);
			mCarListView.setAdapter(mCarAdapter);
			mCarListView.setGroupIndicator(null);

			tv_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CarSelectPopWindow.this.dismiss();
				}
			});

			// 点击一级车型名称
			mCarListView.setOnGroupClickListener(new OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View view, int pos, long id) {
					fl_car_key.setVisibility(View.VISIBLE);
					// Header rows are Strings and ignore taps; only brand rows react.
					if (mCarDatas.get(pos) instanceof CarModelBean) {
						// Clears every brand's expanded flag so at most one is marked, then marks
						// the tapped one below as needed.
						for (int i = 0; i < mCarDatas.size(); i++) {
							if (mCarDatas.get(i) instanceof CarModelBean) {
								((CarModelBean) mCarDatas.get(i)).setExpend(false);
							}
						}
						// 不是当前正在展开的
						if (mCurrentItemPos != pos) {
							// 设置当前
							((CarModelBean) mCarDatas.get(pos)).setExpend(true);
							// A different brand: mark it open and ask for its series; the
							// expansion, collapse of the previous group and index shift happen in
							// GetCarModelCallBack.
							mCurrentItemPos = pos;
							mIsGroupOpen = true;
							CarModelBean bean = (CarModelBean) mCarDatas.get(mCurrentItemPos);
							String url = URLConstants.GET_CAR_MODEL_URL_STEP + "brand_id=" + bean.getId() + "&step=1";
							mHttp.doGet(url, new GetCarModelCallBack());
						} else {
							// The same brand: toggle it with the series already in mCarModels, no
							// new request; the child count is 0 when closing so resetKeyPos
							// restores the unshifted letter positions.
							if (mIsGroupOpen) {
								((CarModelBean) mCarDatas.get(pos)).setExpend(false);
								mChildCount = 0;
								mCarListView.collapseGroup(mCurrentItemPos);
							} else {
								((CarModelBean) mCarDatas.get(pos)).setExpend(true);
								mChildCount = mCarModels.size();
								mCarListView.expandGroup(mCurrentItemPos);
							}
							mIsGroupOpen = !mIsGroupOpen;
							mLastItemPos = mCurrentItemPos;
							mCarListView.setSelectionFromTop(pos, 0);
							mCarAdapter.notifyDataSetChanged();
							resetKeyPos(mCurrentItemPos, mChildCount);
						}
					}
					return true;
				}
			});

			mCarListView.setOnChildClickListener(new OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					// isJumping blocks further series taps until GetCarSetCallBack ends the
					// request.
					if (!isJumping) {
						isJumping = true;
						CarModelBean bean = (CarModelBean) mCarDatas.get(groupPosition);
						// The step-2 URL carries the brand id and the encoded series name; it is
						// kept in mChildUrl because the step-3 URL is made from it.
						String url = URLConstants.GET_CAR_MODEL_URL_STEP + "brand_id=" + bean.getId() + "&car_model="
						        + Uri.encode(mCarModels.get(childPosition)) + "&step=2";
						carModelName1 = bean.getTitle();
						carModelName2 = mCarModels.get(childPosition);
						mChildUrl = url.replace(" ", "%20");
						mHttp.doGet(mChildUrl, new GetCarSetCallBack());
					}
					return true;
				}
			});
			// Keeps fl_car_key naming the section at the top of the list while it scrolls, unless
			// the index strip is being dragged.
			mCarListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				private int mLastFirstVisibleItem;
				private boolean isDown = false;

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// isDown is true when the first visible row moves toward the top of the list,
					// false when it moves away.
					if (mLastFirstVisibleItem < firstVisibleItem) {
						isDown = false;
					}
					if (mLastFirstVisibleItem > firstVisibleItem) {
						isDown = true;
					}
					mLastFirstVisibleItem = firstVisibleItem;
					if (!isCarTouchScrolling) {
						if (!isDown) {
							// Moving down the list, the letter changes only when a header row
							// itself reaches the top.
							if (mCarPosSelector.containsKey(firstVisibleItem)) {
								fl_car_key.setText(mCarPosSelector.get(firstVisibleItem));
								mCarLastKeyPos = firstVisibleItem;
							}
						} else {
							// Moving back up past the current header steps to the previous one;
							// e.g. shifted headers [0, 5, 13] with 13 shown and first row 12 give
							// index 1, header 5.
							if (firstVisibleItem < mCarLastKeyPos) {
								// indexOf gives -1 when mCarLastKeyPos is not a header position,
								// and the clamp then falls back to the first header.
								int keyIndex = mCarKeyPosBackup.indexOf(mCarLastKeyPos) - 1;
								if (keyIndex < 0) {
									keyIndex = 0;
								}
								int keyPos = mCarKeyPosBackup.get(keyIndex);
								fl_car_key.setText(mCarPosSelector.get(keyPos));
								mCarLastKeyPos = keyPos;
							}
						}
					}
				}
			});
			initPopopWindow(this, false);
		}

		/**
		 * Shows at the right edge of the parent; a second call while it is showing does nothing.
		 */
		private void showPopupWindow(View parent) {
			if (!this.isShowing()) {
				this.showAtLocation(parent, Gravity.RIGHT, 0, 0);
			}
		}
	}

	/**
	 * 车型筛选POP
	 *
	 */
	private class CarSelectPopWindow2 extends PopupWindow {
		private View contentView;
		private TextView tv_cancel;
		private TextView tv_cate_name;

		/**
		 * Displacement popup: one group per displacement; tapping a group loads its years as
		 * children, and tapping a year sets the car filter and closes both car popups.
		 */
		public CarSelectPopWindow2(Context context) {
			// 设置pop显示的布局
			contentView = View.inflate(context, R.layout.car_model2_pwindow, null);
			setContentView(contentView);
			tv_cate_name = (TextView) contentView.findViewById(R.id.tv_cate_name);
			// The title joins the brand and series picked in the car popup.
			tv_cate_name.setText(carModelName1 + "-" + carModelName2);
			ll_car_model2_pwindow = (LinearLayout) contentView.findViewById(R.id.ll_car_model2_pwindow);
			ll_car_model2_pwindow.setPadding(0, Utils.getStatusHeight(GoodsListActivity.this), 0, 0);
			tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
			// Must run before setAdapter, since it builds mCarAdapter2 and the groups from
			// carChildDatas2.
			initCarValue2();
			mCarListView2 = (ExpandableListView) contentView.findViewById(R.id.listview);
			mCarListView2.setAdapter(mCarAdapter2);
			mCarListView2.setGroupIndicator(null);
			tv_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CarSelectPopWindow2.this.dismiss();
				}
			});
			mCarListView2.setOnGroupClickListener(new OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int pos, long id) {
					if (mCarChildDatas.get(pos) instanceof CarModelChildItemBean) {
						for (int i = 0; i < mCarChildDatas.size(); i++) {
							if (mCarChildDatas.get(i) instanceof CarModelChildItemBean) {
								mCarChildDatas.get(i).setExpend(false);
							}
						}
						// A different group: mark it, remember its displacement as the third name
						// and ask for its years; GetCarDataCallBack2 expands it.
						if (mCarCurrentItemPos2 != pos) {
							mCarChildDatas.get(pos).setExpend(true);
							mCarCurrentItemPos2 = pos;
							mCarIsGroupOpen2 = true;
							String url = mCarUrl2 + mCarChildDatas.get(mCarCurrentItemPos2).getDisplacement();
							carModelName3 = mCarChildDatas.get(mCarCurrentItemPos2).getDisplacement();
							mHttp.doGet(url.replace(" ", "%20"), new GetCarDataCallBack2());
						} else {
							// The same group toggles with the years already held, without a new
							// request.
							if (mCarIsGroupOpen2) {
								mCarChildDatas.get(pos).setExpend(false);
								mCarListView2.collapseGroup(mCarCurrentItemPos2);
							} else {
								mCarChildDatas.get(pos).setExpend(true);
								mCarListView2.expandGroup(mCarCurrentItemPos2);
							}
							mCarIsGroupOpen2 = !mCarIsGroupOpen2;
						}
						mCarAdapter2.notifyDataSetChanged();
					}
					return true;
				}
			});

			// childPosition indexes mCarChildDatas2, the years of the group loaded last.
			mCarListView2.setOnChildClickListener(new OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					carSelectName = "";
					carModelName4 = mCarChildDatas2.get(childPosition).getYear();
					// The chip label joins the four picked names with spaces, e.g. "Brand Series
					// 1.6L 2015".
					String filterName = carModelName1 + " " + carModelName2 + " " + carModelName3 + " " + carModelName4;
					carSelectName = filterName;
					tv_car_model_filter_all.setText(carSelectName);
					// Only the pending car bean is written; the chip list changes when the filter
					// popup is committed through setFilter.
					carFilterBean.setFilter("carSeriesId");
					carFilterBean.setFilterName(filterName);
					carFilterBean.setFilterId(mCarChildDatas2.get(childPosition).getCarId());
					CarSelectPopWindow2.this.dismiss();
					// Closes the brand/series popup behind this one too, leaving the filter popup
					// open.
					mPopCarSelect.dismiss();
					return true;
				}
			});

			initPopopWindow(this, false);
		}

		private void showPopupWindow(View parent) {
			if (!this.isShowing()) {
				this.showAtLocation(parent, Gravity.RIGHT, 0, 0);
			}
		}
	}

	/** 分类选择POP **/
	private class CateSelectPopupWindow extends PopupWindow {
		private View contentView;
		private TextView tv_cancel;
		private TextView tv_cate_name;
		private LinearLayout ll_cate_layout;

		/**
		 * Lists the categories of the current level; a tap records the category's title and id,
		 * then asks for its children, which GetCateListCallBack shows as a grid or, when empty,
		 * takes as the choice.
		 */
		public CateSelectPopupWindow(final Context context) {
			// 设置pop显示的布局
			contentView = View.inflate(context, R.layout.act_category_pwindow, null);
			setContentView(contentView);
			tv_cate_name = (TextView) contentView.findViewById(R.id.tv_cate_name);
			tv_cate_name.setText("车型");
			ll_cate_layout = (LinearLayout) contentView.findViewById(R.id.ll_cate_layout);
			ll_cate_layout.setPadding(0, Utils.getStatusHeight(GoodsListActivity.this), 0, 0);
			tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
			mCateListView = (ListView) contentView.findViewById(R.id.listview);
			// mCateDatas must already hold the answer, since parseCateDatas fills it before
			// building this popup.
			mCateAdapter = new CategoryAdapter(GoodsListActivity.this, mCateDatas);
			mCateListView.setAdapter(mCateAdapter);
			mCateListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					cate_name = mCateDatas.get(position).getTitle();
					tempCateId = mCateDatas.get(position).getCate_id();
					// Only levels 1 and 2 ask for children; at other levels a tap records the name
					// and id only.
					if (mCateLevel == 1 || mCateLevel == 2) {
						loadCateDataWithID(tempCateId);
					}
				}
			});
			tv_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CateSelectPopupWindow.this.dismiss();
				}
			});
			initPopopWindow(this, false);
		}

		private void showPopupWindow(View parent) {
			if (!this.isShowing()) {
				this.showAtLocation(parent, Gravity.RIGHT, 0, 0);
			}
		}
	}

	private class CateChildSelectPopWindow extends PopupWindow {
		private View contentView;
		private TextView tv_cancel;
		private TextView tv_cate_name;

		/**
		 * Child category grid; picking an entry sets the pending category bean and closes both
		 * category popups.
		 */
		public CateChildSelectPopWindow(Activity context) {
			contentView = View.inflate(context, R.layout.popup_select_view, null);
			setContentView(contentView);
			tv_cate_name = (TextView) contentView.findViewById(R.id.tv_cate_name);
			// Keeps the first space-separated word, since chip names join parent and child with a
			// space, e.g. "Filters Oil" becomes "Filters"; an all-space name splits to an empty
			// array, hence the length check.
			if (!StringUtils.isEmpty(cate_name)) {
				String[] cateArray = cate_name.split(" ");
				if (cateArray.length > 0) {
					cate_name = cateArray[0];
				}
			}
			tv_cate_name.setText(cate_name);
			tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
			tv_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CateChildSelectPopWindow.this.dismiss();
				}
			});
			initPopopWindow(this, false);
			gridView = (CategoryChildGridView) contentView.findViewById(R.id.lv_selection);
			gridView.setAdapter(mCateChildAdapter);
			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String cateId = mCateChildList.get(position).getCate_id();
					String cateName = mCateChildList.get(position).getTitle();
					// The sentinel "全部" entry selects the parent with its own name; any other
					// entry selects the child, labelled "parent child".
					if (cateId.equals("100000000000")) {
						cateFilterBean.setFilterId(tempCateId);
						cateSelectName = cate_name;
					} else {
						cateFilterBean.setFilterId(cateId);
						cateSelectName = cate_name + " " + cateName;
					}
					cateFilterBean.setFilter("cate_id");
					cateFilterBean.setFilterName(cateSelectName);
					tv_cate_filter_all.setText(cateSelectName);
					CateChildSelectPopWindow.this.dismiss();
					if (mPopCateSelect != null) {
						mPopCateSelect.dismiss();
					}
				}
			});
		}

		public void showPopupWindow(View parent) {
			if (!this.isShowing()) {
				this.showAtLocation(parent, Gravity.RIGHT, 0, 0);
			}
		}
	}

	/**
	 * 品牌选择POP
	 *
	 */
	private class BrandSelectPopWindow extends PopupWindow {
		private View contentView;
		private TextView tv_cancel;
		private TextView tv_commit;

		/**
		 * Multi-select brand popup: tapping a brand toggles its check, up to five, and commit
		 * joins the checked brands into the pending brand bean.
		 */
		public BrandSelectPopWindow(Context context) {
			// 设置pop显示的布局
			contentView = View.inflate(context, R.layout.act_brand_pwindow, null);
			setContentView(contentView);
			ll_brand_popwindow = (LinearLayout) contentView.findViewById(R.id.ll_brand_popwindow);
			ll_brand_popwindow.setPadding(0, Utils.getStatusHeight(GoodsListActivity.this), 0, 0);
			tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
			tv_commit = (TextView) contentView.findViewById(R.id.tv_commit);
			// Must run before setAdapter, since it creates mBrandAdapter over fresh lists.
			initBrandValue();
			fl_brand_key = (TextView) contentView.findViewById(R.id.fl_brand_key);
			ll_brand_keys = (LinearLayout) contentView.findViewById(R.id.ll_brand_keys);
			mBrandListView = (MyExpandableListView) contentView.findViewById(R.id.lv_brand);
			mBrandListView.setHeaderDividersEnabled(false);
			mBrandListView.setAdapter(mBrandAdapter);
			mBrandListView.setGroupIndicator(null);

			mBrandListView.setOnGroupClickListener(new OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View view, int pos, long id) {
					if (mBrandDatas.get(pos) instanceof BrandBean) {
						BrandBean bean = (BrandBean) mBrandDatas.get(pos);
						// Checking counts all checked brands first; at five the tap only shows a
						// toast, while unchecking is always allowed.
						if (!bean.isIs_check()) {
							int selectCount = 0;
							for (int i = 0; i < mBrandDatas.size(); i++) {
								if (mBrandDatas.get(i) instanceof BrandBean) {
									if (((BrandBean) mBrandDatas.get(i)).isIs_check()) {
										selectCount++;
									}
								}
							}
							if (selectCount < 5) {
								bean.setIs_check(true);
							} else {
								Utils.toast(GoodsListActivity.this, "选择不超过5个哦！");
							}
						} else {
							bean.setIs_check(false);
						}
						mBrandAdapter.notifyDataSetChanged();
					}
					return true;
				}
			});
			// Same letter tracking as the car list, using the brand index structures.
			mBrandListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				private int mLastFirstVisibleItem;
				private boolean isDown = false;

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (mLastFirstVisibleItem < firstVisibleItem) {
						isDown = false;
					}
					if (mLastFirstVisibleItem > firstVisibleItem) {
						isDown = true;
					}
					mLastFirstVisibleItem = firstVisibleItem;
					if (!isTouchScrolling) {
						if (!isDown) {
							if (mPosSelector.containsKey(firstVisibleItem)) {
								fl_brand_key.setText(mPosSelector.get(firstVisibleItem));
								mLastKeyPos = firstVisibleItem;
							}
						} else {
							if (firstVisibleItem < mLastKeyPos) {
								int keyIndex = mKeyPosBackup.indexOf(mLastKeyPos) - 1;
								if (keyIndex < 0) {
									keyIndex = 0;
								}
								int keyPos = mKeyPosBackup.get(keyIndex);
								fl_brand_key.setText(mPosSelector.get(keyPos));
								mLastKeyPos = keyPos;
							}
						}
					}
				}
			});
			tv_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BrandSelectPopWindow.this.dismiss();
				}
			});

			// Joins checked brands in list order with commas, e.g. ids "12,40" and names "A,B";
			// with none checked both are empty and the label shows "全部".
			tv_commit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					brandSelectStr = "";
					String filterName = "", filterIds = "";
					for (int i = 0; i < mBrandDatas.size(); i++) {
						if (mBrandDatas.get(i) instanceof BrandBean) {
							BrandBean bean = (BrandBean) mBrandDatas.get(i);
							if (bean.isIs_check()) {
								if (filterIds.equals("")) {
									filterIds = bean.getBrand_id();
								} else {
									filterIds += "," + bean.getBrand_id();
								}

								if (filterName.equals("")) {
									filterName = bean.getBrand_name();
								} else {
									filterName += "," + bean.getBrand_name();
								}
							}
						}
					}

					brandFilterBean.setFilterId(filterIds);
					brandFilterBean.setFilterName(filterName);
					brandFilterBean.setFilter("brandIds");
					brandSelectStr = filterName;
					if (StringUtils.isEmpty(brandSelectStr)) {
						tv_brand_filter_all.setText("全部");
					} else {
						tv_brand_filter_all.setText(brandSelectStr);
					}
					BrandSelectPopWindow.this.dismiss();
				}
			});
			// true here adds the slide animation and dims the activity.
			initPopopWindow(this, true);
		}

		/**
		 * 显示popupWindow
		 * 
		 * @param parent
		 */
		private void showPopupWindow(View parent) {
			if (!this.isShowing()) {

				this.showAtLocation(parent, Gravity.RIGHT, 0, 0);
			}
		}
	}

	/**
	 * 筛选
	 *
	 */
	private class SelectPopWindow1 extends PopupWindow {
		private View contentView;
		private RelativeLayout rl_car_filter;
		private RelativeLayout rl_cate_filter;
		private RelativeLayout rl_brand_filter;
		private TextView tv_commit;
		private TextView tv_cancel;

		/**
		 * Filter popup: labels show the current chips, and each row opens its own side popup
		 * writing into a fresh pending bean; commit calls setFilter, cancel only closes.
		 */
		public SelectPopWindow1(Context context) {
			// 设置pop显示的布局
			contentView = View.inflate(context, R.layout.popup_goodlist_select1, null);
			setContentView(contentView);
			popup_layout = (RelativeLayout) contentView.findViewById(R.id.popup_layout);
			popup_layout.setPadding(0, Utils.getStatusHeight(GoodsListActivity.this), 0, 0);
			tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
			tv_commit = (TextView) contentView.findViewById(R.id.tv_commit);
			tv_car_model_filter_all = (TextView) contentView.findViewById(R.id.tv_car_model_filter_all);
			tv_cate_filter_all = (TextView) contentView.findViewById(R.id.tv_cate_filter_all);
			tv_brand_filter_all = (TextView) contentView.findViewById(R.id.tv_brand_filter_all);

			// Seeds cate_name from the category chip so the child grid title and "全部" label match
			// it.
			for (int i = 0; i < filterDatas.size(); i++) {
				GoodListFilterBean filter = filterDatas.get(i);
				if ("cate_id".equals(filter.getFilter())) {
					if (!StringUtils.isEmpty(filter.getFilterName())) {
						cate_name = filter.getFilterName();
						tv_cate_filter_all.setText(cate_name);
					} else {
						tv_cate_filter_all.setText("全部");
					}
				} else if ("carSeriesId".equals(filter.getFilter())) {
					if (!StringUtils.isEmpty(filter.getFilterName())) {
						tv_car_model_filter_all.setText(filter.getFilterName());
					} else {
						tv_car_model_filter_all.setText("全部");
					}
				} else if ("brandIds".equals(filter.getFilter())) {
					if (!StringUtils.isEmpty(filter.getFilterName())) {
						tv_brand_filter_all.setText(filter.getFilterName());
					} else {
						tv_brand_filter_all.setText("全部");
					}
				}
			}

			rl_car_filter = (RelativeLayout) contentView.findViewById(R.id.rl_car_filter);
			rl_cate_filter = (RelativeLayout) contentView.findViewById(R.id.rl_cate_filter);
			rl_brand_filter = (RelativeLayout) contentView.findViewById(R.id.rl_brand_filter);
			// New pending beans each time the popup opens, so picks from an earlier popup that was
			// cancelled do not carry over.
			carFilterBean = new GoodListFilterBean();
			cateFilterBean = new GoodListFilterBean();
			brandFilterBean = new GoodListFilterBean();
			otherFilterBean = new GoodListFilterBean();

			tv_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SelectPopWindow1.this.dismiss();
				}
			});

			tv_commit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setFilter();
					SelectPopWindow1.this.dismiss();
				}
			});

			rl_car_filter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is built first so its fresh lists exist before the brand answer
					// fills them.
					mPopCarSelect = new CarSelectPopWindow(GoodsListActivity.this);
					mPopCarSelect.showPopupWindow(rl_root_layout);
					mHttp.doGet(URLConstants.GET_CAR_MODEL_URL, new GetCarDatasCallBack());
				}
			});

			rl_cate_filter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the request as coming from this row, so an empty level-2 answer shows
					// a toast instead of being taken as a choice.
					isFirstLevelRequest = true;
					if (!StringUtils.isEmpty(cateId)) {
						loadCateDataWithID(cateId);
					} else {
						loadCateDataWithID("");
					}

				}
			});

			rl_brand_filter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each opening gets a fresh three-retry budget for an empty brand answer.
					mBrandRequestCount = 0;
					mBrandPopWindow = new BrandSelectPopWindow(GoodsListActivity.this);
					mBrandPopWindow.showPopupWindow(rl_root_layout);
					// Brands are narrowed by category: the one picked in this popup, else any
					// category chip, e.g. chip id 7 gives GET_BRAND_URL/7.
					String brandUrl = URLConstants.GET_BRAND_URL;
					String cateId = "";
					if (cateFilterBean != null) {
						if (!StringUtils.isEmpty(cateFilterBean.getFilterId())) {
							if ("cate_id".equals(cateFilterBean.getFilter())) {
								cateId = cateFilterBean.getFilterId();
								brandUrl += "/" + cateId;
							}
						}
						if (StringUtils.isEmpty(cateId)) {
							for (int i = 0; i < filterDatas.size(); i++) {
								GoodListFilterBean filter = filterDatas.get(i);
								if ("cate_id".equals(filter.getFilter())) {
									String cateId1 = filter.getFilterId();
									if (!StringUtils.isEmpty(cateId1)) {
										brandUrl += "/" + cateId1;
									}
								}
							}

						}
					}
					mHttp.doGet(brandUrl, new GetBrandDatasCallBack());
				}
			});
			// The dismiss listener set next restores the alpha that this animated setup dimmed.
			initPopopWindow(this, true);
			// 关闭时恢复背景透明度
			setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					Utils.backgroundAlpha(GoodsListActivity.this, 1f);
				}
			});
		}

		private void showPopupWindow(View parent) {
			if (!this.isShowing()) {
				int[] location = new int[2];
				parent.getLocationInWindow(location);
				this.showAtLocation(parent, Gravity.RIGHT, 0, 0);
			}
		}
	}

	/**
	 * 初始化汽车品牌数据
	 */
	class GetBrandDatasCallBack extends MyHttpCallback {
		/**
		 * Shows the loading dialog for the brand request.
		 */
		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(GoodsListActivity.this, true, "正在加载...");
			mLoadingDailog.show();
		}

		/**
		 * The lists are cleared before the status check, so a failed or empty answer leaves the
		 * brand popup empty.
		 */
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}

			String resultStr = responseInfo.result;
			JSONObject resultJobj = JSON.parseObject(resultStr);
			int status = resultJobj.getIntValue("status");
			mKeys.clear();
			mBrandDatas.clear();
			mCateModels.clear();
			if (status == 1) {
				String dataStr = resultJobj.getString("data");
				// An empty or "{}" data field asks again on the plain GET_BRAND_URL, without any
				// category part.
				if (StringUtils.isEmpty(dataStr) || "{}".equals(dataStr)) {
					// 数据为空时重新请求，最多三次
					if (mBrandRequestCount < 3) {
						mHttp.doGet(URLConstants.GET_BRAND_URL, new GetBrandDatasCallBack());
					}
					// The count rises even when no retry is sent: answers at counts 0, 1 and 2
					// retry, so the first request plus three retries is the most sent.
					mBrandRequestCount++;
				} else {
					// "data" maps each letter to an array of brands; the letters are sorted so the
					// flat list is header, its brands, next header and so on.
					JSONObject jobj = resultJobj.getJSONObject("data");
					Iterator<String> iter = jobj.keySet().iterator();
					while (iter.hasNext()) {
						mKeys.add(iter.next().toString());
					}
					Collections.sort(mKeys);
					// 解析JSONobject
					for (int i = 0; i < mKeys.size(); i++) {
						String key = mKeys.get(i);
						mBrandDatas.add(key);
						JSONArray jArray = jobj.getJSONArray(key);
						for (int j = 0; j < jArray.size(); j++) {
							BrandBean bean = new BrandBean();
							JSONObject beanObj = jArray.getJSONObject(j);
							bean.setBrand_id(beanObj.getString("id"));
							bean.setBrand_name(beanObj.getString("title"));
							bean.setBrand_logo(beanObj.getString("file_name"));
							bean.setIs_check(false);
							mBrandDatas.add(bean);
						}
					}
					// 品牌首字母索引集合
					findKeyInList();
					fl_brand_key.setVisibility(View.VISIBLE);
					initKeysView();
					mBrandListView.invalidate();
					mBrandAdapter.notifyDataSetChanged();
				}
			} else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
				LoginUtils.loginAgain(GoodsListActivity.this, true);
			}
		}

		@Override
		public void onFailure(com.lidroid.xutils.exception.HttpException exception, String reason) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}

	/**
	 * 购物车数量
	 */
	class GetCarAmoutCallBack extends MyHttpCallback {
		/**
		 * Shows the badge only for a positive "cartCount" in "data"; a zero count leaves the badge
		 * untouched.
		 */
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String result = responseInfo.result;
			JSONObject resultObj = JSONObject.parseObject(result);
			if (!StringUtils.isEmpty(resultObj)) {
				int status = resultObj.getIntValue("status");
				if (status == 1) {
					JSONObject dataObj = resultObj.getJSONObject("data");
					if (!StringUtils.isEmpty(dataObj)) {
						int cartCount = dataObj.getIntValue("cartCount");
						if (cartCount > 0) {
							setCartQuantity(cartCount);
						}
					}
				} else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
					LoginUtils.loginAgain(GoodsListActivity.this, true);
				}
			}
		}

		@Override
		public void onFailure(HttpException exception, String reason) {
		}
	}

	/**
	 * 购物车列表
	 */
	class GetCartListCallBack extends MyHttpCallback {
		/**
		 * On status 1 the "total" field is parsed as JSON when present; the login statuses send
		 * the user to log in again.
		 */
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONObject resultObj = JSON.parseObject(responseInfo.result);
			int status = resultObj.getIntValue("status");
			if (status == 1) {
				String totalStr = resultObj.getString("total");
				if (!StringUtils.isEmpty(totalStr)) {
					JSON.parseObject(totalStr);
				}
			} else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
				LoginUtils.loginAgain(GoodsListActivity.this, true);
			}
		}
	}

	/**
	 * 初始化汽车数据
	 */
	class GetCarDatasCallBack extends MyHttpCallback {
		/**
		 * Shows the loading dialog for the car brand request.
		 */
		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(GoodsListActivity.this, true, "正在加载...");
			mLoadingDailog.show();
		}

		/**
		 * Builds the flat car brand list like the brand answer, then the index structures and the
		 * letter strip; the dialog is closed only after all of this.
		 */
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String resultStr = responseInfo.result;
			JSONObject resultJobj = JSON.parseObject(resultStr);
			if (!StringUtils.isEmpty(resultJobj)) {
				int status = resultJobj.getIntValue("status");
				if (status == 1) {
					// Cleared only on status 1, so other answers leave the lists as they were.
					mCarKeys.clear();
					mCarDatas.clear();
					mCarModels.clear();

					JSONObject jobj = resultJobj.getJSONObject("data");
					if (!StringUtils.isEmpty(jobj)) {
						Iterator<String> iter = jobj.keySet().iterator();
						while (iter.hasNext()) {
							mCarKeys.add(iter.next().toString());
						}
						Collections.sort(mCarKeys);

						// 解析JSONobject
						if (mCarKeys != null && mCarKeys.size() > 0) {
							for (int i = 0; i < mCarKeys.size(); i++) {
								String key = mCarKeys.get(i);
								mCarDatas.add(key);
								JSONArray jArray = jobj.getJSONArray(key);
								if (!StringUtils.isEmpty(jArray)) {
									for (int j = 0; j < jArray.size(); j++) {
										CarModelBean bean = new CarModelBean();
										JSONObject beanObj = jArray.getJSONObject(j);
										bean.setId(beanObj.getString("id"));
										bean.setTitle(beanObj.getString("title"));
										bean.setFile_name(beanObj.getString("file_name"));
										bean.setExpend(false);
										mCarDatas.add(bean);
									}
								}
							}
						}
						// 品牌首字母索引集合
						findCarKeyInList();
						fl_car_key.setVisibility(View.VISIBLE);
						initCarKeysView();
						mCarAdapter.notifyDataSetChanged();
					}
				} else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
					LoginUtils.loginAgain(GoodsListActivity.this, true);
				}
			}

			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}

		@Override
		public void onFailure(com.lidroid.xutils.exception.HttpException exception, String reason) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}

	/**
	 * 车系数据
	 */
	class GetCarModelCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(GoodsListActivity.this, true, "正在加载...");
			mLoadingDailog.show();
		}

		/**
		 * Series of the tapped brand: they replace mCarModels, the previous group collapses, the
		 * tapped one expands and the letter positions shift by the series count.
		 */
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			String resultStr = responseInfo.result;
			JSONObject resultJobj = JSON.parseObject(resultStr);
			if (!StringUtils.isEmpty(resultJobj)) {
				int status = resultJobj.getIntValue("status");
				if (status == 1) {
					JSONArray jArr = resultJobj.getJSONArray("data");
					if (!StringUtils.isEmpty(jArr)) {
						mCarModels.clear();
						for (int i = 0; i < jArr.size(); i++) {
							JSONObject jobj = jArr.getJSONObject(i);
							mCarModels.add(jobj.getString("carSet"));
						}

						mChildCount = mCarModels.size();
						mCarAdapter.notifyDataSetChanged();
						if (mLastItemPos != -1) {
							mCarListView.collapseGroup(mLastItemPos);
						}
						mCarListView.expandGroup(mCurrentItemPos);

						mLastItemPos = mCurrentItemPos;
						// Scrolls so the row above the opened brand is at the top, clamped to the
						// first row for a brand at position 0.
						int pos = mCurrentItemPos - 1;
						if (pos < 0) {
							pos = 0;
						}
						mCarListView.setSelectionFromTop(pos, 0);
						resetKeyPos(mCurrentItemPos, mChildCount);
						// Returning here skips the reset below, so the brand stays marked as open.
						return;
					}
				} else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
					LoginUtils.loginAgain(GoodsListActivity.this, true);
				}
			}
			// No series came: the tapped brand is not taken as open, so a tap on it asks again.
			mCurrentItemPos = -1;
		}

		@Override
		public void onFailure(com.lidroid.xutils.exception.HttpException exception, String reason) {
			// A failed request also clears the open brand, so tapping it again asks again.
			mCurrentItemPos = -1;
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}

	/**
	 * 排量数据
	 */
	class GetCarSetCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(GoodsListActivity.this, true, "正在加载...");
			mLoadingDailog.show();
		}

		/**
		 * Displacements of the tapped series; on a non-empty list the step-3 URL and the strings
		 * are stored, then the displacement popup is built, which reads both.
		 */
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Any answer ends the request, whatever its status or body.
			isJumping = false;
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			String resultStr = responseInfo.result;
			JSONObject resultJobj = JSON.parseObject(resultStr);
			if (!StringUtils.isEmpty(resultJobj)) {
				int status = resultJobj.getIntValue("status");
				if (status == 1) {
					JSONArray jArr = resultJobj.getJSONArray("data");
					if (!StringUtils.isEmpty(jArr)) {
						ArrayList<String> datas = new ArrayList<String>();
						for (int i = 0; i < jArr.size(); i++) {
							JSONObject jobj = jArr.getJSONObject(i);
							datas.add(jobj.getString("displacement"));
						}
						isJumping = false;
						// E.g. "...&car_model=X&step=2" becomes "...&car_model=X&step=3&emssion=",
						// and a displacement is appended later.
						String url = mChildUrl.replace("&step=2", "&step=3");
						mChildUrl2 = url + "&emssion=";
						carChildDatas2 = datas;
						mPopCarSelect2 = new CarSelectPopWindow2(GoodsListActivity.this);
						mPopCarSelect2.showPopupWindow(rl_root_layout);
					} else {
						ToastUtils.shortToast(GoodsListActivity.this, "暂无搜索结果");
					}
					isJumping = false;
				} else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
					LoginUtils.loginAgain(GoodsListActivity.this, true);
				}
			}
		}

		@Override
		public void onFailure(com.lidroid.xutils.exception.HttpException exception, String reason) {
			// A failed request also frees the series taps.
			isJumping = false;
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}

	/**
	 * 年款数据
	 */
	class GetCarDataCallBack2 extends MyHttpCallback {
		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(GoodsListActivity.this, true, "正在加载...");
			mLoadingDailog.show();
		}

		/**
		 * Years of the tapped displacement: they replace the shared years list, the tapped group
		 * expands, the previous one collapses, and the tapped group scrolls to the top.
		 */
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			String resultStr = responseInfo.result;
			JSONObject resultJobj = JSON.parseObject(resultStr);
			if (!StringUtils.isEmpty(resultJobj)) {
				int status = resultJobj.getIntValue("status");
				if (status == 1) {
					mCarChildDatas2.clear();
					JSONArray jArr = resultJobj.getJSONArray("data");
					for (int i = 0; i < jArr.size(); i++) {
						JSONObject jobj = jArr.getJSONObject(i);
						CarModelChildItemBean2 bean2 = new CarModelChildItemBean2();
						bean2.setCarId(jobj.getString("carId"));
						bean2.setYear(jobj.getString("year"));
						mCarChildDatas2.add(bean2);
					}
					mCarAdapter2.notifyDataSetChanged();
					mCarListView2.expandGroup(mCarCurrentItemPos2);
					// Expand runs before collapse; the two positions always differ here, since
					// only a tap on a new group sends this request.
					if (mCarLastItemPos2 != -1) {
						mCarListView2.collapseGroup(mCarLastItemPos2);
					}
					mCarLastItemPos2 = mCarCurrentItemPos2;
					mCarListView2.setSelectionFromTop(mCarCurrentItemPos2, 0);
					return;
				} else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
					LoginUtils.loginAgain(GoodsListActivity.this, true);
				}
			}
			// No years came: back to the group whose years are held, shown closed (its flag was
			// cleared), so a tap on the new group asks again.
			mCarCurrentItemPos2 = mCarLastItemPos2;
			mCarIsGroupOpen2 = false;
		}

		@Override
		public void onFailure(com.lidroid.xutils.exception.HttpException exception, String reason) {
			mCarCurrentItemPos2 = mCarLastItemPos2;
			mCarIsGroupOpen2 = false;
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}

	class GetCateListCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(GoodsListActivity.this, true, "正在加载...");
			mLoadingDailog.show();
		}

		/**
		 * "data.info" gives the level of the returned list and "data.list" its entries; a
		 * non-empty list opens the matching popup through parseCateDatas.
		 */
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			String resultStr = responseInfo.result;
			JSONObject resultJobj = JSON.parseObject(resultStr);
			int status = resultJobj.getIntValue("status");
			String msg = resultJobj.getString("msg");
			if (status == 1) {
				JSONObject dataObj = resultJobj.getJSONObject("data");
				mCateLevel = dataObj.getIntValue("info");
				JSONArray dataArray = dataObj.getJSONArray("list");
				if (!StringUtils.isEmpty(dataArray)) {
					parseCateDatas(mCateLevel, dataArray);
				} else {
					// An empty level-2 answer after a tap in the category popup takes the tapped
					// category itself as the pick; after the filter row's own request it only
					// shows a toast.
					if (mCateLevel == 2) {
						if (StringUtils.isEmpty(dataArray)) {
							if (!isFirstLevelRequest) {
								cateFilterBean.setFilter("cate_id");
								// The id is kept from an earlier pick when tempCateId is empty.
								if (!StringUtils.isEmpty(tempCateId)) {
									cateFilterBean.setFilterId(tempCateId);
								}
								cateSelectName = cate_name;
								cateFilterBean.setFilterName(cateSelectName);
								tv_cate_filter_all.setText(cateSelectName);
								mPopCateSelect.dismiss();
							} else {
								ToastUtils.shortToast(GoodsListActivity.this, "当前分类下已无分类");
							}

						}
					}
				}
			} else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
				LoginUtils.loginAgain(GoodsListActivity.this, true);
			} else {
				// Any other status shows the server's "msg".
				ToastUtils.shortToast(mContext, msg);
			}
		}

		@Override
		public void onFailure(com.lidroid.xutils.exception.HttpException exception, String reason) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}

	/**
	 * 商品列表数据
	 */
	class GetGoodListCallBack extends MyHttpCallback {

		/**
		 * Page 1 shows the blocking dialog and hides the footer; later pages show the footer
		 * spinner instead.
		 */
		@Override
		public void onStart() {
			if (mCurrentPage == 1) {
				mLoadingDailog = CustomDialog.createDialog(GoodsListActivity.this, true, "正在加载...");
				mLoadingDailog.show();
				changeFooterViewState(MyListViewFooter.STATE_HIDE);
			} else {
				changeFooterViewState(MyListViewFooter.STATE_LOADING);
			}
			rl_list_empty.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Messages 0 and 1 go to the list view's own handler, the same pair sent on failure
			// and on message 999.
			mListView.cHandler.sendEmptyMessage(0);
			mListView.cHandler.sendEmptyMessage(1);
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			// The raw body is parsed in mHandler under message 2.
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = responseInfo.result;
			Log.i("Good", responseInfo.result);
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(HttpException exception, String reason) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			rl_list_empty.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// An ad page whose request failed gets no chip, so its chip row is hidden.
			if (isFromAds && rl_select.getVisibility() == View.VISIBLE) {
				rl_select.setVisibility(View.GONE);
			}
			mListView.cHandler.sendEmptyMessage(0);
			mListView.cHandler.sendEmptyMessage(1);
		}
	}

	/** 车系ID **/
	private String carSeriesId = "";
	/** 品牌ID **/
	private String brandIds = "";
	/** 查询类型：文本查询-关键字 **/
	private String goodsName = "";
	/**
	 * Set from the "vinSearch" extra and by the search-type popup; in VIN mode goodsName is always
	 * sent empty.
	 */
	private boolean isVinSearch = false;
	/** VIN码 **/
	private String vin = "";
	/** 页面标题 **/
	private String filterName;
	/** 页面属性：从分类或品牌或车型跳转 **/
	private String filterFrom;
	/** 页面属性：筛选ID **/
	private String filterId;
	/** 当前页码 **/
	private int mCurrentPage = 1;
	/** 是否来自首页搜索跳转而来 **/
	private boolean fromHomeSearch = false;
	/** 是否来自分类页跳转而来 **/
	private boolean fromCategory = false;
	/** 查询分类ID **/
	private String cateId = "";
	/** 搜索URL **/
	private String mSearchUrl = "";
	/** 总页码 **/
	private int mTotalPage = 0;
	/** 车型搜索URL **/
	private String carSearchUrl2;

	/** Handler消息处理器 **/
	private Handler mHandler = new Handler() {

		// Message 2 parses a list answer; message 999 ends paging and shows the no-more footer.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				JSONObject object = JSON.parseObject((String) msg.obj);
				if (!StringUtils.isEmpty(object)) {
					rl_list_empty.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					int status = object.getIntValue("status");
					String errorMsg = object.getString("msg");
					JSONObject dataObj = object.getJSONObject("data");
					if (status == 1) {
						JSONArray listArrsy = dataObj.getJSONArray("list");
						// The first VIN answer adds the "other" chip named by "car_mode_name", or
						// by the page title when that is empty; an exception while reading it is
						// ignored.
						if (isVinSearch) {
							try {
								String carModeName = dataObj.getString("car_mode_name");
								if (isInitVinSearch) {
									if (!StringUtils.isEmpty(carModeName)) {
										setInitFilter("other", filterId, carModeName);
									} else {
										setInitFilter("other", filterId, filterName);
									}
									isInitVinSearch = false;
								}
							} catch (Exception e) {

							}

						}
						// An ad page gets its chip now, named by the answer's "cate_name" or
						// "brand_name", and the chip row is made room for; isFromAds is cleared so
						// this happens once.
						if ("category".equals(filterFrom)) {
							String filterName = dataObj.getString("cate_name");
							if (isFromAds) {
								rl_select.setVisibility(View.VISIBLE);
								mLayout.invalidate();
								setMarginTop(rl_top.getHeight() + ll_sort.getHeight() * 2 + BaseUtils.dp2px(GoodsListActivity.this, 2));
								setInitFilter("cate_id", filterId, filterName);
								isFromAds = false;
							}

						} else if ("brand".equals(filterFrom)) {
							String filterName = dataObj.getString("brand_name");
							if (isFromAds) {
								rl_select.setVisibility(View.VISIBLE);
								mLayout.invalidate();
								setMarginTop(rl_top.getHeight() + ll_sort.getHeight() * 2 + BaseUtils.dp2px(GoodsListActivity.this, 2));
								setInitFilter("brandIds", filterId, filterName);
								isFromAds = false;
							}
						}
						// An empty list on a result of 0 or 1 pages means no goods, so the empty
						// view replaces the list; on a larger total it is a later page with
						// nothing left, e.g. page 3 of 5, so paging just stops.
						if (StringUtils.isJsonEmpty(dataObj.getString("list")) || StringUtils.isEmpty(listArrsy)) {
							int totalPage = dataObj.getIntValue("total_page");
							if (totalPage == 0 || totalPage == 1) {
								mDatas.clear();
								mAdapter.notifyDataSetChanged();
								mListView.setPullLoadEnable(false);
								changeFooterViewState(MyListViewFooter.STATE_HIDE);
								rl_list_empty.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
							} else {
								mListView.setPullLoadEnable(false);
								changeFooterViewState(MyListViewFooter.STATE_NO_MORE);
							}
						} else {
							// With the title hidden, the list sits at the top with no margin.
							if (isUp) {
								setMarginTop(0);
							}
							// 设置总页数
							int totalPage = dataObj.getIntValue("total_page");
							// A total of 0 becomes 1, so paging ends after the single page.
							if (totalPage == 0) {
								mTotalPage = 1;
							} else {
								mTotalPage = totalPage;
							}
							// Parsed once this answer's total is set: parseGoodsList ends paging
							// when the page reaches mTotalPage.
							// 有数据
							parseGoodsList(listArrsy);

							// On a multi-page last page, the 999 posted by parseGoodsList runs
							// after this message, so it turns pull-load back off after the enable
							// below.
							if (mTotalPage == 1) {
								// 只有1页，没有更多
								mListView.setPullLoadEnable(false);
								changeFooterViewState(MyListViewFooter.STATE_NO_MORE);
							} else {
								// 多页时启用上拉加载
								changeFooterViewState(MyListViewFooter.STATE_HIDE);
								mListView.setPullLoadEnable(true);
							}
						}
					} else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
						LoginUtils.loginAgain(GoodsListActivity.this, true);
					} else {
						// 提示错误信息
						ToastUtils.shortToast(GoodsListActivity.this, errorMsg);
					}
				}
				break;
			case 999:
				mListView.cHandler.sendEmptyMessage(0);
				mListView.cHandler.sendEmptyMessage(1);
				mListView.setPullLoadEnable(false);
				changeFooterViewState(MyListViewFooter.STATE_NO_MORE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Dispatches the title bar and header taps; the filter and search-type popups are built anew
	 * on each tap.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_voice_search:
			Intent intent = new Intent(this, SearchVoiceActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.fl_cart_layout:
			// Logged out, the stored user fields are cleared and login starts for a result with
			// REQUEST_LOGIN; logged in, the cart opens.
			if (!UserInfo.getInstance().isLogin()) {
				UserInfo.getInstance().setUserName(null);
				UserInfo.getInstance().setLogin(false);
				UserInfo.getInstance().setUserId(null);
				UserInfo.getInstance().setPassword(null);
				Intent loginIntent = new Intent(mContext, LoginActivity.class);
				loginIntent.putExtra("isFromDetail", true);
				startActivityForResult(loginIntent, REQUEST_LOGIN);
			} else {
				Intent cartIntent = new Intent(mContext, CartActivity.class);
				cartIntent.putExtra("isFromDetail", true);
				startActivity(cartIntent);
			}
			break;
		case R.id.tv_search_txt:
			Intent searchIntent = new Intent(this, SearchActivity.class);
			startActivity(searchIntent);
			break;
		case R.id.rl_filtrate:
			selectPopWindow1 = new SelectPopWindow1(this);
			selectPopWindow1.showPopupWindow(rl_root_layout);
			break;
		case R.id.tv_search_key:
			mKeyPopWindow = new SearchKeyPopWindow(this);
			mKeyPopWindow.showPopupWindow(rl_top);
			break;
		default:
			break;
		}

	}

	/**
	 * Same logged-out and logged-in handling as the cart icon, but login is started without
	 * waiting for a result.
	 */
	@Override
	public void onCartIconClick() {
		if (!UserInfo.getInstance().isLogin()) {
			UserInfo.getInstance().setUserName(null);
			UserInfo.getInstance().setLogin(false);
			UserInfo.getInstance().setUserId(null);
			UserInfo.getInstance().setPassword(null);
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("isFromDetail", true);
			startActivity(intent);
		} else {
			Intent cartIntent = new Intent(mContext, CartActivity.class);
			cartIntent.putExtra("isFromDetail", true);
			startActivity(cartIntent);
		}
	}

	/**
	 * Closes every popup that is still showing when the activity stops.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mPopCarSelect != null && mPopCarSelect.isShowing()) {
			mPopCarSelect.dismiss();
		}
		if (mPopCarSelect2 != null && mPopCarSelect2.isShowing()) {
			mPopCarSelect2.dismiss();
		}
		if (mPopCateSelect != null && mPopCateSelect.isShowing()) {
			mPopCateSelect.dismiss();
		}
		if (mPopCateChildSelect != null && mPopCateChildSelect.isShowing()) {
			mPopCateChildSelect.dismiss();
		}
		if (mBrandPopWindow != null && mBrandPopWindow.isShowing()) {
			mBrandPopWindow.dismiss();
		}

		if (selectPopWindow1 != null && selectPopWindow1.isShowing()) {
			selectPopWindow1.dismiss();
		}

	}

	/**
	 * Reloads page 1 with the current query fields; pull-load is re-enabled because reaching the
	 * last page turned it off.
	 */
	@Override
	public void onRefresh(int id) {
		mCurrentPage = 1;
		mListView.setPullLoadEnable(true);
		if (fromHomeSearch) {
			getGoodList(cateId, brandIds, carSeriesId, goodsName, vin, 10, mCurrentPage);
		} else {
			getGoodList(cateId, brandIds, carSeriesId, goodsName, vin, 10, mCurrentPage);
		}
	}

	/**
	 * Asks for the next page while below the total, e.g. page 2 of 3 asks for 3; otherwise posts
	 * 999, which also covers a total still at 0 before any answer.
	 */
	@Override
	public void onLoadMore(int id) {
		mListView.setPullLoadEnable(true);
		if (mCurrentPage < mTotalPage) {
			mCurrentPage += 1;
			getGoodList(cateId, brandIds, carSeriesId, goodsName, vin, 10, mCurrentPage);
		} else {
			if (mCurrentPage >= mTotalPage) {
				mHandler.sendEmptyMessage(999);
			}
		}

	}

	/**
	 * 设置列表底部状态
	 */
	private void changeFooterViewState(int state) {
		// Does nothing when the list has no footer view.
		MyListViewFooter footerView = mListView.getMyListViewFooter();
		if (footerView != null) {
			footerView.setState(state);
		}
	}

	/** 初始化监听事件 **/
	private void initListener() {
		// Routes every activity touch to dispathTouchEvent, which drives the title hide and show.
		myOnTouchListener = new MyOnTouchListener() {
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				return dispathTouchEvent(ev);
			}
		};
		registerMyOnTouchListener(myOnTouchListener);

	}

	/**
	 * Listener results are ignored and the event always goes on to the normal dispatch, so the
	 * list still scrolls during a title swipe.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		for (MyOnTouchListener listener : onTouchListeners) {
			listener.dispatchTouchEvent(ev);
		}
		// 如果没人处理此事件，则super将会调用onTouchEvent处理此事件
		return super.dispatchTouchEvent(ev);
	}

	public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.add(myOnTouchListener);
	}

	public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.remove(myOnTouchListener);
	}

	/**
	 * Swipe state: whether the title is hidden, whether its animation runs, the last touch point,
	 * and the direction chosen on the last move; isUp is also read by the chip and list code to
	 * pick margins.
	 */
	private boolean mIsTitleHide = false;
	private boolean mIsAnim = false;
	private float lastX = 0;
	private float lastY = 0;
	private boolean isDown = false;
	private boolean isUp = false;

	/**
	 * Ignores touches while the title animates; on each move it compares against the previous move
	 * point, so the thresholds apply to single steps, not the whole swipe.
	 */
	private boolean dispathTouchEvent(MotionEvent event) {
		if (mIsAnim) {
			return false;// 正在执行动画
		}

		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			float dY = Math.abs(y - lastY);
			float dX = Math.abs(x - lastX);
			boolean down = false;
			if (y > lastY) {
				down = true;
			}
			lastY = y;
			lastX = x;
			// A step with under 8 px sideways and over 50 px upward hides a shown title; one with
			// over 8 px downward shows a hidden title, e.g. y 600 to 540 with x moving 3 hides it.
			isUp = (dX < 8) && (dY > 50) && !mIsTitleHide && !down;
			isDown = (dX < 8) && (dY > 8) && mIsTitleHide && down;
			ObjectAnimator animator1;
			if (isUp) {
				animator1 = ObjectAnimator.ofFloat(mLayout, "translationY", 0, -mLayout.getHeight());
				animator1.setInterpolator(new AccelerateDecelerateInterpolator());
				animator1.setDuration(200);
				animator1.start();
				animator1.addListener(this);
				// Hiding slides the title up by its height and drops the list margin to 0 at once.
				setMarginTop(mLayout.getHeight() - mLayout.getHeight());

			} else if (isDown) {
				// Showing slides the title back; the margin comes back in onAnimationEnd.
				animator1 = ObjectAnimator.ofFloat(mLayout, "translationY", -mLayout.getHeight(), 0);
				animator1.setDuration(200);
				animator1.setInterpolator(new AccelerateDecelerateInterpolator());
				animator1.start();
				animator1.addListener(this);
			} else {
				break;
			}
			// The state flips as soon as an animation starts, and mIsAnim blocks further moves
			// until it ends.
			mIsTitleHide = !mIsTitleHide;
			mIsAnim = true;
			break;
		}
		return false;
	}

	@Override
	public void onAnimationCancel(Animator animator) {

	}

	@Override
	public void onAnimationEnd(Animator animator) {
		// isDown still holds the value of the move that started this animation, since moves are
		// ignored while it runs, so only a show restores the title-height margin.
		if (isDown) {
			setMarginTop(mLayout.getHeight());
		}
		mIsAnim = false;
	}

	@Override
	public void onAnimationRepeat(Animator animator) {

	}

	@Override
	public void onAnimationStart(Animator animator) {

	}

	/**
	 * Gives the empty view, when visible, or else the list, full-size params with the given top
	 * margin.
	 */
	public void setMarginTop(int marginTop) {
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
		        RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParam.setMargins(0, marginTop, 0, 0);
		if (rl_list_empty.getVisibility() == View.VISIBLE) {
			rl_list_empty.setLayoutParams(layoutParam);
			rl_list_empty.invalidate();
		} else {
			mListView.setLayoutParams(layoutParam);
			mListView.invalidate();
		}
	}

	private class SearchKeyPopWindow extends PopupWindow {
		private View contentView;
		private TextView tv_search_key_word;
		private TextView tv_search_key_vin;

		/**
		 * Search-type dropdown: the current mode is highlighted, and picking a mode switches
		 * isVinSearch, the label and the hint text without sending a new request.
		 */
		public SearchKeyPopWindow(Context context) {
			// 设置pop显示的布局
			contentView = View.inflate(context, R.layout.pop_search_key_type, null);
			setContentView(contentView);
			tv_search_key_word = (TextView) contentView.findViewById(R.id.tv_search_key_word);
			tv_search_key_vin = (TextView) contentView.findViewById(R.id.tv_search_key_vin);
			if (isVinSearch) {
				tv_search_key_vin.setTextColor(getResources().getColor(R.color.title_bg));
				tv_search_key_word.setTextColor(getResources().getColor(R.color.main_text));
			} else {
				tv_search_key_word.setTextColor(getResources().getColor(R.color.title_bg));
				tv_search_key_vin.setTextColor(getResources().getColor(R.color.main_text));
			}

			tv_search_key_word.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SearchKeyPopWindow.this.dismiss();
					tv_search_key.setText(tv_search_key_word.getText().toString());
					tv_search_txt.setText(getString(R.string.is_search_key_txt));
					tv_search_key_word.setTextColor(getResources().getColor(R.color.title_bg));
					tv_search_key_vin.setTextColor(getResources().getColor(R.color.main_text));
					isVinSearch = false;

				}
			});
			tv_search_key_vin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SearchKeyPopWindow.this.dismiss();
					tv_search_key.setText(tv_search_key_vin.getText().toString());
					tv_search_txt.setText(getString(R.string.is_search_key_vin_txt));
					isVinSearch = true;
					tv_search_key_vin.setTextColor(getResources().getColor(R.color.title_bg));
					tv_search_key_word.setTextColor(getResources().getColor(R.color.main_text));

				}
			});
			initKeyPopopWindow(this, false);
		}

		private void showPopupWindow(View parent) {
			if (!this.isShowing()) {
				// Drops below the search-type label, raised by 5 px.
				this.showAsDropDown(tv_search_key, 0, -5);
			}
		}
	}
}
