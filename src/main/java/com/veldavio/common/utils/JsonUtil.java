/*
 * Converts between JSON text and Java objects through one shared ObjectMapper. Each of the three
 * readers builds a Jackson JavaType for its target shape and passes it to read, so parsing and
 * failure handling live in one place.
 */
package com.veldavio.common.utils;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Jackson conversions. A text that does not parse gives null (logged); fields the class does not
 * have are skipped.
 */
public class JsonUtil {

    private static final String TAG = "JsonUtil";
    /**
     * Built once and reused by every method, so its configuration applies to every read and write.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Returns null, after logging the cause, when Jackson cannot write the object.
     */
    public static String obj2json(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (IOException e) {
            Log.e(TAG, "obj2json failed", e);
            return null;
        }
    }

    public static <T> T json2obj(String json, Class<T> clazz) {
        return read(json, MAPPER.getTypeFactory().constructType(clazz));
    }

    public static <T> List<T> json2list(String json, Class<T> clazz) {
        return read(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
    }

    /**
     * A JSON object whose values are arrays of clazz, e.g. {"21":[{...}],"22":[]}.
     */
    public static <T> Map<String, List<T>> json2mapWithList(String json, Class<T> clazz) {
        JavaType listType = MAPPER.getTypeFactory().constructCollectionType(List.class, clazz);
        // Keys are read as strings, and each value must be a JSON array whose elements map to
        // clazz.
        return read(json, MAPPER.getTypeFactory().constructMapType(Map.class,
                MAPPER.getTypeFactory().constructType(String.class), listType));
    }

    /**
     * Any IOException, including malformed text, is caught here, so callers check the result for
     * null instead of catching.
     */
    private static <T> T read(String json, JavaType type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            Log.e(TAG, "json parse failed: " + json, e);
            return null;
        }
    }
}
