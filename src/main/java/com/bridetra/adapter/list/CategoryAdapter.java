/*
 * Binds first-level categories to a list, one row per CategoryBean showing its title and an icon
 * loaded through the shared ImageLoader. Display options are built once in the constructor and
 * reused for every row. A null data list shows as an empty list.
 */
package com.bridetra.adapter.list;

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
import com.bridetra.bean.CategoryBean;
import com.bridetra.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 一级分类 adapter
 */
public class CategoryAdapter extends BaseAdapter {

	private List<CategoryBean> mDatas;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;

	public CategoryAdapter(Context context, List<CategoryBean> datas) {
		mDatas = datas;
		mInflater = LayoutInflater.from(context);
		options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading, Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list never calls getItem or getView against it.
		return mDatas == null ? 0 : mDatas.size();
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
		// convertView is reused when given; both the title and the icon are rebound below, so
		// nothing from the previous category stays visible.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_category, parent, false);
		}
		ImageView iv_cate_icon = (ImageView) convertView.findViewById(R.id.iv_cate_icon);
		TextView tv_cate_name = (TextView) convertView.findViewById(R.id.tv_cate_name);
		CategoryBean bean = mDatas.get(pos);
		tv_cate_name.setText(bean.getTitle());
		ImageLoader.getInstance().displayImage(bean.getIcon(), iv_cate_icon, options);
		return convertView;
	}
}
