package jennifer.nio;

public class ThreadUtil {
    /**
     * Sleeps; an interrupt ends the sleep early and is swallowed.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // swallowed: callers poll their own stop flags
        }
    }
}
