/*
 * Stand-in for the relocated Gson's JsonSyntaxException: unchecked, wraps the real Gson's parse error.
 */
package com.google.yytjson;

public class JsonSyntaxException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public JsonSyntaxException(Throwable cause) {
		super(cause);
	}
}
