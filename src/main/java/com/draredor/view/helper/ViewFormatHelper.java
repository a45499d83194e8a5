/*
 * Turns the TABLE and TMAP results used by this program into plain Java lists and maps with string
 * keys that a view can render. Most methods wrap the table in a TableHelper and walk its rows in
 * order. Each row's named columns are copied into a fresh HashMap, and some values are derived on
 * the way: averages guarded against empty sums, negative timings clamped to 0, and hashes resolved
 * to names. Some results are then sorted or filtered. Only the two "WithTime" methods use
 * textDataService, which only the ServletContext constructor sets, so they need an instance built
 * that way.
 */
package com.draredor.view.helper;

import com.draredor.data.SupportedAgentFeatureChecker;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.DeltaRule;
import com.draredor.view.domain.LicenseKey;
import com.draredor.view.domain.ResponseRule;
import com.draredor.view.service.perf.TextDataService;
import com.draredor.view.service.perf.TextDataServiceImpl;
import com.draredor.view.util.ColoringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import jennifer.core.OTypeDef;
import jennifer.core.RemoteCallTypeDef;
import jennifer.core.SqlExDef;
import jennifer.core.TextTypeDef;
import jennifer.def.ErrorTypeDef;
import jennifer.lang.INT;
import jennifer.lang.LONG_STRING;
import jennifer.lang.STRING;
import jennifer.lang.STRINGS;
import jennifer.lang.TABLE;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE_MAP;
import jennifer.lang.TableHelper;
import jennifer.util.Cast;
import jennifer.util.IntSet;
import jennifer.util.StringUtils;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class ViewFormatHelper {

	/**
	 * Spring context found from the servlet context; it is null when the no-argument constructor
	 * is used.
	 */
	private WebApplicationContext context;
	
	/**
	 * Looks up text names for hashes; only formatApplicationToListWithTime and
	 * formatSqlTxToListWithTime read it.
	 */
	private TextDataService textDataService;
	
	/**
	 * Leaves context and textDataService unset, so this instance suits every method except the two
	 * that call textDataService.getTexts.
	 */
	public ViewFormatHelper(){
		context = null;
	}
	
	/**
	 * getRequiredWebApplicationContext throws IllegalStateException when no root web application
	 * context is registered, so construction fails before the bean lookup.
	 */
	public ViewFormatHelper(ServletContext servletContext) {
		this.context = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		// The bean is fetched by its implementation class, so exactly one TextDataServiceImpl bean
		// must be resolvable in the context.
		textDataService = this.context.getBean(TextDataServiceImpl.class);
	}
	
	/**
	 * Builds one map per agent row and sorts the list by shortName. The feature-support fields are
	 * only computed for licensed agents; other rows keep the defaults "Stopped", an empty
	 * minimumVersion and isSupport false. The code argument picks the feature being checked, and
	 * the same value reaches both SupportedAgentFeatureChecker calls and getAgentFeatureMessage.
	 */
	public List<Map<String, Object>> formatAgentToList(TABLE table, short code) {
		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		if (table != null) {
			TableHelper helper = new TableHelper(table);
			for (int i = 0, max = helper.size(); i < max; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				String connectedVersion = helper.stringValue(i, "connectedVersion");
				byte languageType = helper.byteValue(i, "languageType");
				byte license_status = helper.byteValue(i, "license_status");
				
				byte status = helper.byteValue(i, "status");
				
				// Default message for every row that does not pass the license and language check
				// below, whatever its license_status is.
				String statusMsg = "Stopped";
				String minimumVersion = "";
				boolean isSupport = false;
				// Only license_status 3 with a positive languageType gets a computed message.
				// Example: license_status 3, languageType 1, code 2, isSupport false,
				// minimumVersion "5.0" gives "Not supported Agent, 5.0 and later support". With
				// code 1 the message becomes "" instead.
				if (license_status == 3 && languageType > 0) {
					// Whatever comes back, null included, is stored as minimumVersion and passed
					// on. getAgentFeatureMessage leaves out the version suffix when it is null.
					minimumVersion = SupportedAgentFeatureChecker.getMinimumSupportedVersionOrNull(languageType, code);
					
					isSupport = SupportedAgentFeatureChecker.isSupporting(languageType, connectedVersion, code);
					statusMsg = getAgentFeatureMessage(languageType, license_status, isSupport, minimumVersion, code);
				} 

				map.put("oid", helper.intValue(i, "oid"));
				map.put("instId", helper.shortValue(i, "instId"));
				map.put("shortName", helper.stringValue(i, "shortName"));
				map.put("longName", helper.stringValue(i, "longName"));
				map.put("status", status);
				map.put("license_status", license_status);
				map.put("lastLiveTime", helper.longValue(i, "lastLiveTime"));
				map.put("lastDeadTime", helper.longValue(i, "lastDeadTime"));
				map.put("sessionCount", helper.stringValue(i, "sessionCount"));
				map.put("languageType", languageType);
				map.put("monitor", helper.stringValue(i, "monitor"));
				map.put("ip", helper.stringValue(i, "ip"));
				map.put("connectedVersion", connectedVersion);
				map.put("jmxConnectionStatus", helper.byteValue(i, "jmxConnectionStatus"));
				map.put("confFilePath", helper.stringValue(i, "confFilePath"));
				map.put("hostName", helper.stringValue(i, "hostName"));
				map.put("usingInstanceNameFromAgent", helper.boolValue(i, "usingInstanceNameFromAgent"));
				map.put("minimumVersion", minimumVersion);
				
				map.put("isSupport", isSupport);
				map.put("statusMsg", statusMsg);
				
				list.add(map);
			}
		}
		
		// Sorts ascending in String natural order, so uppercase names come before lowercase ones.
		// Every row needs a non-null shortName because compareTo is called on it. An empty list
		// sorts to itself.
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> o1, Map<String, Object> o2) {
				String key1 = (String) o1.get("shortName");
				String key2 = (String) o2.get("shortName");

				return key1.compareTo(key2);
			}

		});
		
		return list;
	}

	
	/**
	 * Flattens a paged CRUD result into nextSearchKey, progress and an applications map. Each
	 * application maps to its table-to-operations entries and its function set. Each operation
	 * string is split into one-character strings, so "CR" becomes ["C", "R"]. A null input gives
	 * the finished-state defaults: an empty key, progress 1.00 and no applications.
	 */
	public Map<String, Object> formatCrudToList(TMAP table) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		if (table != null) {
			// Reads from the column named nextSearchKeyOrEmpty but stores it under nextSearchKey.
			result.put("nextSearchKey", table.get("nextSearchKeyOrEmpty").getStringValue());
			result.put("progress", table.get("progress").getNumberValue());
			Map<String, Object> rows = new HashMap<String, Object>();
			// A missing applications entry leaves rows empty rather than failing, and the empty
			// map is still stored.
			TMAP apps = (TMAP)table.get("applications");
			if (apps != null) {
				Enumeration enumm = apps.keys();
				while(enumm.hasMoreElements()) {
					String key = (String) enumm.nextElement();
					TMAP app =  (TMAP)apps.get(key);
					Map<String, Object> row = new HashMap<String, Object>();
					Map<String, String[]> tableSet = new HashMap<String, String[]>();
					// Unlike applications, this entry is not null-checked, so every application
					// must carry a tableToOperationSet map.
					TMAP tmpSet = (TMAP)app.get("tableToOperationSet");
					Enumeration enumm2 = tmpSet.keys();
					while(enumm2.hasMoreElements()) {
						String key2 = (String) enumm2.nextElement();
						// Each character of the operation string becomes its own element, so a
						// string of length n yields an array of n one-character strings.
						char[] values = tmpSet.get(key2).getStringValue().toCharArray();
						String[] strs = new String[values.length];
						for(int i=0; i<strs.length; i++) {
							strs[i]= ""+values[i];
						}
						tableSet.put(key2, strs);
					}
					row.put("tableToOperationSet", tableSet);
					// Stores the STRINGS value field directly rather than building a new list.
					row.put("functionSet", ((STRINGS)app.get("functionSet")).value);
					rows.put(key, row);
				}
			}
			result.put("applications", rows);
		} else {
			result.put("nextSearchKey", "");
			result.put("progress", 1.00d);
			result.put("applications", new HashMap<String, Object>());
		}
		
		return result;
	}
	
	/**
	 * Keeps only the rows whose sid column, read as int and narrowed to short, equals the given
	 * sid. Each kept row is turned into a session map.
	 */
	public List<Map<String, Object>> formatSessionListToList(short sid, TABLE table) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (table != null) {
			TableHelper helper = new TableHelper(table);
	
			for (int i = 0, max = helper.size(); i < max; i++) {
				short tmpSid = (short) helper.intValue(i, "sid");
				if(sid == tmpSid) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("sid", tmpSid);
					map.put("oid", helper.intValue(i, "oid"));
					// The session column holds text and is parsed here; a value that is not
					// numeric throws NumberFormatException and ends the whole call.
					map.put("session", Integer.parseInt(helper.stringValue(i, "session")));
					// Every row gets the constant 1 here rather than a value from the table.
					map.put("hostId",  (short) 1);//No Support
					map.put("instId",  helper.shortValue(i, "instId"));
					map.put("language_type",  helper.shortValue(i, "language_type"));
					map.put("addr", helper.stringValue(i, "addr"));
					map.put("desc", helper.stringValue(i, "desc"));
					map.put("os", helper.stringValue(i, "os"));
					map.put("valid",  helper.boolValue(i, "valid"));
					map.put("shortName",  helper.stringValue(i, "shortName"));
					// Writes over the short stored under language_type a few lines above, so
					// callers see language_type as the column's String form.
					map.put("language_type",  helper.stringValue(i, "language_type"));
					map.put("version",  helper.stringValue(i, "version"));
					list.add(map);
				}
			}
		}

		return list;
	}
	
	/**
	 * Copies each file row's name, key, time, mode, size, class and application name into a map,
	 * in table order.
	 */
	public List<Map<String, Object>> formatFileToList(TABLE table) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (table != null) {
			TableHelper helper = new TableHelper(table);
	
			for (int i = 0, max = helper.size(); i < max; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", helper.stringValue(i, "name"));
				map.put("key",  helper.longValue(i, "key"));
				map.put("time", helper.longValue(i, "time"));
				map.put("mode", helper.stringValue(i, "mode"));
				map.put("size", helper.intValue(i, "size"));
				map.put("clazz", helper.stringValue(i, "clazz"));
				map.put("usingApplicationName", helper.stringValue(i, "usingApplicationName"));
				list.add(map);
			}
		}
		return list;
	}
	
	/**
	 * Copies each socket row into a map. The stack text is passed through
	 * ColoringUtil.stackColoring before it is stored.
	 */
	public List<Map<String, Object>> formatSocketToList(TABLE table) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (table != null) {
			TableHelper helper = new TableHelper(table);
	
			for (int i = 0, max = helper.size(); i < max; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("key", helper.longValue(i, "key"));
				map.put("time",  helper.longValue(i, "time"));
				map.put("host", helper.stringValue(i, "host"));
				map.put("port", helper.intValue(i, "port"));
				map.put("localport", helper.intValue(i, "localport"));
				map.put("mode", helper.stringValue(i, "mode"));
				map.put("bytes",  helper.longValue(i, "bytes"));
				map.put("stack", ColoringUtil.stackColoring(helper.stringValue(i, "stack")));
				map.put("newstack", helper.boolValue(i, "newstack"));
				list.add(map);
			}
		}
		return list;
	}
	
	/**
	 * Keeps the maps whose value under key, converted to a string by Cast, contains value as a
	 * substring. A value of "*" or "" keeps every map. The source list is not changed; a new list
	 * is returned.
	 */
	private List<Map<String, Object>> filterSocketRecursive(List<Map<String, Object>> srcList, String key, String value) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		for(Map<String, Object> map : srcList){
			// "*" is checked before any column is read, so it keeps a row even when that row has
			// no entry for key.
			if ("*".equals(value)) {
				list.add(map);
			} else if (new Cast(map.get(key)).cString().indexOf(value) > -1 || value.equals("") ) {
				list.add(map);
			}
		}
		
		return list;
	}
	
	/**
	 * Applies the three filters one after another, so a row must pass all of them. Example:
	 * localPort "80", host "*", port "" keeps every row whose localport contains "80", whatever
	 * its host and port.
	 */
	public List<Map<String, Object>> filterSocket(List<Map<String, Object>> srcList, String localPort,
			String host, String port) {
		List<Map<String, Object>> list = filterSocketRecursive(srcList, "localport", localPort);
		
		list = filterSocketRecursive(list, "host", host);
		
		return filterSocketRecursive(list, "port", port);
	}
	
	/**
	 * Groups environment rows by their type, upper-cased. Each group is a list of key/type/value
	 * maps in table order. Because of the upper-casing, rows typed "sys" and "SYS" land in the
	 * same "SYS" list.
	 */
	public Map<String, List<Map<String, Object>>> formatEnvToList(TABLE table) {

		Map<String, List<Map<String, Object>>> result = new HashMap<String, List<Map<String, Object>>>();

		if (table != null) {
			TableHelper helper = new TableHelper(table);
			for (int i = 0, max = helper.size(); i < max; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("key",   helper.stringValue(i, "key"));
				map.put("type", helper.stringValue(i, "type").toUpperCase());
				// The raw value string is passed through StringUtils.token with ";" as the
				// separator before it is stored.
				map.put("value", StringUtils.token(helper.stringValue(i, "value"), ";"));
				// The type was stored as a String above, so this Object lookup matches the String
				// keys the else branch puts in.
				if(result.containsKey(map.get("type"))) {
					List<Map<String,Object>> list = result.get(new Cast(map.get("type")).cString());
					list.add(map);
				} else {
					List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
					list.add(map);
					result.put(new Cast(map.get("type")).cString(), list);
				}
			}
		}

		return result;
	}
	
	/**
	 * Copies each collection row into a map, with the stack colored by ColoringUtil.stackColoring,
	 * in table order.
	 */
	public List<Map<String, Object>> formatCollectionToList(TABLE table) {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (table != null) {
			TableHelper helper = new TableHelper(table);
			for (int i = 0, max = helper.size(); i < max; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("key", helper.longValue(i, "key"));
				map.put("time", helper.longValue(i, "time"));
				map.put("size", helper.intValue(i, "size"));
				map.put("name", helper.stringValue(i, "name"));
				map.put("hash", helper.stringValue(i, "hash"));
				map.put("stack", ColoringUtil.stackColoring(helper.stringValue(i, "stack")));
				map.put("application", helper.stringValue(i, "application"));
				map.put("newstack", helper.boolValue(i, "newstack"));
				map.put("elementTypeOrEmpty", helper.stringValue(i, "elementTypeOrEmpty"));
				list.add(map);
			}
		}

		return list;
	}
	
	/**
	 * Builds error-event rule maps, adds the display name that ErrorTypeDef.names gives for each
	 * errorType, and sorts by that name. The sort only runs when table is non-null. Every
	 * errorType must resolve to a non-null name for the compareTo call.
	 */
	public List<Map<String, Object>> formatEventRuleErrorToList(TABLE table) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		if (table != null) {
			TableHelper helper = new TableHelper(table);
			for (int i = 0, max = helper.size(); i < max; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				int errorType = helper.intValue(i, "errorType");
				map.put("errorType", errorType);
				map.put("errorName", ErrorTypeDef.names.getName(errorType));
				map.put("eventLevel", helper.intValue(i, "eventLevel"));
				map.put("individualSetCount", helper.intValue(i, "individualSetCount"));
				map.put("applied", helper.boolValue(i, "applied"));
				map.put("sendAlert", helper.boolValue(i, "sendAlert"));
				map.put("sendExternalNotification", helper.boolValue(i, "sendExternalNotification"));
				map.put("checkTimeRange", helper.intValue(i, "checkTimeRange"));
				map.put("minimumCount", helper.intValue(i, "minimumCount"));
				map.put("iconRecoveryTime", helper.intValue(i, "iconRecoveryTime"));
				map.put("scriptRunEnabled", helper.boolValue(i, "scriptRunEnabled"));
				// The source columns carry an OrEmpty suffix, while the output keys drop it; the
				// same holds for customMessage below.
				map.put("scriptFilePath", helper.stringValue(i, "scriptFilePathOrEmpty"));
				map.put("customMessage", helper.stringValue(i, "customMessageOrEmpty"));
				list.add(map);
			}
			Collections.sort(list, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> o1, Map<String, Object> o2) {
					String key1 = (String) o1.get("errorName");
					String key2 = (String) o2.get("errorName");
	
					return key1.compareTo(key2);
				}
	
			});
		}
		
		return list;
	}
	
	/**
	 * Per-instance targets of an error rule. Unlike the rule list above, applied is read here as
	 * an int, not a boolean.
	 */
	public List<Map<String, Object>> formatEventRuleErrorTargetToList(TABLE table) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		if (table != null) {
			TableHelper helper = new TableHelper(table);
			for (int i = 0, max = helper.size(); i < max; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("instanceOid", helper.longValue(i, "instanceOid"));
				map.put("eventLevel", helper.intValue(i, "eventLevel"));
				map.put("applied", helper.intValue(i, "applied"));
				map.put("sendAlert", helper.boolValue(i, "sendAlert"));
				map.put("sendExternalNotification", helper.boolValue(i, "sendExternalNotification"));
				map.put("scriptRunEnabled", helper.boolValue(i, "scriptRunEnabled"));
				map.put("scriptFilePath", helper.stringValue(i, "scriptFilePathOrEmpty"));
				list.add(map);
			}
		}
		
		return list;
	}
	
	/**
	 * Metric event rules. The gtype argument is copied into every row so callers can tell which
	 * group type the list came from.
	 */
	public List<Map<String, Object>> formatEventRuleMetricToList(TABLE table, byte gtype) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		if (table != null) {
			TableHelper helper = new TableHelper(table);
			for (int i = 0, max = helper.size(); i < max; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("metricId", helper.intValue(i, "metricId"));
				map.put("eventLevel", helper.intValue(i, "eventLevel"));
				map.put("individualSetCount", helper.intValue(i, "individualSetCount"));
				map.put("applied", helper.boolValue(i, "applied"));
				map.put("sendAlert", helper.boolValue(i, "sendAlert"));
				map.put("sendExternalNotification", helper.boolValue(i, "sendExternalNotification"));
				map.put("rule", helper.stringValue(i, "rule"));
				map.put("checkTimeRange", helper.intValue(i, "checkTimeRange"));
				map.put("minimumCount", helper.intValue(i, "minimumCount"));
				map.put("iconRecoveryTime", helper.intValue(i, "iconRecoveryTime"));
				map.put("gtype", gtype);
				map.put("scriptRunEnabled", helper.boolValue(i, "scriptRunEnabled"));
				map.put("scriptFilePath", helper.stringValue(i, "scriptFilePathOrEmpty"));
				map.put("customMessage", helper.stringValue(i, "customMessageOrEmpty"));
				list.add(map);
			}
		}
		
		return list;
	}
	
	/**
	 * Per-object targets of a metric rule, each stamped with the given gtype. As with error
	 * targets, applied is read as an int.
	 */
	public List<Map<String, Object>> formatEventRuleMetricTargetToList(TABLE table, byte gtype) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		if (table != null) {
			TableHelper helper = new TableHelper(table);
			for (int i = 0, max = helper.size(); i < max; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("oid", helper.longValue(i, "oid"));
				map.put("rule", helper.stringValue(i, "rule"));
				map.put("applied", helper.intValue(i, "applied"));
				map.put("sendAlert", helper.boolValue(i, "sendAlert"));
				map.put("sendExternalNotification", helper.boolValue(i, "sendExternalNotification"));
				map.put("gtype", gtype);
				map.put("scriptRunEnabled", helper.boolValue(i, "scriptRunEnabled"));
				map.put("scriptFilePath", helper.stringValue(i, "scriptFilePathOrEmpty"));
				list.add(map);
			}
		}
		
		return list;
	}
	
	/**
	 * Lists dump files whose lastModified falls inside [sdate, edate], inclusive at both ends,
	 * newest first. The ip, dir, agent_id and short_name values come from table-level properties,
	 * so every row carries the same ones.
	 */
	public List<Map<String, Object>> formatServiceDumpToList(TABLE table, long sdate, long edate) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (table != null) {
			TableHelper helper = new TableHelper(table);

			for (int i = 0, max = helper.size(); i < max; i++) {
				long time = helper.longValue(i, "lastModified");
				
				if (time >= sdate && time <= edate) {
					Map<String, Object> map = new HashMap<String, Object>();
					
					// no is the row's position in the source table, not in the result, so filtered
					// rows leave gaps. Example: times 100, 300, 200 with range 150..300 keep rows
					// no=1 (300) and no=2 (200).
					map.put("no",  i);
					map.put("ip", table.getProperty("ip").getStringValue());
					map.put("dir",  table.getProperty("dir").getStringValue());
					map.put("agent_id", table.getProperty("agent_id").getStringValue());
					map.put("short_name", table.getProperty("short_name").getStringValue());
					map.put("file_name", helper.stringValue(i, "fileName"));
					map.put("size", helper.longValue(i, "size"));
					map.put("time", time);
					
					list.add(map);
				}

			}
		}
		
		// Sorts by time in descending order; the list is sorted even when table is null.
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> o1, Map<String, Object> o2) {
				long key1 = (Long) o1.get("time");
				long key2 = (Long) o2.get("time");
	
				return key1 > key2 ? -1:(key1 < key2 ? 1 : 0);
			}
		});
		
		return list;
	}
	
	/**
	 * Copies every business group row; treeIndex encodes tree position with dots, as the inline
	 * note shows.
	 */
	public List<Map<String, Object>> formatGroupListToList(TABLE table) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		if (table != null) {
			TableHelper helper = new TableHelper(table);
			for (int i = 0, max = helper.size(); i < max; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("treeIndex", helper.stringValue(i, "treeIndex")); //0.1
				map.put("bizId", helper.stringValue(i, "bizId"));
				map.put("shortName", helper.stringValue(i, "shortName")); //group name
				map.put("longName", helper.stringValue(i, "longName")); //group longName
				map.put("ruleList", helper.stringValue(i, "ruleList"));
				map.put("badResponseTimeLimit", helper.stringValue(i, "badResponseTimeLimit"));
				map.put("oid", helper.intValue(i, "oid"));
				list.add(map);
			}
		}
		
		return list;
	}
	
	/**
	 * Keeps only top-level groups, meaning those whose treeIndex contains no '.'. So "0" is kept
	 * and "0.1" is dropped.
	 */
	public List<Map<String, Object>> format1LevelGroupListToList(TABLE table) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		if (table != null) {
			TableHelper helper = new TableHelper(table);
			for (int i = 0, max = helper.size(); i < max; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				String treeIndex = helper.stringValue(i, "treeIndex"); //0.1
				if(treeIndex.indexOf('.') == -1) {
					map.put("treeIndex", helper.stringValue(i, "treeIndex"));
					map.put("bizId", helper.stringValue(i, "bizId"));
					map.put("shortName", helper.stringValue(i, "shortName")); //group name
					map.put("longName", helper.stringValue(i, "longName")); //group longName
					map.put("ruleList", helper.stringValue(i, "ruleList"));
					map.put("badResponseTimeLimit", helper.stringValue(i, "badResponseTimeLimit"));
					map.put("oid", helper.intValue(i, "oid"));
					list.add(map);
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Maps oid to eventLevel for business-type rows only. When an oid repeats, the later row's
	 * level replaces the earlier one.
	 */
	public Map<Integer, Byte> formatEventForBiz(TABLE table) {
		Map<Integer, Byte> eventData = new HashMap<Integer, Byte>();

		if (table != null) {
			TableHelper helper = new TableHelper(table);

			for (int i = 0, max = helper.size(); i < max; i++) {
				byte otype = helper.byteValue(i, "otype");
				
				if (otype == OTypeDef.business) {
					eventData.put(helper.intValue(i, "oid"), helper.byteValue(i, "eventLevel"));
				}
			}
		}

		return eventData;
	}
	
	/**
	 * Builds per-method timing rows. The class and method come from splitting the resolved name at
	 * its last dot: "a.b.C.run" gives clazz "a.b.C" and method "run", and a name with no dot gets
	 * clazz "-Function-". Averages are per call: time 500 with count 4 gives averageTime 125.0.
	 */
	public List<Map<String, Object>> formatMethodPerformanceToList(short sid, TABLE table) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (table != null) {
			IntSet hash = new IntSet(107, 1.0f);

			TableHelper helper = new TableHelper(table);
			for (int i = 0, max = helper.size(); i < max; i++) {
				hash.put(helper.intValue(i, "hash"));
			}

			TYPE_MAP hashNames = new TYPE_MAP();
			for (int i = 0, max = helper.size(); i < max; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("idx", helper.intValue(i, "idx"));
				STRING name = (STRING) hashNames.get(new INT(helper.intValue(i, "hash")));
				String clazz = name != null ? name.getStringValue() : String.valueOf(helper.intValue(i, "hash"));
				int pos = clazz.lastIndexOf(".");
				if (pos != -1) {
					map.put("method",  clazz.substring(pos + 1));
					map.put("clazz", clazz.substring(0,pos));
				} else {
					map.put("clazz",  "-Function-");
					map.put("method", clazz); 
				}
				map.put("count", helper.longValue(i, "count"));
				long time = helper.longValue(i, "time");
				// When the total is 0 or less, the Integer 0 is stored, so averageTime may hold an
				// Integer or a Double. In double arithmetic a positive time over a count of 0
				// yields Infinity.
				if (time > 0) {
					map.put("averageTime", (double) time / helper.longValue(i, "count"));
				} else {
					map.put("averageTime", 0);
				}
				map.put("time", helper.longValue(i, "time"));
				long cpu = helper.longValue(i, "cpu");
				// Same guard as averageTime, applied to cpu over count.
				if (cpu > 0) {
					map.put("averageCpu", (double) cpu / helper.longValue(i, "count"));
				} else {
					map.put("averageCpu", 0);
				}
				
				map.put("cpu", helper.longValue(i, "cpu"));
				map.put("error", helper.longValue(i, "error"));
				list.add(map);
			}
		}

		return list;
	}
	
	/**
	 * Keeps rows whose clazz or method contains search as a case-sensitive substring. An empty
	 * search keeps every row.
	 */
	public List<Map<String, Object>> filterMethodPerformance(List<Map<String, Object>> srcList, String search) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		for(Map<String, Object> map : srcList){
			if (new Cast(map.get("clazz")).cString().indexOf(search) > -1 || new Cast(map.get("method")).cString().indexOf(search) > -1) {
				list.add(map);
			}
		}
		
		return list;
	}
	
	/**
	 * Lists threads with a color class taken from their state, sorted by thread id in ascending
	 * order.
	 */
	public List<Map<String, Object>> formatThreadToList(TABLE table) {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (table != null) {
			TableHelper helper = new TableHelper(table);
			for (int i = 0, max = helper.size(); i < max; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", helper.longValue(i, "id"));
				map.put("name", helper.stringValue(i, "name"));
				map.put("cpu", helper.longValue(i, "cpu"));
				map.put("stat", helper.stringValue(i, "stat"));
				map.put("color", statColor(helper.stringValue(i, "stat")));
				list.add(map);
			}
		}
		
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> o1, Map<String, Object> o2) {
				long key1 = (Long) o1.get("id");
				long key2 = (Long) o2.get("id");
	
				return key1 < key2 ? -1:(key1 > key2 ? 1 : 0);
			}
		});

		return list;
	}
	
	/**
	 * Copies the interval and the dots series, one time/value map per point. A null tmap returns
	 * an empty map with neither key. A missing dots list stores an empty list.
	 */
	public Map<String, Object> formatPerformancelToMap(TMAP tmap) {
		Map<String, Object> map = new HashMap<String, Object>();

		if (tmap != null) {
			map.put("interval", tmap.longValue("interval"));
			TLIST tlist = (TLIST) tmap.get("dots");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			if (tlist != null) {
				for (int i = 0; i < tlist.size(); i++) {
					Map<String, Object> rowMap = new HashMap<String, Object>();
					TMAP row = (TMAP) tlist.get(i);
					rowMap.put("time", row.longValue("time"));
					rowMap.put("value", row.doubleValue("value"));
					list.add(rowMap);
				}
			}
			map.put("dots", list);
		}
		
		return map;
	}
	
	/**
	 * Copies one thread's details into a map; the stack trace is colored before it is stored. A
	 * null tmap gives an empty map.
	 */
	public Map<String, Object> formatThreadDetailToMap(TMAP tmap) {
		Map<String, Object> map = new HashMap<String, Object>();

		if (tmap != null) {
			map.put("threadId", tmap.longValue("threadId"));
			map.put("threadCpuTime", tmap.longValue("threadCpuTime"));
			map.put("threadUserTime", tmap.longValue("threadUserTime"));
			map.put("blockedCount", tmap.longValue("blockedCount"));
			map.put("blockedTime", tmap.longValue("blockedTime"));
			map.put("waitedCount", tmap.longValue("waitedCount"));
			map.put("waitedTime", tmap.longValue("waitedTime"));
			map.put("lockOwnerId", tmap.longValue("lockOwnerId"));
			map.put("lockName", tmap.stringValue("lockName"));
			map.put("lockOwnerName", tmap.stringValue("lockOwnerName"));
			map.put("threadName", tmap.stringValue("threadName"));
			map.put("stackTrace", ColoringUtil.stackColoring(tmap.stringValue("stackTrace")));
			map.put("state", tmap.stringValue("state"));
		}
		
		return map;
	}
	
	/**
	 * Maps each known thread state name to a color class name. An unrecognized state is returned
	 * unchanged, so a null stat returns null.
	 */
	private String statColor(String stat) { 
		if ("NEW".equals(stat)) return "colorNew"; 
		
		else if ("RUNNABLE".equals(stat)) return "colorRunnable";
		
		else if ("TERMINATED".equals(stat)) return "colorTerminated"; 
		
		else if ("DEAD_LOCKED".equals(stat)) return "colorDeadLocked";
		
		else if ("TIMED_WAITING".equals(stat)) return "colorTimedWaiting"; 
		
		else if ("BLOCKED".equals(stat)) return "colorBlocked"; 
		
		else if ("WAITING".equals(stat)) return "colorWaiting"; 
		
		return stat;
	}
	
	/**
	 * Builds per-service statistics, resolving each serviceHash to a name through the hashNames
	 * map the caller supplies. When no name is found, the hash number in text form is used.
	 * serviceHash itself is stored as a String. Most averages are copied from columns, but the
	 * heavy-call averages are derived by dividing by count.
	 */
	public List<Map<String, Object>> formatApplicationToList(short sid, TYPE_MAP hashNames, TABLE table) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (table != null) {
			TableHelper helper = new TableHelper(table);
			// Reassigned for each row and read back in the same iteration, so nothing carries over
			// from one row to the next.
			long heavyServiceSum = 0;
			long heavySqlSum = 0;
			long heavyTxcallSum = 0;
			
			for (int i = 0, max = helper.size(); i < max; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				LONG_STRING name = (LONG_STRING) hashNames.get(new INT(helper.intValue(i, "serviceHash")));
				String serviceName = name != null ? name.getStringValue() : String.valueOf(helper.intValue(i, "serviceHash"));

				map.put("serviceHash", String.valueOf(helper.intValue(i, "serviceHash")));
				map.put("name", serviceName);
				map.put("count", helper.intValue(i, "count"));
				map.put("cpuSum", helper.longValue(i, "cpuSum"));
				map.put("averageResponseTime", helper.doubleValue(i, "averageResponseTime"));
				map.put("elapseSum", helper.longValue(i, "elapseSum"));
				map.put("errCount", helper.intValue(i, "errCount"));
				map.put("slowCount", helper.intValue(i, "slowCount"));
				
				map.put("averageSqlCount", helper.doubleValue(i, "averageSqlCount"));
				map.put("averageSqlTime", helper.doubleValue(i, "averageSqlTime"));
				map.put("sqlCount", helper.intValue(i, "sqlCount"));
				map.put("sqlSum", helper.longValue(i, "sqlSum"));
				map.put("averageTxcallCount", helper.doubleValue(i, "averageTxcallCount"));
				map.put("averageTxcallTime", helper.doubleValue(i, "averageTxcallTime"));
				map.put("txcallCount", helper.intValue(i, "txcallCount"));
				map.put("txcallSum", helper.longValue(i, "txcallSum"));
				
				map.put("averageFetchCount", helper.doubleValue(i, "averageFetchCount"));
				map.put("averageFetchTime", helper.doubleValue(i, "averageFetchTime"));
				map.put("fetchCount", helper.intValue(i, "fetchCount"));
				map.put("fetchSum", helper.longValue(i, "fetchSum"));
				
				heavyServiceSum = helper.longValue(i, "heavyServiceSum");
				if(heavyServiceSum > 0) {
					// Divides by count only when the heavy sum is positive. Example:
					// heavyServiceSum 900, count 3 gives averageHeavyServiceTime 300.0. Otherwise
					// both averages are the Integer 0.
					map.put("averageHeavyServiceCount", (double)helper.longValue(i, "heavyServiceCount") / helper.intValue(i, "count"));
					map.put("averageHeavyServiceTime", (double)heavyServiceSum / helper.intValue(i, "count"));
				} else {
					map.put("averageHeavyServiceCount", 0);
					map.put("averageHeavyServiceTime", 0);
				}
				map.put("heavyServiceCount", helper.intValue(i, "heavyServiceCount"));
				map.put("heavyServiceSum", heavyServiceSum);
				
				heavySqlSum = helper.longValue(i, "heavySqlSum");
				if(heavySqlSum > 0) {
					map.put("averageHeavySqlSum", (double)heavySqlSum / helper.intValue(i, "count"));
				} else {
					map.put("averageHeavySqlSum", 0);
				}
				map.put("heavySqlSum", heavySqlSum);
				
				heavyTxcallSum = helper.longValue(i, "heavyTxcallSum");
				if(heavyTxcallSum > 0) {
					map.put("averageHeavyTxcallSum", (double)heavyTxcallSum / helper.intValue(i, "count"));
				} else {
					map.put("averageHeavyTxcallSum", 0);
				}
				map.put("heavyTxcallSum", helper.longValue(i, "heavyTxcallSum"));
				
				map.put("heavyFetchSum", helper.longValue(i, "heavyFetchSum"));
				long frontEndMeasureCount = helper.longValue(i, "frontEndMeasureCount"); 
				map.put("averageFrontEndDomTime", helper.longValue(i, "averageFrontEndDomTime"));
				map.put("averageFrontEndRenderTime", helper.longValue(i, "averageFrontEndRenderTime"));
				map.put("averageFrontEndNetworkTime", helper.longValue(i, "averageFrontEndNetworkTime"));
				map.put("averageFrontEndTime", helper.longValue(i, "averageFrontEndTime"));
				
				map.put("averageCpuTime", helper.intValue(i, "averageCpuTime"));
				map.put("frontEndMeasureCount", frontEndMeasureCount);
				map.put("averageMethodTime", helper.intValue(i, "averageMethodTime"));
				
				int maxResponseTime = helper.intValue(i, "maxResponseTime");
				// Negative maxima are reported as 0; the same clamp applies to the standard
				// deviation below.
				map.put("maxResponseTime", maxResponseTime < 0 ? 0 : maxResponseTime);
				
				int responseTimeStandardDeviation = helper.intValue(i, "responseTimeStandardDeviation");
				map.put("responseTimeStandardDeviation", responseTimeStandardDeviation < 0 ? 0 : responseTimeStandardDeviation);
				
				list.add(map);
			}
		}

		return list;
	}
	
	/**
	 * Returns one column as a long array in row order. A null table gives null rather than an
	 * empty array.
	 */
	public long[] formatStandardData(TABLE table, String columnName){
		long[] datas = null;
		
		if (table != null) {
			TableHelper helper = new TableHelper(table);

			datas = new long[helper.size()];
			for (int i = 0, max = helper.size(); i < max; i++) {
				datas[i] = helper.longValue(i, columnName);
			}
		}
		
		return datas;
	}
	
	/**
	 * Builds per-service rows grouped into time buckets, with names fetched from textDataService
	 * for the stime..etime range. Rows must arrive as groups of conditionCount per interval.
	 * Averages are derived from the sums here rather than read from columns. A DataServerException
	 * from getTexts ends the call.
	 */
	public List<Map<String, Object>> formatApplicationToListWithTime(short sid, TABLE table, long stime, long etime, int intervalInMinute, int startIntervalIndex, int conditionCount) throws DataServerException  {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (table != null) {
			// Collects the distinct service hashes so names are requested once per hash.
			IntSet hash = new IntSet(107, 1.0f);

			TableHelper helper = new TableHelper(table);
			for (int i = 0, max = helper.size(); i < max; i++) {
				hash.put(helper.intValue(i, "serviceHash"));
			}
			
			TYPE_MAP hashNames = textDataService.getTexts(sid, stime, etime, hash.toArray(), TextTypeDef.SERVICE);

			long sqlSum = 0;
			long txcallSum = 0;
			long fetchSum = 0;
			long heavyServiceSum = 0;
			long heavySqlSum = 0;
			long heavyTxcallSum = 0;
			
			SimpleDateFormat convertFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			
			// The first bucket starts startIntervalIndex intervals after stime. Example: stime
			// 10:00, interval 5, index 2 gives 10:10.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(stime);
			c.add(Calendar.MINUTE, intervalInMinute* startIntervalIndex);
			
			for (int i = 0, max = helper.size(); i < max; i++) {
				Map<String, Object> map = new HashMap<String, Object>();

				LONG_STRING name = (LONG_STRING) hashNames.get(new INT(helper.intValue(i, "serviceHash")));
				String serviceName = name != null ? name.getStringValue() : String.valueOf(helper.intValue(i, "serviceHash"));

				// every conditionCount rows belong to the next interval
				if(i != 0&&i%conditionCount==0) {
					c.add(Calendar.MINUTE, intervalInMinute);
				} 
				// Stores a new Date for the current bucket; later calls to c.add do not change
				// dates already stored.
				map.put("time", c.getTime());
				map.put("serviceHash", String.valueOf(helper.intValue(i, "serviceHash")));
				map.put("name", serviceName);
				map.put("count", helper.longValue(i, "count"));
				map.put("cpuSum", helper.longValue(i, "cpuSum"));
				long elapseSum = helper.longValue(i, "elapseSum");
				if (elapseSum > 0) {
					map.put("averageResponseTime", (double) elapseSum / helper.longValue(i, "count"));
				} else {
					map.put("averageResponseTime", 0);
				}
				map.put("elapseSum", helper.longValue(i, "elapseSum"));
				map.put("errCount", helper.longValue(i, "errCount")); 
				map.put("slowCount", helper.longValue(i, "slowCount"));
				
				sqlSum = helper.longValue(i, "sqlSum");
				if (sqlSum > 0) {
					map.put("averageSqlCount", (double) helper.longValue(i, "sqlCount") / helper.longValue(i, "count"));
					// The average SQL time is taken per SQL call (over sqlCount), while the other
					// averages here are taken per service call (over count).
					map.put("averageSqlTime", (double) sqlSum / helper.longValue(i, "sqlCount"));
				} else {
					map.put("averageSqlCount", 0);
					map.put("averageSqlTime", 0);
				}
				map.put("sqlCount", helper.longValue(i, "sqlCount"));
				map.put("sqlSum", helper.longValue(i, "sqlSum"));

				txcallSum = helper.longValue(i, "txcallSum");
				if (txcallSum > 0) {
					map.put("averageTxcallCount", (double) helper.longValue(i, "txcallCount") / helper.longValue(i, "count"));
					map.put("averageTxcallTime", (double) txcallSum / helper.longValue(i, "count"));
				} else {
					map.put("averageTxcallCount", 0);
					map.put("averageTxcallTime", 0);
				}
				map.put("txcallCount", helper.longValue(i, "txcallCount"));
				map.put("txcallSum", txcallSum);

				fetchSum = helper.longValue(i, "fetchSum");
				if (fetchSum > 0) {
					map.put("averageFetchCount", (double) helper.longValue(i, "fetchCount") / helper.longValue(i, "count"));
					map.put("averageFetchTime", (double) fetchSum / helper.longValue(i, "count"));
				} else {
					map.put("averageFetchCount", 0);
					map.put("averageFetchTime", 0);
				}
				map.put("fetchCount", helper.longValue(i, "fetchCount"));
				map.put("fetchSum", fetchSum);
				
				heavyServiceSum = helper.longValue(i, "heavyServiceSum");
				if (heavyServiceSum > 0) {
					map.put("averageHeavyServiceCount",
							(double) helper.longValue(i, "heavyServiceCount") / helper.longValue(i, "count"));
					map.put("averageHeavyServiceTime", (double) heavyServiceSum / helper.longValue(i, "count"));
				} else {
					map.put("averageHeavyServiceCount", 0);
					map.put("averageHeavyServiceTime", 0);
				}
				map.put("heavyServiceCount", helper.intValue(i, "heavyServiceCount")); 
				map.put("heavyServiceSum", heavyServiceSum); 

				heavySqlSum = helper.longValue(i, "heavySqlSum");
				if (heavySqlSum > 0) {
					map.put("averageHeavySqlSum", (double) heavySqlSum / helper.longValue(i, "count"));
				} else {
					map.put("averageHeavySqlSum", 0);
				}
				map.put("heavySqlSum", heavySqlSum);
				
				heavyTxcallSum = helper.longValue(i, "heavyTxcallSum");
				if (heavyTxcallSum > 0) {
					map.put("averageHeavyTxcallSum", (double) heavyTxcallSum / helper.longValue(i, "count"));
				} else {
					map.put("averageHeavyTxcallSum", 0);
				}
				map.put("heavyTxcallSum", helper.longValue(i, "heavyTxcallSum"));

				map.put("heavyFetchSum", helper.longValue(i, "heavyFetchSum"));
				long frontEndMeasureCount = helper.longValue(i, "frontEndMeasureCount"); 
				map.put("averageFrontEndDomTime", helper.longValue(i, "averageFrontEndDomTime"));
				map.put("averageFrontEndRenderTime", helper.longValue(i, "averageFrontEndRenderTime"));
				map.put("averageFrontEndNetworkTime", helper.longValue(i, "averageFrontEndNetworkTime"));
				map.put("averageFrontEndTime", helper.longValue(i, "averageFrontEndTime"));
				map.put("frontEndMeasureCount", frontEndMeasureCount);
				
				// Unlike formatApplicationToList, the average CPU and method times are also
				// clamped to 0 when negative.
				int averageCpuTime = helper.intValue(i, "averageCpuTime");
				map.put("averageCpuTime", averageCpuTime < 0 ? 0 : averageCpuTime);
				int averageMethodTime = helper.intValue(i, "averageMethodTime");
				map.put("averageMethodTime", averageMethodTime < 0 ? 0 : averageMethodTime);
				int maxResponseTime = helper.intValue(i, "maxResponseTime");
				map.put("maxResponseTime", maxResponseTime < 0 ? 0 : maxResponseTime);
				int responseTimeStandardDeviation = helper.intValue(i, "responseTimeStandardDeviation");
				map.put("responseTimeStandardDeviation", responseTimeStandardDeviation < 0 ? 0 : responseTimeStandardDeviation);

				list.add(map);
			}
		}

		return list;
	}
	
	/**
	 * Builds SQL or external-call rows depending on isSql. That flag picks both which name map
	 * resolves the hash and which definition table names the xtype. A hash with no name falls back
	 * to its number in text form.
	 */
	public List<Map<String, Object>> formatSqlTxToList(short sid, TYPE_MAP sqlHashNames, TYPE_MAP txHashNames, TABLE table, boolean isSql) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (table != null) {
			TableHelper helper = new TableHelper(table);
			for (int i = 0, max = helper.size(); i < max; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				String sqlName = "";
				String txName = "";
				if(isSql) {
					LONG_STRING name = (LONG_STRING) sqlHashNames.get(new INT(helper.intValue(i, "hash")));
					sqlName = name != null ? name.getStringValue() : String.valueOf(helper.intValue(i, "hash"));
					map.put("name", sqlName);
					map.put("xtype", SqlExDef.names.getName(helper.intValue(i, "xtype")));
				} else {
					LONG_STRING name = (LONG_STRING) txHashNames.get(new INT(helper.intValue(i, "hash")));
					txName = name != null ? name.getStringValue() : String.valueOf(helper.intValue(i, "hash"));
					map.put("name", txName);
					map.put("xtype", RemoteCallTypeDef.names.getName(helper.intValue(i, "xtype")));
				}
				// The hash is stored under the key serviceHash even though it identifies a SQL
				// statement or external call.
				map.put("serviceHash", helper.intValue(i, "hash"));
				map.put("count", helper.intValue(i, "count"));
				
				long elapseSum = helper.longValue(i, "elapseSum");
				// A zero or negative elapseSum gives the Integer 0; otherwise the result is
				// elapseSum over count as a double.
				if (elapseSum > 0) {
					map.put("averageResponseTime", (double) helper.longValue(i, "elapseSum") / helper.intValue(i, "count"));
				} else {
					map.put("averageResponseTime", 0);
				}
				map.put("elapseSum", helper.longValue(i, "elapseSum"));
				map.put("errCount", helper.intValue(i, "errCount")); 
				map.put("slowCount", helper.intValue(i, "slowCount"));

				int maxResponseTime = helper.intValue(i, "maxResponseTime");
				map.put("maxResponseTime", maxResponseTime < 0 ? 0 : maxResponseTime);
				
				int responseTimeStandardDeviation = helper.intValue(i, "responseTimeStandardDeviation");
				map.put("responseTimeStandardDeviation", responseTimeStandardDeviation < 0 ? 0 : responseTimeStandardDeviation);

				list.add(map);
			}
		}

		return list;
	}
	
	/**
	 * The time-bucketed form of formatSqlTxToList. It fetches SQL or external-call text for the
	 * distinct hashes, then assigns bucket times exactly as formatApplicationToListWithTime does.
	 * It also adds front-end sums and clamps negative timings.
	 */
	public List<Map<String, Object>> formatSqlTxToListWithTime(short sid, TABLE table, boolean isSql, long stime, long etime, int intervalInMinute, int startIntervalIndex, int conditionCount) throws DataServerException  {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (table != null) {
			IntSet hash = new IntSet(107, 1.0f);

			TableHelper helper = new TableHelper(table);
			for (int i = 0, max = helper.size(); i < max; i++) {
				hash.put(helper.intValue(i, "hash"));
			}
			
			TYPE_MAP hashNames = textDataService.getTexts(sid, stime, etime, hash.toArray(), isSql ? TextTypeDef.SQL : TextTypeDef.EXTERNALCALL);	

			
			SimpleDateFormat convertFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(stime);
			c.add(Calendar.MINUTE, intervalInMinute*startIntervalIndex);
			
			for (int i = 0, max = helper.size(); i < max; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				LONG_STRING name = null;
				// A null hashNames is allowed here; every row then falls back to its numeric hash
				// as its name.
				if (hashNames != null) {
					name = (LONG_STRING) hashNames.get(new INT(helper.intValue(i, "hash")));
				}
				String hashName = name != null ? name.getStringValue() : String.valueOf(helper.intValue(i, "hash"));
				// Advances one interval every conditionCount rows, which again must be positive
				// when there is more than one row.
				if(i != 0&&i%conditionCount==0) {
					c.add(Calendar.MINUTE, intervalInMinute);
				}
				map.put("time", c.getTime());
				map.put("hash", helper.intValue(i, "hash"));
				map.put("name", hashName);
				if(isSql) {
					map.put("xtype", SqlExDef.names.getName(helper.intValue(i, "xtype")));
				} else {
					map.put("xtype", RemoteCallTypeDef.names.getName(helper.intValue(i, "xtype")));
				}
				map.put("count", helper.longValue(i, "count")); 
				
				long elapseSum = helper.longValue(i, "elapseSum");
				if (elapseSum > 0) {
					map.put("averageResponseTime", (double) elapseSum / helper.longValue(i, "count"));
				} else {
					map.put("averageResponseTime", 0);
				}
				map.put("elapseSum", helper.longValue(i, "elapseSum"));
				map.put("errCount", helper.longValue(i, "errCount")); 
				map.put("slowCount", helper.longValue(i, "slowCount"));
				map.put("frontEndMeasureCount", helper.longValue(i, "frontEndMeasureCount"));
				map.put("frontEndDomTimeSum", helper.longValue(i, "frontEndDomTimeSum")); 
				map.put("frontEndRenderTimeSum", helper.longValue(i, "frontEndRenderTimeSum")); 
				map.put("frontEndNetworkTimeSum", helper.longValue(i, "frontEndNetworkTimeSum")); 

				int maxResponseTime = helper.intValue(i, "maxResponseTime");
				map.put("maxResponseTime", maxResponseTime < 0 ? 0 : maxResponseTime);
				
				int responseTimeStandardDeviation = helper.intValue(i, "responseTimeStandardDeviation");
				map.put("responseTimeStandardDeviation", responseTimeStandardDeviation < 0 ? 0 : responseTimeStandardDeviation);

				list.add(map);
			}
		}

		return list;
	}
	
	/**
	 * Lists the SQL statements or external calls made by services, sorted by count in descending
	 * order. Only the sqltx column is resolved to a name; service stays the raw int hash. The type
	 * label is a fixed string chosen by isSql.
	 */
	public List<Map<String, Object>> formatApplicationSqlTxcallToList(short sid, TYPE_MAP sqlHashNames, TYPE_MAP txHashNames, TABLE table, boolean isSql) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (table != null) {
			TableHelper helper = new TableHelper(table);
			for (int i = 0, max = helper.size(); i < max; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				
				String sqltx = "";
				if (isSql) {
					LONG_STRING name = (LONG_STRING) sqlHashNames.get(new INT(helper.intValue(i, "sqltx")));
					sqltx = name != null ? name.getStringValue() : String.valueOf(helper.intValue(i, "sqltx"));
				} else {
					LONG_STRING name = (LONG_STRING) txHashNames.get(new INT(helper.intValue(i, "sqltx")));
					sqltx = name != null ? name.getStringValue() : String.valueOf(helper.intValue(i, "sqltx"));
				}
					
				map.put("service", helper.intValue(i, "service"));
				map.put("type", isSql ? "SQL" : "EXTERNAL CALL");
				map.put("xtype", helper.byteValue(i, "xtype"));
				map.put("count", helper.intValue(i, "count"));
				map.put("elapseSum", helper.longValue(i, "elapseSum"));
				// No guard here: in double arithmetic a count of 0 gives Infinity, or NaN when
				// elapseSum is also 0.
				map.put("averageResponseTime", (double)helper.longValue(i, "elapseSum") / helper.intValue(i, "count"));
				map.put("errCount", helper.intValue(i, "errCount"));
				map.put("slowCount", helper.intValue(i, "slowCount"));
				map.put("sqltx", sqltx);
				int maxResponseTime = helper.intValue(i, "maxResponseTime");
				map.put("maxResponseTime", maxResponseTime < 0 ? 0 : maxResponseTime);
				
				int responseTimeStandardDeviation = helper.intValue(i, "responseTimeStandardDeviation");
				map.put("responseTimeStandardDeviation", responseTimeStandardDeviation < 0 ? 0 : responseTimeStandardDeviation);
				
				list.add(map);

			}
		}	
		// The cast to Integer holds because count was stored with intValue above.
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> o1, Map<String, Object> o2) {
				int key1 = (Integer) o1.get("count");
				int key2 = (Integer) o2.get("count");
	
				return key1 > key2 ? -1:(key1 < key2 ? 1 : 0);
			}
		
		});
		
		return list;
	}
	
	/**
	 * Like formatApplicationSqlTxcallToList, but the service hash is also resolved to a name,
	 * through serviceHashNames. The result is again sorted by count, highest first.
	 */
	public List<Map<String, Object>> formatSqlTxApplicationToList(short sid, TYPE_MAP serviceHashNames, TYPE_MAP sqlHashNames, 
			TYPE_MAP txHashNames, TABLE table, boolean isSql) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (table != null) {
			TableHelper helper = new TableHelper(table);
			for (int i = 0, max = helper.size(); i < max; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				
				LONG_STRING tmp_name = (LONG_STRING) serviceHashNames.get(new INT(helper.intValue(i, "service")));
				String service = tmp_name != null ? tmp_name.getStringValue() : String.valueOf(helper.intValue(i, "service"));
				
				String sqltx = "";
				if (isSql) {
					LONG_STRING name = (LONG_STRING) sqlHashNames.get(new INT(helper.intValue(i, "sqltx")));
					sqltx = name != null ? name.getStringValue() : String.valueOf(helper.intValue(i, "sqltx"));
				} else {
					LONG_STRING name = (LONG_STRING) txHashNames.get(new INT(helper.intValue(i, "sqltx")));
					sqltx = name != null ? name.getStringValue() : String.valueOf(helper.intValue(i, "sqltx"));
				}
					
				map.put("xtype", helper.byteValue(i, "xtype"));
				map.put("count", helper.intValue(i, "count"));
				map.put("elapseSum", helper.longValue(i, "elapseSum"));
				map.put("averageResponseTime", (double)helper.longValue(i, "elapseSum") / helper.intValue(i, "count"));
				map.put("errCount", helper.intValue(i, "errCount"));
				map.put("slowCount", helper.intValue(i, "slowCount"));
				map.put("sqltx", sqltx);
				map.put("service", service);
				int maxResponseTime = helper.intValue(i, "maxResponseTime");
				map.put("maxResponseTime", maxResponseTime < 0 ? 0 : maxResponseTime);
				
				int responseTimeStandardDeviation = helper.intValue(i, "responseTimeStandardDeviation");
				map.put("responseTimeStandardDeviation", responseTimeStandardDeviation < 0 ? 0 : responseTimeStandardDeviation);
				
				list.add(map);

			}
		}	
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> o1, Map<String, Object> o2) {
				int key1 = (Integer) o1.get("count");
				int key2 = (Integer) o2.get("count");
	
				return key1 > key2 ? -1:(key1 < key2 ? 1 : 0);
			}
		
		});
		
		return list;
	}
	
	/**
	 * Reads three event-control settings from table properties, keeping them as strings. A null
	 * table gives an empty map.
	 */
	public Map<String, Object> formatEventControlPropertyToMap(TABLE table) {
		Map<String, Object> map = new HashMap<String, Object>();
		
		if (table != null) {
			map.put("autoRecoveryTime", table.getProperty("event_auto_recovery_time").getStringValue());
			map.put("minimalSkipCount", table.getProperty("event_minimal_skip_count").getStringValue());
			map.put("minimalSkipTime", table.getProperty("event_minimal_skip_time").getStringValue());
		}
		
		return map;
	}
	
	/**
	 * Wraps each row in a DeltaRule, keeping table order; the row is handed over as returned by
	 * helper.get.
	 */
	public List<DeltaRule> formatDeltaRuleToList(TABLE table) {
		List<DeltaRule> list = new ArrayList<DeltaRule>();
		
		if (table != null) {
			TableHelper helper = new TableHelper(table);

			for (int i = 0, max = helper.size(); i < max; i++) {				
				list.add(new DeltaRule(helper.get(i)));
			}
		}
		
		return list;
	}
	
	/**
	 * Builds a LicenseKey per row and masks every odd-indexed dash-separated segment of its key.
	 * Example: "AB12-CD34-EF56" becomes "AB12-****-EF56".
	 */
	public List<LicenseKey> formatLicenseKeyToList(TABLE table) {
		List<LicenseKey> list = new ArrayList<LicenseKey>();
		
		if (table != null) {
			TableHelper helper = new TableHelper(table);

			for (int i = 0, max = helper.size(); i < max; i++) {
				LicenseKey lk = new LicenseKey(helper.get(i)); 
				String[] strs = lk.getKey().split("-");
				String key = "";
				// mask every second segment of the key
				for(int j=0; j< strs.length; j++) {
					if(j % 2 != 0) {
						// Four-character segments become four stars. Any other length becomes ten
						// stars, so the masked text does not reveal that segment's length.
						if (strs[j].length() == 4) {
							strs[j] = "****";
						} else {
							strs[j] = "**********";
						}
					}
					// Rejoins the segments with "-" between them and none after the last one.
					key += strs[j] + ((j< (strs.length-1) ) ? "-" : "");
				}
				 lk.setKey(key);
				list.add(lk);
			}
		}
		
		return list;
	}
	
	/**
	 * Reads the bad-response thresholds for service, SQL and external calls from table properties,
	 * as strings.
	 */
	public Map<String, Object> formatResponseRulePropertyToList(TABLE table) {
		Map<String, Object> map = new HashMap<String, Object>();
		
		if (table != null) {
			map.put("badResponseService", table.getProperty("bad_response_service").getStringValue());
			map.put("badResponseSql", table.getProperty("bad_response_sql").getStringValue());
			map.put("badResponseTxcall", table.getProperty("bad_response_txcall").getStringValue());
		}
		
		return map;
	}
	
	/**
	 * Wraps each row in a ResponseRule, keeping table order.
	 */
	public List<ResponseRule> formatResponseRuleToList(TABLE table) {
		List<ResponseRule> list = new ArrayList<ResponseRule>();
		
		if (table != null) {
			TableHelper helper = new TableHelper(table);

			for (int i = 0, max = helper.size(); i < max; i++) {				
				list.add(new ResponseRule(helper.get(i)));
			}
		}
		
		return list;
	}
	
	/**
	 * Copies each profiled class name with its boolean profiling flags into a map, one per row.
	 */
	public List<Map<String, Object>> formatProfileClassToList(TABLE table) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		if (table != null) {
			TableHelper helper = new TableHelper(table);

			for (int i = 0, max = helper.size(); i < max; i++) {
				Map<String, Object> map = new HashMap<String, Object>();

				map.put("name", helper.stringValue(i, "name"));
				map.put("profileMethod", helper.boolValue(i, "profileMethod"));
				map.put("profileParam", helper.boolValue(i, "profileParam"));
				map.put("profileReturn", helper.boolValue(i, "profileReturn"));
				map.put("guidParam", helper.boolValue(i, "guidParam"));
				map.put("guidReturn", helper.boolValue(i, "guidReturn"));
				map.put("sendGuidHttp", helper.boolValue(i, "sendGuidHttp"));
				map.put("userParam", helper.boolValue(i, "userParam"));
				map.put("userReturn", helper.boolValue(i, "userReturn"));
				map.put("serviceHttp", helper.boolValue(i, "serviceHttp"));
				map.put("serviceNonHttp", helper.boolValue(i, "serviceNonHttp"));
				map.put("serviceNamingParam", helper.boolValue(i, "serviceNamingParam"));
				map.put("serviceNamingReturn", helper.boolValue(i, "serviceNamingReturn"));
				map.put("externalCall", helper.boolValue(i, "externalCall"));
				map.put("externalCallNamingParam", helper.boolValue(i, "externalCallNamingParam"));
				map.put("externalCallNamingReturn", helper.boolValue(i, "externalCallNamingReturn"));

				list.add(map);
			}
		}
		
		return list;
	}
	
	/**
	 * Each key string is used both as the column name and as the output key. The hash is stored as
	 * decimal text, so every value in the map is a String.
	 */
	public List<Map<String, String>> formatNameToList(TABLE table) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		String hash = "hash";
		String text = "text";
		
		if (table != null) {
			TableHelper helper = new TableHelper(table);

			for (int i = 0, max = helper.size(); i < max; i++) {
				Map<String, String> map = new HashMap<String, String>();

				map.put(hash, String.valueOf(helper.intValue(i, hash)));
				map.put(text, helper.stringValue(i, text));

				list.add(map);
			}
		}
		
		return list;
	}
	
	/**
	 * Keeps only rows whose oid appears in oids. Arrays.sort reorders the caller's array in place,
	 * and this happens again for each row. binarySearch needs that sorted order; a non-negative
	 * index means the oid was found. oids must be non-null whenever the table has rows.
	 */
	public List<Map<String, Object>> formatBusinessList(TABLE table, int[] oids) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		if (table != null) {
			TableHelper helper = new TableHelper(table);
			for (int i = 0, max = helper.size(); i < max; i++) {
				int oid = helper.intValue(i, "oid");
				Arrays.sort(oids);
				int index = Arrays.binarySearch(oids, oid);
				if(index > -1) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("treeIndex", helper.stringValue(i, "treeIndex")); //0.1
					map.put("bizId", helper.stringValue(i, "bizId"));
					map.put("shortName", helper.stringValue(i, "shortName")); //group name
					map.put("longName", helper.stringValue(i, "longName")); //group longName
					map.put("ruleList", helper.stringValue(i, "ruleList"));
					map.put("badResponseTimeLimit", helper.stringValue(i, "badResponseTimeLimit"));
					map.put("oid", oid);
					list.add(map);
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Same row mapping as the filtered overload above, with every row kept.
	 */
	public List<Map<String, Object>> formatBusinessList(TABLE table) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		if (table != null) {
			TableHelper helper = new TableHelper(table);
			for (int i = 0, max = helper.size(); i < max; i++) {
				int oid = helper.intValue(i, "oid");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("treeIndex", helper.stringValue(i, "treeIndex")); //0.1
				map.put("bizId", helper.stringValue(i, "bizId"));
				map.put("shortName", helper.stringValue(i, "shortName")); //group name
				map.put("longName", helper.stringValue(i, "longName")); //group longName
				map.put("ruleList", helper.stringValue(i, "ruleList"));
				map.put("badResponseTimeLimit", helper.stringValue(i, "badResponseTimeLimit"));
				map.put("oid", oid);
				list.add(map);

			}
		}
		
		return list;
	}
	
	/**
	 * Returns the distinct int values of one column, gathered in an IntSet. The order of the
	 * returned array follows IntSet.toArray, not the order of the rows.
	 */
	public static int[] getHashes(TABLE table, String columnName) {
		IntSet hash = new IntSet(107, 1.0f);

		TableHelper helper = new TableHelper(table);
		for (int i = 0, max = helper.size(); i < max; i++) {
			hash.put(helper.intValue(i, columnName));
		}
		
		return hash.toArray();
	}

	/**
	 * Chooses the status message by precedence: license_status 0 gives "Stopped", 1 gives "No
	 * License", and otherwise a message is built only when code > 1 and languageType > 0. Any
	 * other case returns "". Example: isSupport true gives "Supported"; false with a null
	 * minimumVersion gives "Not supported Agent".
	 */
	public static String getAgentFeatureMessage(byte languageType, byte license_status, boolean isSupport, String minimumVersion, short code) {
		String statusMsg = "";
		if (license_status == 0) {
			statusMsg = "Stopped";
		} else if (license_status == 1) {
			statusMsg = "No License";
		} else if(code > 1 && languageType > 0) {
			if (isSupport) {
				statusMsg = "Supported";
			} else if(minimumVersion != null) { 
				statusMsg = "Not supported Agent, " + minimumVersion + " and later support";
			} else {
				statusMsg = "Not supported Agent";
			}
		}
		
		return statusMsg;
	}
	
}
