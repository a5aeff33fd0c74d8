/* Stand-in for the platform SDK's constant (outside code, not available). */
package com.velravik.sdk.platform.constant.cloud;

public enum ServiceRecordType {
    ALERT_RECORD
}
