/* Stand-in for the platform SDK's HTTP client factory (outside code, not available): one shared okhttp3
 * client per kind. */
package com.velravik.sdk.http.okhttp.okhttpclient;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpClientFactory {

    private static final Map<OkHttpClientType, OkHttpClient> CLIENTS = new EnumMap<>(OkHttpClientType.class);

    public static synchronized OkHttpClient createClient(OkHttpClientType type) {
        OkHttpClient client = CLIENTS.get(type);
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            CLIENTS.put(type, client);
        }
        return client;
    }
}
