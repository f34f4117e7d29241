package com.bridelin.math;

import java.math.BigInteger;

/**
 * An integer of any size: a sign (-1, 0 or 1) and the magnitude as 32-bit unsigned digits, least
 * significant first. Multiplication is BigNumberMath's; the other operations go through
 * java.math.BigInteger.
 */
final class BigNumber {

    static final BigNumber ZERO = new BigNumber(0, 0);

    static final BigNumber TWO = new BigNumber(1, 2);

    int sign;

    /** The number of digits in use. */
    int length;

    int[] digits;

    BigNumber(int sign, int value) {
        this(sign, 1, new int[] {value});
        trim();
    }

    BigNumber(int sign, int length, int[] digits) {
        this.sign = sign;
        this.length = length;
        this.digits = digits;
    }

    static BigNumber valueOf(long value) {
        return of(BigInteger.valueOf(value));
    }

    BigNumber multiply(BigNumber y) {
        if (sign == 0 || y.sign == 0) {
            return ZERO;
        }
        return BigNumberMath.multiply(this, y);
    }

    BigNumber add(BigNumber y) {
        return of(toBigInteger().add(y.toBigInteger()));
    }

    BigNumber subtract(BigNumber y) {
        return of(toBigInteger().subtract(y.toBigInteger()));
    }

    BigNumber shiftLeft(int bits) {
        return of(toBigInteger().shiftLeft(bits));
    }

    /** The part above the lowest bits: this shifted right by bits, rounded down. */
    BigNumber high(int bits) {
        return of(toBigInteger().shiftRight(bits));
    }

    /** Drops high zero digits; a zero magnitude gets sign 0. */
    void trim() {
        while (length > 1 && digits[length - 1] == 0) {
            length--;
        }
        if (length == 1 && digits[0] == 0) {
            sign = 0;
        }
    }

    BigInteger toBigInteger() {
        byte[] magnitude = new byte[length * 4];
        for (int i = 0; i < length; i++) {
            int digit = digits[i];
            int at = magnitude.length - 4 * i;
            magnitude[at - 1] = (byte) digit;
            magnitude[at - 2] = (byte) (digit >>> 8);
            magnitude[at - 3] = (byte) (digit >>> 16);
            magnitude[at - 4] = (byte) (digit >>> 24);
        }
        return new BigInteger(sign, magnitude);
    }

    static BigNumber of(BigInteger value) {
        BigInteger magnitude = value.abs();
        int length = Math.max(1, (magnitude.bitLength() + 31) >> 5);
        int[] digits = new int[length];
        for (int i = 0; i < length; i++) {
            digits[i] = magnitude.shiftRight(32 * i).intValue();
        }
        return new BigNumber(value.signum(), length, digits);
    }
}
