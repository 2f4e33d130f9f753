package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush TagAliasCallback for this build: answered by JPushInterface.
 */
public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}
