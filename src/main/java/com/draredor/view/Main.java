/*
 * Starts the view server from the command line: main reads a command ("version", "start" or
 * "stop") and an optional platform, loads configuration, and for "start" calls init,
 * extensionConfigure and jettyServerConfigure in that order. For "stop" it only calls
 * ShutdownCheck.putShutdownRequest, and a started process checks ShutdownCheck.pollRequest once a
 * second from the scheduler set up in init. jettyServerConfigure builds a Jetty server with HTTPS
 * and/or HTTP connectors and a web app context found from JENNIFER_VIEW_SERVER_HOME or a relative
 * development path. It wraps that context in request logging and the shared static statistics
 * handler, then blocks in join. The public static ports and platform set here are shared state
 * that other classes can read.
 */
package com.draredor.view;

import com.draredor.data.CpuMonitor;
import com.draredor.data.GcStatistic;
import com.draredor.data.GcStatisticMonitor;
import com.draredor.data.TrafficMonitoringByteStreamProtocol;
import com.draredor.data.core.ViewServerManagedScheduler;
import com.draredor.database.ManagedFileOpen;
import com.draredor.view.config.ConfigValue;
import com.draredor.view.config.Configure;
import com.draredor.view.core.Perspective;
import com.draredor.view.dao.ExtensionDao;
import com.draredor.view.dao.file.ExtensionDaoImpl;
import com.draredor.view.dao.file.InitialData;
import com.draredor.view.extension.def.ExtensionStatusDef;
import com.draredor.view.selfmonitor.AdapterMonitor;
import com.draredor.view.selfmonitor.HTTPMonitor;
import com.draredor.view.selfmonitor.MonitorRepresentation;
import com.draredor.view.selfmonitor.WarningCheckLogger;
import com.draredor.view.selfmonitor.WebsocketMonitor;
import com.draredor.view.util.Path;
import com.draredor.view.util.ShutdownCheck;
import com.draredor.view.web.profile.PiDbMessageAction;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jennifer.util.SystemProperty;
import jennifer.version.VersionFromRunningJar;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.NCSARequestLog;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.RequestLogHandler;
import org.eclipse.jetty.server.handler.StatisticsHandler;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.server.ssl.SslSelectChannelConnector;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
	private Logger logger = LoggerFactory.getLogger(Main.class);
	/**
	 * Sentinel value: a listen_port of -1 turns plain HTTP off, and it is also the starting value
	 * of httpOrHttpsPort, meaning that no connector was added.
	 */
	private final int DISABLE_HTTP_PORT = -1;

	private Server server = null;
	public static int listenPort;
	/**
	 * Only assigned when all three SSL settings are non-null, so otherwise it keeps the int
	 * default of 0.
	 */
	public static int listenHTTPSPort;
	private String listenAddress;
	/**
	 * Wrapped around the whole handler tree at the end of jettyServerConfigure, so it sees every
	 * request the server handles.
	 */
	public static StatisticsHandler stats = new StatisticsHandler();

	private ScheduledExecutorService shutdownCheckScheduler = Executors.newSingleThreadScheduledExecutor();

	/**
	 * halt ends the JVM without running shutdown hooks, so the exit warning registered in main is
	 * not logged on this path; callers pass 0 for a normal stop and -1 after a failure.
	 */
	public void shutdown(int status) {
		logger.info("shutdown(int status) - [" + status + "]");
		Runtime.getRuntime().halt(status);
	}

	public void init() throws Exception {
		// First poll after one second, then every second, for the life of the process.
		shutdownCheckScheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				if (ShutdownCheck.pollRequest()) {
					shutdown(0);
				}
			}
		}, 1L, 1L, TimeUnit.SECONDS);
		
		WebsocketMonitor.startMonitoring();
		HTTPMonitor.startMonitoring();
		// Unlike the other monitors, this one runs on the shared managed scheduler and the
		// SELF_STATISTIC_COLLECTOR executor.
		CpuMonitor.startMonitoring(
			ViewServerManagedScheduler.INSTANCE
			, ViewServerManagedExecutors.SELF_STATISTIC_COLLECTOR
		);
		AdapterMonitor.startMonitoring();
		MonitorRepresentation.startLogging();
		WarningCheckLogger.startCheckAfterLog();
		
		// May be null, in which case the log line reads "View server version: null".
		String versionNumberOrNull = VersionFromRunningJar.getVersionNumberOrNull();
		LogUtil.info("View server version: " + versionNumberOrNull);
		LogUtil.info("System property: user.timezone=" +  System.getProperty("user.timezone") + ", " + "locale=" + Locale.getDefault() + ", " + "file.encoding=" + SystemProperty.file_encoding);
		LogUtil.info("Locale detail: user.language=" + System.getProperty("user.language") + " , user.region=" + System.getProperty("user.region") + " , user.country=" + System.getProperty("user.country") + " , user.variant=" + System.getProperty("user.variant"));
	}

	
	public void jettyServerConfigure() throws Exception {
		listenAddress = Configure.getValue("listen_address", "0.0.0.0");
		try {
			// listen_port wins, then server_port, then 7900; for example, with only
			// server_port=8080 set the port is 8080. A non-numeric value becomes an Exception that
			// main catches and answers with shutdown(-1).
			listenPort = Integer.parseInt(Configure.getValue("listen_port", Configure.getValue("server_port", "7900")));
		} catch (NumberFormatException e) {
			throw new Exception("Invalid listen port. Check the configure file.");
		}

		server = new Server();

		int httpOrHttpsPort = DISABLE_HTTP_PORT;
		// HTTPS is enabled only when keystore path, keystore password and key manager password are
		// all present; the port defaults to 8443 and is parsed without a catch, so a bad value
		// throws NumberFormatException to main.
		if (ConfigValue.ssl_keystore_path != null && ConfigValue.ssl_keystore_password != null && ConfigValue.ssl_keymanager_password != null) {
			listenHTTPSPort = Integer.parseInt(Configure.getValue("ssl_listen_port", "8443"));
			SslSelectChannelConnector ssl_connector = new SslSelectChannelConnector();
			SslContextFactory cf = ssl_connector.getSslContextFactory();
			cf.setKeyStorePath(ConfigValue.ssl_keystore_path);
			cf.setKeyStorePassword(ConfigValue.ssl_keystore_password);
			cf.setKeyManagerPassword(ConfigValue.ssl_keymanager_password);
			ssl_connector.setHost(listenAddress);
			ssl_connector.setPort(listenHTTPSPort);
			server.addConnector(ssl_connector);

			// Overwritten at the HTTP step when both connectors exist, so the session cookie names
			// and the startup log then use the HTTP port; for example, HTTPS 8443 with HTTP 7900
			// gives "JSESSIONID7900".
			httpOrHttpsPort = listenHTTPSPort;
		}

		if (listenPort != DISABLE_HTTP_PORT) {
			SelectChannelConnector connector = new SelectChannelConnector();
			connector.setHost(listenAddress);
			connector.setPort(listenPort);
			server.addConnector(connector);
			
			httpOrHttpsPort = listenPort;
		}
		// Neither connector was added, so the process halts with status 0 instead of starting a
		// server with no connectors.
		if (httpOrHttpsPort == DISABLE_HTTP_PORT) {
			LogUtil.error("HTTP, HTTPS port is not set. Can not run Viewserver");
			shutdown(0);
			return;
		}
		server.setThreadPool(new QueuedThreadPool(1024));

		WebAppContext context = new WebAppContext();
		String versionNumberOrNull = VersionFromRunningJar.getVersionNumberOrNull();
		String homeOrNull = System.getenv("JENNIFER_VIEW_SERVER_HOME");
		if (homeOrNull != null) {
			// Canonical form resolves relative and linked home paths before the webapp, war, conf
			// and temp paths are built from it.
			String homePath = getMostResolvedPath(new File(System.getenv("JENNIFER_VIEW_SERVER_HOME")));
			File webappFolder = new File(homePath + "/webapp");
			// An unpacked homePath/webapp directory takes precedence; only when it is absent is a
			// war file looked for under homePath/war.
			if (!webappFolder.exists()) {
				if (Path.getWarPath(homePath+"/war").length == 0) {
					LogUtil.error(homePath + "/war path dosen't exist war file.");	
				} else {
					String classpath = Path.mkClassPath(Path.getWarPath(homePath+"/war"));
					context.setWar(classpath);
					LogUtil.info("War Path : " + classpath);
				}
			} else {
				context.setDescriptor(homePath + "/webapp/WEB-INF/web.xml");
				context.setResourceBase(homePath + "/webapp");
				LogUtil.info("ResourceBase Path : " + homePath + "/webapp");
			}
			
			// When present, the configuration list is replaced by WebInf, Env (reading this XML)
			// and WebXml, in that order.
			File serverJNDI = new File(homePath + "/conf/server_view_jndi.xml");
			if (serverJNDI.exists()) {
				org.eclipse.jetty.plus.webapp.EnvConfiguration envConfiguration = new org.eclipse.jetty.plus.webapp.EnvConfiguration();
				envConfiguration.setJettyEnvXml(serverJNDI.toURI().toURL());
				context.setConfigurations(new Configuration[] { new WebInfConfiguration(), envConfiguration, new WebXmlConfiguration() });
			}

			File tempDir = new File(homePath + "/temp/");
			// mkdir creates only the last directory, so homePath itself must already exist.
			if (!tempDir.exists()) tempDir.mkdir();
			
			// Each version gets its own temp subdirectory; when the version is null, no temp
			// directory or parent loader priority is set here and Jetty's defaults apply.
			if (versionNumberOrNull != null) {
				String tempDirPath = homePath + "/temp/" + versionNumberOrNull;
				context.setTempDirectory(new File(tempDirPath));
				context.setParentLoaderPriority(true);
				LogUtil.info("Temp Path : " + tempDirPath);
			} else {
				LogUtil.error("Can't find version");
			}
		} else {
			// Development layout: paths are relative to the working directory and point into a
			// sibling project's source tree.
			String viewPath = "../jennifer.server.view";
			File tempDir = new File(viewPath + "/temp");
			context.setDescriptor(viewPath + "/src/main/webapp/WEB-INF/web.xml");
			context.setResourceBase(viewPath + "/src/main/webapp");
			context.setTempDirectory(tempDir);

			File serverJNDI = new File(viewPath + "/src/conf/server_view_jndi.xml");
			if (serverJNDI.exists()) {
				org.eclipse.jetty.plus.webapp.EnvConfiguration envConfiguration = new org.eclipse.jetty.plus.webapp.EnvConfiguration();
				envConfiguration.setJettyEnvXml(serverJNDI.toURI().toURL());
				context.setConfigurations(new Configuration[] { new WebInfConfiguration(), envConfiguration, new WebXmlConfiguration() });
			}
		}

		// Browsers share cookies across ports of one host, so the port suffix keeps servers on
		// different ports from overwriting each other's session cookie.
		context.setInitParameter("org.eclipse.jetty.servlet.SessionCookie", "JSESSIONID" + httpOrHttpsPort);
		context.setInitParameter("org.eclipse.jetty.servlet.SessionIdPathParameterName", "jsessionid" + httpOrHttpsPort);
		// Reflects any platform that main set from the second argument, because main sets it
		// before calling this method.
		context.getServletContext().setAttribute("platform",Perspective.currentPlatform.toString());
		context.getServletContext().setAttribute("platformValue",Perspective.currentPlatform.getValue());    
		// 100 * 1024 * 1024 = 104857600 bytes allowed in a posted form.
		context.getServletContext().getContextHandler().setMaxFormContentSize(100 * 1024 * 1024);
		context.setContextPath("/");
		RequestLogHandler requestLogHandler = new RequestLogHandler();
		// Without a configured path the RequestLogHandler has no log and only passes requests on
		// to the context.
		if (ConfigValue.viewserver_request_log_path != null) {
			NCSARequestLog requestLog = new NCSARequestLog(ConfigValue.viewserver_request_log_path);
			requestLog.setAppend(true);
			requestLog.setExtended(false);
			requestLog.setLogTimeZone(TimeZone.getDefault().getID());
			requestLog.setLogDateFormat("yyyy-MM-dd HH:mm:ss Z");
			// Requests for these static resource types are left out of the access log.
			requestLog.setIgnorePaths(new String[] { "*.png", "*.css", "*.js", "*.mp3", "*.woff","*.ico" });
			requestLogHandler.setRequestLog(requestLog);
		}
		requestLogHandler.setHandler(context);
		ContextHandlerCollection handlerCollection = new ContextHandlerCollection();
		handlerCollection.setHandlers(new Handler[] { requestLogHandler });
		server.setHandler(handlerCollection);
		// Resulting chain is stats -> ContextHandlerCollection -> RequestLogHandler -> context;
		// stats must take the current handler before it replaces it on the server.
		stats.setHandler(server.getHandler());
		server.setHandler(stats);
		GcStatisticMonitor.startTimer(
			ViewServerManagedScheduler.INSTANCE
			, ViewServerManagedExecutors.SELF_STATISTIC_COLLECTOR
		);
		TrafficMonitoringByteStreamProtocol.startMonitoring(
			ViewServerManagedScheduler.INSTANCE
			, ViewServerManagedExecutors.SELF_STATISTIC_COLLECTOR
		);
		
		// Runs every second after a one-second delay, on its own executor, so slow logging does
		// not hold up the statistic collectors.
		ViewServerManagedScheduler.INSTANCE.scheduleRepeatedlyWithTimeBreak(
			1000
			, 1000
			, ViewServerManagedExecutors.SELF_WARNING_LOGGER
			, new Runnable() {
				@Override
				public void run() {
					GcStatistic statistic = GcStatisticMonitor.PER_MINUTE_COLLECTOR.getStatistic();
					// share of the last minute spent in GC
					double per = ((double)statistic.time / 60000);

					if (per > 0.1D) {
						LogUtil.info(statistic.toString());
					}
				}
			}
		);
		
		ManagedFileOpen.startMonitoring(
			ViewServerManagedScheduler.INSTANCE
			, ViewServerManagedExecutors.MANAGED_FILE_OPEN_CHECKER
		);
		
		server.addBean(LogUtil.getLoggerFactory());
		server.start();

		LogUtil.info("Jennifer5 view server startup. address=" + listenAddress + ", " + "port=" + httpOrHttpsPort);
		// Blocks the calling thread until the server stops, so main does not return while the
		// server runs.
		server.join();
	}

	/**
	 * Plugins, adapters and logins follow the same rule: a valid jar is loaded and saved as
	 * RUNNING unless its status is PAUSED, in which case it is neither loaded nor saved again. An
	 * invalid path is saved as INVALID whatever its status, and a missing "type" or "status" fails
	 * on unboxing and reaches main's catch.
	 */
	public void extensionConfigure() {
		ExtensionDao extDao = new ExtensionDaoImpl();

		for (Map<String, Object> plugin : extDao.getPlugins()) {
			String id = (String) plugin.get("id");
			byte type = ((Byte) plugin.get("type"));
			String path = (String) plugin.get("path");
			byte status = ((Byte) plugin.get("status"));
			if (ExtensionLoader.validJarPath(path)) {
				if (status != ExtensionStatusDef.PAUSED) {
					ExtensionLoader.addPluginJar(id, type, path);
					extDao.savePlugin(id, type, path, ExtensionStatusDef.RUNNING);
				}
			} else extDao.savePlugin(id, type, path, ExtensionStatusDef.INVALID);
		}

		for (Map<String, Object> adapter : extDao.getAdapters()) {
			String id = (String) adapter.get("id");
			byte type = ((Byte) adapter.get("type"));
			String path = (String) adapter.get("path");
			String[] classes = (String[]) adapter.get("classes");
			byte status = ((Byte) adapter.get("status"));
			if (ExtensionLoader.validJarPath(path)) {
				if (status != ExtensionStatusDef.PAUSED) {
					ExtensionLoader.addAdapterJar(id, type, path, classes);
					extDao.saveAdapter(id, type, path, classes, ExtensionStatusDef.RUNNING);
				}
			} else extDao.saveAdapter(id, type, path, classes, ExtensionStatusDef.INVALID);
		}

		for (Map<String, Object> login : extDao.getLogins()) {
			String id = (String) login.get("id");
			String path = (String) login.get("path");
			String clazz = (String) login.get("class");
			byte status = ((Byte) login.get("status"));
			if (ExtensionLoader.validJarPath(path)) {
				if (status != ExtensionStatusDef.PAUSED) {
					ExtensionLoader.addLoginJar(id, path, clazz);
					extDao.saveLogin(id, path, clazz, ExtensionStatusDef.RUNNING);
				}
			} else extDao.saveLogin(id, path, clazz, ExtensionStatusDef.INVALID);
		}

	}
	
    /**
     * Falls back to the absolute path, with a warning, when resolving the canonical path throws
     * IOException.
     */
    private static String getMostResolvedPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
        	LogUtil.warn(e.getMessage());
            return file.getAbsolutePath();
        }
    }

	/**
	 * @param args
	 *            version, start or stop, optionally followed by a platform
	 */
	public static void main(String[] args) {
		try {
			// Caught by the outer catch and logged; main then returns without halting.
			if (args.length < 1) throw new RuntimeException("Invalid Command");
			String command = args[0];
			
			// Answers before any configuration is loaded or the shutdown hook is registered.
			if(command.equals("version")) {
				System.out.println(VersionFromRunningJar.getVersionNumberOrNull());
				return;
			}
			
			// Logs on normal JVM exit or a termination signal, but not after shutdown, because
			// halt skips hooks.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
        			LogUtil.warn("Exit signal. Viewserver process kill.");
				};
			});

			Main viewServer = new Main();
			String versionNumberOrNull = InitialData.getJarVersionOrJVMPropertyVersionForDevMenu();
			// A missing version halts with status 0 before any configuration is loaded.
			if(versionNumberOrNull == null) {
				//can't find view version
				LogUtil.error("View server version: null, If you running IDE, need set JvmOption -Djennifer.viewserver.dev.version");
				viewServer.shutdown(0);
				return;
			}

			String devMenuVersionOrNull = System.getProperty("jennifer.viewserver.dev.menu.version");
			if(devMenuVersionOrNull != null) {
				LogUtil.error("View server dev-menu version = " + devMenuVersionOrNull);
			}
			
			PiDbMessageAction.assertAllDefinedWell();

			// Configuration, logger setup, initial data and the data-server reload all run for
			// both start and stop, and before the command itself is checked.
			Configure.checkAndLoad();
			LogUtil.setCommonLogger();
			InitialData.settingData();
			Configure.reloadDataServer();

			// args.length is already at least 1 here, so this rejects any command other than start
			// or stop.
			if (args.length < 1 || !(command.equals("stop") || command.equals("start"))) {
				throw new RuntimeException("Invalid Command");
			}
			String homeOrNull = System.getenv("JENNIFER_VIEW_SERVER_HOME");
			LogUtil.info("JAVA HOME : " + System.getProperty("java.home"));
			LogUtil.info("JAVA VERSION : " + System.getProperty("java.version"));
			LogUtil.info("Jennifer view server home: " + (homeOrNull != null ? getMostResolvedPath(new File(homeOrNull)) : "Not specified"));

			// The platform is read only when there are exactly two arguments; any value other than
			// java, php or net is logged and leaves the current platform unchanged.
			if (args.length == 2) {
				String requestPlatform = args[1];
				if(requestPlatform.equals("java") || requestPlatform.equals("php") || requestPlatform.equals("net")) {
					Perspective.currentPlatform = Perspective.Platform.valueOf(requestPlatform);
					LogUtil.info("PlatForm : " + requestPlatform);
				}
				else
					LogUtil.info("Invalid PlatForm : " + requestPlatform);
			}

			if (command.equals("stop")) {
				try {
					ShutdownCheck.putShutdownRequest();
				} catch (IOException e) {
	        			LogUtil.error("Cannot make db.shutdown. reason= " + e.getMessage());
					viewServer.shutdown(-1);
				}
			} else if (command.equals("start")) {
				try {
					// Clears any stale request first, so the poller started in init does not halt
					// the new server within its first second.
					ShutdownCheck.delete();
					viewServer.init();
					viewServer.extensionConfigure();
					viewServer.jettyServerConfigure();
				} catch (Exception e) {
		        	LogUtil.warn(e);
					viewServer.shutdown(-1);
				}
			} else
				throw new RuntimeException("Invalid Command");
		} catch (RuntimeException e) {
        	LogUtil.error(e);
		} catch (Exception e) {
        	LogUtil.error(e);
		}
	}
}
