package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek InitListener for this build (the stand-in recogniser never calls it).
 */
public interface InitListener {

	void onInit(int code);
}
