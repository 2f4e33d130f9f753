/*
 * Brand list screen that loads brands grouped by index letter and shows them as one flat
 * expandable list, with a floating header for the current letter and a touchable side bar of
 * letters. onCreate builds the collections, then the views, then loads data: from the server when
 * online, otherwise from the local database. A successful server reply rebuilds mDatas, records
 * where each letter header sits, and then builds the side bar. The scroll listener and the
 * side-bar touch listener share mLastKeyPos and isTouchScrolling, so only one of them moves the
 * floating header at a time.
 */
package com.bridetra.activity.brand;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.App;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.activity.goods.GoodsListActivity;
import com.bridetra.adapter.list.CarBrandlListAdapter;
import com.bridetra.bean.BrandBean;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.BaseUtils;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.MyExpandableListView;
import com.bridetra.view.Titlebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 品牌页
 */
public class BrandActivity extends BaseActivity{
    private MyExpandableListView mListView;
    /**
     * Reads mDatas and mCarModels by reference, so later changes to those lists show up after
     * notifyDataSetChanged.
     */
    private CarBrandlListAdapter mAdapter;
    private List<String> mCarModels;
    private Titlebar mTitlebar;
    private List<String> mKeys;	// 字母集合
    /**
     * Letter to list position, written by findKeyInList alongside its backup.
     */
    private HashMap<String, Integer> mSelector;	// 存放含有索引字母的位置
    private HashMap<String, Integer> mSelectorBackup;	// 存放含有索引字母的位置的备份
    private LinearLayout ll_brand_keys;
    private TextView mTvKey;	// 用于显示所在的key
    private TextView fl_brand_key;// 当前所在分组的key
    private boolean isTouchScrolling = false;// 判断是ListView自动滚动还是手动滚动
    /**
     * Positions of the letter header rows in mDatas, in ascending order.
     */
    private List<Integer> mKeyPos;
    /**
     * Pixel height of one side-bar letter; the touch handler divides the touch y by it to find the
     * letter.
     */
    private int mKeyItemHeight;
    /**
     * List position to letter, the reverse of mSelectorBackup; the scroll listener uses it to name
     * the header at a position.
     */
    private HashMap<Integer, String> mPosSelector;
    /**
     * Position of the header row whose letter the floating header shows now; both listeners keep
     * it current.
     */
    private int mLastKeyPos;	// 上一个字母的位置
    private List<Integer> mKeyPosBackup;// mKeyPos的备份
    private FrameLayout fl_brand_layout;
    /**
     * Flat list with a String letter row followed by that letter's BrandBean rows, e.g. keys A
     * (two brands) and B (one brand) give [A, bean, bean, B, bean].
     */
    private List<Object> mDatas;
    private RelativeLayout rl_list_empty;
    private boolean isFirstLoad = true;//判断数据的加载是否是第一次加载
    private DbUtils mDb;
    private CustomDialog mLoadingDailog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_brand);
        mHttp = new MyHttpUtils(this);
        mDb = DbUtils.create(App.getInstance());
        // initValue must run before initView, because initView hands mAdapter to the list view and
        // mAdapter is created in initValue.
        initValue();
        initView();
        loadDatas();
    }

    /**
     * 获取品牌数据
     */
    private void loadDatas(){
        if(MyHttpUtils.isNetworkConnected(this)){
            String url = URLConstants.GET_BRAND_URL;
            // Only logged-in users get a userId query parameter; the URL is otherwise sent
            // unchanged.
            if(UserInfo.getInstance().isLogin()){
                url += "?userId=" + UserInfo.getInstance().getUserId();
            }
            mHttp.doGet(url, new GetDatasCallBack());
        }else{//从数据库中读取数据
            getDataFromDb();
        }
    }

    private void initValue() {
        mKeys = new ArrayList<String>();
        mKeyPos = new ArrayList<Integer>();
        mKeyPosBackup = new ArrayList<Integer>();
        mSelectorBackup = new HashMap<String, Integer>();
        mPosSelector = new HashMap<Integer, String>();
        mDatas = new ArrayList<Object>();
        mCarModels = new ArrayList<String>();
        mAdapter = new CarBrandlListAdapter(this, mDatas, mCarModels);
        mSelector = new HashMap<String, Integer>();
    }


    /**
     * 从数据库中读取品牌数据
     */
    private void getDataFromDb(){
        List<BrandBean> brandDatas = null;
        try {
            // If the query throws, the error is only printed and brandDatas stays null, so the
            // empty layout is shown.
            brandDatas = mDb.findAll(Selector.from(BrandBean.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if(brandDatas != null && brandDatas.size() > 0){
            fl_brand_layout.setVisibility(View.VISIBLE);
            rl_list_empty.setVisibility(View.GONE);
            mDatas.clear();
            // Database rows are BrandBean objects only, with no letter rows, and this path builds
            // neither the side bar nor the key positions.
            mDatas.addAll(brandDatas);
            mAdapter.notifyDataSetChanged();
        }else{//显示空布局
            fl_brand_layout.setVisibility(View.GONE);
            rl_list_empty.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        mTitlebar = (Titlebar) findViewById(R.id.titlebar);
        mTitlebar.setTitle("全部品牌");
        mTitlebar.showBackIcon(true);
        fl_brand_key = (TextView) findViewById(R.id.fl_brand_key);
        ll_brand_keys = (LinearLayout) findViewById(R.id.ll_brand_keys);
        fl_brand_layout = (FrameLayout) findViewById(R.id.fl_brand_layout);
        rl_list_empty = (RelativeLayout) findViewById(R.id.rl_list_empty);
        mTvKey = (TextView) findViewById(R.id.tv_brand_key);
        mTvKey.setVisibility(View.GONE);
        mListView = (MyExpandableListView) findViewById(R.id.lv_brand);
        mListView.setHeaderDividersEnabled(false);
        mListView.setAdapter(mAdapter);
        mListView.setGroupIndicator(null);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Letter header rows are ignored, so only brand rows open the goods list.
                if(mDatas.get(groupPosition) instanceof BrandBean){
                    BrandBean bean = (BrandBean) mDatas.get(groupPosition);
                    Intent intent = new Intent(mContext, GoodsListActivity.class);
                    intent.putExtra("name", bean.getBrand_name());
                    intent.putExtra("cate_id", bean.getBrand_id());
                    intent.putExtra("from", "brand");
                    intent.putExtra("goodsName", "");
                    startActivity(intent);
                }
                // Returning true marks the click as handled, so no group ever expands or
                // collapses.
                return true;
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // True when the first visible index went down since the last call, i.e. the list moved
            // back toward its top.
            private boolean isDown = false;
            private int mLastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    isDown = false;
                }

                if (mLastFirstVisibleItem > firstVisibleItem) {
                    isDown = true;
                }

                mLastFirstVisibleItem = firstVisibleItem;
                // While a finger is on the side bar, the touch handler sets the header itself, so
                // scroll updates are skipped.
                if (!isTouchScrolling) {

                    if (!isDown) {
                        // Moving forward, the header changes only when a letter row becomes the
                        // first visible item.
                        if (mPosSelector.containsKey(firstVisibleItem)) {

                            fl_brand_key.setText(mPosSelector.get(firstVisibleItem));
                            mLastKeyPos = firstVisibleItem;
                        }
                    } else {

                        // Moving back above the current header steps to the previous letter. With
                        // headers at 0, 5 and 12 and mLastKeyPos 12, first visible 10 gives
                        // indexOf 2, minus 1 = 1, so position 5 and its letter.
                        if (firstVisibleItem < mLastKeyPos) {
                            int index = mKeyPosBackup
                                    .indexOf(mLastKeyPos) - 1;
                            // Clamps to the first header when mLastKeyPos is the first entry, or
                            // is absent and indexOf returns -1.
                            if (index < 0) {
                                index = 0;
                            }
                            int tempPos = mKeyPosBackup.get(index);
                            fl_brand_key.setText(mPosSelector.get(tempPos));
                            mLastKeyPos = tempPos;
                        }

                    }
                }
            }
        });
    }

    // 查找list中的所有key以及位置
    private void findKeyInList() {
        // Every String entry in mDatas is a letter row; each one's position goes into both maps
        // and both position lists.
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i) instanceof String) {
                String key = mDatas.get(i).toString();
                mSelector.put(key, i);
                mSelectorBackup.put(key, i);
                mPosSelector.put(i, key);
                mKeyPos.add(i);
                mKeyPosBackup.add(i);
            }
        }
    }

    /**
     * 初始化侧滑导航栏
     */
    private void initKeysView() {
        fl_brand_key.setVisibility(View.VISIBLE);
        // Each letter gets a fixed 20 dp row, which keeps touch y to letter index a plain
        // division.
        mKeyItemHeight = BaseUtils.dp2px(this, 20);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, mKeyItemHeight);
        for (int i = 0; i < mKeys.size(); i++) {
            TextView tv = new TextView(this);
            tv.setLayoutParams(params);
            tv.setText(mKeys.get(i));
            tv.setTextSize(12);
            tv.setTextColor(getResources().getColor(R.color.main_rb_text_normal));
            ll_brand_keys.addView(tv);
        }
        ll_brand_keys.setOnTouchListener(new View.OnTouchListener() {
            // Letter under the finger at the previous event; the list is repositioned only when it
            // changes.
            private String mLastKey;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float y = event.getY();
                // E.g. with 40 px rows, y = 95 gives index 2, the third letter; the cast truncates
                // toward zero.
                int index = (int) (y / mKeyItemHeight);
                // Touches above or below the letters fall outside 0..size-1 and are skipped, so
                // only the state handling below runs.
                if (index > -1 && index < mKeys.size()) {// 防止越界
                    String key = mKeys.get(index);
                    mTvKey.setText(key);
                    fl_brand_key.setText(key);
                    if (!key.equals(mLastKey)) {
                        mLastKeyPos = mSelectorBackup.get(key);
                        // Puts the chosen letter's header row at the very top of the list.
                        mListView.setSelectionFromTop(mLastKeyPos, 0);
                        mLastKey = key;
                    }
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Set on down and move and cleared on up or cancel, this flag blocks
                        // scroll-driven header updates during the drag.
                        isTouchScrolling = true;
                        mTvKey.setVisibility(View.VISIBLE);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isTouchScrolling = false;
                        mTvKey.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isTouchScrolling = true;
                        mTvKey.setVisibility(View.VISIBLE);
                        break;
                }
                // Consuming every event keeps the move and up events coming to this listener.
                return true;
            }
        });
    }

    /**
     * 获取品牌数据回调
     */
    class GetDatasCallBack extends MyHttpCallback {
        @Override
        public void onStart() {
            // The dialog is kept in a field so onSuccess and onFailure can dismiss it.
            mLoadingDailog = CustomDialog.createDialog(BrandActivity.this, true, "正在加载...");
            mLoadingDailog.show();
        }
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            if(mLoadingDailog != null){
                mLoadingDailog.dismiss();
            }
            String resultStr = responseInfo.result;
            JSONObject resultJobj = JSON.parseObject(resultStr);
            int status = resultJobj.getIntValue("status");
            // All three lists are emptied before the status is checked, so any reply discards
            // earlier data.
            mKeys.clear();
            mDatas.clear();
            mCarModels.clear();
            if(status == 1){
                String dataStr = resultJobj.getString("data");
                if(!StringUtils.isJsonEmpty(dataStr)){
                    fl_brand_layout.setVisibility(View.VISIBLE);
                    rl_list_empty.setVisibility(View.GONE);
                    JSONObject jobj = resultJobj.getJSONObject("data");
                    Iterator<String> iter = jobj.keySet().iterator();
                    while(iter.hasNext()){
                        mKeys.add(iter.next().toString());
                    }
                    // Sorting gives String natural order whatever order keySet returns, and letter
                    // rows are placed in that order.
                    Collections.sort(mKeys);//对字母进行排序
                    for (int i = 0; i < mKeys.size(); i++) {
                        String key = mKeys.get(i);
                        mDatas.add(key);
                        // Each letter key maps to an array of brand objects; id, title and
                        // file_name fill the bean's id, name and logo.
                        JSONArray jArray = jobj.getJSONArray(key);
                        for(int j = 0; j < jArray.size(); j++){
                            BrandBean bean = new BrandBean();
                            JSONObject beanObj = jArray.getJSONObject(j);
                            bean.setBrand_id(beanObj.getString("id"));
                            bean.setBrand_name(beanObj.getString("title"));
                            bean.setBrand_logo(beanObj.getString("file_name"));
                            mDatas.add(bean);
                        }
                    }
                    // Positions must be recorded after mDatas is fully built, since they are
                    // indexes into it.
                    findKeyInList();
                    fl_brand_key.setVisibility(View.VISIBLE);
                    initKeysView();
                    mListView.invalidate();
                    mAdapter.notifyDataSetChanged();
                }else{
                    fl_brand_layout.setVisibility(View.GONE);
                    rl_list_empty.setVisibility(View.VISIBLE);
                }
            }else if(status == 42170 || status == 42171 || status == 42172 || status == 42173){
                LoginUtils.loginAgain(BrandActivity.this, true);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Falls back to the database copy when the request fails.
            if(isFirstLoad){//判断是否第一次加载，第一次加载需要先从缓存中读取
                getDataFromDb();
            }
            if(mLoadingDailog != null){
                mLoadingDailog.dismiss();
            }
        }
    }
}
