/*
 * Drives the login and session endpoints through MockMvc, using a fresh MockHttpSession for each
 * separate browser, and checks redirects, forwards, flash attributes and reply bodies. The login
 * and password policies are kept by userService and outlast a single test, so tests that change
 * them rely on defaultPolicies to reset them. An admin session from login() creates accounts
 * through addUser, and loginAs posts credentials and leaves the redirect for the caller to read.
 * Forced logouts are observed through pushUser, which registers a recording websocket in
 * PushWorker.users so that the server's push messages land in a queue the test can poll.
 */
package com.draredor.view.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.draredor.view.domain.LoginUserPolicy;
import com.draredor.view.domain.UserPasswordPolicy;
import com.draredor.view.listener.SessionListListener;
import com.draredor.view.push.PushUser;
import com.draredor.view.push.PushWorker;
import com.draredor.view.websocket.ConnectionWithDataCheck;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jennifer.util.Base64;

import org.eclipse.jetty.websocket.WebSocket;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

/**
 * Login and session jobs: a signed-up user waiting for a group, lock after repeated failures, a password change under the password
 * policy, the kick of a duplicate session, and the embedded login through a short URL.
 */
public class LoginSessionJobTest extends WebappTestSupport {

	/**
	 * Runs after every test and restores the defaults: password policy off, lock count 0 and
	 * duplicate logins allowed. It then clears PushWorker.users so that a recording socket cannot
	 * receive a later test's pushes. Without it, a lock count of 3 or a disabled duplicate login
	 * would carry into the next test.
	 */
	@After
	public void defaultPolicies() {
		UserPasswordPolicy password = userService.getPasswordPolicy();
		password.setEnablePasswordPolicy(false);
		password.setSignLockCount((short) 0);
		userService.savePasswordPolicy(password);
		LoginUserPolicy login = userService.getLoginUserPolicy();
		login.setIsDuplicatedLogin(true);
		userService.saveLoginUserPolicy(login);
		PushWorker.users.clear();
	}

	/**
	 * Creates an account in group admin through the admin session and fails the test unless the
	 * save answers M0107.
	 */
	private void addUser(MockHttpSession admin, String id, String password) throws Exception {
		mvc.perform(post("/user/save").session(admin).param("id", id).param("name", id).param("password", password).param("groupId", "admin"))
			.andExpect(content().string("M0107"));
	}

	/**
	 * Returns the result without expectations, so callers read the redirect themselves. Callers
	 * pass a new session per attempt, so failed attempts share no session.
	 */
	private MvcResult loginAs(MockHttpSession session, String id, String password) throws Exception {
		return mvc.perform(post("/login").session(session).param("id", id).param("password", password)).andReturn();
	}

	/**
	 * With a lock count of 3, only failures in a row count. Two failures, a good login, two more
	 * failures and another good login leave the account open; only the three failures in a row
	 * after that lock it. The locked session then gets M0278, the lock page, and no dashboard,
	 * because the correct password did not log it in.
	 */
	@Test
	public void repeatedFailuresLockTheAccount() throws Exception {
		MockHttpSession admin = login();
		mvc.perform(post("/user/loginuser/policy/save").session(admin).param("signLockCount", "3").param("isDuplicatedLogin", "true"))
			.andExpect(content().string("true"));
		addUser(admin, "lee1", "pass1");

		loginAs(new MockHttpSession(), "lee1", "wrong");
		loginAs(new MockHttpSession(), "lee1", "wrong");
		// a login in between starts the count again
		assertEquals("/", loginAs(new MockHttpSession(), "lee1", "pass1").getResponse().getRedirectedUrl());
		loginAs(new MockHttpSession(), "lee1", "wrong");
		loginAs(new MockHttpSession(), "lee1", "wrong");
		assertEquals("/", loginAs(new MockHttpSession(), "lee1", "pass1").getResponse().getRedirectedUrl());
		for (int i = 0; i < 3; i++) {
			loginAs(new MockHttpSession(), "lee1", "wrong");
		}
		MockHttpSession locked = new MockHttpSession();
		mvc.perform(post("/login").session(locked).param("id", "lee1").param("password", "pass1"))
			.andExpect(redirectedUrl("/login/lock")).andExpect(flash().attribute("msg", "M0278"));
		mvc.perform(get("/login/lock").session(locked)).andExpect(forwardedUrl("/WEB-INF/jsp/user/lock.jsp"));
		mvc.perform(get("/dashboard/multiDomain").session(locked)).andExpect(redirectedUrl("/login"));
	}

