/*
 * Converts JSON arrays and delimited strings into Java arrays of String, int, short or byte, and
 * measures the time of day of a timestamp. The JSONArray and split-string converters size the
 * result first and fill it in index order inside one try block. A bad element therefore ends the
 * loop, logs a warning through LogUtil and returns the array with that element and all later ones
 * left at null or 0. The String[] converter has no such guard and lets NumberFormatException reach
 * the caller.
 */
package com.draredor.view.template;

import com.draredor.view.LogUtil;

import java.util.Calendar;

import org.json.JSONArray;

public class TemplateTypeUtil {

    public static String[] getStringList(JSONArray list) {
        int size = list.length();
        String[] value = new String[size];
        try {
            for (int i = 0; i < size; i++) {
                value[i] = list.getString(i);
            }
        } catch (Exception e) {
            LogUtil.warn(e);
        }
        return value;
    }

    public static int[] getIntList(JSONArray list) {
        int size = list.length();
        int[] value = new int[size];

        try {
            for (int i = 0; i < size; i++) {
                value[i] = list.getInt(i);
            }
        } catch (Exception e) {
            LogUtil.warn(e);
        }
        return value;
    }

    public static int[] getIntList(String list, String pattern) {
        // pattern is a regular expression for String.split, and trailing empty parts are dropped.
        // An empty input yields one empty part, which fails to parse and leaves the result [0].
        String[] parts = list.split(pattern);
        int[] value = new int[parts.length];

        try {
            int len = parts.length;
            for (int i = 0; i < len; i++) {
                value[i] = Integer.parseInt(parts[i]);
            }
        } catch (Exception e) {
            LogUtil.warn(e);
        }
        return value;
    }

    public static short[] getShortList(JSONArray list) {
        int size = list.length();
        short[] value = new short[size];

        try {
            for (int i = 0; i < size; i++) {
                // The cast keeps the low 16 bits, so 70000 becomes 4464.
                value[i] = (short) list.getInt(i);
            }
        } catch (Exception e) {
            LogUtil.warn(e);
        }
        return value;
    }

    public static byte[] getByteList(JSONArray list) {
        int size = list.length();
        byte[] value = new byte[size];

        try {
            for (int i = 0; i < size; i++) {
                // String elements are parsed as base-10 bytes, so "200" is out of range and stops
                // the loop. Numbers are cast and keep the low 8 bits, so 300 becomes 44.
                if (list.get(i) instanceof String) {
                    value[i] = Byte.parseByte(list.optString(i, "0"), 10);
                } else {
                    value[i] = (byte) list.getInt(i);
                }
            }
        } catch (Exception e) {
            LogUtil.warn(e);
        }
        return value;
    }

    /**
     * Milliseconds since local midnight of the given time; 01:30:00 gives 5400000.
     */
    @Deprecated
    public static long getTimeInDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.clear(Calendar.MINUTE);
        day.clear(Calendar.SECOND);
        day.clear(Calendar.MILLISECOND);

        return calendar.getTimeInMillis() - day.getTimeInMillis();
    }

    public static int[] getIntList(String[] arr) {
        int[] list = new int[arr.length];

        int len = list.length;
        for (int i = 0; i < len; i++) {
            list[i] = Integer.parseInt(arr[i]);
        }

        return list;
    }

}
