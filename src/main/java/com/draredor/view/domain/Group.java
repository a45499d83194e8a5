/*
 * Describes a user group's access rights: identity and target text, functional authority flags
 * keyed by short code, and per-platform menu lists for dashboard, realtime, analysis, statistics
 * and management, plus report and user-defined flags. Every per-platform map is keyed by the
 * platform's string form, and the no-argument accessors use Perspective.currentPlatform, so their
 * result depends on that shared setting at call time. toMap serializes everything into a TMAP for
 * each Perspective.Platform value, and fromMap rebuilds this object from such a map and returns
 * this.
 */
package com.draredor.view.domain;

import com.draredor.view.core.Perspective;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jennifer.lang.BOOL;
import jennifer.lang.BYTE;
import jennifer.lang.SHORTS;
import jennifer.lang.STRING;
import jennifer.lang.STRINGS;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;

public class Group {
	private String id;
	private String name;
	private String target;
	/**
	 * Assigned only by fromMap from its permission entry; toMap writes it back only when non-null.
	 */
	private short[] permission;
	/**
	 * Maps an authority code to a Boolean; setPermission and fromMap write the values, and toMap
	 * casts each one to Boolean.
	 */
	private Map<Short, Object> functionalAuthority = new HashMap<Short, Object>() ;
	
	/**
	 * Each accessble map is keyed by a platform string and holds menu URL arrays, or a flag in the
	 * report and userdefine maps.
	 */
	private Map<String, String[]> accessbleDashboard = new HashMap<String, String[]>();
	private Map<String, String[]> accessbleRealtime = new HashMap<String, String[]>();
	private Map<String, String[]> accessbleAnalysis = new HashMap<String, String[]>();
	private Map<String, String[]> accessbleStatistics  = new HashMap<String, String[]>();
	private Map<String, Boolean> accessbleReport  = new HashMap<String, Boolean>();
	private Map<String, Boolean> accessbleUserdefine  = new HashMap<String, Boolean>();
	private Map<String, String[]> accessbleManagement  = new HashMap<String, String[]>();

	public void setAccessbleReport(Map<String, Boolean> accessbleReport) {
		this.accessbleReport = accessbleReport;
	}

	public Map<String, Boolean> getAccessbleUserdefine() {
		return accessbleUserdefine;
	}

	public void setAccessbleUserdefine(Map<String, Boolean> accessbleUserdefine) {
		this.accessbleUserdefine = accessbleUserdefine;
	}

