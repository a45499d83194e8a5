/*
 * Renders popup views by filling a ModelMap and returning a view name. The active-service popup
 * loads a running transaction's detail, sets missing SQL and call figures to "0", adds its
 * profiles when a detail exists, and adds the agent's status message found by matching the
 * session. The DB plan popup looks up SQL text by key within a time range. The Sherpa Oracle popup
 * builds hexadecimal lookup keys from the transaction id, sequence and time, then copies the
 * returned result into the model.
 */
package com.draredor.view.web;

import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.domain.PermissionDef;
import com.draredor.view.helper.ActiveServiceHelper;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.service.perf.ActiveServiceService;
import com.draredor.view.service.perf.TextDataService;
import com.draredor.view.util.ScreenFormatUtils;
import com.draredor.view.wrapper.ActiveServiceDetailWrap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import jennifer.core.TextTypeDef;
import jennifer.lang.TMAP;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/popup")
public class PopupController extends BaseController {
	@Autowired
	private ServletContext servletContext;
	@Autowired
	private ActiveServiceService activeService;
	@Autowired
	private TextDataService textDataService;
	@Autowired
	private AgentService agentService;

    @RequestMapping("/activeServiceDetail")
    public String getActiveServiceDetail(
    		@RequestParam short sid, 
    		@RequestParam long txid, 
    		@RequestParam int session, 
    		@RequestParam int threadHash, ModelMap model,
    		HttpServletRequest request) throws DataServerException {
    	// The session user is needed only to decide, through the SQL_BIND_VARIABLE permission,
    	// whether bind variables are included in the profiles.
    	LoginUser loginUser = (LoginUser) request.getSession().getAttribute("jennifer5user");
    	
    	TMAP map = activeService.getActiveServiceDetail(sid, txid, session, threadHash);
		String statusMsg = getAgentStatusMessage(sid, session);
		
		long etime = System.currentTimeMillis();
		// The view gets a window covering the last 300000 ms (five minutes); the profile query
		// instead uses the detail's own start and end times.
		long stime = etime - 300000L;
		// An empty map means no detail was returned, so only the identifiers, the time window and
		// the status message reach the view.
		if (!map.isEmpty()) {
			ActiveServiceHelper helper = new ActiveServiceHelper(null, servletContext);
			ActiveServiceDetailWrap data = helper.getDetail(sid, map);
			// Any missing count or time is replaced by the string "0" before the wrapper goes into
			// the model.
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
			model.addAttribute("data", data);
			model.addAttribute("activeProfile", activeService.getActiveProfiles(sid, session, txid, threadHash, data.getStime(), data.getEtime(), loginUser.checkPermission(PermissionDef.SQL_BIND_VARIABLE)));
		}
		model.addAttribute("sid", sid);
		model.addAttribute("thread", threadHash);
		model.addAttribute("session", session);
		model.addAttribute("txid", txid);
		model.addAttribute("stime", stime);
		model.addAttribute("etime", etime);
		model.addAttribute("profileStatus", statusMsg);
		return "popup/activeServiceDetail";
	}
    
    private String getAgentStatusMessage(short sid, int session) throws DataServerException {
    	// Returns the status message of the first entry whose session equals the requested one, or
    	// an empty string if none matches.
    	List<Map<String, Object>> agentList = agentService.getOrderedSessionList(sid, (short) 51);
		
		for(int i=0; i<agentList.size(); i++) {
			Map<String, Object> agent = agentList.get(i);
			int targetSession = (Integer)agent.get("session");
			String targetStatusMsg = (String)agent.get("statusMsg");
			if(session == targetSession) {
				return targetStatusMsg;
			}
		}
		return "";
	}
    
    @RequestMapping(value="/dbplan", method=RequestMethod.POST)
	public ModelAndView get(@RequestParam short sid, @RequestParam int key, @RequestParam long stime, @RequestParam long etime
			, @RequestParam(value = "", required = false) String params, @RequestParam(value = "", required = false) String bindParams
			, ModelMap model) throws DataServerException {
		// The SQL text is fetched by key within stime–etime; params and bindParams are optional
		// and are passed through to the view unchanged, possibly null.
		String query = textDataService.getTextV2(sid, stime, etime, key, TextTypeDef.SQL);
		model.put("sid", sid);
		model.put("key", key);
		model.put("stime", stime);
		model.put("etime", etime);
		model.put("query", query);
		model.put("params", params);
		model.put("bindParams", bindParams);
		return new ModelAndView("popup/dbplan", model);
	}
    
    @RequestMapping(value="/sherpaOracle", method=RequestMethod.POST)
    public ModelAndView showSherpaOracle(@RequestParam String txid, @RequestParam long time, @RequestParam int seq, @RequestParam String name, ModelMap model) throws DataServerException {
    	// The decimal txid and the seq are turned into hex; for example txid "255" gives "ff" and
    	// seq 10 gives "a". These are passed to getBlank with widths 16 and 8, and the time is
    	// reduced from milliseconds to seconds before the same treatment, so 5000 ms becomes "5".
    	String key1 = Long.toHexString(Long.parseLong(txid));
    	String key2 = Integer.toHexString(seq);
		String uuid = DBPlanController.getBlank(16, key1) + DBPlanController.getBlank(8, key2);
		
		try {
			// Any exception in the lookup or parsing is logged, and the view is still returned
			// with whatever model entries were set before the failure.
			JSONObject obj = DBPlanController.getSherpaOracleInfo(name, uuid, DBPlanController.getBlank(8, Long.toHexString(time/1000L)));
			if (obj != null) {
				// Each entry of resultData is copied under its own key, except elapsedTime and
				// waitTime, which are parsed as int and formatted with formatNumber(value, 2).
				JSONObject data = obj.getJSONObject("resultData");
				if (data != null) {
					Iterator<String> keys = data.keys();
					while(keys.hasNext()) {
						String key = keys.next();
						String value = data.getString(key);
						if (key.equals("elapsedTime")) {
							int elapsedTime = Integer.parseInt(value);
							model.put(key, ScreenFormatUtils.formatNumber(elapsedTime, 2));
						} else if (key.equals("waitTime")) {
							int waitTime = Integer.parseInt(value);
			        		model.put(key, ScreenFormatUtils.formatNumber(waitTime, 2));
						} else {
							model.put(key, value);
						}
					}
				} else {
					// A null sID tells the view that no result was found.
					model.put("sID", null);
				}
			} else {
				model.put("sID", null);
			}
		} catch(Exception e) {
			LogUtil.error(e);
		}
		return new ModelAndView("popup/sherpaOracle", model);
    }
}
