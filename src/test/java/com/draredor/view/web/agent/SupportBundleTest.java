/*
 * Runs the MustGet job end to end: canned replies stand in for each agent, data server and log
 * call it makes, a JobWorker thread picks the job up after /job/add queues it, and the test then
 * opens the zip the job writes. The job finds its output folder through JENNIFER_VIEW_SERVER_HOME,
 * so the test puts its own home into the process environment before starting the worker. It polls
 * first for the zip to appear and then for JobStatus to report the job finished, and only then
 * reads the entries and checks their paths and contents.
 */
package com.draredor.view.web.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.draredor.data.viewdata.AppliedAgentOptionViewData;
import com.draredor.data.viewdata.DataServerEnvironmentVariableViewData;
import com.draredor.data.viewdata.DataServerLogContentsViewData;
import com.draredor.data.viewdata.DataServerLogExcludeContentsViewData;
import com.draredor.view.job.JobStatus;
import com.draredor.view.job.JobWorker;
import com.draredor.view.web.WebappTestSupport;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.LONG_BYTES;
import jennifer.lang.SHORT;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;

import org.junit.Test;

/**
 * The support bundle: the MustGet job, queued through /job/add and run by the job worker, zips
 * what it collects from the agents, the data server and the view server under the home's
 * work/mustget.
 */
public class SupportBundleTest extends WebappTestSupport {

