/*
 * Keeps one worker thread per connected data server sid, each filling that sid's cache queue with
 * search records. The outer run polls the connected list every second. For any sid missing from
 * threadMap, it makes sure the shared XCacheManager has a queue for it and starts a
 * DomainXViewThread. Each thread first reads a past window through bounded search sessions until
 * the search reports completion. It then flags the cache done and keeps one open session, reading
 * new records until a failure or interrupt. When its sid leaves the connected list, the thread
 * removes its queue and its own map entry and ends.
 */
package com.draredor.view.cache;

import com.draredor.view.AdapterWorker;
import com.draredor.view.LogUtil;
import com.draredor.view.cache.xview.XCacheManager;
import com.draredor.view.cache.xview.XCacheQueue;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.DataServer;
import com.draredor.view.selfmonitor.WarningCheckLogger;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.perf.XViewSearcherBySession;
import com.draredor.view.service.perf.XViewService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jennifer.lang.record.IRecord;
import jennifer.nio.ThreadUtil;
import jennifer.util.Pair;

import org.springframework.web.context.WebApplicationContext;

public class XViewWorker implements Runnable {
	/**
	 * Five seconds in milliseconds; a single search that takes longer than this is logged as slow.
	 */
	private static final long LOG_LIMIT_TIME = 1000 * 5;

	private XViewService xViewService;
	private DomainService domainService;

	private XCacheManager xviewXCacheManager = XCacheManager.create();
	/**
	 * The polling loop writes entries and each thread removes its own, so the map is touched from
	 * several threads. A sid that disconnects and later returns gets a fresh thread once its old
	 * one has left the map.
	 */
	private Map<Short, DomainXViewThread> threadMap = new ConcurrentHashMap<Short, DomainXViewThread>();
	private AdapterWorker adapterWorker;

	public XViewWorker(WebApplicationContext context) {
		xViewService = context.getBean(XViewService.class);
		domainService = context.getBean(DomainService.class);
		adapterWorker = AdapterWorker.create(context);
	}

