/*
 * Checks the runtime inspection endpoints that take a class's bytes from the agent and show them
 * as an outline, an instruction listing, source text and downloads, plus the environment, the jar
 * lookup, sockets and loaded classes. Before each test the bytes of a sample class file are read
 * from test resources and registered as the reply for class requests, so every class view works on
 * that one class until a test replaces the reply. The source view depends on a group permission,
 * granted through GroupService and picked up by logging in again.
 */
package com.draredor.view.web.agent;

import static org.hamcrest.CoreMatchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.draredor.view.domain.Group;
import com.draredor.view.domain.PermissionDef;
import com.draredor.view.service.GroupService;
import com.draredor.view.web.WebappTestSupport;

import java.io.File;
import java.nio.file.Files;

import jennifer.lang.BOOL;
import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

/**
 * Runtime inspection of an agent: the class outline, disassembly and decompiled source of the class
 * bytes the agent sends, their downloads, the environment and the jar check.
 */
public class RuntimeInspectionTest extends WebappTestSupport {
	/**
	 * Reads and saves the admin group to grant the source view permission.
	 */
	@Autowired
	private GroupService groupService;
	private MockHttpSession session;
	/**
	 * Bytes of Sample.class as read in setup, compared byte for byte with the class download.
	 */
	private byte[] classBytes;

	/**
	 * Registers the class bytes after login, so class requests in every test get the same file.
	 */
	@Before
	public void agentClass() throws Exception {
		standIn.loadFolder(new File("stubs/responses"));
		session = login();
		classBytes = Files.readAllBytes(new File("src/test/resources/agent/Sample.class").toPath());
		standIn.loadBytes(0xa0, 0x46, classBytes);
	}

	@Test
	public void classOutlineDisassemblyAndSource() throws Exception {
		// The outline must show greet with its descriptor right after a closing font tag of the
		// HTML markup.
		mvc.perform(get("/analysis/classTypes").session(session).param("sid", "1000").param("agent", "65537").param("clazz", "agent.Sample"))
			.andExpect(content().string(containsString("</font>greet(Ljava/lang/String;)Ljava/lang/String;")));
		// The instruction listing must contain the load of the "Hello, " string constant.
		mvc.perform(get("/analysis/disassembledCode").session(session).param("sid", "1000").param("agent", "65537").param("clazz", "agent.Sample"))
			.andExpect(content().string(containsString("LDC \"Hello, \"")));
		// Decompiling is off until the group is granted it (7).
		mvc.perform(get("/analysis/decompiledCode").session(session).param("sid", "1000").param("agent", "65537").param("clazz", "agent.Sample"))
			.andExpect(content().string(""));
		// Grants the permission to the admin group, then logs in again so the new session carries
		// it.
		Group admin = groupService.find("admin");
		admin.getFunctionalAuthority().put(PermissionDef.DECOMPILE_CODE, true);
		groupService.save(admin);
		session = login();
		mvc.perform(get("/analysis/decompiledCode").session(session).param("sid", "1000").param("agent", "65537").param("clazz", "agent.Sample"))
			.andExpect(content().string(containsString("return \"Hello, \" + string;")));
		// Both downloads send a browser user-agent header; the class download must equal the bytes
		// read in setup.
		mvc.perform(get("/downloadClass").header("user-agent", "Mozilla/5.0").session(session).param("sid", "1000").param("agent", "65537").param("clazz", "agent.Sample"))
			.andExpect(content().bytes(classBytes));
		mvc.perform(get("/downloadCode").header("user-agent", "Mozilla/5.0").session(session).param("sid", "1000").param("agent", "65537").param("clazz", "agent.Sample"))
			.andExpect(content().string(containsString("public class Sample")));
		// Bytes that are no class file show as they came.
		standIn.loadBytes(0xa0, 0x46, "class not found".getBytes());
		// With the non-class reply the outline endpoint returns the text unchanged, whatever class
		// name is asked for.
		mvc.perform(get("/analysis/classTypes").session(session).param("sid", "1000").param("agent", "65537").param("clazz", "agent.Gone"))
			.andExpect(content().string("class not found"));
	}

