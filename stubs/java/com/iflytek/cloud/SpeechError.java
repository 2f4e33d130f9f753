package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek SpeechError for this build.
 */
public class SpeechError extends Exception {

	private final int errorCode;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	public String getPlainDescription(boolean includeCode) {
		return includeCode ? getMessage() + "(错误码:" + errorCode + ")" : getMessage();
	}
}
