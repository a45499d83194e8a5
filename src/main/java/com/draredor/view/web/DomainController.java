/*
 * Serves the domain management endpoints under /domain. These endpoints list the configured
 * DataServer entries, build JSON views of domains with their agents through MetricsDataConvertor,
 * and save, update, reorder or remove domains through DomainService. The save, update, orders and
 * remove endpoints call reloadDomain afterwards, which re-reads the data server configuration and
 * refreshes DataServerConnectionManager from it. Per-domain settings are passed straight through
 * to DomainService. These include the instance manage policy, SQL parameter collection, cache
 * limit and domain groups.
 */
package com.draredor.view.web;

import com.draredor.view.LogUtil;
import com.draredor.view.config.Configure;
import com.draredor.view.core.DataServerConnectionManager;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.DataServer;
import com.draredor.view.domain.Group;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.GroupService;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.util.MetricsDataConvertor;
import com.draredor.view.util.RequestUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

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

/**
 * 도메인과 관련된 기능을 처리하는 컨트롤러이다.
 *
 */
@Controller
@RequestMapping("/domain")
public class DomainController extends BaseController {

	/**
	 * Injected by Spring. domainService owns the domain records, and agentService supplies
	 * per-domain agent, instance and session lists. groupService is used only when saving a new
	 * domain, to add it to the admin group's targets.
	 */
	@Autowired
	private DomainService domainService;
	@Autowired
	private AgentService agentService;
	@Autowired
	private GroupService groupService;

	@RequestMapping(value="/list", params="format=json")
	@ResponseBody
	public DataServer[] list() {
		DataServer[] serverList = domainService.list();
		if (serverList != null) {
			// Sorts the returned array in place by ascending order value, so orders 3, 1, 2 come
			// back as 1, 2, 3. A null array from the service is returned as null without sorting.
			Arrays.sort(serverList, new Comparator<DataServer>() {
				@Override
				public int compare(DataServer o1, DataServer o2) {
					return o1.getOrder() - o2.getOrder();
				}
			});
		}
		return serverList;
	}
	
	@RequestMapping(value="/list/cacheLimit", params="format=json")
	@ResponseBody
	public DataServer[] listCacheLimit() {
		DataServer[] serverList = domainService.listCacheLimit();
		if (serverList != null) {
			// Same in-place sort, but keyed by sid instead of order, so the cache-limit view lists
			// domains by id rather than by display order.
			Arrays.sort(serverList, new Comparator<DataServer>() {
				@Override
				public int compare(DataServer o1, DataServer o2) {
					return o1.getSid() - o2.getSid();
				}
			});
		}
		return serverList;
	}

	@RequestMapping(value="/status", method=RequestMethod.GET)
	@ResponseBody
	public Map<Short, Boolean> status() {
		return domainService.statusList();
	}

	@RequestMapping(value={"/domainAgent", "/domainAgentAnalysis"}, method=RequestMethod.GET, params="format=json")
	@ResponseBody
	public String domainIncludeAgent(WebRequest request) throws DataServerException, JSONException, ExecutionException, InterruptedException {
		RequestUtils.getRequest(request);
		DataServer[] dataServers = domainService.list();
		// No domains gives the literal empty JSON array "[]" rather than null, and agentService is
		// not called.
		if (dataServers == null) {
			return "[]";
		}
		// Collects each domain's sid in list order, so agentService can fetch the work lists for
		// all domains in one call.
		short[] sids = new short[dataServers.length];
		int max = dataServers.length;
		for (int i = 0; i < max; i++) {
			sids[i] = dataServers[i].getSid();
		}
		// Two URLs share this handler, and the request URI picks the key passed to the convertor.
		// The key is "domainAgentAnalysis" for /domain/domainAgentAnalysis and "domainAgentList"
		// for /domain/domainAgent.
		String key = "domainAgentList";
		if (RequestUtils.getRequestURI(request).startsWith("/domain/domainAgentAnalysis")) {
			key = "domainAgentAnalysis";
		}
		return MetricsDataConvertor.getDomainIncludeAgent(key, dataServers, agentService.getWorkList(sids));
	}

	@RequestMapping(value="/allInstance", method=RequestMethod.GET, params="format=json")
	@ResponseBody
	public String domainAllInstance(WebRequest request) {
		RequestUtils.getRequest(request);
		DataServer[] dataServers = domainService.list();

		if (dataServers == null) {
			return "[]";
		}
		short[] sids = new short[dataServers.length];
		int max = dataServers.length;
		for (int i = 0; i < max; i++) {
			sids[i] = dataServers[i].getSid();
		}
		// Unlike the other list handlers, any failure while fetching instances or converting is
		// logged and answered with "[]" instead of being thrown.
		try {
			String key = "domainAllInstance";
			return MetricsDataConvertor.getDomainIncludeAgent(key, dataServers, agentService.getAllInstanceList(sids));
		} catch (Exception e) {
			LogUtil.error(e);
			return "[]";
		}
	}

