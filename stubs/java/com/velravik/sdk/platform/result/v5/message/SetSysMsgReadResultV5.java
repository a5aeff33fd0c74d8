/* Stand-in for the platform SDK's result class (outside code, not available): reply to marking a system message read; the app reads nothing from it. */
package com.velravik.sdk.platform.result.v5.message;

public class SetSysMsgReadResultV5 {
}