	@Override public void run() {

		while (true) {
			DataServer[] domainList = domainService.connectedList();
			for (int i = 0; i < domainList.length; i++) {
				short sid = domainList[i].getSid();
				if (!threadMap.containsKey(sid)) {
					XCacheQueue queue = xviewXCacheManager.get(sid);
					// The queue is created before the thread starts, so getPastData always finds a
					// queue for the sid. It is looked up only once the old thread has left the map,
					// which it does after removing its queue.
					if (queue == null) {
						xviewXCacheManager.init(sid);
						LogUtil.debug("XViewWorker add sid=" + sid);
					}

					DomainXViewThread thread = new DomainXViewThread(sid);
					thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
						@Override public void uncaughtException(Thread t, Throwable e) {
							LogUtil.error(e);
						}
					});
					thread.start();
					threadMap.put(sid, thread);
				}
			}
			try {
				// A one-second poll. An interrupt is logged and ends the loop.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				LogUtil.warn(e.getMessage());
				Thread.currentThread().interrupt();
				return;
			}
		}

	}

	/**
	 * Fetches the connected list anew on each call, so a thread notices disconnection within one
	 * pass of its loop.
	 */
	private boolean isUseDomain(short sid) {
		DataServer[] domainList = domainService.connectedList();
		for (int i = 0; i < domainList.length; i++) {
			if (sid == domainList[i].getSid()) {
				return true;
			}
		}
		return false;

	}

	class DomainXViewThread extends Thread {
		private short sid;
		boolean includeTopology = true;
		/**
		 * False until the past window has been fully read; it selects which of the two reads the
		 * thread's loop runs.
		 */
		boolean isCacheDone = false;
		/**
		 * Start of the next search. Each result that carries a lastEndTime moves it one
		 * millisecond past that time, so a reopened session resumes after records already read.
		 */
		long stime = 0;
		/**
		 * Zero means no current-data session is open.
		 */
		long currentSessionKey = 0;
		long logStartTime = 0;

		DomainXViewThread(short sid) {
			super("XViewWorker - " + sid);
			this.sid = sid;
			// 60000 * 10 is 600,000 ms, ten minutes: a thread built at 12:00:00 first reads from
			// 11:50:00.
			stime = System.currentTimeMillis() - (60000 * 10);
		}

		@Override public void run() {
			logStartTime = System.currentTimeMillis();

			while (true) {
				if (Thread.currentThread().isInterrupted()) {
					break;
				}

				if (isUseDomain(sid)) {

					if (isCacheDone) {
						getCurrentData();
					} else {
						getPastData();
					}
				} else {
					xviewXCacheManager.remove(sid);
					threadMap.remove(Short.valueOf(sid));
					Thread.currentThread().interrupt();
					LogUtil.info("XViewWorker remove sid=" + sid);
					break;
				}
				// One-second pause between passes, which also spaces out retries after a failed
				// read.
				ThreadUtil.sleep(1000);
			}
		}

		/**
		 * Opens a session over stime to stime plus ten minutes and reads it to completion; on
		 * success the thread switches to current data. On a read failure it returns with
		 * isCacheDone still false, so the next pass retries from the advanced stime. The finally
		 * block expires the session in every case.
		 */
		private void getPastData() {

			try {
				XCacheQueue queue = xviewXCacheManager.get(sid);
				long sessionKey = XViewSearcherBySession.callCreatingSession(sid, stime, stime + (60000 * 10), 0, true, null);
				try {
					loopForXViewData(queue, sessionKey);
					isCacheDone = true;
					xviewXCacheManager.setCacheStatus(sid,true);
				} catch (IOException ex) {
					LogUtil.error(ex);
					return;
				} catch (DataServerException dex) {
					LogUtil.error(dex);
					return;
				} finally {
					XViewSearcherBySession.callExpiring(sid, sessionKey);
				}
			} catch (DataServerException e) {
				LogUtil.error(e);
				logStartTime = System.currentTimeMillis();
			}
		}

		/**
		 * Reuses the open session across passes and opens one from stime with an end of -1 only
		 * when none is held. On any failure the session is expired and the key reset, so the next
		 * pass opens a new session from the advanced stime.
		 */
		private void getCurrentData() {
			XCacheQueue queue = xviewXCacheManager.get(sid);
			try {
				if (currentSessionKey == 0) {
					// Milliseconds since the thread started or since the last failure, logged once
					// per new session.
					long logEndTime = (System.currentTimeMillis() - logStartTime);
					logStartTime = logEndTime;
					currentSessionKey = XViewSearcherBySession.callCreatingSession(sid, stime, -1, 0, true, null);
					LogUtil.info("XViewWorker is done : " + sid + " - " + logEndTime + "ms");
					LogUtil.info("XViewWorker current data is created session key : " + sid + " - " + currentSessionKey);
				}
				loopForXViewCurrentData(queue, currentSessionKey);
			} catch (DataServerException dse) {
				LogUtil.error(dse);
				expireCurrentSession();
				logStartTime = System.currentTimeMillis();
			} catch (IOException e) {
				LogUtil.error(e);
				expireCurrentSession();
				logStartTime = System.currentTimeMillis();
			}
		}

		/**
		 * An error while expiring is only logged, so the key is reset to 0 in every case.
		 */
		private void expireCurrentSession() {
			if (currentSessionKey != 0) {
				try {
					XViewSearcherBySession.callExpiring(sid, currentSessionKey);
				} catch (Exception e) {
					LogUtil.error(e);
				}
			}
			currentSessionKey = 0;
		}

		/**
		 * Runs until the thread is interrupted; search exceptions propagate to getCurrentData,
		 * which closes the session.
		 */
		private void loopForXViewCurrentData(XCacheQueue queue, long sessionKey) throws DataServerException, IOException {
			while (true) {
				if (Thread.currentThread().isInterrupted()) {
					break;
				}

				int minTime = domainService.getMinTimeForDomain(sid);

				long startTime = System.currentTimeMillis();
				HashMap<String, Object> map = XViewSearcherBySession.searchNextForCacheWithResponseTime(sid, sessionKey, minTime, true, adapterWorker);
				long endTime = System.currentTimeMillis();
				long distTime = endTime - startTime;

				if(distTime > LOG_LIMIT_TIME) {
					LogUtil.info("xview search is slow. all time : " + sid + " - " +   distTime +"ms");
					WarningCheckLogger.request();
				}
				@SuppressWarnings("unchecked") Pair<List<IRecord>, Boolean> pair = (Pair<List<IRecord>, Boolean>)map.get("pair");
				List<IRecord> records = pair.v1;
				boolean complete = pair.v2.booleanValue();
				long lastEndTime = (Long)map.get("lastEndTime");

				addToQueue(queue, records);
				if (lastEndTime > -1) {
					stime = lastEndTime + 1;
				}
				ThreadUtil.sleep(100);
			}
			ThreadUtil.sleep(100);
		}

		/**
		 * Unlike the current-data loop, it does not check for interrupts; it ends only when the
		 * search reports complete or throws.
		 */
		private void loopForXViewData(XCacheQueue queue, long sessionKey) throws DataServerException, IOException {
			while (true) {
				int minTime = domainService.getMinTimeForDomain(sid);

				long startTime = System.currentTimeMillis();
				HashMap<String, Object> map = XViewSearcherBySession.searchNextForCacheWithResponseTime(sid, sessionKey, minTime, false, adapterWorker);
				long endTime = System.currentTimeMillis();
				long distTime = endTime - startTime;

				@SuppressWarnings("unchecked") Pair<List<IRecord>, Boolean> pair = (Pair<List<IRecord>, Boolean>)map.get("pair");
				List<IRecord> records = pair.v1;
				boolean complete = pair.v2.booleanValue();
				long lastEndTime = (Long)map.get("lastEndTime");

				addToQueue(queue, records);

				if (lastEndTime > -1) {
					stime = lastEndTime + 1;
				}

				if(distTime > LOG_LIMIT_TIME) {
					LogUtil.info("xview search is slow. all time, domain : " +sid +" , dist time : " +distTime +", record size : " +records.size() +", cache count : " + queue.getTotalXCount());
				}

				map.clear();
				map = null;

				if (complete == true) {
					break;
				}
			}
		}

		/**
		 * Empty batches are not queued, but every call passes rangeValid a cutoff ten minutes
		 * before now, e.g. 11:50:00 at 12:00:00.
		 */
		private void addToQueue(XCacheQueue queue, List<IRecord> records) {

			if (!records.isEmpty()) {
				queue.add(new XViewCacheList(records));
			}
			long dist = System.currentTimeMillis() - (60000 * 10);
			queue.rangeValid(dist);
		}
	}
}
