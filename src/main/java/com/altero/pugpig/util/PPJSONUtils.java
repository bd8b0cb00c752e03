/*
 * Removes the item at index from a JSONArray. On KitKat and later it edits the given array; before
 * that it returns a new copy without the item. An out-of-range index returns the array unchanged,
 * so callers must use the return value.
 */
package com.altero.pugpig.util;

import android.os.Build;

import org.json.JSONArray;

public class PPJSONUtils {
	public static JSONArray removeArrayItem(JSONArray array, int index) {
		if (index >= 0 && index < array.length()) {
			// JSONArray.remove is only available from KitKat, so copy the other items instead
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				JSONArray result = new JSONArray();
				
				for (int i = 0; i < array.length(); i++) {
					if (i != index) {
						try {
							result.put(array.get(i));
						} catch (Exception e) {
						}
					}
				}
				
				return result;
			}
			else {
				array.remove(index);
			}
		}
		
		return array;
	}
}
