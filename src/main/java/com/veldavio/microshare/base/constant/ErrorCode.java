/*
 * Maps the server's string error codes to the string resource ids of the messages shown to the
 * user. Codes starting with 1 cover server, account and verification-code errors, and codes
 * starting with 2 cover devices and alarms.
 */
package com.veldavio.microshare.base.constant;

import com.veldavio.microshare.R;

/**
 * The error codes the server puts in a reply's "errorCode", and the message shown for each.
 */
public class ErrorCode {

    /**
     * Codes are kept as strings because CommonResult carries errorCode as a String.
     */
    public static final String SERVER_ERROR = "10000";
    public static final String PARAM_ERROR = "10001";
    public static final String TOKEN_INVALID = "10002";
    public static final String ACCOUNT_NOT_EXIST = "10003";
    public static final String PASSWORD_WRONG = "10004";
    public static final String ACCOUNT_EXISTS = "10005";
    public static final String VALIDATE_CODE_WRONG = "10006";
    public static final String VALIDATE_CODE_EXPIRED = "10007";
    public static final String OLD_PASSWORD_WRONG = "10008";
    public static final String DEVICE_NOT_EXIST = "20001";
    public static final String DEVICE_ALREADY_BOUND = "20002";
    public static final String DEVICE_NO_PERMISSION = "20003";
    public static final String ALARM_NOT_EXIST = "20004";

    /**
     * String resource for a server error code; a code not listed (or none) gives the general
     * message.
     */
    public static int getErrorCodeRes(String code) {
        // This check is needed because a switch on a null String throws NullPointerException.
        if (code == null) {
            return R.string.error_unknown;
        }
        // The switch compares with String.equals, so a code must match exactly: "10002" maps to
        // the token message, while " 10002" or "010002" falls to the default.
        switch (code) {
            case SERVER_ERROR:
                return R.string.error_server;
            case PARAM_ERROR:
                return R.string.error_param;
            case TOKEN_INVALID:
                return R.string.error_token_invalid;
            case ACCOUNT_NOT_EXIST:
                return R.string.error_account_not_exist;
            case PASSWORD_WRONG:
                return R.string.error_password_wrong;
            case ACCOUNT_EXISTS:
                return R.string.error_account_exists;
            case VALIDATE_CODE_WRONG:
                return R.string.error_validate_code_wrong;
            case VALIDATE_CODE_EXPIRED:
                return R.string.error_validate_code_expired;
            case OLD_PASSWORD_WRONG:
                return R.string.error_old_password_wrong;
            case DEVICE_NOT_EXIST:
                return R.string.error_device_not_exist;
            case DEVICE_ALREADY_BOUND:
                return R.string.error_device_already_bound;
            case DEVICE_NO_PERMISSION:
                return R.string.error_device_no_permission;
            case ALARM_NOT_EXIST:
                return R.string.error_alarm_not_exist;
            default:
                return R.string.error_unknown;
        }
    }
}
