/* Stand-in for the platform SDK's result class (outside code, not available): reply to a login; the app reads nothing from it. */
package com.velravik.sdk.platform.result.v5.userlogin;

public class UserLoginResult {
}
