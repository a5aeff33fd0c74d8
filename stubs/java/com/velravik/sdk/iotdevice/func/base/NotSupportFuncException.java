/* Stand-in for the platform SDK's error (outside code, not available): the device has no such function. */
package com.velravik.sdk.iotdevice.func.base;

public class NotSupportFuncException extends Exception {

    public NotSupportFuncException(String message) {
        super(message);
    }
}
