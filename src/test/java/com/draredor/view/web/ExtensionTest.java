/*
 * Compiles two classes at run time with the system Java compiler and packs them, plus a plug-in,
 * into jars with jar. Each jar is uploaded and registered through /extension/add using the stored
 * path its upload returns. Main.extensionConfigure then loads the registered extensions. After
 * that the plug-in page renders, AdapterWorker.create takes in the adapter, and a login with
 * password sso goes through the compiled login class. extension_path must be set before the
 * uploads, and registration must come before loading.
 */
package com.draredor.view.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.junit.Assert.assertEquals;
import static org.hamcrest.CoreMatchers.containsString;

import com.draredor.view.AdapterWorker;
import com.draredor.view.Main;
import com.draredor.view.adapter.JenniferLogin;
import com.draredor.view.config.ConfigValue;
import com.draredor.view.domain.LoginUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Extensions: a plug-in jar (package.json and a Velocity page) and a login jar (a class compiled
 * here) and an event adapter jar are uploaded and registered, loaded as at the start, and used: the plug-in page and a
 * login through the login extension.
 */
public class ExtensionTest extends WebappTestSupport {

	/**
	 * Takes alternating entry names and contents. A content starting with @ names a file whose
	 * bytes are copied in; anything else is written as UTF-8 text.
	 */
	private static byte[] jar(String... namesAndContents) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JarOutputStream jar = new JarOutputStream(bytes);
		for (int i = 0; i < namesAndContents.length; i += 2) {
			jar.putNextEntry(new JarEntry(namesAndContents[i]));
			String content = namesAndContents[i + 1];
			jar.write(content.startsWith("@") ? Files.readAllBytes(new File(content.substring(1)).toPath()) : content.getBytes("UTF-8"));
		}
		jar.close();
		return bytes.toByteArray();
	}

	/**
	 * The response body is the stored path of the uploaded jar, which /extension/add later takes
	 * as its path parameter.
	 */
	private String upload(MockHttpSession session, String name, byte[] jar) throws Exception {
		return mvc.perform(fileUpload("/extension/upload").file(new MockMultipartFile("mng_file", name, "application/java-archive", jar))
				.session(session)).andReturn().getResponse().getContentAsString();
	}

	@Test
	public void pluginAndLoginJarsAreInstalledLoadedAndUsed() throws Exception {
		// Set before any upload, so the jars are stored under home.
		ConfigValue.extension_path = new File(home, "extension").getPath();
		standIn.loadFolder(new File("stubs/responses")); // the views' agent list
		MockHttpSession session = login();

		File src = new File(home, "ext/Sso.java");
		src.getParentFile().mkdirs();
		// preHandle returns a user named From SSO only when the password is sso, and null
		// otherwise; redirect always returns null.
		Files.write(src.toPath(), ("package ext; import com.draredor.view.adapter.model.JenniferUser;"
				+ " public class Sso implements com.draredor.view.adapter.JenniferLogin {"
				+ " public JenniferUser preHandle(String id, String password) { if (!\"sso\".equals(password)) return null;"
				+ " JenniferUser u = new JenniferUser(); u.setName(\"From SSO\"); return u; }"
				+ " public String redirect(String id, String password) { return null; } }").getBytes());
		File adapterSrc = new File(home, "ext/Log.java");
		Files.write(adapterSrc.toPath(), ("package ext; public class Log implements com.draredor.view.adapter.JenniferAdapter {"
				+ " public void on(com.draredor.view.adapter.JenniferModel[] models) { } }").getBytes());
		// The location holding JenniferLogin's class, so the compiler can resolve the interfaces
		// both sources implement.
		String classPath = new File(JenniferLogin.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// run returns 0 on success. With -d home, the classes land at home/ext/Sso.class and
		// home/ext/Log.class, the paths the @ entries read next.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classPath, "-d", home.getPath(), src.getPath(), adapterSrc.getPath()));
		String logJar = upload(session, "log.jar", jar("ext/Log.class", "@" + new File(home, "ext/Log.class")));
		String ssoJar = upload(session, "sso.jar", jar("ext/Sso.class", "@" + new File(home, "ext/Sso.class")));
		// package.json sets mainUrl /plugin/hello and mainTpl main.vm. The Velocity template
		// renders $user.id, which for the logged-in admin becomes Hello admin.
		String helloJar = upload(session, "hello.jar", jar("package.json", "{\"title\":\"Hello\",\"description\":\"Greets\","
				+ "\"version\":\"5.0.0\",\"mainUrl\":\"/plugin/hello\",\"mainTpl\":\"main.vm\"}", "main.vm", "Hello $user.id"));

		// a class the jar does not hold is refused
		mvc.perform(post("/extension/add").session(session).param("type", "3").param("stype", "0").param("id", "sso")
				.param("path", ssoJar).param("classes[]", "ext.Missing"))
			.andExpect(content().string("M0468"));
		// An empty body means the registration was accepted, unlike the M0468 answer just above
		// for a class the jar lacks.
		mvc.perform(post("/extension/add").session(session).param("type", "3").param("stype", "0").param("id", "sso")
				.param("path", ssoJar).param("classes[]", "ext.Sso"))
			.andExpect(content().string(""));
		mvc.perform(post("/extension/add").session(session).param("type", "2").param("stype", "1").param("id", "hello")
				.param("path", helloJar).param("classes[]", ""))
			.andExpect(content().string(""));
		mvc.perform(post("/extension/add").session(session).param("type", "1").param("stype", "2").param("id", "log")
				.param("path", logJar).param("classes[]", "ext.Log"))
			.andExpect(content().string(""));
		// Registered but not yet loaded: the file is present, and isActive stays false until
		// extensionConfigure runs.
		mvc.perform(get("/extension/list").session(session).param("type", "2"))
			.andExpect(jsonPath("$[0].existFile").value(true)).andExpect(jsonPath("$[0].isActive").value(false));

		new Main().extensionConfigure(); // as at the start
		// plug-in pages need permission 9, which the group editor grants
		((LoginUser) session.getAttribute("jennifer5user")).getGroup().getFunctionalAuthority().put((short) 9, true);

		mvc.perform(get("/extension/list").session(session).param("type", "2")).andExpect(jsonPath("$[0].isActive").value(true));
		mvc.perform(get("/plugin/hello").session(session))
			.andExpect(model().attribute("contents", "Hello admin")).andExpect(model().attribute("title", "Hello"));

		AdapterWorker.create(wac); // as the X-View worker makes it at the start: the event adapter is taken in
		// The match is on this exact text, including its spelling and the two spaces before the
		// count.
		mvc.perform(get("/selfmonitor/stats").session(session))
			.andExpect(content().string(containsString("EventAdpaterLoadedCount:  1")));

		// A fresh session with no earlier login, so any user object in it can only come from this
		// request.
		MockHttpSession ssoSession = new MockHttpSession();
		mvc.perform(post("/login").session(ssoSession).param("id", "kim").param("password", "sso"));
		// From SSO is the name only the compiled Sso class sets, so the login went through the
		// extension.
		assertEquals("From SSO", ((LoginUser) ssoSession.getAttribute("jennifer5user")).getName());
	}
}
