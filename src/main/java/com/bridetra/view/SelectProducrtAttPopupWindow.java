/*
 * Popup for picking one seller of a goods item and a quantity to buy. The constructor builds one
 * row per seller, tagged with its list index, and selectStore sets mSelected, refreshes the price,
 * stock and quantity, and decides whether the quantity can be typed. The plus and minus buttons
 * step the quantity by getStep() between the seller's minimum order and its stock. Confirm checks
 * login, quantity and stock before it hands the chosen seller's terms to the listener, and
 * isAdding keeps a second buy call from starting while one is pending.
 */
package com.bridetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jiapeimall.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bridetra.bean.GoodStoreBean;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.ImageLoaderUtils;
import com.bridetra.utils.StringUtils;

import java.util.List;

/**
 * 选择经销商和购买数量的弹窗（商品有多个经销商时）
 */
public class SelectProducrtAttPopupWindow extends PopupWindow implements View.OnClickListener {

	/** 正在提交，防止重复提交 */
	public boolean isAdding;
	/** 购买数量 */
	public EditText goods_num;
	private Context mContext;
	private List<GoodStoreBean> mStoreList;
	private LinearLayout ll_stores;
	private TextView tv_pop_price, tv_pop_sku;
	/** 选中的经销商 */
	private int mSelected = 0;
	private IOnPopupWindowListener mListener;

	public interface IOnPopupWindowListener {
		void onDismiss();

		/**
		 * @param sellerId 选中经销商的 seller_id
		 */
		void onBuyGoods(int quantity, String sellerId, int isOrderMultiple, int leastOrderNumber);

		void onGoToLogin();

		void showMessage(String msg);
	}

	public SelectProducrtAttPopupWindow(Context context, List<GoodStoreBean> storeList, String imageUrl) {
		mContext = context;
		mStoreList = storeList;
		View contentView = View.inflate(context, R.layout.popup_select_product_att, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0x88000000));
		setAnimationStyle(R.style.AnimBottom);
		setOutsideTouchable(true);
		ImageLoader.getInstance().displayImage(imageUrl, (ImageView) contentView.findViewById(R.id.iv_goods_image),
				ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading, Bitmap.Config.RGB_565));
		tv_pop_price = (TextView) contentView.findViewById(R.id.tv_pop_price);
		tv_pop_sku = (TextView) contentView.findViewById(R.id.tv_pop_sku);
		goods_num = (EditText) contentView.findViewById(R.id.goods_num);
		ll_stores = (LinearLayout) contentView.findViewById(R.id.ll_stores);
		// Each row's tag is its index into mStoreList, which the default branch of onClick reads
		// back; the list must not be empty, because selectStore(0) below reads index 0.
		for (int i = 0; i < mStoreList.size(); i++) {
			GoodStoreBean store = mStoreList.get(i);
			View storeView = View.inflate(context, R.layout.item_select_store, null);
			((TextView) storeView.findViewById(R.id.tv_store_name)).setText(StringUtils.isEmptyInit(store.getCompany_name()));
			((TextView) storeView.findViewById(R.id.tv_store_price)).setText("¥" + StringUtils.isEmptyInit(store.getBuy_price()));
			((TextView) storeView.findViewById(R.id.tv_store_sku)).setText("库存：" + store.getSku()
					+ StringUtils.isEmptyInit(store.getUnit_title()));
			storeView.setTag(i);
			storeView.setOnClickListener(this);
			ll_stores.addView(storeView);
		}
		contentView.findViewById(R.id.tv_pop_close).setOnClickListener(this);
		contentView.findViewById(R.id.tv_pop_plus).setOnClickListener(this);
		contentView.findViewById(R.id.tv_pop_minus).setOnClickListener(this);
		contentView.findViewById(R.id.tv_pop_confirm).setOnClickListener(this);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mListener != null) {
					mListener.onDismiss();
				}
			}
		});
		// Selecting the first seller sets the starting price, stock and quantity text.
		selectStore(0);
	}

	public void setListener(IOnPopupWindowListener listener) {
		mListener = listener;
	}

	/** 起订数量，至少为1 */
	private int getLeastNumber() {
		int least = mStoreList.get(mSelected).getLeast_order_number();
		// A minimum of zero or below counts as 1: least 0 gives 1, and least 5 gives 5.
		return least <= 0 ? 1 : least;
	}

	/** 每次加减的数量：多倍起订时为起订数量，否则为1 */
	private int getStep() {
		// With is_order_multiple 1 and a minimum of 5, plus moves the quantity 5 to 10 to 15;
		// otherwise each step is 1.
		return mStoreList.get(mSelected).getIs_order_multiple() == 1 ? getLeastNumber() : 1;
	}

	private int getNumber() {
		String numStr = goods_num.getText().toString().trim();
		// Blank input counts as 0, which confirm then rejects.
		return StringUtils.isEmpty(numStr) ? 0 : Integer.parseInt(numStr);
	}

	private void selectStore(int position) {
		mSelected = position;
		// Only the chosen row is marked selected, so the layout can style it apart from the
		// others.
		for (int i = 0; i < ll_stores.getChildCount(); i++) {
			ll_stores.getChildAt(i).setSelected(i == position);
		}
		GoodStoreBean store = mStoreList.get(position);
		tv_pop_price.setText("会员价: ¥" + StringUtils.isEmptyInit(store.getBuy_price()));
		tv_pop_sku.setText("库存：" + store.getSku());
		// Switching seller resets the quantity to that seller's minimum.
		goods_num.setText(getLeastNumber() + "");
		// 多倍起订或起订数量大于1时只能用加减按钮修改数量
		goods_num.setEnabled(store.getIs_order_multiple() != 1 && getLeastNumber() == 1);
	}

	@Override
	public void onClick(View v) {
		// The current seller's stock bounds both the plus button and confirm.
		int sku = mStoreList.get(mSelected).getSku();
		switch (v.getId()) {
		case R.id.tv_pop_close:
			dismiss();
			break;
		case R.id.tv_pop_plus:
			// With stock 12, quantity 10 and step 5, the sum 15 exceeds 12, so the quantity stays
			// 10 and the stock message shows.
			if (getNumber() + getStep() <= sku) {
				goods_num.setText((getNumber() + getStep()) + "");
			} else if (mListener != null) {
				mListener.showMessage("亲！没有更多库存了");
			}
			break;
		case R.id.tv_pop_minus:
			// Minus never goes below the minimum: quantity 5, step 5 and least 5 give max(5, 0) =
			// 5.
			goods_num.setText(Math.max(getLeastNumber(), getNumber() - getStep()) + "");
			break;
		case R.id.tv_pop_confirm:
			int num = getNumber();
			// The checks run in order: login, a positive quantity, stock, and last the
			// pending-request guard.
			if (!UserInfo.getInstance().isLogin()) {
				mListener.onGoToLogin();
			} else if (num <= 0) {
				mListener.showMessage(mContext.getString(R.string.good_no_number));
			} else if (num > sku) {
				mListener.showMessage("亲，库存不足了");
			} else if (!isAdding) {
				// isAdding stays true until it is set back to false from outside, so any further
				// confirm is ignored until then.
				isAdding = true;
				GoodStoreBean store = mStoreList.get(mSelected);
				mListener.onBuyGoods(num, store.getSeller_id(), store.getIs_order_multiple(), getLeastNumber());
			}
			break;
		default:
			// 经销商行
			selectStore((Integer) v.getTag());
			break;
		}
	}
}
