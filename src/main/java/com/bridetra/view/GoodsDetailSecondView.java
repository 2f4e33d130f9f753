/*
 * Lower page of the goods detail screen, with two tabs: an HTML detail shown in a WebView and a
 * list of title and price rows. init must run after inflation, and before setData, because setData
 * fills the list and views that init creates. The touch listeners on both children keep the parent
 * GoodsDetailView from stealing scroll gestures until the child is at its top and the finger has
 * dragged down more than 50 px. The parent can then scroll back to the first page. Tapping a tab
 * calls changeView, which shows one panel and recolours both labels.
 */
package com.bridetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.bridetra.adapter.list.GoodDetailImagesAdapter;
import com.bridetra.adapter.list.GoodsParameterAdapter;
import com.bridetra.bean.GoodsParamaterBean;
import com.bridetra.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailSecondView extends LinearLayout implements
		View.OnClickListener {

	private TextView tv_detail, tv_param;
	private ListView product_list;
	private WebView prodct_webView;
	/**
	 * Touch-down and current Y positions, shared by the WebView and list touch listeners; only one
	 * receives a gesture at a time.
	 */
	private float y1 = 0, y2 = 0;
	private GoodsDetailView mScrollView;
	private Context mContext;
	/**
	 * Label colours for the selected and the unselected tab.
	 */
	private int textColorRed, textColorNormal;
	private List<GoodsParamaterBean> para_lists;
	private GoodsParameterAdapter list_adapter;
	private GoodDetailImagesAdapter mDetailImageAdapter;

	public GoodsDetailSecondView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		textColorRed = getResources().getColor(R.color.title_bg);
		textColorNormal = getResources().getColor(R.color.goods_cnd_txt);
	}

	public void init(GoodsDetailView scrollView) {
		mScrollView = scrollView;
		para_lists = new ArrayList<GoodsParamaterBean>();
		product_list = (ListView) findViewById(R.id.prodect_list);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		tv_param = (TextView) findViewById(R.id.tv_param);
		// The detail tab starts highlighted, matching setData hiding the parameter list.
		tv_detail.setTextColor(getResources().getColor(R.color.title_bg));
		tv_param.setTextColor(getResources().getColor(R.color.goods_cnd_txt));
		tv_detail.setOnClickListener(this);
		tv_param.setOnClickListener(this);
		prodct_webView = (WebView) findViewById(R.id.prodect_webview);
		prodct_webView.getSettings().setDefaultTextEncodingName("utf-8");
		prodct_webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		prodct_webView.getSettings().setLoadWithOverviewMode(true);
		prodct_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		prodct_webView.getSettings().setLoadWithOverviewMode(true);
		prodct_webView.getSettings().setBlockNetworkImage(false);

		prodct_webView.getSettings().setAppCacheEnabled(true);
		prodct_webView.getSettings().setSupportMultipleWindows(false);
		prodct_webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		prodct_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 是否可以执行javascript代码
		prodct_webView.getSettings().setJavaScriptEnabled(true);

		// 设置是否支持内建的缩放机制
		prodct_webView.getSettings().setBuiltInZoomControls(false);
		prodct_webView.getSettings().setSupportZoom(true);
		prodct_webView.getSettings().setUseWideViewPort(true);
		prodct_webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		// For example, a press at y=100 that moves to y=160 while the page is unscrolled gives 60
		// > 50, so the parent may intercept and pull the first page back. Returning false lets the
		// WebView still handle every event itself.
		prodct_webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					y1 = event.getY();
					mScrollView.requestDisallowInterceptTouchEvent(true);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					y2 = event.getY();
					if (prodct_webView.getScrollY() == 0
							&& (y2 - y1) > 50) {
						mScrollView.requestDisallowInterceptTouchEvent(false);
					} else {
						mScrollView.requestDisallowInterceptTouchEvent(true);
					}

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mScrollView.requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}

		});

		product_list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					y1 = event.getY();
					mScrollView.requestDisallowInterceptTouchEvent(true);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					y2 = event.getY();
					// The list counts as at its top when its first attached child sits at top 0.
					// An empty list therefore never releases the parent during a move.
					if (product_list.getChildCount() > 0
							&& product_list.getChildAt(0).getTop() == 0
							&& (y2 - y1) > 50) {
						mScrollView.requestDisallowInterceptTouchEvent(false);
					} else {
						mScrollView.requestDisallowInterceptTouchEvent(true);
					}

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mScrollView.requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}

		});
	}

	/**
	 * Expects "data" with a "goods_stores" array, each entry having "title" and "good_price", plus
	 * "detail_images" HTML. When "data" is empty nothing changes. The rows are rebuilt on each call.
	 */
	public void setData(JSONObject resultObj) {
		JSONObject dataObj = resultObj.getJSONObject("data");
		if (!StringUtils.isEmpty(dataObj)) {
			JSONArray storesArray = dataObj.getJSONArray("goods_stores");
			GoodsParamaterBean bean;
			JSONObject object_para;
			// Rows from an earlier call are dropped, and a new adapter is built over the refilled
			// list.
			para_lists.clear();
			for (int i = 0; i < storesArray.size(); i++) {
				bean = new GoodsParamaterBean();
				object_para = storesArray.getJSONObject(i);
				String pro_name = object_para.getString("title");
				String value = object_para.getString("good_price");
				bean.setPro_name(pro_name);
				bean.setValue(value);
				para_lists.add(bean);
			}

			list_adapter = new GoodsParameterAdapter(mContext, para_lists);
			product_list.setAdapter(list_adapter);

			String detail_str = dataObj.getString("detail_images");

			// Hidden so that the detail panel is what shows after loading, consistent with the tab
			// colours set in init.
			product_list.setVisibility(View.GONE);

			// The detail HTML is wrapped with CSS that stretches images to full width with
			// automatic height. It also defines a ResizeImages function that scales any image
			// wider than 320 down to 320 while keeping its ratio, so 640x480 becomes 320x240.
			String strUrl = "<html> \n"
					+ "<head> \n"
					+ "<style type='text/css'>"
					+ "body{ font-size:10pt} img{width: 100% !important;height: auto;}"
					+ "table{width:95%!important}"
					+ "p{margin:0;padding;0}"
					+ "br{height:0;display:none;}"
					+ "</style>\n" + "<script>" + "function ResizeImages(){"
					+ "var myimg,oldwidth;" + "var maxwidth=320;"
					+ "for(i=0;i <document.images.length;i++){"

					+ "myimg = document.images[i];"
					+ "if(myimg.width > maxwidth){"+ "oldwidth = myimg.width;"
					+ "myimg.width = maxwidth;"
					+ "myimg.height = myimg.height * (maxwidth/oldwidth);"
					+ "}" + "}" + "</script>" + "<meta "
					+ "http-equiv=\"Content-Type\""
					+ " content=\"text/html;charset=utf-8\">"
					+ "<body>" + detail_str + "</body>"
					+ " \n </html>";
			// A null base URL means any relative links in the detail HTML have no base to resolve
			// against.
			prodct_webView.loadDataWithBaseURL(null, strUrl, "text/html",
					"utf-8", null);
		}
	}

	@Override
	public void onClick(View v) {
		changeView(v.getId());
	}

	/**
	 * Each tab is tested on its own, so an id other than the two tabs would hide both panels; only
	 * the tab labels register this listener.
	 */
	private void changeView(int id) {
		if (id == R.id.tv_detail) {
			tv_detail.setTextColor(textColorRed);
			prodct_webView.setVisibility(View.VISIBLE);
		} else {
			tv_detail.setTextColor(textColorNormal);
			prodct_webView.setVisibility(View.GONE);
		}

		if (id == R.id.tv_param) {
			tv_param.setTextColor(textColorRed);
			product_list.setVisibility(View.VISIBLE);
		} else {
			tv_param.setTextColor(textColorNormal);
			product_list.setVisibility(View.GONE);
		}

	}
}
