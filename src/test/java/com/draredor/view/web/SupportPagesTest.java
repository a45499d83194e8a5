/*
 * Exercises the help, self-monitoring and theme-tool endpoints with a logged-in session. The help
 * tests write .help files under a ko folder in the test home, point the jennifer.help property at
 * it and reload. After that the help pages list, search and render those files together with their
 * includes. The other tests check the self-monitor stats text, that a browser error posted to the
 * front controller reaches its logger, and the theme tool's file download and its refusals.
 */
package com.draredor.view.web;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.draredor.view.AdapterWorker;
import com.draredor.view.selfmonitor.WebsocketMonitor;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.springframework.mock.web.MockHttpSession;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * Help over a help folder, self-monitoring (the stats page and the browser's script errors in the
 * log), and the theme tool on the contents given to it.
 */
public class SupportPagesTest extends WebappTestSupport {

	/**
	 * Creates any missing parent folders first so nested help paths can be written, then writes
	 * the text as UTF-8.
	 */
	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void helpPagesListSearchAndIncludeOthers() throws Exception {
		File help = new File(home, "help");
		// The title becomes an h2 and the blank line a <p>&nbsp;</p>; the included page is
		// rendered after it with its title as an h3, as the second request asserts.
		write(new File(help, "ko/intro/start.help"), "<title>Start</title>\nFirst steps\n\n<include>/intro/part</include>");
		write(new File(help, "ko/intro/part.help"), "<title>Part</title>\nThe agent part");
		System.setProperty("jennifer.help", help.getPath());
		MockHttpSession session = login();

		mvc.perform(get("/help/reload").session(session)).andExpect(content().string(containsString("<a href='/help?key=/intro/start'>")));
		mvc.perform(get("/help").session(session).param("key", "/intro/start"))
			.andExpect(content().string(containsString("<h2>Start</h2>\nFirst steps<p>&nbsp;</p><h3>Part</h3>\nThe agent part")));
		// Search marks the matched word in red and lists the page's key next to the matching line.
		mvc.perform(get("/help/search").session(session).param("key", "agent"))
			.andExpect(content().string(containsString("/intro/part</a> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;The <font color=red>agent</font> part")));
		// an unknown key gives an empty page
		mvc.perform(get("/help").session(session).param("key", "/nope"))
			.andExpect(content().string(not(containsString("<h2>"))));
	}

	@Test
	public void helpPagesThatIncludeEachOtherStillRender() throws Exception {
		File help = new File(home, "help");
		write(new File(help, "ko/run/a.help"), "<title>Loop A</title>\n<include>/run/b</include>");
		// Each page includes the other, yet the request for a completes, showing a's title
		// followed by b's.
		write(new File(help, "ko/run/b.help"), "<title>Loop B</title>\n<include>/run/a</include>");
		System.setProperty("jennifer.help", help.getPath());
		MockHttpSession session = login();
		mvc.perform(get("/help/reload").session(session));

		mvc.perform(get("/help").session(session).param("key", "/run/a"))
			.andExpect(content().string(containsString("<h2>Loop A</h2>\n<h3>Loop B</h3>")));
	}

	@Test
	public void helpListForALanguageWithoutHelpKeepsTheCurrentOne() throws Exception {
		File help = new File(home, "help");
		write(new File(help, "ko/run/c.help"), "<title>C</title>\nThird");
		System.setProperty("jennifer.help", help.getPath());
		MockHttpSession session = login();
		mvc.perform(get("/help/reload").session(session));

		// No help exists for language xx, so the page keeps ko, and the next request without lang
		// still lists ko's pages.
		mvc.perform(get("/help").session(session).param("lang", "xx"))
			.andExpect(content().string(containsString("<h1>ko</h1>")));
		mvc.perform(get("/help").session(session))
			.andExpect(content().string(containsString("<a href='/help?key=/run/c'>")));
	}

	@Test
	public void selfMonitorStatsAndScriptErrorsInTheLog() throws Exception {
		MockHttpSession session = login();
		AdapterWorker.create(wac); // as the X-View worker makes it at the start
		// Setting the websocket count to 2 fixes the ConnectionCount value the stats text must
		// show.
		WebsocketMonitor.wsCount.set(2);
		mvc.perform(get("/selfmonitor/stats").session(session))
			.andExpect(content().string(containsString("MEMORY")))
			.andExpect(content().string(containsString("ConnectionCount:          2")))
			.andExpect(content().string(containsString("ADAPTER STATUS")));

		// A list appender attached to the front-script controller's logger collects the events it
		// logs, so the posted script error can be read back as the first event's message.
		ListAppender<ILoggingEvent> log = new ListAppender<ILoggingEvent>();
		log.start();
		((Logger) LoggerFactory.getLogger(FrontScriptController.class)).addAppender(log);
		mvc.perform(post("/front/save").session(session).param("log", "TypeError: x is undefined"))
			.andExpect(content().string("true"));
		assertEquals("TypeError: x is undefined", log.list.get(0).getFormattedMessage());
	}

	@Test
	public void themeToolGivesTheFileBackAndKeepsToItsFolder() throws Exception {
		MockHttpSession session = login();
		// The download echoes the posted contents and names the file theme.layout.ext, here
		// dark.main.less.
		mvc.perform(post("/themeTool/downloadThemeFile").session(session).param("theme", "dark").param("layout", "main")
				.param("ext", "less").param("contents", "@color: #fff;"))
			.andExpect(header().string("Content-Disposition", "attachment; filename=\"dark.main.less\""))
			.andExpect(content().string("@color: #fff;"));
		// a theme name that leaves the themes folder is refused
		mvc.perform(get("/themeTool/lessProps").session(session).param("theme", "../../../etc").param("layout", "passwd"))
			.andExpect(status().is(500));
	}

	@Test
	public void themeToolWithoutAHistoryFolderListsNoThemesAndSwitchesToNone() throws Exception {
		MockHttpSession session = login();
		// Without a history folder the theme list is empty, and switching to a named theme answers
		// false.
		mvc.perform(get("/themeTool/loadThemeList").session(session).param("filter", "")).andExpect(content().string("[]"));
		mvc.perform(post("/themeTool/changeThemeFiles").session(session).param("name", "missing")).andExpect(content().string("false"));
	}
}
