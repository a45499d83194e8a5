/*
 * Serves the /dbplan endpoints: running an execution plan for a stored SQL text against a saved
 * database connection, rebuilding that SQL with parameter and bind values, managing saved
 * connection entries, and asking an external server whether it holds a record for a transaction.
 * exec and build both fetch the SQL through TextDataService by sid, key and time range, and turn
 * the JSON strings params and bindParams into lists of maps with getParamMap and getBindParamMap.
 * Connection entries are looked up by name in ExecutePlanService, and getExecutePlan picks the
 * driver-specific ExecutePlan that PlanFactory wraps. getBlank zero-pads the hex key parts that
 * checkSherpaOracle hands to getSherpaOracleInfo.
 */
package com.draredor.view.web;

import com.draredor.view.LogUtil;
import com.draredor.view.config.ConfigValue;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.plan.PlanDef;
import com.draredor.view.plan.PlanFactory;
import com.draredor.view.plan.PlanInfo;
import com.draredor.view.plan.db.ExecutePlan;
import com.draredor.view.plan.db.MssqlExecutePlan;
import com.draredor.view.plan.db.MysqlExecutePlan;
import com.draredor.view.plan.db.OracleExecutePlan;
import com.draredor.view.plan.db.PostgreExecutePlan;
import com.draredor.view.plan.parser.SqlParser;
import com.draredor.view.service.ExecutePlanService;
import com.draredor.view.service.perf.TextDataService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.core.TextTypeDef;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/dbplan")
public class DBPlanController extends BaseController {

	@Autowired
	private ExecutePlanService planService;
	
	@Autowired
	private TextDataService textDataService;

	@RequestMapping(value = "/exec", method = RequestMethod.POST)
	@ResponseBody
	public String exec(@RequestParam String dbName, @RequestParam short sid, @RequestParam int key,
			@RequestParam long stime, @RequestParam long etime, @RequestParam(required = false) String params,
			@RequestParam(required = false) String bindParams) throws DataServerException {
		String query = textDataService.getTextV2(sid, stime, etime, key, TextTypeDef.SQL); // 실행 쿼리

		PlanInfo data = planService.get(dbName);
		// The factory pairs the driver-specific plan for the saved entry with a parser over the
		// fetched SQL, and then opens the plan with the saved URL, id and password.
		PlanFactory factory = new PlanFactory(getExecutePlan(data), new SqlParser(query));

		ExecutePlan plan = factory.getExecutePlan(data.getUrl(), data.getId(), data.getPassword());
		plan.run(getParamMap(params), getBindParamMap(bindParams));
		return plan.getText();
	}

