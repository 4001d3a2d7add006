package apk.lib.utils;

import android.support.v4.util.ArrayMap;

import apk.lib.coder.Typer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析：对象为ArrayMap，嵌套对象和数组为List&lt;ArrayMap&gt;，顶层另存原文于src_json
 */
public class JSONParser {

	public static ArrayMap<String, Typer> parser(String json) throws JSONException {
		ArrayMap<String, Typer> map = parseObject(new JSONObject(json));
		map.put("src_json", new Typer(json));
		return map;
	}

	private static ArrayMap<String, Typer> parseObject(JSONObject object) throws JSONException {
		ArrayMap<String, Typer> map = new ArrayMap<String, Typer>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, new Typer(toValue(object.get(key))));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value == JSONObject.NULL) return null;
		if (value instanceof JSONObject) {
			List<ArrayMap<String, Typer>> list = new ArrayList<ArrayMap<String, Typer>>();
			list.add(parseObject((JSONObject) value));
			return list;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				Object item = array.get(i);
				list.add(item instanceof JSONObject ? parseObject((JSONObject) item) : toValue(item));
			}
			return list;
		}
		return value;
	}
}
