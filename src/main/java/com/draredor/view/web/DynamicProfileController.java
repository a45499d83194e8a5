/*
 * Spring MVC endpoints under /dynamicProfile read and change per-agent profiling settings for the
 * domain given by sid: class-profile collection flags, JMX connection settings and automatic
 * stack-trace limits, plus views of collected stack traces. The list endpoints first fetch the
 * agent rows and gather their oids in row order. They then ask DynamicProfileService for one
 * result per oid and merge result i back into row i, so the service's list must line up with the
 * oid array. Save endpoints pass request values to the service, and a limit of zero means removal.
 * Stack-trace text is resolved through TextDataService and colored by ColoringUtil.
 */
package com.draredor.view.web;

import com.draredor.data.def.JMXTypeDef;
import com.draredor.data.mng.JMXConnectionInfoRequirement;
import com.draredor.data.viewdata.StackTraceSummaryViewData;
import com.draredor.data.viewdata.StackTraceViewData;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.helper.ViewFormatHelper;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.service.mng.DynamicProfileService;
import com.draredor.view.service.perf.TextDataService;
import com.draredor.view.util.ColoringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.core.TextTypeDef;
import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.LONG_STRING;
import jennifer.lang.STRING;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE_MAP;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/dynamicProfile")
public class DynamicProfileController extends BaseController {
	/**
	 * Services injected by Spring; the controller keeps no other state, so each request works only
	 * from its parameters and these services.
	 */
	@Autowired private DynamicProfileService dynamicProfileService;
	@Autowired private AgentService agentService;
	@Autowired private TextDataService textDataService;
	
	/**
	 * class profile
	 */
	@RequestMapping(value = "/collection/save")
	public @ResponseBody boolean saveCollection(
			@RequestParam short sid,
			@RequestParam int oid,
			@RequestParam boolean isProfile) throws DataServerException {
		return this.dynamicProfileService.saveCollection(sid, oid, isProfile);
	}
	
	@RequestMapping(value = "/collection/list", params = "format=json")
	public @ResponseBody List<Map<String, Object>> collectionList(
			@RequestParam short sid) throws DataServerException {
		// Each formatted agent row must carry its oid as an Integer under "oid", because the cast
		// and unboxing below need a value there.
		List<Map<String, Object>> list = new ViewFormatHelper().formatAgentToList(this.agentService.getAllList(sid), (short) 1);
		int[] oids = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> row = list.get(i);
			int oid = (Integer) row.get("oid");
			oids[i] = oid;
		}
		
