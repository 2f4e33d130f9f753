/*
 * Lists shipping addresses with the recipient, phone, region plus street, and a default marker.
 * Each row has three actions: set as default, edit and delete. Each action reports the row's
 * position to the IAddressListener given through setListener, and the caller changes the data and
 * refreshes the list. A ViewHolder in each row's tag caches its child views.
 */
package com.bridetra.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.bean.AddressBean;

import java.util.List;

/**
 * 收货地址列表
 */
public class AddressListAdapter extends BaseAdapter {
	private List<AddressBean> mDatas;
	private LayoutInflater mInflater;
	/**
	 * Receives every click from every row. It is set through setListener after construction and
	 * before rows can be tapped.
	 */
	private IAddressListener mListener;

	/**
	 * Each callback receives the adapter position of the tapped row, which indexes the same list
	 * passed to the constructor.
	 */
	public interface IAddressListener {
		void onSetDefaultAddress(int pos);

		void onEditAddress(int pos);

		void onDeleteAddress(int pos);
	}

	public AddressListAdapter(Context context, List<AddressBean> datas) {
		mDatas = datas;
		mInflater = LayoutInflater.from(context);
	}

	public void setListener(IAddressListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_address_list, parent, false);
			holder.tv_addr_name = (TextView) convertView.findViewById(R.id.tv_addr_name);
			holder.tv_addr_phone = (TextView) convertView.findViewById(R.id.tv_addr_phone);
			holder.tv_addr_detail = (TextView) convertView.findViewById(R.id.tv_addr_detail);
			holder.iv_addr_default = (ImageView) convertView.findViewById(R.id.iv_addr_default);
			holder.ll_addr_default = convertView.findViewById(R.id.ll_addr_default);
			holder.tv_addr_edit = (TextView) convertView.findViewById(R.id.tv_addr_edit);
			holder.tv_addr_delete = (TextView) convertView.findViewById(R.id.tv_addr_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AddressBean bean = mDatas.get(position);
		holder.tv_addr_name.setText(bean.getRecipient());
		holder.tv_addr_phone.setText(bean.getRecipientMobile());
		// The region name and street are joined with no separator.
		holder.tv_addr_detail.setText(bean.getPcdName() + bean.getAddress());
		// 默认地址 "1"
		if ("1".equals(bean.getIsDefault())) {
			// The marker's background is set on both branches, so a recycled row never keeps the
			// previous row's default state.
			holder.iv_addr_default.setBackgroundResource(R.drawable.circle_select_pressed);
		} else {
			holder.iv_addr_default.setBackgroundResource(R.drawable.circle_select_normal);
		}
		// New listeners are attached on every bind so that a recycled row reports its current
		// position rather than the one it was first created for.
		holder.ll_addr_default.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onSetDefaultAddress(position);
			}
		});
		holder.tv_addr_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onEditAddress(position);
			}
		});
		holder.tv_addr_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onDeleteAddress(position);
			}
		});
		return convertView;
	}

	/**
	 * Caches the seven child views that are found once per inflated row.
	 */
	static class ViewHolder {
		TextView tv_addr_name, tv_addr_phone, tv_addr_detail, tv_addr_edit, tv_addr_delete;
		ImageView iv_addr_default;
		View ll_addr_default;
	}
}
