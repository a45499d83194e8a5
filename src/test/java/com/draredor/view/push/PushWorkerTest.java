/*
 * Seven services are registered in a StaticWebApplicationContext as reflective proxy stubs. Two
 * push users are placed in the static PushWorker.users map, each with a proxied
 * WebSocket.Connection that queues every sendMessage text. PushWorker then runs on its own thread
 * with that context. The group "domain1000" must receive the event for domain 1000 within 10 s,
 * and "domain2000" must receive nothing in the next 2 s. After each test the thread is interrupted
 * and the shared map is cleared.
 */
package com.draredor.view.push;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draredor.view.domain.DataServer;
import com.draredor.view.domain.Group;
import com.draredor.view.domain.User;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.ExtensionService;
import com.draredor.view.service.GroupService;
import com.draredor.view.service.ServerInfoService;
import com.draredor.view.service.UserService;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.service.mng.EventRuleService;
import com.draredor.view.websocket.ConnectionWithDataCheck;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.WebSocket;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.springframework.web.context.support.StaticWebApplicationContext;

/**
 * PushWorker sends a new event to every registered browser whose user's group can see the event's
 * domain, and to no other.
 */
public class PushWorkerTest {
	/**
	 * Held so the After method can interrupt the thread this test started.
	 */
	private Thread worker;

	@After
	public void stop() {
		if (worker != null) {
			worker.interrupt();
		}
		// users is static and shared, so registrations must not carry over to other tests.
		PushWorker.users.clear();
	}

	@Test
	public void pushesANewEventToTheUsersOfItsDomain() throws Exception {
		StaticWebApplicationContext context = new StaticWebApplicationContext();
		context.getBeanFactory().registerSingleton("domainService", stub(DomainService.class));
		context.getBeanFactory().registerSingleton("eventRuleService", stub(EventRuleService.class));
		context.getBeanFactory().registerSingleton("groupService", stub(GroupService.class));
		context.getBeanFactory().registerSingleton("agentService", stub(AgentService.class));
		context.getBeanFactory().registerSingleton("userService", stub(UserService.class));
		context.getBeanFactory().registerSingleton("serverInfoService", stub(ServerInfoService.class));
		context.getBeanFactory().registerSingleton("extensionService", stub(ExtensionService.class));
		// refresh is called after all stubs are registered, so the context is ready before
		// PushWorker is given it.
		context.refresh();

		BlockingQueue<String> ops = register("ops", "domain1000");
		BlockingQueue<String> other = register("other", "domain2000");

		worker = new Thread(new PushWorker(context));
		worker.start();

		// Waits up to 10 s for the first message to the domain-1000 user.
		String sent = ops.poll(10, TimeUnit.SECONDS);
		JSONObject message = new JSONObject(sent);
		assertTrue(message.getString("key").equals("eventRuleNotifyAll"));
		assertTrue(sent.contains("heap usage over 90%"));
		// The domain-2000 user gets 2 s in which any message would fail the test.
		assertNull(other.poll(2, TimeUnit.SECONDS));
	}

	private BlockingQueue<String> register(String id, String groupId) {
		final BlockingQueue<String> sent = new LinkedBlockingQueue<String>();
		WebSocket.Connection connection = (WebSocket.Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { WebSocket.Connection.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						// Only the one-argument sendMessage is recorded; its text is what the test
						// reads back.
						if (m.getName().equals("sendMessage") && args.length == 1) {
							sent.add((String) args[0]);
						}
						// isOpen must return TRUE, since a null result for a primitive boolean
						// return would throw NullPointerException; other calls get null.
						return m.getName().equals("isOpen") ? Boolean.TRUE : null;
					}
				});
		User user = new User();
		user.setId(id);
		user.setGroupId(groupId);
		user.setBrowserPush(true);
		PushUser pUser = new PushUser();
		pUser.setUser(user);
		pUser.setSession(id + "-session");
		pUser.setSocket(new ConnectionWithDataCheck(connection));
		// The map is keyed by the push user's hashCode.
		PushWorker.users.put(pUser.hashCode(), pUser);
		return sent;
	}

	/**
	 * Services as the push needs them: domain 1000 is connected and has one new event; groups see
	 * the domain their id names.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T stub(Class<T> type) {
		// Each stub gets its own handler, so eventSent belongs to one proxy and not to all seven.
		return (T) Proxy.newProxyInstance(PushWorkerTest.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			// Set after the first eventPushNotifyListAll call, so the event is returned once and
			// later polls get an empty list.
			private boolean eventSent;

			public Object invoke(Object proxy, Method m, Object[] args) {
				String name = m.getName();
				// Only domain 1000 is reported as connected.
				if (name.equals("connectedList")) {
					return new DataServer[] { new DataServer((short) 1000, "127.0.0.1", 5000, "Main", "Main", (short) 0) };
				} else if (name.equals("accessibleList")) {
					// The argument names the group; an id containing "1000" sees domain 1000, any
					// other sees 2000, e.g. "domain2000" gives 2000.
					short sid = ((String) args[0]).contains("1000") ? (short) 1000 : (short) 2000;
					return new DataServer[] { new DataServer(sid, "127.0.0.1", 5000, "D" + sid, "D" + sid, (short) 0) };
				} else if (name.equals("find") && m.getReturnType() == Group.class) {
					Group group = new Group();
					group.setId((String) args[0]);
					// The target is built from the group id without its first six characters:
					// "domain1000" becomes {"1000":[]}.
					group.setTarget("{\"" + ((String) args[0]).substring(6) + "\":[]}");
					return group;
				} else if (name.equals("eventPushNotifyListAll")) {
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					if (!eventSent) {
						Map<String, Object> event = new HashMap<String, Object>();
						event.put("sid", (short) 1000);
						event.put("time", System.currentTimeMillis());
						event.put("message", "heap usage over 90%");
						event.put("sendAlert", false);
						event.put("sendExternalNotification", false);
						list.add(event);
						eventSent = true;
					}
					Map<String, Object> result = new HashMap<String, Object>();
					result.put("list", list);
					// No keys are given, so the result holds only the event list.
					result.put("keys", new HashMap<Short, String>());
					return result;
				} else if (name.equals("statusList") || name.equals("getNotifyOptions") || name.equals("getEventEmailInfo")) {
					Map<Object, Object> map = new HashMap<Object, Object>();
					if (name.equals("getEventEmailInfo")) {
						// The e-mail info carries smtpKey 0; the notify options and the status
						// list are left empty.
						map.put("smtpKey", 0L);
					}
					return map;
				} else if (name.equals("list")) {
					return new ArrayList<Object>();
				} else if (m.getReturnType() == boolean.class) {
					// A null result for a primitive boolean return would throw
					// NullPointerException, so boolean methods answer false.
					return false;
				}
				// Every other method, void ones included, gets null.
				return null;
			}
		});
	}
}
