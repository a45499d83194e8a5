/*
 * Tests report templates end to end. Once per class, the config gains a report folder and a listen
 * port, and a GreenMail SMTP server with one user starts on a free port. Before each test, the
 * data server is loaded with three call counts and three service times. A template holds HTML with
 * #jui1# and #jui2# marks and the chart definitions they name. Each test saves a template, builds
 * it by hand or through the timed build, and reads the report back; chart parses its base64 SVG
 * images so the assertions can count points and bars. A last test checks that a user of another
 * group can neither overwrite nor delete an admin's template.
 */
package com.draredor.view.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.draredor.view.config.ConfigValue;
import com.draredor.view.config.Configure;
import com.draredor.view.service.TemplateService;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;
import javax.xml.parsers.DocumentBuilderFactory;

import jennifer.lang.DOUBLE;
import jennifer.lang.DOUBLES;
import jennifer.lang.TLIST;
import jennifer.lang.TYPE;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A report template with a line chart of domain 1000, built by hand over a chosen day and by its
 * set build time: each build gives a report document whose chart is drawn from the data server's
 * values, and the timed build mails the report's link.
 */
public class TemplateBuildTest extends WebappTestSupport {
	/**
	 * Written to the config as listen_port, and the mailed report link must carry it.
	 */
	private static final int LISTEN_PORT = 7911;
	/**
	 * Shared by all tests and started once; the timed build's mails are counted on it.
	 */
	private static GreenMail smtp;

	@Autowired
	private TemplateService templateService;

	@BeforeClass
	public static void reportFoldersAndMailServer() throws Exception {
		// Appends to the existing config file and reloads it so report_path and listen_port take
		// effect; the template path is set on ConfigValue directly.
		Files.write(Paths.get(System.getProperty("jennifer.config")), ("report_path=" + new File(home, "report").getPath()
			+ "\nlisten_port=" + LISTEN_PORT + "\n").getBytes(), StandardOpenOption.APPEND);
		Configure.checkAndLoad();
		ConfigValue.template_path = new File(home, "template").getPath();
		// Binding port 0 and closing it yields a free port for the SMTP server.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		// This login matches the id and password that smtpAccount gives the saved SMTP account.
		smtp.setUser("alert@mail.example", "alert@mail.example", "secret");
	}

	@AfterClass
	public static void stopMailServer() {
		smtp.stop();
	}

	@Before
	public void dataServer() throws Exception {
		// Queues the stored responses first, then adds the values the charts are asserted on.
		standIn.loadFolder(new File("stubs/responses"));
		// service counts of the domain: metric, then instance, then row, one value per 5 minutes
		standIn.load(550, 60, list(list(list(new DOUBLES(new double[] { 4, 10, 6 })))));
		// service times of the domain, one merged value per bar
		TLIST times = new TLIST();
		// Three bar values, so the bar chart is expected to hold three rects.
		for (double v : new double[] { 120, 80, 95 }) {
			times.add(new DOUBLE(v));
		}
		standIn.load(550, 61, times);
	}

	/**
	 * Nested three calls deep, it builds the shape loaded for the service counts.
	 */
	private static TLIST list(TYPE item) {
		TLIST list = new TLIST();
		list.add(item);
		return list;
	}

