/* Stand-in for the platform SDK's constant (outside code, not available). */
package com.velravik.sdk.platform.constant.countrycode;

public enum Language {
    CHINESE, ENGLISH
}
