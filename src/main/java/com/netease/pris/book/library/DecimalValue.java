/*
 * Pairs a value's source text with its parsed BigDecimal. parse returns null for null or
 * non-numeric text and strips trailing zeros, e.g. "2.50" gives 2.5 and "100" gives 1E+2.
 */
package com.netease.pris.book.library;

import java.math.BigDecimal;

public final class DecimalValue {
    public final String text;
    public final BigDecimal value;

    public static BigDecimal parse(String text) {
        BigDecimal value = null;
        if (text != null) {
            try {
                value = new BigDecimal(text).stripTrailingZeros();
            } catch (NumberFormatException e) {
            }
        }
        return value;
    }

    public DecimalValue(String text, BigDecimal value) {
        this.text = text;
        this.value = value;
    }
}
