package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

/**
 * Stand-in for the iFlytek speech recogniser for this build. It "hears" the text in the system
 * property stub.speech.text: startListening answers on the main looper with onBeginOfSpeech,
 * onEndOfSpeech, a result chunk holding the words, then the last chunk holding the punctuation
 * "。" (isLast true), as iFlytek's dictation does. With no text set it answers onError with code
 * 10118 (no speech).
 */
public class SpeechRecognizer {

	private boolean cancelled;

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		return new SpeechRecognizer();
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startListening(final RecognizerListener listener) {
		cancelled = false;
		final String text = System.getProperty("stub.speech.text");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (cancelled) {
					return;
				}
				listener.onBeginOfSpeech();
				if (TextUtils.isEmpty(text)) {
					listener.onError(new SpeechError(10118, "您好像没有说话哦."));
					return;
				}
				listener.onEndOfSpeech();
				listener.onResult(new RecognizerResult(chunk(1, false, text)), false);
				if (!cancelled) {
					listener.onResult(new RecognizerResult(chunk(2, true, "。")), true);
				}
			}
		});
		return 0;
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean destroy() {
		cancelled = true;
		return true;
	}

	private static String chunk(int sn, boolean last, String words) {
		return "{\"sn\":" + sn + ",\"ls\":" + last + ",\"bg\":0,\"ed\":0,\"ws\":[{\"bg\":0,\"cw\":[{\"sc\":0.00,\"w\":"
				+ JSON.toJSONString(words) + "}]}]}";
	}
}
