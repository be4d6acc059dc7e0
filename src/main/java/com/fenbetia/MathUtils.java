package com.fenbetia;

import java.util.List;

/** Arithmetic helpers. */
public final class MathUtils {
    private MathUtils() {
    }

    /** Returns the number of bits needed to write {@code n}. */
    public static int bitsFor(int n) {
        return 32 - Integer.numberOfLeadingZeros(n);
    }

    /** Returns {@code a / b} rounded up, for non-negative {@code a} and positive {@code b}. */
    public static int divideRoundUp(int a, int b) {
        return (a + b - 1) / b;
    }

    /** Returns the sample variance of the values. */
    public static double variance(List<Integer> values) {
        double mean = 0;
        for (int v : values) {
            mean += v;
        }
        mean /= values.size();
        double sum = 0;
        for (int v : values) {
            sum += (v - mean) * (v - mean);
        }
        return sum / (values.size() - 1);
    }
}
