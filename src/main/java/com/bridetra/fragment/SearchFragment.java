/*
 * Fills a search screen with hot categories and hot brands, each shown in a grid, plus a car-model
 * grid whose section is kept hidden. When the network is up it fetches these lists from the
 * server, rebuilds the in-memory lists and the local database tables from the response, and
 * refreshes the grid adapters; when offline, or when the first request fails, it reads the lists
 * back from the database. The in-memory lists are shared by reference with the adapters, so every
 * update is done in place with clear and add, then a notify call. A pull-to-refresh scroll view
 * reloads the data, and tapping a grid cell or a section header opens the matching list or browse
 * screen.
 */
package com.bridetra.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jiapeimall.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.App;
import com.bridetra.activity.MainActivity;
import com.bridetra.activity.brand.BrandActivity;
import com.bridetra.activity.car.CarModelActivity;
import com.bridetra.activity.category.CategoryActivity;
import com.bridetra.activity.goods.GoodsListActivity;
import com.bridetra.adapter.grid.SearchCategoryAdapter;
import com.bridetra.adapter.grid.SearchHotBrandAdapter;
import com.bridetra.adapter.grid.SearchHotCarModelAdapter;
import com.bridetra.bean.BrandItem;
import com.bridetra.bean.CarModel;
import com.bridetra.bean.CategoryItem;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.NoScrollGridView;
import com.bridetra.view.Titlebar;
import com.windwolf.fg.IFGFragmentListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the three section headers and their three "more" labels, which
 * onClick maps to three browse screens.
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener {

	private Titlebar mTitlebar;
	private NoScrollGridView mGridViewCategory;
	private NoScrollGridView mGridViewBrand;
	private NoScrollGridView mGridViewCarModel;

	private SearchCategoryAdapter mCateAdapter;
	private SearchHotBrandAdapter mBrandAdapter;
	private SearchHotCarModelAdapter mCarModelAdapter;

	private MyHttpUtils mHttp;
	private List<CategoryItem> mCateDatas;
	private List<BrandItem> mBrandDatas;
	private List<CarModel> mCarModelDatas;
	private CustomDialog mLoadingDailog;
	private View view;
	private PullToRefreshScrollView mRefreshView;
	private RelativeLayout rl_list_empty;
	private View search_hot_cate, search_hot_brand, search_hot_car_model;
	private DbUtils mDb;
	/**
	 * Stays true until the first successful response, and both the loading dialog and the database
	 * fallback on failure depend on it.
	 */
	private boolean isFirstLoad = true;
	private RelativeLayout rl_category_item, rl_brand_item, rl_car_item;
	private TextView tv_more_category, tv_more_brand, tv_more_car_model;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards onResume to the listener held by MainActivity, if one is set, whenever this
		// fragment becomes visible again.
		IFGFragmentListener mListener = MainActivity.getInstance().getPopBackListener();
		if (mListener != null) {
			mListener.onResume();
		}
	}

	/**
	 * Runs from onCreate, so the lists and adapters already exist when onCreateView attaches the
	 * adapters to the grids.
	 */
	private void initData() {
		mHttp = new MyHttpUtils(getActivity());
		mCateDatas = new ArrayList<CategoryItem>();
		mBrandDatas = new ArrayList<BrandItem>();
		mCarModelDatas = new ArrayList<CarModel>();

		// Uses the application object, not the activity, as the context for the database helper.
		mDb = DbUtils.create(App.getInstance());
		try {
			mDb.createTableIfNotExist(CategoryItem.class);
			mDb.createTableIfNotExist(BrandItem.class);
			mDb.createTableIfNotExist(BrandItem.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		mCateAdapter = new SearchCategoryAdapter(getActivity(), mCateDatas);
		mBrandAdapter = new SearchHotBrandAdapter(getActivity(), mBrandDatas);
		mCarModelAdapter = new SearchHotCarModelAdapter(getActivity(), mCarModelDatas);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates and wires the layout only once and returns the same view on later calls, so the
		// grids, listeners and loaded data survive when the fragment's view is recreated.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_search, null);
			mTitlebar = (Titlebar) view.findViewById(R.id.titlebar);
			mTitlebar.setTitle("查找");
			mTitlebar.showBackIcon(false);
			mGridViewCategory = (NoScrollGridView) view.findViewById(R.id.gridview);
			mGridViewBrand = (NoScrollGridView) view.findViewById(R.id.gridview2);
			mGridViewCarModel = (NoScrollGridView) view.findViewById(R.id.gridview_card_model);
			rl_list_empty = (RelativeLayout) view.findViewById(R.id.rl_list_empty);
			search_hot_cate = view.findViewById(R.id.search_hot_cate);
			search_hot_brand = view.findViewById(R.id.search_hot_brand);
			search_hot_car_model = view.findViewById(R.id.search_hot_car_model);

			rl_category_item = (RelativeLayout) view.findViewById(R.id.rl_category_item);
			mRefreshView = (PullToRefreshScrollView) view.findViewById(R.id.refresh_scrollview);
			rl_brand_item = (RelativeLayout) view.findViewById(R.id.rl_brand_item);
			rl_car_item = (RelativeLayout) view.findViewById(R.id.rl_car_item);

			tv_more_category = (TextView) view.findViewById(R.id.tv_more_category);
			tv_more_brand = (TextView) view.findViewById(R.id.tv_more_brand);
			tv_more_car_model = (TextView) view.findViewById(R.id.tv_more_car_model);

			rl_category_item.setOnClickListener(this);
			rl_brand_item.setOnClickListener(this);
			rl_car_item.setOnClickListener(this);

			tv_more_category.setOnClickListener(this);
			tv_more_brand.setOnClickListener(this);
			tv_more_car_model.setOnClickListener(this);
			mGridViewCategory.setAdapter(mCateAdapter);
			mGridViewCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The click position indexes mCateDatas, the same list the adapter draws, so
					// the two must stay in step.
					CategoryItem item = mCateDatas.get(position);
					Intent intent = new Intent(getActivity(), GoodsListActivity.class);
					intent.putExtra("cate_id", item.getCate_id());
					intent.putExtra("name", item.getCate_name());
					intent.putExtra("from", "category");
					intent.putExtra("goodsName", "");
					startActivity(intent);
				}
			});

			mGridViewBrand.setAdapter(mBrandAdapter);
			mGridViewBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					BrandItem item = mBrandDatas.get(position);
					Intent intent = new Intent(getActivity(), GoodsListActivity.class);
					// The brand id is sent under the same "cate_id" key used by the other grids,
					// and the "from" extra tells the three sources apart.
					intent.putExtra("cate_id", item.getBrand_id());
					intent.putExtra("name", item.getBrand_name());
					intent.putExtra("from", "brand");
					intent.putExtra("goodsName", "");
					startActivity(intent);
				}
			});

			mGridViewCarModel.setAdapter(mCarModelAdapter);
			mGridViewCarModel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CarModel item = mCarModelDatas.get(position);
					Intent intent = new Intent(getActivity(), GoodsListActivity.class);
					intent.putExtra("cate_id", item.getCate_id());
					intent.putExtra("name", item.getTitle());
					intent.putExtra("from", "car");
					intent.putExtra("goodsName", "");
					startActivity(intent);
				}
			});
			mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
					loadData();
				}
			});
			// This first load happens only when the view is first built; later loads come from the
			// pull-to-refresh listener.
			loadData();
		} else {
			// A view can belong to only one parent, so the cached view is detached from its old
			// container before it is returned for reuse.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	/**
	 * Picks the source by connectivity: when connected it sends a GET request whose result arrives
	 * in GetDatasCallBack, and when not connected it reads the cached tables at once. For a
	 * logged-in user the URL becomes SEARCH_URL followed by "?userId=" and the user id.
	 */
	private void loadData() {
		if (MyHttpUtils.isNetworkConnected(getActivity())) {
			String url = URLConstants.SEARCH_URL;
			if (UserInfo.getInstance().isLogin()) {
				url += "?userId=" + UserInfo.getInstance().getUserId();
			}
			mHttp.doGet(url, new GetDatasCallBack());
		} else {
			readDataFromDB();
		}
	}

	/**
	 * If a query throws, the lists stay null, so the sections below are hidden as if empty.
	 */
	private void readDataFromDB() {
		List<CategoryItem> cateDatas = null;
		List<BrandItem> brandDatas = null;
		try {
			cateDatas = mDb.findAll(Selector.from(CategoryItem.class));
			brandDatas = mDb.findAll(Selector.from(BrandItem.class));
			mDb.findAll(Selector.from(CarModel.class));
		} catch (DbException e) {
			e.printStackTrace();
			mRefreshView.onRefreshComplete();
		}

		// A list is replaced only when the table has rows; when it is empty the old items stay in
		// memory, but the section is hidden.
		if (cateDatas != null && cateDatas.size() > 0) {
			mCateDatas.clear();
			mCateDatas.addAll(cateDatas);
			search_hot_cate.setVisibility(View.VISIBLE);
			mCateAdapter.notifyDataSetChanged();
		} else {
			search_hot_cate.setVisibility(View.GONE);
		}

		if (brandDatas != null && brandDatas.size() > 0) {
			mBrandDatas.clear();
			mBrandDatas.addAll(brandDatas);
			search_hot_brand.setVisibility(View.VISIBLE);
			mBrandAdapter.notifyDataSetChanged();
		} else {
			search_hot_brand.setVisibility(View.GONE);
		}

		// 车型区域不显示
		search_hot_car_model.setVisibility(View.GONE);

		// The empty layout replaces the scroll view only when neither categories nor brands are
		// available.
		if (StringUtils.isEmpty(cateDatas) && StringUtils.isEmpty(brandDatas)) {
			mRefreshView.setVisibility(View.GONE);
			rl_list_empty.setVisibility(View.VISIBLE);
		} else {
			mRefreshView.setVisibility(View.VISIBLE);
			rl_list_empty.setVisibility(View.GONE);
		}
		// Ends the pull-to-refresh indicator whether this read came from a refresh gesture or from
		// a failed request.
		mRefreshView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		// Each section has two tappable views, the header row and its "more" label, and both open
		// the same screen.
		switch (v.getId()) {
			case R.id.rl_category_item:
			case R.id.tv_more_category:
				switchCategory();
				break;
			case R.id.rl_brand_item:
			case R.id.tv_more_brand:
				switchBrand();
				break;
			case R.id.rl_car_item:
			case R.id.tv_more_car_model:
				switchCarModel();
				break;

		}
	}

	private void switchCategory() {
		Intent intent = new Intent(getActivity(), CategoryActivity.class);
		startActivity(intent);
	}

	private void switchBrand() {
		Intent intent = new Intent(getActivity(), BrandActivity.class);
		startActivity(intent);
	}

	private void switchCarModel() {
		Intent intent = new Intent(getActivity(), CarModelActivity.class);
		startActivity(intent);
	}

	/**
	 * Inner class, so it reads and writes the fragment's lists, views, database and isFirstLoad
	 * flag directly.
	 */
	class GetDatasCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			// The blocking dialog appears only until the first success; later refreshes show only
			// the pull indicator.
			if (isFirstLoad) {
				mLoadingDailog = CustomDialog.createDialog(getActivity(), true, "正在加载...");
				mLoadingDailog.show();
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Cleared first, so a failure on any later request keeps the current screen instead of
			// falling back to the database.
			isFirstLoad = false;
			mRefreshView.onRefreshComplete();
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			String resultStr = responseInfo.result;
			JSONObject resultJobj = JSON.parseObject(resultStr);
			// The status field chooses the branch: 1 means data is present, and four other codes
			// clear the stored login.
			final int status = resultJobj.getIntValue("status");
			if (status == 1) {
				String dataStr = resultJobj.getString("data");
				// A present but empty data value shows the empty layout and leaves the lists and
				// tables as they were.
				if (StringUtils.isJsonEmpty(dataStr)) {
					mRefreshView.setVisibility(View.GONE);
					rl_list_empty.setVisibility(View.VISIBLE);
				} else {
					mRefreshView.setVisibility(View.VISIBLE);
					rl_list_empty.setVisibility(View.GONE);
					JSONObject dataObj = resultJobj.getJSONObject("data");
					JSONArray cateArray = dataObj.getJSONArray("hot_cate");
					// The memory list and the table are cleared together and then refilled from
					// the same items, so the offline copy mirrors what is shown.
					if (!StringUtils.isEmpty(cateArray)) {
						mCateDatas.clear();
						try {
							mDb.deleteAll(CategoryItem.class);
						} catch (DbException e1) {
							e1.printStackTrace();
						}
						// Keeps at most 12 categories: with 20 in the array, indices 0 to 11 are
						// shown and saved and the rest are dropped.
						for (int i = 0; i < 12 && i < cateArray.size(); i++) {
							CategoryItem item = new CategoryItem();
							JSONObject cateItem = cateArray.getJSONObject(i);
							item.setCate_id(cateItem.getString("id"));
							item.setCate_name(cateItem.getString("title"));
							item.setImg_url(cateItem.getString("icon"));
							mCateDatas.add(item);
							try {
								// A failed save is only logged, so the table can end up with fewer
								// rows than the screen.
								mDb.save(item);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
						search_hot_cate.setVisibility(View.VISIBLE);
						mCateAdapter.notifyDataSetChanged();
					} else {
						search_hot_cate.setVisibility(View.GONE);
					}

					JSONArray brandArray = dataObj.getJSONArray("hot_brand");
					if (!StringUtils.isEmpty(brandArray)) {
						mBrandDatas.clear();
						try {
							mDb.deleteAll(BrandItem.class);
						} catch (DbException e1) {
							e1.printStackTrace();
						}
						// Brands are capped at 16 the same way: with 5 in the array, all 5 are
						// kept.
						for (int i = 0; i < 16 && i < brandArray.size(); i++) {
							BrandItem item = new BrandItem();
							JSONObject brandItem = brandArray.getJSONObject(i);
							item.setBrand_id(brandItem.getString("id"));
							item.setBrand_name(brandItem.getString("title"));
							item.setBrand_logo(brandItem.getString("file_name"));
							mBrandDatas.add(item);
							try {
								mDb.save(item);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
						search_hot_brand.setVisibility(View.VISIBLE);
						mBrandAdapter.notifyDataSetChanged();
					} else {
						search_hot_brand.setVisibility(View.GONE);
					}

					// 车型区域不显示
					search_hot_car_model.setVisibility(View.GONE);

				}
			} else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
				// Wipes the saved login fields in preferences and then resets the same fields on
				// the UserInfo singleton.
				SharedPreferences.Editor edit = mSp.edit();
				edit.putBoolean("isLogin", false);
				edit.putString("userName", "");
				edit.putString("password", "");
				edit.putString("user_id", "");
				edit.putString("appToken", "");
				edit.commit();

				UserInfo.getInstance().setUserName(null);
				UserInfo.getInstance().setLogin(false);
				UserInfo.getInstance().setUserId(null);
				UserInfo.getInstance().setPassword(null);
				UserInfo.getInstance().setAppToken(null);
			}
		}

		@Override
		public void onFailure(HttpException exception, String message) {
			// The cached data is used only before any success; after that, the lists already on
			// screen stay as they are.
			if (isFirstLoad) {
				readDataFromDB();
			}
			// Whichever path ran, the pull indicator is ended and any loading dialog is closed.
			mRefreshView.onRefreshComplete();
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}
}
