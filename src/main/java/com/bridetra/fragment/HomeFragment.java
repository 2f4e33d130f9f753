/*
 * Fills a home screen from one JSON request (banner and grid ads, categories, up to twelve brands,
 * three goods lists and a rotating news line) and caches each section in a database table for
 * offline or failed loads. onCreate builds the lists, tables and adapters and asks for version
 * info. onCreateView inflates once, binds the views and calls loadData, which takes either the
 * network path or the cache path. Each section's display or parse method clears its list and table
 * before refilling both. Ad taps end in onAdsClick, and a background thread posts a tick every
 * four seconds to rotate the news.
 */
package com.bridetra.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bridetra.App;
import com.bridetra.activity.MainActivity;
import com.bridetra.activity.MessageActivity;
import com.bridetra.activity.SearchActivity;
import com.bridetra.activity.SearchVoiceActivity;
import com.bridetra.activity.brand.BrandActivity;
import com.bridetra.activity.category.CategoryActivity;
import com.bridetra.activity.goods.GoodsDetailActivity;
import com.bridetra.activity.goods.GoodsListActivity;
import com.bridetra.activity.html5.HomeAdsH5Activity;
import com.bridetra.activity.jfshop.CreditsShopListActivity;
import com.bridetra.activity.login.LoginActivity;
import com.bridetra.activity.more.ScanVINCodeActivity;
import com.bridetra.activity.news.HomeNewsActivity;
import com.bridetra.activity.news.NewsDetailActivity;
import com.bridetra.adapter.grid.HomeAds4Adapter;
import com.bridetra.adapter.grid.HomeCategoryAdapter;
import com.bridetra.adapter.grid.HomeHotBrandAdapter;
import com.bridetra.adapter.list.HomeAds5Adapter;
import com.bridetra.bean.HomeAds3Bean;
import com.bridetra.bean.HomeAds4Bean;
import com.bridetra.bean.HomeAds5Bean;
import com.bridetra.bean.HomeBrandItem;
import com.bridetra.bean.HomeCategoryItem;
import com.bridetra.bean.HomeHotGoodsItem;
import com.bridetra.bean.HomeImageAdsBean;
import com.bridetra.bean.HomeNewGoodsItem;
import com.bridetra.bean.HomeRecommedGoodsItem;
import com.bridetra.bean.NewsInfoBean;
import com.bridetra.bean.OneAndFourAds;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.BaseUtils;
import com.bridetra.utils.ImageLoaderUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.Utils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.HomeGoodsGridView;
import com.bridetra.view.HomeHotGoodsGridView;
import com.bridetra.view.HomeNewGoodsGridView;
import com.bridetra.view.MyAdGallery;
import com.bridetra.view.MyAds3Gallery;
import com.bridetra.view.NoScrollGridView;
import com.bridetra.view.NonScrollListView;
import com.bridetra.view.ScrollTextView;
import com.bridetra.view.VersionPopupWindow;
import com.bridetra.view.image.DoubleSizeImageView1_1;
import com.bridetra.view.image.DoubleSizeImageView2_2;
import com.windwolf.fg.IFGFragmentListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the banner gallery, the ads-3 gallery and every clickable view
 * registered in onCreateView, so one onClick switch handles the header, the news line and the
 * one-plus-four slots.
 */
