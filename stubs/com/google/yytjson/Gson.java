/*
 * Stand-in for the relocated Gson copy the app was built with (package com.google.yytjson):
 * it hands every call on to the real Gson (com.google.code.gson).
 */
package com.google.yytjson;

import java.lang.reflect.Type;

public class Gson {
	private final com.google.gson.Gson gson = new com.google.gson.Gson();

	public <T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException {
		try {
			return gson.fromJson(json, classOfT);
		} catch (com.google.gson.JsonParseException e) {
			throw new JsonSyntaxException(e);
		}
	}

	public <T> T fromJson(String json, Type typeOfT) throws JsonSyntaxException {
		try {
			return gson.fromJson(json, typeOfT);
		} catch (com.google.gson.JsonParseException e) {
			throw new JsonSyntaxException(e);
		}
	}

	public String toJson(Object src) {
		return gson.toJson(src);
	}

	public String toJson(Object src, Type typeOfSrc) {
		return gson.toJson(src, typeOfSrc);
	}
}
