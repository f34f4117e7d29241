package com.bridelin.util.types;

/**
 * Checks on an answer's attribute type (its answer code).
 */
public final class AttributeTypes {

    private AttributeTypes() {
    }

    /**
     * The attribute types whose answers offer answer items: the search list (6) and the suggest
     * fields (28, 29) that the text screen fills from the items.
     */
    public static boolean supportsItems(byte attributeType) {
        return attributeType == 6 || attributeType == 28 || attributeType == 29;
    }
}
