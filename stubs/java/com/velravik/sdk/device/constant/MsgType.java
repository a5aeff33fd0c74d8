/* Stand-in for the platform device SDK's message-type constants (outside code, not available): the kind of
 * data a device sent, handed to OnExtendDataCallback with each reply. */
package com.velravik.sdk.device.constant;

public enum MsgType {
    /** Data a device sent back on the extend-data (CGI text) channel. */
    EXTEND_DATA
}
