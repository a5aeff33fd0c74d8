/*
 * Checked exception carrying a detail message and, optionally, the underlying cause that triggered
 * it.
 */
package com.veldavio.common.exception;

public class NetworkTimeoutException extends Exception {
	
	public NetworkTimeoutException(String detailMessage) {
		super(detailMessage);
	}

	public NetworkTimeoutException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
}
