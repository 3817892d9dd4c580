package com.garvimex.MySchoolMessage.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把服务器返回的 json 串转成 Map: 对象 → HashMap, 数组 → ArrayList, null → null,
 * 字符串, 布尔和数字保持原类型 (都可 Serializable, 可放进 Intent)
 */
public class CommonJSONParser {

	/** 无法解析时返回空的 Map */
	public Map<String, Object> parse(String jsonStr) {
		try {
			return parseObject(new JSONObject(jsonStr));
		} catch (Exception e) {
			e.printStackTrace();
			return new HashMap<String, Object>();
		}
	}

	private HashMap<String, Object> parseObject(JSONObject obj) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, parseValue(obj.get(key)));
		}
		return map;
	}

	private ArrayList<Object> parseArray(JSONArray array) throws JSONException {
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(parseValue(array.get(i)));
		}
		return list;
	}

	private Object parseValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return parseObject((JSONObject) value);
		} else if (value instanceof JSONArray) {
			return parseArray((JSONArray) value);
		} else if (value == JSONObject.NULL) {
			return null;
		}
		return value;
	}
}
