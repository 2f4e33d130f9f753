/*
 * Draws each hot brand as an icon cell with its title. The brand image comes from the bean's
 * file_name and is loaded through Universal Image Loader with options built once per adapter.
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
import com.bridetra.bean.HomeBrandItem;
import com.bridetra.utils.ImageLoaderUtils;
import com.bridetra.utils.StringUtils;

import java.util.List;

/**
 * 首页热门品牌宫格
 */
public class HomeHotBrandAdapter extends BaseAdapter {

	private List<HomeBrandItem> mDatas;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;

	public HomeHotBrandAdapter(Context context, List<HomeBrandItem> datas) {
		this.mDatas = datas;
		this.mInflater = LayoutInflater.from(context);
		// RGB_565 decodes brand images at two bytes per pixel; these options are reused for every
		// cell.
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
		HomeBrandItem item = mDatas.get(position);
		// The title passes through StringUtils.isEmptyInit before display.
		tv_name.setText(StringUtils.isEmptyInit(item.getTitle()));
		// The image is loaded again on every bind, so a recycled cell shows the current brand.
		ImageLoader.getInstance().displayImage(item.getFile_name(), iv_icon, options);
		return convertView;
	}
}
