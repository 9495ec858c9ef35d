/*
 * BigDecimal.valueOf works from the double's shortest decimal text, so 2.675 rounds to "2.68"
 * instead of following its binary value.
 */
package cn.rentero.quan.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class RoundUtil {
    /** The value as text with exactly that many decimal places, halves rounded up: 12.345 → "12.35". */
    public static String round(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).toPlainString();
    }
}
