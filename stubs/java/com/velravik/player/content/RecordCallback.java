/* Stand-in for the video player SDK's audio capture callback (outside code, not available): receives the
 * microphone audio (16-bit PCM) recorded to be sent to a device. */
package com.velravik.player.content;

import com.velravik.sdk.platform.entity.device.Device;

public interface RecordCallback {

    void onRecordData(Device device, byte[] data, int length);
}
