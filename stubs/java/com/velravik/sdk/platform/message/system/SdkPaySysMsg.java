/* Stand-in for the platform SDK's data class (outside code, not available): a system message about a cloud subscription payment. */
package com.velravik.sdk.platform.message.system;

public class SdkPaySysMsg extends SdkBaseSysMsg {

    public String deviceName;
    public String serviceName;
    public int trailTimeSize;
    public String trailTimeUnit;
    public String payDay;
    public String money;
}
