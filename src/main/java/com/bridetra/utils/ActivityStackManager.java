/*
 * Keeps a process-wide list of activities behind a lazily created, synchronized singleton. Callers
 * add and remove entries, duplicates are allowed, and remove drops only the first matching entry.
 */
package com.bridetra.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity栈管理
 */
public class ActivityStackManager {

	private static ActivityStackManager instance;

	private List<Activity> activities = new LinkedList<Activity>();

	public static synchronized ActivityStackManager getInstance() {
		if (instance == null) {
			instance = new ActivityStackManager();
		}
		return instance;
	}

	public void putActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}
}
