/*
 * Spring MVC controller that serves JSON views of active services (requests still running) read
 * through ActiveServiceService, and lets users with thread-control permission interrupt,
 * reprioritize, kill, suspend or resume them. The list endpoints fetch raw ActiveServiceViewData
 * for an sid, hand it to a fresh ActiveServiceHelper, and get back display wraps. The plain and
 * directional list paths then attach full SQL or external-call text through setActiveServiceTexts;
 * the group-node path returns the helper's wraps directly. Detail and control endpoints read the
 * logged-in user from the session and use its permissions to decide what is returned or allowed.
 */
package com.draredor.view.web;

import com.draredor.data.viewdata.ActiveServiceViewData;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.domain.PermissionDef;
import com.draredor.view.helper.ActiveServiceHelper;
import com.draredor.view.service.perf.ActiveServiceService;
import com.draredor.view.service.perf.TextDataService;
import com.draredor.view.util.ID;
import com.draredor.view.util.RequestUtils;
import com.draredor.view.util.WhoisHttpClient;
import com.draredor.view.wrapper.ActiveServiceDetailWrap;
import com.draredor.view.wrapper.ActiveServiceWrap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import jennifer.core.TextTypeDef;
import jennifer.def.ActiveServiceRunningModeDef;
import jennifer.lang.TMAP;
import jennifer.util.IntSet;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping("/activeService")
public class ActiveServiceController extends BaseController {
	@Autowired
	private ServletContext servletContext;
	@Autowired
	private ActiveServiceService activeService;
	@Autowired
	private TextDataService textDataService;
	
	/**
	 * Builds wraps for one sid. Passing null oids asks the helper for every object under the sid;
	 * otherwise only the listed oids are kept. If the service returns null, the result is an empty
	 * list, never null.
	 */
	private List<ActiveServiceWrap> findList(short sid, int[] oids, boolean isSql)
			throws DataServerException {
		ActiveServiceViewData[] values = activeService.getActiveService(sid, true, isSql);
		
		List<ActiveServiceWrap> list = new ArrayList<ActiveServiceWrap>();
		if (values != null) {
			ActiveServiceHelper helper = new ActiveServiceHelper(values, servletContext);
			if (oids != null) {
				list = helper.findList(sid, oids);
			} else {
				list = helper.findList(sid, null);
			}
			setActiveServiceTexts(sid, values, list);
		}
		return list;
	}

	/**
	 * Lists what the target sid is currently running for calls coming in from the source object.
	 * The data is read from the target side, because the work is active on the target.
	 */
	private List<ActiveServiceWrap> findListIncoming(short sourceSid, int sourceOid, short targetSid, int targetOid) throws DataServerException {
		ActiveServiceViewData[] activeServiceArray = activeService.getActiveService(targetSid, false, false);
		
		List<ActiveServiceWrap> list = new ArrayList<ActiveServiceWrap>();
		if (activeServiceArray != null) {
			ActiveServiceHelper helper = new ActiveServiceHelper(activeServiceArray, servletContext);
			list = helper.findListIncoming(sourceSid, sourceOid, targetSid, targetOid);
			setActiveServiceTexts(targetSid, activeServiceArray, list);
		}
		return list;
	}

	/**
	 * Lists what the source is running toward a remote target identified by call type, method
	 * hash, address and port. The HTTP request key is fixed at 0 here. Unlike the other finders,
	 * this returns null when the service has no data.
	 */
	private List<ActiveServiceWrap> findListOutgoing(short sourceSid, int sourceOid
			, byte targetRemoteCallType, int targetCustomMethodDescHashOrZero
			, @RequestParam(defaultValue = "") String targetIpAddressOrEmpty, int targetPortOrZero) throws DataServerException {
		ActiveServiceViewData[] activeServiceArray = activeService.getActiveService(sourceSid, false, false);
		
		List<ActiveServiceWrap> list = null;
		if (activeServiceArray != null) {
			ActiveServiceHelper helper = new ActiveServiceHelper(activeServiceArray, servletContext);
			long targetHttpRequestKeyOrZero = 0;
			list = helper.findListOutgoing(sourceSid, sourceOid, targetRemoteCallType, targetIpAddressOrEmpty
					, targetPortOrZero, targetCustomMethodDescHashOrZero, targetHttpRequestKeyOrZero);
			setActiveServiceTexts(sourceSid, activeServiceArray, list);
		}
		return list;
	}

