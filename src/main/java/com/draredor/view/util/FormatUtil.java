/*
 * Turns numbers into display text: byte counts with a binary unit suffix, locale-grouped integers,
 * percentages from fractions or from values already in percent, and decimals cut to a fixed number
 * of places. main times toFixed and percentFormat over many random values.
 */
package com.draredor.view.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FormatUtil {

    public final static String[] units = {"B", "KB", "MB", "GB", "TB"};
    /**
     * Uses the default locale, so grouping separators follow it.
     */
    public final static NumberFormat decimal = NumberFormat.getInstance();

    public static String sizeToByte(long size) {
        if (size <= 0) {
            // Zero and negative sizes both give "0", with no unit.
            return "0";
        }
        // Unit index is the base-1024 log, truncated and capped at the last unit: 1536 gives 1, so the result is "1.5KB".
        int position = (int) (Math.log10(size) / Math.log10(1024));
        position = Math.min(position, units.length - 1);
        return new java.text.DecimalFormat("#,##0.#").format(size / Math.pow(1024, position)) + units[position];
    }

    public static String format(int value) {
        return decimal.format(value);
    }

    public static String percentFormat(double value) {
        return percentFormat(value, 1);
    }

    public static String percentFormat(double value, int fractionDigits) {
        // The % pattern multiplies by 100, and the fraction-digit calls override the pattern's
        // ".##". For example 0.1234 with one digit gives "12.3%".
        DecimalFormat df = new DecimalFormat("#.##%");
        df.setMinimumFractionDigits(fractionDigits);
        df.setMaximumFractionDigits(fractionDigits);
        return df.format(value);
    }

    public static String toPercentFormat(double value) {
        // The value is not scaled here, so 12.34 gives "12.3%".
        return new java.text.DecimalFormat("#,##0.#").format(value) + "%";
    }

    public static float toFixed(double value, int size) {
        // Truncates rather than rounds: 0.129 with size 2 becomes 12.9, then int 12, then 0.12.
        return (float) ((int) (value * Math.pow(10, size)) / Math.pow(10, size));
    }

    /**
     * 테스트용.
     *
     * @param args
     */
    public static void main(String[] args) {

        int testCount = 100000;

        long step1stime = System.currentTimeMillis();
        for (int i = 0; i < testCount; i++) {
            System.out.println(toFixed(Math.random(), 2));
        }
        // Each timing includes the println calls, not just the formatting.
        long step1etime = System.currentTimeMillis();

        for (int i = 0; i < testCount; i++) {
            System.out.println(percentFormat(Math.random(), 2));
        }

        long step2etime = System.currentTimeMillis();

        System.out.println("step1수행시간은  " + (step1etime - step1stime) + " 입니다.");
        System.out.println("step2수행시간은  " + (step2etime - step1etime) + " 입니다.");
    }
}
