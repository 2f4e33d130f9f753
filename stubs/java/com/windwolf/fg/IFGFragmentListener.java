package com.windwolf.fg;

/**
 * Replacement of the windwolf "fg" IFGFragmentListener for this build: told when a tab fragment
 * resumes (MainActivity.getPopBackListener()).
 */
public interface IFGFragmentListener {

	void onResume();
}