	@Test
	@SuppressWarnings("unchecked")
	public void mustGetZipsWhatItCollects() throws Exception {
		// One agent with sid 1000, oid 65537 and instId 1; the entry paths below are built from
		// sid and instId, as in agent_env/1000/1.json.
		TABLE agents = new TABLE(new String[] { "sid", "oid", "instId", "shortName", "longName", "status", "license_status", "ip", "languageType", "connectedVersion" });
		agents.add(new TYPE[] { new SHORT((short) 1000), new INT(65537), new SHORT((short) 1), new STRING("tomcat01"), new STRING("tomcat01"),
			new BYTE((byte) 3), new BYTE((byte) 3), new STRING("127.0.0.1"), new BYTE((byte) 1), new STRING("5.2.3") });
		standIn.load(110, 30, agents);
		TABLE env = new TABLE(new String[] { "key", "type", "value" });
		env.add(new TYPE[] { new STRING("java.home"), new STRING("property"), new STRING("/jdk") });
		standIn.load(150, 20, env);
		AppliedAgentOptionViewData option = new AppliedAgentOptionViewData();
		option.key = "profile_method";
		option.value = "a.B.c";
		standIn.loadViewData(120, 106, new ArrayList<Object>(Collections.singletonList(option)));
		// agent.log has 9 bytes and empty.log 0; only agent.log is fetched and zipped.
		TABLE logs = new TABLE(new String[] { "name", "path", "lastModified", "length" });
		logs.add(new TYPE[] { new STRING("agent.log"), new STRING("/logs/agent.log"), new LONG(1000L), new LONG(9L) });
		logs.add(new TYPE[] { new STRING("empty.log"), new STRING("/logs/empty.log"), new LONG(2000L), new LONG(0L) });
		TMAP logList = new TMAP();
		logList.put("simpleAgentCallResultCode", new BYTE((byte) 1));
		logList.put("result", logs);
		standIn.load(170, 29, logList);
		// Every log file request gets this same reply.
		TMAP logFile = new TMAP();
		logFile.put("simpleAgentCallResultCode", new BYTE((byte) 1));
		logFile.put("result", new LONG_BYTES("agent up\n".getBytes()));
		standIn.load(170, 23, logFile);
		// Type 2 comes out in the zip as JAVA, and the key is upper-cased to JAVA.VERSION.
		DataServerEnvironmentVariableViewData dsEnv = new DataServerEnvironmentVariableViewData();
		dsEnv.type = 2;
		dsEnv.key = "java.version";
		dsEnv.value = "1.8.0";
		standIn.loadViewData(725, 6, new ArrayList<Object>(Collections.singletonList(dsEnv)));
		// The list names server.log, whose contents come from the separate contents reply below.
		DataServerLogExcludeContentsViewData dsLog = new DataServerLogExcludeContentsViewData();
		dsLog.name = "server.log";
		standIn.loadViewData(725, 4, new ArrayList<Object>(Collections.singletonList(dsLog)));
		DataServerLogContentsViewData dsLogContents = new DataServerLogContentsViewData();
		dsLogContents.name = "server.log";
		dsLogContents.contents = "data server up\n";
		standIn.loadViewData(725, 5, dsLogContents);

		// the job writes under JENNIFER_VIEW_SERVER_HOME, here the test's own home
		Map<String, String> environment = System.getenv();
		// System.getenv returns an unmodifiable view, so its backing map is reached through the
		// field m and the variable is set for this JVM.
		Field m = environment.getClass().getDeclaredField("m");
		m.setAccessible(true);
		((Map<String, String>) m.get(environment)).put("JENNIFER_VIEW_SERVER_HOME", home.getPath());
		// The zip is expected directly inside this folder.
		File mustget = new File(home, "work/mustget");
		// A daemon thread cannot keep the JVM alive; the worker is interrupted once the job has
		// stopped.
		Thread worker = new Thread(new JobWorker(wac));
		worker.setDaemon(true);
		worker.start();
		// No login is needed to queue a job.
		mvc.perform(get("/job/add").param("name", "com.draredor.view.job.target.MustGet")).andExpect(content().string("true"));
		File[] zips = null;
		// Waits up to 300 × 100 ms, 30 seconds in all, for the folder to list at least one file;
		// listFiles gives null while the folder does not exist yet.
		for (int i = 0; i < 300 && (zips == null || zips.length == 0); i++) {
			Thread.sleep(100);
			zips = mustget.listFiles();
		}
		// Exactly one file must have been written.
		assertEquals(1, zips.length);
		// Waits up to 100 × 100 ms more for the job to stop, so the zip is not read while the job
		// may still be writing it.
		for (int i = 0; i < 100 && JobStatus.isRunning(); i++) {
			Thread.sleep(100);
		}
		worker.interrupt();

		// Maps each entry name to its content decoded as UTF-8.
		Map<String, String> entries = new HashMap<String, String>();
		ZipFile zip = new ZipFile(zips[0]);
		try {
			for (ZipEntry e : Collections.list(zip.entries())) {
				entries.put(e.getName(), new String(readAll(zip, e), "UTF-8"));
			}
		} finally {
			zip.close();
		}
		// The zip name must be exactly 14 digits followed by .zip.
		assertTrue(zips[0].getName().matches("\\d{14}\\.zip"));
		// Env rows are written as JSON with the type and key upper-cased: property becomes
		// PROPERTY and java.home becomes JAVA.HOME.
		assertEquals("{ \"data\": [{\"type\":\"PROPERTY\",\"value\":\"/jdk\",\"key\":\"JAVA.HOME\"}] }", entries.get("agent_env/1000/1.json"));
		assertEquals("{ \"data\": [{\"value\":\"a.B.c\",\"key\":\"profile_method\"}] }", entries.get("agent_config/1000/1.json"));
		assertEquals("agent up\n", entries.get("agent_log/1000/1/agent.log"));
		// An empty log is not fetched.
		assertEquals(null, entries.get("agent_log/1000/1/empty.log"));
		assertEquals("{ \"data\": [{\"type\":\"JAVA\",\"value\":\"1.8.0\",\"key\":\"JAVA.VERSION\"}] }", entries.get("dataserver_env/1000.json"));
		assertEquals("data server up\n", entries.get("dataserver_log/1000/server.log"));
		assertNotNull(entries.get("viewserver_log.log"));
	}

	/**
	 * Copies one entry in 4096-byte chunks; the loop ends when read returns -1 at the end of the
	 * stream, or 0.
	 */
	private static byte[] readAll(ZipFile zip, ZipEntry e) throws Exception {
		java.io.InputStream in = zip.getInputStream(e);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
