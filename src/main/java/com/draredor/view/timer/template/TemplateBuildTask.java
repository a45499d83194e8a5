/*
 * Runnable that TemplateBuildManager schedules for each build time; when fired, it calls
 * manager.next() to queue the following run.
 */
package com.draredor.view.timer.template;

public class TemplateBuildTask implements Runnable {

  private TemplateBuildManager manager;

  public TemplateBuildTask(TemplateBuildManager manager) {
    this.manager = manager;
  }

  @Override
  public void run() {

    // add next task in scheduler
    manager.next();
  }
}
