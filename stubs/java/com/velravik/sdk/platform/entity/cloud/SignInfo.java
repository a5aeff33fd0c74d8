/* Stand-in for the platform SDK's data class (outside code, not available): one signed name of a cloud object. */
package com.velravik.sdk.platform.entity.cloud;

public class SignInfo {

    private final int ret_code;
    private final String name;
    private final String sign;

    public SignInfo(int ret_code, String name, String sign) {
        this.ret_code = ret_code;
        this.name = name;
        this.sign = sign;
    }

    public int getRet_code() {
        return ret_code;
    }

    public String getName() {
        return name;
    }

    public String getSign() {
        return sign;
    }
}
