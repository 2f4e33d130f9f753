/*
 * Shows a paged list of the current user's messages fetched from the server, and falls back to a
 * local database copy when the device is offline. Each page request goes through MyHttpUtils with
 * GetMsgCallBack. On success the callback passes the raw response text to mHandler as message 4,
 * and mHandler parses it, sets the footer and pull-to-load state, and calls showMessage to fill
 * mDatas, which the adapter displays. mCurrentPage is state shared by all of these: refresh resets
 * it to 1, load-more raises it before the request, and a failure or a re-login status lowers it
 * again.
 */
package com.bridetra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.App;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.activity.html5.MessageDetailH5Activity;
import com.bridetra.adapter.list.MessageListAdapter;
import com.bridetra.bean.MessageBean;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;
import com.bridetra.view.mylistview.MyListView;
import com.bridetra.view.mylistview.MyListViewFooter;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener, MyListView.MyListViewListener {

    private MessageListAdapter mAdapter;
    private MyListView mListView;
    /**
     * Page number of the most recent request, starting at 1; it is raised before a load-more
     * request and lowered again if that request fails or needs re-login.
     */
    private int mCurrentPage = 1;
    /**
     * Sent as pageSize on every request.
     */
    private int mPageLimit = 10;
    /**
     * Given to the adapter, and each change to it is followed by notifyDataSetChanged.
     */
    private List<MessageBean> mDatas;
    private GetMsgCallBack mCallBack;
    private Titlebar mTitleBar;
    private RelativeLayout rl_no_message;
    private DbUtils mDb;
    private CustomDialog mLoadingDailog = null;
    /**
     * Set only when a page arrives with a non-empty list; a reported 0 is stored as 1.
     */
    private int mTotalPage = 0; // 总页数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_message);
        mHttp = new MyHttpUtils(this);
        mDatas = new ArrayList<MessageBean>();
        mAdapter = new MessageListAdapter(this, mDatas);
        mCallBack = new GetMsgCallBack();
        // If table creation fails the error is only printed, and later reads and writes catch
        // their own DbException.
        mDb = DbUtils.create(App.getInstance());
        try {
            mDb.createTableIfNotExist(MessageBean.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        initView();
        // 第一次进入，获取第一页数据，这个时候默认显示为第一页数据
        mCurrentPage = 1;
        // The first load picks the server when a network is connected and the cached first page
        // otherwise.
        if (MyHttpUtils.isNetworkConnected(this)) {
            getMessageFromServer(mCurrentPage, mPageLimit);
        } else {
            getMessageFromDB();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        mTitleBar = (Titlebar) findViewById(R.id.titlebar);
        mTitleBar.setTitle("消息列表");
        rl_no_message = (RelativeLayout) findViewById(R.id.rl_no_message);

        mListView = (MyListView) findViewById(R.id.listView);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setMyListViewListenerAndDownloadID(this, 0);
        mAdapter = new MessageListAdapter(this, mDatas);
        mListView.setDivider(null);
        mListView.setAdapter(mAdapter);
        // The footer stays in the loading state until the first server response sets it.
        changeFooterViewState(MyListViewFooter.STATE_LOADING);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获取消息Bean对象（列表有头部，位置减一）
                MessageBean bean = mDatas.get(position - 1);
                if (bean != null) {
                    Intent intent = new Intent(mContext, MessageDetailH5Activity.class);
                    intent.putExtra("pushId", bean.getId());
                    intent.putExtra("title", bean.getTitle());
                    startActivity(intent);
                }
            }
        });

    }

    // 从服务器端获取最新的消息列表
    private void getMessageFromServer(int page, int limit) {
        // For example page 2 with limit 10 builds the list URL followed by
        // ?userId=<id>&page=2&pageSize=10.
        String url = URLConstants.GET_MESSAGE_LIST + "?userId=" + UserInfo.getInstance().getUserId() + "&page=" + page + "&pageSize=" + limit;
        mHttp.doGet(url, mCallBack);

    }

    // 当网络不可用的时候，从数据库中获取消息列表
    private void getMessageFromDB() {
        // Clears first so that repeated offline loads do not duplicate rows; if the read throws,
        // msgBean stays the empty list and the empty view is shown.
        mDatas.clear();
        mListView.cHandler.sendEmptyMessage(0);
        mListView.cHandler.sendEmptyMessage(1);
        List<MessageBean> msgBean = new ArrayList<>();
        try {
            msgBean = mDb.findAll(MessageBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        mDatas.addAll(msgBean);
        mAdapter.notifyDataSetChanged();
        // The database only ever holds the first page written by showMessage, so offline mode
        // shows at most one page.
        if (mDatas.size() == 0) {
            rl_no_message.setVisibility(View.VISIBLE);
            mListView.cHandler.sendEmptyMessage(0);
            mListView.cHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        MessageBean bean = mDatas.get(pos);
        Intent intent = new Intent(mContext, MessageDetailH5Activity.class);
        intent.putExtra("bean", bean);
        startActivity(intent);
    }

    @Override
    public void onRefresh(int id) {
        // 下拉刷新,将当前页设置为第一页
        mCurrentPage = 1;
        // Unlike load-more, refresh sends the request without checking the network first.
        getMessageFromServer(mCurrentPage, mPageLimit);
    }

    @Override
    public void onLoadMore(int id) {
        // Offline, the page number is left unchanged and the cached first page is reloaded.
        if (MyHttpUtils.isNetworkConnected(mContext)) {
            // 上拉加载
            mCurrentPage++;
            getMessageFromServer(mCurrentPage, mPageLimit);
        } else {
            getMessageFromDB();
        }

    }

    /**
     * 获取服务器端发回的JSON串，将其转换成json对象， 获取返回的状态码信息
     */
    private Handler mHandler = new Handler() {
        // Runs on the thread that created the activity, so it can touch views that the HTTP
        // callback only reaches by posting message 4.
        @Override
        public void handleMessage(android.os.Message msg) {
            JSONObject object = null;
            switch (msg.what) {
            case 4:// 加载消息
                try {
                    object = JSON.parseObject((String) msg.obj);
                    if (!StringUtils.isEmpty(object)) {
                        rl_no_message.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        // 服务器返回的状态码
                        int status = object.getIntValue("status");
                        // A missing or empty data field shows the no-message view whatever the
                        // status is.
                        if (!StringUtils.isEmpty(object.getString("data"))) {
                            JSONObject dataObj = object.getJSONObject("data");
                            switch (status) {
                            case 1: // 请求成功
                                JSONArray listArrsy = dataObj.getJSONArray("list");
                                // Both the raw list text and the parsed array must be non-empty
                                // before rows are shown.
                                if (!StringUtils.isJsonEmpty(dataObj.getString("list")) && !StringUtils.isEmpty(listArrsy)) {
                                    // 展示消息列表
                                    showMessage(dataObj.getString("list"));
                                    // For example totalPage 0 becomes 1, which turns off load-more
                                    // and shows the no-more footer, while totalPage 5 hides the
                                    // footer and keeps load-more on; nothing compares mCurrentPage
                                    // with mTotalPage.
                                    int totalPage = dataObj.getIntValue("totalPage");
                                    if (totalPage == 0) {
                                        mTotalPage = 1;
                                    } else {
                                        mTotalPage = totalPage;
                                    }
                                    if (mTotalPage == 1) {
                                        mListView.setPullLoadEnable(false);
                                        changeFooterViewState(MyListViewFooter.STATE_NO_MORE);
                                    } else {
                                        changeFooterViewState(MyListViewFooter.STATE_HIDE);
                                        mListView.setPullLoadEnable(true);
                                    }
                                } else {
                                    // An empty list with at most one page means there are no
                                    // messages at all, so the list is emptied and hidden; with
                                    // more pages it means a load-more went past the last page, so
                                    // the rows already shown are kept.
                                    int totalPage = dataObj.getIntValue("totalPage");
                                    if (totalPage == 0 || totalPage == 1) {
                                        mDatas.clear();
                                        // 更新界面
                                        mAdapter.notifyDataSetChanged();
                                        mListView.setPullLoadEnable(false);
                                        changeFooterViewState(MyListViewFooter.STATE_HIDE);
                                        rl_no_message.setVisibility(View.VISIBLE);
                                        mListView.setVisibility(View.GONE);
                                    } else {
                                        mListView.setPullLoadEnable(false);
                                        changeFooterViewState(MyListViewFooter.STATE_NO_MORE);
                                    }
                                }
                                break;
                            // 这些状态码需要重新登录
                            case 42170:
                            case 42171:
                            case 42172:
                            case 42173:
                                // Steps the page back so that a retry after logging in asks for
                                // the same page; for example a load-more to page 3 that gets 42171
                                // leaves mCurrentPage at 2.
                                mCurrentPage--;
                                LoginUtils.loginAgain(MessageActivity.this, true);
                                break;
                            }
                        } else {
                            rl_no_message.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // 忽略解析失败的响应
                }
                break;
            // Stops the list's loading state, turns off load-more and shows the no-more footer.
            case 999:
                mListView.cHandler.sendEmptyMessage(0);
                mListView.cHandler.sendEmptyMessage(1);
                mListView.setPullLoadEnable(false);
                changeFooterViewState(MyListViewFooter.STATE_NO_MORE);
                break;
            }
        }
    };

    // 展示消息列表
    private void showMessage(String listStr) {
        // Page 1 replaces both the shown rows and the database cache; later pages are only
        // appended in memory.
        List<MessageBean> lists = JSON.parseArray(listStr, MessageBean.class);
        if (mCurrentPage == 1) {
            mDatas.clear();
            // 先清除数据库信息
            try {
                // The cache is cleared before saving, so it matches the newest first page rather
                // than growing across refreshes.
                mDb.deleteAll(MessageBean.class);
            } catch (DbException e1) {
                e1.printStackTrace();
            }
            for (int i = 0; i < lists.size(); i++) {
                MessageBean bean = lists.get(i);
                try {
                    // A bean that fails to save is still added to the list, so the screen can show
                    // rows that are missing from the cache.
                    mDb.save(bean);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                mDatas.add(bean);
            }
        } else {
            for (int i = 0; i < lists.size(); i++) {
                MessageBean bean = lists.get(i);
                mDatas.add(bean);
            }
        }
        // 更新界面
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shared by every request, so the dialog and list-stop handling are the same for the first
     * load, refresh and load-more.
     */
    class GetMsgCallBack extends MyHttpCallback {

        @Override
        public void onStart() {
            // A new dialog is created for each request and the field keeps only the latest one,
            // which is the one success or failure dismisses.
            mLoadingDailog = CustomDialog.createDialog(MessageActivity.this, true, "正在加载...");
            mLoadingDailog.show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
            mListView.cHandler.sendEmptyMessage(0);
            mListView.cHandler.sendEmptyMessage(1);
            // Parsing is deferred to mHandler; the list's loading state is stopped before the
            // response is parsed.
            Message msg = Message.obtain();
            msg.what = 4;
            msg.obj = responseInfo.result;
            mHandler.sendMessage(msg);

        }

        @Override
        public void onFailure(HttpException arg0, String arg1) {
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
            // Steps the page back so that the next load-more asks for the failed page again.
            if (mCurrentPage > 1) {
                // The guard keeps the page at least 1, so a failed first load or refresh leaves it
                // at 1.
                mCurrentPage--;
            }
            mListView.cHandler.sendEmptyMessage(0);
            mListView.cHandler.sendEmptyMessage(1);
        }

    }

    /**
     * @param state 底部状态
     */
    private void changeFooterViewState(int state) {
        // The footer may be absent, in which case the requested state is dropped.
        MyListViewFooter footerView = mListView.getMyListViewFooter();
        if (footerView != null) {
            footerView.setState(state);
        }
    }
}
