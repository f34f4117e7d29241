/*
 * Provides word-array arithmetic for BigNumber: cached powers, row scaling and full
 * multiplication. multiplyImpl puts the longer operand first. If the shorter one has fewer than 63
 * digits it uses schoolbook or squaring loops, which build a 32-bit digit array through
 * multiplyAdd and multiplyRow. Otherwise it splits both operands and recurses Karatsuba-style.
 * multiplyAdd treats each int as unsigned and returns a 64-bit value whose low half is the digit
 * and whose high half is the carry.
 */
package com.bridelin.math;

final class BigNumberMath {

    /**
     * 10^9 is the largest power of ten below 2^31, so this table fits in int.
     */
    static final int[] powersOf10 = new int[] {1, 10, 100,
            1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000};

    /**
     * 5^13 = 1220703125 is the largest power of five below 2^31, since 5^14 = 6103515625.
     */
    static final int[] powersOf5 = new int[] {1, 5, 25, 125,
            625, 3125, 15625, 78125, 390625, 1953125, 9765625, 48828125,
            244140625, 1220703125};

    /**
     * Cached {@code BigNumber} values; entry i (for i up to 18) equals 5^i shifted left by i.
     */
    static final BigNumber[] powersOf2Cache = new BigNumber[32];

    /**
     * {@code BigNumber} constants equal to 5^i.
     */
    static final BigNumber[] powersOf5Cache = new BigNumber[32];

    /* Initialize the caches */
    static {
        int i;
        long fivePow = 1;
        // Each entry i is built from a long while possible: 5^i << i equals 10^i. 10^18 still fits
        // in a long, but 10^19 would overflow, which is why this loop stops at 18.
        for (i = 0; i <= 18; i++) {
            powersOf5Cache[i] = BigNumber.valueOf(fivePow);
            powersOf2Cache[i] = BigNumber.valueOf(fivePow << i);
            fivePow *= 5;
        }
        // The remaining entries up to 31 are built by BigNumber multiplication: times 5 for
        // powersOf5Cache and times 10 (entry 1) for powersOf2Cache.
        for (; i < powersOf2Cache.length; i++) {
            powersOf5Cache[i] = powersOf5Cache[i - 1]
                    .multiply(powersOf5Cache[1]);
            powersOf2Cache[i] = powersOf2Cache[i - 1].multiply(powersOf2Cache[1]);
        }
    }

    static BigNumber multiply(BigNumber x, BigNumber y) {
        return multiplyImpl(x, y);
    }

