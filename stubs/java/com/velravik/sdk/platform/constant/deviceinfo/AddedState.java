/* Stand-in for the platform SDK's constant (outside code, not available). A device found on the LAN starts as 0. */
package com.velravik.sdk.platform.constant.deviceinfo;

public enum AddedState {
    NOT_ADDED(0), SELF_ADDED(1), OTHER_ADDED(2);

    private final int num;

    AddedState(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public static AddedState getAddedState(int num) {
        for (AddedState state : values()) {
            if (state.num == num) {
                return state;
            }
        }
        return null;
    }
}