		// Entry i of profiles is read as the BYTE flag for oids[i], and its truth value becomes
		// that row's isProfile field.
		TLIST profiles = this.dynamicProfileService.collectionList(sid, oids);
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> row = list.get(i);
			BYTE check = (BYTE) profiles.get(i);
			row.put("isProfile", check.isTrue());
		}
		return list;
	}
	
	/**
	 * jmx
	 */
	@RequestMapping(value = "/jmx/list/was", params = "format=json")
	public @ResponseBody List<Map<String, Object>> jmxWasList(@RequestParam short sid) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Builds one row per JMX type known to JMXTypeDef.names, with flags that tell the client
		// which connection fields that type needs.
		int[] l = JMXTypeDef.names.keyArray();
		if (l.length > 0) {
			for (int i = 0; i < l.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				String name = JMXTypeDef.names.getName(l[i]);
				// The byte key is looked up again from the name, so the row's key comes from the
				// name mapping rather than from l[i] itself.
				byte jmxType = JMXTypeDef.names.getByteKey(name);
				map.put("name", name);
				map.put("key", jmxType);
				map.put("isRequireHost", JMXConnectionInfoRequirement.isRequireHost(jmxType));
				map.put("isRequirePort", JMXConnectionInfoRequirement.isRequirePort(jmxType));
				map.put("isRequireIdPassword", JMXConnectionInfoRequirement.isRequireIdPassword(jmxType));
				map.put("isRequireServerName", JMXConnectionInfoRequirement.isSupportJmxServerName(jmxType));
				list.add(map);
			}
		}
		// Sorting by name gives a stable alphabetical order whatever the key order of
		// JMXTypeDef.names; for example, names B, A, C come out as A, B, C, with uppercase before
		// lowercase as String.compareTo orders them.
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override public int compare(Map<String, Object> o1, Map<String, Object> o2) {
				String key1 = (String) o1.get("name");
				String key2 = (String) o2.get("name");
				return key1.compareTo(key2);
			}
		});
		return list;
	}
	
	@RequestMapping(value = "/jmx/list", params = "format=json")
	public @ResponseBody List<Map<String, Object>> jmxList(
			@RequestParam short sid) throws DataServerException {
		// Rows come already ordered from getOrderedAgentList, and their oids are gathered by index
		// just as in collectionList.
		List<Map<String, Object>> list = this.agentService.getOrderedAgentList(sid, (short) 4);
		int[] oids = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> row = list.get(i);
			int oid = (Integer) row.get("oid");
			oids[i] = oid;
		}
		
		// Each entry is a TMAP of one agent's saved JMX settings. Any absent field is replaced by
		// the default its key names: -1 for the port, 0 for the JMX type and an empty string for
		// the text fields, so each row gets all six keys.
		TLIST profiles = this.dynamicProfileService.jmxList(sid, oids);
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> row = list.get(i);
			TMAP data = (TMAP) profiles.get(i);
			BYTE jmxTypeOrZero = (BYTE) data.get("jmxTypeOrZero");
			INT portOrN1 = (INT) data.get("portOrN1");
			STRING hostOrEmpty = (STRING) data.get("hostOrEmpty");
			LONG_STRING idOrEmpty = (LONG_STRING) data.get("idOrEmpty");
			LONG_STRING passwordOrEmpty = (LONG_STRING) data.get("passwordOrEmpty");
			LONG_STRING jmxServerNameOrEmpty = (LONG_STRING) data.get("jmxServerNameOrEmpty");
			row.put("portOrN1", (portOrN1 != null) ? portOrN1.value : -1);
			row.put("hostOrEmpty", (hostOrEmpty != null) ? hostOrEmpty.value : "");
			row.put("jmxTypeOrZero", (jmxTypeOrZero != null) ? jmxTypeOrZero.value : (byte) 0);
			row.put("idOrEmpty", (idOrEmpty != null) ? idOrEmpty.value : "");
			row.put("passwordOrEmpty", (passwordOrEmpty != null) ? passwordOrEmpty.value : "");
			row.put("jmxServerNameOrEmpty", (jmxServerNameOrEmpty != null) ? jmxServerNameOrEmpty.value : "");
		}
		return list;
	}
	
	@RequestMapping(value = "/jmx/save")
	public @ResponseBody boolean saveJmx(
			@RequestParam short sid,
			@RequestParam int oid,
			@RequestParam byte type,
			@RequestParam(required = false, defaultValue = "-1") int port,
			@RequestParam(required = false, defaultValue = "") String host,
			@RequestParam(required = false, defaultValue = "") String id,
			@RequestParam(required = false, defaultValue = "") String password,
			@RequestParam(required = false, defaultValue = "") String serverName) throws DataServerException {
		// Optional fields default to -1 or an empty string, so a type that needs no host, port,
		// credentials or server name can be saved with only sid, oid and type.
		return this.dynamicProfileService.saveJmx(sid, oid, type, port, host, id, password, serverName);
	}
	
	/**
	 * Auto Stacktrace
	 */
	@RequestMapping(value = "/autoStacktrace/list", params = "format=json")
	public @ResponseBody List<Map<String, Object>> autoStacktraceAgents(
			@RequestParam short sid) throws DataServerException {
		return this.dynamicProfileService.getAutoStacktraceList(sid, (short) 47);
	}
	
	@RequestMapping(value = "/autoStacktrace/save")
	public @ResponseBody boolean saveAutoStacktraceAgent(
			@RequestParam short sid,
			@RequestParam("oids[]") int[] oids,
			@RequestParam(defaultValue = "0", required = false) long limit,
			@RequestParam(defaultValue = "0", required = false) long interval,
			@RequestParam(defaultValue = "0", required = false) int maxCount) throws DataServerException {
		// The same limit, interval and maxCount apply to every oid, and a limit of 0, also the
		// default when it is omitted, removes each oid's setting instead of saving it. True is
		// returned once all oids are processed; a DataServerException thrown partway leaves the
		// earlier oids already changed.
		for (int i = 0; i < oids.length; i++) {
			if (limit == 0) dynamicProfileService.removeAutoStacktrace(sid, oids[i]);
			else dynamicProfileService.saveAutoStacktrace(sid, oids[i], limit, interval, maxCount);
		}
		return true;
	}
	
	@RequestMapping(value = "/autoStacktrace/remove")
	public @ResponseBody boolean removeAutoStacktraceAgent(
			@RequestParam short sid,
			@RequestParam("oids[]") int[] oids) throws DataServerException {
		for (int i = 0; i < oids.length; i++) {
			dynamicProfileService.removeAutoStacktrace(sid, oids[i]);
		}
		return true;
	}
	
	@RequestMapping(value = "/autoStacktrace/domain/get", params = "format=json")
	public @ResponseBody Map<String, Object> getAutoStacktraceLimitDomain(
			@RequestParam short sid) throws DataServerException {
		return dynamicProfileService.getAutoStacktraceLimit(sid);
	}
	
	@RequestMapping(value = "/autoStacktrace/domain/save")
	public @ResponseBody boolean saveAutoStacktraceLimitDomain(
			@RequestParam short sid,
			@RequestParam(defaultValue = "0", required = false) long limit,
			@RequestParam(defaultValue = "0", required = false) long interval,
			@RequestParam(defaultValue = "0", required = false) int maxCount) throws DataServerException {
		// Domain-wide counterpart of the per-agent save: a zero limit clears the domain limit,
		// otherwise the three values are stored, and in both cases the service's result is
		// returned.
		if (limit == 0) {
			return dynamicProfileService.removeAutoStacktraceLimit(sid);
		} else {
			return dynamicProfileService.saveAutoStacktraceLimit(sid, limit, interval, maxCount);
		}
	}
	
	@RequestMapping(value = "/autoStacktrace/domain/remove")
	public @ResponseBody boolean removeAutoStacktraceLimitDomain(
			@RequestParam short sid) throws DataServerException {
		return dynamicProfileService.removeAutoStacktraceLimit(sid);
	}
	
	@RequestMapping(value = "/autoStacktrace/contents", params = "format=json")
	public @ResponseBody List<Map<String, Object>> getAutoStacktraceContents(
			@RequestParam short sid, @RequestParam int oid, @RequestParam long txid, @RequestParam long collectTime) throws DataServerException {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();	
		List<StackTraceViewData> list = dynamicProfileService.getAutoStacktraceContents(sid, oid, txid, collectTime);
		Collections.reverse(list); // 역순
		// Each row keeps the collect time, the threshold and interval in force at collection, and
		// the stack-trace hash array, the same kind of values /autoStacktrace/texts accepts as
		// hashes[].
		for (int i = 0; i < list.size(); i++) {
			StackTraceViewData data = list.get(i);
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("time", data.collectTime);
			row.put("limit", data.thresholdAtCollected);
			row.put("interval", data.intervalAtCollected);
			row.put("hashes", data.stackTraceHashes);
			result.add(row);
		}
		return result;
	}
	
	@RequestMapping(value = "/autoStacktrace/texts", params = "format=json")
	public @ResponseBody String getAutoStacktraceTexts(
			@RequestParam short sid, @RequestParam long time, @RequestParam("hashes[]") int[] hashes) throws DataServerException {
		StringBuilder sb = new StringBuilder();
		// All hashes are looked up in one call, with time used as both ends of the range. One line
		// is then emitted per hash in request order, so a repeated hash repeats its line, and the
		// joined text goes through ColoringUtil.stackColoring before it is returned.
		TYPE_MAP hashNames = textDataService.getTexts(sid, time, time, hashes, TextTypeDef.STACKTRACE);
		for (int i = 0; i < hashes.length; i++) {
			sb.append(hashNames.get(new INT(hashes[i])) + "\n");
		}
		return ColoringUtil.stackColoring(sb.toString());
	}
	
	@RequestMapping(value = "/autoStacktrace/summary", params = "format=json")
	public @ResponseBody List<Map<String, Object>> getAutoStacktraceSummary(
			@RequestParam short sid, @RequestParam int oid, @RequestParam long txid, @RequestParam long collectTime) throws DataServerException {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		List<StackTraceSummaryViewData> list = dynamicProfileService.getStackTraceSummary(sid, oid, txid, collectTime);
		
		// 자체실행시간 총합 구하기
		long totalSelfTime = 0;
		for (StackTraceSummaryViewData data : list) totalSelfTime += data.selfTime;
		
		// 자체실행시간 %비율 계산
		double selfRate;
		for (StackTraceSummaryViewData data : list) {
			// Worked example: self times of 30, 50 and 20 give a total of 100, so the rates are
			// 0.3, 0.5 and 0.2, stored as 30.0, 50.0 and 20.0 percent.
			selfRate = new Long(data.selfTime).doubleValue() / new Long(totalSelfTime).doubleValue();
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("methodName", data.methodName);
			row.put("elapsedTime", data.elapsedTime);
			row.put("selfTime", data.selfTime);
			row.put("selfRate", selfRate * 100);
			row.put("callCount", data.callCount);
			result.add(row);
		}
		// 자체실행시간별 정렬(역순)
		Collections.sort(result, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> map1, Map<String, Object> map2) {
				long key1 = (Long) map1.get("selfTime");
				long key2 = (Long) map2.get("selfTime");
				// Returns -1 when map1 has the larger selfTime, so the largest comes first, for
				// example 50, 30, 20; equal times keep their input order because Collections.sort
				// is stable.
				return (key2 < key1) ? -1 : ((key2 > key1) ? 1 : 0);
			}
		});
		return result;
	}
	
}
