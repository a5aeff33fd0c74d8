/* Stand-in for the platform SDK's result class (outside code, not available): reply to checking a verification code; the app reads nothing from it. */
package com.velravik.sdk.platform.result.v5.userreg;

public class VerifyUserNameResult {
}
