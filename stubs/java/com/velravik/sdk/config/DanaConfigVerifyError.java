/* Stand-in for the platform SDK's configuration error (outside code, not available): the app's manifest
 * lacks a configuration value the SDK needs. */
package com.velravik.sdk.config;

public class DanaConfigVerifyError extends Exception {

    public DanaConfigVerifyError(String message) {
        super(message);
    }
}
