/*
 * Binds point log entries to rows that show the amount, the subtype name and the creation time.
 * getView reuses recycled rows through a ViewHolder kept in the tag. It then formats the amount
 * with a sign and a colour chosen by the entry's logType.
 */
package com.bridetra.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.bean.PointDetailBean;
import com.bridetra.utils.StringUtils;

import java.util.List;

public class PointDetailAdapter extends BaseAdapter {

	private List<PointDetailBean> mDatas;// 数据集合
	private Context mContext;
	private LayoutInflater mInflater;

	public PointDetailAdapter(Context context, List<PointDetailBean> mDatas) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list shows empty instead of failing.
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
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing the parent with attachToRoot false keeps the item layout's own layout
			// parameters, while the list itself attaches the row.
			convertView = mInflater.inflate(R.layout.item_point_detail, viewGroup,
					false);
			holder.tv_point = (TextView) convertView.findViewById(R.id.tv_point);
			holder.tv_point_type = (TextView) convertView
					.findViewById(R.id.tv_point_type);
			holder.tv_get_point_time = (TextView) convertView
					.findViewById(R.id.tv_get_point_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Entries are read by position on every bind, so the list must not shrink between getCount
		// and getView.
		PointDetailBean pointDetailBean = mDatas.get(position);
		if (pointDetailBean != null) {
			// While an entry exists, each of the three texts and the colour are written, replacing
			// whatever a recycled row showed before.
			holder.tv_get_point_time.setText(StringUtils
					.isEmptyInit(pointDetailBean.getCreatedAt()));
			// The point value becomes text. For example, 50 with logType 2 shows as -50 in red,
			// and with logType 1 as +50 in green. Any other type shows the bare 50 in the
			// layout's colour, also on a recycled row.
			String point = pointDetailBean.getPoint() + "";
			int logType = pointDetailBean.getLogType();// 如果logType==1，收入logType==2，支出
			if (logType == 1) {
				point = "+" + point;

				holder.tv_point.setTextColor(mContext.getResources().getColor(
						R.color.green_cc));
			} else if (logType == 2) {
				point = "-" + point;
				holder.tv_point.setTextColor(mContext.getResources().getColor(
						R.color.red));
			} else {
				holder.tv_point.setTextColor(mContext.getResources().getColor(
						R.color.main_text));
			}
			holder.tv_point.setText(point);
			holder.tv_point_type.setText(pointDetailBean
					.getLogSubclassTypeName());
		}
		return convertView;
	}

	/**
	 * Caches the three text views found once when the row is inflated.
	 */
	static class ViewHolder {
		TextView tv_point;
		TextView tv_point_type;
		TextView tv_get_point_time;
	}
}
