/*
 * Shows a paged, pull-to-refresh list of news entries requested with infoType 1, and opens a
 * detail screen when a row is tapped. onCreate builds the HTTP helper, the backing list and the
 * adapter, and onCreateView wires up the list view and requests page 1. Each request goes through
 * getNewsInfoList, whose callback shows a loading dialog and then hands the body to parseNewsList,
 * which fills mDataList and advances mCurrentPage. onRefresh starts over at page 1, and onLoadMore
 * requests mCurrentPage while it does not pass mPageCount. Message 999 on mHandler disables
 * pull-to-load and shows the footer's no-more state.
 */
package com.bridetra.fragment.news;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.news.NewsDetailActivity;
import com.bridetra.adapter.list.NewsInfoListAdapter;
import com.bridetra.bean.NewsInfoBean;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.BaseUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.mylistview.MyListView;
import com.bridetra.view.mylistview.MyListViewFooter;

import java.util.ArrayList;
import java.util.List;

public class NewsInfoFragment extends Fragment implements MyListView.MyListViewListener {

    /**
     * Message code that makes mHandler request mCurrentPage again; 999 is the only other code it
     * handles.
     */
    public final int MSG_UPDATE_ORDER = 1;
    /* 每页的获取数量 */
    private final int PAGE_SIZE = 10;

    /* 当前页 */
    private int mCurrentPage;
    /* 总页数 */
    private int mPageCount;

    /* 工具类 */
    protected MyHttpUtils mHttp;
    /* 进度条 */
    private CustomDialog mLoadingDailog;
    private RelativeLayout mRlNewsEmpty;
    private MyListView mNewsInfoList;
    private NewsInfoListAdapter mAdapter;
    /**
     * Shared with mAdapter and read by the click listener, so parseNewsList clears and fills this
     * same object instead of replacing it.
     */
    private List<NewsInfoBean> mDataList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so mAdapter and mDataList already exist when the list view
        // receives the adapter.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_news_info, container, false);

        mNewsInfoList = (MyListView) view.findViewById(R.id.new_info_list);
        mRlNewsEmpty = (RelativeLayout) view.findViewById(R.id.rl_news_null);

        mNewsInfoList.setDivider(new ColorDrawable(getResources().getColor(R.color.default_bg)));
        mNewsInfoList.setDividerHeight(BaseUtils.dp2px(getActivity(), 16.0F));

        mNewsInfoList.setPullLoadEnable(true);
        mNewsInfoList.setPullRefreshEnable(true);
        // Registers this fragment as the listener whose onRefresh and onLoadMore drive the paging
        // below.
        mNewsInfoList.setMyListViewListenerAndDownloadID(this, 0);
        mNewsInfoList.setAdapter(mAdapter);
        mNewsInfoList.setDivider(null);

        changeFooterViewState(MyListViewFooter.STATE_HIDE);

        // Each new view starts at page 1, so parseNewsList clears any rows kept from an earlier
        // view.
        mCurrentPage = 1;
        getNewsInfoList(mCurrentPage);

        mNewsInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Data row i is read at position i + 1, so position 0 and positions past the list
                // size do nothing; with 10 rows, positions 1 to 10 map to rows 0 to 9.
                if (!StringUtils.isEmpty(mDataList)
                        && position > 0 && position <= mDataList.size()) {
                    NewsInfoBean newsInfoBean = mDataList.get(position - 1);
                    if (newsInfoBean != null) {
                        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                        // Id and creation time pass through StringUtils.isEmptyInit before
                        // becoming extras, and newsType 1 tells NewsDetailActivity which list the
                        // entry came from.
                        intent.putExtra("newsId", StringUtils.isEmptyInit(newsInfoBean.getId()));
                        intent.putExtra("createdAt", StringUtils.isEmptyInit(newsInfoBean.getCreatedAt()));
                        intent.putExtra("newsType", 1);
                        startActivity(intent);
                    }
                }
            }
        });

        return view;
    }

    private void initData() {
        mHttp = new MyHttpUtils(getActivity());

        mDataList = new ArrayList<NewsInfoBean>();
        mAdapter = new NewsInfoListAdapter(getActivity(), mDataList);
    }

    /**
     * 获取消息列表
     */
    private void getNewsInfoList(int currentPage) {
        String url = URLConstants.NEWS_INFO_LIST;
        // Guests are sent as userId 0; a logged-in user's id replaces it.
        String userId = "0";
        if (UserInfo.getInstance().isLogin()) {
            userId = UserInfo.getInstance().getUserId();
        }

        // Parameters are appended directly to NEWS_INFO_LIST with no separator of their own; a
        // guest asking for page 2 adds userId=0&infoType=1&page=2&pageSize=10.
        url += "userId=" + userId
                + "&infoType=1" + "&page=" + currentPage + "&pageSize=" + PAGE_SIZE;

        mHttp.doGet(url, new GetNewsInfoListCallBack());
    }

    /**
     * 消息列表callback
     */
    class GetNewsInfoListCallBack extends MyHttpCallback {
        @Override
        public void onStart() {
            // Kept in a field so onSuccess or onFailure can dismiss it; each request replaces it
            // with a new dialog.
            mLoadingDailog = CustomDialog.createDialog(getActivity(), true, "正在加载...");
            mLoadingDailog.show();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
            mNewsInfoList.cHandler.sendEmptyMessage(0);
            mNewsInfoList.cHandler.sendEmptyMessage(1);

            parseNewsList(responseInfo.result);
        }

        @Override
        public void onFailure(HttpException error, String errorMsg) {
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }

            // A failed request changes neither mCurrentPage nor mDataList, so the next load-more
            // asks for the same page again.
            mNewsInfoList.cHandler.sendEmptyMessage(0);
            mNewsInfoList.cHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 解析消息列表数据
     */

    private void parseNewsList(String result) {
        JSONObject jsonObj = JSON.parseObject(result);
        // Any status other than 1 leaves the rows, the page counter and the visibility as they
        // were.
        int status = jsonObj.getIntValue("status");

        if (status == 1) {
            // Page 1, from the first load or from onRefresh, replaces the rows, while later pages
            // append to them.
            if (mCurrentPage == 1) {
                mDataList.clear();
            }

            String dataStr = jsonObj.getString("data");
            // With no data object, neither the page count nor the page counter changes, and a
            // later page keeps the rows already shown.
            if (StringUtils.isEmpty(dataStr)) {
                if (mCurrentPage == 1) {
                    mNewsInfoList.setVisibility(View.GONE);
                    mRlNewsEmpty.setVisibility(View.VISIBLE);
                }
            } else {
                mRlNewsEmpty.setVisibility(View.GONE);
                mNewsInfoList.setVisibility(View.VISIBLE);

                JSONObject dataObj = JSON.parseObject(dataStr);
                // Updated from every page that has a data object; onLoadMore compares mCurrentPage
                // against it.
                mPageCount = dataObj.getIntValue("totalPage");

                String listDataStr = dataObj.getString("listdata");
                // An empty listdata on page 1 shows the empty layout, but the page counter still
                // advances below.
                if (!StringUtils.isJsonEmpty(listDataStr)) {
                    List<NewsInfoBean> tempList = JSON.parseArray(listDataStr, NewsInfoBean.class);
                    if (!StringUtils.isEmpty(tempList)) {
                        mDataList.addAll(tempList);
                    }
                } else {
                    if (mCurrentPage == 1) {
                        mNewsInfoList.setVisibility(View.GONE);
                        mRlNewsEmpty.setVisibility(View.VISIBLE);
                    }
                }

                mAdapter.notifyDataSetChanged();

                // With totalPage 3, parsing page 3 makes the two equal, so 999 is posted before
                // the counter moves to 4.
                if (mCurrentPage == mPageCount) {
                    mHandler.sendEmptyMessage(999);
                }
                mCurrentPage++;
            }
        }
    }

    private void changeFooterViewState(int state) {
        // If the list has no footer, the state change is skipped.
        MyListViewFooter footerView = mNewsInfoList.getMyListViewFooter();
        if (footerView != null) {
            footerView.setState(state);
        }
    }

    @Override
    public void onRefresh(int id) {
        // Going back to page 1 makes parseNewsList clear the old rows, and pull-to-load is turned
        // back on in case message 999 had turned it off.
        mCurrentPage = 1;
        mNewsInfoList.setPullLoadEnable(true);
        getNewsInfoList(mCurrentPage);
    }

    @Override
    public void onLoadMore(int id) {
        mNewsInfoList.setPullLoadEnable(true);
        // mCurrentPage already names the next page; with 3 pages loaded it is 4, and 4 > 3 posts
        // 999 without sending a request.
        if (mCurrentPage <= mPageCount) {
            getNewsInfoList(mCurrentPage);
        } else {
            mHandler.sendEmptyMessage(999);
        }
    }

    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the fragment;
     * 999 comes from parseNewsList and onLoadMore once no pages remain.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_ORDER) {
                getNewsInfoList(mCurrentPage);
            } else if (msg.what == 999) {
                mNewsInfoList.cHandler.sendEmptyMessage(0);
                mNewsInfoList.cHandler.sendEmptyMessage(1);
                // Stays off until onRefresh enables it again.
                mNewsInfoList.setPullLoadEnable(false);
                changeFooterViewState(MyListViewFooter.STATE_NO_MORE);
            }
        }
    };
}
