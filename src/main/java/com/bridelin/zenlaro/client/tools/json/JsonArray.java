package com.bridelin.zenlaro.client.tools.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON array: its values in order (objects and arrays as the platform's org.json types).
 */
public final class JsonArray {

    public final List<Object> values = new ArrayList<>();

    JsonArray(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            values.add(array.opt(i));
        }
    }

    /** The value at index, or null past the end. */
    public Object valueOrNull(int index) {
        return index >= 0 && index < values.size() ? values.get(index) : null;
    }

    public Object get(int index) throws JsonException {
        if (index < 0 || index >= values.size()) {
            throw new JsonException("JSONArray[" + index + "] not found.");
        }
        return values.get(index);
    }

    public JsonObject getObject(int index) throws JsonException {
        Object value = get(index);
        if (!(value instanceof JSONObject)) {
            throw new JsonException("JSONArray[" + index + "] is not a JSONObject.");
        }
        return new JsonObject((JSONObject) value);
    }
}