	/**
	 * Fills each wrap's full running text in two batched lookups, one for SQL and one for external
	 * calls, instead of one lookup per wrap. Texts are searched in the five minutes before now (5
	 * * 60 * 1000 = 300000 ms).
	 */
	private void setActiveServiceTexts(short sid, ActiveServiceViewData[] values, List<ActiveServiceWrap> list) throws DataServerException {
		long now = System.currentTimeMillis();
		
		// Running hashes are collected per mode from the raw values, so each text query asks only
		// for hashes actually present.
		IntSet sqlHashes = new IntSet(107, 1.0f);
		IntSet txHashes = new IntSet(107, 1.0f);
		
		// running mode 1 = SQL, 2 = external call
		for (int i = 0; i < values.length; i++) {
			byte mode = values[i].getRunningMode();
			int hash = values[i].getRunningHash();
			if (mode == ActiveServiceRunningModeDef.SQL) {
				sqlHashes.put(hash);
			} else if (mode == ActiveServiceRunningModeDef.EXTERNALCALL) {
				txHashes.put(hash);
			}
		}
		
		Map<Integer, String> sqlTextList = textDataService.getTextsV2(sid, now - 5 * 60 * 1000, now, sqlHashes.toArray(), TextTypeDef.SQL);
		Map<Integer, String> txTextList = textDataService.getTextsV2(sid, now - 5 * 60 * 1000, now, txHashes.toArray(), TextTypeDef.EXTERNALCALL);
		
		for (int i = 0; i < list.size(); i++) {
			ActiveServiceWrap wrap = list.get(i);
			// The wrap carries its hash as text; a non-numeric value makes parseInt throw
			// NumberFormatException and aborts the whole request.
			int hash = Integer.parseInt(wrap.getRunningHashText());
			
			String text = null;
			
			// The wrap's mode is compared as the strings "SQL" and "EXTERNALCALL". Any other mode,
			// or a hash missing from the fetched map, leaves the full text null.
			if (wrap.getRunningMode().equals("SQL")) {
				text = sqlTextList.get(hash);
			} else if (wrap.getRunningMode().equals("EXTERNALCALL")) {
				text = txTextList.get(hash);
			}
			
			wrap.setRunningFullText(text);
		}
	}

