/*
 * Seeds and upgrades stored view-server defaults. settingData writes a default domain row, group
 * permission data and a default SMTP row into domain-scope property stores under scope 0, and the
 * domain and SMTP rows are written only when their store does not exist yet. The DefaultMenu table
 * lists each built-in page with its menu type, URL, the version it was registered in, and
 * per-platform entries saying whether the page is granted by default. Its static queries filter
 * that table by platform, type and version, both for listing menus and for seeding group
 * permissions. Group data in "group_v1" is built once, from the legacy "group" store or from
 * defaults; on later runs each group gains the default-granted pages registered after the stored
 * lastCheckVersion, which then advances to the current version.
 */
package com.draredor.view.dao.file;

import com.draredor.data.db.DomainScopePropertyDB;
import com.draredor.data.db.PropertyDB;
import com.draredor.view.LogUtil;
import com.draredor.view.config.ConfigValue;
import com.draredor.view.core.Perspective;
import com.draredor.view.domain.Group;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.domain.Menu;
import com.draredor.view.domain.PermissionDef;
import com.draredor.view.util.I18nManager;
import com.draredor.view.util.VersionCompare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jennifer.lang.BOOL;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.LONG_STRING;
import jennifer.lang.SHORT;
import jennifer.lang.STRING;
import jennifer.lang.TMAP;
import jennifer.lang.TypeUtil;
import jennifer.util.StringUtils;
import jennifer.version.VersionFromRunningJar;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitialData {
    /**
     * Returns the version that every version-gated menu query and the group upgrade measure
     * against. The JVM property wins whenever it is set, so a developer can pretend to run any
     * version and see which menus that version would expose. The result is null when the property
     * is unset and the running jar reports no version.
     */
    public static String getJarVersionOrJVMPropertyVersionForDevMenu() {
        // Read before the property check, so the jar lookup runs even when the property overrides
        // it.
        String versionOrNull = VersionFromRunningJar.getVersionNumberOrNull();
        String devVersionOrNull = System.getProperty("jennifer.viewserver.dev.menu.version");

        if (devVersionOrNull != null) {
            return devVersionOrNull;
        }

        return versionOrNull;
    }

    /**
     * Pairs a platform with a default-grant flag. A menu listing a Check entry for a platform is
     * shown for that platform and pre-granted to default groups. An UnCheck entry makes the menu
     * exist for that platform (getMenus returns it) but leaves it out of the default grants.
     */
    public enum PlatformInitData {
        javaCheck(Perspective.Platform.java, true),
        javaUnCheck(Perspective.Platform.java, false),
        phpCheck(Perspective.Platform.php, true),
        phpUnCheck(Perspective.Platform.php, false),
        netCheck(Perspective.Platform.net, true),
        netUnCheck(Perspective.Platform.net, false);

        private Perspective.Platform platform;
        private boolean defaultCheck;

        PlatformInitData(Perspective.Platform platform, boolean defaultCheck) {
            this.platform = platform;
            this.defaultCheck = defaultCheck;
        }

        public Perspective.Platform getPlatform() {
            return platform;
        }

        public boolean isDefaultCheck() {
            return defaultCheck;
        }
    }

    /**
     * Built-in menu table. Constructor arguments run in this order: menu type, i18n code, URL,
     * image path, register version, then the platform entries. A platform that is not listed at
     * all means the menu is absent on that platform.
     */
    public enum DefaultMenu {
        /**
         * Declaration order matters: toMenu uses ordinal() as the display order, so inserting or
         * moving a constant renumbers every later menu of every type.
         */
        realtimeAdmin(Menu.TYPE_DASHBOARD, "ui.title.realtimeAdmin", "/dashboard/realtimeAdmin", "/image/thumbnail/dashboard/SystemAdmin_600X420.png", "5.0.11", PlatformInitData.javaCheck),
        realtimeAdminPhp(Menu.TYPE_DASHBOARD, "ui.title.realtimeAdmin.php", "/dashboard/realtimeAdmin_php", "/image/thumbnail/dashboard/SystemAdmin_Resource_600X420.png", "5.0.11", PlatformInitData.phpCheck),
        realtimeAdminNet(Menu.TYPE_DASHBOARD, "ui.title.realtimeAdmin", "/dashboard/realtimeAdmin_net", "/image/thumbnail/dashboard/SystemAdmin_Resource_600X420.png", "5.0.12", PlatformInitData.netCheck),
        /**
         * A Java-only menu that is listed for Java but not granted by default, because its only
         * entry is javaUnCheck.
         */
        realtimeAdminResource(Menu.TYPE_DASHBOARD, "ui.title.realtimeAdmin.resource", "/dashboard/realtimeAdmin_resource", "/image/thumbnail/dashboard/SystemAdmin_Resource_600X420.png", "5.0.11", PlatformInitData.javaUnCheck),
        /**
         * Listed on all three platforms but granted by default on none, because every entry is an
         * UnCheck variant.
         */
        realtimeManager(Menu.TYPE_DASHBOARD, "ui.title.realtimeManager", "/dashboard/realtimeManager", "/image/thumbnail/dashboard/Manager_600X420.png", "5.0.11", PlatformInitData.javaUnCheck, PlatformInitData.phpUnCheck, PlatformInitData.netUnCheck),
        multiDomain(Menu.TYPE_DASHBOARD, "ui.title.multiDomain", "/dashboard/multiDomain", "/image/thumbnail/dashboard/Multi_Domain_600X420.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        realtimeTopology(Menu.TYPE_DASHBOARD, "ui.title.topology", "/dashboard/topology", "/image/thumbnail/dashboard/Topology_600X420.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        batchJob(Menu.TYPE_DASHBOARD, "ui.title.batchjob", "/dashboard/batchjob", "/image/thumbnail/dashboard/BatchJob_600X420.png", "5.1.0.1", PlatformInitData.javaUnCheck, PlatformInitData.netUnCheck),
        realtimeMemory(Menu.TYPE_REALTIME, "ui.title.memory", "/realtime/memory", "/image/thumbnail/realtime/Momory_94X66.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.netCheck),
        realtimeUser(Menu.TYPE_REALTIME, "ui.title.user", "/realtime/user", "/image/thumbnail/realtime/User_94X66.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        realtimeXView(Menu.TYPE_REALTIME, "ui.title.xview", "/realtime/xview", "/image/thumbnail/realtime/X_View_94X66.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        realtimeEvent(Menu.TYPE_REALTIME, "ui.title.event", "/realtime/event", "/image/thumbnail/realtime/Event_94X66.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        realtimeSystemResource(Menu.TYPE_REALTIME, "ui.title.systemResource", "/realtime/systemResource", "/image/thumbnail/realtime/SystemResource_94X66.png", "5.0.11", PlatformInitData.javaUnCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        realtimeDbsql(Menu.TYPE_REALTIME, "ui.title.dbsql", "/realtime/dbsql", "/image/thumbnail/realtime/DBSQL_94X66.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        realtimeDbConnection(Menu.TYPE_REALTIME, "ui.title.dbconnection", "/realtime/dbConnection", "/image/thumbnail/realtime/DBConnection_94X66.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        realtimeBusiness(Menu.TYPE_REALTIME, "ui.label.business", "/realtime/business", "/image/thumbnail/realtime/Business_94X66.png", "5.2.1", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        analysisXView(Menu.TYPE_ANALYSIS, "ui.title.xview", "/analysis/xview", "/image/thumbnail/analysis/XView_98X62.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        analysisService(Menu.TYPE_ANALYSIS, "ui.title.service", "/analysis/service", "/image/thumbnail/analysis/ServicePresentCondition_98X62.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        analysisPerformanceBrowser(Menu.TYPE_ANALYSIS, "ui.title.performanceBrowser", "/analysis/performanceBrowser", "/image/thumbnail/analysis/PerformanceBrowser_98X62.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        analysisApplicationHistory(Menu.TYPE_ANALYSIS, "ui.title.applicationHistory", "/analysis/applicationHistory", "/image/thumbnail/analysis/ApplicationHistory_98X62.png", "5.0.15", PlatformInitData.javaCheck, PlatformInitData.netCheck),
        analysisUserAgent(Menu.TYPE_ANALYSIS, "ui.title.userAgent", "/analysis/userAgent", "/image/thumbnail/analysis/UserBrowserOsDevice_98X62.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        analysisDbSearch(Menu.TYPE_ANALYSIS, "ui.title.dbsearch", "/analysis/dbsearch", "/image/thumbnail/analysis/DBSearch_Metrics_98X62.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        analysisEvent(Menu.TYPE_ANALYSIS, "ui.title.event", "/analysis/event", "/image/thumbnail/analysis/Event_98X62.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        analysisLoadedClasses(Menu.TYPE_ANALYSIS, "ui.title.loadedClasses", "/analysis/loadedClasses", "/image/thumbnail/analysis/LoadedClasses_98X62.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        analysisEnv(Menu.TYPE_ANALYSIS, "ui.title.env", "/analysis/env", "/image/thumbnail/analysis/SystemEnvironment_98X62.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        analysisFile(Menu.TYPE_ANALYSIS, "ui.title.file", "/analysis/file", "/image/thumbnail/analysis/File_98X62.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        analysisSocket(Menu.TYPE_ANALYSIS, "ui.title.socket", "/analysis/socket", "/image/thumbnail/analysis/Socket_98X62.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        analysisThread(Menu.TYPE_ANALYSIS, "ui.title.thread", "/analysis/thread", "/image/thumbnail/analysis/ThreadList_98X62.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        analysisMethodStacktrace(Menu.TYPE_ANALYSIS, "ui.title.methodStacktrace", "/analysis/methodStacktrace", "/image/thumbnail/analysis/LoadedClasses_98X62.png", "5.0.11", PlatformInitData.javaCheck),
        analysisCrud(Menu.TYPE_ANALYSIS, "ui.title.crud", "/analysis/crud", "/image/thumbnail/analysis/CRUD_98X62.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        analysisCollection(Menu.TYPE_ANALYSIS, "ui.title.collection", "/analysis/collection", "/image/thumbnail/analysis/Collection_98X62.png", "5.0.11", PlatformInitData.javaCheck),
        analysisSearchclass(Menu.TYPE_ANALYSIS, "ui.title.searchClass", "/analysis/searchclass", "/image/thumbnail/analysis/ServiceDump_98X62.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.netCheck),
        analysisJarcheck(Menu.TYPE_ANALYSIS, "ui.title.jarcheck", "/analysis/jarcheck", "/image/thumbnail/analysis/ClassJARSearch_98X62.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.netCheck),
        analysisModifyfile(Menu.TYPE_ANALYSIS, "ui.title.modifyFile", "/analysis/modifyfile", "/image/thumbnail/analysis/ServiceDump_98X62.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        analysisServicedump(Menu.TYPE_ANALYSIS, "ui.title.servicedump", "/analysis/servicedump", "/image/thumbnail/analysis/ServiceDump_98X62.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        statisticsDailySystem(Menu.TYPE_STATISTICS, "ui.title.dailySystem", "/statistics/dailySystem", "/image/thumbnail/statistics/DailySystemPerformance_98X62.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        statisticsDailyBusiness(Menu.TYPE_STATISTICS, "ui.title.dailyBusiness", "/statistics/dailyBusiness", "/image/thumbnail/statistics/DailyBusinessPerformance_98X62.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        statisticsMonthlySystem(Menu.TYPE_STATISTICS, "ui.title.monthlySystem", "/statistics/monthlySystem", "/image/thumbnail/statistics/DailySystemPerformance_98X62.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        statisticsMonthlyBusiness(Menu.TYPE_STATISTICS, "ui.title.monthlyBusiness", "/statistics/monthlyBusiness", "/image/thumbnail/statistics/DailySystemPerformance_98X62.png", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        statisticsPeriodSystem(Menu.TYPE_STATISTICS, "ui.title.periodSystem", "/statistics/periodSystem", "/image/thumbnail/statistics/DailySystemPerformance_98X62.png", "5.0.14", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        statisticsPeriodBusiness(Menu.TYPE_STATISTICS, "ui.title.periodBusiness", "/statistics/periodBusiness", "/image/thumbnail/statistics/DailySystemPerformance_98X62.png", "5.0.14", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        /**
         * The report and user-defined entries carry an empty image path. Group seeding does not
         * grant them through the URL lists; it grants them through the per-platform boolean maps
         * instead.
         */
        report(Menu.TYPE_REPORT, "ui.label.report", "/report", "", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        userDefine(Menu.TYPE_USERDEFINE, "ui.label.userdefineddashboard", "/userdefine", "", "5.0.11", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        /**
         * For management entries the image slot holds a grouping word ("target", "user",
         * "monitoring", "jennifer", "profile", "extension", "rule") rather than an image path.
         */
        managementDomain(Menu.TYPE_MANAGEMENT, "ui.label.domain.mng", "/mng/domainName", "target", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementDomainGroup(Menu.TYPE_MANAGEMENT, "ui.label.domainGroup", "/mng/domainGroup", "target", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementBusiness(Menu.TYPE_MANAGEMENT, "ui.label.business.group", "/mng/bizGroup", "target", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementInstance(Menu.TYPE_MANAGEMENT, "ui.label.agent.mng", "/mng/agentName", "target", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementAgentConfig(Menu.TYPE_MANAGEMENT, "ui.label.agent.config", "/mng/agentConfig", "target", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementCopySettings(Menu.TYPE_MANAGEMENT, "ui.label.agent.setting.copy", "/mng/copySettings", "target", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementAgentUpgrade(Menu.TYPE_MANAGEMENT, "ui.label.agent.upgrade", "/mng/agentUpgrade", "target", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementUser(Menu.TYPE_MANAGEMENT, "ui.label.user.mng", "/mng/user", "user", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementLoginUser(Menu.TYPE_MANAGEMENT, "ui.label.loginUsers", "/mng/loginUsers", "user", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementLoginPolicy(Menu.TYPE_MANAGEMENT, "ui.label.manageLoginUsers", "/mng/manageLoginUsers", "user", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementPasswordPolicy(Menu.TYPE_MANAGEMENT, "ui.label.passwordPolicy", "/mng/passwordPolicy", "user", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementGroup(Menu.TYPE_MANAGEMENT, "ui.label.group", "/mng/group", "user", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementApplicationPoint(Menu.TYPE_MANAGEMENT, "ui.label.serviceStartingPoint", "/mng/serviceStartingPoint", "monitoring", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.netCheck),
        managementApplicationName(Menu.TYPE_MANAGEMENT, "ui.label.serviceStartingPointName", "/mng/serviceStartingPointName", "monitoring", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementExternalCall(Menu.TYPE_MANAGEMENT, "ui.label.externalCall.mng", "/mng/externalCall", "monitoring", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementFrontMonitor(Menu.TYPE_MANAGEMENT, "ui.label.frontMonitor", "/mng/frontmonitor", "monitoring", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        /**
         * Two management entries share the /mng/profile page and differ only in the type query
         * parameter. The full string, query included, serves as both the URL and the Menu key.
         */
        managementUserId(Menu.TYPE_MANAGEMENT, "ui.label.profileUserID", "/mng/profile?type=4", "monitoring", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementGUID(Menu.TYPE_MANAGEMENT, "ui.label.guid", "/mng/profile?type=3", "monitoring", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementJMX(Menu.TYPE_MANAGEMENT, "ui.label.jmxSetting", "/mng/jmxSetting", "monitoring", "5.2.2", PlatformInitData.javaCheck),
        managementSQLParameter(Menu.TYPE_MANAGEMENT, "ui.label.sqlParamCollection", "/mng/sqlParamLimit", "monitoring", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementLicense(Menu.TYPE_MANAGEMENT, "ui.label.product.license", "/mng/license", "jennifer", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementLogo(Menu.TYPE_MANAGEMENT, "ui.label.logoSetting", "/mng/logo", "jennifer", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementJenniferDB(Menu.TYPE_MANAGEMENT, "ui.label.product.db", "/mng/backup", "jennifer", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementJenniferReport(Menu.TYPE_MANAGEMENT, "ui.label.product.report", "/mng/dataserver", "jennifer", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementJenniferUpgrade(Menu.TYPE_MANAGEMENT, "ui.label.serverUpload", "/mng/serverUpgrade", "jennifer", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementLogWatcher(Menu.TYPE_MANAGEMENT, "ui.label.logWatcher", "/mng/logWatcher", "jennifer", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementMethodProfile(Menu.TYPE_MANAGEMENT, "ui.label.methodProfileFullName", "/mng/profileMethod", "profile", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementMemory(Menu.TYPE_MANAGEMENT, "ui.label.profile.dynamicEtc", "/mng/dynamicProfileEtc", "profile", "5.2.2", PlatformInitData.javaCheck),
        managementAutoStacktrace(Menu.TYPE_MANAGEMENT, "ui.label.autoStacktrace", "/mng/autoStacktrace", "profile", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementApplicationHistory(Menu.TYPE_MANAGEMENT, "ui.title.applicationHistory", "/mng/applicationHistory", "profile", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.netCheck),
        managementNotification(Menu.TYPE_MANAGEMENT, "ui.label.alarmWindow", "/mng/notifySetting", "extension", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementNotice(Menu.TYPE_MANAGEMENT, "ui.label.notice", "/mng/noticeSetting", "extension", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementSMTP(Menu.TYPE_MANAGEMENT, "ui.label.smtpSetting", "/mng/smtpSetting", "extension", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementEventMailAlarm(Menu.TYPE_MANAGEMENT, "ui.label.eventEmailAlarm", "/mng/eventEmail", "extension", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementDBPlanInfo(Menu.TYPE_MANAGEMENT, "ui.label.dbplan", "/mng/dbplan", "extension", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        /**
         * This is the only management entry registered at 5.2.3. It is therefore the one that an
         * upgrade from a group_v1 last checked at 5.2.2 would add to every group.
         */
        managementExtension(Menu.TYPE_MANAGEMENT, "ui.label.adapterAndPlugin", "/mng/extension", "extension", "5.2.3", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementEventRule(Menu.TYPE_MANAGEMENT, "ui.label.rule.event", "/mng/eventRule", "rule", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementResponseRule(Menu.TYPE_MANAGEMENT, "ui.label.rule.responsetime.config", "/mng/responseRule", "rule", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementActiveServiceRange(Menu.TYPE_MANAGEMENT, "ui.label.responseRange", "/mng/responseRange", "rule", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementPLC(Menu.TYPE_MANAGEMENT, "ui.en.plc", "/mng/plcSettingV2", "rule", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementDDOS(Menu.TYPE_MANAGEMENT, "ui.label.sameIpConnectionLimit", "/mng/ddos", "rule", "5.2.2", PlatformInitData.javaCheck),
        managementRealtimeXView(Menu.TYPE_MANAGEMENT, "ui.label.realtimeXview", "/mng/cacheLimit", "rule", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck),
        managementCalltree(Menu.TYPE_MANAGEMENT, "ui.label.apiSetting", "/mng/api", "rule", "5.2.2", PlatformInitData.javaCheck, PlatformInitData.phpCheck, PlatformInitData.netCheck);

        private String menuType;
        private String i18nCode; //properties 번역 코드
        /**
         * Version string compared through VersionCompare to decide whether the running version
         * already includes this menu, and whether the menu is newer than a group's last check.
         */
        private String registerVersion;
        private String url;
        private String imgUrl;
        /**
         * Varargs array kept as given. A platform appearing in two entries, for example both Check
         * and UnCheck, would be matched once per entry by the static queries.
         */
        private PlatformInitData[] platformInitDatas;

        DefaultMenu(String menuType, String i18nCode, String url, String imgUrl, String registerVersion, PlatformInitData... platformInitDatas) {
            this.menuType = menuType;
            this.i18nCode = i18nCode;
            this.url = url;
            this.imgUrl = imgUrl;
            this.registerVersion = registerVersion;
            this.platformInitDatas = platformInitDatas;
        }

        public String getMenuType() {
            return menuType;
        }

        public String getI18nCode() {
            return i18nCode;
        }

        public String getUrl() {
            return url;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getRegisterVersion() {
            return registerVersion;
        }

        /**
         * Mutates the shared enum constant, so the new version applies for the whole JVM to every
         * later query that reads it.
         */
        public void setRegisterVersion(String registerVersion) {
            this.registerVersion = registerVersion;
        }

        /**
         * Collects the distinct platform names from the entries. Because a HashSet is used, the
         * returned array has no duplicates and no guaranteed order.
         */
        public String[] getPlatforms() {
            Set<String> platformSet = new HashSet<String>();
            for (PlatformInitData support : platformInitDatas) {
                platformSet.add(support.getPlatform().toString());
            }

            return platformSet.toArray(new String[0]);
        }

        /**
         * True only when some entry for the named platform also carries the default-grant flag.
         * The match is on the platform's toString, so the caller must pass that exact string.
         */
        public boolean isCheck(String platform) {
            for (PlatformInitData support : platformInitDatas) {
                if (support.platform.toString().equals(platform) && support.defaultCheck) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Builds a fresh Menu view of this constant. The URL doubles as the menu key, the enum
         * ordinal becomes the order, and defaultMenu is set to 1 to mark it as built in.
         */
        public Menu toMenu() {
            Menu menu = new Menu();
            menu.setType(getMenuType());
            menu.setI18code(getI18nCode());
            menu.setUrl(getUrl());
            menu.setImageUrl(getImgUrl());
            menu.setOrder(ordinal());
            menu.setDefaultMenu((byte) 1);
            menu.setPlatforms(getPlatforms());
            menu.setKey(getUrl());
            return menu;
        }

        /**
         * Collects the URLs of menus of the given type that are granted by default on the platform
         * and whose register version is at or below currentVersion. For example, with php,
         * TMAP-free dashboard type and a current version of 5.0.12 or higher, the result is the
         * realtimeAdmin_php, multiDomain and topology URLs. realtimeManager is left out because it
         * is phpUnCheck. Results go through a set, so their order is not defined.
         */
        public static String[] getDefaultCheckMenusByPlatformAndVersion(Perspective.Platform platform, String menuType, String currentVersion) {
            Set<String> pageSet = new HashSet<String>();
            for (DefaultMenu menu : DefaultMenu.values()) {
                if (menu.menuType.equals(menuType)) {
                    for (PlatformInitData support : menu.platformInitDatas) {
                        if (support.isDefaultCheck() && support.getPlatform() == platform) {
                            // currentVersion comes first, so the test passes when the running
                            // version ranks at or above the menu's register version.
                            if (VersionCompare.compare(currentVersion, menu.getRegisterVersion()) >= 0) {
                                pageSet.add(menu.url);
                            }
                        }
                    }
                }
            }
            return pageSet.toArray(new String[]{});
        }

        /**
         * Convenience overload that measures against the jar or dev-property version.
         */
        public static List<Menu> getMenus(Perspective.Platform platform, String menuType) {
            String nowVersion = InitialData.getJarVersionOrJVMPropertyVersionForDevMenu();
            return getMenus(platform, menuType, nowVersion);
        }

        /**
         * Unlike the default-check query, this ignores the default-grant flag, so UnCheck menus
         * are returned too. Results keep enum order in a list. Each call to toMenu creates a new
         * Menu object, so callers may modify what they get back.
         */
        public static List<Menu> getMenus(Perspective.Platform platform, String menuType, String version) {
            List<Menu> list = new ArrayList<Menu>();
            for (DefaultMenu menu : DefaultMenu.values()) {
                if (menu.menuType.equals(menuType)) {
                    for (PlatformInitData support : menu.platformInitDatas) {
                        if (support.getPlatform() == platform) {
                            if (VersionCompare.compare(version, menu.getRegisterVersion()) >= 0) {
                                list.add(menu.toMenu());
                            }
                        }
                    }
                }
            }
            return list;
        }

        /**
         * Finds default-granted menus that became available since the last check. The register
         * version must rank strictly above lastCheckVersion and at or below nowVersion. For
         * example, with lastCheckVersion 5.2.1 and nowVersion 5.2.3, managementExtension (5.2.3)
         * qualifies. realtimeBusiness (5.2.1) does not, because it is not above 5.2.1. A menu
         * registered after nowVersion stays out until the running version reaches it.
         */
        public static String[] getAddMenusCheckByVersion(Perspective.Platform platform, String menuType, String lastCheckVersion, String nowVersion) {
            Set<String> pageSet = new HashSet<String>();
            for (DefaultMenu menu : DefaultMenu.values()) {
                if (menu.menuType.equals(menuType)) {
                    for (PlatformInitData support : menu.platformInitDatas) {
                        if (support.isDefaultCheck() && support.getPlatform() == platform) {
                            if (VersionCompare.compare(menu.getRegisterVersion(), lastCheckVersion) > 0) {
                                if (VersionCompare.compare(nowVersion, menu.getRegisterVersion()) >= 0) {
                                    pageSet.add(menu.url);
                                }
                            }
                        }
                    }
                }
            }
            return pageSet.toArray(new String[]{});
        }

        /**
         * Returns the localized name of the first menu whose URL matches exactly. When I18nManager
         * yields nothing usable, it falls back to the raw i18n code. It returns an empty string
         * when no menu has that URL. Several menus reuse an i18n code (for example
         * ui.title.xview), so the URL is what tells them apart.
         */
        public static String findName(LoginUser user, String url) {
            for (DefaultMenu menu : DefaultMenu.values()) {
                if (menu.getUrl().equals(url) && StringUtils.isNotNone(menu.getI18nCode())) {
                    String name = I18nManager.get(user, menu.getI18nCode());
                    if (StringUtils.isNotNone(name)) return name;
                    else return menu.getI18nCode();
                }
            }
            return "";
        }
    }

    /**
     * Default state of each functional permission, keyed by the PermissionDef short. Groups store
     * this as a map from key to granted flag.
     */
    public enum DefaultFunctionalAuthority {
        /**
         * Thread control is one of the two authorities withheld by default. The other is shared
         * custom dashboards; every other authority is granted.
         */
        THREAD_CONTROL(PermissionDef.THREAD_CONTROL, false),
        GC(PermissionDef.GC, true),
        ACTIVE_SERVICE_DUMP(PermissionDef.ACTIVE_SERVICE_DUMP, true),
        DISASSEMBLE_CODE(PermissionDef.DISASSEMBLE_CODE, true),
        SQL_BIND_VARIABLE(PermissionDef.SQL_BIND_VARIABLE, true),
        SHARED_CUSTOM_DASHBOARD(PermissionDef.SHARED_CUSTOM_DASHBOARD, false),
        SHOW_DEPLOY_IN_XVIEW(PermissionDef.SHOW_DEPLOY_IN_XVIEW, true)
        ;

        private short key;
        private boolean authority;

        DefaultFunctionalAuthority(short key, boolean authority) {
            this.key = key;
            this.authority = authority;
        }

        public short getKey() {
            return key;
        }

        /**
         * Enum fields are shared per constant, so these setters change the key or default for the
         * whole JVM, including later group seeding and migration.
         */
        public void setKey(short key) {
            this.key = key;
        }

        public boolean isAuthority() {
            return authority;
        }

        public void setAuthority(boolean authority) {
            this.authority = authority;
        }
    }

    /**
     * Only one default group exists, admin, which gets its id and name from here when group_v1 is
     * first built.
     */
    private enum DefaultGroup {
        admin("admin", "admin", "{}");

        private String id;
        private String name;
        private String target;

        DefaultGroup(String id, String name, String target) {
            this.id = id;
            this.name = name;
            this.target = target;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTarget() {
            return target;
        }
    }

    /**
     * Default collector domain row. Its sid 1000 is both the row key in mng_domain and the key in
     * the admin group's target JSON.
     */
    private enum DefaultDomain {
        defaultDomain((short) 1000, "Main", "Main", "127.0.0.1", 5000);

        private short sid;
        private String shortName;
        private String longName;
        private String ip;
        private int port;

        DefaultDomain(short sid, String shortName, String longName, String ip, int port) {
            this.sid = sid;
            this.shortName = shortName;
            this.longName = longName;
            this.ip = ip;
            this.port = port;
        }

        public short getSid() {
            return sid;
        }

        public String getShortName() {
            return shortName;
        }

        public String getLongName() {
            return longName;
        }

        public String getIp() {
            return ip;
        }

        public int getPort() {
            return port;
        }
    }

    /**
     * Runs the three seeding steps in sequence. Each one is self-contained and checks its own
     * store.
     */
    public static void settingData() {
        settingDomain();
        settingGroupData();
        settingSmtpData();
    }

    /**
     * Fills the group_v1 DB: migrates the legacy group DB if present, otherwise creates the default groups.
     * If group_v1 already exists, menus registered after its last checked version are added to every group.
     */
    private static void settingGroupData() {
        // Captured once, so every comparison in this run and the stored lastCheckVersion use the
        // same value.
        String nowVersion = getJarVersionOrJVMPropertyVersionForDevMenu();

        // group_v1 missing means first run under this format: build it either by migrating legacy
        // data or from defaults. If it exists, only the incremental menu upgrade runs.
        if (!DomainScopePropertyDB.getInstance((short) 0, "group_v1").exists()) {
//            2. group 디비에 존재하면, 해당 정보를 가지고 아래 내용을 채워서 group_v1에 insert
//            group에서 권한이 담긴 키값을 가져와서, 기능 권한 관련 default value 값들과 비교하여 적절히 셋팅 후 group_v1에 insert
            PropertyDB groupDB = DomainScopePropertyDB.getInstance((short) 0, "group");
            // Legacy migration path. Each stored group is decoded, its old permission array is
            // translated into functional-authority flags, and the group is re-encoded under the
            // same id.
            if (groupDB.exists()) {
                // group DB 에 data가 존재해서 -> group_v1 안에 저장
                TMAP tmap = new TMAP();
                // Loads the whole legacy store at once; values are serialized group maps keyed by
                // group id.
                Map<String, byte[]> groupMap = groupDB.getAll();
                Iterator<String> itr = groupMap.keySet().iterator();
                while (itr.hasNext()) {
                    String groupId = itr.next();
                    // Decodes the stored bytes starting at offset 0 into the group's TMAP.
                    TMAP oldGroupTmap = (TMAP) TypeUtil.next(groupMap.get(groupId), 0);

                    Group group = new Group();
                    group.fromMap(oldGroupTmap);
                    // When the legacy group has no permission array, the authority loop is
                    // skipped. Such a group keeps whatever functional authorities fromMap
                    // produced.
                    short[] permission = group.getPermission();
                    if (permission != null) {
                        // Sorting is required because binarySearch only gives meaningful results
                        // on a sorted array.
                        Arrays.sort(permission);
                        for (DefaultFunctionalAuthority authority : DefaultFunctionalAuthority.values()) {
                            // binarySearch returns a non-negative index when the key is present.
                            // For example, with permission {3, 7} and a key of 7, it returns index
                            // 1, so the authority is granted. A missing key gives a negative
                            // value, so the enum default applies; a granted default stays granted
                            // even when the key is absent.
                            if (Arrays.binarySearch(permission, authority.getKey()) > -1) {
                                group.getFunctionalAuthority().put(authority.getKey(), true);
                            } else {
                                group.getFunctionalAuthority().put(authority.getKey(), authority.isAuthority());
                            }
                        }
                    }

//                group_v1로 put
                    tmap.put(groupId, group.toMap());
                }
                // Stores all migrated groups under the single "data" key as one serialized map.
                DomainScopePropertyDB.getInstance((short) 0, "group_v1").put("data", tmap.toBytes());
                // Recording the current version here means the next run adds only menus registered
                // after it.
                DomainScopePropertyDB.getInstance((short) 0, "group_v1").put("lastCheckVersion", nowVersion.getBytes());
            } else {
//            3. group 디비 자체가 없을때도, 그때는 admin group 만 만들어두면 됨. 즉 Default group default menu
                TMAP tmap = new TMAP();
                DefaultGroup[] defaultGroups = DefaultGroup.values();

                // Builds each default group with full default access: targets on the default
                // domain, default-granted menus per platform and type, and default functional
                // authorities.
                for (int i = 0; i < defaultGroups.length; i++) {
                    Group group = new Group();
                    group.setId(defaultGroups[i].getId());
                    group.setName(defaultGroups[i].getName());

//                JSONObject 생성하기
                    JSONObject targetJson = new JSONObject();
                    try {
                        targetJson.put(String.valueOf(DefaultDomain.defaultDomain.getSid()), new JSONArray());
                    } catch (JSONException e) {
                        // The JSON error is only logged. The target is still set from whatever the
                        // object holds.
                        LogUtil.error(e);
                    }
                    group.setTarget(targetJson.toString());

                    Map<String, String[]> accessibleDashboard = new HashMap<String, String[]>();
                    Map<String, String[]> accessibleRealtime = new HashMap<String, String[]>();
                    Map<String, String[]> accessibleAnalysis = new HashMap<String, String[]>();
                    Map<String, String[]> accessibleStatistics = new HashMap<String, String[]>();
                    Map<String, String[]> accessibleManagement = new HashMap<String, String[]>();

                    Perspective.Platform[] platforms = Perspective.Platform.values();
                    // Runs for every Platform value, so each platform gets an entry in every type
                    // map, even when its array is empty.
                    for (Perspective.Platform platform : platforms) {
                        // Filtered against nowVersion, so a menu registered after the running
                        // version is left out. It is picked up later by the upgrade branch once
                        // the version catches up.
                        String[] dashboardMenus = DefaultMenu.getDefaultCheckMenusByPlatformAndVersion(platform, Menu.TYPE_DASHBOARD, nowVersion);
                        String[] realtimeMenus = DefaultMenu.getDefaultCheckMenusByPlatformAndVersion(platform, Menu.TYPE_REALTIME, nowVersion);
                        String[] analysisMenus = DefaultMenu.getDefaultCheckMenusByPlatformAndVersion(platform, Menu.TYPE_ANALYSIS, nowVersion);
                        String[] statisticsMenus = DefaultMenu.getDefaultCheckMenusByPlatformAndVersion(platform, Menu.TYPE_STATISTICS, nowVersion);
                        String[] managementMenus = DefaultMenu.getDefaultCheckMenusByPlatformAndVersion(platform, Menu.TYPE_MANAGEMENT, nowVersion);

                        accessibleDashboard.put(platform.toString(), dashboardMenus);
                        accessibleRealtime.put(platform.toString(), realtimeMenus);
                        accessibleAnalysis.put(platform.toString(), analysisMenus);
                        accessibleStatistics.put(platform.toString(), statisticsMenus);
                        accessibleManagement.put(platform.toString(), managementMenus);
                        // Report and user-defined access are stored as a per-platform true flag
                        // rather than as URL arrays.
                        group.getAccessbleReport().put(platform.toString(), true);
                        group.getAccessbleUserdefine().put(platform.toString(), true);
                    }

                    group.setAccessbleDashboard(accessibleDashboard);
                    group.setAccessbleRealtime(accessibleRealtime);
                    group.setAccessbleAnalysis(accessibleAnalysis);
                    group.setAccessbleStatistics(accessibleStatistics);
                    group.setAccessbleManagement(accessibleManagement);

                    // Fresh groups take every functional authority at its enum default.
                    for (DefaultFunctionalAuthority authority : DefaultFunctionalAuthority.values()) {
                        group.getFunctionalAuthority().put(authority.getKey(), authority.isAuthority());
                    }

                    tmap.put(defaultGroups[i].getId(), group.toMap());
                }
                DomainScopePropertyDB.getInstance((short) 0, "group_v1").put("data", tmap.toBytes());
                DomainScopePropertyDB.getInstance((short) 0, "group_v1").put("lastCheckVersion", nowVersion.getBytes());
            }
        } else { // group_v1 db 를 가지고 있는 경우.
            PropertyDB groupV1DB = DomainScopePropertyDB.getInstance((short) 0, "group_v1");
            // This is the version from the previous successful write. The menus registered after
            // it are the ones this run may add.
            String lastCheckVersion = groupV1DB.getProperty("lastCheckVersion");
            LogUtil.info("ExistVersion group_v1 DB = " + lastCheckVersion);
            // Decodes the full group map, which is then updated in place and written back whole.
            TMAP groupMap = (TMAP) TypeUtil.next(groupV1DB.get("data"), 0);
            Enumeration keys = groupMap.keys();

            while (keys.hasMoreElements()) {
                String groupId = (String) keys.nextElement();
                Group group = new Group();
                group.fromMap((TMAP) groupMap.get(groupId));

                // These are the group's own maps. Each one is updated per platform and then set
                // back on the group before re-encoding.
                Map<String, String[]> accessibleDashboard = group.getAccessbleDashboard();
                Map<String, String[]> accessibleRealtime = group.getAccessbleRealtime();
                Map<String, String[]> accessibleAnalysis = group.getAccessbleAnalysis();
                Map<String, String[]> accessibleStatistics = group.getAccessbleStatistics();
                Map<String, String[]> accessibleManagement = group.getAccessbleManagement();

                Perspective.Platform[] platforms = Perspective.Platform.values();
                // For each platform and menu type, find default-granted menus registered after the
                // last check and prepend them to the group's existing list. Pages the group had
                // granted or revoked stay as they were; only new pages are granted.
                for (Perspective.Platform platform : platforms) {
                    // 새로 추가되었는지 체크하여, 새로 추가된 아이템들만 가져옴.
                    String[] addedDashboardMenus = DefaultMenu.getAddMenusCheckByVersion(platform, Menu.TYPE_DASHBOARD, lastCheckVersion, nowVersion);
                    String[] addedRealtimeMenus = DefaultMenu.getAddMenusCheckByVersion(platform, Menu.TYPE_REALTIME, lastCheckVersion, nowVersion);
                    String[] addedAnalysisMenus = DefaultMenu.getAddMenusCheckByVersion(platform, Menu.TYPE_ANALYSIS, lastCheckVersion, nowVersion);
                    String[] addedStatisticsMenus = DefaultMenu.getAddMenusCheckByVersion(platform, Menu.TYPE_STATISTICS, lastCheckVersion, nowVersion);
                    String[] addedManagementMenus = DefaultMenu.getAddMenusCheckByVersion(platform, Menu.TYPE_MANAGEMENT, lastCheckVersion, nowVersion);

                    // 새로 추가된 메뉴들, 권한에 추가시켜 줌.
                    accessibleDashboard.put(platform.toString(), (String[]) ArrayUtils.addAll(addedDashboardMenus, accessibleDashboard.get(platform.toString())));
                    accessibleRealtime.put(platform.toString(), (String[]) ArrayUtils.addAll(addedRealtimeMenus, accessibleRealtime.get(platform.toString())));
                    accessibleAnalysis.put(platform.toString(), (String[]) ArrayUtils.addAll(addedAnalysisMenus, accessibleAnalysis.get(platform.toString())));
                    accessibleStatistics.put(platform.toString(), (String[]) ArrayUtils.addAll(addedStatisticsMenus, accessibleStatistics.get(platform.toString())));
                    accessibleManagement.put(platform.toString(), (String[]) ArrayUtils.addAll(addedManagementMenus, accessibleManagement.get(platform.toString())));
                }

                group.setAccessbleDashboard(accessibleDashboard);
                group.setAccessbleRealtime(accessibleRealtime);
                group.setAccessbleAnalysis(accessibleAnalysis);
                group.setAccessbleStatistics(accessibleStatistics);
                group.setAccessbleManagement(accessibleManagement);

                // Only authorities missing from the group get their default. Values already
                // stored, including explicit denials, are left alone, so a newly added enum
                // constant reaches existing groups on the next run.
                for (DefaultFunctionalAuthority authority : DefaultFunctionalAuthority.values()) {
                    if (!group.getFunctionalAuthority().containsKey(authority.getKey())) {
                        group.getFunctionalAuthority().put(authority.getKey(), authority.isAuthority());
                    }
                }

                // The updated group replaces its own entry under the same id.
                groupMap.put(groupId, group.toMap());
            }

            // Writing the groups and then advancing lastCheckVersion means a menu is offered as
            // new only once. Without the version update, the same menus would be prepended again
            // on every run.
            DomainScopePropertyDB.getInstance((short) 0, "group_v1").put("data", groupMap.toBytes());
            DomainScopePropertyDB.getInstance((short) 0, "group_v1").put("lastCheckVersion", nowVersion.getBytes());
        }
    }

    private static void settingDomain() {
        // Seeds the domain store only when it is missing entirely. An existing store, even one
        // without sid 1000, is left untouched.
        if (!DomainScopePropertyDB.getInstance((short) 0, "mng_domain").exists()) {
            DefaultDomain[] defaultDomains = DefaultDomain.values();
            for (int i = 0; i < defaultDomains.length; i++) {
                TMAP row = new TMAP();
                row.put("sid", new SHORT(defaultDomains[i].getSid()));
                row.put("shortName", new STRING(defaultDomains[i].getShortName()));
                row.put("longName", new STRING(defaultDomains[i].getLongName()));
                row.put("ip", new STRING(defaultDomains[i].getIp()));
                row.put("port", new INT(defaultDomains[i].getPort()));
                // The row key is the sid as a decimal string ("1000"). It matches the key used in
                // the admin group's target JSON.
                DomainScopePropertyDB.getInstance((short) 0, "mng_domain").put("" + defaultDomains[i].getSid(), row.toBytes());
            }
        }
    }

    /**
     * Seeds one SMTP row with key 0, and only when OEM mode is off and the store does not exist
     * yet. Port 465 is paired with ssl true, the port used for SMTP over implicit TLS.
     */
    private static void settingSmtpData() {
        if (!ConfigValue.enable_oem) {
            long key = 0;
            if (!DomainScopePropertyDB.getInstance((short) 0, "mng_smtp_setting").exists()) {
                TMAP row = new TMAP();
                row.put("key", new LONG(key));
                row.put("alias", new LONG_STRING("MONITOR"));
                row.put("host", new LONG_STRING("smtp.gmail.com"));
                row.put("port", new INT(465));
                row.put("id", new LONG_STRING("alert@mail.example"));
                row.put("password", new LONG_STRING("<smtp-password>"));
                row.put("ssl", new BOOL(true));
                row.put("debug", new BOOL(false));
                // The row key is "0", taken from the same key value stored inside the row.
                DomainScopePropertyDB.getInstance((short) 0, "mng_smtp_setting").put("" + key, row.toBytes());
            }
        }
    }

    /**
     * Prints four comparisons as a quick manual check of VersionCompare ordering. It covers a
     * multi-digit last component ("5.0.11" against "5.0.10"), a shorter version against a longer
     * one, equal versions, and a higher minor component against a longer string.
     */
    public static void main(String[] args) {
        System.out.println(VersionCompare.compare("5.0.11", "5.0.10")> 0);
        System.out.println(VersionCompare.compare("5.0.9", "5.0.9.2")> 0);
        System.out.println(VersionCompare.compare("5.0.9.2", "5.0.9.2")>= 0);
        System.out.println(VersionCompare.compare("5.0.10", "5.0.9.2")> 0);
    }
}
