/*
 * Gives report templates one helper that resolves display names for domains and objects, formats
 * numbers and times, and looks up localized text in the language chosen with setLanguage. The
 * services come in through the constructor and can be replaced by setters, and the name lookups
 * read them. getName(int) reads the map that loadName or loadNameList fills, so a load must run
 * first. loadNameList also keeps each loaded map under a "sid:otype" key, and getName(int, int)
 * falls back to that key for business objects (otype 2). The formatting helpers are static and
 * need no instance.
 */
package com.draredor.view.template;

import com.draredor.view.LogUtil;
import com.draredor.view.cache.target.InstanceCacheManager;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.service.mng.BusinessService;
import com.draredor.view.service.mng.EventRuleService;
import com.draredor.view.service.perf.DBSearchService;
import com.draredor.view.service.perf.StatisticsAnalysisService;
import com.draredor.view.service.perf.TextDataService;
import com.draredor.view.ui.util.StringUtil;
import com.draredor.view.util.I18nManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jennifer.def.MxDef;
import jennifer.lang.INTS;

public class TemplateServiceUtil {

	/**
	 * Names from the most recent business load (otype 2). It stays null until loadName or
	 * loadNameList runs with otype 2.
	 */
	private Map<Integer, String> systemShortNames = null;
	/**
	 * Maps a "sid:otype" key to the names loaded for it. Only loadNameList writes to it, and later
	 * loads replace earlier ones under the same key.
	 */
	private Map<String, Map<Integer, String>> shortNameList = new HashMap<String, Map<Integer, String>>();
	private DBSearchService dbSearchService;
	private AgentService agentListService;
	private BusinessService businessService;
	private DomainService domainService;
	private TextDataService textDataService;
	private EventRuleService eventRuleService;
	private StatisticsAnalysisService statisticsAnalysisService;
	/**
	 * Used by get and the metric-text lookups until setLanguage changes it.
	 */
	private String language = "en";

	public TemplateServiceUtil(DBSearchService dbSearchService, AgentService agentListService, BusinessService businessService, DomainService domainService,
			TextDataService textDataService, EventRuleService eventRuleService, StatisticsAnalysisService statisticsAnalysisService) {
		super();
		this.dbSearchService = dbSearchService;
		this.agentListService = agentListService;
		this.businessService = businessService;
		this.domainService = domainService;
		this.textDataService = textDataService;
		this.eventRuleService = eventRuleService;
		this.statisticsAnalysisService = statisticsAnalysisService;
	}

	public void setLanguage(String lang) {
		this.language = lang;
	}

	public String get(String key) {
		return I18nManager.get(language, key);
	}

	public StatisticsAnalysisService getStatisticsAnalysisService() {
		return statisticsAnalysisService;
	}

	public void setStatisticsAnalysisService(StatisticsAnalysisService statisticsAnalysisService) {
		this.statisticsAnalysisService = statisticsAnalysisService;
	}

	public DBSearchService getDbSearchService() {
		return dbSearchService;
	}

	public void setDbSearchService(DBSearchService dbSearchService) {
		this.dbSearchService = dbSearchService;
	}

	public AgentService getAgentListService() {
		return agentListService;
	}

	public void setAgentListService(AgentService agentListService) {
		this.agentListService = agentListService;
	}

	public BusinessService getBusinessService() {
		return businessService;
	}

	public void setBusinessService(BusinessService businessService) {
		this.businessService = businessService;
	}

	public DomainService getDomainService() {
		return domainService;
	}

	public void setDomainService(DomainService domainService) {
		this.domainService = domainService;
	}

	public TextDataService getTextDataService() {
		return textDataService;
	}

	public void setTextDataService(TextDataService textDataService) {
		this.textDataService = textDataService;
	}

	public EventRuleService getEventRuleService() {
		return eventRuleService;
	}

	public void setEventRuleService(EventRuleService eventRuleService) {
		this.eventRuleService = eventRuleService;
	}

	public void loadName(byte otype, short sid, int[] oidList) throws DataServerException {
		switch (otype) {
		// Only otype 2 fetches names; any other type leaves systemShortNames as it was.
		case 2: // business
			this.systemShortNames =	businessService.getShortNames(sid, new INTS(oidList));
			break;
		default:
			break;
		}
	}

