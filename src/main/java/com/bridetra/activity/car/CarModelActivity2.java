/*
 * Shows the engine displacements passed in by the caller as the groups of an expandable list. When
 * a group is tapped, it fetches that group's model years from the server and shows them as the
 * group's children. The intent supplies the query URL prefix, the two names used in the title and
 * the displacement strings, and initData must fill mDatas before the adapter is built from mDatas
 * and mChildDatas. Only one group's years are held at a time in mChildDatas, so mCurrentItemPos,
 * mLastItemPos and mIsGroupOpen record which group they belong to and whether it is open. Tapping
 * a year opens the goods list for that car id.
 */
package com.bridetra.activity.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.activity.goods.GoodsListActivity;
import com.bridetra.adapter.list.CarModelListAdapter2;
import com.bridetra.bean.CarModelChildItemBean;
import com.bridetra.bean.CarModelChildItemBean2;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;

import java.util.ArrayList;
import java.util.List;

public class CarModelActivity2 extends BaseActivity{
	private Titlebar mTitlebar;
	private ExpandableListView mListView;
	/** 车型一级数据源 */
	private List<CarModelChildItemBean> mDatas;
	/** 车型二级数据源 */
	private List<CarModelChildItemBean2> mChildDatas;
	/** 车型一级数据源，用于组装数据 */
	private List<String> mDatasTemp;
	private CarModelListAdapter2 mAdapter;
	/** 查询数据的URL */
	private String mUrl = "";
	/**
	 * Group whose years were last requested, or -1 before any tap; the child click reads its
	 * displacement from this group.
	 */
	private int mCurrentItemPos = -1;
	/**
	 * Group whose years are held and shown expanded after the last successful load, -1 until then;
	 * it is collapsed when another group's years arrive.
	 */
	private int mLastItemPos = -1;
	/**
	 * Open or closed state of mCurrentItemPos, flipped when the same group is tapped again so that
	 * no new request is made.
	 */
	private boolean mIsGroupOpen = false;
	/** 加载框 */
	private CustomDialog mLoadingDailog;
	private String firstItemName = "";
	private String secondItemName = "";
	private String displacement = "";
	
