/*
 * Fetches the category tree, adding the user id when logged in, and lists the top-level
 * categories, each with its sub_cate_list as its child list. Tapping a category without children
 * opens the goods list for it. Tapping one with children shows a right-hand popup grid whose first
 * cell, "全部", stands for the parent itself. The popup is built from state the activity sets just
 * before creating it (cate_id, cate_name, mChildList, mChildAdapter). It writes its own
 * tv_cate_name and gridView back into the activity, so a later tap can refresh a popup that is
 * already showing.
 */
package com.bridetra.activity.category;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.activity.goods.GoodsListActivity;
import com.bridetra.adapter.grid.CategoryChildAdapter;
import com.bridetra.adapter.list.CategoryAdapter;
import com.bridetra.bean.CategoryBean;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.BaseUtils;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.Utils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CategoryChildGridView;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页面
 */
public class CategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	// 加载框
	private CustomDialog mLoadingDailog = null;
	// 标题
	private Titlebar mTitlebar;
	private ListView mListView;
	private CategoryAdapter mAdapter;
	private List<CategoryBean> mDatas;
	// 是否第一次加载
	private boolean isFirstLoad = true;
	private RelativeLayout rl_list_empty;
	// 点击的item的id
	private String cate_id = "";
	private String cate_name = "";
	private LinearLayout ll_cate_layout;
	// popupwindow
	private SelectPopWindow selectPopWindow;
	private CategoryChildAdapter mChildAdapter;
	private CategoryChildGridView gridView;
	/**
	 * Index of the last tapped top-level row, -1 before any tap; a second tap on the same row
	 * closes the popup.
	 */
	private int mCurrentClickItemPosition = -1;
	private List<CategoryBean> mChildList;
	private TextView tv_cate_name;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_category);
		
		mHttp = new MyHttpUtils(this);
		mDatas = new ArrayList<CategoryBean>();
		
		// 初始化控件
		initView();
		// 获取分类
		loadData();
	}
	
	private void initView(){
		// 标题
		mTitlebar = (Titlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle("分类");
		mListView = (ListView) findViewById(R.id.listview);
		ll_cate_layout = (LinearLayout) findViewById(R.id.ll_cate_layout);
		rl_list_empty = (RelativeLayout) findViewById(R.id.rl_list_empty);
		mListView.setHeaderDividersEnabled(false);//顶部无分割线
        mListView.setFocusableInTouchMode(true);
        mListView.setFocusable(true);
        // 适配器
        mAdapter = new CategoryAdapter(this, mDatas);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		// 判断网络
		if (MyHttpUtils.isNetworkConnected(this)) {
			String url = URLConstants.GET_CATEGORY_URL;
			if(UserInfo.getInstance().isLogin()){
				// userId is the only query parameter, and it is appended only for a logged-in
				// user.
				url = url + "?userId=" + UserInfo.getInstance().getUserId();
			}
			mHttp.doGet(url, new GetCategoryListCallBack());
		}
	}
	
	/**
	 * 解析数据
	 * @param dataArray
	 */
	private void parseDatas(JSONArray dataArray){
		// Appends to mDatas without clearing it, so each call adds rows; only one level of
		// sub_cate_list is read.
		for (int i = 0; i < dataArray.size(); i++) {
			JSONObject jobj = dataArray.getJSONObject(i);
			CategoryBean bean = new CategoryBean();
			bean.setCate_id(jobj.getString("id"));
			bean.setTitle(jobj.getString("title"));
			bean.setParent_id(jobj.getString("parent_id"));
			bean.setIcon(jobj.getString("icon"));
			JSONArray jarr = jobj.getJSONArray("sub_cate_list");
			// A missing or empty sub_cate_list leaves the child list unset here, which onItemClick
			// treats as a leaf category.
			if(!StringUtils.isEmpty(jarr)){
				List<CategoryBean> childList = new ArrayList<CategoryBean>();
				for (int j = 0; j < jarr.size(); j++) { 
					JSONObject childObj = jarr.getJSONObject(j);
					CategoryBean childBean = new CategoryBean();
					childBean.setCate_id(childObj.getString("id"));
					childBean.setTitle(childObj.getString("title"));
					childBean.setParent_id(childObj.getString("parent_id"));
					childBean.setIcon(childObj.getString("icon"));
					childList.add(childBean);
				}
				bean.setChildList(childList);
			}
			mDatas.add(bean);
		}
	}
	
	class GetCategoryListCallBack extends MyHttpCallback{
		@Override
		public void onStart() {
			// 实例化加载框
			mLoadingDailog = CustomDialog.createDialog(CategoryActivity.this, true,"正在加载...");
			mLoadingDailog.show();
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			isFirstLoad = false;
			
			String resultStr = responseInfo.result;
			JSONObject resultJobj = JSON.parseObject(resultStr);
			int status = resultJobj.getIntValue("status");
			String msg = resultJobj.getString("msg");
			if (status == 1) {
				String dataStr = resultJobj.getString("data");
				// The empty view replaces the list both when "data" is empty JSON and when it is
				// an empty array.
				if(StringUtils.isJsonEmpty(dataStr)){
					mListView.setVisibility(View.GONE);
					rl_list_empty.setVisibility(View.VISIBLE);
				}else{
					JSONArray dataArray = resultJobj.getJSONArray("data");
					if (StringUtils.isEmpty(dataArray)) {
						mListView.setVisibility(View.GONE);
						rl_list_empty.setVisibility(View.VISIBLE);
					}else{
						mListView.setVisibility(View.VISIBLE);
						rl_list_empty.setVisibility(View.GONE);
						
						parseDatas(dataArray);
						mAdapter.notifyDataSetChanged();
					}
				}
			}else if(status == 42170 || status == 42171 || status == 42172 || status == 42173){
				// 重新登陆
				LoginUtils.loginAgain(CategoryActivity.this, true);
			} else{
				// Any other status shows the server's msg text.
				ToastUtils.shortToast(mContext, msg);
			}
			// 取消加载框
			if(mLoadingDailog != null){
				// Reached after every status branch, including the relogin path, so the dialog is
				// closed once a response is handled.
				mLoadingDailog.dismiss();
			}
		}
		
		@Override
		public void onFailure(HttpException exception, String message) {
			// 取消加载框
			if(mLoadingDailog != null){
				mLoadingDailog.dismiss();
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the row whose popup is showing closes it, so the row acts as a toggle.
		if (mCurrentClickItemPosition == position && selectPopWindow != null && selectPopWindow.isShowing()) {
			mCurrentClickItemPosition = position;
			selectPopWindow.dismiss();
		}else{
			mCurrentClickItemPosition = position;
			// A fresh list is built on each tap, so the "全部" entry is inserted once per list
			// rather than piling up.
			mChildList = new ArrayList<CategoryBean>();
			List<CategoryBean> mTempChildList = mDatas.get(position).getChildList();
			cate_id = mDatas.get(position).getCate_id();
			cate_name = mDatas.get(position).getTitle();
				
			// A null or empty child list marks a leaf category: go straight to its goods and close
			// any popup left from an earlier row.
			if (mTempChildList == null || mTempChildList.size() <= 0) {
				Intent intent = new Intent(mContext,GoodsListActivity.class);
				intent.putExtra("name", cate_name);
				intent.putExtra("cate_id", cate_id);
				intent.putExtra("from", "category");
				intent.putExtra("goodsName", "");
				if (null != selectPopWindow && selectPopWindow.isShowing()) {
					selectPopWindow.dismiss();
				}
				startActivity(intent);
			}else{
				CategoryBean allBean = new CategoryBean();
				// This placeholder id is never sent on, because the grid handler maps position 0
				// to the parent's cate_id.
				allBean.setCate_id("100000000000");
				allBean.setTitle("全部");
				mChildList.add(0, allBean);
				// For a parent with 3 children, mChildList ends with 4 entries, and child k sits
				// at index k+1.
				for (int i = 0; i < mTempChildList.size(); i++) {
					mChildList.add(mTempChildList.get(i));
				}
				mChildAdapter = new CategoryChildAdapter(this, mChildList);
				// 显示popup
				if (null != selectPopWindow && selectPopWindow.isShowing() && null != mChildAdapter && null != gridView) {
					gridView.setAdapter(mChildAdapter);
					if (tv_cate_name != null) {
						tv_cate_name.setText(cate_name);
					}
				}else{
					selectPopWindow = new SelectPopWindow(this);
					selectPopWindow.showPopupWindow(ll_cate_layout);
				}
			}
		}
	}
	
	/**
	 * 一级分类选中POPUPWINDOW
	 *
	 */
	private class SelectPopWindow extends PopupWindow {
		private View contentView;
		/** 取消 */
		private TextView tv_cancel;
		
		/**
		 * Inflates the popup layout and stores tv_cate_name and gridView in the activity's fields,
		 * where onItemClick uses them to refresh the popup while it is showing.
		 */
		public SelectPopWindow(Activity context) {
			super();
			contentView = View.inflate(context, R.layout.popup_select_view, null);
			setContentView(contentView);
			
			tv_cate_name = (TextView) contentView.findViewById(R.id.tv_cate_name);
			tv_cate_name.setText(cate_name);
			tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
			
			int screenWidth = BaseUtils.getWindowWidth(CategoryActivity.this);
			// 高,宽
			setWidth(screenWidth - Utils.dp2px(CategoryActivity.this, 80));
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	
			// 设置背景
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			setBackgroundDrawable(dw);
			// 动画效果
			setAnimationStyle(R.style.AnimationSelect);
			// 点击外面是否消失
			setFocusable(false);
			setOutsideTouchable(false);
			setTouchable(true);
			
			// 刷新状态
			this.update();
			
			gridView = (CategoryChildGridView) contentView.findViewById(R.id.lv_selection);
			gridView.setAdapter(mChildAdapter);
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(mContext, GoodsListActivity.class);
					// Position 0 is the "全部" entry and opens the parent category with its own id
					// and name; any other cell opens that child.
					if (position == 0) {
						intent.putExtra("name", cate_name);
						intent.putExtra("cate_id", cate_id);
					}else{
						intent.putExtra("name", mChildList.get(position).getTitle());
						intent.putExtra("cate_id", mChildList.get(position).getCate_id());
					}
					intent.putExtra("from", "category");
					intent.putExtra("goodsName", "");
					// The popup is closed before the goods list is started.
					dismiss();
					startActivity(intent);
				}
			});
		}
	
		public void showPopupWindow(View parent) {
			// The guard keeps a second call from showing the same window twice; it is placed at
			// the right edge of the parent's window.
			if (!this.isShowing()) {
				this.showAtLocation(parent, Gravity.RIGHT, 0, 0);
			}
		}
	}
}
