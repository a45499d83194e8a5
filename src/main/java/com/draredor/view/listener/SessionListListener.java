/*
 * Tracks the ids of live sessions in a static synchronized map. Each new session is added with a
 * null user and removed when the container destroys it. Because the map is public, other code can
 * put a LoginUser against a session id.
 */
package com.draredor.view.listener;

import com.draredor.view.domain.LoginUser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SessionListListener implements HttpSessionListener {
	/**
	 * Single calls are synchronized, but iterating the map needs a synchronized block on it.
	 */
	public static final Map<String, LoginUser> sessions = Collections.synchronizedMap(new HashMap<String, LoginUser>());

	@Override
	public void sessionCreated(HttpSessionEvent e) {
		HttpSession session = e.getSession();
		// The null value marks a session with no user yet, while containsKey still finds the id.
		sessions.put(session.getId(), null);
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent e) {
		HttpSession session = e.getSession();
		sessions.remove(session.getId());
	}
}
