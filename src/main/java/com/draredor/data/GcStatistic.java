package com.draredor.data;

/**
 * Garbage collections over a span: how many, and the milliseconds they took.
 */
public class GcStatistic {
    public final long count;
    public final long time;

    public GcStatistic(long count, long time) {
        this.count = count;
        this.time = time;
    }

    @Override
    public String toString() {
        return "GC of the last minute: count=" + count + ", time=" + time + " ms";
    }
}
