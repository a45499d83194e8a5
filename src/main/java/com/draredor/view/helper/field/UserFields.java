/*
 * Declares thirty-three string keys for user data, each equal to its constant name, covering
 * account and contact details, login tracking, default menu, display and notification settings.
 * Like MenuFields and unlike GroupFields, it builds no names vector.
 */
package com.draredor.view.helper.field;

public class UserFields {
    public static final String id = "id";
    public static final String groupId = "groupId";
    public static final String password = "password";
    public static final String name = "name";
    public static final String email = "email";
    public static final String company = "company";
    public static final String dept = "dept";
    public static final String jobTitle = "jobTitle";
    public static final String phone = "phone";
    public static final String cellphone = "cellphone";
    /**
     * The keys from lastIp to loginLock form the login group: last-access keys, two counters and a
     * lock key.
     */
    public static final String lastIp = "lastIp";
    public static final String lastDt = "lastDt";
    public static final String lastTm = "lastTm";
    public static final String loginCnt = "loginCnt";
    public static final String loginFailCnt = "loginFailCnt";
    public static final String loginLock = "loginLock";
    /**
     * The default menu is addressed by three keys, one each for its id, name and code.
     */
    public static final String defaultMenuId = "defaultMenuId";
    public static final String defaultMenuName = "defaultMenuName";
    public static final String defaultMenuCode = "defaultMenuCode";
    public static final String userType = "userType";
    public static final String language = "language";
    public static final String changePwdDt = "changePwdDt";
    public static final String checkAlarmDt = "checkAlarmDt";
    public static final String themeName = "themeName";
    /**
     * Three push switches and three level-named sound keys form one group; emailPush is declared
     * apart from them, after expandedDashboardTargetCount.
     */
    public static final String browserPush = "browserPush";
    public static final String desktopPush = "desktopPush";
    public static final String soundPush = "soundPush";
    public static final String normalSound = "normalSound";
    public static final String warningSound = "warningSound";
    public static final String fatalSound = "fatalSound";
    public static final String expandedDashboardTargetCount = "expandedDashboardTargetCount";
    public static final String emailPush = "emailPush";
    public static final String adapterMode = "adapterMode";
}
