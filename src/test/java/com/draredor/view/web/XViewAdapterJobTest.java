package com.draredor.view.web;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.draredor.data.record.BizOidSet;
import com.draredor.data.viewdata.TransactionViewData;
import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.view.Main;
import com.draredor.view.adapter.JenniferAdapter;
import com.draredor.view.cache.XViewWorker;
import com.draredor.view.config.ConfigValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import jennifer.lang.BOOL;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.LONG_BYTES;
import jennifer.lang.SHORT;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;

import org.junit.Test;
import org.springframework.core.task.TaskExecutor;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * X-View adapters: with the X-View worker started as at the start, an adapter jar registered as an
 * extension receives the new transactions the data server sends.
 */
public class XViewAdapterJobTest extends WebappTestSupport {

	@Test
	public void adapterReceivesNewTransactions() throws Exception {
		// Points the extension path into this test's own home before any extension call.
		ConfigValue.extension_path = new File(home, "extension").getPath();
		standIn.loadFolder(new File("stubs/responses"));
		MockHttpSession session = login();

		File src = new File(home, "ext/Recorder.java");
		src.getParentFile().mkdirs();
		// The adapter casts each model to a transaction and stores its txid and instance name in
		// the system property recorded, so the last model seen wins.
		Files.write(src.toPath(), ("package ext; import com.draredor.view.adapter.*; import com.draredor.view.adapter.model.JenniferTransaction;"
				+ " public class Recorder implements JenniferAdapter { public void on(JenniferModel[] models) {"
				+ " for (JenniferModel m : models) { JenniferTransaction t = (JenniferTransaction) m;"
				+ " System.setProperty(\"recorded\", t.getTxid() + \" \" + t.getInstanceName()); } } }").getBytes());
		// Compiles against wherever the adapter interface was loaded from, a directory or a jar.
		// The system compiler returns 0 only when compiling succeeds.
		String classPath = new File(JenniferAdapter.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classPath, "-d", home.getPath(), src.getPath()));
		// The jar is built in memory with the one compiled class under its package path, so the
		// class name given to the add call resolves inside it.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JarOutputStream jar = new JarOutputStream(bytes);
		jar.putNextEntry(new JarEntry("ext/Recorder.class"));
		jar.write(Files.readAllBytes(new File(home, "ext/Recorder.class").toPath()));
		jar.close();
		// The upload answers with the stored path, which the add call then names as the jar of
		// extension recorder.
		String path = mvc.perform(fileUpload("/extension/upload").file(new MockMultipartFile("mng_file", "recorder.jar", "application/java-archive", bytes.toByteArray()))
				.session(session)).andReturn().getResponse().getContentAsString();
		mvc.perform(post("/extension/add").session(session).param("type", "1").param("stype", "1").param("id", "recorder")
				.param("path", path).param("classes[]", "ext.Recorder"))
			.andExpect(content().string(""));
		// Loads the registered extensions the way the application does at startup, after the add
		// call has saved this one.
		new Main().extensionConfigure(); // as at the start

		TransactionViewData tx = XViewSearchJobTest.tx(7, 65537, 120, (short) 0);
		// tx() would stamp 1007 as the collect time, so the current time is set instead to make
		// the record current.
		tx.collectTime = System.currentTimeMillis();
		ArrayList<TransactionViewData> records = new ArrayList<TransactionViewData>();
		records.add(tx);
		TMAP created = new TMAP();
		created.put("sessionKey", new LONG(42));
		standIn.load(600, 26, created);
		TMAP page = new TMAP();
		page.put("complete", new BOOL(true));
		page.put("searchingTime", new LONG(tx.collectTime));
		page.put("listBytes", new LONG_BYTES(ViewDataSerializer.marshall(records)));
		standIn.load(600, 27, page);
		standIn.load(600, 28, new BOOL(true));
		// The agent table maps instance oid 65537 to shortName tomcat01, which is the instance
		// name the adapter is expected to record.
		TABLE sessions = new TABLE(new String[] { "sid", "oid", "session", "instId", "language_type", "addr", "desc", "os", "valid", "shortName", "version" });
		sessions.add(new TYPE[] { new INT(1000), new INT(65537), new STRING("3"), new SHORT((short) 1), new SHORT((short) 1), new STRING("127.0.0.1"),
				new STRING(""), new STRING("Linux"), new BOOL(true), new STRING("tomcat01"), new STRING("5.2.3") });
		standIn.load(110, 20, sessions);
		((TaskExecutor) wac.getBean("taskExecutor")).execute(new XViewWorker(wac)); // as ContextStartListener does

		// Polls at most 200 rounds of 50 ms, about ten seconds. If the adapter is never called,
		// the property stays null and the assertion fails.
		for (int i = 0; i < 200 && System.getProperty("recorded") == null; i++) {
			Thread.sleep(50);
		}
		assertEquals("7 tomcat01", System.getProperty("recorded"));
	}
}
