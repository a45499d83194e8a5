/*
 * Maps request path suffixes to the English text recorded for a user operation. Each constant
 * stores a suffix and its text, and both are fixed at construction and never change. getLog takes
 * a request path and walks the constants in declaration order. It returns the text of the first
 * constant whose suffix the path ends with, or null when none does. Because matching is by suffix
 * and the first match wins, the order of the constants decides which text a path gets whenever one
 * suffix ends another.
 */
package com.draredor.view.enums;

/**
 * Maps a request URL to a human-readable description of the operation for the user operation log.
 */
public enum UserOperationLog {
    /**
     * Suffixes are matched exactly and case-sensitively by endsWith, so each entry must spell the
     * path as the request carries it; for example "/xview/profile/API/set" would not match this
     * constant.
     */
    CALLTREE_API_UPDATE("/xview/profile/api/set", "add/modify call-tree api"),
    CALLTREE_API_REMOVE("/xview/profile/api/remove", "remove call-tree api"),

    /**
     * This path begins with the DOMAIN_UPDATE suffix but does not end with it, so
     * "/domain/update/cacheLimit" matches only this constant while "/domain/update" matches only
     * DOMAIN_UPDATE; declaration order does not matter for this pair.
     */
    REALTIME_XVIEW_CHART("/domain/update/cacheLimit", "configure realtime x-view"),

    DDOS_UPDATE("/responseRule/ddos/save", "add/modify IP connection limitation"),
    DDOS_REMOVE("/responseRule/ddos/remove", "remove IP connection limitation"),

    PLC_UPDATE("/responseRule/plc/set/v2", "add/modify plc config"),
    PLC_REMOVE("/responseRule/plc/remove/v2", "remove plc config"),

    ACTIVE_SERVICE_RANGE_SETTING("/activeService/range/save", "modify Active Service elapsed range "),
    RESPONSE_RULE_SETTING("/responseRule/property/save", "modify the bad response time"),
    RESPONSE_RULE_DETAIL_ADD("/responseRule/save", "add a bad response time detail setting"),
    RESPONSE_RULE_DETAIL_MODIFY("/responseRule/update", "modify a bad response time detail setting"),
    RESPONSE_RULE_DETAIL_REMOVE("/responseRule/remove", "remove a bad response time detail setting"),

    ERROR_EVENT_UPDATE("/eventRule/error/save", "modify error event rules"),
    ERROR_EVENT_TARGET_UPDATE("/eventRule/error/target/save", "add/modify event-specific error event rules"),
    ERROR_EVENT_TARGET_REMOVE("/eventRule/error/target/delete", "remove event-specific error event rules"),

    METRIC_EVENT_UPDATE("/eventRule/metric/save","add/modify metric event rules"),
    METRIC_EVENT_REMOVE("/eventRule/metric/delete", "remove metric event rules"),

    METRIC_EVENT_TARGET_UPDATE("/eventRule/metric/target/save","add/modify target-specific metrics event rules"),
    METRIC_EVENT_TARGET_REMOVE("/eventRule/metric/target/delete", "remove target-specific metrics event rules"),

    EXTENSION_ADD("/extension/add", "add extension config"),
    EXTENSION_REMOVE("/extension/remove", "remove extension config"),

    DBPLAN_UPDATE("/dbplan/info/save", "add/modify db execution plan related"),
    DBPLAN_REMOVE("/dbplan/info/remove", "remove the db execution plan"),

    EVENT_MAIN_NOTIFICATION("/serverInfo/event/email/set", "set event mail notification"),
    NOTICE_ADD("/eventRule/notify/notice/add", "add Announcements"),
    NOTICE_MODIFY("/eventRule/notify/notice/update", "modify Announcements"),
    NOTICE_REMOVE("/eventRule/notify/notice/remove", "remove Announcements"),

    NOTIFICATION_SETTING("/eventRule/notify/options/save", "Modify alert window options"),