	/**
	 * Checks the policy both on save and on login. The first save fails because 2 is less than 1
	 * digit + 2 uppercase = 3. Passwords that miss a class are refused with M0104, and a password
	 * older than changingDate sends the login to the change form.
	 */
	@Test
	public void anExpiredPasswordIsChangedUnderThePolicy() throws Exception {
		MockHttpSession admin = login();
		// a length shorter than the characters the classes ask for is refused
		mvc.perform(post("/user/password/policy/save").session(admin).param("enablePasswordPolicy", "true")
				.param("passwordLength", "2").param("minDigit", "1").param("minUppercase", "2"))
			.andExpect(content().string("M0113"));
		// A length of 6 covers 1 digit + 1 uppercase, so this policy is stored, with passwords
		// expiring after 30 days.
		mvc.perform(post("/user/password/policy/save").session(admin).param("enablePasswordPolicy", "true")
				.param("passwordLength", "6").param("minDigit", "1").param("minUppercase", "1").param("changingDate", "30"))
			.andExpect(content().string("M0112"));
		// "weak" has 4 characters, no digit and no uppercase letter, so the stored policy refuses
		// it. "Pass12" in the next step has 6 characters with one of each.
		mvc.perform(post("/user/save").session(admin).param("id", "park1").param("name", "Park").param("password", "weak"))
			.andExpect(content().string("M0104"));
		addUser(admin, "park1", "Pass12");

		MockHttpSession park = new MockHttpSession();
		assertEquals("/", loginAs(park, "park1", "Pass12").getResponse().getRedirectedUrl());
		// 31 days in milliseconds (31 × 86 400 000), one day past the 30-day changingDate, so the
		// next login treats the password as expired.
		long monthAgo = System.currentTimeMillis() - 31L * 86400000L;
		mvc.perform(post("/user/modify/password/changedate").session(park).param("id", "park1").param("time", "" + monthAgo))
			.andExpect(content().string("true"));

		MockHttpSession change = new MockHttpSession();
		// The correct password on an expired account does not log in. It redirects to
		// /login/change and passes the id on as a flash attribute.
		mvc.perform(post("/login").session(change).param("id", "park1").param("password", "Pass12"))
			.andExpect(redirectedUrl("/login/change")).andExpect(flash().attribute("id", "park1"));
		// "nodigits" is long enough but has no digit or uppercase letter. "Newpw7" has 6
		// characters, one uppercase letter and one digit.
		mvc.perform(post("/user/modify/password").session(change).param("id", "park1").param("password", "Pass12").param("newPassword", "nodigits"))
			.andExpect(content().string("M0104"));
		mvc.perform(post("/user/modify/password").session(change).param("id", "park1").param("password", "Pass12").param("newPassword", "Newpw7"))
			.andExpect(content().string("M0116"));
		assertEquals("/", loginAs(new MockHttpSession(), "park1", "Newpw7").getResponse().getRedirectedUrl());
		// After the change, the old password is sent back to /login.
		assertEquals("/login", loginAs(new MockHttpSession(), "park1", "Pass12").getResponse().getRedirectedUrl());
	}

	/**
	 * Uses the same policy plus signLockCount 3, then ages the password past 30 days and fails
	 * three times. The lock wins over the expiry: the correct password goes to /login/lock rather
	 * than /login/change.
	 */
	@Test
	public void aLockedAccountWithAnExpiredPasswordStaysLocked() throws Exception {
		standIn.loadFolder(new File("stubs/responses")); // the page's agent list
		MockHttpSession admin = login();
		mvc.perform(post("/user/password/policy/save").session(admin).param("enablePasswordPolicy", "true").param("passwordLength", "6")
				.param("minDigit", "1").param("minUppercase", "1").param("changingDate", "30").param("signLockCount", "3"))
			.andExpect(content().string("M0112"));
		addUser(admin, "choi1", "Pass12");
		MockHttpSession choi = new MockHttpSession();
		assertEquals("/", loginAs(choi, "choi1", "Pass12").getResponse().getRedirectedUrl());
		mvc.perform(post("/user/modify/password/changedate").session(choi).param("id", "choi1")
				.param("time", "" + (System.currentTimeMillis() - 31L * 86400000L)))
			.andExpect(content().string("true"));
		for (int i = 0; i < 3; i++) {
			loginAs(new MockHttpSession(), "choi1", "wrong");
		}
		MockHttpSession locked = new MockHttpSession();
		mvc.perform(post("/login").session(locked).param("id", "choi1").param("password", "Pass12")).andExpect(redirectedUrl("/login/lock"));
		mvc.perform(get("/dashboard/multiDomain").session(locked)).andExpect(redirectedUrl("/login"));
	}

