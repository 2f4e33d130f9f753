/*
 * Shows the filters currently applied to the goods list as RecyclerView items with their
 * filterName. A tap reports the item's current position through OnGoodFilterClickListener. The
 * adapter only reports the tap; removing the filter from the shared list and notifying the adapter
 * is up to the listener.
 */
package com.bridetra.adapter.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.bean.GoodListFilterBean;
import com.bridetra.interfaces.OnGoodFilterClickListener;

import java.util.List;

/**
 * 商品列表已选筛选条件，点击删除
 */
public class GoodFilterAdapter extends RecyclerView.Adapter<GoodFilterAdapter.FilterViewHolder> {

	private List<GoodListFilterBean> mDatas;
	private LayoutInflater mInflater;
	private OnGoodFilterClickListener mListener;

	public GoodFilterAdapter(Context context, List<GoodListFilterBean> datas) {
		mDatas = datas;
		mInflater = LayoutInflater.from(context);
	}

	public void setOnItemClickListener(OnGoodFilterClickListener listener) {
		mListener = listener;
	}

	@Override
	public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new FilterViewHolder(mInflater.inflate(R.layout.item_good_filter, parent, false));
	}

	@Override
	public void onBindViewHolder(final FilterViewHolder holder, int position) {
		holder.tv_filter_name.setText(mDatas.get(position).getFilterName());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, taps do nothing.
				if (mListener != null) {
					// getLayoutPosition is read at click time, not the bound position, so after
					// items above are removed the reported index still points at this item in the
					// current layout.
					mListener.onItemClick(v, holder.getLayoutPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	/**
	 * The holder caches the name TextView, so findViewById runs once per created view rather than
	 * on every bind.
	 */
	static class FilterViewHolder extends RecyclerView.ViewHolder {
		TextView tv_filter_name;

		FilterViewHolder(View itemView) {
			super(itemView);
			tv_filter_name = (TextView) itemView.findViewById(R.id.tv_filter_name);
		}
	}
}
