/*
 * Shows the current user's saved addresses in a pull-to-refresh list. The user can add, edit,
 * delete or mark an address as default. When the screen is opened with isSelectAddress, tapping an
 * address returns it to the caller instead. onCreate builds the adapter and callbacks, then
 * fetches the list. Later changes either reload the list (after add, edit, re-login or pull
 * refresh) or patch mDatas in place once the server confirms. Row actions arrive through
 * IAddressListener, which stores the row in mCurrentPos before posting; the matching callback
 * reads it back when the response arrives.
 */
package com.bridetra.activity.address;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.adapter.list.AddressListAdapter;
import com.bridetra.bean.AddressBean;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.DialogUtils;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;
import com.bridetra.view.mylistview.MyListView;
import com.bridetra.view.mylistview.MyListViewFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址管理
 */
public class AddressManagerActivity extends BaseActivity implements AddressListAdapter.IAddressListener,
        MyListView.MyListViewListener {

    private Titlebar mTitlebar;

    private Button mBtnAddAddr;

    private MyListView mListView;

    /**
     * Backing list shared with the adapter by reference, so it is cleared and refilled in place
     * rather than replaced, and notifyDataSetChanged then redraws the rows.
     */
    private List<AddressBean> mDatas;
    private AddressListAdapter mAdapter;
    private RelativeLayout rlAddressNull;

    private DefaultAddressCallBack mDefAddrCallBack;
    private DeleteAddressCallBack mDelAddrCallBack;
    /**
     * Row index of the last default or delete request; the callbacks read it when the response
     * arrives, so it must be set before the request is posted.
     */
    private int mCurrentPos;
    /**
     * Built on the first delete and reused for every later one.
     */
    private Dialog mDelAlertDialog;

    private final int REQUEST_ADD_ADDR = 1;// 添加地址的requestCode
    private final int REQUEST_EDIT_ADDR = 2;// 编辑地址的requestCode
    private final int REQUEST_ADDRESS_LOGIN = 3;// 重新登录后

    /**
     * Holds whichever loading dialog was shown last, since each callback's onStart replaces it.
     */
    private CustomDialog mLoadingDailog = null;
    /**
     * When true, tapping a row returns that address to the caller; when false, taps do nothing.
     */
    private boolean isSelectAddress = false; // 是否是选择地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_addr_manager);
        initData();
        initView();
        getAddressList();
        // Only the item click handler reads this flag, and it cannot run before onCreate returns.
        isSelectAddress = getIntent().getBooleanExtra("isSelectAddress", false);
    }

    private void getAddressList() {
        // The user id is appended directly to the list URL, and each call gets a fresh
        // GetAddrDataCallBack.
        mHttp.doGet(URLConstants.ADDRESS_LIST + UserInfo.getInstance().getUserId(), new GetAddrDataCallBack());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the last loading dialog in case a request is still running when the screen
        // closes.
        if (mLoadingDailog != null) {
            mLoadingDailog.dismiss();
        }
    }

    private void initData() {
        // Must run before initView and getAddressList, which use the HTTP helper, the adapter and
        // the callbacks created here.
        mHttp = new MyHttpUtils(this);
        mDatas = new ArrayList<>();
        mAdapter = new AddressListAdapter(mContext, mDatas);
        mAdapter.setListener(this);
        mDefAddrCallBack = new DefaultAddressCallBack();
        mDelAddrCallBack = new DeleteAddressCallBack();
    }

    private void initView() {
        rlAddressNull = (RelativeLayout) findViewById(R.id.rl_address_null);
        mTitlebar = (Titlebar) findViewById(R.id.titlebar);
        mTitlebar.setTitle("地址管理");
        mListView = (MyListView) findViewById(R.id.listview);
        // Only pull-to-refresh is enabled; the whole list comes back in one response, so
        // onLoadMore is empty and the footer stays hidden.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        changeFooterViewState(MyListViewFooter.STATE_HIDE);
        // Registers this activity to receive onRefresh for list id 0.
        mListView.setMyListViewListenerAndDownloadID(this, 0);
        mBtnAddAddr = (Button) findViewById(R.id.btn_add_addr);

        mBtnAddAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddressAddActivity.class);
                startActivityForResult(intent, REQUEST_ADD_ADDR);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isSelectAddress) {
                    // List positions are one ahead of mDatas indexes; for example, tapping
                    // position 1 reads mDatas index 0.
                    AddressBean addressBean = mDatas.get(position - 1);
                    // Reuses the launching intent as the result, so any extras it arrived with go
                    // back along with the address fields.
                    Intent intent = getIntent();
                    intent.putExtra("addressId", addressBean.getAddressId());
                    intent.putExtra("addressName", addressBean.getRecipient());
                    intent.putExtra("addressPhone", addressBean.getRecipientMobile());
                    intent.putExtra("addressArea", addressBean.getPcdName());
                    intent.putExtra("addressDetail", addressBean.getAddress());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        mListView.setAdapter(mAdapter);
    }

    /**
     * 设置默认地址
     */
    @Override
    public void onSetDefaultAddress(int pos) {
        // Stored so that DefaultAddressCallBack knows which row to flag once the server replies.
        this.mCurrentPos = pos;
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserInfo.getInstance().getUserId());
        params.addBodyParameter("addressId", mDatas.get(pos).getAddressId());
        mHttp.doPost(URLConstants.ADDRESS_DEFAULT, params, mDefAddrCallBack);
    }

    /**
     * 编辑地址
     */
    @Override
    public void onEditAddress(int pos) {
        Intent intent = new Intent(mContext, AddressAddActivity.class);
        // The whole bean is passed so the edit screen can prefill it; the list reloads only if
        // that screen returns RESULT_OK.
        intent.putExtra("bean", mDatas.get(pos));// 地址Bean

        intent.putExtra("isEdit", true);// 表示是编辑地址
        startActivityForResult(intent, REQUEST_EDIT_ADDR);
    }

    /**
     * 删除地址
     */
    @Override
    public void onDeleteAddress(int pos) {
        this.mCurrentPos = pos;

        // The confirm handler reads mCurrentPos when clicked rather than capturing pos, so the
        // single shared dialog deletes whichever row opened it last.
        if (mDelAlertDialog == null) {
            mDelAlertDialog = DialogUtils.getDeleteDialog(mContext, "确定删除该地址?", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("userId", UserInfo.getInstance().getUserId());
                    params.addBodyParameter("addressId", mDatas.get(mCurrentPos).getAddressId());
                    mDelAlertDialog.dismiss();
                    mHttp.doPost(URLConstants.ADDRESS_DELETE, params, mDelAddrCallBack);
                }

            });
        }

        mDelAlertDialog.show();
    }

    /**
     * 重新登录后要加载一次,添加,编辑成功后也加载一次
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A cancelled result or any other request code leaves the list as it is.
            if (requestCode == REQUEST_ADD_ADDR || requestCode == REQUEST_EDIT_ADDR || requestCode == REQUEST_ADDRESS_LOGIN) {
                getAddressList();
            }
        }
    }

    @Override
    public void onRefresh(int id) {
        changeFooterViewState(MyListViewFooter.STATE_HIDE);
        getAddressList();
    }

    @Override
    public void onLoadMore(int id) {
    }

    /**
     * The null check covers a list that has no footer view.
     */
    private void changeFooterViewState(int state) {
        MyListViewFooter footerView = mListView.getMyListViewFooter();
        if (footerView != null) {
            footerView.setState(state);
        }
    }

    /**
     * 设置默认地址网络请求回调
     */
    class DefaultAddressCallBack extends MyHttpCallback {

        @Override
        public void onStart() {
            // Overwrites mLoadingDailog, so onSuccess and onFailure dismiss the dialog of the most
            // recent request.
            mLoadingDailog = CustomDialog.createDialog(AddressManagerActivity.this, true, "正在设置...");
            mLoadingDailog.show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            if (mLoadingDailog != null)
                mLoadingDailog.dismiss();

            JSONObject jsonObj = JSON.parseObject(responseInfo.result);

            int status = jsonObj.getIntValue("status");
            // Flags are updated locally instead of reloading: the chosen row becomes "1" and every
            // other row "0". With three rows and mCurrentPos 1, the flags end up 0, 1, 0.
            if (status == 1) {
                for (int i = 0; i < mDatas.size(); i++) {
                    if (i == mCurrentPos) {
                        if ("0".equals(mDatas.get(i).getIsDefault())) {
                            mDatas.get(i).setIsDefault("1");
                        }
                    } else {
                        mDatas.get(i).setIsDefault("0");
                    }
                }
                mAdapter.notifyDataSetChanged();
                ToastUtils.shortToast(mContext, "设置成功");
            } else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
                LoginUtils.loginAgain(AddressManagerActivity.this, true);
            } else {
                ToastUtils.shortToast(mContext, "设置失败");
            }
        }

        /**
         * Only the dialog is closed; no message is shown and the default flags stay unchanged.
         */
        @Override
        public void onFailure(HttpException exception, String msg) {
            if (mLoadingDailog != null)
                mLoadingDailog.dismiss();
        }
    }

    /**
     * 删除地址网络请求回调
     */
    class DeleteAddressCallBack extends MyHttpCallback {
        @Override
        public void onStart() {
            mLoadingDailog = CustomDialog.createDialog(AddressManagerActivity.this, true, "正在删除...");
            mLoadingDailog.show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            if (mLoadingDailog != null)
                mLoadingDailog.dismiss();

            JSONObject jsonObj = JSON.parseObject(responseInfo.result);

            String status = jsonObj.getString("status");
            if (status.equals("1")) {
                // The row is removed only after the server confirms, so a rejected or failed
                // delete leaves the list intact.
                mDatas.remove(mCurrentPos);
                mAdapter.notifyDataSetChanged();
                // When the last address is gone, the empty-state layout replaces the list.
                if (StringUtils.isEmpty(mDatas)) {
                    rlAddressNull.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }

                ToastUtils.shortToast(mContext, "删除成功");
            } else {
                ToastUtils.shortToast(mContext, "删除失败");
            }
        }

        @Override
        public void onFailure(HttpException exception, String msg) {
            if (mLoadingDailog != null)
                mLoadingDailog.dismiss();
        }
    }

    /**
     * 获取地址列表网络请求回调
     */
    class GetAddrDataCallBack extends MyHttpCallback {

        @Override
        public void onStart() {
            mLoadingDailog = CustomDialog.createDialog(AddressManagerActivity.this, true, "正在加载...");
            mLoadingDailog.show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            if (mLoadingDailog != null)
                mLoadingDailog.dismiss();
            //两者同时执行,下拉刷新停下来
            mListView.cHandler.sendEmptyMessage(0);
            mListView.cHandler.sendEmptyMessage(1);
            JSONObject jsonObj = JSON.parseObject(responseInfo.result);

            String msgTip = jsonObj.getString("msg");
            int status = jsonObj.getIntValue("status");
            // The list is replaced wholesale from the data field. A missing or empty data field
            // shows the empty-state layout instead.
            if (status == 1) {
                String data_str = jsonObj.getString("data");
                if (!StringUtils.isEmpty(data_str)) {
                    List<AddressBean> list = JSON.parseArray(data_str, AddressBean.class);

                    // An empty parsed array leaves both views' visibility as it was, while mDatas
                    // is still cleared below.
                    if (!StringUtils.isEmpty(list)) {
                        rlAddressNull.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                    mDatas.clear();
                    mDatas.addAll(list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    rlAddressNull.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            } else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
                // These are the same four codes that trigger re-login in DefaultAddressCallBack.
                LoginUtils.loginAgain(AddressManagerActivity.this, true);
            } else {
                // Any other status shows the server's msg text as a toast.
                ToastUtils.shortToast(mContext, msgTip);
            }
        }

        @Override
        public void onFailure(HttpException exception, String msg) {
            // Failure stops the refresh header the same way success does, and leaves mDatas as it
            // was.
            mListView.cHandler.sendEmptyMessage(0);
            mListView.cHandler.sendEmptyMessage(1);
            if (mLoadingDailog != null)
                mLoadingDailog.dismiss();
        }
    }

}
