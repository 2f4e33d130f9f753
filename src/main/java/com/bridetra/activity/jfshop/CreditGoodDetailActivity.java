/*
 * Shows a points-redemption product page: it reads the seller id, goods id and goods code from the
 * launching intent, fetches the product details, and fills the detail view, stock count and the
 * user's point balance from the reply. The plus and minus buttons keep the quantity field between
 * 1 and the stock. The exchange button checks login, stock and point balance before posting a
 * purchase request. A successful purchase opens the order-submit screen with the raw reply; a
 * login needed along the way returns through onActivityResult, which fetches the details again.
 * Both network callbacks share one loading-dialog field, which each new request replaces.
 */
package com.bridetra.activity.jfshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.activity.car.CartActivity;
import com.bridetra.activity.login.LoginActivity;
import com.bridetra.bean.GoodStoreBean;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;
import com.bridetra.view.jfshop.CreditsGoodsDetailView;
import com.bridetra.view.jfshop.SelectCreditsGoodsAttrPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener, the attribute popup's listener and the title bar's listener,
 * so popup purchases and title-bar taps arrive as callbacks here.
 */
public class CreditGoodDetailActivity extends BaseActivity implements View.OnClickListener,
        SelectCreditsGoodsAttrPopupWindow.IOnPopupWindowListener, Titlebar.ITitleBarListener {
    private Titlebar mTitlebar;
    private TextView tv_change_goods;
    // 积分可以用的数量
    private int mUserCanUseCoin;
    // 购买这件商品所需的积分
    private int mGoodsSingleCoin;
    private LinearLayout ll_goods_price_coin;
    private RelativeLayout rl_number;
    private TextView tv_price_coin;
    private SelectCreditsGoodsAttrPopupWindow proAttPopupWindow;// 商品规格选择
    /**
     * Selects the purchase path: zero uses the quantity field on the page, any other value sends
     * the exchange button through the attribute popup. The detail callback sets it to zero.
     */
    private int mSpec_qty;
    private List<GoodStoreBean> mStoreList;
    /**
     * Request code for the login screen; onActivityResult fetches the details again only for this
     * code with RESULT_OK.
     */
    private final int REQUEST_LOGIN = 1;
    /**
     * mAgentId goes out as agentId in the detail URL and as sellerId in purchases; both ids
     * default to 0 when the intent lacks them.
     */
    private int mAgentId, goodsId;
    private String goodsCode;
    private JSONObject resultObj;
    private CreditsGoodsDetailView scrollView;
    private TextView tv_plus;
    private EditText et_credit_number;
    private TextView tv_minus;
    public static int mStoreCount;
    private int mTotalStock; // 商品库存数，库存为0时在兑换按钮点击时提示
    /**
     * Shared by both callbacks: each onStart creates and shows a new dialog here, and onFailure or
     * onSuccess dismisses whichever one is current.
     */
    private CustomDialog mLoadingDailog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_credits_shop_goods_detail);
        // Created before getGoodsDetail, which sends its request through it.
        mHttp = new MyHttpUtils(this);
        mAgentId = getIntent().getIntExtra("agentId", 0);
        goodsId = getIntent().getIntExtra("goodsId", 0);
        goodsCode = getIntent().getStringExtra("goodsCode");
        // Views and the store list must exist before the request starts, because the success
        // callback writes into the views and clears mStoreList.
        initView();
        initData();
        getGoodsDetail();
    }

    private void initView() {
        findViewById();
        mTitlebar.setTitle("积分购");
        mTitlebar.showBackIcon(true);
        mTitlebar.showHomeIcon(true);
        mTitlebar.setListener(this);
        tv_change_goods.setOnClickListener(this);
        tv_plus.setOnClickListener(this);
        tv_minus.setOnClickListener(this);
        // Stays unclickable until a detail load reaches the success branch, so an exchange cannot
        // start before the point price and stock are read.
        tv_change_goods.setClickable(false);
        scrollView.initView();
    }

    private void initData() {
        mStoreList = new ArrayList<GoodStoreBean>();
    }

    private void findViewById() {
        mTitlebar = (Titlebar) findViewById(R.id.titlebar);
        scrollView = (CreditsGoodsDetailView) findViewById(R.id.goods_detail_view);
        tv_change_goods = (TextView) findViewById(R.id.tv_change_goods);
        rl_number = (RelativeLayout) findViewById(R.id.rl_number);
        ll_goods_price_coin = (LinearLayout) findViewById(R.id.ll_goods_price_coin);
        tv_price_coin = (TextView) findViewById(R.id.tv_price_coin);
        tv_plus = (TextView) findViewById(R.id.tv_credit_plus);
        et_credit_number = (EditText) findViewById(R.id.et_credit_number);
        tv_minus = (TextView) findViewById(R.id.tv_credit_minus);
    }

    private void getGoodsDetail() {
        // A guest request sends userId 0; after login the details load again with the real id, so
        // the returned balance belongs to that user.
        String userId = "0";
        if (UserInfo.getInstance().isLogin()) {
            userId = UserInfo.getInstance().getUserId();
        }
        String url = URLConstants.CREDITS_GOODS_DETIAL + "?userId=" + userId + "&agentId=" + mAgentId + "&goodsCode=" + goodsCode;
        mHttp.doGet(url, new GetGoodsDetailCallBack());
    }

    class GetGoodsDetailCallBack extends MyHttpCallback {
        @Override
        public void onStart() {
            mLoadingDailog = CustomDialog.createDialog(CreditGoodDetailActivity.this, true, "正在加载...");
            mLoadingDailog.show();
        }

        @Override
        public void onFailure(HttpException arg0, String arg1) {
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
        }

        @Override
        public void onSuccess(ResponseInfo<String> resultInfo) {
            try {
                mStoreList.clear();
                if (mLoadingDailog != null) {
                    mLoadingDailog.dismiss();
                }
                // Expects status "1", with data.goods holding point and sku and data.point holding
                // balancePoint. Any exception drops to the catch, and one raised before
                // setClickable leaves the exchange button disabled on the first load.
                resultObj = JSON.parseObject(resultInfo.result);
                String status = resultObj.getString("status");
                String msg = resultObj.getString("msg");
                if ("1".equals(status)) {
                    JSONObject dataObj = resultObj.getJSONObject("data");
                    JSONObject infoObj = dataObj.getJSONObject("goods");

                    mSpec_qty = 0;
                    String coin = infoObj.getString("point") + "";
                    if (!StringUtils.isEmpty(coin)) {
                        mGoodsSingleCoin = Integer.parseInt(coin);
                    }
                    // With mSpec_qty at zero, the quantity row is shown and the single price row
                    // hidden.
                    if (mSpec_qty == 0) {
                        rl_number.setVisibility(View.VISIBLE);
                        ll_goods_price_coin.setVisibility(View.GONE);

                    } else {
                        rl_number.setVisibility(View.GONE);
                        ll_goods_price_coin.setVisibility(View.VISIBLE);
                        infoObj.getString("marketPrice");
                        tv_price_coin.setText(infoObj.getString("point"));
                    }
                    // getIntValue yields 0 when sku is missing, which makes the plus button do
                    // nothing and the exchange button report no stock.
                    mTotalStock = infoObj.getIntValue("sku");
                    scrollView.setViewData(resultObj);
                    tv_change_goods.setClickable(true);
                    JSONObject pointObj = dataObj.getJSONObject("point");
                    // The balance read here is the limit that both purchase paths compare the
                    // total cost against.
                    mUserCanUseCoin = pointObj.getIntValue("balancePoint");
                } else {
                    ToastUtils.shortToast(mContext, msg);
                }
            } catch (Exception e) {
                // Parse failures and missing objects end here with the generic server-error toast.
                ToastUtils.shortServerErrorToast(mContext);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_goods:
                changeGoodsWithCredits();
                break;
            case R.id.tv_credit_plus:
                // An empty field counts as 0, so with stock 5 a tap on an empty field writes 1.
                // With field 5 and stock 5 nothing changes, which caps the field at the stock.
                int num = 0;
                String numStr = et_credit_number.getText().toString();
                if (!StringUtils.isEmpty(numStr)) {
                    num = Integer.parseInt(numStr);
                }
                // 判断库存
                if (num < mTotalStock) {
                    et_credit_number.setText(String.valueOf(++num));
                    // setText moves the cursor, so it is put back at the end of the number.
                    et_credit_number.setSelection(et_credit_number.length());
                }
                break;
            case R.id.tv_credit_minus:
                int minusNum = 0;
                String minusNumStr = et_credit_number.getText().toString();
                if (!StringUtils.isEmpty(minusNumStr)) {
                    minusNum = Integer.parseInt(minusNumStr);
                } else {
                    et_credit_number.setText(String.valueOf(1));
                }
                // Only values above 1 decrease, so repeated taps stop at 1.
                if (minusNum > 1) {
                    et_credit_number.setText(String.valueOf(--minusNum));
                    et_credit_number.setSelection(et_credit_number.length());
                }
                break;
        }
    }

    private void changeGoodsWithCredits() {
        if (mSpec_qty == 0) {
            if (!UserInfo.getInstance().isLogin()) {
                // The session fields are cleared before LoginActivity opens; isFromDetail marks
                // where the call came from, and REQUEST_LOGIN routes the result to
                // onActivityResult.
                UserInfo.getInstance().setUserName(null);
                UserInfo.getInstance().setLogin(false);
                UserInfo.getInstance().setUserId(null);
                UserInfo.getInstance().setPassword(null);
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("isFromDetail", true);
                startActivityForResult(intent, REQUEST_LOGIN);
            } else {
                if (mTotalStock == 0) {
                    ToastUtils.shortToast(mContext, "亲，不好意思，库存不足了");
                } else {

                    String quantity = et_credit_number.getText().toString().trim();
                    // A blank or "0" quantity shows the good_no_number message instead of posting.
                    if (!StringUtils.isEmpty(quantity) && !quantity.equals("0")) {
                        // The long cast keeps the product from overflowing int. At 150 points each
                        // and quantity 3 the cost is 450: a balance of 400 shows the toast naming
                        // 3 items, while 450 or more goes on to the post.
                        if (mUserCanUseCoin < (long) mGoodsSingleCoin * Integer.parseInt(quantity)) {
                            if (Integer.parseInt(quantity) == 1) {
                                ToastUtils.shortToast(mContext, "亲，您的积分不够兑换宝贝哦");
                            } else {
                                ToastUtils.shortToast(mContext, "亲，您的积分不够兑换" + quantity + "件宝贝哦");
                            }
                        } else {
                            RequestParams params = new RequestParams();
                            params.addBodyParameter("sellerId", mAgentId + "");
                            params.addBodyParameter("userId", UserInfo.getInstance().getUserId());
                            params.addBodyParameter("quantity", quantity + "");
                            params.addBodyParameter("goodsId", goodsId + "");
                            // The quantity is sent as typed; CreditBuyCallBack handles the reply.
                            mHttp.doPost(URLConstants.CREDITS_GOODS_BUY, params, new CreditBuyCallBack());
                        }
                    } else {
                        ToastUtils.shortToast(mContext, R.string.good_no_number);
                    }
                }
            }
        } else {
            // The popup is built once from the stored detail reply and reused on later taps; it
            // reports back through this activity's listener methods.
            if (proAttPopupWindow == null) {
                proAttPopupWindow = new SelectCreditsGoodsAttrPopupWindow(mContext, resultObj);
                proAttPopupWindow.setListener(this);
                proAttPopupWindow.setFocusable(true);
                proAttPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
                proAttPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            // Anchored to the bottom centre of the root view.
            proAttPopupWindow.showAtLocation((View) findViewById(R.id.rootview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.shortToast(mContext, msg);
    }

    @Override
    public void onBuyGoods(int quantity, String spec_id) {
        creditBuyGoods(quantity, spec_id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other results, such as a cancelled login, leave the page as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_LOGIN) {
                getGoodsDetail();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only on the page-quantity path, Enter hides the soft keyboard and is consumed. Any other
        // key, or Enter while the input method is inactive, goes to the default dispatch.
        if (mSpec_qty == 0) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(), 0);
                    return true;
                }
            }

        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBuyGoods(int quantity) {
        // Passes an empty spec id for a purchase with no attribute chosen.
        creditBuyGoods(quantity, "");
    }

    /**
     * Runs the same checks as the page path for purchases from the popup; each rejection clears
     * the popup's isAdding flag while the popup is showing.
     */
    private void creditBuyGoods(int quantity, String spec_id) {
        if (quantity <= 0) {
            ToastUtils.shortToast(mContext, R.string.good_no_number);
            if (proAttPopupWindow != null && proAttPopupWindow.isShowing()) {
                proAttPopupWindow.isAdding = false;
            }
        } else if (mUserCanUseCoin < mGoodsSingleCoin * quantity) {
            if (quantity == 1) {
                ToastUtils.shortToast(mContext, "亲，您的积分不够兑换宝贝哦");
            } else {
                ToastUtils.shortToast(mContext, "亲，您的积分不够兑换" + quantity + "件宝贝哦");
            }
            if (proAttPopupWindow != null && proAttPopupWindow.isShowing()) {
                proAttPopupWindow.isAdding = false;
            }
        } else {
            RequestParams params = new RequestParams();
            params.addBodyParameter("sellerId", mAgentId + "");
            params.addBodyParameter("userId", UserInfo.getInstance().getUserId());
            params.addBodyParameter("quantity", quantity + "");
            params.addBodyParameter("goodsId", goodsId + "");
            // Same endpoint and body fields as the page path.
            mHttp.doPost(URLConstants.CREDITS_GOODS_BUY, params, new CreditBuyCallBack());
        }
    }

    class CreditBuyCallBack extends MyHttpCallback {
        @Override
        public void onStart() {
            mLoadingDailog = CustomDialog.createDialog(CreditGoodDetailActivity.this, true, "正在兑换...");
            mLoadingDailog.show();
        }

        @Override
        public void onFailure(HttpException arg0, String arg1) {
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
            String resultStr = responseInfo.result;
            // This local resultObj hides the field, so the stored detail reply, which the popup
            // was built from, stays untouched.
            JSONObject resultObj = JSON.parseObject(resultStr);
            int status = resultObj.getIntValue("status");
            String message = resultObj.getString("msg");
            // On status 1 the order screen gets the goods and seller ids, the quantity text from
            // the page field and the whole reply string as data.
            if (status == 1) {
                Intent intent = new Intent(CreditGoodDetailActivity.this, CreditOrderSubmitActivity.class);
                intent.putExtra("goodsId", goodsId);
                intent.putExtra("sellerId", mAgentId);
                intent.putExtra("quantity", et_credit_number.getText().toString().trim());
                intent.putExtra("data", resultStr);
                startActivity(intent);
            } else {
                ToastUtils.shortToast(mContext, message);
            }
            // Reached for either status: the popup, if it was ever created, has isAdding cleared
            // and is dismissed.
            if (proAttPopupWindow != null) {
                proAttPopupWindow.isAdding = false;
                proAttPopupWindow.dismiss();
            }
        }

    }

    @Override
    public void onGoToLogin() {
        // Clears the session the same way as the exchange path, then opens login with the same
        // request code, so a successful login reloads the details.
        UserInfo.getInstance().setUserName(null);
        UserInfo.getInstance().setLogin(false);
        UserInfo.getInstance().setUserId(null);
        UserInfo.getInstance().setPassword(null);
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("isFromDetail", true);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    @Override
    public void onCartIconClick() {
        // Guests go to login first, and a successful login reloads this page rather than opening
        // the cart; logged-in users open CartActivity directly.
        if (!UserInfo.getInstance().isLogin()) {
            UserInfo.getInstance().setUserName(null);
            UserInfo.getInstance().setLogin(false);
            UserInfo.getInstance().setUserId(null);
            UserInfo.getInstance().setPassword(null);
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("isFromDetail", true);
            startActivityForResult(intent, REQUEST_LOGIN);
        } else {
            Intent intent = new Intent(mContext, CartActivity.class);
            intent.putExtra("isFromDetail", true);
            startActivity(intent);
        }
    }
}