	@Test
	public void environmentAndJarCheck() throws Exception {
		// The PATH value holds two parts joined by a semicolon; the JSON must group the env row
		// under ENV and split its value so that part 1 is /usr/bin.
		TABLE env = new TABLE(new String[] { "key", "type", "value" });
		env.add(new TYPE[] { new STRING("java.version"), new STRING("property"), new STRING("1.8.0") });
		env.add(new TYPE[] { new STRING("PATH"), new STRING("env"), new STRING("/bin;/usr/bin") });
		standIn.load(150, 20, env);
		mvc.perform(get("/analysis/env").session(session).param("format", "json").param("sid", "1000").param("agent", "65537"))
			.andExpect(jsonPath("$[?(@[0].type == 'ENV')][0][0].value[1]").value("/usr/bin"));
		// The jar lookup reply is a location string, expected as the second element of the JSON
		// array.
		standIn.load(150, 10, new STRING("file:/app/lib/sample.jar"));
		mvc.perform(get("/analysis/jarcheck").session(session).param("format", "json").param("sid", "1000").param("agent", "65537").param("clazz", "agent.Sample"))
			.andExpect(jsonPath("$[1]").value("file:/app/lib/sample.jar"));
	}

	@Test
	public void socketsAndLoadedClasses() throws Exception {
		TABLE sockets = new TABLE(new String[] { "key", "time", "host", "port", "localport", "mode", "bytes", "stack", "newstack" });
		sockets.add(new TYPE[] { new LONG(1L), new LONG(10L), new STRING("10.0.0.5"), new INT(3306), new INT(51000), new STRING("R"),
			new LONG(100L), new STRING("a.Db.query()"), new BOOL(false) });
		sockets.add(new TYPE[] { new LONG(2L), new LONG(20L), new STRING("192.168.0.9"), new INT(443), new INT(52000), new STRING("W"),
			new LONG(200L), new STRING(""), new BOOL(true) });
		sockets.setProperty("total", new INT(2));
		standIn.load(0xa0, 0x14, sockets);
		// Empty localPort and remotePort values are sent, so only the remote address pattern
		// narrows the list.
		mvc.perform(get("/analysis/socket").session(session).param("format", "json").param("sid", "1000").param("agent", "65537")
				.param("localPort", "").param("remoteIpAddress", "10.*").param("remotePort", ""))
			.andExpect(jsonPath("$.total").value(2))
			.andExpect(jsonPath("$.list[0].port").value(3306))
			.andExpect(jsonPath("$.list[1]").doesNotExist());
		// Filters left out of the request match every socket.
		mvc.perform(get("/analysis/socket").session(session).param("format", "json").param("sid", "1000").param("agent", "65537"))
			.andExpect(jsonPath("$.list[1].port").value(443));

		// One loaded class with an empty interface list, with count 1 as the total.
		TMAP sample = new TMAP();
		sample.put("className", new STRING("agent.Sample"));
		sample.put("classLoaderNameOrEmpty", new STRING("app"));
		sample.put("interfaces", new TLIST());
		TLIST classes = new TLIST();
		classes.add(sample);
		TMAP loaded = new TMAP();
		loaded.put("limitedList", classes);
		loaded.put("languageType", new BYTE((byte) 1));
		loaded.put("count", new INT(1));
		standIn.load(511, 3, loaded);
		// The keyword sam matches Sample without regard to case, and the matched part, in its own
		// case Sam, is wrapped in a search-word span.
		mvc.perform(get("/analysis/loadedClasses/list").session(session).param("format", "json").param("sid", "1000").param("agent", "65537")
				.param("keyword", "sam"))
			.andExpect(jsonPath("$.total").value(1))
			.andExpect(jsonPath("$.list[0].nick").value("agent.<span class='search-word'>Sam</span>ple"));
	}
}
