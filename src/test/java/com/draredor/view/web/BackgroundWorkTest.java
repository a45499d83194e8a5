/*
 * Sets the start-up background work going through ContextStartListener and polls static caches
 * until they show the expected state. A second data server on a free loopback port is saved as
 * domain 1001, and the server settings are reloaded before the listener runs, so the connection
 * upkeep has to take it in. The instance cache is checked across a failed round and a good one.
 * The peak day result is compared with a Sunday worked out by Calendar.
 */
package com.draredor.view.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draredor.view.cache.DomainStateManager;
import com.draredor.view.cache.ViewServerCacheManager;
import com.draredor.view.cache.peak.PeakDateCalculator;
import com.draredor.view.cache.target.InstanceCacheManager;
import com.draredor.view.config.Configure;
import com.draredor.view.core.DataServerConnectionManager;
import com.draredor.view.dao.file.DomainDaoImpl;
import com.draredor.view.listener.ContextStartListener;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Calendar;

import javax.servlet.ServletContextEvent;

import jennifer.lang.BYTE;
import jennifer.lang.DOUBLES;
import jennifer.lang.INT;
import jennifer.lang.TLIST;
import jennifer.lang.TABLE;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;

import org.junit.Test;

import standin.DataServerStandIn;

/**
 * The background work the start sets going: the data server connection upkeep takes in a domain
 * added later, DomainStateWorker keeps each domain's batch-job state, the instance cache follows
 * the agent lists; and the peak day of a metric over last week.
 */
public class BackgroundWorkTest extends WebappTestSupport {

	/**
	 * Loads the stub folder first, then the policy map; batchJob is the one flag set to 1.
	 */
	private static void loadPolicy(DataServerStandIn dataServer) throws Exception {
		dataServer.loadFolder(new File("stubs/responses"));
		TMAP policy = new TMAP();
		policy.put("autoRemove", new BYTE((byte) 0));
		policy.put("autoRemoveTimeInMinute", new INT(10));
		policy.put("newAssignForDuplication", new BYTE((byte) 0));
		policy.put("batchJob", new BYTE((byte) 1));
		policy.put("visitUserCountingSourceType", new BYTE((byte) 0));
		policy.put("instanceInitialNameRule", new BYTE((byte) 0));
		dataServer.load(630, 96, policy);
	}

	@Test
	public void startedWorkersKeepConnectionsStatesAndInstances() throws Exception {
		loadPolicy(standIn);
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = free.getLocalPort();
		free.close();
		DataServerStandIn second = new DataServerStandIn(port);
		second.start();
		loadPolicy(second);
		// The domain is saved before reloadDataServer, so the reloaded settings include it.
		new DomainDaoImpl().saveDomain((short) 1001, "Second", "", "127.0.0.1", port, (short) -1);
		Configure.reloadDataServer();

		new ContextStartListener().contextInitialized(new ServletContextEvent(wac.getServletContext()));

		// Polls up to 200 times, 50 ms apart, about 10 s in all, until all three states hold; the
		// assertions after the loop show which did not.
		for (int i = 0; i < 200 && !(DataServerConnectionManager.hasAliveSession((short) 1001)
				&& DomainStateManager.get().isBatchjobDomain(DOMAIN) && InstanceCacheManager.instanceInfoMap.get(DOMAIN) != null); i++) {
			Thread.sleep(50);
		}
		assertTrue(DataServerConnectionManager.hasAliveSession((short) 1001));
		assertTrue(DomainStateManager.get().isBatchjobDomain(DOMAIN));
		assertEquals("tomcat01", InstanceCacheManager.instanceInfoMap.get(DOMAIN).get(65537).getShortName());
	}

	@Test
	public void instanceCacheRefreshesAfterARoundThatFailed() throws Exception {
		// an agent list that names no agent: the round fails once it files the names
		TABLE unnamed = new TABLE(new String[] { "oid", "status", "license_status" });
		unnamed.add(new TYPE[] { new INT(65537), new BYTE((byte) 1), new BYTE((byte) 3) });
		// The agent list under these keys now lacks a name column.
		standIn.load(110, 30, unnamed);
		ViewServerCacheManager.getViewServerCacheManager(wac).startDomainInstanceInfoCache();
		// Waits for the entry of 65537 with no short name, the state the failed round leaves.
		for (int i = 0; i < 200 && !(InstanceCacheManager.instanceInfoMap.get(DOMAIN) != null
				&& InstanceCacheManager.instanceInfoMap.get(DOMAIN).get(65537).getShortName() == null); i++) {
			Thread.sleep(50);
		}
		assertNull(InstanceCacheManager.instanceInfoMap.get(DOMAIN).get(65537).getShortName());

		// Reloading the stub folder brings the named list back; the next round must fill in the
		// name without a restart.
		standIn.loadFolder(new File("stubs/responses"));
		for (int i = 0; i < 200 && InstanceCacheManager.instanceInfoMap.get(DOMAIN).get(65537).getShortName() == null; i++) {
			Thread.sleep(50);
		}
		assertEquals("tomcat01", InstanceCacheManager.instanceInfoMap.get(DOMAIN).get(65537).getShortName());
	}

	@Test
	public void peakDayOfLastWeek() throws Exception {
		PeakDateCalculator calculator = PeakDateCalculator.getInstance(wac);
		// asked before it is worked out: 0
		assertEquals(0, calculator.requestNGetZeroOrStartNEndTime(DOMAIN, 65537, (short) 1, "peakdayoflastweek"));

		TLIST rows = new TLIST();
		TLIST instances = new TLIST();
		TLIST metrics = new TLIST();
		// One row of three values, nested as a list in a list in a list.
		rows.add(new DOUBLES(new double[] { -1, 3, 7 }));
		instances.add(rows);
		metrics.add(instances);
		standIn.load(550, 60, metrics);
		// Runs the calculation now; the request below reads its stored result.
		calculator.calculatePeakdate();

		Calendar sunday = Calendar.getInstance();
		sunday.set(Calendar.HOUR_OF_DAY, 0);
		sunday.set(Calendar.MINUTE, 0);
		sunday.set(Calendar.SECOND, 0);
		sunday.set(Calendar.MILLISECOND, 0);
		// Steps back to Sunday of last week at midnight. DAY_OF_WEEK is 1 for Sunday, so on a
		// Wednesday (4) the shift is -4 - 7 + 1 = -10 days.
		sunday.add(Calendar.DAY_OF_MONTH, -sunday.get(Calendar.DAY_OF_WEEK) - 7 + 1);
		assertEquals(sunday.getTimeInMillis(), calculator.requestNGetZeroOrStartNEndTime(DOMAIN, 65537, (short) 1, "peakdayoflastweek"));
	}
}
