/*
 * Holds the running job's class, name and task progress in shared static fields; a non-null
 * jobName means running, and reset restores the initial values.
 */
package com.draredor.view.job;

public class JobStatus {
    public static Class target = null;
    public static String jobName = null;
    public static int taskIndex = 1;
    public static int taskCount = 0;
    public static String taskName = null;

    public static void reset() {
        target = null;
        jobName = null;
        taskIndex = 1;
        taskCount = 0;
        taskName = null;
    }

    public static boolean isRunning() {
        return jobName != null;
    }
}
