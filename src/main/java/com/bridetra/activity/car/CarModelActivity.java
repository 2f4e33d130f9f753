/*
 * Shows car brands in an expandable list under sorted index keys. It fetches the brand list, then
 * a brand's series (step=1), then a series' displacements (step=2), and passes the last to
 * CarModelActivity2. mDatas holds key Strings and CarModelBean brands in one flat list, each entry
 * a group; one brand at a time is open, and its child names sit in mCarModels. An open group
 * pushes later rows down, so resetKeyPos shifts the base key positions (mKeyPos, mSelector) into
 * the backup structures read by the side index bar and the pinned header fl_key. Network callbacks
 * drive every UI update and share one loading-dialog field.
 */
package com.bridetra.activity.car;

import android.content.Intent;
import android.net.Uri;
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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.App;
import com.bridetra.activity.SearchActivity;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.adapter.list.CarModelListAdapter;
import com.bridetra.bean.CarModelBean;
import com.bridetra.utils.BaseUtils;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.ToastUtils;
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
 * 功能：车型大全的主页面
 */
public class CarModelActivity extends BaseActivity implements View.OnClickListener {
    private MyExpandableListView mListView;

    // 当前父Item所在位置
    private int mCurrentItemPos = -1;
    // 前一个父Item所在位置
    private int mLastItemPos = -1;
    /**
     * Child count of the open brand, 0 when collapsed; resetKeyPos takes it as the number of rows
     * that keys below that brand move down.
     */
    private int mChildCount;
    // 是否展开Item
    private boolean mIsGroupOpen = false;
    /**
     * Large key overlay, visible only while a finger is on the index bar.
     */
    private TextView mTvKey;
    // 上一次关键字所在的位置索引,可大于0，表示第一个可见的Item位置
    private int mLastKeyPos;
    // 关键字集合
    private List<String> mKeys;
    // 存储list关键字所在的索引
    private List<Integer> mKeyPos;
    /**
     * Same order as mKeyPos, but positions after the open brand's section are shifted by its child
     * count; the scroll listener steps back through it.
     */
    private List<Integer> mKeyPosBackup;
    // 存储关键字和所在位置
    private HashMap<String, Integer> mSelector;
    /**
     * Key to flat list position including the open brand's shift; the index bar jumps with it,
     * while mSelector keeps the unshifted positions.
     */
    private HashMap<String, Integer> mSelectorBackup;
    /**
     * Shifted position to key, rebuilt by resetKeyPos; the scroll listener looks up the first
     * visible row in it.
     */
    private HashMap<Integer, String> mPosSelector;
    // 存储显示的数据，String类型为关键字
    private List<Object> mDatas;
    private Titlebar mTitlebar;
    private FrameLayout fl_car_layout;
    private CarModelListAdapter mAdapter;
    /**
     * Pinned header text showing the key of the section at the top of the list.
     */
    private TextView fl_key;
    private TextView tv_search;
    /**
     * The step=2 URL of the last series tap; GetCarSetCallBack derives the next screen's step=3
     * URL from it.
     */
    private String mChildUrl = "";
    private LinearLayout ll_keys;
    private DbUtils mDb;
    private boolean isJumping = false;
    /**
     * One dialog field for all three callbacks: the step=1 and step=2 callbacks create a new
     * dialog on each start, the brand-list callback reuses an existing one.
     */
    private CustomDialog mLoadingDailog = null;
    /**
     * Series names of the brand being opened; refilled in place with clear and add, because the
     * adapter was given this same list object.
     */
    private List<String> mCarModels;
    private String firstItemName = "";// 车型第一属性(品牌名称)
    private String secondItemName = "";// 车型第二属性(车系)
    /**
     * Set by a status 1 brand-list answer; onResume fetches again only while it is false.
     */
    private boolean isFirstLoadSuccess = false;
    private RelativeLayout rl_list_empty;
    /**
     * Pixel height of one index-bar row (20dp); the touch handler divides y by it to pick a key.
     */
    private int mKeyItemHeight;
    /**
     * True while a finger drags the index bar, so the scroll listener leaves fl_key to the touch
     * handler.
     */
    private boolean isTouchScrolling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_car_model);
        mHttp = new MyHttpUtils(this);
        mDb = DbUtils.create(App.getInstance());
        // initValue must come first, because initView gives the list the mAdapter built there.
        initValue();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initValue() {
        mKeys = new ArrayList<>();
        mKeyPos = new ArrayList<>();
        mKeyPosBackup = new ArrayList<>();
        mSelectorBackup = new HashMap<>();
        mPosSelector = new HashMap<>();
        mDatas = new ArrayList<>();

        mCarModels = new ArrayList<>();
        mAdapter = new CarModelListAdapter(this, mDatas, mCarModels);
        mSelector = new HashMap<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The brand list is fetched until one status 1 answer arrives; after a failure or a
        // skipped request, each resume tries again.
        if (!isFirstLoadSuccess) {
            loadData();
        }
    }

    /**
     * 加载网络数据
     */
    private void loadData() {
        // With no connection nothing is sent and no dialog shows; the next onResume retries.
        if (MyHttpUtils.isNetworkConnected(this)) {
            mHttp.doGet(URLConstants.GET_CAR_MODEL_URL, new GetDatasCallBack());
        }

    }

    /**
     * 初始化控件
     */
    private void initView() {
        mTitlebar = (Titlebar) findViewById(R.id.titlebar);
        fl_key = (TextView) findViewById(R.id.fl_key);
        mTitlebar.setTitle("车型");
        mTitlebar.showBackIcon(true);
        ll_keys = (LinearLayout) findViewById(R.id.ll_keys);
        mTvKey = (TextView) findViewById(R.id.tv_key);
        fl_car_layout = (FrameLayout) findViewById(R.id.fl_car_layout);
        rl_list_empty = (RelativeLayout) findViewById(R.id.rl_list_empty);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        // 动态显示关键字
        mTvKey.setVisibility(View.GONE);
        mListView = (MyExpandableListView) findViewById(R.id.listview);
        mListView.setHeaderDividersEnabled(false);
        mListView.setAdapter(mAdapter);
        mListView.setGroupIndicator(null);

        // Key rows are groups too; a tap on one is consumed and only shows fl_key. For a brand,
        // every expend flag is cleared first, so at most the tapped brand stays marked.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, final int pos, long id) {
                fl_key.setVisibility(View.VISIBLE);
                if (mDatas.get(pos) instanceof CarModelBean) {
                    for (int i = 0; i < mDatas.size(); i++) {
                        if (mDatas.get(i) instanceof CarModelBean) {
                            ((CarModelBean) mDatas.get(i)).setExpend(false);
                        }
                    }
                    // 首次点击父Item或点击另一个父Item时
                    if (mCurrentItemPos != pos) {
                        ((CarModelBean) mDatas.get(pos)).setExpend(true);
                        // A brand not open yet: its series come from the step=1 request and
                        // GetCarModelCallBack expands it, so this path returns before the local
                        // toggle below.
                        mCurrentItemPos = pos;
                        mIsGroupOpen = true;
                        CarModelBean bean = (CarModelBean) mDatas.get(mCurrentItemPos);
                        String url = URLConstants.GET_CAR_MODEL_URL_STEP + "brand_id=" + bean.getId() + "&step=1";
                        mHttp.doGet(url, new GetCarModelCallBack());
                        return true;
                    } else {
                        // The open brand tapped again: toggle it with the series already held in
                        // mCarModels, without a request.
                        if (mIsGroupOpen) {// 收起
                            ((CarModelBean) mDatas.get(pos)).setExpend(false);
                            // Offset 0 lets resetKeyPos put every key back at its unshifted
                            // position.
                            mChildCount = 0;
                            mListView.collapseGroup(mCurrentItemPos);
                        } else {// 展开
                            ((CarModelBean) mDatas.get(pos)).setExpend(true);
                            mChildCount = mCarModels.size();
                            mListView.expandGroup(mCurrentItemPos);
                        }
                        mIsGroupOpen = !mIsGroupOpen;
                    }
                    mLastItemPos = mCurrentItemPos;
                    // Puts the brand row at the top before the key positions are recomputed.
                    mListView.setSelectionFromTop(pos, 0);
                    mAdapter.notifyDataSetChanged();
                    resetKeyPos(mCurrentItemPos, mChildCount);
                    return true;
                }
                return true;
            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Blocks repeated taps while the step=2 request runs. GetCarSetCallBack clears it
                // on any answer or on failure.
                if (!isJumping) {
                    isJumping = true;
                    // groupPosition indexes mDatas directly, so it is the brand row; childPosition
                    // indexes mCarModels, which holds only the open brand's series.
                    CarModelBean bean = (CarModelBean) mDatas.get(groupPosition);
                    String url = URLConstants.GET_CAR_MODEL_URL_STEP + "brand_id=" + bean.getId() + "&car_model=" + Uri.encode(mCarModels.get(childPosition)) + "&step=2";
                    firstItemName = bean.getTitle();
                    secondItemName = mCarModels.get(childPosition);
                    // The car model name is encoded whole (a space becomes %20, & or + keep their
                    // meaning), so the name reaches the server as it is.
                    mChildUrl = url.replace(" ", "%20");
                    mHttp.doGet(mChildUrl, new GetCarSetCallBack());
                }
                return true;
            }
        });

        // Keeps fl_key on the key of the section at the top while the list scrolls by hand.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem;
            private boolean isDown = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 判断滑动方向
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    // 向上滑
                    isDown = false;
                } else if (mLastFirstVisibleItem > firstVisibleItem) {
                    // 向下滑
                    isDown = true;
                }
                mLastFirstVisibleItem = firstVisibleItem;
                // 点击索引栏时，不动态显示关键字
                if (!isTouchScrolling) {
                    // 向上滑
                    if (!isDown) {
                        // Moving toward the end: a key row reaching the top becomes the shown key.
                        if (mPosSelector.containsKey(firstVisibleItem)) {
                            fl_key.setText(mPosSelector.get(firstVisibleItem));
                            mLastKeyPos = firstVisibleItem;
                        }
                    } else {// 向下滑
                        // Moving back above the last shown key row: show the key before it.
                        // Example: keys at [0, 7], last key 7, first visible 6, so indexOf gives
                        // 1, minus 1 is 0, and the key at row 0 is shown. If mLastKeyPos is not in
                        // the list, indexOf gives -1 and the -2 is clamped to 0.
                        if (firstVisibleItem < mLastKeyPos) {
                            int pos = mKeyPosBackup.indexOf(mLastKeyPos) - 1;
                            if (pos < 0) {
                                pos = 0;
                            }
                            int nextKeyPos = mKeyPosBackup.get(pos);
                            String key = mPosSelector.get(nextKeyPos);
                            fl_key.setText(key);
                            mLastKeyPos = nextKeyPos;
                        }
                    }
                }
            }
        });
    }

    private void initKeysView() {
        fl_key.setVisibility(View.VISIBLE);
        // Every index row gets this fixed height, which the touch handler relies on to turn y into
        // a key index.
        mKeyItemHeight = BaseUtils.dp2px(this, 20);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, mKeyItemHeight);
        for (int i = 0; i < mKeys.size(); i++) {
            TextView tv = new TextView(this);
            tv.setLayoutParams(params);
            tv.setText(mKeys.get(i));
            tv.setTextSize(12);
            tv.setTextColor(getResources().getColor(R.color.main_rb_text_normal));
            ll_keys.addView(tv);
        }
        ll_keys.setOnTouchListener(new View.OnTouchListener() {
            private String mLastKey;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float y = event.getY();
                // Example: at 3x density a row is 60px, so y = 130 gives index 2, the third key.
                // Touches above or below the rows fail the range check and move nothing.
                int index = (int) (y / mKeyItemHeight);
                if (index > -1 && index < mKeys.size()) {
                    String key = mKeys.get(index);
                    mTvKey.setText(key);
                    fl_key.setText(key);
                    // Jumps only when the key changes, so dragging within one row does not
                    // reselect again and again.
                    if (!key.equals(mLastKey)) {
                        // Takes the shifted position, so the jump lands on the key row even while
                        // a brand is expanded.
                        mLastKeyPos = mSelectorBackup.get(key);
                        mListView.setSelectionFromTop(mLastKeyPos, 0);
                        mLastKey = key;
                    }
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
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
                // Consumes every event, so the bar keeps getting the MOVE and UP events of the
                // drag.
                return true;
            }
        });
    }

    /**
     * Records each key row once, in list order, which is sorted key order; index i in mKeyPos and
     * mKeyPosBackup therefore matches mKeys.get(i).
     */
    private void findKeyInList() {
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
     * 当父Item展开或收起时，更新关键字所在的位置
     */
    public void resetKeyPos(int mCurtItemPos, int offset) {
        // Finds the last key row above the given group row, the section containing it; with no key
        // row above, index stays 0.
        int index = 0;
        for (int i = 0; i < mKeyPos.size(); i++) {
            if (mKeyPos.get(i) < mCurtItemPos) {
                index = i;
            } else {
                break;
            }
        }
        int keyPos = mKeyPos.get(index);
        String curtKey = mKeys.get(index);
        // Keys sort in the same order as their rows, so a string comparison picks the sections
        // below. Example: mDatas [A, b0, b1, B, b2], group at 1 with 4 children: curtKey is A, and
        // B moves from 3 to 7.
        for (String key : mSelector.keySet()) {
            if (key.compareTo(curtKey) > 0) {
                mSelectorBackup.put(key, mSelector.get(key) + offset);
            } else {
                // keys up to the opened group's own drop any earlier offset
                mSelectorBackup.put(key, mSelector.get(key));
            }
        }
        // Rebuilt from scratch, so no entry left from an earlier offset remains.
        mPosSelector.clear();
        for (int i = 0; i < mKeyPos.size(); i++) {
            int pos = mKeyPos.get(i);
            // Only positions past the containing key row move. mKeyPos itself is never changed, so
            // each call starts from base values and offsets never add up.
            if (pos > keyPos) {
                pos += offset;
            }
            // every key gets its current position, also those above the opened group
            mKeyPosBackup.set(i, pos);
            mPosSelector.put(pos, mKeys.get(i));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:// 搜索
                // Opens SearchActivity with the vinSearch extra set to true.
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("vinSearch", true);
                startActivity(intent);
                break;
        }
    }

    /**
     * 父Item点击后加载子项的回调
     */
    class GetCarModelCallBack extends MyHttpCallback {
        @Override
        public void onStart() {
            // Stays up until onSuccess or onFailure dismisses it.
            mLoadingDailog = CustomDialog.createDialog(CarModelActivity.this, true, "正在加载...");
            mLoadingDailog.show();
        }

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
                        // Cleared only when series arrived, so an empty answer leaves the earlier
                        // brand's names in place.
                        mCarModels.clear();
                        for (int i = 0; i < jArr.size(); i++) {
                            JSONObject jobj = jArr.getJSONObject(i);
                            mCarModels.add(jobj.getString("carSet"));
                        }
                        //更新子项数量
                        mChildCount = mCarModels.size();
                        // Notifies first, so the adapter holds the new series before the group is
                        // expanded.
                        mAdapter.notifyDataSetChanged();
                        if (mLastItemPos != -1) {
                            // At most one brand stays open: the one opened before is collapsed
                            // first.
                            mListView.collapseGroup(mLastItemPos);
                        }
                        mListView.expandGroup(mCurrentItemPos);
                        mLastItemPos = mCurrentItemPos;
                        // Scrolls so the row above the brand is on top; for row 0 the -1 is
                        // clamped to 0.
                        int pos = mCurrentItemPos - 1;
                        if (pos < 0)
                            pos = 0;
                        mListView.setSelectionFromTop(pos, 0);
                        // Shifts the keys below this brand by its series count.
                        resetKeyPos(mCurrentItemPos, mChildCount);
                        return;
                    }
                } else if (status == 42170 || status == 42171 ||
                        status == 42172 || status == 42173) {
                    // These four status codes send the user to log in again; nothing else is done
                    // for them.
                    LoginUtils.loginAgain(CarModelActivity.this, true);
                }
            }
            // No series came: the tapped brand is not taken as open, so a tap on it asks again.
            mCurrentItemPos = -1;
        }

        @Override
        public void onFailure(HttpException exception, String msg) {
            mCurrentItemPos = -1;
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
        }
    }

    /**
     * Handles the step=2 answer, the displacements of one series, and opens the next screen with
     * them.
     */
    class GetCarSetCallBack extends MyHttpCallback {
        @Override
        public void onStart() {
            mLoadingDailog = CustomDialog.createDialog(CarModelActivity.this, true, "正在加载...");
            mLoadingDailog.show();
        }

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
                        Intent intent = new Intent(CarModelActivity.this, CarModelActivity2.class);
                        ArrayList<String> datas = new ArrayList<>();
                        for (int i = 0; i < jArr.size(); i++) {
                            JSONObject jobj = jArr.getJSONObject(i);
                            // Only each entry's displacement value is passed on.
                            datas.add(jobj.getString("displacement"));
                        }
                        isJumping = false;
                        // The next screen's URL: same brand and model with step=3, ending in an
                        // empty emssion parameter.
                        String url = mChildUrl.replace("&step=2", "&step=3");
                        // 排量
                        intent.putExtra("url", url + "&emssion=");
                        intent.putExtra("firstItemName", firstItemName);
                        intent.putExtra("secondItemName", secondItemName);
                        intent.putStringArrayListExtra("jsonArray", datas);
                        startActivity(intent);
                    } else {
                        // A status 1 answer with no entries only shows a short toast.
                        ToastUtils.shortToast(CarModelActivity.this, "暂无搜索结果");
                    }
                    isJumping = false;
                } else if (status == 42170 || status == 42171 ||
                        status == 42172 || status == 42173) {
                    LoginUtils.loginAgain(CarModelActivity.this, true);
                }
            }
        }

        @Override
        public void onFailure(HttpException exception, String msg) {
            isJumping = false;
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
        }
    }

    /**
     * Fetches the whole brand list, on the first resume and on each retry after a failed or
     * skipped load.
     */
    class GetDatasCallBack extends MyHttpCallback {
        @Override
        public void onStart() {
            // Reuses one dialog across retries.
            if (mLoadingDailog == null) {
                mLoadingDailog = CustomDialog.createDialog(CarModelActivity.this, true, "正在加载...");
            }
            mLoadingDailog.show();
            isFirstLoadSuccess = false;
        }

        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
            String resultStr = responseInfo.result;
            JSONObject resultJobj = JSON.parseObject(resultStr);
            //重新加载
            int status = resultJobj.getIntValue("status");
            // Cleared for any status, before it is checked.
            mKeys.clear();
            mDatas.clear();
            mCarModels.clear();
            if (status == 1) {
                isFirstLoadSuccess = true;
                String dataStr = resultJobj.getString("data");
                // An empty data value shows the empty-list layout and stops; isFirstLoadSuccess
                // stays true, so there is no retry.
                if (!StringUtils.isJsonEmpty(dataStr)) {
                    fl_car_layout.setVisibility(View.VISIBLE);
                    rl_list_empty.setVisibility(View.GONE);
                } else {
                    fl_car_layout.setVisibility(View.GONE);
                    rl_list_empty.setVisibility(View.VISIBLE);
                    return;
                }
                JSONObject jobj = resultJobj.getJSONObject("data");
                final Iterator<String> iter = jobj.keySet().iterator();
                while (iter.hasNext()) {
                    mKeys.add(iter.next().toString());
                }
                // 将关键字排序
                Collections.sort(mKeys);
                for (int i = 0; i < mKeys.size(); i++) {
                    String key = mKeys.get(i);
                    // 关键字作为String加入mDatas
                    mDatas.add(key);
                    JSONArray jArray = jobj.getJSONArray(key);
                    for (int j = 0; j < jArray.size(); j++) {
                        CarModelBean bean = new CarModelBean();
                        JSONObject beanObj = jArray.getJSONObject(j);
                        bean.setId(beanObj.getString("id"));
                        bean.setTitle(beanObj.getString("title"));
                        bean.setFile_name(beanObj.getString("file_name"));
                        bean.setExpend(false);
                        mDatas.add(bean);
                    }
                }
                // 根据mDatas初始化所有关键字在list中的位置
                findKeyInList();
                fl_key.setVisibility(View.VISIBLE);
                // Builds the index bar from the sorted mKeys, so its rows match the key rows of
                // the list.
                initKeysView();
                mAdapter.notifyDataSetChanged();
            } else if (status == 42170 || status == 42171 ||
                    status == 42172 || status == 42173) {
                LoginUtils.loginAgain(CarModelActivity.this, true);
            }
        }

        @Override
        public void onFailure(HttpException exception, String msg) {
            // Stays false so the next onResume fetches again.
            isFirstLoadSuccess = false;
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
        }
    }
}
