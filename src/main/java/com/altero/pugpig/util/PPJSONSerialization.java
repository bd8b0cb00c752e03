/*
 * Converts between JSON text and the app's Dictionary and ArrayList structures, recursing into
 * nested objects and arrays in both directions. Parsing returns null for null input or any parse
 * error. Serializing returns null for anything that is not a Dictionary or ArrayList. Leaf values
 * pass through unchanged, so org.json's JSONObject.NULL stays as that marker object.
 */
package com.altero.pugpig.util;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPJSONSerialization {
	private static ArrayList arrayListFromJsonArray(JSONArray jsonArray) throws JSONException {
		ArrayList list = new ArrayList();
		
		for (int i = 0; i < jsonArray.length(); i++) {
			Object obj = jsonArray.get(i);
			if (obj instanceof JSONArray) {
				list.add(arrayListFromJsonArray((JSONArray)obj));
			}
			else if (obj instanceof JSONObject) {
				list.add(dictionaryFromJsonObject((JSONObject)obj));
			}
			else {
				list.add(obj);
			}
		}
		
		return list;
	}
	
	public static ArrayList deserializeArrayList(String str) {
		if (str != null) {
			try {
				return arrayListFromJsonArray(new JSONArray(str));
			} catch (Exception e) {
				return null;
			}
		}
		else {
			return null;
		}
	}
	
	public static Dictionary deserializeDictionary(String str) {
		if (str != null) {
			try {
				return dictionaryFromJsonObject(new JSONObject(str));
			} catch (Exception e) {
				return null;
			}
		}
		else {
			return null;
		}
	}
	
	private static Dictionary dictionaryFromJsonObject(JSONObject object) throws JSONException {
		Dictionary dict = new Dictionary();
		
		// Entries are added in the order JSONObject.keys yields them.
		for (Iterator i = object.keys(); i.hasNext();) {
			String key = (String)i.next();
			Object obj = object.get(key);
			
			if (obj instanceof JSONArray) {
				dict.setObject(arrayListFromJsonArray((JSONArray)obj), key);
			}
			else if (obj instanceof JSONObject) {
				dict.setObject(dictionaryFromJsonObject((JSONObject)obj), key);
			}
			else {
				dict.setObject(obj, key);
			}
		}
		
		return dict;
	}
	
	private static JSONArray jsonArrayFromArrayList(ArrayList list) {
		JSONArray array = new JSONArray();
		
		for (Object obj : list) {
			if (obj instanceof ArrayList) {
				array.put(jsonArrayFromArrayList((ArrayList)obj));
			}
			else if (obj instanceof Dictionary) {
				array.put(jsonObjectFromDictionary((Dictionary)obj));
			}
			else {
				array.put(obj);
			}
		}
		
		return array;
	}

	private static JSONObject jsonObjectFromDictionary(Dictionary dict) {
		JSONObject object = new JSONObject();

		for (String key : dict.allKeys()) {
			Object obj = dict.objectForKey(key);
			// A value JSONObject.put rejects, such as a NaN double, is silently dropped with its
			// key.
			try {
				if (obj instanceof ArrayList) {
					object.put(key, jsonArrayFromArrayList((ArrayList)obj));
				}
				else if (obj instanceof Dictionary) {
					object.put(key, jsonObjectFromDictionary((Dictionary)obj));
				}
				else {
					object.put(key, obj);
				}
			} catch (JSONException e) {
			}
		}
		
		return object;
	}
	
	/**
	 * For example, a Dictionary mapping "a" to an ArrayList holding 1 gives {"a":[1]}.
	 */
	public static String serialize(Object obj) {
		if (obj instanceof Dictionary) {
			return jsonObjectFromDictionary((Dictionary)obj).toString();
		}
		else if (obj instanceof ArrayList) {
			return jsonArrayFromArrayList((ArrayList)obj).toString();
		}
		else {
			return null;
		}
	}
}