	/**
	 * Checks every pair of source and target entries, so 2 sources and 3 targets give 6 pairs, and
	 * collects all active services flowing between the two members of each pair. An entry is
	 * either an instance, with sid and oid, or a remote endpoint, with remoteCallType,
	 * ipAddressOrEmpty and portOrZero. Pairs where neither side is an instance add nothing.
	 * Results are only appended, and full texts are not filled on this path.
	 */
	private List<ActiveServiceWrap> findListGroupNode(JSONArray infoList1, JSONArray infoList2) throws JSONException, DataServerException {
		List<ActiveServiceWrap> resultList = new ArrayList<ActiveServiceWrap>();
		
		int max1 = infoList1.length();
		for (int i = 0; i < max1; i++) {
			int max2 = infoList2.length();
			
			for (int j = 0; j < max2; j++) {
				JSONObject info1 = infoList1.getJSONObject(i);
				JSONObject info2 = infoList2.getJSONObject(j);
				
				// When both sides are instances, traffic is checked in both directions: first A to
				// B, read from B's active services, then B to A, read from A's. Each direction
				// calls the service separately.
				if (info1.getBoolean("instance") && info2.getBoolean("instance")) {
					short sourceSid = (short) info1.getInt("sid");
					int sourceOid = info1.getInt("oid");
					short targetSid = (short) info2.getInt("sid");
					int targetOid = info2.getInt("oid");

					ActiveServiceViewData[] activeServiceArray1 = activeService.getActiveService(targetSid, false, false);
					if (activeServiceArray1 != null) {
						ActiveServiceHelper helper1 = new ActiveServiceHelper(activeServiceArray1, servletContext);
						
						resultList.addAll(helper1.findListIncoming(sourceSid, sourceOid, targetSid, targetOid));
					}
					
					
					sourceSid = (short) info2.getInt("sid");
					sourceOid = info2.getInt("oid");
					targetSid = (short) info1.getInt("sid");
					targetOid = info1.getInt("oid");
					
					ActiveServiceViewData[] activeServiceArray2 = activeService.getActiveService(targetSid, false, false);
					if (activeServiceArray2 != null) {
						ActiveServiceHelper helper2 = new ActiveServiceHelper(activeServiceArray2, servletContext);
						
						resultList.addAll(helper2.findListIncoming(sourceSid, sourceOid, targetSid, targetOid));
					}
					
					
				} else if (info1.getBoolean("instance")) {
					short sourceSid = (short) info1.getInt("sid");
					int sourceOid = info1.getInt("oid");
					// remoteCallType is read through get().toString() before parsing, so the JSON
					// value may be either a number or a numeric string.
					byte targetRemoteCallType = Byte.parseByte(info2.get("remoteCallType").toString());
					String targetIpAddressOrEmpty = info2.getString("ipAddressOrEmpty");
					int targetPortOrZero = info2.getInt("portOrZero");
					
					ActiveServiceViewData[] activeServiceArray = activeService.getActiveService(sourceSid, false, false);
					
					List<ActiveServiceWrap> list = null;
					if (activeServiceArray != null) {
						ActiveServiceHelper helper = new ActiveServiceHelper(activeServiceArray, servletContext);
						
						// Only call type, address and port identify the endpoint here; the method
						// hash and HTTP request key are passed as 0.
						int targetFullMethodDescriptionHashKeyOrZero = 0;
						long targetHttpRequestKeyOrZero = 0;
						
						resultList.addAll(helper.findListOutgoing(sourceSid, sourceOid, targetRemoteCallType
								, targetIpAddressOrEmpty, targetPortOrZero, targetFullMethodDescriptionHashKeyOrZero, targetHttpRequestKeyOrZero));
					}
				} else if (info2.getBoolean("instance")) {
					short sourceSid = (short) info2.getInt("sid");
					int sourceOid = info2.getInt("oid");
					byte targetRemoteCallType = Byte.parseByte(info1.get("remoteCallType").toString());
					String targetIpAddressOrEmpty = info1.getString("ipAddressOrEmpty");
					int targetPortOrZero = info1.getInt("portOrZero");
					
					ActiveServiceViewData[] activeServiceArray = activeService.getActiveService(sourceSid, false, false);
					
					List<ActiveServiceWrap> list = null;
					if (activeServiceArray != null) {
						ActiveServiceHelper helper = new ActiveServiceHelper(activeServiceArray, servletContext);
						
						int targetFullMethodDescriptionHashKeyOrZero = 0;
						long targetHttpRequestKeyOrZero = 0;
						
						resultList.addAll(helper.findListOutgoing(sourceSid, sourceOid, targetRemoteCallType
								, targetIpAddressOrEmpty, targetPortOrZero, targetFullMethodDescriptionHashKeyOrZero, targetHttpRequestKeyOrZero));
					}
				}
			}
		}
		return resultList;
	}

