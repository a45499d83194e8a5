/*
 * Runs the SQL plan pages against real databases. loadQueryAndTable prepares a table over JDBC and
 * loads the SQL into standIn, and a connection entry is saved through /dbplan/info/save. planOf
 * then posts the query with one bound value and checks the plan text. The saved entry's name is
 * what later plan requests pass as dbName. The last test serves the link target from a JDK
 * HttpServer on a free loopback port and points ConfigValue at it.
 */
package com.draredor.view.web;

import static org.hamcrest.CoreMatchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import com.draredor.view.config.ConfigValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;

import jennifer.lang.INT;
import jennifer.lang.LONG_STRING;
import jennifer.lang.TYPE_MAP;

import org.junit.Assume;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * SQL plans: the SQL text of key 7 from the data server (570,81), its bound parameter put in, EXPLAIN
 * over JDBC on a saved connection to MariaDB and to PostgreSQL on loopback (.ci/run starts them; a
 * server that is not up skips its case). The SherpaOracle link against a server on loopback.
 */
public class DBPlanTest extends WebappTestSupport {
	/**
	 * The only ? sits at character 37, the start index both bind lists give, with 38 as the end.
	 */
	private static final String SQL = "SELECT name FROM plan_t WHERE name = ?";
	private static final String MARIADB = "jdbc:mysql://127.0.0.1:3306/plan";
	private static final String POSTGRESQL = "jdbc:postgresql://127.0.0.1:5432/postgres";

	private void loadQueryAndTable(String url, String user, String password) throws Exception {
		Connection con;
		try {
			con = DriverManager.getConnection(url, user, password);
		} catch (Exception e) {
			// assumeNoException throws to skip the test; the return only lets the compiler treat
			// con as assigned below.
			Assume.assumeNoException("Skipped: no database server at " + url + " (.ci/run starts it)", e);
			return;
		}
		// The table is created if missing and emptied, so each run starts from the same two rows,
		// 'c' and 'd'.
		con.createStatement().execute("CREATE TABLE IF NOT EXISTS plan_t (id INT PRIMARY KEY, name VARCHAR(20))");
		con.createStatement().execute("DELETE FROM plan_t");
		con.createStatement().execute("INSERT INTO plan_t VALUES (3, 'c'), (4, 'd')");
		con.close();
		TYPE_MAP texts = new TYPE_MAP();
		texts.put(new INT(7), new LONG_STRING(SQL));
		standIn.load(570, 81, texts);
	}

	private void planOf(MockHttpSession session, String dbName, String expected) throws Exception {
		// One string bind of c over characters 37..38 replaces the ?, so the plan is for name =
		// 'c'.
		mvc.perform(post("/dbplan/exec").session(session).param("dbName", dbName).param("sid", "1000").param("key", "7")
				.param("stime", "0").param("etime", "1").param("params", "[]")
				.param("bindParams", "[{\"type\":1,\"value\":\"c\",\"startCharIndexOrN1\":37,\"endCharIndexOrN1\":38}]"))
			.andExpect(content().string(containsString(expected)));
	}

