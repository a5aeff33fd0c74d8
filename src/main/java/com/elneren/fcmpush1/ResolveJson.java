/*
 * Turns the app's google-services.json asset into a map of four Firebase settings: ApiKey,
 * ApplicationId, DatabaseUrl and GcmSenderId. readAsset loads the whole asset as UTF-8 text.
 * resolve parses that text and picks the values from the first client entry and from project_info.
 * Any read or parse failure empties the map, so callers get either all four keys or none.
 */
package com.elneren.fcmpush1;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads the Firebase settings from the app's assets/google-services.json (the file the Firebase
 * console gives). No file, or one that does not parse, gives an empty map.
 */
public class ResolveJson {
    private static final String TAG = "ResolveJson";
    private static final String FILE_NAME = "google-services.json";

    public static HashMap<String, String> resolve(Context context) {
        HashMap<String, String> params = new HashMap<>();
        // A null context gives an empty map without logging anything.
        if (context == null) {
            return params;
        }
        try {
            JSONObject json = new JSONObject(readAsset(context));
            JSONObject project = json.getJSONObject("project_info");
            // Only client index 0 is read, so when the file lists several apps the later entries
            // are ignored.
            JSONObject client = json.getJSONArray("client").getJSONObject(0);
            params.put("ApiKey", client.getJSONArray("api_key").getJSONObject(0).getString("current_key"));
            params.put("ApplicationId", client.getJSONObject("client_info").getString("mobilesdk_app_id"));
            // When firebase_url is absent, optString stores null under DatabaseUrl instead of
            // failing the whole parse.
            params.put("DatabaseUrl", project.optString("firebase_url", null));
            params.put("GcmSenderId", project.getString("project_number"));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "no usable " + FILE_NAME, e);
            // Clearing drops keys put before the failing step, for example ApiKey when
            // project_number turns out to be missing.
            params.clear();
        }
        return params;
    }

    private static String readAsset(Context context) throws IOException {
        InputStream in = context.getAssets().open(FILE_NAME);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
