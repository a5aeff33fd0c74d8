/* Stand-in for the platform SDK's constant (outside code, not available): the API version the SDK is built for. */
package com.velravik.sdk.platform.constant.base;

public enum ApiType {
    DEFAULT(1);

    private final int num;

    ApiType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
