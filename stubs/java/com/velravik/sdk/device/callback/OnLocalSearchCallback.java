/* Stand-in for the platform device SDK's LAN search listener (outside code, not available): told of each
 * device that answers a local search, on the SDK's own thread. */
package com.velravik.sdk.device.callback;

import com.velravik.sdk.device.bean.LocalDevice;

public interface OnLocalSearchCallback {
    void onDeviceSearched(int errCode, LocalDevice device);
}
