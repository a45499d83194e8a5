/*
 * Shared time and default-count constants; each derived value chains from SECONDS_PER_MIN and
 * HOURS_PER_DAY, so all remain compile-time constants.
 */
package com.draredor.view.schedule;

public class DataDef {

    public static final int DEFULT_MEASURE_INTERVAL = 3;
    public static final int NCPUSTATES = 5;
    public static final int DEFAULT_NUMBER_OF_AGENTS = 53;

    public static final int DAYS_PER_YEAR = 365;
    public static final int HOURS_PER_DAY = 24;
    public static final int SECONDS_PER_MIN = 60;
    public static final int SECONDS_PER_5MIN = SECONDS_PER_MIN * 5;
    public static final int MILLIS_PER_MIN = DataDef.SECONDS_PER_MIN * 1000;
    public static final int MILLIS_PER_5MIN = SECONDS_PER_5MIN * 1000;
    public static final int SECONDS_PER_HOUR = SECONDS_PER_MIN * 60;
    public static final int SECONDS_PER_DAY = SECONDS_PER_HOUR * HOURS_PER_DAY;
    /**
     * The product 86,400 × 1000 = 86,400,000 is computed in int arithmetic, which it fits, and
     * only then widened to long.
     */
    public static final long MILLIS_PER_DAY = SECONDS_PER_DAY * 1000;
    public static final long MILLIS_PER_HOUR = SECONDS_PER_HOUR * 1000;
    public static final int MIN_PER_DAY = HOURS_PER_DAY * 60;
    /**
     * 1440 minutes divided by 5 gives 288 five-minute slots per day.
     */
    public static final int FIVE_MIN_PER_DAY = MIN_PER_DAY / 5;
    public static final int FIVE_MIN_PER_HOUR = 12;

}
