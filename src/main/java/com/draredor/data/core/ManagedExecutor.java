/*
 * A ThreadPoolExecutor that registers itself, through create only, in the static ALL list the
 * status report reads. Its SynchronousQueue hands each task straight to a thread, so once
 * maximumPoolSize threads are busy a new task is rejected by the default policy with
 * RejectedExecutionException. Threads are daemons named after the pool with a running number, e.g.
 * name-1, name-2.
 */
package com.draredor.data.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A named thread pool, listed for the self-monitor (StatusTextConstructor.printManagedExecutors).
 */
public class ManagedExecutor extends ThreadPoolExecutor {
    /**
     * Copy-on-write, so the report can iterate while pools are created; nothing here removes an
     * entry.
     */
    public static final List<ManagedExecutor> ALL = new CopyOnWriteArrayList<ManagedExecutor>();

    public final String name;

    private ManagedExecutor(final String name, int corePoolSize, int maximumPoolSize, long keepAliveSeconds) {
        super(corePoolSize, maximumPoolSize, keepAliveSeconds, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                // The counter belongs to this pool's factory, so numbering starts at 1 for each
                // pool.
                Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                // Daemon, so pool threads do not keep the JVM running.
                thread.setDaemon(true);
                return thread;
            }
        });
        this.name = name;
    }

    public static ManagedExecutor create(String name, int corePoolSize, int maximumPoolSize, long keepAliveSeconds) {
        ManagedExecutor executor = new ManagedExecutor(name, corePoolSize, maximumPoolSize, keepAliveSeconds);
        // Registered only after construction has finished.
        ALL.add(executor);
        return executor;
    }
}
