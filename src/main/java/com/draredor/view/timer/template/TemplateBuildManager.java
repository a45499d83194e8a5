package com.draredor.view.timer.template;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.TaskScheduler;

/**
 * Schedules a TemplateBuildTask for the next build time. When that task fires it calls next()
 * again, so a single start() keeps the chain of scheduled runs going.
 */
public class TemplateBuildManager implements Runnable {

  private TaskScheduler scheduler;
  /**
   * Only next() sets this, and it is replaced on every reschedule, so it always refers to the most
   * recently scheduled task.
   */
  private ScheduledFuture<?> task;

  /** HH:mm of the daily build; next(String) replaces it. */
  private String buildTime = "23:00";

  private static final Logger logger = LoggerFactory.getLogger(TemplateBuildManager.class);

  public TemplateBuildManager(TaskScheduler scheduler) {
    this.scheduler = scheduler;
  }

  /**
   * start next work about building web xml file
   */
  public void start() {

    logger.debug("start template build manager");

    // add next task in schelduer
    next();
  }

  /**
   * cancel current work
   */
  public void cancel() {

    // Requires start() or next() to have run first, because task is null until then. cancel(true)
    // also interrupts the task if it is already running.
    logger.debug("cancel current task");

    // cancel
    task.cancel(true);
  }

  /**
   * compute the next build time from the build time
   */
  public Date loadBuildTime() {

    boolean isBuildToday = false;

    Calendar c = Calendar.getInstance();
    String currentTime = new SimpleDateFormat("HH:mm").format(c.getTime());
    int compare = buildTime.compareTo(currentTime);

    String[] arr = buildTime.split("\\:");

    int hour = Integer.parseInt(arr[0]);
    int minute = Integer.parseInt(arr[1]);

    if (compare > 0) {
      c.set(Calendar.HOUR_OF_DAY, hour);
      c.set(Calendar.MINUTE, minute);
    } else {
      c.add(Calendar.DATE, 1);
      c.set(Calendar.HOUR_OF_DAY, hour);
      c.set(Calendar.MINUTE, minute);
    }

    return c.getTime();
  }

  public void next() {

    // load next time
    Date nextDate = loadBuildTime();

    logger.debug("add next task in schelduer : next date - " + nextDate.toString());

    task = scheduler.schedule(new TemplateBuildTask(this), nextDate);
  }

  public void next(String buildTime) {

    this.buildTime = buildTime;

    // cancel task
    cancel();

    // add next task in schelduer
    next();
  }

  /**
   * Lets the manager be handed to a scheduler or executor as a plain Runnable to start the chain.
   */
  @Override
  public void run() {
    start();
  }
}
