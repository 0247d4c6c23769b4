/*
 * Builds the JSON body for a request. The caller's map becomes data, and a fresh meta map carries
 * api_call_source with value 32 and, in the second overload, a version string. Gson then
 * serializes the JsonMapClass holder, so the JSON field names follow that class.
 */
package com.torvavia.utils;

import com.google.gson.Gson;
import com.torvavia.data.JsonMapClass;

import java.util.HashMap;

public class JsonConvertUtils {
	
	/**
	 * Same value as Constants.platform_id_android, but kept as a separate constant, so changing
	 * one does not change the other.
	 */
	private static final int ANDROID = 32;
	/**
	 * 将提交的数据转换成json
	 * @param jsonDataMap
	 * @return
	 */
	public static String convertMapsToJson(HashMap<String ,Object> jsonDataMap) {
		JsonMapClass jsonMapClass = new JsonMapClass();
		jsonMapClass.setData(jsonDataMap);
		HashMap<String ,Object> metaMap = new HashMap<String, Object>();
		metaMap.put("api_call_source", ANDROID);
		jsonMapClass.setMeta(metaMap);
		Gson gson = new Gson();
		String jsonString = gson.toJson(jsonMapClass);
		return jsonString;
	}

	/**
	 * 将提交的数据转换成json，并在meta中附带版本号
	 * @param jsonDataMap
	 * @param verStr
	 * @return
	 */
	public static String convertMapsToJson(HashMap<String ,Object> jsonDataMap,String verStr) {
		JsonMapClass jsonMapClass = new JsonMapClass();
		jsonMapClass.setData(jsonDataMap);
		HashMap<String ,Object> metaMap = new HashMap<String, Object>();
		metaMap.put("api_call_source", ANDROID);
		metaMap.put("version", verStr);
		jsonMapClass.setMeta(metaMap);
		Gson gson = new Gson();
		String jsonString = gson.toJson(jsonMapClass);
		return jsonString;
	}
	
}
