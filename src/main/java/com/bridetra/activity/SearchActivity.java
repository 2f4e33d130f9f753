/*
 * Runs a product search screen that takes a keyword or a 17-character VIN, shows server-supplied
 * hot keywords as tappable tags, and keeps a recent-search history. Every search path (typed,
 * tapped from a hot tag or tapped from history) first records the entry through setHistoryList and
 * then opens GoodsListActivity with name, from, cate_id and goodsName extras, and on some paths
 * vin and vinSearch as well. History is kept in one SharedPreferences string of
 * semicolon-separated records, newest first, each record being name, type, id and a true/false VIN
 * flag joined by commas. historyList mirrors that string and feeds the list adapter. The
 * isVinSearch flag is set from the launching intent and flipped by the mode popup, and it decides
 * the hint text, the validation and which extras are sent.
 */
package com.bridetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.activity.goods.GoodsListActivity;
import com.bridetra.adapter.list.SearchHistoryListAdapter;
import com.bridetra.bean.HotSearchBean;
import com.bridetra.utils.BaseUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener{

	private PullToRefreshScrollView mRefreshView;
	private EditText et_search;
	private TextView tv_search_key;
	private Button btn_search;
	private FlowLayout fl_hot_search;
	private Button btn_clear_history;
	private LinearLayout ll_show_his_list;
	private TextView tv_search_history_null;
	private LayoutInflater mInflater;
	private ImageView mIvVoiceSearch;
	/**
	 * Rebuilt on each hot-keyword response; hot tags store their index into this list as their
	 * view tag, so it must stay in step with the tags in fl_hot_search.
	 */
	private List<HotSearchBean> hotList;
	/**
	 * Backs historyAdapter directly, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<HotSearchBean> historyList;
	private GetHotSearchCallBack mGetHotCallBack;
	private SearchKeyPopWindow mKeyPopWindow;
	private View view_search_layout;
	private ListView lv_history_search;
	private SearchHistoryListAdapter historyAdapter;
	/**
	 * Assigned in flushHistorySearch, which onCreate runs before any search can happen;
	 * setHistoryList reads and writes through it.
	 */
	private SharedPreferences mSp;
	private String mKeyword;
	private boolean isVinSearch = false;       //是否是车辆VIN搜索
	private FrameLayout titlebar_fl_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		// Order matters: initData creates the adapter and reads the vinSearch extra before
		// initView binds them, and flushHistorySearch needs the views found in initView; the
		// hot-keyword request returns asynchronously into mGetHotCallBack.
		initData();
		initView();
		mHttp.doGet(URLConstants.SEARCH_KEYWORD, mGetHotCallBack);
		flushHistorySearch();
	}

	private void initData() {
		// A missing extra means keyword mode.
		isVinSearch = getIntent().getBooleanExtra("vinSearch", false);
		mHttp       = new MyHttpUtils(this);
		hotList     = new ArrayList<HotSearchBean>();
		mGetHotCallBack = new GetHotSearchCallBack();
		mInflater   = LayoutInflater.from(this);
		historyList = new ArrayList<HotSearchBean>();
		historyAdapter = new SearchHistoryListAdapter(this, historyList);
	}

	private void initView() {
		titlebar_fl_back = (FrameLayout) findViewById(R.id.titlebar_fl_back);
		titlebar_fl_back.setOnClickListener(this);
		mRefreshView = (PullToRefreshScrollView) findViewById(R.id.pull_to_refresh);
		et_search    = (EditText) findViewById(R.id.et_search);
		btn_search   = (Button) findViewById(R.id.btn_search);
		tv_search_key= (TextView) findViewById(R.id.tv_search_key);
		view_search_layout = findViewById(R.id.view_search_layout);
		tv_search_key.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		btn_clear_history = (Button) findViewById(R.id.btn_clear_history);
		btn_clear_history.setOnClickListener(this);
		fl_hot_search = (FlowLayout) findViewById(R.id.fl_hot_search);
		ll_show_his_list = (LinearLayout) findViewById(R.id.ll_show_history_list);
		tv_search_history_null = (TextView) findViewById(R.id.tv_search_history_null);
	    mIvVoiceSearch = (ImageView) findViewById(R.id.iv_voice_search);
	    mIvVoiceSearch.setOnClickListener(this);
	    // The mode label and hint follow the launching intent; the popup later changes both
	    // together with isVinSearch.
	    if (isVinSearch) {
	    	tv_search_key.setText("VIN");
	    	et_search.setHint(getString(R.string.is_search_key_vin_txt));
	    } else {
	    	tv_search_key.setText("关键字");
	    	et_search.setHint(getString(R.string.is_search_key_txt));
	    }
	    
		lv_history_search = (ListView) findViewById(R.id.lv_history_search);
		lv_history_search.setDivider(null);
		lv_history_search.setAdapter(historyAdapter);
		lv_history_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// A history entry replays its stored fields; a single space in type or id marks a
				// plain keyword or VIN search, so empty values are normalized to that marker
				// before the routing check below.
				mKeyword = historyList.get(pos).getSearchName();
				String   searchType = historyList.get(pos).getSearchType();
				if(StringUtils.isEmpty(searchType)){
					searchType = " ";
				}
				String   searchId = historyList.get(pos).getSearchId();
				if(StringUtils.isEmpty(searchId)){
					searchId = " ";
				}
				boolean isVin = historyList.get(pos).isVin();
				// Re-recording the tapped entry moves it to the front of the stored history
				// instead of adding a duplicate, because setHistoryList finds the identical record
				// string.
				setHistoryList(mKeyword, searchType, searchId, isVin);
				Intent intent = new Intent(mContext, GoodsListActivity.class);
				intent.putExtra("name", mKeyword);
				// With no category, the keyword goes to goodsName or vin depending on the stored
				// flag; with both a type and an id, the search is a category lookup and goodsName
				// is left empty.
				if((" ".equals(searchType)) || (" ".equals(searchId))){
					intent.putExtra("from",  "");
					intent.putExtra("cate_id", "");
					if (isVin) {
						intent.putExtra("goodsName", "");
						intent.putExtra("vin", mKeyword);
					} else {
						intent.putExtra("goodsName", mKeyword);
						intent.putExtra("vin", "");
					}
					intent.putExtra("vinSearch", isVin);
				}else{
					intent.putExtra("from",  searchType);
					intent.putExtra("cate_id", searchId);
					intent.putExtra("goodsName", "");
				}
				startActivity(intent);
			}
		});
		mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-to-refresh only reloads hot keywords; the callback ends the refresh
				// animation on both success and failure.
				mHttp.doGet(URLConstants.SEARCH_KEYWORD, mGetHotCallBack);
			}
		});
		et_search.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN triggers, so one Enter press searches once rather than again on
				// key-up; returning false lets the EditText still handle the key.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					search();
				}
				return false;
			}
		});
	}
	
	private void flushHistorySearch(){
		// Also initializes mSp, which setHistoryList depends on.
		mSp = getSharedPreferences("search_history_config", MODE_PRIVATE);
		String history_str = mSp.getString("search_history", "");
		// This appends, relying on historyList starting empty as initData leaves it.
		historyList.addAll(getListFromHistoryStr(history_str));
		// An empty history hides the list block and shows the empty-history text; otherwise the
		// height is recomputed after the adapter refresh so the new rows are measured.
		if (BaseUtils.isEmpty(historyList)) {
			ll_show_his_list.setVisibility(View.GONE);
			tv_search_history_null.setVisibility(View.VISIBLE);
		} else {
			ll_show_his_list.setVisibility(View.VISIBLE);
			tv_search_history_null.setVisibility(View.GONE);
			historyAdapter.notifyDataSetChanged();
			setListViewHeight(lv_history_search);
		}
	}
	
	private void setHistoryList(String search_key, String searchType, String cateId, boolean isVin){
		String his_str = mSp.getString("search_history", "");
		HotSearchBean bean = new HotSearchBean();
		bean.setSearchId(cateId);
		bean.setSearchName(search_key);
		bean.setSearchType(searchType);
		bean.setVin(isVin);
		// Builds the record in the same four-field form that getListFromHistoryStr parses, e.g.
		// "tyre, , ,false" for a typed keyword.
		String searchItemStr = search_key + "," + searchType + "," + cateId;
		if (isVin) {
			searchItemStr += ",true";
		} else {
			searchItemStr += ",false";
		}
		
		// A stored string of length 0 or 1 is treated as no history and simply overwritten with
		// the new record.
		if(his_str.length() > 1){
			String[] strs = his_str.split(";");
			// With one to nine stored records, a new record is prepended without trimming, so the
			// history can reach ten; e.g. nine records plus a new search gives ten, and the next
			// search goes through the trimming branch below.
			if(strs.length >= 1 && strs.length <= 9){
				int commonCount = 0;
				int commonPosition = -1;
				for(int i=0;i<strs.length;i++){
				    String firstStr = strs[i];
				    // Matching is on the whole record string, so the same keyword with a different
				    // type, id or VIN flag counts as a different entry.
				    if(firstStr.equals(searchItemStr)){
					  commonCount ++;
					  commonPosition = i;
				    }
				}
				if(commonCount == 0){
					// For a new record the string is only prepended, so the bean is inserted at
					// index 0 instead of reparsing the whole list.
					his_str = searchItemStr + ";" + his_str;
					SharedPreferences.Editor edit = mSp.edit();
					edit.putString("search_history", his_str);
					edit.commit();
					//更新历史记录列表
					historyList.add(0, bean);
					historyAdapter.notifyDataSetChanged();
				}else{
					// For a duplicate, every other record keeps its order and the match moves to
					// the front; e.g. stored records b then a, searching a, gives a then b.
					String newHistoryStr = "";
					for(int j = 0;j<strs.length;j++){
						if(j != commonPosition){
						    newHistoryStr += ";"+strs[j];
						}
					}
					newHistoryStr = searchItemStr + newHistoryStr;
					SharedPreferences.Editor edit = mSp.edit();
					edit.putString("search_history", newHistoryStr);
					edit.commit();
					historyList.clear();
					// The list is rebuilt from the new string so its order matches what was
					// stored.
					historyList.addAll(getListFromHistoryStr(newHistoryStr));
					historyAdapter.notifyDataSetChanged();
				}
			}else{
				// Ten or more stored records.
				int commonCount = 0;
				int commonPosition = -1;
				String newHistoryStr = "";
				for(int i=0;i<strs.length;i++){
				    String firstStr = strs[i];
				    if(firstStr.equals(searchItemStr)){
					   commonCount ++;
					   commonPosition = i;
				    }
				}
				if(commonCount == 0){
					// Without a match, only the first nine old records survive behind the new one,
					// so a ten-record history drops its oldest and stays at ten.
					for(int j = 0;j<strs.length;j++){
						if(j < 9){
						    newHistoryStr += ";"+strs[j];
						}
					}
				}else{
					// With a match, that record is removed and re-added at the front, so the count
					// is unchanged.
					for(int j = 0;j<strs.length;j++){
						if(j != commonPosition){
						    newHistoryStr += ";"+strs[j];
						}
					}
				}
				newHistoryStr = searchItemStr + newHistoryStr;
				
				SharedPreferences.Editor edit = mSp.edit();
				edit.putString("search_history", newHistoryStr);
				edit.commit();
				historyList.clear();
				historyList.addAll(getListFromHistoryStr(newHistoryStr));
				historyAdapter.notifyDataSetChanged();
			}
		}else{
			SharedPreferences.Editor edit = mSp.edit();
			edit.putString("search_history", searchItemStr);
			edit.commit();
			//更新历史记录列表
			historyList.add(0, bean);
			historyAdapter.notifyDataSetChanged();
		}
		// Visibility is reset after any write so that a first search on an empty history reveals
		// the list.
		if(!ll_show_his_list.isShown()){
			ll_show_his_list.setVisibility(View.VISIBLE);
		}
		if(tv_search_history_null.isShown()){
			tv_search_history_null.setVisibility(View.GONE);
		}
		setListViewHeight(lv_history_search);
	}
	
	/**
	 * Sets the list's height explicitly from its rows, measuring at most the first ten of them.
	 */
	private void setListViewHeight(ListView listView) {
		int totalHeight = 0;
		int listCount  = 0;
		if(historyAdapter.getCount() >= 10){
			listCount = 10;
		}else{
			listCount = historyAdapter.getCount();
		}
		for (int i = 0; i < listCount; i++) {
			// Each row is inflated fresh and measured with measure(0, 0), i.e. unspecified width
			// and height, so its natural height is used.
			View listItem = historyAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Divider gaps are added on top of the rows; with the divider removed in initView the
		// divider height is zero, so the height is in effect the sum of the measured rows.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (historyAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Parses the stored string; records that do not split into exactly four comma-separated fields
	 * are skipped, and the fourth field counts as VIN only when it is exactly "true".
	 */
	private List<HotSearchBean> getListFromHistoryStr(String history_str){
		List<HotSearchBean> dataList = new ArrayList<HotSearchBean>();
		if(history_str != ""){
			String[] history = history_str.split(";");
			for(int i = 0; i < history.length; i++){
				String[] historyItem = history[i].split(",");
				if(historyItem.length == 4){
					HotSearchBean bean = new HotSearchBean();
					bean.setSearchName(historyItem[0]);
					bean.setSearchType(historyItem[1]);
					bean.setSearchId(historyItem[2]);
					if ("true".equals(historyItem[3])) {
						bean.setVin(true);
					} else {
						bean.setVin(false);
					}
					dataList.add(bean);
				}
			}
		}
		return dataList;
	}
	
	/**
	 * Handles the hot-keyword response, which should be a JSON object whose "data" field holds an
	 * array of objects with searchName, searchId and searchType.
	 */
	class GetHotSearchCallBack extends MyHttpCallback{
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Stops the pull-to-refresh indicator first, whatever the payload holds.
			mRefreshView.onRefreshComplete();
			JSONObject jsStr = JSON.parseObject(responseInfo.result);
			String hot_data = jsStr.getString("data");
			if(!StringUtils.isEmpty(hot_data)){
				JSONArray hotArray = JSON.parseArray(hot_data);
				if(!StringUtils.isEmpty(hotArray)){
					// Clearing both the list and the tag views before refilling keeps tags and
					// list indexes aligned and avoids duplicate tags on refresh.
					hotList.clear();
					fl_hot_search.removeAllViews();
					for(int i = 0; i < hotArray.size(); i++){
						JSONObject hot_obj = hotArray.getJSONObject(i);
						HotSearchBean bean = new HotSearchBean();
						bean.setSearchName(hot_obj.getString("searchName"));
						bean.setSearchId(hot_obj.getString("searchId"));
						bean.setSearchType(hot_obj.getString("searchType"));
						// Hot keywords are never VIN searches.
						bean.setVin(false);
						hotList.add(bean);
					}
					setHotWordContent(hotList);
				}
			}
		}
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			// A failed request leaves the current tags as they are and only ends the refresh.
			mRefreshView.onRefreshComplete();
		}
	}
	
	private void setHotWordContent(List<HotSearchBean> list) {
	    // 12dp is converted to pixels once and used as the left and bottom margin of every tag.
	    int margin = BaseUtils.dp2px(mContext, 12);
		for (int i = 0; i < list.size(); i++) {
			final TextView tv = (TextView) mInflater.inflate(R.layout.item_hot_tag, null);
			tv.setText(list.get(i).getSearchName());
			// The index is stored as a string tag and parsed back on click to find the matching
			// bean in hotList.
			tv.setTag(i+"");
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = margin;
	        lp.bottomMargin = margin;
	        tv.setLayoutParams(lp);
	        tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mKeyword = ((TextView)v).getText().toString();
					int position = Integer.parseInt(v.getTag().toString());
					String searchType = "";
					String searchId = "";
					// The bounds check keeps the lookup inside the current hotList.
					if(position < hotList.size()){
						searchType = hotList.get(position).getSearchType() + "";
						searchId = hotList.get(position).getSearchId() + "";
						if(StringUtils.isEmpty(searchType)){
							searchType = " ";
						}
						if(StringUtils.isEmpty(searchId)){
							searchId = " ";
						}
					}
					setHistoryList(mKeyword, searchType, searchId, false);
					Intent intent = new Intent(mContext, GoodsListActivity.class);
					intent.putExtra("name", mKeyword);
					// Same routing as history clicks: the space marker sends the keyword as
					// goodsName, otherwise the type and id drive a category search; hot tags
					// always pass vinSearch false.
					if((" ".equals(searchType)) || (" ".equals(searchId))){
						intent.putExtra("from",  "");
						intent.putExtra("cate_id", "");
						intent.putExtra("goodsName", mKeyword);
					}else{
						intent.putExtra("from",  searchType);
						intent.putExtra("cate_id", searchId);
						intent.putExtra("goodsName", "");
					}
					intent.putExtra("vinSearch", false);
					startActivity(intent);
				}
			});
	        fl_hot_search.addView(tv);
		}
	}
	
	/**
	 * Sizes the popup to its content and makes it focusable; the transparent background together
	 * with outside-touchable lets a tap outside close it.
	 */
	private void initPopopWindow(PopupWindow pWindow, boolean isAddAnim) {
		pWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);// 菜单宽度
		pWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 菜单高度
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		pWindow.setBackgroundDrawable(dw);// 设置背景图片
		pWindow.setFocusable(true);
		pWindow.setOutsideTouchable(true);
		pWindow.update();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.titlebar_fl_back:     //返回
			((Activity)mContext).finish();
			break;
		case R.id.btn_clear_history:    //清除历史记录
			// Fetched again here so that clearing writes to the same preference file that
			// flushHistorySearch reads.
			mSp = getSharedPreferences("search_history_config", MODE_PRIVATE);
			SharedPreferences.Editor edit = mSp.edit();
			// Stores an empty string, which setHistoryList later treats as no history.
			edit.putString("search_history", "");
			edit.commit();
			historyList.clear();
			historyAdapter.notifyDataSetChanged();
			setListViewHeight(lv_history_search);
			ll_show_his_list.setVisibility(View.GONE);
			tv_search_history_null.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_search:           //查找
			search();
			break;
		case R.id.tv_search_key:
			// A new popup is built on each tap, so it reads the current isVinSearch to highlight
			// the active mode.
			mKeyPopWindow = new SearchKeyPopWindow(this);
			mKeyPopWindow.showPopupWindow(view_search_layout);
			break;
		case R.id.iv_voice_search:       //语音识别查询
			Intent intent = new Intent(this, SearchVoiceActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void search() {
		// Whitespace is trimmed before the empty check, so a field of only spaces counts as empty.
		mKeyword = et_search.getText().toString();
		mKeyword = mKeyword.trim();
		if(StringUtils.isEmpty(mKeyword)){
			if (!isVinSearch) {
				ToastUtils.shortToast(mContext, R.string.search_keyword_not_null);
			} else {
				ToastUtils.shortToast(mContext, "VIN不能为空");
			}
		}else {
			// In VIN mode the trimmed input must be exactly 17 characters; e.g. a 16-character
			// entry shows a toast and returns without recording history or opening the list.
			if (isVinSearch && mKeyword.length() != 17) {   //VIN码 输入不正确
				ToastUtils.shortToast(mContext, "请输入正确的17位vin码");
				return;
			}
			boolean isVin = false;                    //是否是车辆VIN搜索
			Intent intent = new Intent(mContext, GoodsListActivity.class);
			intent.putExtra("name", mKeyword);
			intent.putExtra("cate_id", "");
			intent.putExtra("from", "");
			if (isVinSearch) {                        //车辆VIN码查询
				intent.putExtra("goodsName", "");
				intent.putExtra("vin", mKeyword);
				isVin = true;
			} else {
				intent.putExtra("goodsName", mKeyword);
				intent.putExtra("vin", "");
			}
			intent.putExtra("vinSearch", isVin);
			// Typed searches are recorded with space markers for type and id, so tapping them
			// later in history follows the keyword or VIN branch.
			setHistoryList(mKeyword, " ", " ", isVin);
			startActivity(intent);
		}
	}
	
	/**
	 * Drop-down that switches between keyword and VIN mode; the active option is drawn in the
	 * title color and the other in the main text color.
	 */
	private class SearchKeyPopWindow extends PopupWindow{
		private View contentView;
		private TextView tv_search_key_word;    //关键字
		private TextView tv_search_key_vin;     //车辆VIN
		public SearchKeyPopWindow(Context context){
			this.contentView = View.inflate(context, R.layout.pop_search_key_type, null);
			this.setContentView(contentView);
			tv_search_key_word = (TextView) contentView.findViewById(R.id.tv_search_key_word);
			tv_search_key_vin = (TextView) contentView.findViewById(R.id.tv_search_key_vin);
			if (isVinSearch) {
				tv_search_key_vin.setTextColor(getResources().getColor(R.color.title_bg));
				tv_search_key_word.setTextColor(getResources().getColor(R.color.main_text));
			} else {
				tv_search_key_word.setTextColor(getResources().getColor(R.color.title_bg));
				tv_search_key_vin.setTextColor(getResources().getColor(R.color.main_text));
			}
			tv_search_key_word.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					tv_search_key.setText(tv_search_key_word.getText().toString());
					et_search.setHint(getString(R.string.is_search_key_txt));
					// Switching modes clears the field so that text typed for one mode is not
					// submitted under the other mode's rules.
					et_search.setText("");
					tv_search_key_word.setTextColor(getResources().getColor(R.color.title_bg));
					tv_search_key_vin.setTextColor(getResources().getColor(R.color.main_text));
					isVinSearch = false;
				}
			});
			tv_search_key_vin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					tv_search_key.setText(tv_search_key_vin.getText().toString());
					et_search.setHint(getString(R.string.is_search_key_vin_txt));
					isVinSearch = true;
					tv_search_key_vin.setTextColor(getResources().getColor(R.color.title_bg));
					tv_search_key_word.setTextColor(getResources().getColor(R.color.main_text));
					et_search.setText("");
				}
			});
			initPopopWindow(this,false);
		}
		
		private void showPopupWindow(View parent) {
			if(!this.isShowing()){
				// Anchored under the mode label and nudged up by 5 pixels; calls made while it is
				// already showing do nothing.
				this.showAsDropDown(tv_search_key, 0, -5);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard whenever the screen loses the foreground, e.g. when a search
		// opens the goods list.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}
}
