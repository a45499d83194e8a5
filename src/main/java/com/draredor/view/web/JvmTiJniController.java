/*
 * Serves heap-inspection JSON endpoints under /heap, passing a server id and an agent number to
 * JvmTiJniService. The loaded-class endpoint filters the service's rows by include and exclude
 * name patterns. It also adds raw, formatted and percentage fields to each row and wraps the rows
 * with totals. The dump endpoints share lastDumpFileName: a successful realtime dump records its
 * file name there, and a later load call without a file name falls back to it, so a load without a
 * name needs an earlier successful dump.
 */
package com.draredor.view.web;

import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.service.agent.JvmTiJniService;
import com.draredor.view.util.ClassNameUtil;
import com.draredor.view.util.FormatUtil;

import java.util.List;

import jennifer.util.StringCompare;
import jennifer.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/heap")
public class JvmTiJniController extends BaseController {
	/**
	 * Name of the most recent successful dump; being static, it is one value shared by all
	 * requests and users, and it stays null until a dump succeeds.
	 */
	public static String lastDumpFileName;

	@Autowired
	private JvmTiJniService jvmTiJniService;
		
	/**
	 * Returns a JSON object with the kept rows under loadedClassList and the totals in both
	 * formatted and raw form. It returns "{}" when the service reply is not a JSON array and null
	 * when anything throws.
	 */
	@RequestMapping(value="/topLoadedClass/list", method=RequestMethod.GET, params="format=json")
	@ResponseBody
	public String getTopLoadedClassList(@RequestParam short sid, @RequestParam(required=true) int agent, @RequestParam(defaultValue="", required=false) String includeClass, @RequestParam(defaultValue="", required=false) String excludeClass, @RequestParam(defaultValue="0") int topCount, @RequestParam(defaultValue="false") boolean resetDelta) {
		try {
			int totalLoadedClassCount = 0;
			int totalLoadedClassSize = 0;
			int totalLoadedClassInstance = 0;
			JSONArray jsonData = new JSONArray() ;
			double instancePercentage, sizePercentage;

			JSONArray result = new JSONArray();			
			// Both filter arguments go to the service empty. Include and exclude filtering are
			// done below on the returned rows.
			String data = jvmTiJniService.getLoadedClassList(sid, agent, "", "", topCount);
			
			// A reply that does not start with '[' cannot be parsed as a row array, so an empty
			// object is returned instead.
			if(!data.startsWith("[")){
				return new JSONObject().toString();	
			}

			jsonData = new JSONArray(data);

			// The include list is comma separated.
			if(includeClass.length() > 0){
				// trim only strips the ends of the whole string, so "Map, List" gives the names
				// "Map" and " List", and the leading space stays in the second pattern.
				String[] selectedClassNames = includeClass.trim().split(",");

				for(int i = 0; i < jsonData.length(); i++){
					JSONObject classInfo = jsonData.getJSONObject(i);

					// A row is added only once, even if it matches several names.
					if (matchesAny(selectedClassNames, classInfo.getString("className"))) {
						result.put(classInfo);
					}
				}
			} else {
				// With no include list every row passes, and result becomes the same array object
				// as jsonData, so the puts below change those rows in place.
				result = jsonData;
			}

			// The exclude list is comma separated, matched as the include list is.
			if(excludeClass.length() > 0){
				// Exclusion runs after inclusion, so a class matching both lists is dropped.
				String[] excludedClassNames = excludeClass.trim().split(",");
				JSONArray kept = new JSONArray();

				for(int i = 0; i < result.length(); i++){
					JSONObject classInfo = result.getJSONObject(i);
					if(!matchesAny(excludedClassNames, classInfo.getString("className"))){kept.put(classInfo);}
				}

				result = kept;
			}

			for(int i=0; i<result.length(); i++){
				JSONObject classInfo = result.getJSONObject(i);				
				// Raw integer copies sit next to the formatted strings added in the next loop, so
				// the client has numeric values for count and size.
				classInfo.put("instanceLong32Value", classInfo.getInt("count"));
				classInfo.put("sizeLong32Value", classInfo.getInt("size"));
				classInfo.put("adjustedClassName", ClassNameUtil.adjustClassName(classInfo.getString("className")));

				// Totals cover only the kept rows, so percentages are shares of the filtered set:
				// counts 30 and 10 give 75% and 25%.
				totalLoadedClassCount++;
				totalLoadedClassInstance += classInfo.getInt("count");
				totalLoadedClassSize += classInfo.getInt("size");
			}

			// A second pass is needed because each percentage uses the totals from the first pass;
			// with no kept rows neither loop runs and all totals stay 0.
			for(int i=0; i<result.length(); i++){
				JSONObject classInfo = result.getJSONObject(i);

				instancePercentage = (double)classInfo.getInt("count") * 100 / totalLoadedClassInstance;
				sizePercentage = (double)classInfo.getInt("size") * 100 / totalLoadedClassSize;

				classInfo.put("formattedCount", FormatUtil.format(classInfo.getInt("count")) + "(" + FormatUtil.toPercentFormat(instancePercentage) + ")");
				classInfo.put("formattedSize", FormatUtil.format(classInfo.getInt("size")) + "(" + FormatUtil.toPercentFormat(sizePercentage) + ")");
			}
			
			JSONObject resultWrapper = new JSONObject();
			resultWrapper.put("loadedClassList", result);
			resultWrapper.put("totalLoadedClassCount", FormatUtil.format(totalLoadedClassCount));
			resultWrapper.put("totalLoadedClassSize", FormatUtil.format(totalLoadedClassSize));
			resultWrapper.put("totalLoadedClassInstance", FormatUtil.format(totalLoadedClassInstance));
			resultWrapper.put("totalLoadedClassCountLong32Value", totalLoadedClassCount);
			resultWrapper.put("totalLoadedClassSizeLong32Value", totalLoadedClassSize);
			resultWrapper.put("totalLoadedClassInstanceLong32Value", totalLoadedClassInstance);

			return resultWrapper.toString();
		} catch (Throwable t) {
			// Service exceptions, JSON errors and any other Throwable are logged here, and the
			// method then falls through to return null.
			LogUtil.error(t);
		}

		return null;
	}

