/*
 * Splash screen that chooses between the guide screen and the main screen, and can show an
 * advertisement in between. A stored version number that differs from the installed one sends the
 * app to the guide after two seconds. Otherwise ENTER_MAIN_ACT is queued for two seconds while an
 * ad description is fetched. Its image comes from a cache file named by a hash of its URL, or is
 * downloaded and then cached. If the image is ready within those two seconds, the pending message
 * is replaced by PLAY_ADS for the time that is left; PLAY_ADS shows the image and starts a
 * once-a-second countdown that ends on the main screen. The activity also stores device details
 * and registers a push alias and tags for a logged-in user.
 */
package com.bridetra.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.bridetra.App;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.BaseUtils;
import com.bridetra.utils.ImageLoaderUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.Utils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	private final int ENTER_MAIN_ACT = 1;
	private final int PLAY_ADS = 2;
	private final int SUB_TIME = 3;
	private final int FIRST_INSTALL_APP = 5;
	private final int WAIT_TIME = 2 * 1000;
	private static final int MSG_SET_TAGS = 1001;
	private static final int MSG_SET_ALIAS = 1002;
	/**
	 * Created on the main thread, so every step of the splash, including the countdown that Timer
	 * threads report, runs on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ENTER_MAIN_ACT) {
				redirectTo();
			} else if (msg.what == PLAY_ADS) {
				mRootView.setBackgroundDrawable(new BitmapDrawable(mBitmap));
				startTimeCount();
			} else if (msg.what == SUB_TIME) {
				tv_time.setText("" + mAdsTime);
			} else if (msg.what == FIRST_INSTALL_APP) {
				startActivity(new Intent(WelcomeActivity.this,
						NavigationActivity.class));
				finish();
			}
		}
	};
	private TextView tv_time;
	private TextView tv_enter;
	/**
	 * Seconds left in the ad countdown, set from "showTime". It stays 0 if no ad data has set it.
	 */
	private int mAdsTime;
	private Timer timer;
	private TimerTask timerTask;
	private View mRootView;
	private SharedPreferences mSpre;
	private SharedPreferences mDefSpre;
	private SharedPreferences mSp;
	private String mAdsUrl;
	private Bitmap mBitmap;
	private long startTime;
	private long endTime;
	private SharedPreferences mPhoneInfoSpre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager.putActivity(this);
		// 获取当前版本号
		int version = App.getInstance().sp.getInt("version", -1);
		// 获取最新版本号
		int newVersion = Utils.getVersion(getApplicationContext());
		// The stored value defaults to -1, so a fresh install always differs; an upgrade from 12
		// to 13 also goes to the guide.
		if (version != newVersion) {
			// 新安装或升级: 记下版本号, 进入引导界面
			App.getInstance().sp.edit().putInt("version", newVersion).commit();
			initFirstUi();
		} else {
			initUi();
		}
		
		//统计获取手机信息
		getPhoneInfo();
		
		// This check runs after initUi or initFirstUi, whose setUserInfo has already loaded the
		// login state from preferences into the singleton.
		if (UserInfo.getInstance().isLogin()) {
			String userId = UserInfo.getInstance().getUserId();
			// "0" is the id used for a visitor in initUi, so it gets no alias or tag.
			if (!StringUtils.isEmpty(userId) && !"0".equals(userId)) {
				// 设置标签
				setAlias(userId);
				setTag(userId);
			}
		}
	}
	/**
	 * 统计获取手机相关信息
	 */
	private void getPhoneInfo() {
		mPhoneInfoSpre = getSharedPreferences("phoneInfo", MODE_PRIVATE);
		String appId = "1";
		// Each value has "" appended, so a null from a helper is stored as the text "null" and not
		// as null.
		String clientVersion = getVersionName()+"";
		String phoneImei = BaseUtils.getPhoneImei(this)+"";
		String macAddress = BaseUtils.getLocalMacAddress(this)+"";
		String phoneModel =BaseUtils.getPhoneModel()+"";
		String phoneSystemVersion = BaseUtils.getPhoneSystemVersion()+"";
		String operator = BaseUtils.getOperator(this)+"";
		String uuid = BaseUtils.getPhoneUUId(this)+"";
		SharedPreferences.Editor edit = mPhoneInfoSpre.edit();
		edit.putString("appId", appId);
		edit.putString("clientVer", clientVersion);
		edit.putString("imei", phoneImei);
		edit.putString("macAddr", macAddress);
		edit.putString("model", phoneModel);
		edit.putString("osVer", phoneSystemVersion);
		edit.putString("operator", operator);
		edit.putString("uuid", uuid);
		edit.commit();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Super is not called and false is returned, so the base class does no key handling on
		// this screen.
		return false;
	}

	protected void initUi() {
		initCommonUI();
		startTime = System.currentTimeMillis();
		// This is the fallback exit: if no ad becomes ready within WAIT_TIME, the main screen
		// opens when it fires.
		mHandler.sendEmptyMessageDelayed(ENTER_MAIN_ACT, WAIT_TIME);
		String url = URLConstants.ADS_URL;
		String userId = "0";
		if (UserInfo.getInstance().isLogin()) {
			userId = UserInfo.getInstance().getUserId();
		}
		// A visitor is sent as user_id=0.
		url += "?user_id=" + userId;
		mHttp.doGet(url, new AdvertisementCallBack());
	}

	/**
	 * 初始化公共界面
	 */
	private void initCommonUI() {
		setContentView(R.layout.activity_welcome);
		mRootView = findViewById(R.id.rootview);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_enter = (TextView) findViewById(R.id.tv_enter);
		tv_enter.setOnClickListener(this);
		// mHttp must be set here before initUi uses it for the ad request.
		mHttp = new MyHttpUtils(this);
		mSpre = getSharedPreferences("userinfo", MODE_PRIVATE);
		setUserInfo(mSpre);
		mDefSpre = PreferenceManager.getDefaultSharedPreferences(this);
		View rootView = getWindow().getDecorView().findViewById(
				android.R.id.content);
		// The alpha goes from 1 to 1, so the content stays fully opaque for the two seconds.
		AlphaAnimation aa = new AlphaAnimation(1, 1);
		aa.setDuration(2 * 1000);
		rootView.startAnimation(aa);
	}

	/**
	 * 新用户进入APP引导界面
	 */
	protected void initFirstUi() {
		initCommonUI();
		// No ad is requested on this path; only FIRST_INSTALL_APP is queued.
		mHandler.sendEmptyMessageDelayed(FIRST_INSTALL_APP, WAIT_TIME);
	}

	private void setUserInfo(SharedPreferences sp) {
		UserInfo userinfo = UserInfo.getInstance();
		userinfo.setLogin(sp.getBoolean("isLogin", false));
		userinfo.setUserName(sp.getString("userName", ""));
		userinfo.setPassword(sp.getString("password", ""));
		userinfo.setUserId(sp.getString("user_id", ""));
	}

	private void redirectTo() {
		// The timer's last tick and a tap on 跳过 may both ask for the main screen: it opens once.
		if (isFinishing()) {
			return;
		}
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	public void startTimeCount() {
		tv_time.setText(mAdsTime + "");
		tv_time.setVisibility(View.VISIBLE);
		tv_enter.setVisibility(View.VISIBLE);
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Trace with showTime 3: the ticks at 0, 1 and 2 s queue label updates, and the
				// tick at 3 s finds 0, stops the timer and enters the main screen. With 0, the
				// first tick enters at once.
				if (mAdsTime > 0) {
					mHandler.sendEmptyMessage(SUB_TIME);
				} else {
					// Locked as onClick is, which cancels and clears the same fields on the main thread.
					synchronized (WelcomeActivity.this) {
						// 取消timerTask
						if (timerTask != null) {
							timerTask.cancel();
							timerTask = null;
						}
						// 取消定时器timer
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					}
					mHandler.sendEmptyMessage(ENTER_MAIN_ACT);
				}
				mAdsTime--;
			}
		};
		// The first tick runs with no delay and each later one a second after the previous.
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * 保存广告图到本地
	 */
	private void saveAdsImageToLocal() {
		HashCodeFileNameGenerator hashCode = new HashCodeFileNameGenerator();
		// The same generator and URL are used for the lookups in onSuccess and onFailure, so an
		// image saved here is found on a later launch.
		String generate = hashCode.generate(mAdsUrl);
		File file = new File(App.cachePath, generate);
		// An existing file is left alone, and adsUrl is only written when a new file has been
		// saved.
		if (!file.exists()) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				if (!mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					throw new IOException("compress failed");
				}
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A part-written image is deleted, and its adsUrl is not stored.
				file.delete();
				return;
			}
			SharedPreferences.Editor edit = mDefSpre.edit();
			// onFailure reads this key to show the last saved ad when the request fails.
			edit.putString("adsUrl", mAdsUrl);
			edit.commit();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_enter) {
			// The countdown is stopped before entering, so no further tick can queue SUB_TIME or a
			// second ENTER_MAIN_ACT. A last tick already running may still queue one, and
			// redirectTo ignores it.
			mHandler.removeMessages(SUB_TIME);
			synchronized (this) {
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
			mHandler.sendEmptyMessage(ENTER_MAIN_ACT);
		}
	}

	class AdvertisementCallBack extends MyHttpCallback {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONObject resultObj = JSON.parseObject(responseInfo.result);
			// Any other status, or a failed parse, leaves the queued ENTER_MAIN_ACT to open the
			// main screen.
			if (resultObj.getIntValue("status") == 1) {
				String dataStr = resultObj.getString("data");
				if (StringUtils.isEmpty(dataStr) || "{}".equals(dataStr)) {
					endTime = System.currentTimeMillis();
					long startUp = endTime - startTime;
					// Example: a reply after 800 ms queues PLAY_ADS for 1200 ms, replacing the
					// pending exit; a reply after 2500 ms changes nothing, because the exit has
					// already fired. mAdsTime is still 0 here, so the countdown enters the main
					// screen on its first tick.
					if (startUp < WAIT_TIME) {
						mHandler.removeMessages(ENTER_MAIN_ACT);
						mHandler.sendEmptyMessageDelayed(PLAY_ADS, WAIT_TIME
								- startUp);
					}
					return;
				}
				JSONObject dataObj = resultObj.getJSONObject("data");
				// 获取广告展示时间
				mAdsTime = dataObj.getIntValue("showTime");
				JSONArray picArray = dataObj.getJSONArray("picInfo");
				// Only the first picture URL is used.
				if (!StringUtils.isEmpty(picArray) && picArray.size() >= 1) {
					mAdsUrl = picArray.getString(0) + "";
					if (!StringUtils.isEmpty(mAdsUrl)) {
						// 先加载本地在加载网络的图片
						HashCodeFileNameGenerator hashCode = new HashCodeFileNameGenerator();
						String generate = hashCode.generate(mAdsUrl);
						File file = new File(App.cachePath, generate);
						// A cached copy is used straight away; otherwise the download continues in
						// the background and the two-second exit stays queued.
						if (file.exists()) {
							mBitmap = BitmapFactory.decodeFile(file
									.getAbsolutePath());
							endTime = System.currentTimeMillis();
							long startUp = endTime - startTime;
							if (startUp < WAIT_TIME) {
								mHandler.removeMessages(ENTER_MAIN_ACT);
								mHandler.sendEmptyMessageDelayed(PLAY_ADS,
										WAIT_TIME - startUp);
							}
						} else {
							DownLoadImageTask download = new DownLoadImageTask();
							download.execute(mAdsUrl);
						}
					} else {
						endTime = System.currentTimeMillis();
						long startUp = endTime - startTime;
						if (startUp < WAIT_TIME) {
							mHandler.removeMessages(ENTER_MAIN_ACT);
							mHandler.sendEmptyMessageDelayed(PLAY_ADS, WAIT_TIME
									- startUp);
						}
					}
				}
			}
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			// Falls back to the URL of the last saved image. If there is none, or its file is
			// gone, the queued exit opens the main screen.
			mAdsUrl = mDefSpre.getString("adsUrl", "");
			if (!StringUtils.isEmpty(mAdsUrl)) {
				HashCodeFileNameGenerator hashCode = new HashCodeFileNameGenerator();
				String generate = hashCode.generate(mAdsUrl);
				File file = new File(App.cachePath, generate);
				if (file.exists()) {
					mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					endTime = System.currentTimeMillis();
					long startUp = endTime - startTime;
					if (startUp < WAIT_TIME) {
						mHandler.removeMessages(ENTER_MAIN_ACT);
						mHandler.sendEmptyMessageDelayed(PLAY_ADS, WAIT_TIME - startUp);
					}
				}
			}
		}
	}

	class DownLoadImageTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... url) {
			// mBitmap is set on the background thread and read in onPostExecute on the main
			// thread.
			mBitmap = ImageLoaderUtils.downLoadImage(url[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mBitmap != null) {
				// The image is cached even if the screen is already closing, so a later launch can
				// show it without downloading.
				saveAdsImageToLocal();
				if (!isFinishing()) {
					endTime = System.currentTimeMillis();
					long startUp = endTime - startTime;
					if (startUp < WAIT_TIME) {
						mHandler.removeMessages(ENTER_MAIN_ACT);
						mHandler.sendEmptyMessageDelayed(PLAY_ADS, WAIT_TIME
								- startUp);
					}
				}
			}
		}

	}

	// ======================极光推送======================================================
	/**
	 * 设置别名
	 */
	private void setAlias(String userId) {
		aliasTagHandler.sendMessage(aliasTagHandler.obtainMessage(
				MSG_SET_ALIAS, userId));
	}

	/**
	 * 设置tag
	 */
	private void setTag(String userId) {
		// A comma-separated id becomes several tags, and the LinkedHashSet drops repeats while
		// keeping order: "12,7,12" gives [12, 7].
		String[] sArray = userId.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			tagSet.add(sTagItme);
		}

		aliasTagHandler.sendMessage(aliasTagHandler.obtainMessage(
				MSG_SET_TAGS, tagSet));
	}

	private final Handler aliasTagHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_TAGS:
				// The tag call passes a null alias and the alias call passes null tags, so each
				// request sets one kind only.
				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						(Set<String>) msg.obj, mTagsCallback);
				break;
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			}
		}
	};
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int responseCode, String alias, Set<String> tags) {
			switch (responseCode) {
			// On 6002 the same alias is queued again, and this repeats for as long as 6002 comes
			// back; any other code is ignored.
			case 6002:
				// 重新设置别名
				aliasTagHandler.sendMessage(aliasTagHandler.obtainMessage(
						MSG_SET_ALIAS, alias));
				break;
			default:
				break;
			}
		}
	};
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int responseCode, String alias, Set<String> tags) {
			switch (responseCode) {
			// On 6002 the tags returned in the callback are queued again in the same way.
			case 6002:
				// 重新设置tag
				aliasTagHandler.sendMessage(aliasTagHandler.obtainMessage(
						MSG_SET_TAGS, tags));
				break;
			default:
				break;
			}
		}
	};
}