	@RequestMapping(value={"/domainList", "/domainAnalysis"}, method=RequestMethod.GET, params="format=json")
	@ResponseBody
	public String domainList(WebRequest request) throws DataServerException, JSONException, ExecutionException, InterruptedException {
		// Starts from connectedList rather than list, so only domains the service reports as
		// connected are included. The URI picks the key: "domainAnalysis" for
		// /domain/domainAnalysis and "domainList" otherwise.
		DataServer[] dataServers = domainService.connectedList();
		if (dataServers == null) {
			return "[]";
		}
		short[] sids = new short[dataServers.length];
		int max = dataServers.length;
		for (int i = 0; i < max; i++) {
			sids[i] = dataServers[i].getSid();
		}
		String key = "domainList";
		if (RequestUtils.getRequestURI(request).startsWith("/domain/domainAnalysis")) {
			key = "domainAnalysis";
		}
		return MetricsDataConvertor.getDomainIncludeAgent(key, dataServers, agentService.getWorkList(sids));
	}

	@RequestMapping(value="/reload", method=RequestMethod.GET)
	@ResponseBody
	public String reloadDomain() {
		// Order matters: the configuration must be reloaded first so that updateFromConfigure sees
		// the new data server entries. The fixed "[]" body is ignored by the callers inside this
		// class.
		Configure.reloadDataServer();
		DataServerConnectionManager.updateFromConfigure();
		return "[]";
	}

	@RequestMapping(value="/save", method=RequestMethod.GET)
	@ResponseBody
	public boolean saveDoamin(@RequestParam short sid, @RequestParam String shortName, @RequestParam String longName, @RequestParam String ip, @RequestParam int port, @RequestParam short order) throws JSONException {
		// The reload runs whether or not the save succeeded, and the returned value is only the
		// save result.
		boolean res = domainService.saveDomain(sid, shortName, longName, ip, port, order);
		reloadDomain();
		
		// Gives the admin group an empty target list for the new sid. For sid 5, a target of
		// {"1":[]} becomes {"1":[],"5":[]}. An existing key for that sid is replaced by an empty
		// array. This runs even when saveDomain returned false.
		Group group = groupService.find("admin");
		JSONObject targetObj = new JSONObject(group.getTarget());
		targetObj.put(String.valueOf(sid), new JSONArray());
		group.setTarget(targetObj.toString());
		groupService.save(group);
		
		return res;
	}

	@RequestMapping(value="/update", method=RequestMethod.GET)
	@ResponseBody
	public boolean updateDoamin(@RequestParam short sid, @RequestParam String shortName, @RequestParam String longName, @RequestParam String ip, @RequestParam int port, @RequestParam short order, @RequestParam boolean isAnother, @RequestParam(required = false, defaultValue = "false") boolean autoRemove,
							@RequestParam(required = false, defaultValue = "0") int autoRemoveTimeInMinute, @RequestParam(required = false, defaultValue = "false") boolean newAssignForDuplication, 
							@RequestParam(required = false, defaultValue = "false") boolean batchJob, @RequestParam(required = false, defaultValue = "0") byte namingRule, @RequestParam(required = false, defaultValue = "0") byte visitUserRule) throws DataServerException {
		boolean res = domainService.updateDomain(sid, shortName, longName, ip, port, order);
		// The instance manage policy is written only when the basic update succeeded and isAnother
		// is true, and its result then becomes the return value. The optional policy parameters
		// default to false or 0 when absent. The reload runs in every case.
		if (res && isAnother) {
			res = domainService.setInstanceManagePolicy(sid, autoRemove, autoRemoveTimeInMinute, newAssignForDuplication, batchJob, namingRule, visitUserRule);
		}
		reloadDomain();
		return res;
	}
	
	@RequestMapping(value="/update/instance/namingrule", method=RequestMethod.GET)
	@ResponseBody
	public boolean updateInstanceNamingRule(@RequestParam short sid, @RequestParam byte ruleType, @RequestParam boolean isOverwrite) throws DataServerException {
		return domainService.setInstanceNamingRule(sid, ruleType, isOverwrite);
	}

	@RequestMapping(value="/orders", method=RequestMethod.GET)
	@ResponseBody
	public boolean setDomainOrders(@RequestParam(value="sids[]") short[] sids, @RequestParam(value="orders[]") short[] orders) throws DataServerException {
		boolean res = true;
		// sids[] and orders[] are paired by index. If their lengths differ, the method returns
		// false and neither updates nor reloads anything.
		if (sids.length == orders.length) {
			for (int i = 0; i < sids.length; i++) {
				// Each domain is re-saved with its current fields and only the new order, so sids
				// [2,7] with orders [0,1] puts domain 2 first. A single failed update makes the
				// result false, but the loop still updates the rest. reloadDomain runs once after
				// all of them.
				DataServer ds = domainService.get(sids[i]);
				boolean isOK = domainService.updateDomain(ds.getSid(), ds.getShortName(), ds.getLongName(), ds.getIp(), ds.getPort(), orders[i]);
				if (isOK == false) {
					res = false;
				}
			}
			reloadDomain();
		} else {
			res = false;
		}
		return res;
	}
	
