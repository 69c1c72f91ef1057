package com.belvenor.jqgamesdk.utils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Reads and writes every String through NullToEmptyStringAdapter, so a null String becomes "".
 */
public class StringNullAdapterFactory<T> implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <V> TypeAdapter<V> create(Gson gson, TypeToken<V> type) {
        return type.getRawType() == String.class ? (TypeAdapter<V>) new NullToEmptyStringAdapter() : null;
    }
}