	/**
	 * A user who signs up on the login page has no group, so the login goes to /login/wait and the
	 * dashboard sends the session back to /login. Once an admin sets group admin, with an empty
	 * password field, the same credentials log in to /.
	 */
	@Test
	public void aSignedUpUserWaitsForAGroup() throws Exception {
		MockHttpSession kang = new MockHttpSession();
		mvc.perform(post("/login/user/save").session(kang).param("id", "kang1").param("name", "Kang").param("password", "pass1"))
			.andExpect(content().string("M0107"));
		mvc.perform(post("/login").session(kang).param("id", "kang1").param("password", "pass1")).andExpect(redirectedUrl("/login/wait"));
		mvc.perform(get("/login").session(kang)).andExpect(forwardedUrl("/WEB-INF/jsp/user/wait.jsp"));
		mvc.perform(get("/dashboard").session(kang)).andExpect(redirectedUrl("/login"));

		mvc.perform(post("/user/modify").session(login()).param("id", "kang1").param("name", "Kang").param("password", "").param("groupId", "admin"))
			.andExpect(content().string(""));
		assertEquals("/", loginAs(new MockHttpSession(), "kang1", "pass1").getResponse().getRedirectedUrl());
	}

	/**
	 * Turns duplicate logins off, then checks the two ways an admin session is ended. The second
	 * login pushes forcedLogout to the first session's socket. Banning the first session id from
	 * the second session pushes forcedBan and removes the id from SessionListListener.sessions.
	 */
	@Test
	public void aSecondLoginKicksTheFirstSession() throws Exception {
		MockHttpSession first = login();
		mvc.perform(post("/user/loginuser/policy/save").session(first).param("signLockCount", "0").param("isDuplicatedLogin", "false"))
			.andExpect(content().string("true"));
		BlockingQueue<String> sent = pushUser("admin", first.getId());

		// Sent without a session; answers true because id admin already has a session.
		mvc.perform(post("/login/duplicate").param("format", "json").param("id", "admin")).andExpect(content().string("true"));
		MockHttpSession second = login();
		// poll does not wait, so the message must already be queued when the login request
		// returns.
		assertEquals("forcedLogout", new JSONObject(sent.poll()).getString("key"));

		String list = mvc.perform(get("/login/list").session(second).param("format", "json")).andReturn().getResponse().getContentAsString();
		assertTrue(list.contains(first.getId()));
		mvc.perform(post("/login/ban").session(second).param("format", "json").param("session", first.getId())).andExpect(content().string("true"));
		assertEquals("forcedBan", new JSONObject(sent.poll()).getString("key"));
		assertFalse(SessionListListener.sessions.containsKey(first.getId()));
	}

	/**
	 * Registers a PushUser for the given user id and session whose socket is a dynamic proxy of
	 * WebSocket.Connection. The proxy records each single-argument sendMessage string in the
	 * returned queue, in order, and returns null for every call. Entries are keyed by the
	 * PushUser's identity hash and removed by defaultPolicies.
	 */
	private BlockingQueue<String> pushUser(String id, String session) {
		final BlockingQueue<String> sent = new LinkedBlockingQueue<String>();
		WebSocket.Connection connection = (WebSocket.Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { WebSocket.Connection.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("sendMessage") && args.length == 1) {
							sent.add((String) args[0]);
						}
						return null;
					}
				});
		PushUser user = new PushUser();
		user.setUser(userService.find(id));
		user.setSession(session);
		user.setSocket(new ConnectionWithDataCheck(connection));
		PushWorker.users.put(System.identityHashCode(user), user);
		return sent;
	}

	/**
	 * Creates a short URL, then follows it without a session: /login/redirect answers
	 * embedded_login with the id, the url, the extra query as params, and a password in the model.
	 * Posting these to /login/embedded logs a fresh session in and redirects to url + "?" +
	 * params.
	 */
	@Test
	public void aShortUrlLogsInEmbedded() throws Exception {
		standIn.loadFolder(new File("stubs/responses")); // the page's agent list
		MockHttpSession admin = login();
		String body = mvc.perform(post("/auth/basic/createUrl").session(admin).param("data", "{\"url\":\"/dashboard/multiDomain\"}"))
			.andReturn().getResponse().getContentAsString();
		// The key arrives URL-encoded in the JSON reply and is passed on decoded.
		String key = URLDecoder.decode(new JSONObject(body).getString("key"), "UTF-8");

		MvcResult redirect = mvc.perform(get("/login/redirect").param("url", key).param("domain", "1000"))
			.andExpect(view().name("user/embedded_login")).andExpect(model().attribute("id", "admin"))
			.andExpect(model().attribute("url", "/dashboard/multiDomain")).andExpect(model().attribute("params", "domain=1000")).andReturn();
		String password = (String) redirect.getModelAndView().getModel().get("password");

		MockHttpSession embedded = new MockHttpSession();
		mvc.perform(post("/login/embedded").session(embedded).param("id", "admin").param("password", password)
				.param("url", "/dashboard/multiDomain").param("params", "domain=1000"))
			.andExpect(redirectedUrl("/dashboard/multiDomain?domain=1000"));
		mvc.perform(get("/dashboard/multiDomain").session(embedded)).andExpect(forwardedUrl("/WEB-INF/jsp/dashboard/multiDomain.jsp"));

		// a key no short URL was made for
		mvc.perform(get("/login/redirect").param("url", Base64.encode("unknown".getBytes()))).andExpect(view().name("user/embedded_fail"));
	}
}
