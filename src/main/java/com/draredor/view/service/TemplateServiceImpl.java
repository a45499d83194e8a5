/*
 * Stores report templates and turns them into built HTML reports. buildDocument reads a template's
 * HTML and finds each #jui<digits># placeholder. It renders the matching chart config with a
 * utility chosen by type and id, swaps the placeholder for a table div or an img tag, saves the
 * result through ReportService and records the report key on the template. buildRun fires every
 * minute, but only at the configured HH:MM does it check each template's buildDist schedule and
 * start a TemplateBuildThread. Chart time windows are set before rendering, and makeSampleImage
 * renders one chart alone for preview.
 */
package com.draredor.view.service;

import com.draredor.view.LogUtil;
import com.draredor.view.config.ConfigValue;
import com.draredor.view.config.Configure;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.dao.TemplateDao;
import com.draredor.view.dao.json.Collection;
import com.draredor.view.dao.json.Model;
import com.draredor.view.report.Document;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.service.mng.BusinessService;
import com.draredor.view.service.mng.EventRuleService;
import com.draredor.view.service.perf.DBSearchService;
import com.draredor.view.service.perf.StatisticsAnalysisService;
import com.draredor.view.service.perf.TextDataService;
import com.draredor.view.smtp.SMTPAdapter;
import com.draredor.view.smtp.model.SMTPModel;
import com.draredor.view.template.TemplateBarChartUtil;
import com.draredor.view.template.TemplateBuildThread;
import com.draredor.view.template.TemplateLineChartUtil;
import com.draredor.view.template.TemplatePieChartUtil;
import com.draredor.view.template.TemplateServiceUtil;
import com.draredor.view.template.TemplateTableChartUtil;
import com.draredor.view.template.TemplateTableSummaryChartUtil;
import com.draredor.view.template.TemplateTableTopNChartUtil;
import com.draredor.view.template.TemplateTimeUtil;
import com.draredor.view.ui.util.DomUtil;
import com.draredor.view.ui.util.dom.Svg;
import com.draredor.view.util.KeyGenerator;
import com.draredor.view.util.TemplateUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class TemplateServiceImpl implements TemplateService {

	/**
	 * Group id that sees every template: isListed accepts any template when the caller's group is
	 * ADMIN.
	 */
	public static final String ADMIN = "admin";
	/**
	 * Directory holding built report files; list checks for REPORT_PATH/<lastBuildDocumentKey>.htm
	 * to flag missing reports.
	 */
	private static String REPORT_PATH = ConfigValue.report_path;
	private Logger logger = LoggerFactory.getLogger(TemplateServiceImpl.class);

	/**
	 * Chart type strings compared with each chart config's "type" to pick a renderer and decide
	 * table-versus-image markup.
	 */
	private static final String TABLE = "table";
	private static final String PIE = "pie";
	private static final String BAR = "bar";
	private static final String LINE = "line";

	@Autowired
	TemplateDao dao;
	@Autowired
	private DBSearchService dbSearchService;
	@Autowired
	private AgentService agentListService;
	@Autowired
	private BusinessService businessService;
	@Autowired
	private DomainService domainService;
	@Autowired
	private EventRuleService eventRuleService;
	@Autowired
	private TextDataService textDataService;
	@Autowired
	private ReportService reportService;
	@Autowired
	private StatisticsAnalysisService statisticsAnalysisService;
	@Autowired
	private ServerInfoService serverInfoService;

	/**
	 * Period codes matched with startsWith against the first comma field of buildTimeValue,
	 * runTimeValue and buildDist, e.g. "2,1,5" is a week code followed by two numbers.
	 */
	static final String DAY_TYPE_YESTERDAY = "1";
	static final String DAY_TYPE_WEEK = "2";
	static final String DAY_TYPE_LASTMONTH = "3";
	static final String DAY_TYPE_USER = "4";

	@Override
	public Model readConfig() {
		return dao.readConfig();
	}

	@Override
	public Model read(String key) {
		// Metadata comes from the dao while the template HTML comes from TemplateUtil; if that
		// read fails the warning is logged and the model is returned without "data".
		Model m = dao.read(key);
		try {
			m.set("data", TemplateUtil.read(key));
		} catch (IOException e) {
			LogUtil.warn(e);
		}
		return m;
	}

	@Override
	public void save(Model doc) {
		// An empty key marks a new template: it gets a generated key and zeroed build times, and
		// its empty buildDist keeps checkRunTime from scheduling it until a distribution is set.
		if ("".equals(doc.s("key"))) {
			doc.set("key", KeyGenerator.generatorKey());
			doc.set("updateTime", 0);
			doc.set("lastBuildTime", 0);
			doc.set("lastAutoBuildTime", 0);
			doc.set("buildDist", "");
			doc.set("directoryKey", "");
		}
		// HTML is stored apart from the metadata; a failed file write is only logged and the
		// metadata is still saved.
		try {
			TemplateUtil.save(doc.s("key"), doc.s("data"));
		} catch (IOException e) {
			LogUtil.warn(e);
		}
		dao.saveModel(doc);
	}

	@Override
	public void delete(String key) {
		dao.deleteModel(key);
	}

	/**
	 * Uses ADMIN so every template is returned; buildRun relies on this to scan all templates.
	 */
	public Collection list() {
		return list(ADMIN);
	}

	@Override
	public Collection list(String groupId) {
		// For each visible template with a built report, lastBuildDocumentError is set to whether
		// the report file is gone, e.g. key "abc" checks REPORT_PATH + "/abc.htm".
		Collection c = dao.list();
		Collection result = new Collection();
		int len = c.count();
		for (int i = 0; i < len; i++) {
			Model m = c.get(i);
			if (isListed(m, groupId)) {
				String lastBuildDocumentKey = m.s("lastBuildDocumentKey");
				if(!"".equals(lastBuildDocumentKey)){
					String path = REPORT_PATH+"/"+lastBuildDocumentKey+".htm";
					File f = new File(path);
					if(!f.exists()){
						m.set("lastBuildDocumentError",new Boolean(true));
					}else{
						m.set("lastBuildDocumentError",new Boolean(false));
					}
					
					c.set(i, m);
				}
				
				result.add(m);
			}
		}
		return result;
	}

	@Override
	public boolean isListed(String key, String groupId) {
		return isListed(dao.read(key), groupId);
	}

	/**
	 * Non-admin groups need an exact, case-sensitive groupId match.
	 */
	private static boolean isListed(Model m, String groupId) {
		return groupId.equals(ADMIN) || m.s("groupId").equals(groupId);
	}

	@Override
	public void setAutoBuildTime(String buildTime) {
		dao.setAutoBuildTime(buildTime);
	}

	@Override
	public void buildStart(String documentKey, String directoryKey)
			throws DataServerException {
		// A plain build: isManualBuild false makes each chart take its window from the schedule
		// fields, and isAuto false skips the auto-build stamp and mail.
		Model obj = read(documentKey);
		obj.set("isManualBuild", false);
		buildDocument(obj, false, directoryKey);
	}

	@Override
	public void manualBuildStart(String documentKey, String directoryKey,
			long[] manualBuildTime, String language) throws DataServerException {
		// manualBuildTime must hold at least two values, start then end; the language overrides
		// the template's own for this build only.
		Model obj = read(documentKey);
		obj.set("lang", language);
		obj.set("isManualBuild", true);
		obj.set("manualBuildStartTime", manualBuildTime[0]);
		obj.set("manualBuildEndTime", manualBuildTime[1]);
		buildDocument(obj, false, directoryKey);
	}

	/**
	 * Collects placeholder keys without the '#' signs in document order, e.g. "a #jui12# b #jui3#"
	 * gives ["jui12", "jui3"]; repeats are kept and the array is empty, not null, when none match.
	 */
	private String[] getChartKeys(String data) {
		ArrayList<String> list = new ArrayList<String>();
		Pattern p = Pattern.compile("#jui[0-9]*#");
		Matcher m = p.matcher(data);
		while (m.find()) {
			list.add(m.group(0).replaceAll("#", ""));
		}
		return list.toArray(new String[list.size()]);
	}

	public void buildDocument(Model m, boolean isAuto, String directoryKey)
			throws DataServerException {
		try {
			long start = System.currentTimeMillis();
			// m only carries the run flags (isManualBuild, lang, manual times, directoryKey); the
			// template itself is re-read and copied into a fresh Model so the build works on
			// stored data.
			Model obj = new Model(read(m.s("key")).toJSONObject());

			// A null directoryKey falls back to the template's stored directoryKey.
			if (directoryKey == null) {
				directoryKey = m.s("directoryKey");
			}

			JSONObject charts = obj.object("charts");

			if (charts == null) {
				charts = new JSONObject();
			}
			// Blank prefix and postfix make the report title and mail subject equal to the plain
			// template title.
			obj.set("prefixTitle", "");
			obj.set("postfixTitle", "");

			String data = obj.s("data");
			String[] chartKeys = getChartKeys(data);
			if (chartKeys != null) {
				// Starting colour is 0–8, since getRandom returns nextInt(9); each chart then
				// advances it by 2, plus the renderer's own colorIndex (default 1) for JSON
				// results. Example: start 4, a bar chart leaves 6, then a line chart reporting 3
				// leaves 11.
				int colorIndex = getRandom(0, 9);
				for (String chartKey : chartKeys) {
					// Every placeholder key must exist in "charts"; a missing one throws
					// JSONException, which aborts the whole build before anything is saved.
					JSONObject o = charts.getJSONObject(chartKey);
					String type = o.getString("type");
					String title = o.optString("title", "");

					o.put("colorIndex", colorIndex);

					// A new utility per chart so the language set below applies to that chart
					// only.
					TemplateServiceUtil serviceUtil = new TemplateServiceUtil(
							dbSearchService, agentListService,
							businessService, domainService, textDataService,
							eventRuleService, statisticsAnalysisService);
					o.put("isManualBuild", m.b("isManualBuild", false));
					// Manual builds take language from the request, then the template, then "en",
					// and use the requested window; other builds derive the window from the
					// schedule fields.
					if (m.b("isManualBuild", false)) {
						serviceUtil.setLanguage(m.s("lang",
								obj.s("lang", "en")));
						setManualTimeCheck(obj, o, m);
					} else {
						serviceUtil.setLanguage(obj.s("lang", "en"));
						setTimeCheck(obj, o);
					}

					// An unknown type leaves render null, so neither branch below runs and the
					// placeholder text stays in the report.
					Object render = null;
					if (LINE.equals(type)) {
						render = buildStartForLine(obj, o, serviceUtil);
					} else if (BAR.equals(type)) {
						render = buildStartForBar(obj, o, serviceUtil);
					} else if (PIE.equals(type)) {
						render = buildStartForPie(obj, o, serviceUtil);
					} else if (TABLE.equals(type)) {
						render = buildStartForTable(obj, o, serviceUtil);
					}

					// Bar and table renderers return markup or image source directly; line and pie
					// return JSON whose "render" field holds the image source.
					if (render instanceof String) {
						data = convert(title, data, chartKey, type,
								(String) render);
					} else if (render instanceof JSONObject) {
						JSONObject json = (JSONObject) render;
						data = convert(title, data, chartKey, type,
								json.optString("render", ""));
						colorIndex += json.optInt("colorIndex", 1);
					}
					obj.set("lastBuildTime", System.currentTimeMillis());
					colorIndex += 2;
				}
			}
			// createReport saves the report and puts its key on obj as lastBuildDocumentKey, so it
			// must run before saveModel and sendMail read it.
			createReport(data, obj, directoryKey);
			// The per-chart lastBuildTime values are replaced by the build start time.
			obj.set("lastBuildTime", start);
			// The auto-build stamp is what checkRunTime compares with today to stop a second
			// automatic build on the same date.
			if (isAuto)
				createNextBuildTime(obj, start);
			dao.saveModel(obj);
			if (isAuto)
				sendMail(data, obj);
		} catch (JSONException e) {
			LogUtil.warn(e);
		}
	}

	private void sendMail(String data, Model m) {
		// Mail goes out only when checkSendMail is true; the body is just a link to the saved
		// report.
		if (m.b("checkSendMail", false)) {
			String ip = "";
			try {
				// If the local host cannot be resolved the link falls back to "localhost".
				ip = InetAddress.getLocalHost().getHostAddress().toString();
			} catch (UnknownHostException e) {
				ip = "localhost";
			}
			String port = Configure.getValue("listen_port", Configure.getValue("server_port", "7900"));
			// share_viewserver_url overrides the link base. Otherwise the local host address and
			// the port the server listens on (listen_port, else server_port, else 7900) are used.
			String share_viewserver_url = Configure.getValue(
					"share_viewserver_url", "http://" + ip + ":" + port);
			String link = share_viewserver_url + "/report/view/"+ m.s("lastBuildDocumentKey");
			String subject = m.s("prefixTitle", "") + m.s("title")
					+ m.s("postfixTitle", "");

			long accountId = m.l("mailSender");
			String sender = m.s("mailSenderName");
			// Receivers are split on commas and semicolons, so "a@x;b@y,c@z" gives three
			// addresses.
			String[] receivers = m.s("mailReceiver").split("[\\,\\;]");
			String content = "<a href='" + link + "' target='_blank'>" + link
					+ "</a>";
			LogUtil.debug("send email : " + subject);
			SMTPModel model = null;
			// SMTP settings come from the server info of the mailSender account; if none are
			// found, a null model is handed to SMTPAdapter.
			Map<String, Object> smtpInfo = serverInfoService
					.getSmtpInfo(accountId);
			if (smtpInfo != null) {
				model = new SMTPModel();
				model.setHost((String) smtpInfo.get("host"));
				// The casts expect the map to hold Integer and Boolean values for these keys; any
				// other type throws ClassCastException.
				model.setPort((Integer) smtpInfo.get("port"));
				model.setId((String) smtpInfo.get("id"));
				model.setPassword((String) smtpInfo.get("password"));
				model.setSsl((Boolean) smtpInfo.get("ssl"));
				model.setDebug((Boolean) smtpInfo.get("debug"));
				model.setSender(sender);
				model.setReceiver(receivers);
			}
			SMTPAdapter.send(model, subject, content);
			LogUtil.info("send email : " + subject + " > sender : " + sender
					+ " -> receiver : " + m.s("mailReceiver"));
		}
	}

	/**
	 * The result depends only on end: nextInt(end) yields 0 to end-1.
	 */
	private int getRandom(int start, int end) {
		Random random = new Random();
		return (random).nextInt(end);
	}

	/**
	 * Case-insensitive match, so "tablemetrics" selects the TableMetrics renderer.
	 */
	private boolean checkChartName(String param, String chartName) {
		return param.toUpperCase().equals(chartName.toUpperCase());
	}

	/**
	 * Unlike checkChartName, this match is exact and case-sensitive.
	 */
	private boolean checkChartNameList(String param, String... cn) {
		for (String name : cn) {
			if (param.equals(name))
				return true;
		}
		return false;
	}

	private void createNextBuildTime(Model m, long startTime) {
		m.set("lastAutoBuildTime", startTime);
	}

	/**
	 * The document key is read back after reportService.save; an IOException there is only logged,
	 * and the key the document then holds is stored anyway.
	 */
	private void createReport(String data, Model m, String directoryKey) {
		long currentTime = System.currentTimeMillis();
		String title = m.s("prefixTitle", "") + m.s("title")
				+ m.s("postfixTitle", "");
		Document doc = new Document();
		doc.setTitle(title);
		doc.setWriterId(m.s("writerId"));
		doc.setGroupId(m.s("groupId"));
		// The report time is the moment the report is written, not the build start.
		doc.setTime(currentTime);
		doc.setKey(null);
		doc.setDirectoryKey(directoryKey);
		doc.setData(data);
		try {
			reportService.save(doc);
		} catch (IOException e) {
			LogUtil.warn(e);
		}
		m.set("lastBuildDocumentKey", doc.getKey());
	}

	/**
	 * Every occurrence of the placeholder is replaced, so repeated keys all get the first render
	 * and later passes find nothing. quoteReplacement keeps '$' and '\' in the render literal; the
	 * chart key is letters and digits, so it needs no quoting.
	 */
	private String convert(String title, String src, String chartKey,
			String type, String render) {
		String result = src;
		if (TABLE.equals(type)) {
			result = result.replaceAll("#" + chartKey + "#", Matcher
					.quoteReplacement("\r\n<div class=\"jui chart-type table\">\r\n"
							+ render + "\r\n" + "</div>" + "\r\n"));
		} else {
			result = result.replaceAll("#" + chartKey + "#", Matcher
					.quoteReplacement("\r\n<img src=\"" + render + "\" title=\"" + escapeAttribute(title) + "\" />"
							+ "\r\n"));
		}
		return result;
	}

	/**
	 * '&' is replaced first so the entities added afterwards are not escaped again, e.g. a "b" & c
	 * becomes a &quot;b&quot; &amp; c; null gives "".
	 */
	private static String escapeAttribute(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	/**
	 * Dispatches on the chart's "id", which must be present; an unmatched id returns "", so the
	 * placeholder becomes an empty table div.
	 */
	private String buildStartForTable(Model obj, JSONObject o,
			TemplateServiceUtil serviceUtil) throws JSONException,
			DataServerException {

		if (checkChartName("TableMetricsTopn", o.getString("id"))) {
			return TemplateTableTopNChartUtil.createTableMetricsTopn(o,
					serviceUtil);
		} else if (checkChartName("TableMetrics", o.getString("id"))) {
			return TemplateTableChartUtil.createTableMetrics(o, serviceUtil);
		} else if (checkChartName("TableMetricsComparePivot", o.getString("id"))) {
			return TemplateTableChartUtil.createTableMetricsComparePivot(o,
					serviceUtil);
		} else if (checkChartName("TableMetricsSummary", o.getString("id"))) {
			return TemplateTableSummaryChartUtil.createTableMetricsSummary(o,
					serviceUtil);
		} else if (checkChartName("TableMetricsSummaryMultidomain",
				o.getString("id"))) {
			return TemplateTableSummaryChartUtil
					.createTableMetricsSummaryMultidomain(o, serviceUtil);
		} else if (checkChartName("TableServiceTopn", o.getString("id"))) {
			return TemplateTableTopNChartUtil.createTableServiceTopn(o,
					serviceUtil);
		} else if (checkChartName("TableEvent", o.getString("id"))) {
			return TemplateTableChartUtil.createTableEvent(o, serviceUtil);
		} else if (checkChartName("TableEventTopn", o.getString("id"))) {
			return TemplateTableTopNChartUtil.createTableEventTopn(o,
					serviceUtil);
		} else if (checkChartName("TableErrorTopn", o.getString("id"))) {
			return TemplateTableTopNChartUtil.createTableErrorTopn(o,
					serviceUtil);
		} else if (checkChartName("TableErrorApplicationTopn",
				o.getString("id"))) {
			return TemplateTableTopNChartUtil
					.createTableErrorApplicationTopn(o, serviceUtil);
		} else if (checkChartName("TableError", o.getString("id"))) {
			return TemplateTableChartUtil.createTableError(o, serviceUtil);
		} else if (checkChartName("TableErrorCountRate", o.getString("id"))) {
			return TemplateTableChartUtil.createTableErrorCountRate(o,
					serviceUtil);
		}
		return "";

	}

	/**
	 * An unmatched id returns an empty JSONObject, which yields an empty image source and advances
	 * the colour by the default 1.
	 */
	private JSONObject buildStartForPie(Model obj, JSONObject o,
			TemplateServiceUtil serviceUtil) throws JSONException {
		if (checkChartName("PieChartMetrics", o.getString("id"))) {
			return TemplatePieChartUtil.createPieChartMetrics(o, serviceUtil);
		} else if (checkChartName("PieChartEvent", o.getString("id"))) {
			return TemplatePieChartUtil.createPieChartEvent(o, serviceUtil);
		} else if (checkChartName("PieChartError", o.getString("id"))) {
			return TemplatePieChartUtil.createPieChartError(o, serviceUtil);
		}

		return new JSONObject();
	}

	/**
	 * An unmatched id returns "", giving an img tag with an empty source.
	 */
	private String buildStartForBar(Model obj, JSONObject o,
			TemplateServiceUtil serviceUtil) throws JSONException {

		if (checkChartName("BarChartMetrics", o.getString("id"))) {
			return TemplateBarChartUtil.createBarChartMetrics(o, serviceUtil);
		} else if (checkChartName("BarChartMetricsSummary", o.getString("id"))) {
			return TemplateBarChartUtil.createBarChartMetricsSummary(o,
					serviceUtil);
		} else if (checkChartName("BarChartEvent", o.getString("id"))) {
			return TemplateBarChartUtil.createBarChartEvent(o, serviceUtil);
		} else if (checkChartName("BarChartError", o.getString("id"))) {
			return TemplateBarChartUtil.createBarChartError(o, serviceUtil);
		}

		return "";
	}

	/**
	 * Same contract as the pie dispatcher: JSON with "render" and optional "colorIndex", or an
	 * empty object when no id matches.
	 */
	private JSONObject buildStartForLine(Model obj, JSONObject o,
			TemplateServiceUtil serviceUtil) throws JSONException {

		if (checkChartName("LineChartMetrics", o.getString("id"))) {
			return TemplateLineChartUtil.createLineChartMetrics(o, serviceUtil);
		} else if (checkChartName("LineChartMetricsSummary", o.getString("id"))) {
			return TemplateLineChartUtil.createLineChartMetricsSummary(o,
					serviceUtil);
		}

		return new JSONObject();
	}

	private String getBuildTimeValue(Model m, JSONObject o)
			throws JSONException {
		// With checkManualDay the chart's own buildTimeValue wins; otherwise the template's
		// buildDay is used. The fallback getString is evaluated eagerly, so the chart must always
		// have buildTimeValue.
		return (o.optBoolean("checkManualDay", false)) ? o
				.getString("buildTimeValue") : m.s("buildDay",
				o.getString("buildTimeValue"));
	}

	private void setTimeCheck(Model obj, JSONObject o) throws JSONException {
		setTimeCheck(obj, o, System.currentTimeMillis());
	}

	/**
	 * Sets the chart's start and end from a period code plus numbers, e.g. "2,1,5" calls getWeek
	 * with 1 and 5, and "3" needs no numbers. An unrecognised code leaves both at 0.
	 */
	private void setTimeCheck(Model obj, JSONObject o, long timeCurrent)
			throws JSONException {
		String buildTimeValue = getBuildTimeValue(obj, o);
		String runTimeValue = o.getString("runTimeValue");
		String rootBuildTime = obj.s("buildTime");
		o.put("buildTime", rootBuildTime);

		long[] list = new long[2];

		o.put("hasRunTime", false);

		// For yesterday, the two numbers come from runTimeValue when it is also a yesterday code,
		// else from the template's buildTime, which then needs at least three comma fields.
		if (buildTimeValue.startsWith(DAY_TYPE_YESTERDAY)) {
			if (runTimeValue.startsWith(DAY_TYPE_YESTERDAY)) {
				String[] t = runTimeValue.split(",");
				int start = Integer.parseInt(t[1], 10);
				int end = Integer.parseInt(t[2], 10);
				list = TemplateTimeUtil.getYesterDay(timeCurrent, start, end);
			} else {
				String[] t = rootBuildTime.split(",");
				int start = Integer.parseInt(t[1], 10);
				int end = Integer.parseInt(t[2], 10);
				list = TemplateTimeUtil.getYesterDay(timeCurrent, start, end);
			}
		} else if (buildTimeValue.startsWith(DAY_TYPE_WEEK)) {
			String[] time = buildTimeValue.split(",");
			int s = Integer.parseInt(time[1]);
			int e = Integer.parseInt(time[2]);
			list = TemplateTimeUtil.getWeek(timeCurrent, s, e);
		} else if (buildTimeValue.startsWith(DAY_TYPE_LASTMONTH)) {
			list = TemplateTimeUtil.getMonth(timeCurrent);
		} else if (buildTimeValue.startsWith(DAY_TYPE_USER)) {
			String[] time = buildTimeValue.split(",");
			int s = Integer.parseInt(time[1]);
			int e = Integer.parseInt(time[2]);
			list = TemplateTimeUtil.getDDay(timeCurrent, s, e);
		}

		// For the summary tables the end is replaced by the first value getToday returns for that
		// end.
		if (checkChartNameList(o.getString("id"), "TableMetricsSummary",
				"TableMetricsSummaryMultidomain")) {
			long[] sample = TemplateTimeUtil.getToday(list[1]);
			list[1] = sample[0];
		}

		o.put("start", list[0]);
		o.put("end", list[1]);
		setRunTime(o, runTimeValue, rootBuildTime, list);
	}

	/**
	 * Manual windows come from the requested times passed through getFullTime; here only
	 * TableMetricsSummary, not the multidomain variant, gets the end adjustment.
	 */
	private void setManualTimeCheck(Model obj, JSONObject o, Model m)
			throws JSONException {
		String runTimeValue = o.getString("runTimeValue");
		String rootBuildTime = obj.s("buildTime");
		o.put("buildTime", rootBuildTime);

		long[] list = new long[2];
		list[0] = m.l("manualBuildStartTime");
		list[1] = m.l("manualBuildEndTime");
		o.put("hasRunTime", false);
		list = TemplateTimeUtil.getFullTime(list[0], list[1]);

		if (checkChartNameList(o.getString("id"), "TableMetricsSummary")) {
			long[] sample = TemplateTimeUtil.getToday(list[1]);
			list[1] = sample[0];
		}

		o.put("start", list[0]);
		o.put("end", list[1]);
		setRunTime(o, runTimeValue, rootBuildTime, list);
	}

	/**
	 * Only bar and table charts are sliced, and a table whose intervalInMinute is the string "all"
	 * is skipped. When the window spans more than 3 days (259,200,000 ms), runTimeList gets one
	 * entry per 24 h from start until it reaches end. Example: a 4-day window gives entries at day
	 * 0, 1, 2 and 3.
	 */
	private void setRunTime(JSONObject o, String runTimeValue,
			String rootBuildTime, long[] list) throws JSONException {
		String type = o.getString("type");
		if (BAR.equals(type) || TABLE.equals(type)) {
			if (TABLE.equals(type)
					&& o.has("intervalInMinute")
					&& o.get("intervalInMinute") instanceof String
					&& o.optString("intervalInMinute", "").equals("all")) {
				o.put("hasRunTime", false);

				return;
			}

			if ((list[1] - list[0]) > 86400000 * 3) {
				JSONArray timeList = new JSONArray();
				long start = list[0];
				long end = list[1];

				long d = 86400000L;
				boolean isRunTime = runTimeValue
						.startsWith(DAY_TYPE_YESTERDAY);
				while (start < end) {
					long[] runTime;

					// Each day's bounds use runTimeValue's numbers when it is a yesterday code,
					// else the template's buildTime numbers.
					if (isRunTime) {
						String[] t = runTimeValue.split(",");
						int s = Integer.parseInt(t[1], 10);
						int e = Integer.parseInt(t[2], 10);
						runTime = TemplateTimeUtil.getToday(start, s, e);
					} else {
						String[] t = rootBuildTime.split(",");
						int s = Integer.parseInt(t[1], 10);
						int e = Integer.parseInt(t[2], 10);
						runTime = TemplateTimeUtil.getToday(start, s, e);
					}

					JSONObject timeObject = new JSONObject();
					timeObject.put("start", runTime[0]);
					timeObject.put("startDate",
							TemplateTimeUtil.formatLong(runTime[0]));
					timeObject.put("end", runTime[1]);
					timeObject.put("endDate",
							TemplateTimeUtil.formatLong(runTime[1]));
					timeList.put(timeObject);

					// A fixed 24-hour step; the loop stops once start is no longer before end.
					start += d;
				}
				o.put("runTimeList", timeList);
				o.put("hasRunTime", true);
			}
		}
	}

	@Override
	public void setAutoBuildDist(Model m) {
		dao.setAutoBuildDist(m);
	}

	// Scheduled auto build
	@Override
	@Scheduled(fixedDelay = 60000)
	public void buildRun() {
		// fixedDelay starts the next run 60 s after the previous one returns; checkBuildTime
		// limits real work to the configured minute.
		long currentTime = System.currentTimeMillis();
		logger.debug("build run : " + TemplateTimeUtil.formatLong(currentTime));
		if (!checkBuildTime(currentTime))
			return;

		logger.debug("load template list");
		Collection c = list();

		int len = c.count();
		for (int i = 0; i < len; i++) {
			String key = c.get(i).s("key");
			// The listed model is re-read so the schedule check sees the stored metadata together
			// with the template HTML.
			Model m = read(key);
			logger.debug("start template check : " + m.s("title"));
			if (checkRunTime(m)) {
				// Each due template is built on its own thread, so one slow build does not hold up
				// the others.
				new TemplateBuildThread(this, key).start();
			}
		}
	}

	/**
	 * Config buildTime is "HH:MM", e.g. "06:30" passes only while the local clock reads 06:30; a
	 * missing, empty or colon-less value never passes, and non-numeric parts throw
	 * NumberFormatException.
	 */
	private boolean checkBuildTime(long currentTime) {
		Model config = dao.readConfig();
		String buildTime = config.s("buildTime");
		logger.debug("start build time : " + buildTime);
		if (buildTime == null)
			return false;
		if ("".equals(buildTime))
			return false;
		if (buildTime.indexOf(":") == -1)
			return false;
		logger.debug("check build time : " + buildTime);
		String[] str = buildTime.split(":");
		int hour = Integer.parseInt(str[0], 10);
		int minute = Integer.parseInt(str[1], 10);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(currentTime);

		int c_hour = cal.get(Calendar.HOUR_OF_DAY);
		int c_minute = cal.get(Calendar.MINUTE);

		logger.debug("today : " + hour + "," + minute + " - target today : "
				+ c_hour + "," + c_minute);

		if (c_hour == hour && c_minute == minute) {
			return true;
		}
		logger.debug(" fast build check ");
		return false;
	}

	/**
	 * A template that was never auto-built is due at once whatever its code, and one already
	 * auto-built on today's date is never due again that day. An empty buildDist or unknown code
	 * is never due.
	 */
	private boolean checkRunTime(Model m) {
		String buildDist = m.s("buildDist");
		long lastAutoBuildTime = m.l("lastAutoBuildTime");
		logger.debug("check buildDist : " + buildDist);
		if (buildDist == null || "".equals(buildDist)) {
			return false;
		}

		logger.debug("buildDist : " + buildDist);

		if (buildDist.startsWith(DAY_TYPE_YESTERDAY)) {// daily
			if (lastAutoBuildTime == 0)
				return true;

			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(lastAutoBuildTime);

			String today = new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date());
			String model_build_time = new SimpleDateFormat("yyyy-MM-dd")
					.format(c.getTime());

			if (today.equals(model_build_time)) {
				return false;
			}
			return true;
		} else if (buildDist.startsWith(DAY_TYPE_WEEK)) {// weekly
			if (lastAutoBuildTime == 0)
				return true;

			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(lastAutoBuildTime);

			String today = new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date());
			String model_build_time = new SimpleDateFormat("yyyy-MM-dd")
					.format(c.getTime());

			if (today.equals(model_build_time)) {
				return false;
			}

			// Weekly entries are "2,<day>" with Monday 1 to Sunday 7, e.g. "2,3" is due on
			// Wednesdays.
			String[] str = buildDist.split(",");
			int day = Integer.parseInt(str[1], 10);

			Calendar now = Calendar.getInstance();
			// Calendar.DAY_OF_WEEK counts Sunday as 1, so subtracting 1 gives Monday 1 and Sunday
			// 0, which is remapped to 7.
			int target_day = now.get(Calendar.DAY_OF_WEEK) - 1;
			if (target_day == 0)
				target_day = 7;

			// Monday = 1 ~ Sunday = 7
			if (day != target_day)
				return false;

			return true;
		} else if (buildDist.startsWith(DAY_TYPE_LASTMONTH)) { // monthly
			if (lastAutoBuildTime == 0)
				return true;
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(lastAutoBuildTime);

			String today = new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date());
			String model_build_time = new SimpleDateFormat("yyyy-MM-dd")
					.format(c.getTime());

			if (today.equals(model_build_time)) {
				return false;
			}

			// Monthly entries are "3,<date>" matched against the day of the month, so "3,31" is
			// due only in months with a 31st.
			String[] str = buildDist.split(",");
			int date = Integer.parseInt(str[1], 10);

			Calendar now = Calendar.getInstance();
			int target_day = now.get(Calendar.DAY_OF_MONTH);
			if (date != target_day)
				return false;

			return true;
		} else if (buildDist.startsWith(DAY_TYPE_USER)) { // user
			if (lastAutoBuildTime == 0)
				return true;

			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(lastAutoBuildTime);

			String today = new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date());
			String model_build_time = new SimpleDateFormat("yyyy-MM-dd")
					.format(c.getTime());

			if (today.equals(model_build_time)) {
				return false;
			}

			// User entries are "4,<n>": due once n days have passed since the last auto build,
			// e.g. last build Monday 06:30 with n 2 is due from Wednesday 06:30.
			String[] str = buildDist.split(",");
			int day = Integer.parseInt(str[1], 10);

			// The clone is advanced so the original last-build calendar stays as read.
			Calendar last = (Calendar) c.clone();
			Calendar today_time = Calendar.getInstance();

			last.add(Calendar.DATE, day);

			if (last.getTimeInMillis() > today_time.getTimeInMillis()) {
				return false;
			}

			return true;
		}
		return false;
	}

	@Override
	public String makeSampleImage(JSONObject p) {
		try {
			Model obj = new Model();
			obj.set(p.getJSONObject("template"));

			String location = p.optString("location", "");
			JSONObject o = p.getJSONObject("chart");
			String type = o.optString("type", "");
			String title = o.optString("title", "");

			setTimeCheck(obj, o);

			Object render = null;
			String result = "";
			TemplateServiceUtil serviceUtil = new TemplateServiceUtil(
					dbSearchService, agentListService, businessService,
					domainService, textDataService, eventRuleService,
					statisticsAnalysisService);

			serviceUtil.setLanguage(obj.s("lang", "en"));
			// The sample colour is 0–9, since floor(random * 10) never reaches 10.
			o.put("colorIndex", (int) Math.floor(Math.random() * 10));
			o.put("tableCss",
					"position: relative;  table-layout: fixed;  border-spacing: 0;   margin: 0;   border: 0;   width: 100%;   font-size: 12px;   border-bottom: 1px solid #dfdce3 !important;");
			o.put("thCss",
					"font-weight: 700; text-align: left; overflow: hidden; text-overflow: ellipsis; white-space: nowrap;  padding: 6px;   color: #000; background: #f5f5f5; border-top: 1px solid #dedede; border-bottom: 1px solid #dedede;word-break: break-all;");
			o.put("tdCss",
					"padding: 4px 5px;   height: 16px;   border-left-width: 1px; border-bottom: 1px solid #eee;   border-left: 1px solid #eee; word-break: break-all;");

			o.put("isSample", true);
			if (LINE.equals(type)) {
				render = buildStartForLine(obj, o, serviceUtil);
			} else if (BAR.equals(type)) {
				render = buildStartForBar(obj, o, serviceUtil);
			} else if (PIE.equals(type)) {
				render = buildStartForPie(obj, o, serviceUtil);
			} else if (TABLE.equals(type)) {
				render = buildStartForTable(obj, o, serviceUtil);

				// Table markup is placed as text inside an XHTML paragraph in a 755x255 SVG
				// foreignObject so the preview is an image like the other chart types.
				String tableContent = (String) render;
				Svg svg = new Svg();

				int width = 755;
				int height = 255;

				svg.put("width", width);
				svg.put("height", height);

				DomUtil foreignObject = svg.append("foreignObject",
						new JSONObject()
								.put("x", 0)
								.put("y", 0)
								.put("width", "" + width)
								.put("height", height));
				DomUtil div = foreignObject.append("p",
						new JSONObject().put("class", "jui"));
				div.put("xmlns", "http://www.w3.org/1999/xhtml");

				div.css("font-size", "13px");

				div.textNode(tableContent);

				render = svg.toString();
				// The SVG's UTF-8 bytes are Base64-encoded into a data URI usable directly as an
				// img source.
				render = "data:image/svg+xml;base64,"
						+ new String(Base64.encodeBase64(((String) render)
								.getBytes("UTF-8")));
			}

			if (render instanceof String) {
				result = (String) render;
			} else if (render instanceof JSONObject) {
				JSONObject json = (JSONObject) render;
				result = json.optString("render", "");
			}
			return result;
		} catch (JSONException e) {
			LogUtil.error(e);
		} catch (DataServerException e) {
			LogUtil.error(e);
		} catch (UnsupportedEncodingException e) {
			LogUtil.error(e);
		}
		return "";
	}
}
