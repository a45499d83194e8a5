package com.draredor.data.core;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import jennifer.util.ManagedScheduler;

/**
 * The view server's one scheduler for its self-monitors; the jobs run on the executors they name.
 */
public class ViewServerManagedScheduler {
    public static final ManagedScheduler INSTANCE = new ManagedScheduler(Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ViewServerManagedScheduler");
            thread.setDaemon(true);
            return thread;
        }
    }));
}