	@RequestMapping(value="/update/cacheLimit", method=RequestMethod.GET)
	@ResponseBody
	public boolean updateCacheLimit(@RequestParam short sid, @RequestParam int minTime) {
		return domainService.updateCacheLimit(sid, minTime);
	}

	@RequestMapping(value="/remove", method=RequestMethod.GET)
	@ResponseBody
	public boolean removeDoamin(@RequestParam short sid) {
		boolean res = domainService.removeDomain(sid);
		reloadDomain();
		return res;
	}

	@RequestMapping(value="/instanceManagePolicy/get", method=RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> getInstanceManagePolicy(@RequestParam short sid) throws DataServerException {
		return domainService.getInstanceManagePolicy(sid);
	}

	@RequestMapping(value="/sqlParamLimit/get", method=RequestMethod.GET)
	@ResponseBody
	public Map<String, Boolean> getSqlParamLimitDomain(@RequestParam short sid) throws DataServerException {
		return domainService.getSqlParameterCollection(sid);
	}

	@RequestMapping(value="/sqlParamLimit/list", method=RequestMethod.GET)
	@ResponseBody
	public List<Map<String, Object>> getSqlParamLimitDomainList() throws DataServerException {
		List<Map<String, Object>> result = new ArrayList<>();
		DataServer[] domains = domainService.connectedList();
		for (int i = 0; i < domains.length; i++) {
			// Builds one row per connected domain from its sid, its short name and the inline and
			// bound flags in its SQL parameter collection map. A flag missing from that map is
			// stored as null.
			Map<String, Boolean> status = domainService.getSqlParameterCollection(domains[i].getSid());
			Map<String, Object> info = new HashMap<>();
			info.put("sid", domains[i].getSid());
			info.put("name", domains[i].getShortName());
			info.put("inline", status.get("inline"));
			info.put("bound", status.get("bound"));
			result.add(info);
		}
		return result;
	}
	
	@RequestMapping(value="/sqlParamLimit/save", method=RequestMethod.GET)
	@ResponseBody
	public boolean setSqlParamLimitDomain(@RequestParam short sid, @RequestParam boolean inline, @RequestParam boolean bound) throws DataServerException {
		return domainService.setSqlParameterCollection(sid, inline, bound);
	}

	@RequestMapping(value="/groups", method=RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> getDomainGroups() {
		Map<String, Object> result = new HashMap<>();
		// Wraps the service's group list under the key "list" so the response is a JSON object
		// rather than a bare array.
		result.put("list", domainService.getDomainGroups());
		return result;
	}
	
	@RequestMapping(value="/groups/nodes/set", method=RequestMethod.POST)
	@ResponseBody
	public boolean setDomainGroups(@RequestParam(value="indexes[]", required=false) String[] indexes, @RequestParam(value="sids[]", required=false) short[] sids, @RequestParam(value="titles[]", required=false) String[] titles) {
		// All three arrays are optional, so any of them may reach DomainService as null.
		return domainService.setDomainGroups(indexes, sids, titles);
	}

	@RequestMapping(value="/groups/status/set", method=RequestMethod.GET)
	@ResponseBody
	public boolean setDomainGroupStatus(@RequestParam(required=false, defaultValue="false") boolean isActive) {
		// Always answers true; the outcome of setDomainGroupUsage is not reported to the caller.
		domainService.setDomainGroupUsage(isActive);
		return true;
	}
	
	@RequestMapping(value="/groups/status/usage", method=RequestMethod.GET)
	@ResponseBody
	public boolean isDomainGroupUsage() {
		return domainService.isDomainGroupUsage();
	}
	
	@RequestMapping(value="/all/alive", method=RequestMethod.GET)
	@ResponseBody
	public Map<Short, Map<String, Object>> getAllDomainAndInstance() throws DataServerException {
		Map<Short, Map<String, Object>> result = new HashMap<>();
		DataServer[] serverList = domainService.connectedList();
		// The result is keyed by sid. Each value holds the domain's short name and the ordered
		// session list that agentService returns for that sid with a second argument of 1.
		for (DataServer ds : serverList) {
			Map<String, Object> data = new HashMap<>();
			data.put("domain", ds.getShortName());
			data.put("instances", agentService.getOrderedSessionList(ds.getSid(), (short) 1));
			result.put(ds.getSid(), data);
		}
		return result;
	}
}