	@Test
	public void builtByHandAndAtItsBuildTimeWithTheLinkMailed() throws Exception {
		MockHttpSession session = login();
		// The titles Calls and Time are the title attributes that chart later looks each SVG image
		// up by.
		JSONObject chart = new JSONObject().put("type", "line").put("id", "LineChartMetrics").put("title", "Calls").put("sid", DOMAIN)
			.put("buildTimeValue", "1").put("runTimeValue", "1,0,24")
			.put("request", new JSONArray().put(new JSONObject().put("otype", 0).put("oid", "0").put("metrics", 301)));
		JSONObject bar = new JSONObject().put("type", "bar").put("id", "BarChartMetrics").put("title", "Time").put("sid", DOMAIN)
			.put("buildTimeValue", "1").put("runTimeValue", "1,0,24").put("otype", 0).put("oids", new JSONArray().put(0)).put("metrics", 302);
		// An empty key saves a new template, and the first entry of the list is taken as its key,
		// so no other template may be left in the list at this point.
		JSONObject template = new JSONObject().put("key", "").put("title", "Daily calls").put("lang", "en").put("buildTime", "1,0,24")
			.put("data", "<h1>Daily</h1>#jui1##jui2#").put("charts", new JSONObject().put("jui1", chart).put("jui2", bar));
		mvc.perform(post("/template/document/save").session(session).contentType(MediaType.APPLICATION_JSON).content(template.toString()));
		String key = new JSONArray(mvc.perform(get("/template/document/list").session(session)).andReturn().getResponse()
			.getContentAsString()).getJSONObject(0).getString("key");

		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		// Start and end are the same moment of yesterday. The built report's key comes from the
		// model, not the body.
		String built = (String) mvc.perform(post("/template/build/start").session(session).param("key", key).param("directoryKey", "")
			.param("isManualBuild", "true").param("manualBuildTime[]", "" + day.getTimeInMillis(), "" + day.getTimeInMillis()))
			.andReturn().getModelAndView().getModel().get("key");
		assertChartsOfThreeValues(reportData(session, built));

		smtpAccount(session);
		JSONArray accounts = new JSONArray(mvc.perform(get("/serverInfo/smtp/list").param("format", "json").session(session))
			.andReturn().getResponse().getContentAsString());
		// The last account with alias loopback wins; -1 stays if none is found.
		long account = -1;
		for (int i = 0; i < accounts.length(); i++) {
			if ("loopback".equals(accounts.getJSONObject(i).getString("alias"))) {
				account = accounts.getJSONObject(i).getLong("key");
			}
		}
		// The two receivers separated by ';' lead to the two mails counted below; mailSender takes
		// the account key found above.
		JSONObject dist = new JSONObject().put("key", key).put("buildDist", "1,0").put("checkSendMail", true).put("mailSender", account)
			.put("mailSenderName", "View").put("mailReceiver", "ops@mail.example;dev@mail.example");
		mvc.perform(post("/template/set/AutoBuildDist").session(session).contentType(MediaType.APPLICATION_JSON).content(dist.toString()));
		// In the last seconds of a minute, the build time set from the current HH:mm could fall
		// behind the clock before buildRun, so the test first waits into the next minute.
		if (Calendar.getInstance().get(Calendar.SECOND) > 55) {
			Thread.sleep(6000);
		}
		mvc.perform(post("/template/set/autoBuildTime").session(session).param("buildTime", new SimpleDateFormat("HH:mm").format(new Date())));
		// Calls the timed build directly rather than through its schedule.
		templateService.buildRun();

		// Polls up to 200 times at 100 ms, 20 seconds in all, until both mails have arrived.
		for (int i = 0; i < 200 && smtp.getReceivedMessages().length < 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(2, smtp.getReceivedMessages().length);
		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("Daily calls", mail.getSubject());
		// The timed build records its report as the template's lastBuildDocumentKey, and the
		// mailed link must end with that key after the listen port.
		String autoBuilt = new JSONObject(mvc.perform(get("/template/document/read").session(session).param("key", key)).andReturn()
			.getResponse().getContentAsString()).getString("lastBuildDocumentKey");
		assertTrue(GreenMailUtil.getBody(mail).contains(":" + LISTEN_PORT + "/report/view/" + autoBuilt + "'"));
		assertChartsOfThreeValues(reportData(session, autoBuilt));
	}

	@Test
	public void barChartsOfDaysWithoutValuesAreBuiltEmpty() throws Exception {
		// An empty list of service times replaces the three loaded before the test, so no day has
		// a bar value.
		standIn.load(550, 61, new TLIST());
		MockHttpSession session = login();
		JSONObject bar = new JSONObject().put("type", "bar").put("id", "BarChartMetrics").put("title", "Time").put("sid", DOMAIN)
			.put("buildTimeValue", "1").put("runTimeValue", "1,0,24").put("otype", 0).put("oids", new JSONArray().put(0)).put("metrics", 302);
		// one bar a day, summed over the domains listed in oids
		JSONObject summary = new JSONObject().put("type", "bar").put("id", "BarChartMetricsSummary").put("title", "Weekly time")
			.put("sid", DOMAIN).put("buildTimeValue", "1").put("runTimeValue", "1,0,24").put("otype", 0)
			.put("oids", new JSONArray().put(DOMAIN).put(DOMAIN)).put("metrics", 302);
		JSONObject template = new JSONObject().put("key", "").put("title", "Quiet days").put("lang", "en").put("buildTime", "1,0,24")
			.put("data", "<h1>Daily</h1>#jui1##jui2#").put("charts", new JSONObject().put("jui1", bar).put("jui2", summary));
		mvc.perform(post("/template/document/save").session(session).contentType(MediaType.APPLICATION_JSON).content(template.toString()));
		String key = templateKey(session, "Quiet days");

		try {
			Calendar first = Calendar.getInstance();
			first.add(Calendar.DATE, -5);
			Calendar last = Calendar.getInstance();
			last.add(Calendar.DATE, -1);
			// Builds from five days ago to yesterday, so the summary spans several days, each
			// without values.
			String built = (String) mvc.perform(post("/template/build/start").session(session).param("key", key).param("directoryKey", "")
				.param("isManualBuild", "true").param("manualBuildTime[]", "" + first.getTimeInMillis(), "" + last.getTimeInMillis()))
				.andReturn().getModelAndView().getModel().get("key");
			for (String title : new String[] { "Time", "Weekly time" }) {
				NodeList groups = chart(reportData(session, built), title).getElementsByTagName("g");
				for (int i = 0; i < groups.getLength(); i++) {
					Element g = (Element) groups.item(i);
					// Bars are the rects inside groups whose class starts with brush; neither
					// chart may draw any.
					if (g.getAttribute("class").startsWith("brush")) {
						assertEquals(0, g.getElementsByTagName("rect").getLength());
					}
				}
			}
		} finally {
			// the other case takes the first template of the list as its own
			mvc.perform(post("/template/document/delete").session(session).param("key", key));
		}
	}

	@Test
	public void anotherGroupsTemplateIsNeitherOverwrittenNorDeleted() throws Exception {
		// The admin session creates the template, a group and a user in that group; a fresh
		// session then logs in as that user.
		MockHttpSession admin = login();
		mvc.perform(post("/template/document/save").session(admin).contentType(MediaType.APPLICATION_JSON)
			.content(new JSONObject().put("key", "").put("title", "Admins only").toString()));
		String key = templateKey(admin, "Admins only");
		mvc.perform(post("/group/save").session(admin).param("id", "night").param("name", "Night"));
		mvc.perform(post("/user/save").session(admin).param("id", "yoon1").param("name", "Yoon").param("password", "pass1").param("groupId", "night"));
		MockHttpSession yoon = new MockHttpSession();
		mvc.perform(post("/login").session(yoon).param("id", "yoon1").param("password", "pass1"));

		// The other group's user sends the admin template's key with a new title and then deletes
		// by it; the admin still reads the old title afterwards.
		mvc.perform(post("/template/document/save").session(yoon).contentType(MediaType.APPLICATION_JSON)
			.content(new JSONObject().put("key", key).put("title", "Mine").toString()));
		mvc.perform(post("/template/document/delete").session(yoon).param("keys", key));
		assertEquals("Admins only", new JSONObject(mvc.perform(get("/template/document/read").session(admin).param("key", key))
			.andReturn().getResponse().getContentAsString()).getString("title"));
		// The admin can delete by the same key, after which the title leaves the list.
		mvc.perform(post("/template/document/delete").session(admin).param("key", key));
		assertFalse(mvc.perform(get("/template/document/list").session(admin)).andReturn().getResponse().getContentAsString()
			.contains("Admins only"));
	}

	/**
	 * Returns the key of the last template with the given title, or null when none matches.
	 */
	private String templateKey(MockHttpSession session, String title) throws Exception {
		JSONArray templates = new JSONArray(mvc.perform(get("/template/document/list").session(session)).andReturn().getResponse()
			.getContentAsString());
		String key = null;
		for (int i = 0; i < templates.length(); i++) {
			if (title.equals(templates.getJSONObject(i).getString("title"))) {
				key = templates.getJSONObject(i).getString("key");
			}
		}
		return key;
	}

	/**
	 * Saves an account with alias loopback pointing at the GreenMail port, with the user set up in
	 * reportFoldersAndMailServer.
	 */
	private void smtpAccount(MockHttpSession session) throws Exception {
		mvc.perform(post("/serverInfo/smtp/add").session(session).param("alias", "loopback").param("host", "127.0.0.1")
			.param("port", "" + smtp.getSmtp().getPort()).param("id", "alert@mail.example").param("password", "secret").param("ssl", "false"));
	}

	/**
	 * Reads the report document by key and returns its data field, the HTML holding the chart
	 * images.
	 */
	private String reportData(MockHttpSession session, String key) throws Exception {
		return new JSONObject(mvc.perform(get("/report/document/read").session(session).param("key", key)).andReturn().getResponse()
			.getContentAsString()).getString("data");
	}

	/** The report holds each chart as an SVG image: a line of a point a value, a bar a value. */
	private static void assertChartsOfThreeValues(String data) throws Exception {
		assertTrue(data.startsWith("<h1>Daily</h1>"));
		org.w3c.dom.Document calls = chart(data, "Calls");
		// The points attribute holds one point per value, so the three values 4, 10 and 6 give
		// three whitespace-separated points.
		Element line = (Element) calls.getElementsByTagName("polyline").item(0);
		assertEquals(3, line.getAttribute("points").trim().split("\\s+").length);
		// the legend names the domain and labels the metric (301, service_count)
		assertTrue(calls.getDocumentElement().getTextContent().contains("Main Service Count"));
		// Each bar is a rect inside a group whose class starts with brush, and the three service
		// times give three.
		NodeList groups = chart(data, "Time").getElementsByTagName("g");
		int bars = 0;
		for (int i = 0; i < groups.getLength(); i++) {
			Element g = (Element) groups.item(i);
			if (g.getAttribute("class").startsWith("brush")) {
				bars += g.getElementsByTagName("rect").getLength();
			}
		}
		assertEquals(3, bars);
	}

	private static org.w3c.dom.Document chart(String data, String title) throws Exception {
		// Finds the base64 SVG image whose title attribute equals the given title; the title
		// enters the pattern unescaped, so it must hold no regex special characters.
		Matcher image = Pattern.compile("<img src=\"data:image/svg\\+xml;base64,([^\"]+)\" title=\"" + title + "\"").matcher(data);
		// Passing data as the message prints the whole report when no image matches.
		assertTrue(data, image.find());
		// Decodes the base64 and parses the SVG as XML for the callers' DOM queries.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(Base64.decodeBase64(image.group(1))));
	}
}