	@RequestMapping(value = "/build", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, String> build(@RequestParam short sid, @RequestParam int key, @RequestParam long stime,
			@RequestParam long etime, @RequestParam(required = false) String params,
			@RequestParam(required = false) String bindParams) throws DataServerException {
		Map<String, String> result = new HashMap<String, String>();

		String query = textDataService.getTextV2(sid, stime, etime, key, TextTypeDef.SQL); // 실행 쿼리

		// Each run gets its own parser instance over the same SQL. The "origin" run gets only the
		// parameter list, while the "result" run also gets the bind list.
		SqlParser parser1 = new SqlParser(query);
		SqlParser parser2 = new SqlParser(query);

		result.put("origin", parser1.run(getParamMap(params), null));
		result.put("result", parser2.run(getParamMap(params), getBindParamMap(bindParams)));
		return result;
	}

	/**
	 * Used when running query plans
	 * @param json
	 * @return
	 */
	private List<Map<String, Object>> getParamMap(final String json) {
		// A null json gives an empty list. On a JSONException the error is logged and the entries
		// parsed so far are returned; a missing "value" or "charIndexOrN1" key also raises it and
		// ends the loop.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			if (json == null) {
				return list;
			}
			JSONArray params = new JSONArray(json);
			for (int i = 0; i < params.length(); i++) {
				JSONObject obj = params.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				// Each entry such as {"value":"abc","charIndexOrN1":12} becomes a map {value=abc,
				// charIndex=12}, so the input key is renamed.
				map.put("value", obj.get("value"));
				map.put("charIndex", obj.get("charIndexOrN1"));
				list.add(map);
			}
		} catch (JSONException e) {
			LogUtil.error(e);
		}
		return list;
	}

	/**
	 * Used when running query plans
	 * @param json
	 * @return
	 */
	private List<Map<String, Object>> getBindParamMap(final String json) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			if (json == null) {
				return list;
			}
			JSONArray params = new JSONArray(json);
			for (int i = 0; i < params.length(); i++) {
				JSONObject obj = params.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				// The start and end index keys are renamed to charIndex and endCharIndex, and
				// "type" and "value" are copied unchanged. All four keys must be present, or the
				// loop stops at that entry with the same logged JSONException.
				map.put("type", obj.get("type"));
				map.put("value", obj.get("value"));
				map.put("charIndex", obj.get("startCharIndexOrN1"));
				map.put("endCharIndex", obj.get("endCharIndexOrN1"));
				list.add(map);
			}
		} catch (JSONException e) {
			LogUtil.error(e);
		}
		return list;
	}

	/**
	 * query plan information
	 * @param data
	 * @return
	 */
	@RequestMapping(value = "/info/save")
	@ResponseBody
	public short savePlanInfo(@ModelAttribute PlanInfo data) {
		// No parser is given because only the connection test is used here.
		PlanFactory factory = new PlanFactory(getExecutePlan(data), null);
		try {
			// The entry is saved only when the connection test returns 1. Return codes: 1 means
			// saved, -2 means the test failed, and -3 means an UnsupportedClassVersionError was
			// raised while testing or saving.
			byte res = factory.isConnection(data.getUrl(), data.getId(), data.getPassword());
			if (res != 1) {
				return -2;
			}

			planService.save(data);
		}
		catch (UnsupportedClassVersionError e) {
			return -3;
		}

		return 1;
	}

	/**
	 * Get query plan for driver
	 * @param info
	 * @return
	 */
	private ExecutePlan getExecutePlan(PlanInfo info) {
		// Oracle is the default, so any driver value that matches none of the three cases gets an
		// OracleExecutePlan.
		ExecutePlan executePlan = new OracleExecutePlan();
		switch(info.getDriver()) {
		case PlanDef.MSSQL:
			executePlan = new MssqlExecutePlan();
			break;
		case PlanDef.MYSQL:
			executePlan = new MysqlExecutePlan();
			break;
		case PlanDef.POSTGRESQL:
			executePlan = new PostgreExecutePlan();
			break;
		}
		return executePlan;
	}

	@RequestMapping(value = "/info/remove")
	@ResponseBody
	public boolean removePlanInfo(@RequestParam String name) {
		planService.remove(name);
		return true;
	}

	@RequestMapping(value = "/info/list")
	@ResponseBody
	public List<PlanInfo> listPlanInfo(@ModelAttribute PlanInfo data) {
		return planService.list();
	}

	@RequestMapping(value = "/sherpaOracle/check", method = RequestMethod.POST)
	@ResponseBody
	public boolean checkSherpaOracle(@RequestParam String txid, @RequestParam long time, @RequestParam int seq,
			@RequestParam String name) throws DataServerException {
		// txid arrives as decimal text and is sent as hex. Example: txid "255" and seq 1 give
		// "00000000000000ff" + "00000001", a 24-character uuid.
		String key1 = Long.toHexString(Long.parseLong(txid));
		String key2 = Integer.toHexString(seq);
		String uuid = getBlank(16, key1) + getBlank(8, key2);

		try {
			// The time is cut to whole seconds and sent as 8-digit hex. Example: 4096000 ms gives
			// 4096 s, sent as "00001000".
			JSONObject obj = getSherpaOracleInfo(name, uuid, getBlank(8, Long.toHexString(time / 1000)));
			if (obj == null) {
				return false;
			}
			// The result is true only when a response was parsed and it holds a "resultData"
			// object. Any exception, including network failures, is logged and turned into false.
			JSONObject data = obj.getJSONObject("resultData");
			if (data == null) {
				return false;
			}
		}
		catch (Exception e) {
			LogUtil.error(e);
			return false;
		}

		return true;
	}

	public static JSONObject getSherpaOracleInfo(String name, String uuid, String time) throws Exception {
		String url = ConfigValue.sherpaoracle_server_url;
		// With no server URL configured, no request is made and the caller gets null.
		if (url == null) {
			return null;
		}
		url += "?instanceName=" + (name == null ? null : URLEncoder.encode(name, "UTF-8"));
		url += "&uuid=" + uuid;
		url += "&logTime=" + time;
		URL obj = new URL(url);
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
		con.setRequestMethod("GET");

		try (BufferedReader in = new BufferedReader(
		        new InputStreamReader(con.getInputStream()))) {
			String inputLine;
			StringBuffer response = new StringBuffer();

			// The body is read line by line and joined without line breaks before it is parsed as
			// one JSON object. The connection is disconnected in the finally block whether parsing
			// succeeds or fails.
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			return new JSONObject(response.toString());
		} finally {
			con.disconnect();
		}
	}

	public static String getBlank(int count, String value) {
		StringBuffer sb = new StringBuffer();
		// When value is already count characters or longer, len is zero or negative and value
		// comes back unchanged. Example: getBlank(8, "1a") gives "0000001a".
		int len = count - value.length();
		for (int i = 0; i < len; i++) {
			sb.append("0");
		}
		return sb.toString() + value;
	}

}
