/*
 * Shows one advertisement image per cell from a list of any HomeImageAdsBean subtype. Each bean's
 * file_name URL is loaded through Universal Image Loader using one set of display options built
 * per adapter.
 */
package com.bridetra.adapter.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jiapeimall.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bridetra.bean.HomeImageAdsBean;
import com.bridetra.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 首页广告位4（宫格），每格一张广告图；广告位5的列表也用它
 */
public class HomeAds4Adapter extends BaseAdapter {

	/**
	 * The wildcard type lets lists of any HomeImageAdsBean subclass be passed in; the adapter only
	 * reads items and never adds them.
	 */
	private List<? extends HomeImageAdsBean> mDatas;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;

	public HomeAds4Adapter(Context context, List<? extends HomeImageAdsBean> datas) {
		this.mDatas = datas;
		this.mInflater = LayoutInflater.from(context);
		// The options are built once here and reused for every cell. RGB_565 decodes without alpha
		// at two bytes per pixel, which is half of ARGB_8888.
		options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading,
				Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		// A null list counts as zero cells instead of throwing.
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
			convertView = mInflater.inflate(R.layout.item_home_ads, parent, false);
		}
		ImageView iv_ads = (ImageView) convertView.findViewById(R.id.iv_ads);
		ImageLoader.getInstance().displayImage(mDatas.get(position).getFile_name(), iv_ads, options);
		return convertView;
	}
}
