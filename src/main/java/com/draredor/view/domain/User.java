/*
 * Holds a user account and converts it to and from the jennifer TMAP used for storage. toMap and
 * fromMap hold all the logic; the accessors only read and write fields. toMap always writes the
 * two int counters and the ten booleans, so after a save and a fromMap those fields come back as
 * they were. Text fields come back only if they were set. fromMap changes and returns the same
 * instance, so new User().fromMap(map) builds a loaded user in one expression.
 */
package com.draredor.view.domain;

import jennifer.lang.BOOL;
import jennifer.lang.INT;
import jennifer.lang.STRING;
import jennifer.lang.TMAP;

/**
 * A user account, stored in the "user" store as a TMAP whose keys are the field names. A text
 * field left null is not written and reads back as "", so a new User bound from a request without
 * groupId keeps groupId null until it is saved.
 */
public class User {
	/**
	 * Written like any other text field, so a User whose id is null gives a map with no "id" key.
	 */
	private String id;
	/**
	 * Written to the map exactly as set; this class does not transform it.
	 */
	private String password;
	private String name;
	private String email;
	private String company;
	private String dept;
	private String jobTitle;
	private String cellphone;
	private String groupId;
	private String language;
	private String themeName;
	private String defaultMenuCode;
	/**
	 * lastDt, changePwdDt and checkAlarmDt are kept as strings. This class neither parses nor
	 * formats them, so their format is whatever the code that set them used.
	 */
	private String lastDt;
	private String changePwdDt;
	private String checkAlarmDt;
	/**
	 * Stored even when it is 0, so a map made by toMap always carries it and fromMap never has to
	 * fall back for it.
	 */
	private int loginFailCnt;
	private int expandedDashboardTargetCount;
	private boolean loginLock;
	/**
	 * adapterMode and the push and sound flags below are plain switches. This class reads none of
	 * them; it only stores and reloads them.
	 */
	private boolean adapterMode;
	private boolean browserPush;
	private boolean desktopPush;
	private boolean soundPush;
	private boolean emailPush;
	private boolean normalSound;
	private boolean warningSound;
	private boolean fatalSound;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getDept() {
		return dept;
	}
	public void setDept(String dept) {
		this.dept = dept;
	}
	public String getJobTitle() {
		return jobTitle;
	}
	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}
	public String getCellphone() {
		return cellphone;
	}
	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getThemeName() {
		return themeName;
	}
	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}
	public String getDefaultMenuCode() {
		return defaultMenuCode;
	}
	public void setDefaultMenuCode(String defaultMenuCode) {
		this.defaultMenuCode = defaultMenuCode;
	}
	public String getLastDt() {
		return lastDt;
	}
	public void setLastDt(String lastDt) {
		this.lastDt = lastDt;
	}
	public String getChangePwdDt() {
		return changePwdDt;
	}
	public void setChangePwdDt(String changePwdDt) {
		this.changePwdDt = changePwdDt;
	}
	public String getCheckAlarmDt() {
		return checkAlarmDt;
	}
	public void setCheckAlarmDt(String checkAlarmDt) {
		this.checkAlarmDt = checkAlarmDt;
	}
	public int getLoginFailCnt() {
		return loginFailCnt;
	}
	public void setLoginFailCnt(int loginFailCnt) {
		this.loginFailCnt = loginFailCnt;
	}
	public int getExpandedDashboardTargetCount() {
		return expandedDashboardTargetCount;
	}
	public void setExpandedDashboardTargetCount(int expandedDashboardTargetCount) {
		this.expandedDashboardTargetCount = expandedDashboardTargetCount;
	}
	public boolean isLoginLock() {
		return loginLock;
	}
	public void setLoginLock(boolean loginLock) {
		this.loginLock = loginLock;
	}
	public boolean isAdapterMode() {
		return adapterMode;
	}
	public void setAdapterMode(boolean adapterMode) {
		this.adapterMode = adapterMode;
	}
	public boolean isBrowserPush() {
		return browserPush;
	}
	public void setBrowserPush(boolean browserPush) {
		this.browserPush = browserPush;
	}
	public boolean isDesktopPush() {
		return desktopPush;
	}
	public void setDesktopPush(boolean desktopPush) {
		this.desktopPush = desktopPush;
	}
	public boolean isSoundPush() {
		return soundPush;
	}
	public void setSoundPush(boolean soundPush) {
		this.soundPush = soundPush;
	}
	public boolean isEmailPush() {
		return emailPush;
	}
	public void setEmailPush(boolean emailPush) {
		this.emailPush = emailPush;
	}
	public boolean isNormalSound() {
		return normalSound;
	}
	public void setNormalSound(boolean normalSound) {
		this.normalSound = normalSound;
	}
	public boolean isWarningSound() {
		return warningSound;
	}
	public void setWarningSound(boolean warningSound) {
		this.warningSound = warningSound;
	}
	public boolean isFatalSound() {
		return fatalSound;
	}
	public void setFatalSound(boolean fatalSound) {
		this.fatalSound = fatalSound;
	}

	/**
	 * Builds a new map on each call. A text field set to "" is written as an empty string, while a
	 * null one is left out. A caller that wants a key present must set the field to a non-null
	 * value first.
	 */
	public TMAP toMap() {
		TMAP map = new TMAP();
		if (id != null) map.put("id", new STRING(id));
		if (password != null) map.put("password", new STRING(password));
		if (name != null) map.put("name", new STRING(name));
		if (email != null) map.put("email", new STRING(email));
		if (company != null) map.put("company", new STRING(company));
		if (dept != null) map.put("dept", new STRING(dept));
		if (jobTitle != null) map.put("jobTitle", new STRING(jobTitle));
		if (cellphone != null) map.put("cellphone", new STRING(cellphone));
		if (groupId != null) map.put("groupId", new STRING(groupId));
		if (language != null) map.put("language", new STRING(language));
		if (themeName != null) map.put("themeName", new STRING(themeName));
		if (defaultMenuCode != null) map.put("defaultMenuCode", new STRING(defaultMenuCode));
		if (lastDt != null) map.put("lastDt", new STRING(lastDt));
		if (changePwdDt != null) map.put("changePwdDt", new STRING(changePwdDt));
		if (checkAlarmDt != null) map.put("checkAlarmDt", new STRING(checkAlarmDt));
		// Primitive fields cannot be null, so they are written without a check. A default 0 or
		// false is stored rather than left out.
		map.put("loginFailCnt", new INT(loginFailCnt));
		map.put("expandedDashboardTargetCount", new INT(expandedDashboardTargetCount));
		map.put("loginLock", new BOOL(loginLock));
		map.put("adapterMode", new BOOL(adapterMode));
		map.put("browserPush", new BOOL(browserPush));
		map.put("desktopPush", new BOOL(desktopPush));
		map.put("soundPush", new BOOL(soundPush));
		map.put("emailPush", new BOOL(emailPush));
		map.put("normalSound", new BOOL(normalSound));
		map.put("warningSound", new BOOL(warningSound));
		map.put("fatalSound", new BOOL(fatalSound));
		return map;
	}

	/**
	 * Overwrites every field and returns this user. Missing keys read as "", 0 or false.
	 */
	public User fromMap(TMAP map) {
		// containsKey is checked before each read so that a partial map still loads. For example,
		// a map holding only id "admin" gives id "admin", name "", loginFailCnt 0 and loginLock
		// false.
		id = map.containsKey("id") ? map.stringValue("id") : "";
		password = map.containsKey("password") ? map.stringValue("password") : "";
		name = map.containsKey("name") ? map.stringValue("name") : "";
		email = map.containsKey("email") ? map.stringValue("email") : "";
		company = map.containsKey("company") ? map.stringValue("company") : "";
		dept = map.containsKey("dept") ? map.stringValue("dept") : "";
		jobTitle = map.containsKey("jobTitle") ? map.stringValue("jobTitle") : "";
		cellphone = map.containsKey("cellphone") ? map.stringValue("cellphone") : "";
		// Because a missing groupId reads as "", a loaded User never has a null groupId. Code that
		// tests for null will treat a loaded user differently from a freshly bound one.
		groupId = map.containsKey("groupId") ? map.stringValue("groupId") : "";
		language = map.containsKey("language") ? map.stringValue("language") : "";
		themeName = map.containsKey("themeName") ? map.stringValue("themeName") : "";
		defaultMenuCode = map.containsKey("defaultMenuCode") ? map.stringValue("defaultMenuCode") : "";
		lastDt = map.containsKey("lastDt") ? map.stringValue("lastDt") : "";
		changePwdDt = map.containsKey("changePwdDt") ? map.stringValue("changePwdDt") : "";
		checkAlarmDt = map.containsKey("checkAlarmDt") ? map.stringValue("checkAlarmDt") : "";
		loginFailCnt = map.containsKey("loginFailCnt") ? map.intValue("loginFailCnt") : 0;
		expandedDashboardTargetCount = map.containsKey("expandedDashboardTargetCount") ? map.intValue("expandedDashboardTargetCount") : 0;
		// The && short-circuits, so boolValue is called only when the key exists and is never
		// asked for an absent entry.
		loginLock = map.containsKey("loginLock") && map.boolValue("loginLock");
		adapterMode = map.containsKey("adapterMode") && map.boolValue("adapterMode");
		browserPush = map.containsKey("browserPush") && map.boolValue("browserPush");
		desktopPush = map.containsKey("desktopPush") && map.boolValue("desktopPush");
		soundPush = map.containsKey("soundPush") && map.boolValue("soundPush");
		emailPush = map.containsKey("emailPush") && map.boolValue("emailPush");
		normalSound = map.containsKey("normalSound") && map.boolValue("normalSound");
		warningSound = map.containsKey("warningSound") && map.boolValue("warningSound");
		fatalSound = map.containsKey("fatalSound") && map.boolValue("fatalSound");
		return this;
	}
}
