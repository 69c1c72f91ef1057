/*
 * Gson type adapter that maps a JSON null to an empty string when reading and writes an empty
 * string in place of a Java null, so string values never come out null in either direction. The
 * generic read and write hand off to readString and writeString.
 */
package com.belvenor.jqgamesdk.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class NullToEmptyStringAdapter extends TypeAdapter {

    public String readString(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return "";
        }
        return reader.nextString();
    }

    public void writeString(JsonWriter writer, String string) throws IOException {
        if (string == null) {
            writer.value("");
            return;
        }
        writer.value(string);

    }

    @Override
    public Object read(JsonReader in) throws IOException {
        return readString(in);
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeString(out, (String) value);
    }
}