    APPLICATION_HISTORY_UPDATE("/deploydata/modifieddir/save", "add/modify source code change history"),
    APPLICATION_HISTORY_REMOVE("/deploydata/modifieddir/remove", "remove source code change history"),

    AUTO_STACKTRACE_DOMAIN_UPDATE("/dynamicProfile/autoStacktrace/domain/save", "add/modify Automated Stack Traces for Domain"),
    AUTO_STACKTRACE_DOMAIN_REMOVE("/dynamicProfile/autoStacktrace/domain/remove", "remove Automated Stack Traces for Domain"),

    AUTO_STACKTRACE_INSTANCE_UPDATE("/dynamicProfile/autoStacktrace/save", "add/modify Automated Stack Traces for Instance"),
    AUTO_STACKTRACE_INSTANCE_REMOVE("/dynamicProfile/autoStacktrace/remove", "remove Automated Stack Traces for Instance"),

    DB_BACKUP_CANCEL("/mng/dataserver/backup/cancel", "cancel backup and recovery"),
    DB_BACKUP_REMOVE("/mng/dataserver/backup/delete", "remove backup and recovery"),
    DB_BACKUP_REQUEST("/mng/dataserver/backup/request", "start backup and recovery"),
    DB_BACKUP_OPTION_SETTING("/mng/dataserver/backup/options/set", "configure backup and recovery options"),

    DB_BACKUP_PROFILE_LIMIT_ADD("/profile/domain/profileLimit/add", "add profile store limitation"),
    DB_BACKUP_PROFILE_LIMIT_UPDATE("/profile/domain/profileLimit/update", "modify profile store limitation"),
    DB_BACKUP_PROFILE_LIMIT_REMOVE("/profile/domain/profileLimit/remove", "remove profile store limitation"),

    SERVER_UPGRADE("/file/upload/server", "start to upgrade Views and Data Server"),

    MUST_GET_SETTING("/job/add", "start to create a Must get file"),

    MEMORY_AND_COLLECTION_SETTING("/dynamicProfile/collection/save", "set memory (collection)"),

    LOGO_UPLOAD("/logo/upload", "upload logo image"),
    LOGO_UPDATE("/logo/set", "change logo image"),

    LICENSE_APPEND("/license/save", "add a license key"),
    LICENSE_REMOVE("/license/remove", "remove a license key"),

    COLLECT_SQL_PARAMETER("/domain/sqlParamLimit/save", "modify sql parameter collecting config"),

    JMX_SETTING_UPDATE("/dynamicProfile/jmx/save", "update jmx setting"),

    /**
     * One path serves adding, modifying and deleting, so the recorded text cannot tell which of
     * the three took place; the same holds for the other entries whose text lists several
     * operations.
     */
    USERID_AND_GUID_PROFILE("/profile/calltree/set", "add/modify/delete user ID and guid profile"),

    DYNAMIC_METHOD_PROFILE("/profile/calltree/set/method", "add/modify/delete dynamic method profile"),

    FRONT_END_RETURN_URL("/frontEnd/returl/set", "configure the front-end response url"),
    FRONT_END_MONITOR_URL_UPDATE("/frontEnd/monitorurl/set", "add/modify front-end config"),
    FRONT_END_MONITOR_URL_REMOVE("/frontEnd/monitorurl/remove", "remove front-end config"),

    APPLICATION_STARTING_POINT("/profile/service/starting/set", "add/remove/modify application starting point"),
    APPLICATION_STARTING_POINT_NAMING_RULE("/profile/service/starting/naming/set", "modify the application starting point naming rule"),
    APPLICATION_NAME_UPDATE("/profile/service/naming/url/set", "uppdate application(url) name"),
    APPLICATION_NAME_REMOVE("/profile/service/naming/url/remove", "remove application(url) name"),

    EXTERNAL_CALL("/profile/externalcall/starting/set", "add/remove/modify external-call"),
    EXTERNAL_CALL_NAMING_RULE("/profile/externalcall/naming/rule/set", "modify the external-call naming rule"),

    DOMAIN_SAVE("/domain/save", "add a domain"),
    DOMAIN_UPDATE("/domain/update", "modify a domain"),

