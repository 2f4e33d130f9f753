package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek RecognizerResult for this build: one dictation chunk in iFlytek's JSON
 * form {sn,ls,bg,ed,ws:[{bg,cw:[{sc,w}]}]}.
 */
public class RecognizerResult {

	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