	/**
	 * Merges two ways of asking. Each sid in sids lists all of that sid's active services, and
	 * oids narrows the listing to specific objects. Both may be given, and results are simply
	 * concatenated before sorting.
	 */
	@RequestMapping(value = "/list")
	@ResponseBody
	public List<ActiveServiceWrap> listToJson(@RequestParam(required = false, value = "sids[]") short[] sids
			, @RequestParam(required = false, value = "oids[]")String[] oids, @RequestParam(defaultValue = "false") boolean isSql) throws DataServerException {
		
		List<ActiveServiceWrap> result = new ArrayList<ActiveServiceWrap>();

		if (sids != null) {
			for (int i = 0; i < sids.length; i++) {
				result.addAll(findList(sids[i], null, isSql));
			}
		}
		
		if (oids != null) {
			// Oids are grouped by sid so that each sid is fetched once. For example, two ids
			// sharing an sid become a single findList call with both oids in the array.
			Map<Short, List<Integer>> map = new HashMap<Short, List<Integer>>();
			
			for (int i = 0; i < oids.length; i++) {
				String[] tempIdString = oids[i].split("/");
				// Strings that ID.hasStringId rejects are skipped silently rather than failing the
				// request.
				if (ID.hasStringId(oids[i])) {
					ID tempId = ID.parse(oids[i]);
					
					short sid = tempId.getSid();
					if (!map.containsKey(sid)) {
						map.put(sid, new ArrayList<Integer>());
					}
					
					List<Integer> list = map.get(sid);
					list.add(tempId.getOid());
				}
			}
			Iterator<Short> keys = map.keySet().iterator();
			
			while (keys.hasNext()) {
				short sid = keys.next();
				List<Integer> list = map.get(sid);
				
				int[] arr = ArrayUtils.toPrimitive(list.toArray(new Integer[list.size()]));
				
				result.addAll(findList(sid, arr, isSql));
			}
		}
		
		// Sorts by elapsed time, longest first. For example, with elapsed times 200 and 500,
		// compare(200-wrap, 500-wrap) returns 500 - 200 = 300, which is positive, so the 500 entry
		// comes first.
		Collections.sort(result, new Comparator<ActiveServiceWrap>() {
			@Override
			public int compare(ActiveServiceWrap s1, ActiveServiceWrap s2) {
				return s2.getElapsedTime() - s1.getElapsedTime();
			}
		});
		
		return result;
	}
	
	/**
	 * Only matched when the request carries format=json. With existReverse set, the reversed
	 * direction (target to source) is appended after the forward one.
	 */
	@RequestMapping(value = "/list/incoming", params = "format=json")
	@ResponseBody
	public List<ActiveServiceWrap> listIncomingToJson(@RequestParam short sourceSid, int sourceOid
			, short targetSid, int targetOid, @RequestParam(required = false) boolean existReverse) throws DataServerException {
		List<ActiveServiceWrap> list = findListIncoming(sourceSid, sourceOid, targetSid, targetOid);
		if (existReverse) {
			list.addAll(findListIncoming(targetSid, targetOid, sourceSid, sourceOid));
		}
		return list;
	}
	
	@RequestMapping(value = "/list/outgoing", params = "format=json")
	@ResponseBody
	public List<ActiveServiceWrap> listOutgoingToJson(@RequestParam short sourceSid
			, int sourceOid, byte targetRemoteCallType, int targetCustomMethodDescHashOrZero
			, String targetIpAddressOrEmpty, int targetPortOrZero) throws DataServerException {
		// Forwards straight to findListOutgoing, so a null list may reach the response when the
		// source sid has no data.
		return findListOutgoing(sourceSid, sourceOid, targetRemoteCallType
				, targetCustomMethodDescHashOrZero, targetIpAddressOrEmpty, targetPortOrZero);
	}
	

	/**
	 * Both parameters are JSON array strings with the entry shape described on findListGroupNode.
	 * Malformed JSON raises JSONException from the JSONArray constructor before any service call.
	 */
	@RequestMapping(value = "/list/groupNode", method = RequestMethod.POST)
	@ResponseBody
	public List<ActiveServiceWrap> listGroupNodeToJson(
			@RequestParam String sourceInfoList, String targetInfoList
	) throws DataServerException, JSONException {
		JSONArray sourceInfoArr = null;
		JSONArray targetInfoArr = null;
		List<ActiveServiceWrap> list = null;
		
		sourceInfoArr = new JSONArray(sourceInfoList);
		targetInfoArr = new JSONArray(targetInfoList);
		list = findListGroupNode(sourceInfoArr, targetInfoArr);
		
		return list;
	}
	
