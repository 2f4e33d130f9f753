/*
 * Builds a fixed four-row list for the personal page: a row of credit, collection and coupon
 * counts, a row of order shortcuts, a row of service phone and address entries, and an about-app
 * row. Each getView call inflates the layout for its row and attaches the one shared listener to
 * the row's tappable parts, so the listener must be set through setMonclickListener before the
 * list first draws. The count and phone setters store each value and write it into the newest
 * matching TextView if one exists. getView writes the stored values into every freshly built row,
 * so a value set before or after its row exists ends up on screen.
 */
package com.bridetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jiapeimall.R;

public class MeAdapter extends BaseAdapter {
    private Context mContext ;
    private LayoutInflater mInInflater ;
    private View.OnClickListener mOnClickListener ;
    /**
     * Null until row 0 is first inflated, and afterwards it points at the newest row 0. Until then
     * the setters' null check skips the text.
     */
    private TextView tv_me_credit_count ;
    private TextView tv_me_collect_count ;
    private TextView tv_me_coupon_count ;
    /**
     * Set only when row 2 is built, and getServicePhone returns it as it stands.
     */
    private TextView tv_service_phone ;
    // The values set so far, shown again when a row is built anew
    private String mCreditCount, mCollectionCount, mTotalCouponNum, mServicePhone ;

    /**
     * getView reads this when it inflates a row, so a listener set later reaches only rows built
     * after the call.
     */
    public void setMonclickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener ;
    }
    public MeAdapter(Context context) {
        mContext = context ;
        mInInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        // Must match positions 0 to 3, the ones getView handles.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        // No data items back the rows; callers go by position, which getItemId also returns.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused; each call inflates a new row. The count fields then point
        // at the newest row 0 and row 2, which show the values set so far.
        View view = null ;
        if(position == 0) {
            view = mInInflater.inflate(R.layout.view_me_collect, parent, false);
            LinearLayout llMeCoupon = (LinearLayout) view.findViewById(R.id.ll_me_coupon);
            LinearLayout llMeCollect = (LinearLayout) view.findViewById(R.id.ll_me_collect);
            LinearLayout llMeCredit = (LinearLayout) view.findViewById(R.id.ll_me_credit);
            tv_me_credit_count = (TextView) view.findViewById(R.id.tv_me_credit_count);
            tv_me_collect_count = (TextView) view.findViewById(R.id.tv_me_collect_count) ;
            tv_me_coupon_count = (TextView) view.findViewById(R.id.tv_me_coupon_count) ;
            // Re-applies the last values the setters stored. A value never set stays null and
            // leaves the layout's own text.
            setCreditCount(mCreditCount);
            setCollectionCount(mCollectionCount);
            setTotalCouponNum(mTotalCouponNum);
            llMeCoupon.setOnClickListener(mOnClickListener);
            llMeCollect.setOnClickListener(mOnClickListener);
            llMeCredit.setOnClickListener(mOnClickListener);

        }else if(position == 1) {
            // Every order shortcut shares mOnClickListener, so the listener has to tell them apart
            // by view id.
            view = mInInflater.inflate(R.layout.view_me_order, parent, false);
            RelativeLayout rlAllOrder = (RelativeLayout) view.findViewById(R.id.rl_all_order);
            LinearLayout llNoPay = (LinearLayout) view.findViewById(R.id.ll_no_pay);
            LinearLayout llNoReceived = (LinearLayout) view.findViewById(R.id.ll_no_received);
            LinearLayout llNoSend = (LinearLayout) view.findViewById(R.id.ll_no_send);
            LinearLayout llReturn = (LinearLayout) view.findViewById(R.id.ll_order_return);
            rlAllOrder.setOnClickListener(mOnClickListener);
            llNoPay.setOnClickListener(mOnClickListener);
            llReturn.setOnClickListener(mOnClickListener);
            llNoReceived.setOnClickListener(mOnClickListener);
            llNoSend.setOnClickListener(mOnClickListener);

        }else if(position == 2) {
            view = mInInflater.inflate(R.layout.view_me_address_phone, parent, false);
            RelativeLayout rlCallPhone = (RelativeLayout) view.findViewById(R.id.rl_call_phone);
            RelativeLayout rlAddress = (RelativeLayout) view.findViewById(R.id.rl_address);
            RelativeLayout rlJfShop = (RelativeLayout) view.findViewById(R.id.rl_jf_shop);
            RelativeLayout rlMyJf = (RelativeLayout) view.findViewById(R.id.rl_my_jf);
            tv_service_phone = (TextView) view.findViewById(R.id.tv_service_phone);
            setServicePhone(mServicePhone);
            rlCallPhone.setOnClickListener(mOnClickListener);
            rlAddress.setOnClickListener(mOnClickListener);
            rlJfShop.setOnClickListener(mOnClickListener);
            rlMyJf.setOnClickListener(mOnClickListener);
        }else if(position == 3) {
            view = mInInflater.inflate(R.layout.view_me_about_app, parent, false);
            RelativeLayout rlAboutApp = (RelativeLayout) view.findViewById(R.id.rl_me_about_app);
            rlAboutApp.setOnClickListener(mOnClickListener);
        }

        // Only a position outside 0 to 3 leaves view null here, and a getCount of 4 keeps that out
        // of normal use. In that case the passed convertView, possibly null, is returned.
        return view != null ? view : convertView;
    }

    /**
     * 设置积分
     * @param creditCount
     */
    public void setCreditCount(String creditCount) {
        // The value is kept for a row 0 built later; the text is not changed when it is null.
        mCreditCount = creditCount ;
        if(tv_me_credit_count != null && creditCount != null) {
            tv_me_credit_count.setText(creditCount);
        }

    }

    /**
     * 设置收藏的数量
     * @param collectionCount
     */
    public void setCollectionCount(String collectionCount) {
        mCollectionCount = collectionCount ;
        if(tv_me_collect_count != null && collectionCount != null) {
            tv_me_collect_count.setText(collectionCount);
        }

    }

    /**
     * Follows the same store-then-show rule as setCreditCount, here for the coupon count.
     */
    public void setTotalCouponNum(String totalCouponNum) {
        mTotalCouponNum = totalCouponNum ;
        if(tv_me_coupon_count != null && totalCouponNum != null) {
            tv_me_coupon_count.setText(totalCouponNum);
        }

    }

    /**
     * Stored for any row 2 built later. The text is skipped when the value is null or before row 2
     * exists.
     */
    public void setServicePhone(String servicePhone) {
        mServicePhone = servicePhone ;
        if(tv_service_phone != null && servicePhone != null) {
            tv_service_phone.setText(servicePhone);
        }
    }
    /**
     * Returns the phone TextView itself, not its text, and returns null before row 2 is inflated.
     */
    public View getServicePhone() {
        return tv_service_phone;
    }

}
