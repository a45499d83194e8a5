/*
 * Serves deployment data as JSON: daily deploy counts for a month, deploy event lists filtered by
 * server id (sid), instance oids and deploy keys, the resources changed by one deploy, settings
 * for the directories watched for resource changes, and the earlier contents of a changed
 * resource. The multi-domain endpoints parse a JSON object keyed by sid, run the single-domain
 * search once for each sid, and concatenate the results in key order. Most search and storage work
 * is done by DeployDataService. getBeforeContents also needs the diff plugin to be registered in
 * ExtensionService.
 */
package com.draredor.view.web;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.extension.def.ExtensionTypeDef;
import com.draredor.view.service.ExtensionService;
import com.draredor.view.service.perf.DeployDataService;
import com.draredor.view.util.ColoringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 배포 데이터를 제공하는 컨트롤러 (배포 이력 및 변경 내역)
 */
@Controller
@RequestMapping("/deploydata")
public class DeployDataController extends BaseController {
	@Autowired
	private DeployDataService deployDataService;

	@Autowired
	private ExtensionService extensionService;

	@RequestMapping(value = "/monthly/count", params = "format=json")
	@ResponseBody
	public Map<Long, Integer> getMonthlyDeployCount(@RequestParam short sid, @RequestParam int year,
			@RequestParam int month, @RequestParam("oids[]") int[] oids) throws DataServerException {
		// LinkedHashMap keeps the service map's key order, and each Date key becomes epoch
		// milliseconds, so a key of midnight on the first of a month comes out as that instant's
		// millisecond value.
		Map<Long, Integer> result = new LinkedHashMap<Long, Integer>();

		List<Integer> oidList = getArrayToListForOids(oids);
		Map<Date, Integer> monthlyEventCount = deployDataService.searchMonthlyDeployCount(sid, year, month, oidList);
		Iterator<Date> keys = monthlyEventCount.keySet().iterator();
		while (keys.hasNext()) {
			Date d = keys.next();
			result.put(d.getTime(), monthlyEventCount.get(d));
		}

		return result;
	}

	@RequestMapping(value = "/list/all", params = "format=json")
	@ResponseBody
	public List<Map<String, Object>> getDeployList(@RequestParam short sid, @RequestParam long stime,
			@RequestParam long etime, @RequestParam(value = "oids[]", defaultValue = "") List<Integer> oidList)
					throws DataServerException {
		List<Map<String, Object>> deployDataList = new ArrayList<Map<String, Object>>();

		// Unlike /list/keys, no deploy keys are given here, so the service receives an empty key
		// list.
		List<Long> keys = new ArrayList<Long>();

		deployDataList = deployDataService.searchRangeDeployList(sid, stime, etime, keys, null, oidList);

		return deployDataList;
	}

