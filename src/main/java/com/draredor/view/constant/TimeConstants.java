/*
 * Holds shared timing values: the main loop's sleep in milliseconds, polling intervals for several
 * checks, and fixed day, hour, ten-second, five-minute and ten-minute spans in milliseconds.
 */
package com.draredor.view.constant;

public class TimeConstants {

    private TimeConstants() {
    }

    /**
     * The suspend time of main function
     */
    public static final int THREAD_SLEEP_TIME = 1000;// ms

    /* check intervals */
    public static final int REQUEST_CHECKE_INTERVAL = 2000;
    public static final int METRICS_CHECKE_INTERVAL = 2000;
    public static final int EXCEPTION_CHECKE_INTERVAL = 5000;
    public static final int COMMAND_CHECKE_INTERVAL = 1;
    public static final int SERVER_CHECKE_INTERVAL = 3000;
    public static final int SYSTEM_DOMAIN_AGENT_CHECKE_INTERVAL = 1000;

    /**
     * Equals 86,400,000 minus one, the largest millisecond offset that still falls inside a single
     * day, unlike MILLISECOND_OF_DAY below.
     */
    public static final long MILLISECOND_PER_DAY = 86399999l;

    public static final long MILLISECOND_OF_DAY= 24*60*60*1000;

    public static final long MILLISECOND_OF_HOUR = 60*60*1000;

    public static final long MILLISECOND_PER_5MIN = 1000*60*5;

    public static final long MILLISECOND_PER_10MIN = 1000*60*10;

    public static final long MILLISECOND_PER_10SECOND = 1000*10;

}
