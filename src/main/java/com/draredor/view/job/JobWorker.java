/*
 * Runs queued job classes one at a time on a polling thread. Each class is instantiated through
 * its public no-argument constructor and given the web application context; for @Job classes, each
 * @Task method lacking @Ignore is wrapped in a future. The job is then published in JobStatus,
 * startJob runs, and the futures go one by one to the shared job executor, each awaited up to its
 * timeout. endJob and a JobStatus reset follow once the task index reaches the job's task count.
 */
package com.draredor.view.job;

import com.draredor.annotation.job.Ignore;
import com.draredor.annotation.job.Job;
import com.draredor.annotation.job.Task;
import com.draredor.view.LogUtil;
import com.draredor.view.concurrent.ConfiguredExecutors;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.springframework.web.context.WebApplicationContext;

public class JobWorker implements Runnable {

    private WebApplicationContext context;
    /**
     * Static, so put and every worker share it; it holds classes, and each run builds a fresh
     * instance.
     */
    public static final BlockingQueue<Class> jobs = new LinkedBlockingQueue<Class>();

    public JobWorker(WebApplicationContext context) {
        this.context = context;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            if (!jobs.isEmpty()) {
                try {
                    // Set before construction so that put rejects this class while it runs; the
                    // outer finally clears it.
                    JobStatus.target = jobs.take();
                    // A class without a public no-argument constructor fails here, is logged, and
                    // is dropped from the queue.
                    Constructor<JobFrame> constructor = (Constructor<JobFrame>) JobStatus.target.getConstructor();
                    JobFrame jf = constructor.newInstance();
                    // This count, not the number of methods found below, decides when endJob runs.
                    int taskCount = jf.getTaskCount();
                    List<Map<String, Object>> taskList = new ArrayList<>();
                    jf.context = this.context;
                    //task 이름 작업으로 설정
                    if (JobStatus.target.isAnnotationPresent(Job.class)) {
                        // Classes without @Job never reach this point: the instance is built, but
                        // startJob, the tasks and endJob never run. getDeclaredMethods ignores
                        // inherited methods and returns them in no fixed order, so tasks may run
                        // in any order.
                        Method[] tasks = JobStatus.target.getDeclaredMethods();
                        for (int j = 0; j < tasks.length; j++) {
                            final Method m = tasks[j];

                            if (m.isAnnotationPresent(Task.class) && !m.isAnnotationPresent(Ignore.class)) {
                                Task taskInfo = m.getAnnotation(Task.class);
                                final FutureTask<Object> task = new FutureTask<>(new Callable<Object>() {
                                    @Override
                                    public Object call() {
                                        try {
                                            // Failures inside the method are logged here and null
                                            // is returned, so task.get below usually completes
                                            // normally instead of throwing ExecutionException.
                                            m.invoke(jf);
                                        } catch (IllegalAccessException e) {
                                            LogUtil.error(e);
                                        } catch (InvocationTargetException e) {
                                            LogUtil.error(e);
                                        }
                                        return null;
                                    }
                                });
                                Map<String, Object> taskMap = new HashMap<>();
                                taskMap.put("name", m.getName());
                                taskMap.put("task", task);
                                taskMap.put("timeout", taskInfo.timeout());
                                taskList.add(taskMap);
                            }
                        }
                        JobStatus.jobName = JobStatus.target.getSimpleName();
                        JobStatus.taskCount = taskCount;
                        jf.startJob();
                        for (int j = 0; j < taskList.size(); j++) {
                            Map<String, Object> taskMap = taskList.get(j);
                            FutureTask<Object> task = (FutureTask<Object>) taskMap.get("task");
                            int timeout = (int) taskMap.get("timeout");

                            // The worker waits on each future before submitting the next, so a
                            // job's tasks run one after another.
                            ConfiguredExecutors.serverJobExecutor.submit(task);

                            try {
                                JobStatus.taskName = (String) taskMap.get("name");
                                // Example: a timeout of 5000 waits five seconds, then logs a
                                // warning, cancels with interruption and moves on to the next
                                // task.
                                task.get(timeout, TimeUnit.MILLISECONDS);
                            } catch (ExecutionException e) {
                                LogUtil.error(e);
                            } catch (TimeoutException e) {
                                LogUtil.warn(e);
                                task.cancel(true); // It may not work
                            } finally {
                                // Runs after every task, whatever its outcome. Example: with
                                // taskCount 3, the first two tasks raise taskIndex to 2 and then
                                // 3, and the third calls endJob and resets JobStatus.
                                if (JobStatus.taskIndex == JobStatus.taskCount) {
                                    jf.endJob();
                                    JobStatus.reset();
                                } else {
                                    ++JobStatus.taskIndex;
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    LogUtil.error(e);
                    Thread.currentThread().interrupt();
                } catch (NoSuchMethodException e) {
                    LogUtil.error(e);
                } catch (IllegalAccessException e) {
                    LogUtil.error(e);
                } catch (InstantiationException e) {
                    LogUtil.error(e);
                } catch (InvocationTargetException e) {
                    LogUtil.error(e);
                } finally {
                    // Cleared after every attempt, successful or not, so the same class can be
                    // queued again.
                    JobStatus.target = null;
                }
            }
            try {
                // This pause also separates jobs, so a second queued job starts at least two
                // seconds after the first one ends.
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                LogUtil.error(e);
                // The interrupt flag is restored here, so the loop condition becomes false and the
                // worker stops after an interrupted sleep.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Returns true after queueing, or false without queueing when the class is already waiting or
     * is JobStatus.target.
     */
    public static boolean put(Class job) throws InterruptedException {
        if (!jobs.contains(job) && JobStatus.target != job) {
            jobs.put(job);
            return true;
        } else
            return false;
    }
}