	@RequestMapping(value = "/list/allDomains", params = "format=json")
	@ResponseBody
	public List<Map<String, Object>> getDeployListAll(@RequestParam long stime, @RequestParam long etime,
			@RequestParam String searchData) throws DataServerException {
		JSONObject search = new JSONObject();
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		try {
			// searchData maps sid strings to oid arrays. Example: {"10":[3,0,7]} searches sid 10
			// with oids [3,7]. An empty object makes getNames return null, which is replaced with
			// an empty array. On a JSONException the trace is printed and the lists gathered so
			// far are returned.
			search = new JSONObject(searchData);
			String[] sids = JSONObject.getNames(search);
			if (sids == null) {
				sids = new String[0];
			}
			for (String sid : sids) {
				JSONArray arr = search.getJSONArray(sid);
				List<Integer> oidList = new ArrayList<Integer>();

				// a leading 109 leaves the oid list empty
				if (arr.length() <= 0 || arr.getInt(0) != 109) {
					int len = arr.length();
					for (int i = 0; i < len; i++) {
						int tempOid = arr.getInt(i);
						// Zero oids are never added to the filter list.
						if (tempOid != 0) {
							oidList.add(new Integer(tempOid));
						}
					}
				}
				// Calls the /list/all handler method directly for each sid. A sid key that is not
				// a valid short raises NumberFormatException, which is not caught here.
				List<Map<String, Object>> list = getDeployList(Short.parseShort(sid), stime, etime, oidList);

				result.addAll(list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@RequestMapping(value = "/list/keys", params = "format=json")
	@ResponseBody
	public List<Map<String, Object>> getDeployListForKeys(@RequestParam short sid, @RequestParam long stime,
			@RequestParam long etime, @RequestParam(value = "keys[]", defaultValue = "") List<String> keyList,
			@RequestParam(value = "oids[]", defaultValue = "") List<Integer> oidList) throws DataServerException {
		List<Long> keys = new ArrayList<Long>();
		// Keys arrive as decimal strings and are parsed to Long. A non-numeric key raises
		// NumberFormatException to the caller.
		for (int i = 0; i < keyList.size(); i++) {
			keys.add(Long.parseLong(keyList.get(i)));
		}

		return deployDataService.searchRangeDeployList(sid, stime, etime, keys, null, oidList);
	}

	@RequestMapping(value = "/list/keysForMultiDomain", params = "format=json", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String, Object>> getDeployListForKeysForMultiDomain(@RequestParam long stime,
			@RequestParam long etime, @RequestParam(value = "list", defaultValue = "") String historyList)
					throws DataServerException, JSONException {
		// Expects the shape {"<sid>":{"keys":["123",...],"oids":[1,...]}}. The empty default is
		// not valid JSON object text, so a request without "list" fails with JSONException. Unlike
		// /list/allDomains, zero oids are kept here.
		JSONObject obj = new JSONObject(historyList);
		String[] keys = JSONObject.getNames(obj);
		if (keys == null) {
			keys = new String[0];
		}

		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		int len = keys.length;
		for (int i = 0; i < len; i++) {
			short sid = Short.parseShort(keys[i]);
			List<Long> keyList = new ArrayList<Long>();
			List<Integer> oidList = new ArrayList<Integer>();
			JSONObject item = obj.getJSONObject(keys[i]);
			JSONArray itemKeys = item.getJSONArray("keys");
			JSONArray itemOids = item.getJSONArray("oids");
			int jLen = itemKeys.length();
			for (int j = 0; j < jLen; j++) {
				keyList.add(new Long(Long.parseLong(itemKeys.getString(j))));
			}

			int jLen1 = itemOids.length();
			for (int j = 0; j < jLen1; j++) {
				oidList.add(new Integer(itemOids.getInt(j)));
			}
			List<Map<String, Object>> deployDataList = deployDataService.searchRangeDeployList(sid, stime, etime,
					keyList, null, oidList);
			result.addAll(deployDataList);
		}
		return result;
	}

	@RequestMapping(value = "/list/resource", params = "format=json")
	@ResponseBody
	public List<Map<String, Object>> getDeployList(@RequestParam short sid, @RequestParam long collectTime,
			@RequestParam String key) throws DataServerException {
		// The deploy key comes as decimal text and is parsed to long before the changed resources
		// of that deploy are looked up.
		List<Map<String, Object>> resourceDataList = deployDataService.searchModifiedResource(sid, collectTime,
				Long.parseLong(key));
		return resourceDataList;
	}

	@RequestMapping(value = "/list/contents", method = RequestMethod.POST)
	@ResponseBody
	public String getDeployList(@RequestParam String contents) {
		return ColoringUtil.stackColoring(contents);
	}

	@RequestMapping(value = "/modifieddir/list", method = RequestMethod.GET)
	@ResponseBody
	public List<Map<String, Object>> getResourceModificationDirectories(@RequestParam short sid)
			throws DataServerException {
		return deployDataService.getResourceModifiedDirectories(sid);
	}

	@RequestMapping(value = "/modifieddir/save", method = RequestMethod.POST)
	@ResponseBody
	public boolean saveResourceModificationDirectory(@RequestParam short sid, @RequestParam int oid,
			@RequestParam List<String> configuredDirs, @RequestParam List<String> allowedExts,
			@RequestParam(required = false, defaultValue = "10") int checkDepth,
			@RequestParam(required = false, defaultValue = "60000") long checkInterval,
			@RequestParam(required = false, defaultValue = "false") boolean enableHotDeploy,
			@RequestParam(required = false) List<String> excludeDirs)
					throws DataServerException {

		// An absent excludeDirs is replaced with an empty list, so the service always receives a
		// non-null list. When omitted, checkDepth defaults to 10 and checkInterval to 60000.
		if (excludeDirs == null) {
			excludeDirs = new ArrayList<String>();
		}
		return deployDataService.saveResourceModifiedDirectory(sid, oid, checkDepth,
				checkInterval, enableHotDeploy, configuredDirs, allowedExts, excludeDirs);
	}

	@RequestMapping(value = "/modifieddir/remove", method = RequestMethod.POST)
	@ResponseBody
	public boolean removeResourceModificationDirectory(@RequestParam short sid, @RequestParam int oid)
			throws DataServerException {
		return deployDataService.removeResourceModifiedDirectory(sid, oid);
	}

	@RequestMapping("/before/contents")
	@ResponseBody
	public String getBeforeContents(@RequestParam short sid, @RequestParam int oid,
			@RequestParam long stime, @RequestParam long etime,
			@RequestParam long lastModified, @RequestParam String resourceName,
			@RequestParam String parentName)
					throws DataServerException {

		// Returns null, not the fallback message, when the "/plugin/diff" plugin extension is not
		// registered.
		if (!extensionService.existExtensionInfo(ExtensionTypeDef.PLUGIN, "/plugin/diff")) {
			return null;
		}

		// Orders maps by their "collectTime" value, newest first. It is used for both the deploy
		// list and each resource list.
		Comparator<Object> sortCallback = new Comparator<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public int compare(Object o1, Object o2) {
				long key1 = (long) ((Map<String, Object>) o1).get("collectTime");
				long key2 = (long) ((Map<String, Object>) o2).get("collectTime");
				return key1 > key2 ? -1 : key1 < key2 ? 1 : 0;
			}
		};

		// Searches the range with no deploy keys, the given parentName and a one-element oid list.
		List<Map<String, Object>> deployDataList = deployDataService.searchRangeDeployList(sid, stime, etime,
				new ArrayList<Long>(), parentName, getArrayToListForOids(new int[] { oid }));
		Collections.sort(deployDataList, sortCallback);

		for (Map<String, Object> deployData : deployDataList) {
			short targetSid = (Short) deployData.get("sid");
			int targetOid = (int) deployData.get("instanceOid");
			// Rows for any other sid or oid are skipped, so only deploys of the requested instance
			// are scanned.
			if (targetSid != sid || targetOid != oid) {
				continue;
			}

			long targetTime = (long) deployData.get("collectTime");
			String targetKey = (String) deployData.get("key");
			List<Map<String, Object>> resourceDataList = deployDataService.searchModifiedResource(targetSid,
					targetTime, Long.parseLong(targetKey));
			Collections.sort(resourceDataList, sortCallback);

			for (Map<String, Object> resourceData : resourceDataList) {
				long targetLastModified = (long) resourceData.get("lastModified");
				String targetResourceName = (String) resourceData.get("resourceName");
				// The first match wins: newest deploy first, then newest resource, with the same
				// name and a lastModified strictly earlier than the given one. Example: for
				// lastModified 5000 and copies at 6000 and 4000, the 4000 copy's contents are
				// returned.
				if (targetLastModified < lastModified && targetResourceName.equals(resourceName)) {
					return (String) resourceData.get("contents");
				}
			}
		}
		// When no deploy holds an earlier copy of the resource, this fixed message is returned in
		// place of contents.
		return "No source code changed.";
	}

	private List<Integer> getArrayToListForOids(int[] oids) {
		// Boxes each int in array order, so an empty array gives an empty list.
		List<Integer> oidList = new ArrayList<Integer>();
		for (int oid : oids) {
			oidList.add(oid);
		}
		return oidList;
	}

}
