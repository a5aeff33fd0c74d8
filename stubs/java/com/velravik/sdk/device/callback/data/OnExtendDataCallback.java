/* Stand-in for the platform device SDK's extend-data listener (outside code, not available): receives the
 * bytes a device sends back on the extend-data channel, on the SDK's own thread. */
package com.velravik.sdk.device.callback.data;

import com.velravik.sdk.device.constant.MsgType;

public interface OnExtendDataCallback {
    void onRecieve(String deviceId, MsgType msgType, byte[] data);
}