	@Test
	public void mariaDbPlanOfTheBoundQuery() throws Exception {
		loadQueryAndTable(MARIADB, "plan", "plan");
		standIn.loadFolder(new File("stubs/responses")); // the views' agent list
		MockHttpSession session = login();
		// a wrong password is refused before the connection is saved
		mvc.perform(post("/dbplan/info/save").session(session).param("name", "maria").param("url", MARIADB)
				.param("id", "plan").param("password", "wrong").param("driver", "4"))
			.andExpect(content().string("-2"));
		// The right credentials save the entry under the name maria, answered 1.
		mvc.perform(post("/dbplan/info/save").session(session).param("name", "maria").param("url", MARIADB)
				.param("id", "plan").param("password", "plan").param("driver", "4"))
			.andExpect(content().string("1"));
		// The build request returns the bound SQL only: the quote in it's is doubled, giving
		// 'it''s'.
		mvc.perform(post("/dbplan/build").session(session).param("sid", "1000").param("key", "7").param("stime", "0")
				.param("etime", "1").param("params", "[]")
				.param("bindParams", "[{\"type\":1,\"value\":\"it's\",\"startCharIndexOrN1\":37,\"endCharIndexOrN1\":38}]"))
			.andExpect(content().string(containsString("\"result\":\"SELECT name FROM plan_t WHERE name = 'it''s'\"")));
		// The plan text must show plan_t with type ALL, and the Extra field a where filter.
		planOf(session, "maria", "table: plan_t\n         type: ALL");
		planOf(session, "maria", "Extra: Using where");
		// The popup forwards to its JSP with the raw SQL, ? still in place, as query.
		mvc.perform(post("/popup/dbplan").session(session).param("sid", "1000").param("key", "7").param("stime", "0")
				.param("etime", "1"))
			.andExpect(forwardedUrl("/WEB-INF/jsp/popup/dbplan.jsp")).andExpect(model().attribute("query", SQL));
	}

	@Test
	public void postgreSqlPlanOfTheBoundQuery() throws Exception {
		loadQueryAndTable(POSTGRESQL, "postgres", "");
		MockHttpSession session = login();
		mvc.perform(post("/dbplan/info/save").session(session).param("name", "pg").param("url", POSTGRESQL)
				.param("id", "postgres").param("password", "").param("driver", "6"))
			.andExpect(content().string("1"));
		mvc.perform(post("/dbplan/info/list").session(session)).andExpect(content().string(containsString("\"name\":\"pg\"")));
		planOf(session, "pg", "Seq Scan on plan_t");
		// The filter line shows the bound c cast to text on both sides.
		planOf(session, "pg", "Filter: ((name)::text = 'c'::text)");
	}

	@Test
	public void sherpaOracleLinkWhenItHoldsTheSql() throws Exception {
		HttpServer sherpa = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		sherpa.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String q = ex.getRequestURI().getQuery();
				// Any query without the expected uuid gets false; with it, a .json path gets true
				// and any other path gets the sID JSON.
				byte[] body = (q.contains("uuid=00000000000000ff00000002") ? (ex.getRequestURI().getPath().endsWith(".json") ? "true"
						: "{\"resultData\":{\"sID\":\"41\"}}") : "false").getBytes();
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		sherpa.start();
		// These ConfigValue fields are static and stay set after the test.
		ConfigValue.sherpaoracle_server_url = "http://127.0.0.1:" + sherpa.getAddress().getPort() + "/sherpa/";
		ConfigValue.sherpaoracle_access_token = "tok";
		standIn.loadFolder(new File("stubs/responses")); // the views' agent list
		MockHttpSession session = login();
		// true can only come from a .json path with the expected uuid, so the check must call
		// there.
		mvc.perform(post("/dbplan/sherpaOracle/check").session(session).param("txid", "255").param("time", "4096000")
				.param("seq", "2").param("name", "orcl"))
			.andExpect(content().string("true"));
		// The link comes back as text rather than being fetched, built from the server URL, page
		// type, instance name, uuid, token and log time.
		mvc.perform(post("/anotherService/sherpaOracle").session(session).param("txid", "255").param("time", "4096000")
				.param("seq", "2").param("name", "orcl").param("type", "sessionDetail"))
			.andExpect(content().string(ConfigValue.sherpaoracle_server_url
				+ "sessionDetail.do?instanceName=orcl&uuid=00000000000000ff00000002&accessToken=tok&logTime=00001000"));
		// The popup reads the non-.json reply and puts its sID, 41, in the model.
		mvc.perform(post("/popup/sherpaOracle").session(session).param("txid", "255").param("time", "4096000")
				.param("seq", "2").param("name", "orcl"))
			.andExpect(model().attribute("sID", "41"));
		sherpa.stop(0);
	}
}
