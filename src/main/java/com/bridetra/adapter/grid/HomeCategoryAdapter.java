/*
 * Draws each home category as an icon cell with its title. An item whose icon string is empty gets
 * the bundled home_cate_more drawable instead of a network image.
 */
package com.bridetra.adapter.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiapeimall.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bridetra.bean.HomeCategoryItem;
import com.bridetra.utils.ImageLoaderUtils;
import com.bridetra.utils.StringUtils;

import java.util.List;

/**
 * 首页分类宫格，最后一格“更多”没有图标地址，显示本地图标
 */
public class HomeCategoryAdapter extends BaseAdapter {

	private List<HomeCategoryItem> mDatas;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;

	public HomeCategoryAdapter(Context context, List<HomeCategoryItem> datas) {
		this.mDatas = datas;
		this.mInflater = LayoutInflater.from(context);
		// The image options are built once and shared by every cell. RGB_565 keeps each decoded
		// icon at two bytes per pixel.
		options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading,
				Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		// A null list counts as zero cells.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_home_icon, parent, false);
		}
		ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		HomeCategoryItem item = mDatas.get(position);
		// The title goes through StringUtils.isEmptyInit before it is set on the TextView.
		tv_name.setText(StringUtils.isEmptyInit(item.getTitle()));
		// An empty icon string selects the local drawable; any other value is loaded as an image
		// URL into the same ImageView.
		if (StringUtils.isEmpty(item.getIcon())) {
			iv_icon.setImageResource(R.drawable.home_cate_more);
		} else {
			ImageLoader.getInstance().displayImage(item.getIcon(), iv_icon, options);
		}
		return convertView;
	}
}
