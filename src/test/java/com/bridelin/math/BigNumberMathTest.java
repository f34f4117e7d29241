package com.bridelin.math;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.util.Random;
import org.junit.Test;

public class BigNumberMathTest {

    private static BigInteger random(Random random, int bits, boolean negative) {
        BigInteger value = new BigInteger(bits, random).setBit(bits - 1);
        return negative ? value.negate() : value;
    }

    @Test
    public void cachedPowersHoldTheirValues() {
        assertEquals(BigInteger.TEN.pow(18), BigNumberMath.powersOf2Cache[18].toBigInteger());
        assertEquals(BigInteger.TEN.pow(31), BigNumberMath.powersOf2Cache[31].toBigInteger());
        assertEquals(BigInteger.valueOf(5).pow(31), BigNumberMath.powersOf5Cache[31].toBigInteger());
    }

    @Test
    public void multipliesLikeBigInteger() {
        Random random = new Random(1);
        // single digits with a carry, schoolbook, one-digit operand, Karatsuba (64+ digits)
        int[][] sizes = {{32, 32}, {200, 150}, {1000, 20}, {4000, 2500}};
        for (int[] size : sizes) {
            BigInteger x = random(random, size[0], false);
            BigInteger y = random(random, size[1], true);
            assertEquals(x.multiply(y), BigNumber.of(x).multiply(BigNumber.of(y)).toBigInteger());
        }
        BigNumber square = BigNumber.of(random(random, 300, true));
        assertEquals(square.toBigInteger().pow(2), square.multiply(square).toBigInteger());
        assertEquals(BigInteger.ZERO, BigNumber.valueOf(0).multiply(square).toBigInteger());
    }
}
