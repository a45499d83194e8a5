package com.draredor.view.job;

import com.draredor.annotation.job.Ignore;
import com.draredor.annotation.job.Task;

import java.lang.reflect.Method;

import org.springframework.web.context.WebApplicationContext;

/**
 * Base of the jobs JobWorker runs: startJob, then each @Task method, then endJob. JobWorker sets
 * context after construction.
 */
public abstract class JobFrame {
	protected WebApplicationContext context;

	public abstract void startJob();

	public abstract void endJob();

	/**
	 * The number of @Task methods without @Ignore that the job class declares, the same methods
	 * JobWorker runs.
	 */
	public int getTaskCount() {
		int count = 0;
		for (Method m : getClass().getDeclaredMethods()) {
			if (m.isAnnotationPresent(Task.class) && !m.isAnnotationPresent(Ignore.class)) {
				count++;
			}
		}
		return count;
	}
}
