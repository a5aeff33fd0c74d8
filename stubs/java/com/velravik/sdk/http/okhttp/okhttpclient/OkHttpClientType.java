/* Stand-in for the platform SDK's HTTP client kinds (outside code, not available). */
package com.velravik.sdk.http.okhttp.okhttpclient;

public enum OkHttpClientType {
    DEFAULT
}
