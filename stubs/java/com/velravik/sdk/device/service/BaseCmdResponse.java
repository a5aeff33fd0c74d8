/* Stand-in for the platform device SDK's command acknowledgement (outside code, not available): the code the
 * SDK returns once a command has been handed to the device (0 = delivered). */
package com.velravik.sdk.device.service;

public class BaseCmdResponse {
    private int code;

    public BaseCmdResponse(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