    private static BigNumber multiplyImpl(BigNumber x, BigNumber y) {
        BigNumber result = null;
        // Swap x and y so |x| >= |y|
        if (y.length > x.length) {
            BigNumber temp = x;
            x = y;
            y = temp;
        }
        if (y.length < 63) { // school multiplication is used
            int sign = x.sign != y.sign ? -1 : 1;
            // Both operands have a single digit, so the result has at most two
            if (x.length + y.length == 2) {
                // At most (2^32−1)^2 < 2^64, so the product fits in the unsigned long. v_high is
                // nonzero only when it spills into a second digit.
                long value = multiplyAdd(x.digits[0], y.digits[0], 0, 0);
                int v_low = (int)value;
                int v_high = (int)(value >>> 32);
                if (v_high == 0) {
                    result = new BigNumber(sign, v_low);
                } else {
                    result = new BigNumber(sign, 2, new int[] {v_low, v_high});
                }
            } else {
                int[] a = x.digits;
                int[] b = y.digits;
                // The product of an n-digit and an m-digit number has at most n+m digits, so r is
                // never too small.
                int size = x.length + y.length;
                int[] r = new int[size];
                if (x.length != 0 && y.length != 0) {
                    if (x.length == 1) {
                        // A single-digit operand needs just one row pass. The returned carry
                        // becomes the top digit.
                        r[y.length] = multiplyRow(r, b, y.length, a[0]);
                    } else if (y.length == 1) {
                        r[x.length] = multiplyRow(r, a, x.length, b[0]);
                    } else if (a == b && x.length == y.length) {
                        // Squaring
                        int carry = 0;
                        // First pass: add each cross product a[i]*a[j] with j > i once. The
                        // doubling below accounts for the symmetric a[j]*a[i].
                        for (int i = 0; i < x.length; i++) {
                            carry = 0;
                            for (int j = i + 1; j < x.length; j++) {
                                long v = multiplyAdd(a[i], a[j], r[i + j], carry);
                                r[i + j] = (int)v;
                                carry = (int)(v >>> 32);
                            }
                            r[i + x.length] = carry;
                        }
                        // Multiply *2
                        int v = 0;
                        int b_i = 0;
                        // Shifts the whole 2n-digit array left by one bit. b_i carries each
                        // digit's top bit into the next digit.
                        for (int i = 0; i < (x.length << 1); i++) {
                            v = r[i];
                            r[i] = b_i | (v << 1);
                            b_i = v >>> 31;
                        }
                        if (b_i != 0) {
                            r[x.length << 1] = b_i;
                        }
                        // Add the diagonal
                        int i = 0, j = 0;
                        // Adds the squares a[i]^2 at positions 2i and 2i+1. carry starts at 0,
                        // because the last outer pass above ran no inner iterations.
                        while (i < x.length) {
                            long sum = multiplyAdd(a[i], a[i], r[j], carry);
                            r[j++] = (int)sum;
                            sum >>>= 32;
                            sum += (r[j] & 0xFFFFFFFFL);
                            r[j++] = (int)sum;
                            carry = (int)(sum >>> 32);
                            i++;
                        }
                    } else {
                        // General schoolbook case. Row i adds a[i]*b into r starting at r[i], and
                        // the row's final carry is stored at r[i + y.length].
                        for (int i = 0; i < x.length; i++) {
                            long carry = 0L;
                            long multiplicand = a[i];
                            for (int j = 0; j < y.length; j++) {
                                long v = multiplyAdd((int)multiplicand, b[j],
                                        r[i + j], (int)carry);
                                r[i + j] = (int)v;
                                carry = v >>> 32;
                            }
                            r[i + y.length] = (int)carry;
                        }
                    }
                }
                result = new BigNumber(sign, size, r);
                result.trim();
            }
        } else {
            /*
             * Karatsuba multiplication.
             */
            int DIV_2 =  (x.length & ~1) << 4;
            BigNumber x1 = x.high(DIV_2);
            BigNumber y1 = y.high(DIV_2);
            // By construction x = x1·2^DIV_2 + x0 and y = y1·2^DIV_2 + y0, whatever high returns.
            BigNumber x0 = x.subtract(x1.shiftLeft(DIV_2));
            BigNumber y0 = y.subtract(y1.shiftLeft(DIV_2));
            BigNumber h = multiplyImpl(x1, y1);
            BigNumber l = multiplyImpl(x0, y0);
            // (x1−x0)(y0−y1) + h + l = x1·y0 + x0·y1. Three recursive products therefore replace
            // four.
            BigNumber m = multiplyImpl(x1.subtract(x0), y0.subtract(y1));
            m = m.add(h);
            m = m.add(l);
            m = m.shiftLeft(DIV_2);
            h = h.shiftLeft(DIV_2 << 1);
            // result = h·2^(2·DIV_2) + m·2^DIV_2 + l.
            result = h.add(m);
            result = result.add(l);
        }
        return result;
    }

    /**
     * Writes r[0..n−1] = low digits of a·b and returns the final carry, which the caller stores at
     * r[n]. Example: a = {0xFFFFFFFF}, b = 2 gives r[0] = 0xFFFFFFFE and returns 1.
     */
    private static int multiplyRow(int[] r, int[] a, int n, int b) {
        long carry = 0;
        for (int i = 0; i < n; i++) {
            long v = multiplyAdd(a[i], b, (int)carry, 0);
            r[i] = (int)v;
            carry = v >>> 32;
        }
        return (int)carry;
    }

    static int scaleInPlace(int[] a, int size, int factor) {
        // Passing a as both source and target works because each a[i] is read before r[i] is
        // overwritten in the same iteration.
        return multiplyRow(a, a, size, factor);
    }

    /**
     * Returns (a*b+c+d) considering the unsigned value of integers.
     * @param a must be an unsigned integer.
     * @param b must be an unsigned integer.
     * @param c must be an unsigned integer.
     * @param d must be an unsigned integer.
     * @return (a*b+c+d)
     */
    static long multiplyAdd(int a, int b, int c, int d) {
        // The largest possible result is (2^32−1)^2 + 2·(2^32−1) = 2^64 − 1, so the unsigned sum
        // never overflows 64 bits.
        return (((a & 0xFFFFFFFFL) * (b & 0xFFFFFFFFL))
                + (c & 0xFFFFFFFFL)) + (d & 0xFFFFFFFFL);
    }
}
