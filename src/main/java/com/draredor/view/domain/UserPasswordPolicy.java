/*
 * Holds the password policy and converts it to and from a jennifer TMAP. toMap writes all nine
 * fields without a check, and fromMap overwrites all nine, so a saved policy reloads with the same
 * values. checkPasswordLength is the only rule kept here. Nothing in this class applies the
 * minimums to an actual password.
 */
package com.draredor.view.domain;

import jennifer.lang.BOOL;
import jennifer.lang.SHORT;
import jennifer.lang.TMAP;

/**
 * Password rules: minimum length, minimum count of digits, lower and upper case letters and
 * special characters, the days after which a password must change (changingDate), and the login
 * failure count that locks an account. Stored in "mng_password".
 */
public class UserPasswordPolicy {
	/**
	 * Stored and reloaded like the other fields. No method here reads it, so checkPasswordLength
	 * gives the same answer whether the policy is on or off.
	 */
	private boolean enablePasswordPolicy;
	private boolean delayPeriod;
	private short passwordLength;
	private short minDigit;
	private short minLowercase;
	private short minUppercase;
	private short minSpecial;
	private short changingDate;
	private short signLockCount;

	public boolean isEnablePasswordPolicy() {
		return enablePasswordPolicy;
	}
	public void setEnablePasswordPolicy(boolean enablePasswordPolicy) {
		this.enablePasswordPolicy = enablePasswordPolicy;
	}
	public boolean isDelayPeriod() {
		return delayPeriod;
	}
	public void setDelayPeriod(boolean delayPeriod) {
		this.delayPeriod = delayPeriod;
	}
	public short getPasswordLength() {
		return passwordLength;
	}
	public void setPasswordLength(short passwordLength) {
		this.passwordLength = passwordLength;
	}
	public short getMinDigit() {
		return minDigit;
	}
	public void setMinDigit(short minDigit) {
		this.minDigit = minDigit;
	}
	public short getMinLowercase() {
		return minLowercase;
	}
	public void setMinLowercase(short minLowercase) {
		this.minLowercase = minLowercase;
	}
	public short getMinUppercase() {
		return minUppercase;
	}
	public void setMinUppercase(short minUppercase) {
		this.minUppercase = minUppercase;
	}
	public short getMinSpecial() {
		return minSpecial;
	}
	public void setMinSpecial(short minSpecial) {
		this.minSpecial = minSpecial;
	}
	public short getChangingDate() {
		return changingDate;
	}
	public void setChangingDate(short changingDate) {
		this.changingDate = changingDate;
	}
	public short getSignLockCount() {
		return signLockCount;
	}
	public void setSignLockCount(short signLockCount) {
		this.signLockCount = signLockCount;
	}

	/**
	 * The length must leave room for the minimum counts of every character class.
	 */
	public boolean checkPasswordLength() {
		// The four shorts are promoted to int before adding, so the sum cannot overflow a short.
		// For example, length 8 with minimums 2, 2, 1 and 1 gives 8 >= 6, which is true; length 4
		// with the same minimums gives 4 >= 6, which is false. When every minimum is 0, any length
		// passes, including 0.
		return passwordLength >= minDigit + minLowercase + minUppercase + minSpecial;
	}

	public TMAP toMap() {
		TMAP map = new TMAP();
		map.put("enablePasswordPolicy", new BOOL(enablePasswordPolicy));
		map.put("delayPeriod", new BOOL(delayPeriod));
		map.put("passwordLength", new SHORT(passwordLength));
		map.put("minDigit", new SHORT(minDigit));
		map.put("minLowercase", new SHORT(minLowercase));
		map.put("minUppercase", new SHORT(minUppercase));
		map.put("minSpecial", new SHORT(minSpecial));
		map.put("changingDate", new SHORT(changingDate));
		map.put("signLockCount", new SHORT(signLockCount));
		return map;
	}

	/**
	 * An empty map gives false flags and every count at 0. That policy passes checkPasswordLength.
	 */
	public UserPasswordPolicy fromMap(TMAP map) {
		enablePasswordPolicy = map.containsKey("enablePasswordPolicy") && map.boolValue("enablePasswordPolicy");
		delayPeriod = map.containsKey("delayPeriod") && map.boolValue("delayPeriod");
		passwordLength = map.containsKey("passwordLength") ? map.shortValue("passwordLength") : 0;
		minDigit = map.containsKey("minDigit") ? map.shortValue("minDigit") : 0;
		minLowercase = map.containsKey("minLowercase") ? map.shortValue("minLowercase") : 0;
		minUppercase = map.containsKey("minUppercase") ? map.shortValue("minUppercase") : 0;
		minSpecial = map.containsKey("minSpecial") ? map.shortValue("minSpecial") : 0;
		changingDate = map.containsKey("changingDate") ? map.shortValue("changingDate") : 0;
		signLockCount = map.containsKey("signLockCount") ? map.shortValue("signLockCount") : 0;
		return this;
	}
}
