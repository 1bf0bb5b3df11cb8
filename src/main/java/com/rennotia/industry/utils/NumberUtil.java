package com.rennotia.industry.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class NumberUtil {

    private NumberUtil() {
    }

    /**
     * Rounds half up to the given number of decimals.
     */
    public static float setScale(float value, int scale) {
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }
}
