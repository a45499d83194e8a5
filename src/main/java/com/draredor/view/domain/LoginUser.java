/*
 * Carries the state of one signed-in user: identity, client address, group, roles, preferences,
 * login flags and theme, and is Serializable so it can be written by Java serialization. The group
 * drives admin status and permission checks, and the roles list and preferences map answer
 * lookups. Roles and preferences start null, so setRoles and setPreferences must run before
 * hasRole, getPreference or addPreference are called.
 */
package com.draredor.view.domain;

import com.draredor.view.util.StringUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class LoginUser implements Serializable {

    private static final long serialVersionUID = -507838803698229735L;
    private String id;
    private String clientIp;
    private String name;
    private Group group;
    private String language;
    private String browser;
    private List<String> roles;
    private Map<String, String> preferences;
    private boolean realLogIn;
    private boolean urlLogin;
    private boolean logoutedByUser;
    private String userType;
    /**
     * Set from the system clock in the constructor; this class has no setter for it, so it marks
     * when the object was built.
     */
    private long lastDt;
    private String sessionId;
    private String themeName;

    private int expandedDashboardTargetCount;
    
    public LoginUser() {
        lastDt = System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {

        this.group = group;
    }

    /**
     * Compares the group id with "admin"; the group must be set first, since a null group throws
     * NullPointerException here.
     */
    public boolean isAdmin() {

        return "admin".equals(group.getId());
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    /**
     * Scans the roles list in order and returns on the first match; roles must be set and role
     * non-null, or a NullPointerException is thrown.
     */
    public boolean hasRole(String role) {

        for (String each : getRoles()) {
            if (role.equals(each)) {
                return true;
            }
        }
        return false;
    }

    public Map<String, String> getPreferences() {
        return preferences;
    }

    public String getPreference(String attr) {
        return preferences.get(attr);
    }

    public boolean hasPreference(String attr) {
        // Unlike getPreference this tolerates a null map, and a key whose value
        // StringUtils.isEmpty accepts counts as absent.
        return preferences != null && preferences.containsKey(attr) && !StringUtils.isEmpty(getPreference(attr));
    }

    public void setPreferences(Map<String, String> preperences) {
        this.preferences = preperences;
    }
    
    /**
     * Writes into the map given to setPreferences, so the caller holding that map sees the change;
     * the map must be set first.
     */
    public void addPreference(String key, String value) {
        preferences.put(key, value);
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public boolean isRealLogIn() {
        return realLogIn;
    }

    public void setRealLogIn(boolean realLogIn) {
        this.realLogIn = realLogIn;
    }

    public boolean isUrlLogin() {
        return urlLogin;
    }

    public void setUrlLogin(boolean urlLogin) {
        this.urlLogin = urlLogin;
    }

    public boolean islogoutedByUser() {
        return logoutedByUser;
    }

    public void setLogoutedByUser(boolean logoutedByUser) {
        this.logoutedByUser = logoutedByUser;
    }

    public boolean externalUser() {
        return "E".equals(userType);
    }

    public long getLastDt() {
        return lastDt;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    /**
     * Returns false without a group or an id, or when the group's authority map has no entry for
     * type. The short is boxed to a Short for the lookup, so the map's keys must be Short, and the
     * stored value is cast to Boolean; for example, type 2 with an entry 2 → true returns true.
     */
    public boolean checkPermission(short type){
        if( group == null || getId() == null ) return false;
        else if( !group.getFunctionalAuthority().containsKey(type) ) return false;
        return (Boolean) group.getFunctionalAuthority().get(type);
    }

    public int getExpandedDashboardTargetCount() {
        return expandedDashboardTargetCount;
    }

    public void setExpandedDashboardTargetCount(int expandedDashboardTargetCount) {
        this.expandedDashboardTargetCount = expandedDashboardTargetCount;
    }
}
