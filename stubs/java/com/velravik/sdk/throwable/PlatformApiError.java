/* Stand-in for the platform SDK's error (outside code, not available): a failure the platform (here the
 * stand-in cloud, stub.cloud.CloudStore) answered, with its error code and a description. */
package com.velravik.sdk.throwable;

public class PlatformApiError extends RuntimeException {

    private final int platformErrorCode;
    private final String errorDescription;

    public PlatformApiError(int platformErrorCode, String errorDescription) {
        super(errorDescription);
        this.platformErrorCode = platformErrorCode;
        this.errorDescription = errorDescription;
    }

    public int getPlatformErrorCode() {
        return platformErrorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
