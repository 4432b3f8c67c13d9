/*
 * Stand-in for the relocated Gson's TypeToken: captures the type argument of the anonymous
 * subclass, as the real Gson's TypeToken does.
 */
package com.google.yytjson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypeToken<T> {
	private final Type type;

	protected TypeToken() {
		type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	public Type getType() {
		return type;
	}
}