	/**
	 * Returns one transaction's detail as built by the helper. The helper is constructed with null
	 * view data because only the TMAP fetched for this txid, session and thread is used.
	 */
	@RequestMapping(value="/detail/ajax")
	@ResponseBody
	public ActiveServiceDetailWrap getActiveServiceDetailForAjax(@RequestParam short sid, @RequestParam long txid
			, @RequestParam int session, @RequestParam int threadHash, WebRequest request) throws DataServerException {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
		TMAP map = activeService.getActiveServiceDetail(sid, txid, session, threadHash);
		ActiveServiceHelper helper = new ActiveServiceHelper(null, servletContext);
		ActiveServiceDetailWrap data = helper.getDetail(sid, map);
		
		// Missing counts and times are replaced with "0", so the client always receives a numeric
		// string for these four fields.
		if (data.getSqlCount() == null) {
			data.setSqlCount("0");
		}
		if (data.getTxcallCount() == null) {
			data.setTxcallCount("0");
		}
		if (data.getSqlTime() == null) {
			data.setSqlTime("0");
		}
		if (data.getTxcallTime() == null) {
			data.setTxcallTime("0");
		}

		// 권한이 없다면 값을 지운다.
		if (!user.checkPermission(PermissionDef.SQL_BIND_VARIABLE)) {
			data.setSqlBoundParams(null);
		}

		return data;
	}

	@RequestMapping(value = "/detail/sql")
	@ResponseBody
	public String getActiveServiceSql(@RequestParam short sid, @RequestParam int key, @RequestParam long captureTime)
			throws DataServerException {
		// A key of 0 means there is no text. An empty string is returned without querying, and
		// captureTime serves as both the start and the end of the search window.
		if (key != 0) {
			return textDataService.getText(sid, captureTime, captureTime, key, TextTypeDef.SQL);
		} else {
			return "";
		}
	}

	@RequestMapping(value = "/detail/excall")
	@ResponseBody
	public String getActiveServiceExCall(@RequestParam short sid, @RequestParam int key, @RequestParam long captureTime)
			throws DataServerException {
		// Same as the SQL lookup, but searches external-call texts.
		if (key != 0) {
			return textDataService.getText(sid, captureTime, captureTime, key, TextTypeDef.EXTERNALCALL);
		} else {
			return "";
		}
	}
	
	@RequestMapping(value = "/detail/ip")
	@ResponseBody
	public String getActiveServiceIp(@RequestParam short sid, @RequestParam String ip) throws Exception {
		// Returns the IP lookup text produced by WhoisHttpClient for the given address.
		return new WhoisHttpClient().getIpInfo(ip);
	}

	@RequestMapping(value = "/detail/interrupt")
	@ResponseBody
	public Map<String, Object> setActiveServiceDetailInterrupt(@RequestParam short sid, @RequestParam int session
			, @RequestParam long txid
			, @RequestParam int thread, HttpServletRequest request) throws DataServerException {
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute("jennifer5user");
		
		Map<String, Object> map = new HashMap<String, Object>();

		// Without THREAD_CONTROL the service is never called and the result is false. Otherwise
		// the result is whatever the service's interrupt returns.
		if (loginUser.checkPermission(PermissionDef.THREAD_CONTROL)) {
			map.put("result", activeService.interrupt(sid, session, txid, thread));
		} else {
			map.put("result", false);
		}
		
		return map;
	}

