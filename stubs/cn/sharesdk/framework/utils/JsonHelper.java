/* Stand-in for the sharing framework's JSON reader: the framework can't be had (see README). */
package cn.sharesdk.framework.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class JsonHelper {
	/** Objects become HashMaps and arrays ArrayLists; text that is no JSON object gives null. */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> fromJson(String json) {
		try {
			return (HashMap<String, Object>) convert(new JSONObject(json));
		} catch (JSONException e) {
			LogHelper.logError(e);
			return null;
		}
	}

	private static Object convert(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, convert(object.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(convert(array.get(i)));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
