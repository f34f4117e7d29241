package com.bridelin.json;

/**
 * Exception indicating some error from JSON parser.
 */
public final class JsonException extends RuntimeException {
    
    /**
     * Unchecked, so callers of the parser need not declare it.
     */
    public JsonException(String message) {
        super(message);
    }
    
}
