/*
 * Reads the JVM's threads through ThreadMXBean and packs them into TABLE and TMAP values: a
 * summary list with deadlock marks and counts, a detail map for one thread, and a table of those
 * details in DETAIL_HEAD order. detail builds the map that both detail methods use, and millis
 * converts the bean's nanosecond times.
 */
package jennifer.self;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.HashSet;
import java.util.Set;

import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;

/**
 * The view server's own threads, in the shapes the agents' thread lists have
 * (ViewFormatHelper.formatThreadToList, formatThreadDetailToMap). CPU times are in
 * milliseconds, -1 where the JVM does not measure them.
 */
public class ThreadMon {
	/**
	 * The keys of the map that detail builds and, in this order, the columns of
	 * getThreadDetailList.
	 */
	private static final String[] DETAIL_HEAD = { "threadId", "threadName", "state", "threadCpuTime", "threadUserTime",
			"blockedCount", "blockedTime", "waitedCount", "waitedTime", "lockName", "lockOwnerId", "lockOwnerName", "stackTrace" };

	/**
	 * Columns id, name, cpu and stat (the Thread.State name, DEAD_LOCKED for deadlocked threads);
	 * properties started, deadlock and current (thread counts).
	 */
	public static TABLE getThreadList() {
		ThreadMXBean mx = ManagementFactory.getThreadMXBean();
		// Found once before the listing; these threads show DEAD_LOCKED instead of their state.
		Set<Long> deadlocked = deadlocked(mx);
		TABLE table = new TABLE(new String[] { "id", "name", "cpu", "stat" });
		for (ThreadInfo info : mx.getThreadInfo(mx.getAllThreadIds())) {
			// A thread that ended after getAllThreadIds has a null info and is left out.
			if (info == null) {
				continue;
			}
			long id = info.getThreadId();
			String stat = deadlocked.contains(id) ? "DEAD_LOCKED" : info.getThreadState().name();
			table.add(new TYPE[] { new LONG(id), new STRING(info.getThreadName()), new LONG(millis(mx.getThreadCpuTime(id))), new STRING(stat) });
		}
		table.setProperty("started", new LONG(mx.getTotalStartedThreadCount()));
		table.setProperty("deadlock", new INT(deadlocked.size()));
		table.setProperty("current", new INT(mx.getThreadCount()));
		return table;
	}

	/** One row a thread with the fields of getThreadDetail as columns. */
	public static TABLE getThreadDetailList() {
		ThreadMXBean mx = ManagementFactory.getThreadMXBean();
		TABLE table = new TABLE(DETAIL_HEAD);
		// Integer.MAX_VALUE asks for the whole stack of each thread.
		for (ThreadInfo info : mx.getThreadInfo(mx.getAllThreadIds(), Integer.MAX_VALUE)) {
			if (info != null) {
				TMAP detail = detail(mx, info);
				TYPE[] row = new TYPE[DETAIL_HEAD.length];
				for (int i = 0; i < row.length; i++) {
					// Each DETAIL_HEAD name is a key that detail puts, so every cell is filled.
					row[i] = detail.get(DETAIL_HEAD[i]);
				}
				table.add(row);
			}
		}
		return table;
	}

	/** The thread's state, times, lock and stack; null when no such thread is alive. */
	public static TMAP getThreadDetail(long tid) {
		ThreadMXBean mx = ManagementFactory.getThreadMXBean();
		ThreadInfo info = mx.getThreadInfo(tid, Integer.MAX_VALUE);
		return info == null ? null : detail(mx, info);
	}

	private static TMAP detail(ThreadMXBean mx, ThreadInfo info) {
		long id = info.getThreadId();
		StringBuilder stack = new StringBuilder();
		// Each frame is written as a tab, then at and a space, the frame and a newline, as in a
		// printed stack trace.
		for (StackTraceElement e : info.getStackTrace()) {
			stack.append("\tat ").append(e).append('\n');
		}
		TMAP m = new TMAP();
		m.put("threadId", new LONG(id));
		m.put("threadName", new STRING(info.getThreadName()));
		m.put("state", new STRING(info.getThreadState().name()));
		m.put("threadCpuTime", new LONG(millis(mx.getThreadCpuTime(id))));
		m.put("threadUserTime", new LONG(millis(mx.getThreadUserTime(id))));
		m.put("blockedCount", new LONG(info.getBlockedCount()));
		// Blocked and waited times are -1 when contention monitoring is off.
		m.put("blockedTime", new LONG(info.getBlockedTime()));
		m.put("waitedCount", new LONG(info.getWaitedCount()));
		m.put("waitedTime", new LONG(info.getWaitedTime()));
		// A null lock name or owner name becomes an empty text; lockOwnerId is -1 when no other
		// thread owns the lock.
		m.put("lockName", new STRING(info.getLockName() == null ? "" : info.getLockName()));
		m.put("lockOwnerId", new LONG(info.getLockOwnerId()));
		m.put("lockOwnerName", new STRING(info.getLockOwnerName() == null ? "" : info.getLockOwnerName()));
		m.put("stackTrace", new STRING(stack.toString()));
		return m;
	}

	private static Set<Long> deadlocked(ThreadMXBean mx) {
		Set<Long> ids = new HashSet<Long>();
		// null when no thread is deadlocked, which leaves the set empty.
		long[] found = mx.findDeadlockedThreads();
		if (found != null) {
			for (long id : found) {
				ids.add(id);
			}
		}
		return ids;
	}

	private static long millis(long nanos) {
		// Truncates nanoseconds to milliseconds, e.g. 2,500,000 becomes 2; a negative value,
		// meaning unmeasured, gives -1.
		return nanos < 0 ? -1 : nanos / 1000000L;
	}
}
