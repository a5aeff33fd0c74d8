/*
 * Unchecked exception that keeps its message in its own field, readable through getMsg.
 */
package com.veldavio.common.exception;

public class CustomerException extends RuntimeException {
	private String msg;
	public CustomerException() {

	}

	public CustomerException(String message) {
		super(message);
		msg = message;
	}

	public String getMsg() {
		return msg;
	}
}
