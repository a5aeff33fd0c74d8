package com.veldavio.common.exception;

/**
 * Thrown before a request when the device has no network connection. Checked, so callers must
 * catch or declare it.
 */
public class NoNetworkException extends Exception {

    public NoNetworkException(String detailMessage) {
        super(detailMessage);
    }
}