	/**
	 * Unlike the class list, the include and exclude patterns go to the service as given, and its
	 * result is returned unchanged.
	 */
	@RequestMapping(value="/topLoadedObject/list", method=RequestMethod.GET, params="format=json")
	@ResponseBody
	public List<String> getTopLoadedObjectList(@RequestParam short sid, @RequestParam(required=true) int agent, @RequestParam(defaultValue="") String includeClass, @RequestParam(defaultValue="") String excludeClass, @RequestParam(defaultValue="20") int topCount) throws DataServerException {
		return jvmTiJniService.getLoadedObjectList(sid, agent, includeClass, excludeClass, topCount);
	}

	@RequestMapping(value="/topLoadedObject/limitList", method=RequestMethod.GET, params="format=json")	
	@ResponseBody
	public String getTopLoadedObjectLimit(@RequestParam short sid, @RequestParam(required=true) int agent, @RequestParam(defaultValue="20000")int limit, @RequestParam(defaultValue="0") int topCount, @RequestParam(defaultValue="") String includeClass) throws DataServerException {
		return jvmTiJniService.getLoadedObjectLimit(sid, agent, limit, topCount, includeClass);
	}	

	@RequestMapping(value="/dump/realtime", method=RequestMethod.GET, params="format=json")
	@ResponseBody
	public String dumpRealtime(@RequestParam short sid, @RequestParam(required=true) int agent, @RequestParam(required=false) String dumpFileName, @RequestParam(defaultValue="0")int topCount, @RequestParam(defaultValue="3")int depth, @RequestParam(defaultValue="") String includeClass) throws DataServerException {
		boolean result = false;

		// When StringUtils.isNone reports no name, one is generated that ends in the current epoch
		// milliseconds, so repeated dumps get distinct names.
		if(StringUtils.isNone(dumpFileName)){
			dumpFileName = "jennifer-heap-dump." + System.currentTimeMillis();
		}

		result = jvmTiJniService.dumpRealtime(sid, agent, dumpFileName, topCount, depth, includeClass);
		// On failure lastDumpFileName is left as it was, so the caller gets the previous
		// successful dump's name, or null if there was none.
		if(result == true){
			lastDumpFileName = dumpFileName;
		}

		return lastDumpFileName;
	}

	@RequestMapping(value="/load/dumpData", method=RequestMethod.GET, params="format=json")
	@ResponseBody
	public String loadRealtimeDumpData(@RequestParam short sid, @RequestParam(required=true) int agent, @RequestParam(required=false) String dumpFileName) throws DataServerException, JSONException {
		String result;

		// Without a name, the last successful dump's name is loaded; if there is none either, null
		// is returned and the service is not called.
		if(StringUtils.isNone(dumpFileName)){
			dumpFileName = lastDumpFileName;
		}

		if(StringUtils.isNone(dumpFileName)){
			return null;
		}

		result = jvmTiJniService.loadRealtimeDumpData(sid, agent, dumpFileName);

		// Only the "dump" field of the reply is returned; a reply without it makes getString throw
		// the declared JSONException.
		JSONObject jsonResult = new JSONObject(result);
		return jsonResult.getString("dump");
	}

	/**
	 * Each name is wrapped in '*' at both ends before matching, so "Map" becomes "*Map*"; a name
	 * already wrapped stays as it is.
	 */
	private static boolean matchesAny(String[] classNames, String className) {
		// Returns at the first matching name, which is why a row matching several include names is
		// added only once.
		for (String name : classNames) {
			if(!name.startsWith("*")){name = "*" + name;}
			if(!name.endsWith("*")){name += "*";}

			if (new StringCompare(name).include(className)) {
				return true;
			}
		}
		return false;
	}
}
