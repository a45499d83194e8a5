/*
 * Keeps a process-wide map from login user to that user's BigdataHandler, made thread-safe with
 * Collections.synchronizedMap. Adding a handler for a user already present replaces the earlier
 * one.
 */
package com.draredor.view.websocket;

import com.draredor.view.domain.LoginUser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 웹소켓에 연결되어 있는 유저별 BigdataHandler를 보관하고 관리한다.
 */
public class BigdataHandlerSessionFactory {
	private static Map<LoginUser, BigdataHandler> userMap = Collections
			.synchronizedMap(new HashMap<LoginUser, BigdataHandler>());

	public BigdataHandlerSessionFactory() {

	}

	public static void add(BigdataHandler bigdataHandler, LoginUser user) {
		userMap.put(user, bigdataHandler);
	}

	public static BigdataHandler get(LoginUser user) {
		return userMap.get(user);
	}

	public static BigdataHandler remove(LoginUser user) {
		return userMap.remove(user);
	}

}
