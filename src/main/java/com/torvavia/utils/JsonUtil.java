/*
 * Converts between nested HashMap/ArrayList structures and org.json objects in both directions. On
 * the writing side, getJSONObject and getJSONArray call each other for nested maps and lists, and
 * fromHashMap turns the result into text. On the reading side, parseJsonFinal handles the top
 * level and passes nested objects to getMapFromJsonObject. Both turn scalars into Strings and
 * arrays into lists. parseJsonOnlyString gives a flat map of strings. Errors are printed, and an
 * empty or partial map is returned instead of an exception.
 */
package com.torvavia.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将map和String的json互相转化
 * 
 */
public class JsonUtil {

	/**
	 * 将map转成String 字符串
	 * 
	 * @param paramsMap
	 * @return
	 */
	public static String fromHashMap(HashMap<String, Object> paramsMap) {
		String s;
		try {
			// Any Throwable, including a NullPointerException from a null map or a JSONException
			// from a NaN double, turns into "".
			s = getJSONObject(paramsMap).toString();
		} catch (Throwable t) {
			t.printStackTrace();
			s = "";
		}
		return s;

	}

	/**
	 * 将map转成JSONObject
	 * 
	 * @param map
	 * @return
	 * @throws JSONException
	 */
	public static JSONObject getJSONObject(HashMap<String, Object> map)
			throws JSONException {
		JSONObject json = new JSONObject();

		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();

			// Only HashMap, which includes its LinkedHashMap subclass, and ArrayList are
			// converted. Other Map or List types are passed to put unchanged.
			if (value instanceof HashMap) {
				value = getJSONObject((HashMap<String, Object>) value);
			} else if (value instanceof ArrayList) {
				value = getJSONArray((ArrayList<Object>) value);
			}
			// JSONObject.put with a null value removes the key, so null entries in the map do not
			// appear in the JSON.
			json.put(entry.getKey(), value);
		}
		return json;
	}

	/**
	 * 将链表<Object>转成JSONArray
	 * 
	 * @param list
	 * @return
	 * @throws JSONException
	 */
	private static JSONArray getJSONArray(ArrayList<Object> list)
			throws JSONException {
		JSONArray array = new JSONArray();

		for (Object obj : list) {
			Object jsonObject = obj;
			if (obj instanceof HashMap) {
				jsonObject = getJSONObject((HashMap<String, Object>) obj);
			} else if (obj instanceof ArrayList) {
				jsonObject = getJSONArray((ArrayList<Object>) obj);
			}
			array.put(jsonObject);
		}
		return array;
	}

	/**
	 * 将JSONObject转成map
	 * 
	 * @param jsonObject
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static HashMap<String, Object> getMapFromJsonObject(
			JSONObject jsonObject) {
		// A JSONException on one key is caught inside the loop, so that key is skipped and the
		// rest are still read.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		Iterator<String> iterator = jsonObject.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Object obj;
			try {
				obj = jsonObject.get(key);
				// Scalar values, booleans and longs among them, are stored as Strings; a JSON null
				// falls through and its key is left out.
				if ((obj instanceof String) || (obj instanceof Integer)
						|| (obj instanceof Float) || (obj instanceof Double)
						|| (obj instanceof Boolean) || (obj instanceof Long)) {
					String value = obj.toString();
					hashMap.put(key, value);
				} else if (obj instanceof JSONObject) {
					hashMap.put(key,
							getMapFromJsonObject((JSONObject) obj));
				} else if (obj instanceof JSONArray) {
					JSONArray jArray = (JSONArray) obj;
					ArrayList<String> arrayList = new ArrayList<String>();
					ArrayList<HashMap<String, Object>> arrayList1 = new ArrayList<HashMap<String, Object>>();
					ArrayList<ArrayList<String>> arrayList2 = new ArrayList<ArrayList<String>>();
					// Each element resets this flag: a scalar sets it true and an object or array
					// sets it false. The list stored is therefore chosen by the last element. For
					// example, [{"a":1}, "x"] stores ["x"], and [[1], {"b":2}] stores the list of
					// inner arrays. An empty array gives an empty string list.
					boolean isStringArrayList = true;
					boolean isDoubleArrayList = false;
					int length = jArray.length();
					if (length > 0) {
						for (int i = 0; i < length; i++) {
							if (jArray.get(i) instanceof JSONObject) {
								isStringArrayList = false;
								arrayList1
										.add(getMapFromJsonObject(jArray
												.getJSONObject(i)));
							} else if (jArray.get(i) instanceof JSONArray) {
								isDoubleArrayList = true;
								isStringArrayList = false;
								JSONArray jArray2 = (JSONArray) jArray.get(i);
								ArrayList<String> arraylist3 = new ArrayList<String>();
								int length2 = jArray2.length();
								for (int j = 0; j < length2; j++) {
									// Elements of inner arrays become their toString text, so an
									// object nested there is kept as JSON text, not as a map.
									arraylist3.add(jArray2.get(j).toString());
								}
								arrayList2.add(arraylist3);
							} else {
								String arrayString = "" + jArray.get(i);
								arrayList.add(arrayString);
								isStringArrayList = true;
							}
						}
					}
					if (isStringArrayList) {
						hashMap.put(key, arrayList);
					} else {
						if (isDoubleArrayList) {
							hashMap.put(key, arrayList2);
						} else {
							hashMap.put(key, arrayList1);
						}

					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return hashMap;
	}

	/**
	 * 将String的json转成map
	 * 
	 * @param jsonString
	 * @return
	 */
	public static HashMap<String, Object> parseJsonFinal(String jsonString) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		// One try block covers the whole loop, so the first JSONException stops the read and
		// returns the keys collected so far. Text that is not a JSON object gives an empty map.
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Object obj = jsonObject.get(key);
				// As in getMapFromJsonObject, booleans and longs are kept as Strings and nulls at the
				// top level are left out of the result.
				if ((obj instanceof String) || (obj instanceof Integer)
						|| (obj instanceof Float) || (obj instanceof Double)
						|| (obj instanceof Boolean) || (obj instanceof Long)) {
					String string = obj.toString();
					result.put(key, string);
				} else if (obj instanceof JSONArray) {
					JSONArray jArray = (JSONArray) obj;
					ArrayList<String> arrayList = new ArrayList<String>();
					ArrayList<HashMap<String, Object>> arrayList1 = new ArrayList<HashMap<String, Object>>();
					// As in getMapFromJsonObject, the last element decides the list. This method
					// has no branch for nested arrays, so inner arrays fall into the scalar branch
					// and are stored as their JSON text.
					boolean isStringArrayList = true;
					int length = jArray.length();
					if (length > 0) {
						for (int i = 0; i < length; i++) {
							if (jArray.get(i) instanceof JSONObject) {
								isStringArrayList = false;
								arrayList1
										.add(getMapFromJsonObject(jArray
												.getJSONObject(i)));
							} else {
								String arrayString = "" + jArray.get(i);
								arrayList.add(arrayString);
								isStringArrayList = true;
							}
						}
					}
					if (isStringArrayList) {
						result.put(key, arrayList);
					} else {
						result.put(key, arrayList1);
					}

				} else if (obj instanceof JSONObject) {
					result.put(key, getMapFromJsonObject((JSONObject) obj));
				} else if (obj instanceof Object[]) {

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 将String的json转成map
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static HashMap<String, String> parseJsonOnlyString(String jsonStr) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			Iterator<?> iterator = jsonObj.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				// getString turns numbers and booleans into their text and nested objects or
				// arrays into their JSON text, so every key gives a String. The result is a
				// HashMap, so the key order of the source text is not kept.
				String value = jsonObj.getString(key);
				hashMap.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return hashMap;
	}
}
