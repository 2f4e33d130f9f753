/*
 * Runs one spoken product search. The recognizer starts as soon as the screen is built and shows a
 * ripple animation while the user talks. Each partial JSON result is collected into one array
 * string; on the last result that string is turned into text, and the goods list is opened with
 * it. Errors and empty results bring the microphone button back, and a tap on it starts a new
 * session with reset buffers. The recognizer is cancelled and destroyed in onDestroy.
 */
package com.bridetra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.jiapeimall.R;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.activity.goods.GoodsListActivity;
import com.bridetra.bean.DictationResult;
import com.bridetra.utils.GsonUtil;
import com.bridetra.utils.StringUtils;
import com.bridetra.view.RippleImageView;
import com.bridetra.view.Titlebar;

import java.util.List;

/**
 * 搜索商品语音
 */
public class SearchVoiceActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mIvVoiceSearch;
	private TextView mTvSearchContent;
	private RippleImageView mRippleImageView;
	private SpeechRecognizer mIat;
	/**
	 * Collects raw result strings as a JSON array. It starts as "[", gets a "," after each partial
	 * result and a "]" after the last one, so it is only a complete array once the last result has
	 * arrived.
	 */
	private String dictationResultStr = "[";
	private String finalResult = "";
	private Titlebar mTitlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_voice_search);
		initView();
	}

	private void initView() {
		mTitlebar = (Titlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle(getString(R.string.is_voice_title));
		mIvVoiceSearch = (ImageView) findViewById(R.id.iv_search_voice);
		mTvSearchContent = (TextView) findViewById(R.id.tv_voice_search_content);
		mRippleImageView = (RippleImageView) findViewById(R.id.rippleImageView);
		mIvVoiceSearch.setOnClickListener(this);
		voiceSearch();
	}

	/**
	 * 解析Json数据（不拼接最后一段结果）
	 */
	public static String parseJsonData(String jsonDataStr) {
		String speechStr = "";
		List<DictationResult> resultList = GsonUtil.parseJsonArrayWithGson(
				jsonDataStr, DictationResult.class);
		// The bound size() - 1 leaves out the last element. For three results only the first two
		// are joined, a single result gives "", and an empty list skips the loop.
		for (int i = 0; i < resultList.size() - 1; i++) {
			speechStr += resultList.get(i).toString();
		}
		return speechStr;
	}

	/**
	 * 查询商品
	 */
	private void searchGoods(String searchKey) {
		Intent intent = new Intent(mContext, GoodsListActivity.class);
		// The spoken text is sent under both "name" and "goodsName", with blank category and VIN
		// values and vinSearch set to false.
		intent.putExtra("name", searchKey);
		intent.putExtra("cate_id", "");
		intent.putExtra("from", "");
		intent.putExtra("goodsName", searchKey);
		intent.putExtra("vin", "");
		intent.putExtra("vinSearch", false);
		startActivity(intent);
		// Finishing here means that going back from the goods list skips this screen.
		finish();
	}

	private void voiceSearch() {
		// Both buffers are reset so text from an earlier session is not carried into this one;
		// each call also creates a new recognizer.
		dictationResultStr = "[";
		finalResult = "";
		mIat = SpeechRecognizer.createRecognizer(this, null);
		// 设置参数
		// 应用领域
		mIat.setParameter("domain", "iat");
		// 语言
		mIat.setParameter("language", "zh_cn");
		// 方言
		mIat.setParameter("accent", "mandarin ");
		// 前端点超时
		mIat.setParameter("vad_bos", "5000");
		// 后端点超时
		mIat.setParameter("vad_eos", "2000");
		// 超时时间
		mIat.setParameter("timeout", "5000");
		mIat.setParameter("speech_timeout", "10000");
		RecognizerListener mRecoListener = new RecognizerListener() {

			@Override
			public void onBeginOfSpeech() {
				mTvSearchContent.setText(getString(R.string.is_voice_search_saying));
				mIvVoiceSearch.setVisibility(View.GONE);
				mRippleImageView.setVisibility(View.VISIBLE);
				mRippleImageView.startWaveAnimation();
			}

			@Override
			public void onVolumeChanged(int arg0, byte[] arg1) {
			}

			public void onVolumeChanged(int volume) {
			}

			@Override
			public void onResult(RecognizerResult results, boolean isLast) {
				// Example: two partial results and then a last one build "[p1,p2,last]", which
				// parseJsonData reads as a list.
				if (!isLast) {
					dictationResultStr += results.getResultString() + ",";
				} else {
					mTvSearchContent.setText(getString(R.string.is_voice_identify));
					dictationResultStr += results.getResultString() + "]";
					finalResult = parseJsonData(dictationResultStr);
					mRippleImageView.stopWaveAnimation();
					// An empty result keeps the user on this screen with the button shown again,
					// so a tap can start another try.
					if (!StringUtils.isEmpty(finalResult)) {
						mTvSearchContent.setText(finalResult);
					} else {
						mTvSearchContent.setText(getString(R.string.is_voice_search_saying));
					}
					mRippleImageView.setVisibility(View.GONE);
					mIvVoiceSearch.setVisibility(View.VISIBLE);
					if (!StringUtils.isEmpty(finalResult)) {
						searchGoods(finalResult);
					}
				}
			}

			@Override
			public void onError(SpeechError error) {
				error.getPlainDescription(true);
				// The session is cancelled before the views are reset, so the ripple and the
				// prompt match a stopped recognizer.
				if (mIat != null) {
					mIat.cancel();
				}
				mTvSearchContent.setText(getString(R.string.is_voice_say_again));
				mRippleImageView.stopWaveAnimation();
				mRippleImageView.setVisibility(View.GONE);
				mIvVoiceSearch.setVisibility(View.VISIBLE);
			}

			@Override
			public void onEndOfSpeech() {
			}

			@Override
			public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
			}
		};
		mIat.startListening(mRecoListener);
	}

	@Override
	protected void onDestroy() {
		// 结束识别会话并释放识别器
		if (mIat != null) {
			mIat.cancel();
			mIat.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search_voice:
			mIvVoiceSearch.setVisibility(View.GONE);
			mRippleImageView.setVisibility(View.VISIBLE);
			voiceSearch();
			break;
		}
	}
}
