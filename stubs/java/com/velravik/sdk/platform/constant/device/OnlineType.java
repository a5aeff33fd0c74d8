/* Stand-in for the platform SDK's constant (outside code, not available). Lists sort devices with a higher number first. */
package com.velravik.sdk.platform.constant.device;

public enum OnlineType {
    OTHER(0), OFFLINE(1), SUSPEND(2), ONLINE(3);

    private final int num;

    OnlineType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