public class HomeFragment extends BaseFragment implements
        MyAdGallery.MyOnItemClickListener, View.OnClickListener,
        MyAds3Gallery.MyOnAds3ItemClickListener {
    private MyAdGallery mGallery;
    private HomeCategoryAdapter mCateAdapter;
    private HomeHotBrandAdapter mhotBrandAdpter;
    private HomeAds4Adapter ads4Adapter;
    private HomeAds5Adapter ads5Adapter;
    /**
     * Each section list below is created once in initData and is later only cleared and refilled.
     * Adapters built over these lists see changes through notifyDataSetChanged, and the click
     * handlers index into them by position.
     */
    private List<HomeImageAdsBean> mAdsDatas;
    private List<HomeCategoryItem> mCateDatas;
    private List<OneAndFourAds> mOneAndFourDatas;
    private List<HomeAds3Bean> mAds3List;
    private List<HomeAds4Bean> mAds4List;
    private List<HomeAds5Bean> mAds5List;
    private List<HomeBrandItem> mBrandDatas;
    private NoScrollGridView mCategoryView;
    private NoScrollGridView mBrandGridView;
    private NoScrollGridView ads4GridView;
    private LinearLayout mPointLL;
    private LinearLayout adspointLL3;
    /**
     * Created lazily by whichever load path runs first and then shared by all of them, so only one
     * loading dialog exists.
     */
    private CustomDialog mLoadingDailog;
    private List<HomeRecommedGoodsItem> mRecommedDatas;
    private HomeGoodsGridView home_recommed_view;
    /**
     * Footer shown after the goods lists. In getDataFromDB each goods section sets it in turn, so
     * the hot-goods section, handled last, decides its final state.
     */
    private View view_load_finish;
    private List<HomeNewGoodsItem> mNewListDatas;
    private HomeNewGoodsGridView home_new_view;
    private NonScrollListView adsVerticalListView5;
    private List<HomeHotGoodsItem> mHotListDatas;
    private HomeHotGoodsGridView home_hot_view;
    private DbUtils mDb;
    private PullToRefreshScrollView mRefreshView;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * contentStr, serverVersion and the link and force flags are filled by GetVersionCallBack just
     * before checkVersion reads them.
     */
    private String contentStr;
    private String serverVersion;
    private int IMAGE_WIDTH;
    private View home_ads, home_ads_1_4, home_hot_brand, mHomeAds4, mHomeAds5,
            mHomeAds3;
    private TextView tv_home_more_brand;
    private String localVersion;
    private VersionPopupWindow mpopupWindow;
    /**
     * True while the news line shows its placeholder. It starts false, so the first empty tick
     * writes the placeholder text once and later empty ticks leave it alone.
     */
    private boolean mNoNewsShown;
    private LinearLayout llHomeLayout;
    /**
     * 新闻栏
     */
    private LinearLayout llNewsLayout;
    private ImageView iv_news_list;
    private ScrollTextView stvNews;
    private List<NewsInfoBean> mDataNewsList;
    /**
     * Volatile because the ticker thread reads it while the main thread sets it in parseNewsList
     * and onDestroyView.
     */
    private volatile boolean isContinue;
    /**
     * Grows by one for each shown item and is never reset, so rotation continues where it was
     * after a refresh. The modulo in the handler keeps the index inside whatever list is current.
     */
    private int mNewsDisplayCount = 0;
    private String linkStr;
    private DoubleSizeImageView2_2 iv_cate_1_4_1;
    private DoubleSizeImageView1_1 iv_cate_1_4_2;
    private DoubleSizeImageView1_1 iv_cate_1_4_3;
    private DoubleSizeImageView1_1 iv_cate_1_4_4;
    private DoubleSizeImageView1_1 iv_cate_1_4_5;
    private ImageView iv_scan;
    /**
     * Stays true until one home request succeeds. While it is true, a failed request falls back to
     * the cache.
     */
    private boolean isFirstLoad = true;
    private LinearLayout llMsgLayout;
    private RelativeLayout rl_title_layout;
    /**
     * Taken from the version reply. getIntValue gives 0 when the key is absent, and the value is
     * passed to VersionPopupWindow unchanged.
     */
    private int isForceUpdate = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mHttp must exist before getVersionInfo issues its request below, and mDb before initData
        // creates its tables.
        mHttp = new MyHttpUtils(getActivity());
        mDb = DbUtils.create(App.getInstance());
        initData();
        // The version check runs once per fragment creation, not on each refresh or pull.
        getVersionInfo();
        mRefreshReceiver = new HomeRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bridetra.home.refresh");
        // Registered on the activity, so the receiver stays live from here until onDestroy
        // unregisters it. Any broadcast with this action triggers loadData.
        getActivity().registerReceiver(mRefreshReceiver, filter);
    }

    /**
     * Creates the section lists, makes sure each cache table exists, and builds the category,
     * brand, ads-4 and ads-5 adapters over those lists. All table calls share one try block, so a
     * DbException on one table skips the tables after it and is only printed.
     */
    private void initData() {
        mAdsDatas = new ArrayList<HomeImageAdsBean>();
        mCateDatas = new ArrayList<HomeCategoryItem>();
        mOneAndFourDatas = new ArrayList<OneAndFourAds>();
        mAds3List = new ArrayList<HomeAds3Bean>();
        mAds4List = new ArrayList<HomeAds4Bean>();
        mAds5List = new ArrayList<HomeAds5Bean>();
        mBrandDatas = new ArrayList<HomeBrandItem>();
        mRecommedDatas = new ArrayList<HomeRecommedGoodsItem>();
        mNewListDatas = new ArrayList<HomeNewGoodsItem>();
        mHotListDatas = new ArrayList<HomeHotGoodsItem>();

        try {
            mDb.createTableIfNotExist(HomeImageAdsBean.class);
            mDb.createTableIfNotExist(HomeCategoryItem.class);
            mDb.createTableIfNotExist(OneAndFourAds.class);
            mDb.createTableIfNotExist(HomeAds3Bean.class);
            mDb.createTableIfNotExist(HomeAds4Bean.class);
            mDb.createTableIfNotExist(HomeAds5Bean.class);
            mDb.createTableIfNotExist(HomeBrandItem.class);
            mDb.createTableIfNotExist(HomeRecommedGoodsItem.class);
            mDb.createTableIfNotExist(HomeNewGoodsItem.class);
            mDb.createTableIfNotExist(HomeHotGoodsItem.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        // The category and brand adapters keep these list objects for the fragment's life. That is
        // why later code refills the lists in place instead of assigning new ones.
        mCateAdapter = new HomeCategoryAdapter(getActivity(), mCateDatas);
        mhotBrandAdpter = new HomeHotBrandAdapter(getActivity(), mBrandDatas);
        ads4Adapter = new HomeAds4Adapter(getActivity(), mAds4List);
        ads5Adapter = new HomeAds5Adapter(getActivity(), mAds5List);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume to whatever pop-back listener MainActivity currently holds. Nothing
        // happens when none is set.
        IFGFragmentListener mListener = MainActivity.getInstance()
                .getPopBackListener();
        if (mListener != null) {
            mListener.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a receiver that was never created. Registration in onCreate and
        // unregistration here form the pair.
        if (mRefreshReceiver != null) {
            getActivity().unregisterReceiver(mRefreshReceiver);
        }
    }

    /**
     * Chooses the source once per call. With a connection it requests home data and news, whose
     * replies arrive independently. Without one it redraws from the cache only, so the news line
     * is not refreshed offline.
     */
    private void loadData() {
        if (MyHttpUtils.isNetworkConnected(getActivity())) {
            getInfoFromNet();
            getNewsInfoList();
        } else {
            getDataFromDB();
        }
    }

    /**
     * Reads every cached table, then for each section either copies the rows into its list and
     * shows the section, or hides it when the table gave nothing. The loading dialog is shown
     * first; at the end it is dismissed and the pull-to-refresh state is cleared.
     */
    private void getDataFromDB() {
        List<HomeImageAdsBean> adsBean = null;
        List<HomeCategoryItem> cateDatas = null;
        List<OneAndFourAds> oneFourAds = null;
        List<HomeAds3Bean> ads3List = null;
        List<HomeAds4Bean> ads4List = null;
        List<HomeAds5Bean> ads5List = null;
        List<HomeBrandItem> homeHotBrand = null;
        List<HomeRecommedGoodsItem> recommedGoods = null;
        List<HomeNewGoodsItem> newGoods = null;
        List<HomeHotGoodsItem> hotGoods = null;
        if (mLoadingDailog == null) {
            mLoadingDailog = CustomDialog.createDialog(getActivity(), true,
                    "正在加载...");
        }
        mLoadingDailog.show();
        // All ten reads share one try block. If one throws, it and every later read leave their
        // variables null, so those sections are hidden by the checks below while the earlier ones
        // still show.
        try {
            adsBean = mDb.findAll(Selector.from(HomeImageAdsBean.class));
            cateDatas = mDb.findAll(Selector.from(HomeCategoryItem.class));
            oneFourAds = mDb.findAll(Selector.from(OneAndFourAds.class));
            ads3List = mDb.findAll(Selector.from(HomeAds3Bean.class));
            ads4List = mDb.findAll(Selector.from(HomeAds4Bean.class));
            ads5List = mDb.findAll(Selector.from(HomeAds5Bean.class));
            homeHotBrand = mDb.findAll(Selector.from(HomeBrandItem.class));
            recommedGoods = mDb.findAll(Selector
                    .from(HomeRecommedGoodsItem.class));
            newGoods = mDb.findAll(Selector.from(HomeNewGoodsItem.class));
            hotGoods = mDb.findAll(Selector.from(HomeHotGoodsItem.class));
        } catch (DbException e) {
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
            mRefreshView.onRefreshComplete();
            e.printStackTrace();
        }

        if (adsBean != null && adsBean.size() > 0) {
            mAdsDatas.clear();
            mAdsDatas.addAll(adsBean);
            // The gallery gets only the image names, in table order. onAdItemClick maps the shown
            // index back into mAdsDatas, so both must keep the same order.
            String[] resource = new String[mAdsDatas.size()];
            for (int i = 0; i < mAdsDatas.size(); i++) {
                resource[i] = mAdsDatas.get(i).getFile_name();
            }
            mGallery.start(getActivity(), resource, 4000, mPointLL,
                    R.drawable.point_blue, R.drawable.point_white);
            home_ads.setVisibility(View.VISIBLE);
        } else {
            home_ads.setVisibility(View.GONE);
        }

        if (cateDatas != null && cateDatas.size() > 0) {
            mCateDatas.clear();
            mCateDatas.addAll(cateDatas);
            // The 更多 entry is never saved to the table, so it is appended again after the cached
            // categories. Its id 88888888 is what the category click listener tests to open
            // CategoryActivity.
            HomeCategoryItem item = new HomeCategoryItem();
            item.setCate_id("88888888");
            item.setTitle("更多");
            item.setIcon("");
            mCateDatas.add(item);
            mCategoryView.setVisibility(View.VISIBLE);
            mCateAdapter.notifyDataSetChanged();
        } else {
            mCategoryView.setVisibility(View.GONE);
        }

        if (oneFourAds != null && oneFourAds.size() > 0) {
            mOneAndFourDatas.clear();
            mOneAndFourDatas.addAll(oneFourAds);
            // imageLoader and options must be set before showOneAndFourAdsItem, which uses both.
            // On the network path displayOnAndFourAds sets them instead.
            imageLoader = ImageLoader.getInstance();
            options = ImageLoaderUtils.getDefaultOptions(
                    R.drawable.image_loading, Bitmap.Config.RGB_565);
            home_ads_1_4.setVisibility(View.VISIBLE);
            showOneAndFourAdsItem(mOneAndFourDatas);
        } else {
            home_ads_1_4.setVisibility(View.GONE);
        }

        if (ads3List != null && ads3List.size() > 0) {
            mAds3List.clear();
            mAds3List.addAll(ads3List);
            String[] resource = new String[mAds3List.size()];
            for (int i = 0; i < mAds3List.size(); i++) {
                resource[i] = mAds3List.get(i).getFile_name();
            }
            adsHorizontalLv3.start(getActivity(), resource, 4000, adspointLL3,
                    R.drawable.point_blue, R.drawable.point_white);
            mHomeAds3.setVisibility(View.VISIBLE);
        } else {
            mHomeAds3.setVisibility(View.GONE);
        }

        if (ads4List != null && ads4List.size() > 0) {
            mAds4List.clear();
            mAds4List.addAll(ads4List);
            mHomeAds4.setVisibility(View.VISIBLE);
            // The ads-4 and ads-5 adapters are rebuilt over the refilled lists rather than
            // notified.
            ads4Adapter = new HomeAds4Adapter(getActivity(), mAds4List);
            ads4GridView.setAdapter(ads4Adapter);
        } else {
            mHomeAds4.setVisibility(View.GONE);
        }

        if (ads5List != null && ads5List.size() > 0) {
            mAds5List.clear();
            mAds5List.addAll(ads5List);
            mHomeAds5.setVisibility(View.VISIBLE);
            ads5Adapter = new HomeAds5Adapter(getActivity(), mAds5List);
            adsVerticalListView5.setAdapter(ads5Adapter);
        } else {
            mHomeAds5.setVisibility(View.GONE);
        }

        if (homeHotBrand != null && homeHotBrand.size() > 0) {
            mBrandDatas.clear();
            mBrandDatas.addAll(homeHotBrand);
            home_hot_brand.setVisibility(View.VISIBLE);
            mhotBrandAdpter.notifyDataSetChanged();
        } else {
            home_hot_brand.setVisibility(View.GONE);
        }

        if (recommedGoods != null && recommedGoods.size() > 0) {
            mRecommedDatas.clear();
            mRecommedDatas.addAll(recommedGoods);
            home_recommed_view.initData(getString(R.string.home_rmd_title),
                    R.drawable.home_recommed_icon, mRecommedDatas);
            home_recommed_view.setVisibility(View.VISIBLE);
            // Each goods section sets this footer in turn, so the last one wins. For example, with
            // recommended and new goods cached but no hot goods, the footer ends up hidden.
            view_load_finish.setVisibility(View.VISIBLE);
        } else {
            home_recommed_view.setVisibility(View.GONE);
            view_load_finish.setVisibility(View.GONE);
        }

        if (newGoods != null && newGoods.size() > 0) {
            mNewListDatas.clear();
            mNewListDatas.addAll(newGoods);
            home_new_view.initData(getString(R.string.home_new_title),
                    R.drawable.home_new_icon, mNewListDatas);
            home_new_view.setVisibility(View.VISIBLE);
            view_load_finish.setVisibility(View.VISIBLE);
        } else {
            home_new_view.setVisibility(View.GONE);
            view_load_finish.setVisibility(View.GONE);
        }

        if (hotGoods != null && hotGoods.size() > 0) {
            mHotListDatas.clear();
            mHotListDatas.addAll(hotGoods);
            home_hot_view.initData(getString(R.string.home_hot_title),
                    R.drawable.home_hot_icon, mHotListDatas);
            home_hot_view.setVisibility(View.VISIBLE);
            view_load_finish.setVisibility(View.VISIBLE);
        } else {
            home_hot_view.setVisibility(View.GONE);
            view_load_finish.setVisibility(View.GONE);
        }

        // Runs even after a DbException, whose handler has already dismissed the dialog and
        // completed the refresh once.
        if (mLoadingDailog != null) {
            mLoadingDailog.dismiss();
        }
        mRefreshView.onRefreshComplete();
    }

    /**
     * Inflated once and kept for the fragment's life, so every view field below stays bound to
     * this same hierarchy.
     */
    private View view;
    private MyAds3Gallery adsHorizontalLv3;
    private TextView tvHomeSearchTxt;
    //语音搜索按钮
    private ImageView mIvVoiceSearch;
    private TextView tv_search_key;
    private SearchKeyPopWindow mKeyPopWindow;
    /**
     * Current search mode. SearchKeyPopWindow sets it, the first inflation reads it for the label,
     * and the search-text click passes it on.
     */
    private boolean isVinSearch=false;
    private HomeRefreshReceiver mRefreshReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept and reused. A View may have only one parent, so a reused view
        // is detached from its old parent before it is returned. Data loads only on the first
        // inflation, and later loads come from pull-to-refresh or the broadcast; a reused view
        // loads only the news again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, null);
            llHomeLayout = (LinearLayout) view
                    .findViewById(R.id.ll_home_layout);
            tvHomeSearchTxt = (TextView) view
                    .findViewById(R.id.tv_home_search_txt);
            tvHomeSearchTxt.setOnClickListener(this);
            llMsgLayout = (LinearLayout) view.findViewById(R.id.ll_msg_layout);
            llMsgLayout.setOnClickListener(this);
            tv_search_key = (TextView) view.findViewById(R.id.tv_search_key);
            tv_search_key.setOnClickListener(this);
            rl_title_layout = (RelativeLayout) view
                    .findViewById(R.id.rl_title_layout);
            //语音搜索
            mIvVoiceSearch = (ImageView)view.findViewById(R.id.iv_voice_search);
            mIvVoiceSearch.setOnClickListener(this);
            // Restores the label and hint for the current mode. On the first inflation isVinSearch
            // is still false, so the keyword texts are used.
            if(isVinSearch){
                tv_search_key.setText("VIN");
                tvHomeSearchTxt.setText(getString(R.string.is_search_key_vin_txt));
            }else{
                tv_search_key.setText("关键字");
                tvHomeSearchTxt.setText(getString(R.string.is_search_key_txt));
            }

            home_hot_brand = view.findViewById(R.id.home_hot_brand);
            iv_scan = (ImageView) view.findViewById(R.id.iv_scan);
            iv_scan.setOnClickListener(this);
            iv_news_list = (ImageView) view.findViewById(R.id.iv_news_list);
            stvNews = (ScrollTextView) view.findViewById(R.id.stv_news);
            stvNews.setOnClickListener(this);
            iv_news_list.setOnClickListener(this);
            llNewsLayout = (LinearLayout) view
                    .findViewById(R.id.ll_home_news);

            home_ads_1_4 = view.findViewById(R.id.home_ads_1_4);
            iv_cate_1_4_1 = (DoubleSizeImageView2_2) view
                    .findViewById(R.id.iv_cate_1_4_1);
            iv_cate_1_4_2 = (DoubleSizeImageView1_1) view
                    .findViewById(R.id.iv_cate_1_4_2);
            iv_cate_1_4_3 = (DoubleSizeImageView1_1) view
                    .findViewById(R.id.iv_cate_1_4_3);
            iv_cate_1_4_4 = (DoubleSizeImageView1_1) view
                    .findViewById(R.id.iv_cate_1_4_4);
            iv_cate_1_4_5 = (DoubleSizeImageView1_1) view
                    .findViewById(R.id.iv_cate_1_4_5);
            iv_cate_1_4_1.setOnClickListener(this);
            iv_cate_1_4_2.setOnClickListener(this);
            iv_cate_1_4_3.setOnClickListener(this);
            iv_cate_1_4_4.setOnClickListener(this);
            iv_cate_1_4_5.setOnClickListener(this);

            mHomeAds3 = view.findViewById(R.id.home_ads_3);
            adsHorizontalLv3 = (MyAds3Gallery) view
                    .findViewById(R.id.adsHorizontalLv3);
            adspointLL3 = (LinearLayout) view.findViewById(R.id.adspointLL3);
            adsHorizontalLv3.setListener(this);

            mHomeAds4 = view.findViewById(R.id.home_ads_4);
            ads4GridView = (NoScrollGridView) view
                    .findViewById(R.id.ads4GridView);
            ads4GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The size guard keeps a click from indexing past a list that has just been
                    // cleared or shortened by a reload.
                    if (mAds4List != null && mAds4List.size() > position) {
                        // Concatenating with an empty string turns a null ad type into the text
                        // null, which matches none of the type branches in onAdsClick.
                        String adsType = mAds4List.get(position).getAd_type() + "";
                        String adsValue = mAds4List.get(position).getAd_value()
                                + "";
                        onAdsClick(adsType, adsValue);
                    }
                }
            });

            mHomeAds5 = view.findViewById(R.id.home_ads_5);
            adsVerticalListView5 = (NonScrollListView) view
                    .findViewById(R.id.adsVerticalListView5);
            adsVerticalListView5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (mAds5List != null && mAds5List.size() > position) {
                        String adsType = mAds5List.get(position).getAd_type() + "";
                        String adsValue = mAds5List.get(position).getAd_value()
                                + "";
                        onAdsClick(adsType, adsValue);
                    }
                }
            });

            mRefreshView = (PullToRefreshScrollView) view
                    .findViewById(R.id.refresh_scrollview);
            tv_home_more_brand = (TextView) view
                    .findViewById(R.id.tv_home_more_brand);
            tv_home_more_brand.setOnClickListener(this);
            home_ads = view.findViewById(R.id.home_ads);
            mGallery = (MyAdGallery) view.findViewById(R.id.adgallery);
            mPointLL = (LinearLayout) view.findViewById(R.id.pointLL);
            mCategoryView = (NoScrollGridView) view
                    .findViewById(R.id.category_view);
            mBrandGridView = (NoScrollGridView) view
                    .findViewById(R.id.home_hot_brand_view);
            // The adapters sit over the lists created in initData, so data filled in before or
            // after inflation reaches the grids through notifyDataSetChanged.
            mCategoryView.setAdapter(mCateAdapter);
            mBrandGridView.setAdapter(mhotBrandAdpter);

            home_new_view = (HomeNewGoodsGridView) view
                    .findViewById(R.id.home_new_view);
            // Each goods grid's initView runs here, before either load path calls initData on it.
            home_new_view.initView();
            home_hot_view = (HomeHotGoodsGridView) view
                    .findViewById(R.id.home_hot_view);
            home_hot_view.initView();
            home_recommed_view = (HomeGoodsGridView) view
                    .findViewById(R.id.home_recommed_view);
            home_recommed_view.initView();

            view_load_finish = view.findViewById(R.id.view_load_finish);

            // A pull reloads through the same loadData path, so when offline it reads the cache as
            // well.
            mRefreshView
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                        @Override
                        public void onRefresh(
                                PullToRefreshBase<ScrollView> refreshView) {
                            loadData();
                        }
                    });

            mGallery.setListener(this);
            mCategoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The position indexes mCateDatas directly, and that list always ends with the
                    // 更多 entry.
                    HomeCategoryItem item = mCateDatas.get(position);
                    if ("88888888".equals(item.getCate_id())) {
                        Intent intent = new Intent(getActivity(),
                                CategoryActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(),
                                GoodsListActivity.class);
                        intent.putExtra("cate_id", item.getCate_id());
                        intent.putExtra("name", item.getTitle());
                        intent.putExtra("from", "category");
                        intent.putExtra("goodsName", "");
                        startActivity(intent);
                    }
                }
            });

            mBrandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    HomeBrandItem item = mBrandDatas.get(position);

                    Intent intent = new Intent(getActivity(),
                            GoodsListActivity.class);
                    // The brand id travels under the cate_id key. Only the from value (brand here,
                    // category in the listener above) differs from a category launch.
                    intent.putExtra("cate_id", item.getBrand_id());
                    intent.putExtra("name", item.getTitle());
                    intent.putExtra("from", "brand");
                    intent.putExtra("goodsName", "");
                    startActivity(intent);
                }
            });
            // The first load happens here rather than in onCreate because both load paths write
            // straight into the views found above.
            loadData();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            // onDestroyView stopped the news ticker: the news are loaded again to restart it.
            getNewsInfoList();
        }
        return view;
    }

    /**
     * Replaces the banner list and its table with the given array, saving each row as it goes. The
     * gallery restarts only when at least one item arrived. A failed save is printed and skipped,
     * so the table can then hold fewer rows than the list.
     */
    private void displayAds(JSONArray adsArray) {
        mAdsDatas.clear();
        try {
            mDb.deleteAll(HomeImageAdsBean.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        for (int i = 0; i < adsArray.size(); i++) {
            // A missing key gives a null field through getString. The bean is still added and
            // saved.
            JSONObject adsData = adsArray.getJSONObject(i);
            HomeImageAdsBean bean = new HomeImageAdsBean();
            bean.setTitle(adsData.getString("title"));
            bean.setFile_name(adsData.getString("file_name"));
            bean.setAd_type(adsData.getString("ad_type"));
            bean.setAd_value(adsData.getString("ad_value"));
            mAdsDatas.add(bean);
            try {
                mDb.save(bean);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        if (mAdsDatas.size() > 0) {
            String[] resource = new String[mAdsDatas.size()];
            for (int i = 0; i < mAdsDatas.size(); i++) {
                resource[i] = mAdsDatas.get(i).getFile_name();
            }
            mGallery.start(getActivity(), resource, 4000, mPointLL,
                    R.drawable.point_blue, R.drawable.point_white);
        }
    }

    /**
     * Runs the same replace-and-save cycle as displayAds for the one-plus-four block, then draws
     * the images into their fixed slots. The image loader is set up first because
     * showOneAndFourAdsItem depends on it.
     */
    private void displayOnAndFourAds(JSONArray adsArray) {
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading,
                Bitmap.Config.RGB_565);
        mOneAndFourDatas.clear();
        try {
            mDb.deleteAll(OneAndFourAds.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        for (int i = 0; i < adsArray.size(); i++) {
            JSONObject adsData = adsArray.getJSONObject(i);
            OneAndFourAds bean = new OneAndFourAds();
            bean.setTitle(adsData.getString("title"));
            bean.setFile_name(adsData.getString("file_name"));
            bean.setAd_type(adsData.getString("ad_type"));
            bean.setAd_value(adsData.getString("ad_value"));
            mOneAndFourDatas.add(bean);
            try {
                mDb.save(bean);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        if (mOneAndFourDatas != null && mOneAndFourDatas.size() > 0) {
            showOneAndFourAdsItem(mOneAndFourDatas);
        }
    }

    /**
     * Maps list positions 0 to 4 onto the one large and four small image views. Items past index 4
     * are ignored. With only three items, the fourth and fifth slots keep whatever they showed
     * before. Clicks reach the same positions through onAdsItemClick.
     */
    private void showOneAndFourAdsItem(List<OneAndFourAds> datas) {
        for (int j = 0; j < datas.size(); j++) {
            if (j == 0) {
                imageLoader.displayImage(datas.get(j).getFile_name(),
                        iv_cate_1_4_1, options);
            } else if (j == 1) {
                imageLoader.displayImage(datas.get(j).getFile_name(),
                        iv_cate_1_4_2, options);
            } else if (j == 2) {
                imageLoader.displayImage(datas.get(j).getFile_name(),
                        iv_cate_1_4_3, options);
            } else if (j == 3) {
                imageLoader.displayImage(datas.get(j).getFile_name(),
                        iv_cate_1_4_4, options);
            } else if (j == 4) {
                imageLoader.displayImage(datas.get(j).getFile_name(),
                        iv_cate_1_4_5, options);
            }
        }
    }

    /**
     * Replace-and-save cycle for the ads-3 gallery. Image names are taken in list order so that
     * the index passed to onAds3ItemClick matches mAds3List.
     */
    private void displayAds3(JSONArray adsArray) {
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading,
                Bitmap.Config.RGB_565);

        mAds3List.clear();
        try {
            mDb.deleteAll(HomeAds3Bean.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        for (int i = 0; i < adsArray.size(); i++) {
            JSONObject adsData = adsArray.getJSONObject(i);
            HomeAds3Bean bean = new HomeAds3Bean();
            bean.setTitle(adsData.getString("title"));
            bean.setFile_name(adsData.getString("file_name"));
            bean.setAd_type(adsData.getString("ad_type"));
            bean.setAd_value(adsData.getString("ad_value"));
            mAds3List.add(bean);
            try {
                mDb.save(bean);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        if (mAds3List.size() > 0) {
            String[] resource = new String[mAds3List.size()];
            for (int i = 0; i < mAds3List.size(); i++) {
                // The empty-string concatenation passes a null file name on as the text null
                // rather than as null.
                resource[i] = mAds3List.get(i).getFile_name() + "";
            }
            adsHorizontalLv3.start(getActivity(), resource, 4000, adspointLL3,
                    R.drawable.point_blue, R.drawable.point_white);
        }
    }

    /**
     * Replace-and-save cycle for the ads-4 grid. The adapter is rebuilt even for an empty array,
     * in which case the grid shows no cells.
     */
    private void displayAds4(JSONArray adsArray) {
        mAds4List.clear();
        try {
            mDb.deleteAll(HomeAds4Bean.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        for (int i = 0; i < adsArray.size(); i++) {
            JSONObject adsData = adsArray.getJSONObject(i);
            HomeAds4Bean bean = new HomeAds4Bean();
            bean.setTitle(adsData.getString("title"));
            bean.setFile_name(adsData.getString("file_name"));
            bean.setAd_type(adsData.getString("ad_type"));
            bean.setAd_value(adsData.getString("ad_value"));
            mAds4List.add(bean);
            try {
                mDb.save(bean);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        ads4Adapter = new HomeAds4Adapter(getActivity(), mAds4List);
        ads4GridView.setAdapter(ads4Adapter);
    }

    /**
     * Replace-and-save cycle for the ads-5 list. The adapter is rebuilt over the refilled list on
     * every call, as in displayAds4.
     */
    private void displayAds5(JSONArray adsArray) {
        mAds5List.clear();
        try {
            mDb.deleteAll(HomeAds5Bean.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        for (int i = 0; i < adsArray.size(); i++) {
            JSONObject adsData = adsArray.getJSONObject(i);
            HomeAds5Bean bean = new HomeAds5Bean();
            bean.setTitle(adsData.getString("title"));
            bean.setFile_name(adsData.getString("file_name"));
            bean.setAd_type(adsData.getString("ad_type"));
            bean.setAd_value(adsData.getString("ad_value"));
            mAds5List.add(bean);
            try {
                mDb.save(bean);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        ads5Adapter = new HomeAds5Adapter(getActivity(), mAds5List);
        adsVerticalListView5.setAdapter(ads5Adapter);
    }

    /**
     * Builds the home URL, adding the user id as its only query parameter when logged in, and
     * hands the reply to GetInfoCallBack, which shows the loading dialog as the request starts.
     */
    private void getInfoFromNet() {
        String url = URLConstants.HOME_URL;
        if (UserInfo.getInstance().isLogin()) {
            url += "?user_id=" + UserInfo.getInstance().getUserId();
        }
        mHttp.doGet(url, new GetInfoCallBack());
    }

    /**
     * Handles the home reply. Status 1 with a non-empty data object updates every section, and any
     * of the four listed status values clears the saved login. Any other status changes nothing.
     * For most sections a non-empty array is displayed and cached, while an empty or missing one
     * hides the section and clears its table.
     */
    private void parseHomeDatas(String datas) {
        JSONObject rootObject = JSON.parseObject(datas);
        if (!StringUtils.isEmpty(rootObject)) {
            int status = rootObject.getIntValue("status");
            if (status == 1) {
                String dataStr = rootObject.getString("data");
                // Besides the emptiness test, the data text may not be an empty JSON array or
                // object before it is read as an object.
                if (!StringUtils.isEmpty(datas) && !"[]".equals(dataStr)
                        && !"{}".equals(dataStr)) {
                    JSONObject dataObject = rootObject.getJSONObject("data");
                    if (!StringUtils.isEmpty(dataObject)) {
                        JSONArray adsArray = dataObject.getJSONArray("ads_1");
                        if (!StringUtils.isEmpty(adsArray)) {
                            displayAds(adsArray);
                            home_ads.setVisibility(View.VISIBLE);
                        } else {
                            home_ads.setVisibility(View.GONE);
                        }

                        JSONArray oneAndFourArray = dataObject
                                .getJSONArray("ads_2");
                        if (!StringUtils.isEmpty(oneAndFourArray)) {
                            displayOnAndFourAds(oneAndFourArray);
                            home_ads_1_4.setVisibility(View.VISIBLE);
                        } else {
                            try {
                                mDb.deleteAll(OneAndFourAds.class);
                            } catch (DbException e1) {
                                e1.printStackTrace();
                            }
                            home_ads_1_4.setVisibility(View.GONE);
                        }

                        // ads_3 to ads_5 are first read as text. An empty value hides the section
                        // and clears its table. A non-empty value is then read as an array and
                        // shown only if that array is non-empty; otherwise the section keeps its
                        // earlier visibility.
                        String ads3Str = dataObject.getString("ads_3");
                        if (!StringUtils.isEmpty(ads3Str)) {
                            JSONArray ads3Array = dataObject.getJSONArray("ads_3");
                            if (!StringUtils.isEmpty(ads3Array)) {
                                displayAds3(ads3Array);
                                mHomeAds3.setVisibility(View.VISIBLE);
                            }
                        } else {
                            try {
                                mDb.deleteAll(HomeAds3Bean.class);
                            } catch (DbException e1) {
                                e1.printStackTrace();
                            }
                            mHomeAds3.setVisibility(View.GONE);
                        }

                        String ads4Str = dataObject.getString("ads_4");
                        if (!StringUtils.isEmpty(ads4Str)) {
                            JSONArray ads4Array = dataObject.getJSONArray("ads_4");
                            if (!StringUtils.isEmpty(ads4Array)) {
                                displayAds4(ads4Array);
                                mHomeAds4.setVisibility(View.VISIBLE);
                            }
                        } else {
                            try {
                                mDb.deleteAll(HomeAds4Bean.class);
                            } catch (DbException e1) {
                                e1.printStackTrace();
                            }
                            mHomeAds4.setVisibility(View.GONE);
                        }

                        String ads5Str = dataObject.getString("ads_5");
                        if (!StringUtils.isEmpty(ads5Str)) {
                            JSONArray ads5Array = dataObject.getJSONArray("ads_5");
                            if (!StringUtils.isEmpty(ads5Array)) {
                                displayAds5(ads5Array);
                                mHomeAds5.setVisibility(View.VISIBLE);
                            }
                        } else {
                            try {
                                mDb.deleteAll(HomeAds5Bean.class);
                            } catch (DbException e1) {
                                e1.printStackTrace();
                            }
                            mHomeAds5.setVisibility(View.GONE);
                        }

                        JSONArray cateListArray = dataObject
                                .getJSONArray("cate_list");
                        if (!StringUtils.isEmpty(cateListArray)) {
                            displayCateList(cateListArray);
                            mCategoryView.setVisibility(View.VISIBLE);
                        } else {
                            try {
                                mDb.deleteAll(HomeCategoryItem.class);
                            } catch (DbException e1) {
                                e1.printStackTrace();
                            }
                            mCategoryView.setVisibility(View.GONE);
                        }

                        JSONArray hotBrandArray = dataObject
                                .getJSONArray("hot_brand");
                        if (!StringUtils.isEmpty(hotBrandArray)) {
                            displayHotBrandList(hotBrandArray);
                            home_hot_brand.setVisibility(View.VISIBLE);
                        } else {
                            try {
                                mDb.deleteAll(HomeBrandItem.class);
                            } catch (DbException e1) {
                                e1.printStackTrace();
                            }
                            home_hot_brand.setVisibility(View.GONE);
                        }

                        // The empty branch for new_list, and the one for recommend_list below,
                        // hide the view without clearing the cached table, so offline loads can
                        // still show the older rows.
                        JSONArray newListArray = dataObject
                                .getJSONArray("new_list");
                        if (!StringUtils.isEmpty(newListArray)) {
                            parseNewListArray(newListArray);
                            home_new_view.setVisibility(View.VISIBLE);
                        } else {
                            home_new_view.setVisibility(View.GONE);
                        }

                        // recommend_list feeds parseHotArray and the hot-goods view, while
                        // hot_list below feeds parseRecommedArray and the recommended view.
                        JSONArray hotListArray = dataObject
                                .getJSONArray("recommend_list");
                        if (!StringUtils.isEmpty(hotListArray)) {
                            parseHotArray(hotListArray);
                            home_hot_view.setVisibility(View.VISIBLE);
                        } else {
                            home_hot_view.setVisibility(View.GONE);
                        }

                        JSONArray recommendListArray = dataObject
                                .getJSONArray("hot_list");
                        if (!StringUtils.isEmpty(recommendListArray)) {
                            parseRecommedArray(recommendListArray);
                        } else {
                            try {
                                mDb.deleteAll(HomeRecommedGoodsItem.class);
                            } catch (DbException e1) {
                                e1.printStackTrace();
                            }
                            home_recommed_view.setVisibility(View.GONE);
                        }
                        // Shown after any status-1 reply with data, whatever the goods sections
                        // held.
                        view_load_finish.setVisibility(View.VISIBLE);
                    }
                }
            } else if (status == 42170
                    || status == 42171
                    || status == 42172
                    || status == 42173) {
                // Clears the stored credentials with a synchronous commit, then the in-memory
                // UserInfo, so the next getInfoFromNet call sends no user id.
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
    }

    /**
     * Replace-and-save cycle for recommended goods. Each row takes id, title, price, image name
     * and an is_activity flag, which getIntValue reads as 0 when absent. Afterwards the view is
     * shown and rebuilt from the list.
     */
    private void parseRecommedArray(JSONArray recommendListArray) {
        mRecommedDatas.clear();
        try {
            mDb.deleteAll(HomeRecommedGoodsItem.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        for (int i = 0; i < recommendListArray.size(); i++) {
            JSONObject jobj = recommendListArray.getJSONObject(i);
            HomeRecommedGoodsItem goods = new HomeRecommedGoodsItem();
            goods.setGoods_id(jobj.getString("id"));
            goods.setGoods_name(jobj.getString("title"));
            goods.setGood_price(jobj.getString("good_price"));
            goods.setGoods_img(jobj.getString("file_name"));
            goods.setIsActivity(jobj.getIntValue("is_activity"));
            mRecommedDatas.add(goods);
            try {
                mDb.save(goods);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        home_recommed_view.setVisibility(View.VISIBLE);
        home_recommed_view.initData(getString(R.string.home_rmd_title),
                R.drawable.home_recommed_icon, mRecommedDatas);
    }

    /**
     * Same mapping as parseRecommedArray, here into the hot-goods list, table and view.
     */
    private void parseHotArray(JSONArray hotListArray) {
        mHotListDatas.clear();
        try {
            mDb.deleteAll(HomeHotGoodsItem.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        for (int i = 0; i < hotListArray.size(); i++) {
            JSONObject jobj = hotListArray.getJSONObject(i);
            HomeHotGoodsItem goods = new HomeHotGoodsItem();
            goods.setGoods_id(jobj.getString("id"));
            goods.setGoods_name(jobj.getString("title"));
            goods.setGood_price(jobj.getString("good_price"));
            goods.setGoods_img(jobj.getString("file_name"));
            goods.setIsActivity(jobj.getIntValue("is_activity"));
            mHotListDatas.add(goods);
            try {
                mDb.save(goods);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        home_hot_view.setVisibility(View.VISIBLE);
        home_hot_view.initData(getString(R.string.home_hot_title),
                R.drawable.home_hot_icon, mHotListDatas);
    }

    /**
     * Same mapping again, for the new-goods list, table and view.
     */
    private void parseNewListArray(JSONArray newListArray) {
        mNewListDatas.clear();
        try {
            mDb.deleteAll(HomeNewGoodsItem.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        for (int i = 0; i < newListArray.size(); i++) {
            JSONObject jobj = newListArray.getJSONObject(i);
            HomeNewGoodsItem goods = new HomeNewGoodsItem();
            goods.setGoods_id(jobj.getString("id"));
            goods.setGoods_name(jobj.getString("title"));
            goods.setGood_price(jobj.getString("good_price"));
            goods.setGoods_img(jobj.getString("file_name"));
            goods.setIsActivity(jobj.getIntValue("is_activity"));
            mNewListDatas.add(goods);
            try {
                mDb.save(goods);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        home_new_view.setVisibility(View.VISIBLE);
        home_new_view.initData(getString(R.string.home_new_title),
                R.drawable.home_new_icon, mNewListDatas);
    }

    /**
     * Replaces the categories in memory and in the table, then appends the 更多 entry in memory
     * only. Because the list is cleared first, each call ends with exactly one 更多 entry, and it is
     * always last.
     */
    private void displayCateList(JSONArray cateArray) {
        mCateDatas.clear();
        try {
            mDb.deleteAll(HomeCategoryItem.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        for (int i = 0; i < cateArray.size(); i++) {
            HomeCategoryItem item = new HomeCategoryItem();
            JSONObject cateItem = cateArray.getJSONObject(i);
            item.setCate_id(cateItem.getString("id"));
            item.setTitle(cateItem.getString("title"));
            item.setIcon(cateItem.getString("icon"));
            mCateDatas.add(item);
            try {
                mDb.save(item);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        HomeCategoryItem item = new HomeCategoryItem();
        item.setCate_id("88888888");
        item.setTitle("更多");
        item.setIcon("");
        mCateDatas.add(item);
        mCateAdapter.notifyDataSetChanged();
    }

    private void displayHotBrandList(JSONArray brandArray) {
        mBrandDatas.clear();
        try {
            mDb.deleteAll(HomeBrandItem.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        // The loop caps the brand grid at twelve. With twenty brands only indexes 0 to 11 are
        // kept; with five, the extra passes do nothing.
        for (int i = 0; i < 12; i++) {
            if (i < brandArray.size()) {
                HomeBrandItem item = new HomeBrandItem();
                JSONObject brandItem = brandArray.getJSONObject(i);
                item.setBrand_id(brandItem.getString("id"));
                item.setTitle(brandItem.getString("title"));
                item.setFile_name(brandItem.getString("file_name"));
                mBrandDatas.add(item);
                try {
                    mDb.save(item);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        mhotBrandAdpter.notifyDataSetChanged();
    }

    /**
     * Callback for the home request. The loading dialog it creates is shared with getDataFromDB
     * and is dismissed by whichever path finishes.
     */
    class GetInfoCallBack extends MyHttpCallback {
        @Override
        public void onStart() {
            if (mLoadingDailog == null) {
                mLoadingDailog = CustomDialog.createDialog(getActivity(),
                        true, "正在加载...");
            }
            mLoadingDailog.show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // Cleared before parsing, so once any reply succeeds, later failures keep the current
            // screen instead of reloading the cache.
            isFirstLoad = false;
            String result = responseInfo.result;
            if (!Utils.isNull(result)) {
                parseHomeDatas(result);
            }

            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
            mRefreshView.onRefreshComplete();
        }

        @Override
        public void onFailure(HttpException exception, String message) {
            // Example: a connected first request that fails reads the cache here. After one
            // success, a failed pull-to-refresh only stops the spinner.
            if (isFirstLoad) {
                getDataFromDB();
            }
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
            mRefreshView.onRefreshComplete();
        }
    }

    /**
     * Maps the banner gallery's current index back into mAdsDatas. An index at or past the list
     * size is ignored.
     */
    @Override
    public void onAdItemClick(int curIndex) {
        if (mAdsDatas != null && mAdsDatas.size() > curIndex) {
            String adsType = mAdsDatas.get(curIndex).getAd_type();
            String adsValue = mAdsDatas.get(curIndex).getAd_value();
            onAdsClick(adsType, adsValue);
        }
    }

    /**
     * Looks up one slot of the one-plus-four block by position and ignores positions the list does
     * not reach, such as slot five when only three ads arrived.
     */
    private void onAdsItemClick(List<OneAndFourAds> datas, int position) {
        if (datas != null && datas.size() > position) {
            String adsType = datas.get(position).getAd_type() + "";
            String adsValue = datas.get(position).getAd_value() + "";
            onAdsClick(adsType, adsValue);
        }
    }

    /**
     * Routes an ad tap by its type text. Type 1 opens HomeAdsH5Activity with the value as URL.
     * Types 2 and 4 open a filtered goods list, or the category or brand screen when the value is
     * empty. Type 3 opens a goods detail. Type 6 opens the credits shop, or the login screen when
     * logged out. Any other type does nothing.
     */
    private void onAdsClick(String adsType, String adsValue) {
        if ("1".equals(adsType)) {
            Intent intent = new Intent(getActivity(), HomeAdsH5Activity.class);
            // Only a value starting with http is passed on. Otherwise no activity starts.
            if (!Utils.isNull(adsValue) && adsValue.startsWith("http")) {
                intent.putExtra("url", adsValue);
                startActivity(intent);
            }
        } else if ("2".equals(adsType)) {
            // An empty value means no specific category, so the full category screen opens instead
            // of a filtered list.
            if (StringUtils.isEmpty(adsValue)) {
                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(),
                        GoodsListActivity.class);
                intent.putExtra("cate_id", adsValue);
                intent.putExtra("name", "");
                // The empty name and goodsName follow the category-grid launch, with isFromAds
                // added.
                intent.putExtra("isFromAds", true);
                intent.putExtra("from", "category");
                intent.putExtra("goodsName", "");
                startActivity(intent);
            }
        } else if ("3".equals(adsType)) {
            Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
            // Without a value no detail screen is started.
            if (!Utils.isNull(adsValue)) {
                intent.putExtra("goods_id", adsValue);
                startActivity(intent);
            }
        } else if ("4".equals(adsType)) {
            if (StringUtils.isEmpty(adsValue)) {
                Intent intent = new Intent(getActivity(), BrandActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(),
                        GoodsListActivity.class);
                intent.putExtra("cate_id", adsValue);
                intent.putExtra("name", "");
                intent.putExtra("isFromAds", true);
                intent.putExtra("from", "brand");
                intent.putExtra("goodsName", "");
                startActivity(intent);
            }
        } else if ("6".equals(adsType)) {// 兑换商品列表的跳转
            Intent intent = null;
            if (UserInfo.getInstance().isLogin()) {
                intent = new Intent(getActivity(), CreditsShopListActivity.class);
            } else {
                intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("isFromDetail", false);
            }
            startActivity(intent);
        }
    }

    /**
     * Sent once from onCreate. GetVersionCallBack parses the reply, and failures are ignored.
     */
    private void getVersionInfo() {
        mHttp.doGet(URLConstants.VERSION_UPDATE, new GetVersionCallBack());
    }

    class GetVersionCallBack extends MyHttpCallback {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // status is compared as text, so both a numeric 1 and the string 1 pass, since
            // getString renders either as 1.
            JSONObject object = JSON.parseObject(responseInfo.result);
            String status = object.getString("status");
            if ("1".equals(status)) {
                String dataStr = object.getString("data");
                if (!StringUtils.isEmpty(dataStr)) {
                    JSONObject dataObj = JSON.parseObject(dataStr);
                    // Null fields become the text null through the concatenation, so serverVersion
                    // is never null once set here.
                    serverVersion = dataObj.getString("versionNo") + "";
                    linkStr = dataObj.getString("link") + "";
                    contentStr = dataObj.getString("updatedContent") + "";
                    isForceUpdate = dataObj.getIntValue("isForceUpdate");
                    checkVersion();
                }
            }
        }

        @Override
        public void onFailure(HttpException exception, String message) {
        }
    }

    /**
     * Shows the update popup whenever the installed version name and the server's differ at all.
     * The test is text inequality, so a server value lower than the local one also triggers it,
     * for example local 2.0 against server 1.9.
     */
    public void checkVersion() {
        localVersion = BaseUtils.getVersionName(getActivity());
        if (!StringUtils.isEmpty(localVersion)
                && !StringUtils.isEmpty(serverVersion)
                && !localVersion.equals(serverVersion)) {
            mpopupWindow = new VersionPopupWindow(getActivity(), serverVersion,
                    contentStr, linkStr, isForceUpdate);
            mpopupWindow.showAtLocation(llHomeLayout, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for every view that registered this fragment as its listener. The
        // intent variable declared in the brand case is reused by later cases, which Java allows
        // because a switch shares one scope.
        switch (v.getId()) {
            // The five one-plus-four slots pass fixed positions 0 to 4, matching the slots filled
            // by showOneAndFourAdsItem.
            case R.id.iv_cate_1_4_1:
                onAdsItemClick(mOneAndFourDatas, 0);
                break;
            case R.id.iv_cate_1_4_2:
                onAdsItemClick(mOneAndFourDatas, 1);
                break;
            case R.id.iv_cate_1_4_3:
                onAdsItemClick(mOneAndFourDatas, 2);
                break;
            case R.id.iv_cate_1_4_4:
                onAdsItemClick(mOneAndFourDatas, 3);
                break;
            case R.id.iv_cate_1_4_5:
                onAdsItemClick(mOneAndFourDatas, 4);
                break;
            case R.id.tv_home_more_brand:
                Intent intent = new Intent(getActivity(), BrandActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_news_list:
                intent = new Intent(getActivity(), HomeNewsActivity.class);
                startActivity(intent);
                break;
            case R.id.stv_news:
                // The tag holds the news item the ticker shows now. A click is ignored while the
                // placeholder is up (mNoNewsShown true) or before any item was tagged.
                try {
                    NewsInfoBean newsInfoBean = (NewsInfoBean) v.getTag();
                    if (newsInfoBean != null && !mNoNewsShown) {
                        intent = new Intent(getActivity(),
                                NewsDetailActivity.class);
                        intent.putExtra("newsId", StringUtils.isEmptyInit(newsInfoBean.getId()));
                        intent.putExtra("createdAt", StringUtils.isEmptyInit(newsInfoBean.getCreatedAt()));
                        intent.putExtra("newsType", newsInfoBean.getInfoType());
                        intent.putExtra("fromHome", true);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.tv_search_key:
                // A new popup is built on each tap so that its colors reflect the current mode.
                mKeyPopWindow = new SearchKeyPopWindow(getActivity());
                mKeyPopWindow.showPopupWindow(rl_title_layout);
                break;
            case R.id.iv_voice_search:
                intent = new Intent(getActivity(), SearchVoiceActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_scan:
                intent = new Intent(getActivity(), ScanVINCodeActivity.class);
                startActivity(intent);
                break;
            // Messages need a login. A logged-out user goes to the login screen with isFromDetail
            // false.
            case R.id.ll_msg_layout:
                if (UserInfo.getInstance().isLogin()) {
                    intent = new Intent(getActivity(), MessageActivity.class);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("isFromDetail", false);
                }
                startActivity(intent);
                break;
            case R.id.tv_home_search_txt:
                intent = new Intent(getActivity(), SearchActivity.class);
                // The current mode is passed as vinSearch.
                intent.putExtra("vinSearch", isVinSearch);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * Reloads on the home refresh broadcast, taking the same network-or-cache path as a pull.
     */
    class HomeRefreshReceiver  extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    }

    /**
     * Drop-down for choosing between keyword and VIN search. The current choice is colored
     * title_bg and the other main_text. Each choice updates the header label, the hint and
     * isVinSearch, then closes the window.
     */
    private class SearchKeyPopWindow extends PopupWindow {
        private View contentView;
        private TextView tv_search_key_word,tv_search_key_vin;

        public SearchKeyPopWindow(Context context) {
            contentView = View.inflate(context, R.layout.pop_search_key_type,
                    null);
            setContentView(contentView);
            tv_search_key_word = (TextView) contentView
                    .findViewById(R.id.tv_search_key_word);
            tv_search_key_vin = (TextView) contentView
                    .findViewById(R.id.tv_search_key_vin);
            if(isVinSearch){
                tv_search_key_vin.setTextColor(getResources().getColor(R.color.title_bg));
                tv_search_key_word.setTextColor(getResources().getColor(R.color.main_text));
            }else{
                tv_search_key_word.setTextColor(getResources().getColor(R.color.title_bg));
                tv_search_key_vin.setTextColor(getResources().getColor(R.color.main_text));
            }
            tv_search_key_word.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    // The header label copies the chosen row's own text, so the popup layout sets
                    // the label wording.
                    tv_search_key.setText(tv_search_key_word.getText()
                            .toString());
                    tvHomeSearchTxt.setText(getString(R.string.is_search_key_txt));
                    tv_search_key_word.setTextColor(getResources().getColor(R.color.title_bg));
                    tv_search_key_vin.setTextColor(getResources().getColor(R.color.main_text));
                    isVinSearch = false;
                }
            });

            tv_search_key_vin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    tv_search_key.setText(tv_search_key_vin.getText().toString());
                    tvHomeSearchTxt.setText(getString(R.string.is_search_key_vin_txt));
                    isVinSearch = true;
                    tv_search_key_vin.setTextColor(getResources().getColor(R.color.title_bg));
                    tv_search_key_word.setTextColor(getResources().getColor(R.color.main_text));
                }
            });
            // Applies the shared size, background and touch settings.
            initPopopWindow(this, false);
        }

        /**
         * The passed view is not used. The window drops from tv_search_key, lifted 5 pixels, and a
         * tap while it is already showing does nothing.
         */
        private void showPopupWindow(View parent) {
            if (!isShowing()) {
                showAsDropDown(tv_search_key, 0, -5);
            }
        }

    }

    /**
     * Sizes the window to its content and gives it a transparent background. With focusable and
     * outside-touchable set, a tap outside closes it.
     */
    private void initPopopWindow(PopupWindow pWindow, boolean isAddAnim) {
        pWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        pWindow.setBackgroundDrawable(dw);
        pWindow.setFocusable(true);
        pWindow.setOutsideTouchable(true);
        pWindow.update();
    }

    /**
     * Maps the ads-3 gallery's index into mAds3List and ignores out-of-range indexes.
     */
    @Override
    public void onAds3ItemClick(int curIndex) {
        if (mAds3List != null && mAds3List.size() > curIndex) {
            String adsType = mAds3List.get(curIndex).getAd_type() + "";
            String adsValue = mAds3List.get(curIndex).getAd_value() + "";
            onAdsClick(adsType, adsValue);
        }
    }

    /**
     * Requests the first five news items, using user id 0 when logged out. The parameters are
     * appended directly to NEWS_INFO_LIST, so that constant must end where a parameter can follow.
     */
    private void getNewsInfoList() {
        String url = URLConstants.NEWS_INFO_LIST;
        String userId = "0";
        if (UserInfo.getInstance().isLogin()) {
            userId = UserInfo.getInstance().getUserId();
        }
        url += "userId=" + userId + "&limit=5" + "&page=1" + "&pageSize=5";
        mHttp.doGet(url, new GetNewsInfoListCallBack());
    }

    /**
     * Also dismisses the loading dialog when news arrives, even if the home reply is still
     * pending. A failure leaves the news line as it is.
     */
    class GetNewsInfoListCallBack extends MyHttpCallback {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
            parseNewsList(responseInfo.result);
        }

        @Override
        public void onFailure(HttpException exception, String message) {
        }

        @Override
        public void onStart() {
        }
    }

    /**
     * Swaps in a fresh news list, then either keeps one ticker thread running or, for empty data,
     * posts a single tick so the placeholder shows. A status other than 1 leaves the list empty
     * and posts nothing, so a running ticker shows the placeholder on its next tick.
     */
    private void parseNewsList(String result) {
        mDataNewsList = new ArrayList<NewsInfoBean>();
        JSONObject parseObject = JSON.parseObject(result);
        int status = parseObject.getIntValue("status");
        if (status == 1) {
            // The news bar becomes visible on any status-1 reply, even one with no items.
            llNewsLayout.setVisibility(View.VISIBLE);
            String data = parseObject.getString("data");
            if (!StringUtils.isEmpty(data)) {
                if (!StringUtils.isJsonEmpty(data)) {
                    List<NewsInfoBean> tempList = JSON.parseArray(data,
                            NewsInfoBean.class);
                    if (!StringUtils.isEmpty(tempList)) {
                        mDataNewsList.addAll(tempList);
                    }
                    // Only one ticker thread runs at a time. A refresh that finds it alive only
                    // swaps mDataNewsList, and the running thread picks up the new list on its
                    // next tick. One that onDestroyView stopped is replaced, and ends after its
                    // sleep.
                    if (myThread == null || !myThread.isAlive() || !isContinue) {
                        isContinue = true;
                        myThread = new Thread() {
                            @Override
                            public void run() {
                                // The identity test lets a replaced thread stop itself even after
                                // isContinue has been set true again for its successor.
                                while (isContinue && myThread == this) {
                                    // SystemClock.sleep ignores interrupts, so each tick waits the
                                    // full four seconds, and a stopped thread may still post one
                                    // last tick after its sleep.
                                    SystemClock.sleep(4000L);
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        };
                        myThread.start();
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * The one thread allowed to keep ticking. It is volatile so that each ticker sees a
     * replacement made on the main thread.
     */
    private volatile Thread myThread;
    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs it.
     * Message 0 shows the next news item or the placeholder.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!StringUtils.isEmpty(mDataNewsList)) {
                        // mNoNewsShown is true while the "暂无公告" placeholder is shown, that is,
                        // when there is no news. The stale placeholder text is cleared once real
                        // items arrive.
                        if (mNoNewsShown) {
                            stvNews.setText("");
                        }
                        mNoNewsShown = false;
                        int size = mDataNewsList.size();
                        // Rotates by modulo: with five items and mNewsDisplayCount 7, index 2 is
                        // shown, then index 3 on the next tick.
                        NewsInfoBean newsInfoBean = mDataNewsList.get(mNewsDisplayCount % size);
                        String newsText = newsInfoBean.getTitle();
                        // Info types 1 and 2 get a bracketed prefix. Any other type shows the bare
                        // title.
                        if (newsInfoBean.getInfoType() == 1) {
                            newsText = "[资讯] " + newsText;
                        } else if (newsInfoBean.getInfoType() == 2) {
                            newsText = "[公告] " + newsText;
                        }
                        // setText and setTag follow each other in one message, so the tag always
                        // matches the text the click handler relies on.
                        stvNews.next();
                        stvNews.setText(StringUtils.isEmptyInit(newsText));
                        stvNews.setTag(newsInfoBean);
                        mNewsDisplayCount++;
                    } else {
                        if (!mNoNewsShown) {
                            stvNews.setText("暂无公告");
                        }
                        mNoNewsShown = true;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stops the ticker while the view is detached. Because the fragment keeps its view,
     * onCreateView requests the news again to restart it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isContinue = false;
        if (myThread != null && myThread.isAlive()) {
            myThread.interrupt();
        }
    }
}
