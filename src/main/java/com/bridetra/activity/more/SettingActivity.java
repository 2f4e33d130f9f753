/*
 * A settings screen. A toggle switches the API host between two values and saves the choice, one
 * row clears file caches and four database tables, another fetches the latest version and compares
 * it with the installed one, and a button logs the user out. The "userinfo" preferences hold the
 * host and the login fields. The toggle also rewrites the static URLConstants.DOMAIN. isChecking
 * keeps only one version request pending at a time, and the response fills the version fields that
 * checkVersion then reads.
 */
package com.bridetra.activity.more;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.App;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.bean.BrandBean;
import com.bridetra.bean.BrandItem;
import com.bridetra.bean.CategoryBean;
import com.bridetra.bean.CategoryItem;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.DialogUtils;
import com.bridetra.utils.FileUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.Utils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;
import com.bridetra.view.VersionPopupWindow;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private Titlebar mTitleBar;
	private RelativeLayout rl_suggest ;

	private ToggleButton tbOpenMsg;
	private ToggleButton tbOpenTest;
	private RelativeLayout rl_version ;
	private RelativeLayout rl_about ;
	private RelativeLayout rl_clear_cache ;
	private Button btn_logout ;
	private TextView tv_version ;
	private TextView tv_cache_size ;
	private String localVersion;
	private View rootview ;
	private VersionPopupWindow mpopupWindow;
	private CustomDialog mLoadingDailog = null;
	/**
	 * Set when a version request is sent and cleared in both onSuccess and onFailure, so taps in
	 * between send nothing.
	 */
	private boolean isChecking = false;
	/**
	 * Filled from the response. The appended "" turns a missing value into the text "null", which
	 * counts as non-empty.
	 */
	private String serverVersion ;
	private String linkStr;
	private String contentStr;
	private DbUtils mDb; 
	/**
	 * Stays 0 unless the response supplies isForceUpdate, and is passed unchanged to the popup.
	 */
	private int isForceUpdate = 0;
	private SharedPreferences mSp ;
	private Dialog mDialog ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		mHttp = new MyHttpUtils(this);
		// The tables are created up front so the later deleteAll calls find them; a DbException
		// here is only printed.
		mDb = DbUtils.create(App.getInstance());
		try{
			mDb.createTableIfNotExist(CategoryBean.class);
			mDb.createTableIfNotExist(BrandBean.class);
			mDb.createTableIfNotExist(CategoryItem.class);
			mDb.createTableIfNotExist(BrandItem.class);
		}catch(DbException e1){
			e1.printStackTrace();
		}

		// Must be set before initView, which reads the saved host.
		mSp = getSharedPreferences("userinfo", MODE_PRIVATE);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the button follows the current login state when the user
		// returns here.
		if(UserInfo.getInstance().isLogin()){
			btn_logout.setVisibility(View.VISIBLE);
		} else {
			btn_logout.setVisibility(View.GONE);
		}
	}

	private void initView() {
		rootview = findViewById(R.id.rootview);
		mTitleBar = (Titlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("设置");

		rl_suggest = (RelativeLayout) findViewById(R.id.rl_suggest);
		tbOpenMsg = (ToggleButton) findViewById(R.id.tb_open_msg);
		tbOpenTest = (ToggleButton) findViewById(R.id.tb_open_test);

		rl_version = (RelativeLayout) findViewById(R.id.rl_version);
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		tv_version = (TextView) findViewById(R.id.tv_version);

		rl_clear_cache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
		btn_logout = (Button) findViewById(R.id.btn_logout);

		tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);

		rl_clear_cache.setOnClickListener(this);
		rl_version.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		rl_suggest.setOnClickListener(this);
		rl_about.setOnClickListener(this);

		String versionName = getVersionName();
		tv_version.setText("检查新版本(" + versionName + ")");

		// A missing key falls back to the default host, which leaves the toggle off. A stored
		// value matching neither host leaves the toggle as the layout set it.
		String domain = mSp.getString("domain", "api.store.example");
		if("api.store.example".equals(domain)){
			tbOpenTest.setChecked(false);
		}else if("apitest.store.example".equals(domain)){
			tbOpenTest.setChecked(true);
		}

		// "0K" is shown if the size lookup throws.
		String cacheSize = "0K";
		try{
			cacheSize = FileUtils.getTotalCacheSize(this);
		}catch(Exception e){
			e.printStackTrace();
		}
		tv_cache_size.setText(cacheSize);

		tbOpenMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			}
		});

		// Attached only after the saved state is restored, so restoring does not fire this
		// listener or rewrite the preference. Inside it, setChecked with the value the button
		// already has does not fire the listener again.
		tbOpenTest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor edit = mSp.edit();
				if(isChecked){
					URLConstants.DOMAIN = "apitest.store.example";
					tbOpenTest.setChecked(true);
				}else{
					URLConstants.DOMAIN = "api.store.example";
					tbOpenTest.setChecked(false);
				}
				// commit writes synchronously, so the choice is on disk before the handler
				// returns.
				edit.putString("domain",URLConstants.DOMAIN);
				edit.commit();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_about:
			Intent intent = new Intent(mContext, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_suggest:		
			Intent intent_leave = new Intent(mContext, LeaveMessageActivity.class);
			startActivity(intent_leave);
			break;
		case R.id.rl_version:
			if(!isChecking){
				isChecking  = true;
				mHttp.doGet(URLConstants.VERSION_UPDATE,new GetVersionCallBack());
			}
			break;
		case R.id.rl_clear_cache:
			// Confirming deletes cache files and every row of the four tables, shows the success
			// toast and resets the label to "0K". This happens even when a delete throws, because
			// the DbException is only printed.
			mDialog = DialogUtils.getDeleteDialog(mContext, "确定清除缓存?",
					new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					FileUtils.clearAllCache(mContext);
					try{
						mDb.deleteAll(CategoryBean.class);
						mDb.deleteAll(BrandBean.class);
						mDb.deleteAll(CategoryItem.class);
						mDb.deleteAll(BrandItem.class);
					}catch(DbException e){
						e.printStackTrace();
					}
					ToastUtils.shortToast(mContext, "清除成功");
					tv_cache_size.setText("0K");
					mDialog.dismiss();
				}
			});
			mDialog.show();
			break;
		case R.id.btn_logout:
			// With an empty user id the button does nothing.
			if(!StringUtils.isEmpty(UserInfo.getInstance().getUserId())){
				RequestParams paramsPost = new RequestParams();
				paramsPost.addBodyParameter("userId",UserInfo.getInstance().getUserId());
				mHttp.doPost(URLConstants.LOGIN_OUT_URL,paramsPost,new LogoutCallBack());
			}
			break;
		}

	}
	/**
	 * 退出
	 */
	private void logout(){
		// Clears the login flag and stored credentials in preferences, then resets the UserInfo
		// singleton.
		SharedPreferences.Editor edit = mSp.edit();
		edit.putBoolean("isLogin",false);
		edit.putString("userName", "");//清除账号密码
		edit.putString("password","");
		edit.putString("user_id","");
		edit.putString("appToken", "");
		edit.commit();
		UserInfo.getInstance().setUserName(null);
		UserInfo.getInstance().setLogin(false);
		UserInfo.getInstance().setUserId(null);
		UserInfo.getInstance().setPassword(null);
		UserInfo.getInstance().setAppToken(null);
		
		// Two broadcasts go out before the screen closes: one carrying the tab_me id under "vid",
		// then a plain refresh action.
		Intent intent = new Intent("com.bridetra.activity.MainActivity.action.changeview");
		intent.putExtra("vid",R.id.tab_me);
		this.sendBroadcast(intent);

		Intent intent2 = new Intent("com.bridetra.home.refresh");
		this.sendBroadcast(intent2);
		
		finish();
	}
	/**
	 * Any difference between the two strings shows the popup, not only a higher server number; a
	 * local "1.3" against a server "1.2" still shows it. When either string is empty nothing
	 * happens, and equal strings show the up-to-date toast.
	 */
	public void checkVersion() {
		localVersion = getVersionName();
		if (!StringUtils.isEmpty(localVersion) && !StringUtils.isEmpty(serverVersion)) {
			if (!localVersion.equals(serverVersion)) {
				mpopupWindow = new VersionPopupWindow(mContext, serverVersion,contentStr,linkStr, isForceUpdate);
				mpopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
			} else {
				ToastUtils.shortToast(mContext, "已经是最新版本");
			}
		}
	}
	class LogoutCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			// The local logout runs when the request starts, before any reply, and the dialog
			// closes at once. onSuccess and onFailure are empty, so the server's answer changes
			// nothing here.
			mLoadingDailog = CustomDialog.createDialog(SettingActivity.this,true, "正在退出...");
			mLoadingDailog.show();
			logout();
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {}

		@Override
		public void onFailure(HttpException error, String msg) {}

	}

	class GetVersionCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(SettingActivity.this,true, "正在检查新版本...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			isChecking  = false;
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}

			// The status is compared as the text "1"; any other value shows the failure toast.
			// Missing or empty data only closes the dialog.
			JSONObject object = JSON.parseObject(responseInfo.result);
			String status = object.getString("status");
			if("1".equals(status)){
				String dataStr = object.getString("data");
				if(!StringUtils.isEmpty(dataStr)){
					JSONObject dataObj = JSON.parseObject(dataStr);
					serverVersion = dataObj.getString("versionNo") + "";
					linkStr = dataObj.getString("link") + "";
					contentStr = dataObj.getString("updatedContent") + "";
					// getIntValue gives 0 when the key is missing.
					isForceUpdate = dataObj.getIntValue("isForceUpdate");
					checkVersion();
				}
			} else {
				Utils.toast(SettingActivity.this,"检查新版本失败");
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Clears the guard so the next tap retries; no message is shown.
			isChecking  = false;
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}

	}
}
