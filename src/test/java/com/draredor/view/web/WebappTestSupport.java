package com.draredor.view.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.draredor.view.config.Configure;
import com.draredor.view.core.DataServerConnectionManager;
import com.draredor.view.dao.file.DomainDaoImpl;
import com.draredor.view.dao.file.InitialData;
import com.draredor.view.filter.FrontFilter;
import com.draredor.view.service.UserService;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.RequestPostProcessor;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import standin.DataServerStandIn;

/**
 * Base of the job tests: the webapp's own Spring XML, FrontFilter and interceptors, on a home and
 * db_path of their own (each test class runs in its own JVM), with domain 1000 connected to the
 * data server stand-in in-process on a loopback port. Load the responses a job reads into
 * {@link #standIn}; {@link #login()} gives a session of the first administrator.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({
	@ContextConfiguration("file:src/main/webapp/WEB-INF/spring/root-context.xml"),
	@ContextConfiguration("file:src/main/webapp/WEB-INF/spring/servlet-context.xml") })
public abstract class WebappTestSupport {
	protected static final short DOMAIN = 1000;
	protected static File home;
	protected static DataServerStandIn standIn;

	@Autowired
	protected WebApplicationContext wac;
	@Autowired
	protected UserService userService;
	protected MockMvc mvc;

	@BeforeClass
	public static void startHomeAndDataServer() throws Exception {
		home = Files.createTempDirectory("viewserver-home").toFile();
		File conf = new File(home, "server_view.conf");
		Files.write(conf.toPath(), ("db_path=" + new File(home, "view_db").getPath() + "\n").getBytes());
		System.setProperty("jennifer.config", conf.getPath());
		System.setProperty("jennifer.viewserver.dev.version", "5.2.3");
		Configure.checkAndLoad();

		ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = free.getLocalPort();
		free.close();
		standIn = new DataServerStandIn(port);
		standIn.start();
		new DomainDaoImpl().saveDomain(DOMAIN, "Main", "", "127.0.0.1", port, (short) -1);
		InitialData.settingData();
		Configure.reloadDataServer();
		DataServerConnectionManager.updateFromConfigure();
		for (int i = 0; i < 200 && !DataServerConnectionManager.hasAliveSession(DOMAIN); i++) {
			Thread.sleep(50);
		}
	}

	@Before
	public void buildMockMvc() throws Exception {
		FrontFilter frontFilter = new FrontFilter();
		MockFilterConfig config = new MockFilterConfig(wac.getServletContext());
		config.addInitParameter("configLocation", "WEB-INF/front-filter.xml");
		frontFilter.init(config);
		// The DispatcherServlet is mapped to "/", so the servlet path is the whole path, as
		// FrontFilter matches it.
		mvc = MockMvcBuilders.webAppContextSetup(wac).addFilters(frontFilter)
			.defaultRequest(get("/").with(new RequestPostProcessor() {
				public MockHttpServletRequest postProcessRequest(MockHttpServletRequest request) {
					request.setServletPath(request.getRequestURI());
					return request;
				}
			})).build();
	}

	/** The first administrator ("admin", password "secret1"), set up if needed, logged in. */
	protected MockHttpSession login() throws Exception {
		MockHttpSession session = new MockHttpSession();
		if (userService.find("admin") == null) {
			mvc.perform(post("/login/user/setup").session(session).param("id", "admin").param("name", "Admin").param("password", "secret1"));
		}
		mvc.perform(post("/login").session(session).param("id", "admin").param("password", "secret1"));
		return session;
	}
}
