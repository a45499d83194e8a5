/*
 * Endpoints for user-defined dashboards, stored per group through DashboardSerivce. Save, delete
 * and list default to the logged-in user's group when no group is given. read also prunes each
 * chart's agent or domain selection before returning it, keeping only entries whose data server
 * session is alive and, for agents, instances that exist and that the user's group may access.
 */
package com.draredor.view.web;

import com.google.common.primitives.Ints;
import com.draredor.view.cache.target.InstanceCacheManager;
import com.draredor.view.core.DataServerConnectionManager;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.domain.PermissionDef;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.service.userdefine.DashboardSerivce;
import com.draredor.view.util.ID;
import com.draredor.view.util.RequestUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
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
@RequestMapping("/userdefine")
public class UserDefineController extends BaseController {
	@Autowired
	private DashboardSerivce dashboardService;
	@Autowired
	private AgentService agentService;

	/**
	 * dashboardInfo must be JSON text. When originGroupId is given, the dashboard is deleted from
	 * that group before it is saved under groupId, which moves it between groups.
	 */
	@RequestMapping(value = "/dashboard/save", method = RequestMethod.POST)
	@ResponseBody
	public void save(String key, String dashboardInfo, @RequestParam(required=false) String groupId,
                     @RequestParam(required=false) String originGroupId, WebRequest request)
			throws JSONException {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute(
				"jennifer5user");

		JSONObject dashboardInfoObj = null;
		dashboardInfoObj = new JSONObject(dashboardInfo);
		if (groupId == null)
			groupId = user.getGroup().getId();
		if (originGroupId != null) {
			dashboardService.delete(key, originGroupId);
		}
		dashboardService.save(key, groupId, dashboardInfoObj);
	}

	@RequestMapping(value = "/dashboard/read", method = RequestMethod.GET)
	@ResponseBody
	public String read(String key, @RequestParam(defaultValue="", required=false) String groupId,
                       WebRequest request)
			throws JSONException, DataServerException {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
		String loginGroupId = user.getGroup().getId();
		JSONObject dashboardInfoObj;

		// Either branch has one outcome: an empty groupId falls back to the login user's group.
		if (loginGroupId != null && !loginGroupId.equals(groupId)
				&& "".equals(groupId)) {
			if (loginGroupId != null)
				groupId = user.getGroup().getId();
		}
		if ("".equals(groupId)) {
			groupId = loginGroupId;
		}

		dashboardInfoObj = new JSONObject();
		// Any failure while reading returns a JSON object with only "error" set to "403", and no
		// chart filtering runs.
		try {
			dashboardInfoObj = dashboardService.read(key, groupId);
		} catch (Exception e) {
			dashboardInfoObj.put("error", "403");
			return dashboardInfoObj.toString();
		}

		Map<Short, int[]> accessibleTargetInstanceByDomain = getAccessibleOidArrayMap(user.getGroup());

		JSONArray charts = dashboardInfoObj.getJSONArray("charts");
		for (int i = 0; i < charts.length(); i++) {
			JSONObject chart = charts.getJSONObject(i);
			// Only charts whose domainBarSync is "false" are filtered. Other charts are returned
			// as stored.
			if (chart.getString("domainBarSync").equals("false")) {
				if (chart.getString("datatype").equals("agent")) {
					String sidStr = chart.getString("sid");
					// An empty sid leaves the chart unchanged. When the sid has no alive session,
					// its oid list is cleared.
					if (!sidStr.equals("")) {
						short sid = Short.parseShort(sidStr);
						if (DataServerConnectionManager.hasAliveSession(sid)) {

							int[] existOidArray = Ints.toArray(InstanceCacheManager.getOidList(sid, 104));
							int[] accessibleOidArray = accessibleTargetInstanceByDomain.get(sid);

							String[] oidArray = chart.getString("oid").split(",");
							List<String> filteredOidList = new ArrayList<String>();

							// Both arrays are sorted because Arrays.binarySearch needs sorted
							// input. An unsorted array could miss oids that are present.
							Arrays.sort(existOidArray);

							if (accessibleOidArray != null)
								Arrays.sort(accessibleOidArray);

							// oid may be a string id or a plain integer
							for (int j = 0; j < oidArray.length; j++) {
								String oidStr = oidArray[j];
								int oid = 0;
								if (ID.hasStringId(oidStr)) {
									ID id = ID.parse(oidStr);
									oid = id.getOid();
								} else {
									oid = Integer.parseInt(oidStr);
								}
								// An oid is kept only if it exists in the instance cache and is in
								// the group's accessible list. When the group has no entry for
								// this sid, every oid is dropped. The original string form of each
								// kept oid is preserved.
								if (Arrays.binarySearch(existOidArray, oid) > -1
										&& accessibleOidArray != null
										&& Arrays.binarySearch(accessibleOidArray, oid) > -1) {
									filteredOidList.add(oidStr);
								}
							}

							chart.put("oid", StringUtils.join(filteredOidList, ','));
						} else {
							chart.put("oid", "");
						}
					}
				} else { // domain
					// Domain charts keep only the sids with an alive session. Empty parts, such as
					// those from an empty sid string, are dropped.
					String[] sidArray = chart.getString("sid").split(",");
					List<String> filteredSidList = new ArrayList<String>();
					for (int j = 0; j < sidArray.length; j++) {
						String sid = sidArray[j];
						if (!sid.equals("") && DataServerConnectionManager.hasAliveSession(Short.parseShort(sid))) {
							filteredSidList.add(sid);
						}
					}
					chart.put("sid", StringUtils.join(filteredSidList, ','));
				}
			}
		}

		return dashboardInfoObj.toString();
	}

	@RequestMapping(value = "/dashboard/delete", method = RequestMethod.POST)
	@ResponseBody
	public void delete(String key, @RequestParam(required=false)String groupId, WebRequest request) {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");

		if (groupId == null) {
			groupId = user.getGroup().getId();
		}
		dashboardService.delete(key, groupId);
	}

	@RequestMapping(value = "/dashboard/list", method = RequestMethod.GET)
	@ResponseBody
	public String list(@RequestParam(defaultValue="false")boolean isAll, WebRequest request) {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute(
				"jennifer5user");
		// Listing every group's dashboards needs both the isAll flag and the permission to view
		// them all. Without the permission, only the user's own group is listed.
		boolean isAllStatus = user.checkPermission(PermissionDef.VIEW_ALL_USERDEFINE_DASHBOARD) && isAll;
		JSONArray dashboardInfoList = dashboardService.list(user.getGroup().getId(), isAllStatus);
		return dashboardInfoList.toString();
	}
}
