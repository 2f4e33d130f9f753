/*
 * Maps one segment of a speech-dictation JSON result. The segment holds a list of words, and each
 * word holds a list of candidates. toString joins the first candidate of each word into the
 * segment's text. The nested classes have private fields and no accessors; the outer class reads
 * them directly, which Java allows for nested classes.
 */
package com.bridetra.bean;

import java.util.List;

/**
 * 讯飞听写结果的一段：{sn,ls,bg,ed,ws:[{bg,cw:[{w,sc}]}]}
 */
public class DictationResult {
	private String sn;
	private String ls;
	private String bg;
	private String ed;
	private List<Words> ws;

	public static class Words {
		private String bg;
		private List<Cw> cw;
	}

	public static class Cw {
		private String sc;
		private String w;
	}

	/**
	 * 这一段的文字：每个词取第一个候选
	 */
	@Override
	public String toString() {
		// The text is built by concatenation. For example, words with candidates ["你","尼"] and
		// ["好"] give "你好". A null word list, or a word whose candidate list is null or empty, adds
		// nothing, so an empty segment returns "".
		String result = "";
		if (ws != null) {
			for (Words words : ws) {
				if (words.cw != null && words.cw.size() > 0) {
					result += words.cw.get(0).w;
				}
			}
		}
		return result;
	}
}
