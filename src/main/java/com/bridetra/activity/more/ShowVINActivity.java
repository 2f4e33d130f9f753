/*
 * Recognizes a vehicle VIN from a saved photo and lets the user correct it and search goods by it.
 * On creation it loads the photo from a fixed file under the app's files directory and shows it.
 * If the photo can be read and the device is online, getVin sends it base64-encoded in a
 * form-encoded POST through GetVinAsyncTask, and the recognized words are written into the VIN
 * field. The user edits the field with a custom keyboard, then submits with the commit button or
 * the keyboard's finish key; both call searchVin. httpUrl and httpArg are fields that getVin fills
 * and the background task reads, so they must be set before the task is executed.
 */
package com.bridetra.activity.more;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.activity.goods.GoodsListActivity;
import com.bridetra.utils.Base64Utils;
import com.bridetra.utils.BaseUtils;
import com.bridetra.utils.FileUtils;
import com.bridetra.utils.KeyboardUtil;
import com.bridetra.utils.NetUtil;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * VIN码查询车商品
 */
public class ShowVINActivity extends BaseActivity implements View.OnClickListener
		,KeyboardUtil.OnFinishKeyCodeListener {
	private ImageView iv_show_vin_img;
	private EditText et_show_vin;
	private TextView tv_take_photo_again;
	private TextView tv_take_commit;
	/**
	 * Decoded VIN photo; it stays null when the file is absent or cannot be decoded, and then
	 * getVin sends no request.
	 */
	private Bitmap mVinBitmap;
	private Uri uri;
	private FrameLayout titlebar_fl_back;
	/**
	 * Request target and form body, assembled by getVin and read by GetVinAsyncTask.doInBackground
	 * on its worker thread.
	 */
	String httpUrl = "";
	String httpArg = "";
	private KeyboardUtil keyboardUtil;
	private Context ctx;
	private Activity act;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute of the recognition task.
	 */
	private CustomDialog mLoadingDailog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_show_vin);
		mHttp = new MyHttpUtils(this);
		et_show_vin = (EditText) findViewById(R.id.et_show_vin);
		iv_show_vin_img = (ImageView) findViewById(R.id.iv_show_vin_img);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_show_vin_img
				.getLayoutParams();
		// Forces the preview to 60dp tall and 300dp wide, whatever the layout XML sets.
		params.height = BaseUtils.dp2px(this, 60);
		params.width = BaseUtils.dp2px(this, 300);
		iv_show_vin_img.setLayoutParams(params);
		File filesDir = getFilesDir(); // 获得当前应用程序的数据文件夹下面的的目录
		String file = filesDir.getAbsolutePath();
		String filePath = file + "bridetra/";
		File tempFile = new File(filePath);
		if (!tempFile.exists()) {
			tempFile.mkdirs(); // 文件夹不存在则创建
		}
		// The photo is looked up under the fixed name picture_vin2.png; when that file is missing,
		// mVinBitmap stays null and nothing is shown or recognized.
		File bitmapFile = new File(filePath, "picture_vin2.png");
		if (bitmapFile.exists()) {
			uri = Uri.fromFile(new File(filePath, "picture_vin2.png"));
			if (uri != null) {
				mVinBitmap = decodeUriAsBitmap(uri);
			}
		}

		tv_take_photo_again = (TextView) findViewById(R.id.tv_take_photo_again);
		tv_take_commit = (TextView) findViewById(R.id.tv_take_commit);
		titlebar_fl_back = (FrameLayout) findViewById(R.id.titlebar_fl_back);
		titlebar_fl_back.setOnClickListener(this);
		tv_take_photo_again.setOnClickListener(this);
		tv_take_commit.setOnClickListener(this);

		if (mVinBitmap != null) {
			iv_show_vin_img.setImageBitmap(mVinBitmap);
		}

		ctx = this;
		act = this;
		int inputback = et_show_vin.getInputType();
		// The input type is set to TYPE_NULL only while the custom keyboard opens, so the system
		// soft keyboard does not appear; it is restored right after so the field keeps its
		// original input type.
		et_show_vin.setInputType(InputType.TYPE_NULL);
		keyboardUtil = new KeyboardUtil(act, ctx, et_show_vin);
       keyboardUtil.setOnFinishKeyCodeListener(this);

		 keyboardUtil.showKeyboard();
		et_show_vin.setInputType(inputback);
		et_show_vin.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// 暂时屏蔽系统输入法，显示自定义键盘
				int inputback = et_show_vin.getInputType();
				et_show_vin.setInputType(InputType.TYPE_NULL);
				keyboardUtil.showKeyboard();
				et_show_vin.setInputType(inputback);
				// Returning false lets the EditText still handle the touch itself, for example to
				// place the cursor.
				return false;
			}
		});
		// Runs after the views are bound, because the recognition result is written into
		// et_show_vin.
		getVin();
	}

	/**
	 * Each failed precondition stops quietly: no bitmap, null bytes, or no network. Only an empty
	 * base64 result shows a toast.
	 */
	private void getVin() {
		httpUrl = "http://apis.baidu.com/idl_baidu/baiduocrpay/idlocrpaid";
		httpArg = "fromdevice=android&clientip=10.10.10.0&detecttype=LocateRecognize&languagetype=CHN_ENG&imagetype=1&image=";
		Base64Utils base64Utils = new Base64Utils();
		if (mVinBitmap != null) {
			byte[] byteFromBitmap = FileUtils.getByteFromBitmap(mVinBitmap);
			if (byteFromBitmap != null) {
				if (StringUtils.isEmpty(base64Utils.encode(byteFromBitmap))) {
					ToastUtils.shortToast(this, "识别失败，请重新拍摄");
					return;
				}
				httpArg = httpArg
						+ URLEncoder.encode(base64Utils.encodeVin(byteFromBitmap));
				if (NetUtil.isNetworkConnected(this)) {
					new GetVinAsyncTask().execute();
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_take_photo_again:
		// "Take again" and the back button both just finish this screen.
		case R.id.titlebar_fl_back:
			this.finish();
			break;
		case R.id.tv_take_commit:
			searchVin();
			break;
		}
	}

	/**
	 * VIN码搜索
	 */
	private void searchVin(){
		// Empty input is ignored without a message. Any length other than 17 shows a toast; for
		// example, 16 characters gives "VIN不正确". Exactly 17 opens GoodsListActivity with the VIN
		// in both "name" and "vin", empty cate_id, from and goodsName, and vinSearch true.
		String vinStr = et_show_vin.getText().toString();if (!StringUtils.isEmpty(vinStr)) {
			if (vinStr.length() != 17) {
				ToastUtils.shortToast(ShowVINActivity.this, "VIN不正确");
				
			} else {
				boolean isVin = true;
				Intent intent = new Intent(mContext, GoodsListActivity.class);
				intent.putExtra("name", vinStr);
				intent.putExtra("cate_id", "");
				intent.putExtra("from", "");
				intent.putExtra("goodsName", "");
				intent.putExtra("vin", vinStr);
				intent.putExtra("vinSearch", isVin);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * 将uri解析成Bitmap
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Returns null if the stream cannot be opened or BitmapFactory cannot decode the data.
		Bitmap bitmap = null;
		try {
			ContentResolver cr = this.getContentResolver();
			InputStream isBitmap = cr.openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(isBitmap);
			isBitmap.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public void onFinishKeyClick() {
		// The custom keyboard's finish key runs the same search as the commit button.
		searchVin();
		
	}

	/**
	 * 获取vin码异步类
	 */
	private class GetVinAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Failure to create or show the dialog is swallowed, so recognition goes on without
			// it.
			try {
				mLoadingDailog = CustomDialog.createDialog(
						ShowVINActivity.this, true, "正在识别...");
				mLoadingDailog.show();

			} catch (Exception ex) {
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// Returns the whole response body with each line followed by "\r\n", or null on any
			// exception, including an error HTTP status; onPostExecute skips parsing on null.
			BufferedReader reader = null;
			HttpURLConnection connection = null;
			String result = null;
			StringBuffer sbf = new StringBuffer();
			try {
				URL url = new URL(httpUrl);
				connection = (HttpURLConnection) url
						.openConnection();
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				connection
						.setRequestProperty("apikey", "YOUR_API_KEY");
				connection.setDoOutput(true);
				// The body is written and its stream closed before getInputStream, which completes
				// the request and reads the response.
				connection.getOutputStream().write(httpArg.getBytes("UTF-8"));
				connection.getOutputStream().close();
				connection.connect();
				InputStream is = connection.getInputStream();
				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String strRead = null;
				while ((strRead = reader.readLine()) != null) {
					sbf.append(strRead);
					sbf.append("\r\n");
				}
				reader.close();
				result = sbf.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Also when reading fails: the connection and its streams are released.
				if (connection != null) {
					connection.disconnect();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismiss errors are swallowed, so parsing still runs.
			try {
				if (mLoadingDailog != null) {
					mLoadingDailog.dismiss();
				}

			} catch (Exception e) {
			}

			// A reply without errNum produces neither text nor a toast. With errNum 0, every
			// retData entry that has a non-empty "word" overwrites the field with its spaces
			// removed, so the last one wins. For example, [{"word":"LSV AB"},{"word":"LFV 123"}]
			// leaves "LFV123".
			if (!StringUtils.isEmpty(result)) {
				JSONObject resultObj = JSONObject.parseObject(result);
				if (!StringUtils.isEmpty(resultObj)) {
					if (resultObj.containsKey("errNum")) {
						int errNum = resultObj.getIntValue("errNum");
						if (errNum == 0) {
							if (!StringUtils.isEmpty(resultObj
									.getString("retData"))) {
								JSONArray retDataArray = resultObj
										.getJSONArray("retData");
								if (!StringUtils.isEmpty(retDataArray)) {
									for (int i = 0; i < retDataArray.size(); i++) {
										JSONObject obj = retDataArray
												.getJSONObject(i);
										if (obj.containsKey("word")) {
											String word = obj
													.getString("word");
											if (!TextUtils.isEmpty(word)) {
												word = word.replace(" ", "");
												et_show_vin.setText(word);
												// Puts the cursor after the last character so the
												// user can keep typing or delete from the end.
												et_show_vin
														.setSelection(word
																.length());
											}
										}
									}
								}
							}
						} else {
							ToastUtils.shortToast(ShowVINActivity.this,
									"识别失败，请重新拍摄");
						}
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Shows the retake toast only when errNum is present and nonzero; an empty or missing result,
	 * and onFailure, produce no feedback.
	 */
	class GetVinCallBack extends MyHttpCallback {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String result = responseInfo.result;
			if (!StringUtils.isEmpty(result)) {
				JSONObject resultObj = JSONObject.parseObject(result);
				if (!StringUtils.isEmpty(resultObj)) {
					if (resultObj.containsKey("errNum")) {
						int errNum = resultObj.getIntValue("errNum");
						if (errNum != 0) {
							ToastUtils.shortToast(ShowVINActivity.this,
									"识别失败，请重新拍摄");
						}
					}
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {

		}
	}

}
