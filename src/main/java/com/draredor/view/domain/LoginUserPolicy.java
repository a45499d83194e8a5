package com.draredor.view.domain;

import jennifer.lang.BOOL;
import jennifer.lang.INT;
import jennifer.lang.SHORT;
import jennifer.lang.TMAP;

/**
 * Login limits: whether one id may be logged in twice, how many sessions may be open at once
 * (0 means no limit), and the failure count that locks an account. Stored in "mng_loginuser".
 */
public class LoginUserPolicy {
	private boolean duplicatedLogin;
	private short signLockCount;
	private int totalSessionCount;

	public boolean isDuplicatedLogin() {
		return duplicatedLogin;
	}
	public void setIsDuplicatedLogin(boolean duplicatedLogin) {
		this.duplicatedLogin = duplicatedLogin;
	}
	public short getSignLockCount() {
		return signLockCount;
	}
	public void setSignLockCount(short signLockCount) {
		this.signLockCount = signLockCount;
	}
	public int getTotalSessionCount() {
		return totalSessionCount;
	}
	public void setTotalSessionCount(int totalSessionCount) {
		this.totalSessionCount = totalSessionCount;
	}

	public TMAP toMap() {
		TMAP map = new TMAP();
		map.put("duplicatedLogin", new BOOL(duplicatedLogin));
		map.put("signLockCount", new SHORT(signLockCount));
		map.put("totalSessionCount", new INT(totalSessionCount));
		return map;
	}

	public LoginUserPolicy fromMap(TMAP map) {
		duplicatedLogin = map.containsKey("duplicatedLogin") && map.boolValue("duplicatedLogin");
		signLockCount = map.containsKey("signLockCount") ? map.shortValue("signLockCount") : 0;
		totalSessionCount = map.containsKey("totalSessionCount") ? map.intValue("totalSessionCount") : 0;
		return this;
	}
}
