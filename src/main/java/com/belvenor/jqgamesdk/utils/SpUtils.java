/*
 * A single shared store of settings in the private preferences file "jq_sdk", created from
 * SdkUtils' context when first needed.
 */
package com.belvenor.jqgamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    private static SpUtils instance;
    private final SharedPreferences preferences;

    private SpUtils(Context context) {
        preferences = context.getSharedPreferences("jq_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized SpUtils getInstance() {
        if (instance == null) {
            instance = new SpUtils(SdkUtils.getContext());
        }
        return instance;
    }

    public void put(String key, boolean value) {
        // apply() makes the new value visible to the getters at once and writes it to disk in the
        // background.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        // Gives defValue when the key is absent. A key stored under another type makes the read
        // throw ClassCastException.
        return preferences.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
