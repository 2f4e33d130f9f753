package com.iimedia.analytics;

import android.content.Context;

/**
 * Stand-in for the iimedia analytics SDK for this build: page counting does nothing.
 */
public class MobileClickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