	private String searchUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_car_model2);
		
		mHttp = new MyHttpUtils(this);
		
		/** 初始化数据 */
		mDatasTemp = new ArrayList<String>();
		mDatas = new ArrayList<CarModelChildItemBean>();
		mChildDatas = new ArrayList<CarModelChildItemBean2>();
		
		mUrl = getIntent().getStringExtra("url");
		firstItemName = getIntent().getStringExtra("firstItemName");
		secondItemName = getIntent().getStringExtra("secondItemName");
		// Replaces the empty list made above; the "jsonArray" extra is expected to be present,
		// since initData walks it.
		mDatasTemp = getIntent().getStringArrayListExtra("jsonArray");
		initData();
		mAdapter = new CarModelListAdapter2(mContext, mDatas, mChildDatas);
		initView();
	}
	/**
	 * Wraps each displacement string in a group bean that starts collapsed; clearing first keeps a
	 * repeated call from doubling the groups.
	 */
	private void initData(){
		mDatas.clear();
		for (int i = 0; i < mDatasTemp.size(); i++) {
			CarModelChildItemBean bean = new CarModelChildItemBean();
			bean.setDisplacement(mDatasTemp.get(i));
			bean.setExpend(false);
			mDatas.add(bean);
		}
	}
	
	private void initView(){
		mTitlebar = (Titlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle(firstItemName + "-" + secondItemName);
		mListView = (ExpandableListView) findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		mListView.setGroupIndicator(null);
		// 一级item点击事件
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int pos, long id) {
				if (mDatas.get(pos) instanceof CarModelChildItemBean) {
					// Every group's expanded flag is cleared first, so at most the tapped group
					// ends up marked.
					for(int i = 0; i < mDatas.size(); i++){
						if (mDatas.get(i) instanceof CarModelChildItemBean) {
							mDatas.get(i).setExpend(false);
						}
					}
					// A different group has no years loaded yet, so it is only expanded in
					// GetDataCallBack once they arrive; e.g. the first tap on group 2 moves
					// mCurrentItemPos from -1 to 2 and sends the request.
					if (mCurrentItemPos != pos) {
						mDatas.get(pos).setExpend(true);
						mCurrentItemPos = pos;
						mIsGroupOpen = true;
						// 加载数据
						String url = mUrl + mDatas.get(mCurrentItemPos).getDisplacement();
						// Spaces in the displacement are encoded as %20 so the text can be
						// appended to the URL.
						mHttp.doGet(url.replace(" ", "%20"), new GetDataCallBack());
					}else{
						// Same group again: it collapses or expands from the years already held
						// (open, closed, open across three taps) without another request.
						if(mIsGroupOpen){
							mDatas.get(pos).setExpend(false);
							mListView.collapseGroup(mCurrentItemPos);
						}else{
							mDatas.get(pos).setExpend(true);
							mListView.expandGroup(mCurrentItemPos);
						}
						mIsGroupOpen = !mIsGroupOpen;
					}
					mAdapter.notifyDataSetChanged();
				}	
				// Returning true consumes the click, so the list never expands or collapses a
				// group by itself and every change goes through the code above.
				return true;
			}
		});
		
		//二级item点击事件
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// groupPosition is ignored: only the years of mCurrentItemPos are loaded, so the
				// year comes from mChildDatas and the displacement from that group.
				Intent intent = new Intent();
				// 车型
				String name = firstItemName + " " + secondItemName + " " + mDatas.get(mCurrentItemPos).getDisplacement();
				// With names "X" and "Y", displacement "1.6" and year "2015", name becomes "X Y
				// 1.6 2015".
				name = name + " " + mChildDatas.get(childPosition).getYear();
				intent.putExtra("name", name);
				intent.putExtra("cate_id", mChildDatas.get(childPosition).getCarId());
				intent.putExtra("from", "car");
				intent.putExtra("goodsName", "");
				intent.setClass(mContext, GoodsListActivity.class);
				startActivity(intent);
				return true;
			}
		});
	}
	
	/**
	 * 搜索结果回调
	 */
	class GetChildDataCallBack extends MyHttpCallback{
		@Override
		public void onStart() {
			// 实例化加载框
			mLoadingDailog = CustomDialog.createDialog(CarModelActivity2.this, true, "正在加载...");
			mLoadingDailog.show();
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// 取消加载框
			if(mLoadingDailog != null){
				mLoadingDailog.dismiss();
			}
			String msgStr = responseInfo.result;
			JSONObject dataObj = JSON.parseObject(msgStr);
			if (StringUtils.isEmpty(dataObj)) {
				
			}else{
				if (StringUtils.isEmpty(dataObj)) {
					ToastUtils.shortToast(mContext, "暂无此搜索结果");
				}else{
					String dataStr = dataObj.getString("data");
					if (StringUtils.isEmpty(dataStr)) {
						ToastUtils.shortToast(mContext, "暂无此搜索结果");
					}else{
						JSONArray dataArray = dataObj.getJSONArray("data");
						if (StringUtils.isEmpty(dataArray)) {
							ToastUtils.shortToast(mContext, "暂无此搜索结果");
						}else{
							// 将结果传入下一个搜索结果页
							Intent intent = new Intent();
							intent.putExtra("fromHomeSearch", true);
							// The raw response text is forwarded unchanged, but only after its
							// "data" array is found non-empty.
							intent.putExtra("data", msgStr);
							intent.putExtra("name", "搜索结果");
							// The results page gets searchUrl with its act=getLevelId parameter
							// swapped for act=search.
							String url = searchUrl.replace("act=getLevelId", "act=search");
							intent.putExtra("searchUrl", url);
							intent.setClass(mContext, GoodsListActivity.class);
							startActivity(intent);
							
						}
					}
				}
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
	
	/**
	 * 查询二级数据回调
	 */
	class GetDataCallBack extends MyHttpCallback{		
		@Override
		public void onStart() {
			// 实例化加载框
			mLoadingDailog = CustomDialog.createDialog(CarModelActivity2.this, true, "正在加载...");
			mLoadingDailog.show();
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// 取消加载框
			if(mLoadingDailog != null){
				mLoadingDailog.dismiss();
			}
			
			String resultStr = responseInfo.result;
			JSONObject resultJobj = JSON.parseObject(resultStr);
			if (!StringUtils.isEmpty(resultJobj)) {
				int status = resultJobj.getIntValue("status");
				if (status == 1) {
					// The previous group's years are dropped, because the one list serves
					// whichever group is open.
					mChildDatas.clear();
					
					JSONArray jArr = resultJobj.getJSONArray("data");
					for (int i = 0; i < jArr.size(); i++) {
						JSONObject jobj = jArr.getJSONObject(i);
						CarModelChildItemBean2 bean2 = new CarModelChildItemBean2();
						bean2.setCarId(jobj.getString("carId"));
						bean2.setYear(jobj.getString("year"));
						mChildDatas.add(bean2);
					}
					mAdapter.notifyDataSetChanged();
					// Expand first, then collapse the older group; mLastItemPos differs from
					// mCurrentItemPos here, because a request is only sent for a group other than
					// the current one and the current one equals the last loaded one between
					// requests.
					mListView.expandGroup(mCurrentItemPos);
					if (mLastItemPos != -1) {
						mListView.collapseGroup(mLastItemPos);
					}
					mLastItemPos = mCurrentItemPos;
					// Scrolls the newly opened group to the top of the list.
					mListView.setSelectionFromTop(mCurrentItemPos, 0);
					// Returning here skips the rollback below, which is meant for every other
					// outcome.
					return;
				}else if(status == 42170 || status == 42171 || status == 42172 || status == 42173){
					// 重新登陆
					LoginUtils.loginAgain(CarModelActivity2.this, true);
				}
			}
			
			// No years came: back to the group whose years are held, shown closed (its flag was
			// cleared), so a tap on the new group asks again.
			mCurrentItemPos = mLastItemPos;
			mIsGroupOpen = false;
		}
		
		@Override
		public void onFailure(HttpException exception, String message) {
			// A failed request rolls back the same way as an unusable response, before the dialog
			// is dismissed.
			mCurrentItemPos = mLastItemPos;
			mIsGroupOpen = false;
			// 取消加载框
			if(mLoadingDailog != null){
				mLoadingDailog.dismiss();
			}
		}
	}
}
