package com.u8.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the U8 host framework: the developer's SDK parameters.
 */
public class SDKParams {

    private final Map<String, String> values = new HashMap<>();

    public SDKParams put(String key, String value) {
        values.put(key, value);
        return this;
    }

    public int getInt(String key) {
        String value = values.get(key);
        return value == null ? 0 : Integer.parseInt(value);
    }
}
