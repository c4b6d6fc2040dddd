package com.lanrato.sdkjc;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidToUnity {

	/**
	 * Lazily creates the one shared instance on first call and returns that same instance
	 * afterwards.
	 */
	public static AndroidToUnity instance() {
		if (_instance == null)
			_instance = new AndroidToUnity();
		return _instance;
	}

	private static AndroidToUnity _instance;

	private String bright = "AndroidBright";

	public AndroidToUnity() {

	}

	public void SendSDKMessage(String eventName, String message) {
		// Unity receives a single string on method sqEvent of object AndroidBright, built as
		// eventName and message joined by an underscore, e.g. "pay" and "0" give "pay_0".
		UnityPlayer.UnitySendMessage(bright, "sqEvent", eventName + "_" + message);
	}

	/**
	 * 返回json
	 *
	 * @param hashMap 内容
	 * @return json字符串
	 */
	public static String JSONStringer(Map<String, String> hashMap) {
		JSONObject object = new JSONObject();
		try {
			// On JSONException the loop stops, and the entries added so far are still returned.
			for (Map.Entry<String, String> entry : hashMap.entrySet()) {
				object.put(entry.getKey(), entry.getValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * 将json字符串转换成json对象
	 *
	 * @param responseText json字符串
	 * @return json对象
	 */
	public static JSONObject StringToJsonObject(String responseText) {
		// Returns null when the text is not valid JSON, so callers must check.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(responseText);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 将json字符串转换成json数组
	 *
	 * @param itemIdText json字符串
	 * @return json数组
	 */
	public static JSONArray StringToJsonArray(String itemIdText) {
		// Returns null when the text is not a valid JSON array.
		JSONArray itemIdArray = null;
		try {
			itemIdArray = new JSONArray(itemIdText);
		} catch (JSONException e) {
			Log.i(AtlasPluginDemoActivity.TAG, "requireItemPrice----------------" + e.getMessage());
			e.printStackTrace();
		}
		return itemIdArray;
	}

}
