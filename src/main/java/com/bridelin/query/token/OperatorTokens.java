/*
 * Pure lookup predicates that report whether a byte token code belongs to a fixed set; none keeps
 * state. The sets overlap: 36 and 37 count as like, word and clause-keyword codes, and 16 is both
 * a like code and a clause-keyword code.
 */
package com.bridelin.query.token;

/**
 * Classifies operator token codes.
 */
public final class OperatorTokens {

    public static boolean isRelational(byte token) {
        boolean value;
        switch(token) {
            case 2:
            case 7:
            case 14:
                value = true;
                break;
            default:
                value = false;
        }
        return value;
    }

    /**
     * True only for codes 9, 16, 36 and 37; every word-operator code is also a like code.
     */
    public static boolean isLikeOperator(byte token) {
        boolean result;
        switch(token) {
            case 9:
            case 16:
            case 36:
            case 37:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    public static boolean isWordOperator(byte token) {
        boolean result;
        switch(token) {
            case 36:
            case 37:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    public static boolean isClauseKeyword(byte token) {
        boolean result;
        switch(token) {
            case 6:
            case 13:
            case 16:
            case 17:
            case 18:
            case 37:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    public static boolean isAggregate(byte token) {
        boolean result;
        switch(token) {
            case 50:
            case 51:
            case 52:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * True for codes 13 and 7; 7 is also accepted by isRelational and 13 by isClauseKeyword.
     */
    public static boolean isNegated(byte token) {
        return token == 13 || token == 7;
    }
}
