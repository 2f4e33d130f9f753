/*
 * Shows car brands in an expandable list grouped under sorted index letters, with a side strip of
 * letters that jumps the list. Each resume calls loadData until one brand load succeeds;
 * GetDatasCallBack flattens the reply into mDatas as letter strings followed by CarModelBean rows,
 * then findKeyInList records each letter's row and initKeysView builds the strip. Tapping a brand
 * fetches its series (step 1) and expands that group; tapping a series fetches displacements (step
 * 2) and opens CarModelActivity2 with a step-3 URL. An expanded group inserts rows, so resetKeyPos
 * shifts the stored letter positions by the child count to keep the scroll label and strip in
 * step.
 */
package com.bridetra.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.App;
import com.bridetra.activity.MainActivity;
import com.bridetra.activity.SearchActivity;
import com.bridetra.activity.car.CarModelActivity2;
import com.bridetra.adapter.list.CarModelListAdapter;
import com.bridetra.bean.CarModelBean;
import com.bridetra.bean.CategoryBean;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.BaseUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.MyExpandableListView;
import com.bridetra.view.Titlebar;
import com.windwolf.fg.IFGFragmentListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 车型
 *
 */
public class CarModelFragment extends BaseFragment implements View.OnClickListener{

	private View view;
	private MyExpandableListView mListView;
	/**
	 * Flat group list in display order: a String letter header followed by the CarModelBean brands
	 * under it, so a group position is an index into this list.
	 */
	private List<Object> mDatas;
	/**
	 * Series names of the single group whose children were last loaded; the adapter holds this
	 * same list object.
	 */
	private List<String> mCarModels;
	private Titlebar mTitlebar;
	
