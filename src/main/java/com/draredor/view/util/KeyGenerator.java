/*
 * Produces numeric keys from the current time: the year, then the day of the year plus 100, then
 * the HHMMSSSSS text, then an optional suffix. BEFORE_GEN_KEY keeps the last time part, and a key
 * is returned only when its time part is numerically greater. This keeps successive keys
 * increasing within one JVM.
 */
package com.draredor.view.util;

import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicReference;

import jennifer.enums.DateTimeFormatList;
import jennifer.util.DateConvertor;

public class KeyGenerator {

    private KeyGenerator() {
    }

    private static final AtomicReference<String> BEFORE_GEN_KEY = new AtomicReference<String>();

    public static String generatorKey() {
        return generatorKey("");
    }

    public static synchronized String generatorKey(String suffix) {
        StringBuilder generateKey = new StringBuilder();
        generateKey.append(calculateDate());
        boolean isValidationKey = false;
        if (BEFORE_GEN_KEY.get() == null || "".equals(BEFORE_GEN_KEY.get())) {
            isValidationKey = true;
        } else {
            // A time part equal to or below the previous one is rejected, for example two calls
            // that produce the same text.
            isValidationKey = (Long.valueOf(generateKey.toString()) > Long.valueOf(BEFORE_GEN_KEY.get()));
        }

        // The value is stored even when rejected, so a retry compares against it until the time
        // text moves forward.
        BEFORE_GEN_KEY.set(generateKey.toString());

        if (isValidationKey) {
            return generateKey.append(suffix).toString();
        } else {
            // Retries until the clock text grows. synchronized keeps concurrent callers from
            // reading and setting the previous value at the same time.
            return generatorKey(suffix);
        }
    }

    private static String calculateDate() {
        long yyyy = Integer.parseInt(DateConvertor.getDateFormat(DateTimeFormatList.YYYY));
        StringBuilder sb = new StringBuilder();
        // Adding 100 keeps the day part at three digits: day 5 gives 105 and day 365 gives 465.
        sb.append(yyyy).append(GregorianCalendar.getInstance().get(GregorianCalendar.DAY_OF_YEAR) + 100);
        sb.append(DateConvertor.getDateFormat(DateTimeFormatList.HHMMSSSSS));
        return sb.toString();
    }

    public static void main(String[] args) {
        System.out.println(Long.parseLong(generatorKey()));

    }
}
