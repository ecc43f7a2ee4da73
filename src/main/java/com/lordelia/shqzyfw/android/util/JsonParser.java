/*
 * Turns a dictation result JSON into plain text by joining, for each ws entry, the w of its first
 * cw candidate. On malformed JSON it returns the text joined before the error.
 */
package com.lordelia.shqzyfw.android.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音听写结果解析
 */
public class JsonParser {
	/**
	 * 取每个词（ws）的第一个候选（cw）的文字（w）连成句子
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