	public void loadNameList(byte otype, short sid, String oids) throws DataServerException {
		LogUtil.info(sid + ":" + otype + ":" + oids);
		switch (otype) {
		case 2: // business
			this.systemShortNames =	businessService.getShortNames(sid, new INTS(getOidIntList(oids)));
			break;
		default:
			break;
		}
		// The key joins sid and otype, so sid 5 with otype 2 gives "5:2", the same key that
		// getName(int, int) builds.
		shortNameList.put(sid + ":" + otype, systemShortNames);
	}

	/**
	 * Parses a semicolon-separated id string through TemplateTypeUtil into the id array the
	 * business service needs.
	 */
	public int[] getOidIntList(String oidString) {
		return TemplateTypeUtil.getIntList(oidString, ";");
	}

	/**
	 * Resolution order: value 0 stands for the domain itself and returns the domain's short name.
	 * Otherwise the instance cache is tried, then the business names stored by loadNameList for
	 * this sid. If none of these has a name, an empty string comes back.
	 */
	public String getName(int value, int sid) {
		if(value == 0) {
			return domainService.get((short)sid).getShortName();
		}
		String name = InstanceCacheManager.getShortName((short)sid, value);
		if(name != null && !name.equals("")) {
			return name;
		}
		String keyBusiness = sid + ":" + 2;
		if(this.shortNameList.containsKey(keyBusiness) && this.shortNameList.get(keyBusiness).containsKey(value)) {
			return this.shortNameList.get(keyBusiness).get(value);
		}
		return "";
	}

	/**
	 * Keeps the input order and joins with commas, so sids {1, 2} give "<name of 1>,<name of 2>".
	 */
	public String getDomainNameList(int[] sids) {
		String names[] = new String[sids.length];
		int i = 0;
		for(int sid : sids) {
			names[i++] = domainService.get((short)sid).getShortName();
		}
		return StringUtil.join(names, ",");
	}

	/**
	 * Returns null for an id not in the last loaded map, and throws NullPointerException if
	 * nothing has been loaded yet.
	 */
	public String getName(int value) {
		return systemShortNames.get(value);
	}

	public static String number(double value, String format) {
		DecimalFormat f = new DecimalFormat(format);
		return f.format(value);
	}

	public static String number(double value) {
		// Groups thousands and keeps at most two decimals, e.g. 1234.5 becomes "1,234.5" and 3.456
		// becomes "3.46".
		return number(value, "#,##0.##");
	}

	public static String number(String value) {
		// Any parse failure returns the text unchanged, so non-numeric cells such as "n/a" pass
		// through.
		try {
			return number(Double.parseDouble(value));

		} catch (Exception e) {
			return value;
		}
	}

	public static String time(Date time, String format) {
		// A new formatter is built on each call, and it uses the JVM default time zone.
		SimpleDateFormat f = new SimpleDateFormat(format);
		return f.format(time);
	}

	/**
	 * The string must hold epoch milliseconds; non-numeric text throws NumberFormatException.
	 */
	public static String longTimeFormat(String time) {
		return longTimeFormat(new Date(Long.valueOf(time)));
	}

	public static String shortTimeFormat(String time) {
		return shortTimeFormat(new Date(Long.valueOf(time)));
	}

	public static String longTimeFormat(Date date) {
		return time(date, "yyyy-MM-dd HH:mm");
	}

	public static String shortTimeFormat(Date date) {
		return time(date, "HH:mm");
	}

	/**
	 * These patterns match the ones longTimeFormat and shortTimeFormat use, so templates can
	 * format times the same way.
	 */
	public String getLongTimeFormat() {
		return "yyyy-MM-dd HH:mm";
	}

	public String getShortTimeFormat() {
		return "HH:mm";
	}

	public String getMetricsText(int metrics, String optionalName) {
		// Builds the key "ui.mx." plus the metric name from MxDef, then localizes it in the
		// current language.
		return get("ui.mx." + MxDef.names.getName(metrics, optionalName));
	}
	public String getMetricsText(int mxid) {
		return get("ui.mx." + MxDef.names.getName(mxid));
	}
}
