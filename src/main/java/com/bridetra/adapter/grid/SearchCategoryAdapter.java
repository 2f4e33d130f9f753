/*
 * Shows each hot category on the search page as an icon cell. The title comes from cate_name and
 * the image URL from img_url, loaded through Universal Image Loader. The shared home icon layout
 * is reused.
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
import com.bridetra.bean.CategoryItem;
import com.bridetra.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 查找页热门分类 adapter
 */
public class SearchCategoryAdapter extends BaseAdapter {

	private List<CategoryItem> mDatas;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;

	public SearchCategoryAdapter(Context context, List<CategoryItem> datas) {
		mDatas = datas;
		mInflater = LayoutInflater.from(context);
		// The display options are built once and reused for every cell, decoding at two bytes per
		// pixel with RGB_565.
		options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading, Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		// Unlike the home adapters, this has no null check, so the list passed in must not be
		// null.
		return mDatas.size();
	}

	@Override
	public Object getItem(int pos) {
		return mDatas.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_home_icon, parent, false);
		}
		ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		CategoryItem item = mDatas.get(pos);
		// The cate_name is set as-is, without the empty-string handling the home adapters apply.
		tv_name.setText(item.getCate_name());
		// The image is loaded again on every bind, so a recycled cell shows the current category.
		ImageLoader.getInstance().displayImage(item.getImg_url(), iv_icon, options);
		return convertView;
	}
}
