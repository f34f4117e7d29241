package com.bridelin.zenlaro.client.tools.json;

/**
 * A JSON text that does not parse, or a value that is missing or of another type.
 */
public final class JsonException extends Exception {

    public JsonException(String message) {
        super(message);
    }
}
