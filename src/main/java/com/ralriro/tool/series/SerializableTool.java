package com.ralriro.tool.series;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Type;

/**
 * Turns objects into text and back, for request parameters, the local caches and saved screen
 * state. The text is JSON written and read by fastjson; a String is taken as it is both ways, so
 * a cached "0" reads back as "0".
 */
public class SerializableTool {

	/**
	 * The object as JSON text; a String unchanged; null for null.
	 */
	public static String serialize(Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof String) {
			return (String) obj;
		}
		return JSON.toJSONString(obj);
	}

	/**
	 * Reads text written by serialize back as an object of clazz. Null for blank text or text that
	 * is not a clazz.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T deserialize(String str, Class<?> clazz) {
		if (str == null || clazz == null) {
			return null;
		}
		if (clazz == String.class) {
			return (T) str;
		}
		if (str.trim().length() == 0) {
			return null;
		}
		try {
			return (T) JSON.parseObject(str, clazz);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Reads text back as the given type. A plain class with a JSON array gives a list of that
	 * class (deserializeList(json, UserDTO.class) is a List&lt;UserDTO&gt;); a parameterised type
	 * such as List&lt;RedPoint&gt; is read as that type; a plain class with anything else is read as
	 * deserialize does. Null for blank text or text that is not of the type.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T deserializeList(String str, Type type) {
		if (str == null || type == null) {
			return null;
		}
		if (type instanceof Class) {
			Class<?> clazz = (Class<?>) type;
			if (clazz != String.class && str.trim().startsWith("[")) {
				try {
					return (T) JSON.parseArray(str, clazz);
				} catch (RuntimeException e) {
					return null;
				}
			}
			return deserialize(str, clazz);
		}
		if (str.trim().length() == 0) {
			return null;
		}
		try {
			return (T) JSON.parseObject(str, type);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
