package com.galvano.platform.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;

public class JoypleUtil {
    /** A log tag prefix for a class; callers append their text to it. */
    public static String GetClassTagName(Class<?> clazz) {
        return "[" + clazz.getSimpleName() + "] ";
    }

    /** The amount with the currency's fraction digits (two when the currency is unknown). */
    public static String formatPrice(double price, String currencyCode) {
        int digits = 2;
        try {
            digits = Math.max(Currency.getInstance(currencyCode).getDefaultFractionDigits(), 0);
        } catch (Exception ignored) {
        }
        return new BigDecimal(price).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }
}
