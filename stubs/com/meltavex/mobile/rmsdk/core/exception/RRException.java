/*
 * Stand-in for the social-network SDK's exception (a sign-in and share service that is not rebuilt here).
 */
package com.meltavex.mobile.rmsdk.core.exception;

public class RRException extends Exception {
	private static final long serialVersionUID = 1L;

	public RRException(String message) {
		super(message);
	}
}