	public Map<String, Boolean> getAccessbleReport() {
		return accessbleReport;
	}


	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Null and the empty string both read as "{}", while toMap uses the raw field instead.
	 */
	public String getTarget() {
		if(target == null || target.equals("")) return "{}";
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	
	public Map<String, String[]> getAccessbleDashboard() {
		return accessbleDashboard;
	}

	public void setAccessbleDashboard(Map<String, String[]> accessbleMenus) {
		this.accessbleDashboard = accessbleMenus;
	}

	public Map<String, String[]> getAccessbleRealtime() {
		return accessbleRealtime;
	}

	public void setAccessbleRealtime(Map<String, String[]> accessbleRealtime) {
		this.accessbleRealtime = accessbleRealtime;
	}

	public Map<String, String[]> getAccessbleAnalysis() {
		return accessbleAnalysis;
	}

	public void setAccessbleAnalysis(Map<String, String[]> accessbleAnalysis) {
		this.accessbleAnalysis = accessbleAnalysis;
	}

	public Map<String, String[]> getAccessbleStatistics() {
		return accessbleStatistics;
	}

	public void setAccessbleStatistics(Map<String, String[]> accessbleStatistics) {
		this.accessbleStatistics = accessbleStatistics;
	}

	public Map<String, String[]> getAccessbleManagement() {
		return accessbleManagement;
	}

	public void setAccessbleManagement(Map<String, String[]> accessbleManagement) {
		this.accessbleManagement = accessbleManagement;
	}

	/**
	 * Uses Perspective.currentPlatform at call time and returns null when that platform has no
	 * entry.
	 */
	public String[] getDashboard() {
		return accessbleDashboard.get(Perspective.currentPlatform.toString());
	}

	public String[] getRealtime() {
		return accessbleRealtime.get(Perspective.currentPlatform.toString());
	}

	public String[] getAnalysis() {
		return accessbleAnalysis.get(Perspective.currentPlatform.toString());
	}

	public String[] getStatistics() {
		return accessbleStatistics.get(Perspective.currentPlatform.toString());
	}
	public String[] getManagement() {
		return accessbleManagement.get(Perspective.currentPlatform.toString());
	}
	public String[] getDashboard(String platform) {
		return accessbleDashboard.get(platform);
	}

	public String[] getRealtime(String platform) {
		return accessbleRealtime.get(platform);
	}

	public String[] getAnalysis(String platform) {
		return accessbleAnalysis.get(platform);
	}

	public String[] getStatistics(String platform) {
		return accessbleStatistics.get(platform);
	}
	public String[] getManagement(String platform) {
		return accessbleManagement.get(platform);
	}
	

	/**
	 * Stores the array reference under the platform current at call time, replacing any earlier
	 * array for that platform.
	 */
	public void setDashboard(String[] dashboard) {
		accessbleDashboard.put(Perspective.currentPlatform.toString(), dashboard);
	}

	public void setRealtime(String[] realtime) {
		accessbleRealtime.put(Perspective.currentPlatform.toString(), realtime);
	}

	public void setAnalysis(String[] analysis) {
		accessbleAnalysis.put(Perspective.currentPlatform.toString(), analysis);
	}

	public void setStatistics(String[] statistics) {
		accessbleStatistics.put(Perspective.currentPlatform.toString(), statistics);
	}
	
	public void setReport(boolean accessble){
		accessbleReport.put(Perspective.currentPlatform.toString(), accessble);
	}
	
	public void setUserdefine(boolean accessble){
		accessbleUserdefine.put(Perspective.currentPlatform.toString(), accessble);
	}
	
	/**
	 * Returns null, not false, when the current platform has no flag.
	 */
	public Boolean getReport(){
		return accessbleReport.get(Perspective.currentPlatform.toString());
	}
	
	public Boolean getUserDefine(){
		return accessbleUserdefine.get(Perspective.currentPlatform.toString());
	}
	
	public void setManagement(String[] management) {
		accessbleManagement.put(Perspective.currentPlatform.toString(), management);
	}
	
	/**
	 * type must be non-null. An unrecognized type falls back to the dashboard list, so type "x"
	 * with platform P returns getDashboard(P).
	 */
	public String[] getAccessbleMenus(String type, String platform){
		if (type.equals(Menu.TYPE_DASHBOARD)) {
			return getDashboard(platform);
		} else if (type.equals(Menu.TYPE_REALTIME)) {
			return getRealtime(platform);
		} else if (type.equals(Menu.TYPE_ANALYSIS)) {
			return getAnalysis(platform);
		} else if (type.equals(Menu.TYPE_STATISTICS)) {
			return getStatistics(platform);
		} else if (type.equals(Menu.TYPE_MANAGEMENT)) {
			return getManagement(platform);
		}
		return getDashboard(platform);

	}
	/**
	 * Unlike getAccessbleMenus, an unrecognized type stores nothing.
	 */
	public void setAccessbleMenus(String type, String platform, String[] menusUrl){
		if (type.equals(Menu.TYPE_DASHBOARD)) {
			accessbleDashboard.put(platform, menusUrl);
		} else if (type.equals(Menu.TYPE_REALTIME)) {
			accessbleRealtime.put(platform, menusUrl);
		} else if (type.equals(Menu.TYPE_ANALYSIS)) {
			accessbleAnalysis.put(platform, menusUrl);
		} else if (type.equals(Menu.TYPE_STATISTICS)) {
			accessbleStatistics.put(platform, menusUrl);
		} else if (type.equals(Menu.TYPE_MANAGEMENT)) {
			accessbleManagement.put(platform, menusUrl);
		} 
	}

	
	/** Grants the given permissions and denies every other known functional authority. */
	public void setPermission(short[] permission){
		// Sorting reorders the caller's array in place and is needed because the binarySearch
		// below works only on sorted input.
		Arrays.sort(permission);
		for(int i=0; i<permission.length; i++) {
			functionalAuthority.put(permission[i], true);
		}
		// Only existing keys are updated here, so the map is not structurally changed during
		// iteration. Example: keys {1,5} and permission {3,1} sort to {1,3}; the first loop adds
		// 3, then 1 and 3 become true and 5 false.
		Iterator<Short> keys = functionalAuthority.keySet().iterator();
		while(keys.hasNext()) {
			Short key = keys.next();
			if(Arrays.binarySearch(permission, key) > -1) {
				functionalAuthority.put(key, true);
			} else {
				functionalAuthority.put(key, false);
			}
		}
	}
	
	/**
	 * setPermission does not change this; it holds whatever fromMap last read, or null.
	 */
	public short[]getPermission(){
		return this.permission;
	}
	
	public Map<Short, Object> getFunctionalAuthority() {
		return functionalAuthority;
	}
	
	public TMAP toMap(){
		TMAP map = new TMAP();
		map.put("id", new STRING(id));
		map.put("name", new STRING(name));
		map.put("target", new STRING(target));
		if(permission!=null)
			map.put("permission", new SHORTS(permission));
		// Each authority code becomes a string key with a BOOL value, so code 12 mapped to true
		// becomes "12" with BOOL(true).
		if(functionalAuthority!=null) {
			TMAP functionalAuthorityMap = new TMAP();
			Iterator<Short> keys = functionalAuthority.keySet().iterator();
			while(keys.hasNext()) {
				TYPE paramType = null;
				Short key = keys.next();
				Object o = functionalAuthority.get(key);
				if(o instanceof Boolean) {
					paramType = new BOOL((Boolean)o);
				} else {
					paramType = new BOOL((Boolean)o);
				}
				functionalAuthorityMap.put(String.valueOf(key), paramType);
			}
			map.put("functionalAuthority", functionalAuthorityMap);
		}
		
		TMAP dashboardMap = new TMAP();
		TMAP realtimeMap = new TMAP();
		TMAP analysisMap = new TMAP();
		TMAP statisticsMap = new TMAP();
		TMAP reportMap = new TMAP();
		TMAP userdefineMap = new TMAP();
		TMAP managementMap = new TMAP();
		
		// Writes one entry per Perspective.Platform value, including platforms with no stored
		// data; report and userdefine are written as text through String.valueOf, so a missing
		// flag becomes the string "null".
		for(Perspective.Platform platform: Perspective.Platform.values()){
			dashboardMap.put(platform.toString(), new STRINGS(accessbleDashboard.get(platform.toString())));
			realtimeMap.put(platform.toString(), new STRINGS(accessbleRealtime.get(platform.toString())));
			analysisMap.put(platform.toString(), new STRINGS(accessbleAnalysis.get(platform.toString())));
			statisticsMap.put(platform.toString(), new STRINGS(accessbleStatistics.get(platform.toString())));
			reportMap.put(platform.toString(), new STRING(String.valueOf(accessbleReport.get(platform.toString()))));
			userdefineMap.put(platform.toString(), new STRING(String.valueOf(accessbleUserdefine.get(platform.toString()))));
			managementMap.put(platform.toString(), new STRINGS(accessbleManagement.get(platform.toString())));
		}
		map.put("dashboard", dashboardMap);
		map.put("realtime", realtimeMap);
		map.put("analysis", analysisMap);
		map.put("statistics", statisticsMap);
		map.put("report", reportMap);
		map.put("userdefine", userdefineMap);
		map.put("management", managementMap);
		return map;
	}


	/**
	 * Merges into this object: functionalAuthority keeps existing codes and overwrites those in
	 * the map, while the menu and flag maps are replaced by fresh ones. permission is left
	 * unchanged when the map has no entry for it.
	 */
	public Group fromMap(TMAP map){
		id = (map.stringValue("id"));
		name = (map.stringValue("name"));
		target = (map.stringValue("target"));
		TYPE tmp_permission = map.get("permission") ;
		if(tmp_permission!=null)
			permission = ((SHORTS)tmp_permission).value;
		
		TMAP tmp_functionalAuthority = (TMAP) map.get("functionalAuthority");
		if(tmp_functionalAuthority!=null) {
			Enumeration enumm = tmp_functionalAuthority.keys();
			while(enumm.hasMoreElements()) {
				// Each key is parsed with Short.valueOf, so it must be a decimal short as toMap
				// writes it; values are read as BYTE.
				String key = (String)enumm.nextElement();
				functionalAuthority.put(Short.valueOf(key), ((BYTE) tmp_functionalAuthority.get(key)).isTrue());
			}
		}

		// The dashboard, realtime, analysis and statistics sections must be present with an entry
		// for every platform, since their lookups are cast and dereferenced without checks;
		// management, report and userdefine are skipped when absent.
		accessbleDashboard = new HashMap<String, String[]>();
		accessbleRealtime = new HashMap<String, String[]>();
		accessbleAnalysis = new HashMap<String, String[]>();
		accessbleStatistics = new HashMap<String, String[]>();
		accessbleReport = new HashMap<String, Boolean>();
		accessbleUserdefine = new HashMap<String, Boolean>();
		accessbleManagement = new HashMap<String, String[]>();
		for(Perspective.Platform platform: Perspective.Platform.values()){
			accessbleDashboard.put(platform.toString(), (String[])((STRINGS) ((TMAP) map.get("dashboard")).get(platform.toString())).toDataObject());
			accessbleRealtime.put(platform.toString(), (String[])((STRINGS) ((TMAP) map.get("realtime")).get(platform.toString())).toDataObject());
			accessbleAnalysis.put(platform.toString(), (String[])((STRINGS) ((TMAP) map.get("analysis")).get(platform.toString())).toDataObject());
			accessbleStatistics.put(platform.toString(), (String[])((STRINGS) ((TMAP) map.get("statistics")).get(platform.toString())).toDataObject());
			if(map.get("management")!=null){
				accessbleManagement.put(platform.toString(), (String[])((STRINGS) ((TMAP) map.get("management")).get(platform.toString())).toDataObject());
			}
		
			if(map.get("report")!=null){
				// Reads the text written by toMap: "true" gives true, while "false" or "null"
				// gives false through Boolean.valueOf.
				accessbleReport.put(platform.toString(),Boolean.valueOf(((TMAP) map.get("report")).get(platform.toString()).getStringValue()));
			}
			if(map.get("userdefine")!=null){
				accessbleUserdefine.put(platform.toString(),Boolean.valueOf(((TMAP) map.get("userdefine")).get(platform.toString()).getStringValue()));
			}
			
		}
		
		return this;
	}
	
		
	
	
}