    DOMAIN_GROUP_USAGE("/domain/groups/status/usage", "activate domain group"),
    DOMAIN_GROUP_SET("/domain/groups/nodes/set", "add/remove/modify domain group"),

    BUSINESS_SAVE("/biz/group/treeSave", "add/remove/modify business"),

    INSTANCE_APPLY_PENDING("/agent/apply/pending", "apply pending Agent options"),
    INSTANCE_NAMING_RULE("/domain/update/instance/namingrule", "change the instance naming rule"),
    INSTANCE_CHANGE_ORDER("/agent/orders", "change the order of instances"),
    INSTANCE_STOPPER_REMOVE("/agent/names/remove", "remove suspended instances"),

    AGENT_OPTION_SAVE("/agent/config/table/save", "modify agent advanced options"),
    AGENT_OPTION_COPY("/agent/config/table/save/multi", "copy agent advanced options"),
    AGENT_SETTING_COPY("/agent/setting/copy", "copy agent config includeing advanced options"),
    AGENT_UPGRADE("/agent/upgrade/upload", "upgrade agent"),

    /**
     * The path "/login/user/save" also ends with "/user/save", the USER_SAVE suffix. Since getLog
     * returns on the first match, this constant must stay above USER_SAVE. Then "/login/user/save"
     * yields the sign-up text, while "/user/save" fails this suffix and falls through to
     * USER_SAVE. Swapping the two would log every sign-up as adding a user account.
     */
    LOGIN_REQUEST_SIGN_UP("/login/user/save", "sign up (JENNIFER user account)"),
    USER_SAVE("/user/save", "add a user account"),
    USER_MODIFY("/user/modify", "modify a user account"),
    USER_REMOVE("/user/remove", "remove a user account"),
    USER_ACCOUNT_POLICY("/user/loginuser/policy/save", "change Login Policy"),
    USER_PASSWORD_POLICY("/user/password/policy/save", "change Password Policy"),

    USER_GROUP_SAVE("/group/save", "add/modify user groups"),
    USER_GROUP_REMOVE("/group/remove", "remove a user group"),

    LOGIN_BAN("/login/ban", "ban connected user"),
    LOGIN_CREATE_ADMINISTRATOR("/login/user/setup", "create a super user account"),
    /**
     * The semicolon ends the constant list; a new path needs only a new constant, placed above any
     * existing constant whose suffix the new path also ends with.
     */
    LOGIN_CHANGE_PASSWORD("/user/modify/password", "change user password");

    /**
     * Holds a path suffix, not a full URL. It is compared with endsWith, so any prefix such as a
     * context path still matches.
     */
    private final String url;
    /**
     * Text returned by getLog for a matching path; it is read only there and is never null for the
     * constants declared above, since each passes a string literal.
     */
    private final String log;

    /**
     * Enum constructors are implicitly private, so the only instances are the constants above; the
     * arguments are stored without checks.
     */
    UserOperationLog(String url, String log) {
        this.url = url;
        this.log = log;
    }

    /**
     * Scans the constants in declaration order and returns the description of the first whose url
     * ends the given string. It returns null when nothing matches. A null url throws
     * NullPointerException. Because the first match wins, keep a more specific suffix above any
     * shorter suffix it also ends with.
     */
    public static String getLog(String url) {
        // values() builds a new array on each call, so every lookup allocates one and then tests
        // the constants one by one; a path matching nothing costs a test against every constant.
        for (UserOperationLog data : UserOperationLog.values()) {
            // A query string or trailing slash defeats the match. For example, "/user/save?x=1"
            // and "/user/save/" both return null. Any longer path ending in a suffix still
            // matches, so "/a/user/save" gives the USER_SAVE text.
            if (url.endsWith(data.url)) {
                // Returns at once, so later constants whose suffix the path also ends with are
                // never examined.
                return data.log;
            }
        }
        // Reached only when no suffix matched, for example for "/user/list", so callers must be
        // ready to receive null here.
        return null;
    }
}
