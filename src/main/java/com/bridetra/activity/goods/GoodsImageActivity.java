/*
 * Shows a swipeable, zoomable pager of goods images passed in through the intent. initData must
 * run before initView. initData reads the "imgs" list, inflates one page per image and starts each
 * image load. initView then hands those pages to MyPagerAdapter and writes the total count. A page
 * change listener keeps the current-page label in step with the pager.
 */
package com.bridetra.activity.goods;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jiapeimall.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.adapter.list.MyPagerAdapter;
import com.bridetra.bean.ImageAdsBean;
import com.bridetra.utils.ImageLoaderUtils;
import com.bridetra.view.Titlebar;
import com.bridetra.view.TouchImageView2;

import java.util.ArrayList;
import java.util.List;

public class GoodsImageActivity extends BaseActivity
{

	private Titlebar		mTitlebar;
	private ViewPager		mViewPager;
	private List<View>	mViewList;
	private ImageLoader	imageLoader;					// 图片加载器
	private DisplayImageOptions options;					// 图片加载器的选项
	private List<ImageAdsBean> mImgs;							// 存储图片数据
	private LayoutInflater	mInflater;						// 布局加载器
	private TextView	tv_page;		// 当前页
	private TextView tv_total_page;		// 总页数
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_goods_imgs);
		initData();
		initView();
	}
	private void initData()   
	{
		// Requires an "imgs" extra holding a serializable List of ImageAdsBean; the cast is
		// unchecked.
		mImgs = (List<ImageAdsBean>) this.getIntent().getExtras()
				.getSerializable("imgs");
		mInflater = LayoutInflater.from(this);
		mViewList = new ArrayList<View>();
		imageLoader = ImageLoader.getInstance();
		// RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, halving memory for
		// large images.
		options = ImageLoaderUtils.getDefaultOptions(
				R.drawable.image_loading, Bitmap.Config.RGB_565);
		// All pages are built up front; an empty list gives a pager with no pages and a total of
		// "0".
		for(int i=0;i<mImgs.size();i++){
			View view = mInflater.inflate(R.layout.view_pager_goods_img, null);
			TouchImageView2 image = (TouchImageView2) view.findViewById(R.id.imgview); 
			String url = mImgs.get(i).getUrl();
			imageLoader.displayImage(url, image, options);
			// Lets the user zoom each image up to four times its fitted size.
			image.setMaxZoom(4f);
			mViewList.add(view);
		}
	}

	private void initView()
	{
		mTitlebar = (Titlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle("大图预览");
		tv_page = (TextView) findViewById(R.id.tv_page);
		tv_total_page = (TextView) findViewById(R.id.tv_total_page);
		// For example, five images show a total of "5".
		tv_total_page.setText(mImgs.size() + "");
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new MyPagerAdapter(mViewList));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position){
				// position is zero-based, so page 0 shows "1" and page 4 of five shows "5"; before
				// the first change the label keeps its text from the layout.
				tv_page.setText("" + (position + 1));//更改当前页，当滑动时
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

}
