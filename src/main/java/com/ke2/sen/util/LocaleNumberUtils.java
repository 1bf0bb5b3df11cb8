package com.ke2.sen.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

public class LocaleNumberUtils {
    private LocaleNumberUtils() {}

    /**
     * 根据当前系统区域设置，把输入字符串解析为 float。
     * 支持："12.34"（英文）、"12,34"（西欧）、" 12,34 "（带空格）等。
     * 失败返回 0f
     */
    public static float parseFloat(String input) {
        // Null, empty and unparseable input all return 0f, which cannot be told apart from "0".
        if (TextUtils.isEmpty(input)) return 0f;
        String trimmed = input.trim();

        // 先用当前区域格式尝试
        // Without grouping, the other region's decimal mark stops the locale parser early, and only
        // input it reads to the end is taken: "12,34" goes on to the steps below in English, as
        // "12.34" does where ',' is the decimal mark.
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        format.setGroupingUsed(false);
        ParsePosition position = new ParsePosition(0);
        Number n = format.parse(trimmed, position);
        if (n != null && position.getIndex() == trimmed.length()) return n.floatValue();

        // 再尝试常用变体
        try {
            // Reached when the locale parser does not read the whole input.
            return Float.parseFloat(trimmed);
        } catch (NumberFormatException ignored) {
        }

        // 最后尝试把逗号转点
        try {
            String flipped = trimmed.replace(',', '.');
            return Float.parseFloat(flipped);
        } catch (NumberFormatException ignored) {
        }

        return 0f;
    }

    /**
     * 按当前区域格式化小数（比如保留 2 位）
     */
    public static String formatFloat(float value, int decimals) {
        // The default pattern groups digits and rounds half-even. In English, 1234.125f with 2
        // decimals gives "1,234.12". The output therefore may not read back through
        // parseFloatFromCsv.
        DecimalFormat fmt = new DecimalFormat();
        fmt.setMinimumFractionDigits(decimals);
        fmt.setMaximumFractionDigits(decimals);
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.getDefault());
        fmt.setDecimalFormatSymbols(dfs);
        return fmt.format(value);
    }

    /**
     * 按英文点格式解析 CSV 字段，空值时抛出 NumberFormatException
     */
    public static float parseFloatFromCsv(String csvField) throws NumberFormatException {
        // This method never uses the locale: "12,5" throws, unlike parseFloat.
        if (TextUtils.isEmpty(csvField)) throw new NumberFormatException("Empty value");
        String t = csvField.trim();
        return Float.parseFloat(t);
    }
}
