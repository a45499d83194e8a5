/*
 * Wraps a ByteStreamProtocol so that every byte it reads or writes is counted in two process-wide
 * counters. serve hands the wrapped protocol filter streams that add to inBytes and outBytes; the
 * job from startMonitoring drains both counters once a second into INBOUND_STATISTIC and
 * OUTBOUND_STATISTIC. Both collectors share AVERAGE_ACTION, which keeps a running sum of the
 * per-second samples and divides it by their count. Because the counters are static, all wrapped
 * protocols and connections add to the same totals, and the counters are drained only after
 * startMonitoring has been called.
 */
package com.draredor.data;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

import jennifer.nio.ByteStreamProtocol;
import jennifer.nio.ConnectionHandle;
import jennifer.util.CollectingAction;
import jennifer.util.ManagedScheduler;
import jennifer.util.TimeLimitedRecentStatisticCollector;

/**
 * Counts the bytes the wrapped protocol reads and writes (the traffic with the data servers); once a
 * second the counts go into collectors that average the last 10 seconds in bytes per second.
 */
public class TrafficMonitoringByteStreamProtocol implements ByteStreamProtocol {
    /**
     * Atomic because many connections' I/O threads update the same counters at the same time.
     */
    private static final AtomicLong inBytes = new AtomicLong();
    private static final AtomicLong outBytes = new AtomicLong();

    /**
     * Holds no state, so one instance can serve both collectors.
     */
    private static final CollectingAction<Long, Long, Long> AVERAGE_ACTION = new CollectingAction<Long, Long, Long>() {
        @Override
        public Long getAddedAccumulated(Long accumulated, Long added) {
            return accumulated + added;
        }

        @Override
        public Long getRemovedAccumulated(Long accumulated, Long removed) {
            return accumulated - removed;
        }

        @Override
        public Long getStatistic(Long accumulated, int count) {
            // Integer average of per-second samples, e.g. three samples summing to 3000 give 1000
            // B/s; with no samples it yields 0 instead of dividing by zero.
            return count == 0 ? 0L : accumulated / count;
        }
    };

    public static final TimeLimitedRecentStatisticCollector<Long, Long, Long> INBOUND_STATISTIC =
            new TimeLimitedRecentStatisticCollector<Long, Long, Long>(10000L, 0L, AVERAGE_ACTION);
    public static final TimeLimitedRecentStatisticCollector<Long, Long, Long> OUTBOUND_STATISTIC =
            new TimeLimitedRecentStatisticCollector<Long, Long, Long>(10000L, 0L, AVERAGE_ACTION);

    private final ByteStreamProtocol protocol;

    /**
     * Private, so instances are made only through wrap.
     */
    private TrafficMonitoringByteStreamProtocol(ByteStreamProtocol protocol) {
        this.protocol = protocol;
    }

    public static ByteStreamProtocol wrap(ByteStreamProtocol protocol) {
        return new TrafficMonitoringByteStreamProtocol(protocol);
    }

    public static void startMonitoring(ManagedScheduler scheduler, Executor executor) {
        scheduler.scheduleRepeatedlyWithTimeBreak(1000, 1000, executor, new Runnable() {
            @Override
            public void run() {
                // getAndSet(0) reads and resets in one atomic step, so bytes counted between the
                // read and the reset are not lost; each sample then holds about one second of
                // traffic.
                INBOUND_STATISTIC.add(inBytes.getAndSet(0));
                OUTBOUND_STATISTIC.add(outBytes.getAndSet(0));
            }
        });
    }

    @Override
    public void serve(ConnectionHandle handle, InputStream in, OutputStream out, ExecutorService io) throws IOException {
        protocol.serve(handle, new FilterInputStream(in) {
            @Override
            public int read() throws IOException {
                int b = super.read();
                // -1 marks the end of the stream and is not a byte.
                if (b >= 0) {
                    inBytes.incrementAndGet();
                }
                return b;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                // FilterInputStream's read(byte[]) calls this overload, so counting here covers
                // both array reads.
                int n = super.read(buffer, offset, length);
                // A return of 0 or -1 adds nothing.
                if (n > 0) {
                    inBytes.addAndGet(n);
                }
                return n;
            }
        }, new FilterOutputStream(out) {
            @Override
            public void write(int b) throws IOException {
                // Writes to the underlying stream and counts only after the write returns, so a
                // write that throws is not counted.
                out.write(b);
                outBytes.incrementAndGet();
            }

            @Override
            public void write(byte[] buffer, int offset, int length) throws IOException {
                // Calls the underlying stream's array write directly rather than super, whose
                // default loops through write(int) and would add each byte again there.
                out.write(buffer, offset, length);
                outBytes.addAndGet(length);
            }
        }, io);
    }
}
