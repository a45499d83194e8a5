/*
 * Starts the build manager on a real ThreadPoolTaskScheduler, moves the build to 04:30 with
 * next(), and reads back the planned run time, checking only its hour and minute. The finally
 * block shuts the scheduler down even when a check fails.
 */
package com.draredor.view.timer.template;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * The daily build is scheduled at the build time last given.
 */
public class TemplateBuildManagerTest {

	@Test
	public void aNewBuildTimeMovesTheNextBuild() {
		ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
		scheduler.initialize();
		try {
			TemplateBuildManager manager = new TemplateBuildManager(scheduler);
			manager.start();
			manager.next("04:30");

			Calendar next = Calendar.getInstance();
			next.setTime(manager.loadBuildTime());
			assertEquals(4, next.get(Calendar.HOUR_OF_DAY));
			assertEquals(30, next.get(Calendar.MINUTE));
		} finally {
			scheduler.shutdown();
		}
	}
}
