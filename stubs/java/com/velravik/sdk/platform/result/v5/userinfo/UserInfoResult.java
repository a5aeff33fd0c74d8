/* Stand-in for the platform SDK's result class (outside code, not available): reply to looking an account up; it comes only when the account exists; the app reads nothing from it. */
package com.velravik.sdk.platform.result.v5.userinfo;

public class UserInfoResult {
}