	/**
	 * Group whose series were last requested, or -1 when none; failed or empty series replies put
	 * it back to -1.
	 */
	private int mCurrentItemPos = -1;
	private int mLastItemPos = -1;
	private boolean mIsGroupOpen = false;
	private List<String> mKeys;
	private int mKeyItemHeight; // 首字母展示的item的高度 
	private LinearLayout ll_keys;
	private TextView mTvKey;
	/**
	 * Unshifted row of each letter header, in the same order as mKeys; mKeyPosBackup holds the
	 * same entries shifted by the open group's children.
	 */
	private List<Integer> mKeyPos;
	private int mLastKeyPos;
	/**
	 * Row-to-letter map over shifted rows, read by the scroll listener to set the floating fl_key
	 * label.
	 */
	private HashMap<Integer, String> mPosSelector;
	/**
	 * Letter to unshifted header row; resetKeyPos rebuilds mSelectorBackup from it, so it must
	 * stay as loaded.
	 */
	private HashMap<String, Integer> mSelector;
	private HashMap<String, Integer> mSelectorBackup;
	private List<Integer> mKeyPosBackup;
	private boolean isTouchScrolling;
	/**
	 * Number of rows the open group adds below its brand, 0 when collapsed.
	 */
	private int mChildCount ;
	private CarModelListAdapter mAdapter;
	private DbUtils mDb;
	private String mChildUrl = "";
	/**
	 * Set while a series request is in flight so repeated child taps start only one request.
	 */
	private boolean isJumping = false;
	private CustomDialog mLoadingDailog = null;
	private String firstItemName = "";
	private String secondItemName = "";
	private TextView fl_key;
	private TextView tv_search;
	/**
	 * Stays false until a brand list load returns status 1, so onResume keeps retrying.
	 */
	private boolean isFirstLoadSuccess = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mHttp must exist before onResume, since loadData and every click handler send through
		// it.
		mHttp = new MyHttpUtils(getActivity());
		mDb = DbUtils.create(App.getInstance());
		initValue();
	}

	private void initValue() {
		mKeys = new ArrayList<String>();
		mKeyPos = new ArrayList<Integer>();
		mKeyPosBackup = new ArrayList<Integer>();
		mSelectorBackup = new HashMap<String, Integer>();
		mPosSelector = new HashMap<Integer, String>();
		mDatas = new ArrayList<Object>();
		mCarModels = new ArrayList<String>();
		// The adapter gets these very list objects, so the lists are cleared and refilled in
		// place, never replaced, and notifyDataSetChanged shows the change.
		mAdapter = new CarModelListAdapter(getActivity(), mDatas, mCarModels);
		mSelector = new HashMap<String, Integer>();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Passes the resume on to MainActivity's pop-back listener when one is registered.
		IFGFragmentListener mListener = MainActivity.getInstance().getPopBackListener();
		if(mListener != null){
			mListener.onResume();
		}
		if (!isFirstLoadSuccess) {
			loadData();
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across calls, so the list, listeners and loaded data survive
		// the fragment being shown again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_car_model, null);
			mTitlebar = (Titlebar) view.findViewById(R.id.titlebar);
			fl_key = (TextView)view.findViewById(R.id.fl_key);
			tv_search = (TextView)view.findViewById(R.id.tv_search);
			mTitlebar.setTitle("车型");
			mTitlebar.showBackIcon(false);
			ll_keys = (LinearLayout) view.findViewById(R.id.ll_keys);
			mTvKey = (TextView) view.findViewById(R.id.tv_key);
			mTvKey.setVisibility(View.GONE);
			mListView = (MyExpandableListView) view.findViewById(R.id.listview);
			mListView.setHeaderDividersEnabled(false);
			mListView.setAdapter(mAdapter);
			mListView.setGroupIndicator(null);
			
			tv_search.setOnClickListener(this);
			
			mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						public boolean onGroupClick(ExpandableListView parent,
								View v, int groupPosition, long id) {
							fl_key.setVisibility(View.VISIBLE);
							// Only brand rows react; a tap on a letter header does nothing, yet
							// returning true below still consumes it.
							if (mDatas.get(groupPosition) instanceof CarModelBean) {
								for (int i = 0; i < mDatas.size(); i++) {
									if (mDatas.get(i) instanceof CarModelBean) {
										((CarModelBean) mDatas.get(i)).setExpend(false);
									}
								}
								// A different brand triggers a step-1 series request and the
								// expansion waits for GetCarModelCallBack; tapping the already
								// loaded brand toggles it locally without a request.
								if(mCurrentItemPos != groupPosition){
									((CarModelBean) mDatas.get(groupPosition)).setExpend(true);
									mCurrentItemPos = groupPosition;
									mIsGroupOpen = true;
									CarModelBean bean = (CarModelBean) mDatas.get(mCurrentItemPos);
									String url = URLConstants.GET_CAR_MODEL_URL_STEP + "brand_id=" + bean.getId() + "&step=" + 1;
									mHttp.doGet(url, new GetCarModelCallBack());
									return true;
								}
								if(mIsGroupOpen){
									((CarModelBean) mDatas.get(groupPosition)).setExpend(false);
									mChildCount = 0;
									mListView.collapseGroup(mCurrentItemPos);
								}else{
									((CarModelBean) mDatas.get(groupPosition)).setExpend(true);
									mChildCount = mCarModels.size();
									mListView.expandGroup(mCurrentItemPos);
								}
								mIsGroupOpen = !mIsGroupOpen;
								mLastItemPos = mCurrentItemPos;
								mListView.setSelectionFromTop(groupPosition, 0);
								mAdapter.notifyDataSetChanged();
								// On collapse the offset is 0, which restores every letter to its
								// loaded row.
								resetKeyPos(mCurrentItemPos, mChildCount);
							}
							return true;
						}
					});
			
			mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition, long id) {
							if (!isJumping) {
								isJumping = true;
								CarModelBean bean = (CarModelBean) mDatas.get(groupPosition);
								String url = URLConstants.GET_CAR_MODEL_URL_STEP + "brand_id=" + bean.getId() + "&car_model=" + Uri.encode(mCarModels.get(childPosition)) + "&step=2";
								firstItemName = bean.getTitle();
								secondItemName = mCarModels.get(childPosition);
								// Car model names can contain spaces, & or +, so the name is encoded
								// whole before the URL is requested.
								mChildUrl = url.replace(" ", "%20");
								mHttp.doGet(mChildUrl, new GetCarSetCallBack());
							}
							return true;
						}
					});
			
			// The scroll listener keeps fl_key showing the letter of the section at the top of the
			// list.
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				private boolean isDown = false;
				private int mLastFirstVisibleItem;
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Direction comes from comparing first visible rows; when they are equal, the
					// previous isDown value is kept.
					if(mLastFirstVisibleItem < firstVisibleItem){
						isDown = false;
					}else if(mLastFirstVisibleItem > firstVisibleItem){
						isDown = true;
					}
					mLastFirstVisibleItem = firstVisibleItem;
					// While a finger is on the letter strip, the strip sets the label, so scroll
					// updates are skipped.
					if(!isTouchScrolling){
						if(!isDown){
							// Moving toward later rows, the label changes only when a header row
							// itself becomes the first visible row.
							if(mPosSelector.containsKey(firstVisibleItem)){
								fl_key.setText(mPosSelector.get(firstVisibleItem));
								mLastKeyPos = firstVisibleItem;
							}
						}else{
							if(firstVisibleItem < mLastKeyPos){
								// Moving back above the current header, the label falls to the
								// previous header. Example: mKeyPosBackup [0, 5, 12], mLastKeyPos
								// 12, first visible 11 gives index 2-1 = 1, row 5, that letter. If
								// mLastKeyPos is missing, indexOf gives -1 and the clamp picks the
								// first letter.
								int lastKeyPos = mKeyPosBackup.indexOf(mLastKeyPos) - 1;
								if(lastKeyPos < 0){
									lastKeyPos = 0;
								}
								int keyPos = mKeyPosBackup.get(lastKeyPos);
								fl_key.setText(mPosSelector.get(keyPos));
								mLastKeyPos = keyPos;
							}
						}
					}
				}
			});
		}else{
			// A reused view may still sit in its previous container, and a view can have only one
			// parent, so it is detached before being returned.
			ViewGroup parent = (ViewGroup) view.getParent();   
			if(parent!=null){
				parent.removeView(view);   
			} 
		}
		return view;
	}
	
	/**
	 * Without a network connection no request is sent and the list stays as it is.
	 */
	private void loadData() {
		if(MyHttpUtils.isNetworkConnected(getActivity())){
			mHttp.doGet(URLConstants.GET_CAR_MODEL_URL, new GetDatasCallBack());
		}
	}
	
	/**
	 * Appends CategoryBean rows stored in the local database to mDatas; on DbException the trace
	 * is printed and the list is left unchanged.
	 */
	private void getDataFromDB() {
		List<Object> cateDatas = null;
		try {
			cateDatas = mDb.findAll(Selector.from(CategoryBean.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(cateDatas != null && cateDatas.size() > 0){
			mDatas.addAll(cateDatas);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initKeysView(){
		fl_key.setVisibility(View.VISIBLE);
		// Each letter in the strip is a fixed 20 dp tall, which lets the touch handler map a y
		// offset straight to a letter.
		mKeyItemHeight = BaseUtils.dp2px(getActivity(), 20);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mKeyItemHeight);
		for(int i = 0; i < mKeys.size(); i++){
			TextView tv = new TextView(getActivity());
			tv.setLayoutParams(params);
			tv.setText(mKeys.get(i));
			tv.setTextSize(12);
			tv.setTextColor(getResources().getColor(R.color.main_rb_text_normal));
			ll_keys.addView(tv);
		}
		ll_keys.setOnTouchListener(new View.OnTouchListener() {
			private String mLastKey;
			public boolean onTouch(View v, MotionEvent event) {
				float y = event.getY();
				// Integer division picks the letter under the finger: with mKeyItemHeight 40 px, y
				// = 95 gives i = 2, the third letter; touches above or below the strip fall
				// outside the range and are ignored.
				int i = (int) (y / mKeyItemHeight);
				if(i > -1 && i < mKeys.size()){
					String key = mKeys.get(i);
					mTvKey.setText(key);
					fl_key.setText(key);
					// The list jumps only when the letter changes, so move events inside one
					// letter do not re-scroll it; the jump uses mSelectorBackup, the shifted rows.
					if(!key.equals(mLastKey)){
						mLastKeyPos = mSelectorBackup.get(key);
						mListView.setSelectionFromTop(mLastKeyPos, 0);
						mLastKey = key;
					}
				}
				
				// The large tv_key overlay stays visible while the finger is down or moving and
				// hides on release or cancel.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isTouchScrolling = true;
						mTvKey.setVisibility(View.VISIBLE);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						isTouchScrolling = false;
						mTvKey.setVisibility(View.GONE);
						break;
					case MotionEvent.ACTION_MOVE:
						isTouchScrolling = true;
						mTvKey.setVisibility(View.VISIBLE);
						break;
				}
				return true;
			}
		});
	}
	
	/**
	 * Walks mDatas and records every String header in all five letter lookups; since headers come
	 * in mKeys order, index i in mKeyPos matches mKeys.get(i).
	 */
	private void findKeyInList() {
		for (int i = 0; i < mDatas.size(); i++) {
			if (mDatas.get(i) instanceof String) {
				String key = mDatas.get(i).toString();
				mSelector.put(key, i);
				mSelectorBackup.put(key, i);
				mPosSelector.put(i, key);
				mKeyPos.add(i);
				mKeyPosBackup.add(i);
			}
		}
	}

	/**
	 * Needs at least one letter, since mKeyPos.get(index) runs even when the loop finds none.
	 * Example: mKeyPos [0, 5, 9], letters A, B, C, group 6 opened with 3 children: index ends at 1
	 * (5 < 6, 9 is not), keyPos 5, curtKey B; C moves to 12, while A and B keep 0 and 5.
	 */
	public void resetKeyPos(int mCurtItemPos, int offset) {
		int index = 0;
		for(int i = 0; i < mKeyPos.size(); i++){
			if(mKeyPos.get(i) < mCurtItemPos){
				index = i;
			}else{
				break;
			}
		}
		int keyPos = mKeyPos.get(index);
		String curtKey = mKeys.get(index);
		Iterator<String> keys = mSelector.keySet().iterator();
		while(keys.hasNext()){
			String key = keys.next();
			// Letters compare by String order, matching the Collections.sort order of mKeys, so
			// greater means a section below the opened group.
			if(key.compareTo(curtKey) > 0){
				mSelectorBackup.put(key, mSelector.get(key) + offset);
			} else {
				// keys up to the opened group's own drop any earlier offset
				mSelectorBackup.put(key, mSelector.get(key));
			}
		}
		mPosSelector.clear();
		for(int i = 0; i < mKeyPos.size(); i++){
			int pos = mKeyPos.get(i);
			if(pos > keyPos){
				pos += offset;
			}
			// every key gets its current position, also those above the opened group
			mKeyPosBackup.set(i, pos);
			mPosSelector.put(pos, mKeys.get(i));
		}
	}
	
	class GetDatasCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			// One loading dialog is created on the first load and reused for later loads.
			if (mLoadingDailog == null) {
				mLoadingDailog = CustomDialog.createDialog(getActivity(), true, "正在加载...");
			}
			
			mLoadingDailog.show();
			isFirstLoadSuccess = false;
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if(mLoadingDailog != null){
				mLoadingDailog.dismiss();
			}
			String resultStr = responseInfo.result;
			JSONObject resultJobj = JSON.parseObject(resultStr);
			int status = resultJobj.getIntValue("status");
			// The lists are cleared before the status check, so a reply with any other status
			// leaves the list empty.
			mKeys.clear();
			mDatas.clear();
			mCarModels.clear();
			if (status == 1) {
				isFirstLoadSuccess = true;
				JSONObject jobj = resultJobj.getJSONObject("data");
				// Each key of the data object is a letter mapping to an array of brands; sorting
				// the keys fixes the section order of the list and the strip.
				Iterator<String> iter = jobj.keySet().iterator();
				while (iter.hasNext()){
					mKeys.add(iter.next().toString());
				}
				Collections.sort(mKeys);
				for (int i = 0; i < mKeys.size(); i++) {
					String key = mKeys.get(i);
					mDatas.add(key);
					JSONArray jArray = jobj.getJSONArray(key);
					for (int j = 0; j < jArray.size(); j++) {
						CarModelBean bean = new CarModelBean();
						JSONObject beanObj = jArray.getJSONObject(j);
						bean.setId(beanObj.getString("id"));
						bean.setTitle(beanObj.getString("title"));
						bean.setFile_name(beanObj.getString("file_name"));
						bean.setExpend(false);
						mDatas.add(bean);
					}
				}
				findKeyInList();
				fl_key.setVisibility(View.VISIBLE);
				initKeysView();
				mAdapter.notifyDataSetChanged();
			} else if (status == 42170 || status == 42171 || status == 42172
					|| status == 42173) { // 42170-未登陆
				// These statuses log the user out: the stored login fields are blanked and the
				// UserInfo singleton is cleared.
				SharedPreferences.Editor edit = mSp.edit();
				edit.putBoolean("isLogin", false);
				edit.putString("userName", "");
				edit.putString("password", "");
				edit.putString("user_id", "");
				edit.putString("appToken", "");
				edit.commit();
				UserInfo.getInstance().setUserName(null);
				UserInfo.getInstance().setLogin(false);
				UserInfo.getInstance().setUserId(null);
				UserInfo.getInstance().setPassword(null);
				UserInfo.getInstance().setAppToken(null);
			}
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			isFirstLoadSuccess = false;
			if(mLoadingDailog != null){
				mLoadingDailog.dismiss();
			}
		}
		
	}
	
	class GetCarModelCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			// Each series request builds a new dialog and stores it in the shared mLoadingDailog
			// field.
			mLoadingDailog =  CustomDialog.createDialog(getActivity(), true, "正在加载...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if(mLoadingDailog != null){
				mLoadingDailog.dismiss();
			}
			String resultStr = responseInfo.result;
			JSONObject resultJobj = JSON.parseObject(resultStr);
			if (!StringUtils.isEmpty(resultJobj)) {
				int status = resultJobj.getIntValue("status");
				if (status == 1) {
					JSONArray jArr = resultJobj.getJSONArray("data");
					if (!StringUtils.isEmpty(jArr)) {
						mCarModels.clear();
						for (int i = 0; i < jArr.size(); i++) {
							JSONObject jobj = jArr.getJSONObject(i);
							mCarModels.add(jobj.getString("carSet"));
						}
						mChildCount = mCarModels.size();
						mAdapter.notifyDataSetChanged();
						// The previously expanded group is collapsed first, so at most one brand
						// shows the shared mCarModels children.
						if(mLastItemPos != -1){
							mListView.collapseGroup(mLastItemPos);
						}
						mListView.expandGroup(mCurrentItemPos);
						mLastItemPos = mCurrentItemPos;
						// The list scrolls to the row above the brand, clamped at 0, so the brand
						// is not pinned to the top edge.
						int currentItemPos = mCurrentItemPos - 1;
						if(currentItemPos < 0){
							currentItemPos = 0;
						}
						mListView.setSelectionFromTop(currentItemPos, 0);
						// Letters below the opened brand are shifted down by its series count; the
						// return then skips the reset to -1.
						resetKeyPos(mCurrentItemPos, mChildCount);
						return;
					}
				} else if (status == 42170 || status == 42171 || status == 42172
						|| status == 42173) { // 42170-未登陆
					SharedPreferences.Editor edit = mSp.edit();
					edit.putBoolean("isLogin", false);
					edit.putString("userName", "");
					edit.putString("password", "");
					edit.putString("user_id", "");
					edit.putString("appToken", "");
					edit.commit();
					UserInfo.getInstance().setUserName(null);
					UserInfo.getInstance().setLogin(false);
					UserInfo.getInstance().setUserId(null);
					UserInfo.getInstance().setPassword(null);
					UserInfo.getInstance().setAppToken(null);
				}
			}
			// No series came: the tapped brand is not taken as open, so a tap on it asks again.
			mCurrentItemPos = -1;
		}
		
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			// A failed request leaves no brand open, so tapping the same brand again requests it
			// anew.
			mCurrentItemPos = -1;
			if(mLoadingDailog != null){
				mLoadingDailog.dismiss();
			}
		}
		
	}
	
	class GetCarSetCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(getActivity(), true, "正在加载...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Any answer ends the request, whatever its status or body.
			isJumping = false;
			if(mLoadingDailog != null){
				mLoadingDailog.dismiss();
			}
			// The user has left: the fragment is detached and opens nothing.
			if (getActivity() == null) {
				return;
			}
			String resultStr = responseInfo.result;
			JSONObject resultJobj = JSON.parseObject(resultStr);
			if (!StringUtils.isEmpty(resultJobj)) {
				int status = resultJobj.getIntValue("status");
				if (status == 1) {
					JSONArray jArr = resultJobj.getJSONArray("data");
					if (!StringUtils.isEmpty(jArr)) {
						// Each displacement string of the reply is passed on as the "jsonArray"
						// extra.
						Intent intent = new Intent(getActivity(), CarModelActivity2.class);
						ArrayList<String> datas = new ArrayList<String>();
						for (int i = 0; i < jArr.size(); i++) {
							JSONObject jobj = jArr.getJSONObject(i);
							datas.add(jobj.getString("displacement"));
						}
						isJumping = false;
						// The next screen's URL is the step-2 URL with step raised to 3 and an
						// empty emssion parameter appended.
						String url = mChildUrl.replace("&step=2", "&step=3");
						intent.putExtra("url", url+"&emssion=");
						intent.putExtra("firstItemName", firstItemName);
						intent.putExtra("secondItemName", secondItemName);
						intent.putStringArrayListExtra("jsonArray", datas);
						getActivity().startActivity(intent);
					} else {
						// A status-1 reply with an empty data array shows a no-results toast
						// instead of opening a screen.
						ToastUtils.shortToast(getActivity(), "暂无搜索结果");
					}
					isJumping = false;
				} else if (status == 42170 || status == 42171 || status == 42172
						|| status == 42173) { // 42170-未登陆
					SharedPreferences.Editor edit = mSp.edit();
					edit.putBoolean("isLogin", false);
					edit.putString("userName", "");
					edit.putString("password", "");
					edit.putString("user_id", "");
					edit.putString("appToken", "");
					edit.commit();
					UserInfo.getInstance().setUserName(null);
					UserInfo.getInstance().setLogin(false);
					UserInfo.getInstance().setUserId(null);
					UserInfo.getInstance().setPassword(null);
					UserInfo.getInstance().setAppToken(null);
				}
			}
		}
		
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			isJumping = false;
			if(mLoadingDailog != null){
				mLoadingDailog.dismiss();
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_search:
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				// The search button opens SearchActivity with the vinSearch flag set to true.
				intent.putExtra("vinSearch", true);
				startActivity(intent);
			break;
		}
	}
}