	@RequestMapping(value = "/detail/priority")
	@ResponseBody
	public Map<String, Object> setActiveServiceDetailPriority(@RequestParam short sid, @RequestParam int session
			, @RequestParam long txid
			, @RequestParam int thread, @RequestParam int priority, HttpServletRequest request)
			throws DataServerException {
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute("jennifer5user");

		Map<String, Object> map = new HashMap<String, Object>();

		// The priority must lie in 1 to 10, the range of Java thread priorities, and the user
		// needs THREAD_CONTROL. If either check fails, false is returned without contacting the
		// service.
		if (priority >= 1 && priority <= 10 && loginUser.checkPermission(PermissionDef.THREAD_CONTROL)) {
			map.put("result", activeService.changePriority(sid, session, txid, thread, priority));
		} else {
			map.put("result", false);
		}

		return map;
	}

	@RequestMapping(value = "/detail/threadkill")
	@ResponseBody
	public Map<String, Object> setActiveServiceDetailThreadKill(@RequestParam short sid, @RequestParam int session
			, @RequestParam long txid
			, @RequestParam int thread, HttpServletRequest request) throws DataServerException {
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute("jennifer5user");

		Map<String, Object> map = new HashMap<String, Object>();

		// Same permission gate as interrupt: only THREAD_CONTROL holders reach killThread; others
		// get false.
		if (loginUser.checkPermission(PermissionDef.THREAD_CONTROL)) {
			map.put("result", activeService.killThread(sid, session, txid, thread));
		} else {
			map.put("result", false);
		}

		return map;
	}

	@RequestMapping(value = "/detail/suspend")
	@ResponseBody
	public Map<String, Object> setActiveServiceDetailSuspend(@RequestParam short sid, @RequestParam int session
			, @RequestParam long txid
			, @RequestParam int thread, HttpServletRequest request) throws DataServerException {
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute("jennifer5user");

		Map<String, Object> map = new HashMap<String, Object>();

		// Suspend is gated by THREAD_CONTROL in the same way; denied requests report false.
		if (loginUser.checkPermission(PermissionDef.THREAD_CONTROL)) {
			map.put("result", activeService.suspend(sid, session, txid, thread));
		} else {
			map.put("result", false);
		}

		return map;
	}

	@RequestMapping(value = "/detail/resume")
	@ResponseBody
	public Map<String, Object> setActiveServiceDetailResume(@RequestParam short sid, @RequestParam int session
			, @RequestParam long txid
			, @RequestParam int thread, HttpServletRequest request) throws DataServerException {
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute("jennifer5user");

		Map<String, Object> map = new HashMap<String, Object>();

		// Resume uses the same THREAD_CONTROL gate, so a user who cannot suspend also cannot
		// resume.
		if (loginUser.checkPermission(PermissionDef.THREAD_CONTROL)) {
			map.put("result", activeService.resume(sid, session, txid, thread));
		} else {
			map.put("result", false);
		}

		return map;
	}
	
	@RequestMapping(value = "/detail/activeProfile", method={RequestMethod.GET, RequestMethod.POST})
	@ResponseBody
	public Map<String, Object> getActiveServiceDetailProfiles(
			@RequestParam short sid, @RequestParam int session, @RequestParam long txid, @RequestParam int thread,
			@RequestParam long stime, @RequestParam long etime,
			HttpServletRequest request) throws DataServerException {
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute("jennifer5user");

		// The SQL_BIND_VARIABLE permission is passed to the service, which decides whether the
		// bind values inside the profiles are included for this user.
		return activeService.getActiveProfiles(sid, session, txid, thread, stime, etime, loginUser.checkPermission(PermissionDef.SQL_BIND_VARIABLE));
	}
	
	@RequestMapping(value = "/range/save", method = RequestMethod.POST)
	@ResponseBody
	public void save(
			@RequestParam(defaultValue = "0") int range1
			, @RequestParam(defaultValue = "0") int range2
			, @RequestParam(defaultValue = "0") int range3
	) {
		// Any range parameter left out of the request is saved as 0.
		activeService.saveRange(range1, range2, range3);
	}
	
	@RequestMapping(value = "/range/get", params = "format=json", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Integer> get() {
		// Returns the saved ranges as the service reports them; only matched for GET requests with
		// format=json.
		return activeService.getRange();
	}
}
