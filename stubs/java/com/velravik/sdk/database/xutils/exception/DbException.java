/* Stand-in for the platform SDK's bundled database library error (outside code, not available). */
package com.velravik.sdk.database.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
