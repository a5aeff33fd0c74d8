/*
 * Checks how ErrorCode.getErrorCodeRes maps a server's string error code to a string resource id.
 * It runs as plain JUnit without Robolectric, because it only compares R constants.
 */
package com.veldavio.microshare.base.constant;

import static org.junit.Assert.assertEquals;

import com.veldavio.microshare.R;

import org.junit.Test;

public class ErrorCodeTest {

    /** Each code the server sends has its own message; an unknown code or none gives the general one. */
    @Test
    public void serverCodesGetTheirMessagesAndOthersTheGeneralOne() {
        assertEquals(R.string.error_password_wrong, ErrorCode.getErrorCodeRes("10004"));
        assertEquals(R.string.error_account_exists, ErrorCode.getErrorCodeRes("10005"));
        assertEquals(R.string.error_validate_code_wrong, ErrorCode.getErrorCodeRes("10006"));
        assertEquals(R.string.error_old_password_wrong, ErrorCode.getErrorCodeRes("10008"));
        assertEquals(R.string.error_token_invalid, ErrorCode.getErrorCodeRes("10002"));
        assertEquals(R.string.error_device_not_exist, ErrorCode.getErrorCodeRes("20001"));
        // A well-formed code that has no mapping and a null code both fall back to error_unknown,
        // so the lookup has to accept null without throwing.
        assertEquals(R.string.error_unknown, ErrorCode.getErrorCodeRes("99999"));
        assertEquals(R.string.error_unknown, ErrorCode.getErrorCodeRes(null));
    }
}
