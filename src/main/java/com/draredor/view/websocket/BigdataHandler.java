/*
 * Answers chart-data requests that arrive as JSON text on a websocket by streaming binary xview
 * pages back over the same connection. onMessageProcess parses each request and picks one of two
 * paths. A request for the recent window whose sid is already cached is served at once from the
 * in-process cache queue. Any other request goes to the chart-data executor, which opens a search
 * session, pulls pages until the search is complete or the unit limit is reached, and expires the
 * session in a finally block. Both paths resolve object ids the same way: from the request, or
 * else from the login user's group targets.
 */
package com.draredor.view.websocket;

import com.draredor.data.viewdata.SearchXViewBySessionSearchCondition;
import com.draredor.view.LogUtil;
import com.draredor.view.cache.xview.XCacheManager;
import com.draredor.view.cache.xview.XCacheQueue;
import com.draredor.view.concurrent.ChartCallable;
import com.draredor.view.concurrent.ConfiguredExecutors;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.perf.XViewSearcherBySession;
import com.draredor.view.util.ByteDataConvertor;
import com.draredor.view.util.I18nManager;
import com.draredor.view.util.JSONUtil;
import com.draredor.view.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.servlet.ServletContext;

import jennifer.lang.record.IRecord;
import jennifer.util.Cast;
import jennifer.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BigdataHandler extends AbstractWebsocketHandler {

	private DomainService domainService;
	private static final short TYPE_XVIEW = 1;
	private static final short TYPE_DELTAVIEW = 2;
	/**
	 * Upper bound on records sent by one data-server search, compared with the running total
	 * before each page is sent.
	 */
	private static final int MAX_XVIEW_UNIT_COUNT = 1500000;
	private XCacheManager xviewCacheManager = XCacheManager.create();

	@Override
	protected void onOpenProcess() {
	}

	@Override
	protected void onCloseProcess(String message) {
	}

	public BigdataHandler(final ServletContext context, final LoginUser user) {
		super(context, user);
		domainService = webApplicationContext.getBean(DomainService.class);
	}

	@Override
	public void onMessageProcess(String message) {
		// Empty text and the literal "undefined" are dropped without a reply.
		if (StringUtils.isEmpty(message) || "undefined".equals(message)) {
			return;
		}
		try {
			JSONObject msg = new JSONObject(message);

			// A message with a pingpoing key is ignored before any other field is read, so it
			// needs no sid or times.
			if (msg.has("pingpoing")) {
				return;
			}

			short sid = new Cast(msg.get("sid")).cshort();
			long stime = new Cast(msg.get("stime")).clong();
			long etime = new Cast(msg.get("etime")).clong();
			boolean isAnalysisXview = new Cast(msg.optBoolean("isAnalysisXview", false)).cboolean();
			boolean xviewCacheDone = xviewCacheManager.isCached(sid);
			long current = System.currentTimeMillis();
			// The recent window is ten minutes plus a three-second margin: 600000 + 3000 = 603000
			// ms.
			long tenMinute = 10 * 60 * 1000;
			tenMinute += 3 * 1000;

			// True when stime is inside the window and etime is either 0 or also inside it. With
			// now = 1,000,000,000 ms the cutoff is 999,397,000, so stime 999,500,000 with etime 0
			// qualifies, while stime 999,000,000 does not.
			boolean checkInRecentTenMinutes = (stime > (current - tenMinute) && etime == 0)
					|| (stime > (current - tenMinute) && etime > (current - tenMinute));

			//조회주기가 10분이하이고, Xview Cache처리가 완료되었으며, (스타임이 10분 이내 || 스타임이 10분 이전이고 에타임이 10분 이내)
			//10분 이내 일때는 DARA SERVER에 조회 하지 않고 VIEW SERVER내부에 캐시 된 데이터를 조회 한다.
			if (isAnalysisXview == false && xviewCacheDone && checkInRecentTenMinutes) {
				// The cache path runs on the calling thread, while the data-server path is handed
				// to the executor.
				this.searchByViewServerCacheForDashboardInTenMinutes(msg);
			} else {
				this.searchByDataServer(msg);
			}

		} catch (Exception e) {
			// Parse errors, missing keys and cache-path failures, including a failed send, end
			// here and are only logged; the client gets no reply.
			LogUtil.warn(e);
		}
	}

	/**
	 * Runs the whole search as a task on the chart-data executor, reading the request through the
	 * callable's command field.
	 */
	private void searchByDataServer(final JSONObject msg) {
		ConfiguredExecutors.getChartDataExecutor.submit(new ChartCallable(msg) {
			@Override
			public void callChartData() throws JSONException, IOException, DataServerException, ExecutionException,
					InterruptedException {

				String chartkey = command.getString("key");
				String requestKey = command.getString("requestKey");
				short sid = new Cast(command.get("sid")).cshort();
				long stime = new Cast(command.get("stime")).clong();
				long etime = new Cast(command.get("etime")).clong();
				boolean isRealtimeXview = new Cast(command.optBoolean("isRealtimeXview", false)).cboolean();
				boolean isPreviousData = new Cast(command.get("isPreviousData")).cboolean();
				boolean hasTxid = new Cast(command.optBoolean("hasTxid", false)).cboolean();
				long txid = new Cast(command.optLong("txid", 0)).clong();
				boolean xviewCacheDone = xviewCacheManager.isCached(sid);

				// Defaults to 0 and is taken from the request when present; for realtime requests
				// it is always replaced by the domain's minimum time for the sid.
				int minResponseTime = 0;
				if (command.has("minResponseTime")) {
					minResponseTime = new Cast(command.get("minResponseTime")).cint();
				}
				if (isRealtimeXview) {
					minResponseTime = domainService.getMinTimeForDomain(sid);
				}
				// Ids from the request are grouped by key and sorted by convertOidArray. Otherwise
				// the group target JSON, keyed by the sid as a string, supplies one unsorted
				// instance list. oids stays null when neither source yields ids.
				Map<String, int[]> oids = null;
				if (command.has("oid")) {
					oids = convertOidArray((JSONObject) command.get("oid"));
				} else {
					if (user != null && user.getGroup() != null) {
						JSONObject target = new JSONObject(user.getGroup().getTarget());
						if (target.has(String.valueOf(sid))) {
							List<Integer> oidList = JSONUtil.toList(target.getJSONArray(String.valueOf(sid)));
							if (oidList.size() > 0) {
								oids = new HashMap<String, int[]>();
								int[] oidArr = new int[oidList.size()];
								for (int i = 0, max = oidList.size(); i < max; i++) {
									oidArr[i] = oidList.get(i);
								}
								oids.put("instance", oidArr);
							}
						}
					}
				}

				// An end time of 0, or one later than now, is clamped to now.
				if (etime > System.currentTimeMillis() || etime == 0) {
					etime = System.currentTimeMillis();
				}

				/**
				 * searchCondition =========================================================
				 */
				JSONObject filter = new JSONObject();
				if (command.has("searchCondition")) {
					filter = command.getJSONObject("searchCondition");
				}
				String applicationNameOrNull = filter.optString("applicationName", null);
				String sqlOrNull = filter.optString("sql", null);
				String sqlBoundParameterOrInlineParameterOrNull = filter.optString("sqlBoundParameter", null);
				String externalCallOrNull = filter.optString("externalCall", null);
				String txidList = filter.optString("txid", null);
				List<Long> txIdFilterEmpty = new ArrayList<Long>();

				// The txid filter is a comma-separated string. Each item is trimmed and parsed as
				// a long, so "12, 34" gives [12, 34], and a non-numeric item throws
				// NumberFormatException out of the task.
				if (txidList != null) {
					String[] arr = txidList.split(",");
					if (arr.length > 0) {
						for (String item : arr) {
							txIdFilterEmpty.add(Long.parseLong(item.trim()));
						}
					}
				}

				// XVIEW를 처리한 총개수
				int totalCount = 0;
				List<Integer> oidList = null;
				List<Integer> businessList = null;
				// When oids is null both lists stay null. Otherwise each list exists and is empty
				// if its key (instance or business) is absent.
				if (oids != null) {
					oidList = new ArrayList<Integer>();
					if (oids.containsKey("instance")) {
						int[] _list = oids.get("instance");
						for (int oid : _list) {
							oidList.add(new Integer(oid));
						}
					}

					businessList = new ArrayList<Integer>();
					if (oids.containsKey("business")) {
						int[] _list = oids.get("business");
						for (int oid : _list) {
							businessList.add(new Integer(oid));
						}
					}
				}

				long startTimeByThread = 0;
				long totalTimeByDataserver = 0;
				long totalTimeByProcessing = 0;
				long totalTimeByWebsocket = 0;
				int xviewSearchCount = 0;

				long searchSession = -1;
				// Opens the search session. Its id is used by every searchNextV2 call and is
				// expired in the finally block below.
				searchSession = XViewSearcherBySession.callCreatingSessionV2(sid, stime, etime, minResponseTime, false,
						oidList, businessList, applicationNameOrNull, sqlOrNull, sqlBoundParameterOrInlineParameterOrNull, externalCallOrNull,
						txIdFilterEmpty);

				startTimeByThread = System.currentTimeMillis();

				SearchXViewBySessionSearchCondition params = new SearchXViewBySessionSearchCondition(searchSession);

				try {
					// XVIEW 조회후 클라이언트에 넘기기
					while (true) {
						// forXviewTest timer start
						long startTimeByDataServer = System.currentTimeMillis();
						// Each call returns the next page as a pair of records and a completion
						// flag, together with the searching time for that page.
						HashMap<String, Object> map = XViewSearcherBySession.searchNextV2(sid, params);
						// forXviewTest timer stop
						long usedTimeByDataServer = System.currentTimeMillis() - startTimeByDataServer;
						totalTimeByDataserver += usedTimeByDataServer;
						xviewSearchCount++;

						@SuppressWarnings("unchecked") Pair<List<IRecord>, Boolean> pair
								= (Pair<List<IRecord>, Boolean>) map.get("pair");
						long searchingTime = (Long) map.get("searchingTime");
						List<IRecord> records = pair.v1;
						boolean isComplete = pair.v2;

						// forXviewTest timer start
						long startTimeByProcessing = System.currentTimeMillis();
						byte[] byteData = ByteDataConvertor.getXview(chartkey, requestKey, sid, isPreviousData, records,
								!isComplete, searchingTime, xviewCacheDone, stime, hasTxid, txid);
						// forXviewTest timer stop
						long usedTimeByProcessing = System.currentTimeMillis() - startTimeByProcessing;
						totalTimeByProcessing += usedTimeByProcessing;

						try {
							// The limit is checked before this page is counted, so the page that
							// carries the total past it is still sent and the following page
							// becomes the warning. With 1,499,000 already sent, a 5,000-record
							// page passes and the total reaches 1,504,000; on the next pass the
							// warning goes out and the loop ends.
							if (MAX_XVIEW_UNIT_COUNT <= totalCount) {
								JSONObject msgobj = new JSONObject();
								msgobj.put("key", chartkey);
								msgobj.put("type", "MAXIMUM_XVIEW_COUNT_EXCEED");
								msgobj.put("message",
										MAX_XVIEW_UNIT_COUNT + I18nManager.get(user, "M0190"));
								// The warning carries the chart key and a localized message
								// prefixed with the limit.
								connectionWithDataCheck.sendMessage(msgobj.toString());

								LogUtil.info("XViewSearchCount=" + xviewSearchCount + ", TotalUnitCount=" + totalCount
										+ ", ThreadUsedTime=" + (System.currentTimeMillis() - startTimeByThread));
								LogUtil.info("TotalTimeByDataserver=" + totalTimeByDataserver
										+ ", TotalTimeByProcessing=" + totalTimeByProcessing + ", TotalTimeByWebsocket="
										+ totalTimeByWebsocket);
								break;
							} else {
								totalCount += records.size();
							}

							// forXviewTest timer start
							long startTimeByWebsocket = System.currentTimeMillis();
							connectionWithDataCheck.sendMessage(byteData, 0, byteData.length);
							// forXviewTest timer stop
							long usedTimeByWebsocket = System.currentTimeMillis() - startTimeByWebsocket;
							totalTimeByWebsocket += usedTimeByWebsocket;

							if (isComplete) {
								// Timing statistics are logged only for completed searches above
								// 100000 records.
								if (totalCount > 100000) {
									LogUtil.info("XViewSearchCount=" + xviewSearchCount + ", TotalUnitCount="
											+ totalCount + ", ThreadUsedTime="
											+ (System.currentTimeMillis() - startTimeByThread));
									LogUtil.info(
											"TotalTimeByDataserver=" + totalTimeByDataserver + ", TotalTimeByProcessing="
													+ totalTimeByProcessing + ", TotalTimeByWebsocket="
													+ totalTimeByWebsocket);
								}
								break;
							}
						} catch (IOException e) {
							// A failed send stops the loop, and the finally block still expires
							// the session.
							LogUtil.warn(e);
							break;
						}
					}
				} finally {
					// Runs on every exit, including the unit-limit break, a send failure or an
					// exception from searchNextV2, so the session is released each time.
					XViewSearcherBySession.callExpiring(sid, searchSession);
				}
			}
		});
	}

	/**
	 * Pages through the cached queue for the sid. Each getXviewForCache call returns the bytes to
	 * send, the last end time included and whether more remains, and stime advances to that end
	 * time before the next call.
	 */
	private void searchByViewServerCacheForDashboardInTenMinutes(final JSONObject msg)
			throws JSONException, IOException {

		String chartkey = msg.getString("key");
		String requestKey = msg.getString("requestKey");
		short sid = new Cast(msg.get("sid")).cshort();
		long stime = new Cast(msg.get("stime")).clong();
		long etime = new Cast(msg.get("etime")).clong();
		boolean hasTxid = new Cast(msg.optBoolean("hasTxid", false)).cboolean();
		long txid = new Cast(msg.optLong("txid", 0)).clong();

		// A sid given as the string "default" is replaced by the domain service's default sid when
		// that value is positive.
		if ("default".equals(msg.get("sid")) && domainService.getDefaultSid() > 0) {
			sid = domainService.getDefaultSid();
		}

		Map<String, int[]> oids = null;
		if (msg.has("oid")) {
			oids = convertOidArray((JSONObject) msg.get("oid"));
		} else {
			if (user != null && user.getGroup() != null) {
				JSONObject target = new JSONObject(user.getGroup().getTarget());
				if (target.has(String.valueOf(sid))) {
					List<Integer> oidList = JSONUtil.toList(target.getJSONArray(String.valueOf(sid)));
					if (oidList.size() > 0) {
						oids = new HashMap<String, int[]>();
						int[] oidArr = new int[oidList.size()];
						for (int i = 0, max = oidList.size(); i < max; i++) {
							oidArr[i] = oidList.get(i);
						}
						oids.put("instance", oidArr);
					}
				}
			}
		}
		JSONObject topologyInfo = null;
		if (msg.has("topologyInfo")) {
			topologyInfo = msg.getJSONObject("topologyInfo");
		}
		XCacheQueue queue = xviewCacheManager.get(sid);

		Map<String, Object> result;
		do {
			result = ByteDataConvertor
					.getXviewForCache(chartkey, requestKey, sid, oids, queue, stime, etime, hasTxid, txid,
							topologyInfo);
			byte[] byteData = (byte[]) result.get("byte");
			try {
				connectionWithDataCheck.sendMessage(byteData, 0, byteData.length);
			} catch (IOException e) {
				// The send failure propagates to onMessageProcess, which logs it, and no further
				// pages are sent.
				throw e;
			}
			stime = (Long) result.get("lastEndTime");
			// the next page starts at the first unsent time: nothing there to skip
			hasTxid = false;
		} while ((Boolean) result.get("isNext"));
	}

	// 키별 oid 배열을 정렬된 int 배열로 변환한다.
	private HashMap<String, int[]> convertOidArray(JSONObject oid) throws JSONException {
		// Each value must be a JSONArray whose elements getInt accepts. For example,
		// {"instance":[30,10,20]} becomes instance mapped to [10,20,30].
		HashMap<String, int[]> oids = new HashMap<String, int[]>();
		for (Iterator<String> it = oid.keys(); it.hasNext(); ) {
			String oidKey = it.next();
			JSONArray oidList = (JSONArray) oid.get(oidKey);
			int[] oidArr = new int[oidList.length()];
			for (int i = 0, max = oidList.length(); i < max; i++) {
				oidArr[i] = oidList.getInt(i);
			}
			Arrays.sort(oidArr);
			oids.put(oidKey, oidArr);
		}
		return oids;
	}

}
