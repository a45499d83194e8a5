/*
 * Reads the view server configuration file into a property table, copies its settings into the
 * static fields of ConfigValue and DBConf, and answers later key lookups from that same table.
 * checkAndLoad opens the file, swaps in a freshly loaded table, and finishes in its finally block
 * by running init. init derives the field values, the supported language list with per-language
 * message encodings, and the default data server port. The use_custom_property switch chooses
 * whether loads and lookups use the SimpleProperties table or the plain Properties table. Data
 * server lists and the metrics constants file are loaded separately, on demand.
 */
package com.draredor.view.config;

import com.draredor.data.db.DBConf;
import com.draredor.data.util.IOUtil;
import com.draredor.view.LogUtil;
import com.draredor.view.dao.file.DomainDaoImpl;
import com.draredor.view.domain.DataServer;
import com.draredor.view.util.ConfXUtil;
import com.draredor.view.util.FileConst;
import com.draredor.view.util.IPAddrPattern;
import com.draredor.view.util.sla.SLAMgr;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import jennifer.def.MxDef;
import jennifer.util.ConfigureUtils;
import jennifer.util.FileUtil;
import jennifer.util.SimpleProperties;
import jennifer.util.SystemProperty;

/**
 * view server 설정 파일의 property loading과 관리에 관한 클래스.
 */
public class Configure{
	/**
	 * Maps each language code to the encoding used for its message files. init fills it and
	 * nothing clears it, so a code dropped from the configuration keeps its old entry.
	 */
	private static Hashtable<String, String> msgFileEncoding = new Hashtable<String, String>(18, (float) 1);
	/**
	 * Guards checkAndLoad against re-entry: while it is true, a non-explicit call returns at once
	 * without loading.
	 */
	private static boolean config_loading_now = false;

	private	static boolean use_custom_property = true;
	/**
	 * Serves as the language list until a configuration supplies a non-empty
	 * supported_language_list that parses without error.
	 */
	private static String[] supported_language_list = new String[] { "en", "ko", "ja", "zh", "fr"};
	
	/**
	 * Stays null until reloadDataServer is first called.
	 */
	private static DataServer[] dataServers = null;
	private static int default_data_server_port;
	
	private static Properties prop = new Properties();
	private static SimpleProperties property = new SimpleProperties();
	
	public final static Properties getProperties(){
		return prop;
	}
	
	public static boolean isConfigLoadingNow(){
		return config_loading_now;
	}
	public static void setConfigLoadingNow(boolean writing){
		config_loading_now = writing;
	}
	public static void checkAndLoad(){
		checkAndLoad(false);
	}
	/**
	 * Because init sits in the finally block, it also runs when the file can't be opened or fails
	 * to load. In that case it re-derives ConfigValue from the last loaded table, which is empty
	 * before any successful load, and the loading flag is reset on every path.
	 */
	public static void checkAndLoad(boolean explicit){	
		if (! explicit && config_loading_now) return;
		config_loading_now = true;
		InputStream fin = null;
		try{
			File file = SystemProperty.getViewServerConfigFile();
			try{
				// load and check property file
				fin = new BufferedInputStream(new FileInputStream(file),5120);
				LogUtil.info("Configuration file: "+IOUtil.getMostResolvedPath(file));
			}catch(Exception e1){
				LogUtil.warn("can't open jennifer view configuration file:"+file.getAbsolutePath()+":"+e1.toString());
				return;
			}
			
			// The new table is loaded fully before the old one is cleared and replaced, so a load
			// that throws leaves the previous table in place.
			if (use_custom_property) {
				SimpleProperties simpleProperties = new SimpleProperties();
				simpleProperties.load(fin);
				property.clear();
				property = simpleProperties;
			} else {
				Properties p = new Properties();
				p.load(fin);
				prop.clear();
				prop = p;
			}
		}catch(Exception e){
			LogUtil.warn(e);
			return;
		}finally{
			FileUtil.close(fin);
			init();
			config_loading_now = false;
		}
	}

	public static void useProperty(boolean useProperty) {
		use_custom_property = useProperty;
	}	
	
	/**
	 * Most settings are read directly from the SimpleProperties table through ConfigureUtils,
	 * whatever use_custom_property says. The language list and the default port go through
	 * getValue and so follow the switch. Fields given a default here fall back to it when their
	 * key is absent.
	 */
	private static void init(){
		ConfigValue.enable_single_server = ConfigureUtils.getBoolean(property, "enable_single_server", false);
		ConfigValue.tcp_io_timeout = ConfigureUtils.getInt(property, "tcp_io_timeout", 8000);
		
		ConfigValue.db_path = ConfigureUtils.getValue(property, "db_path", "../view_db");
		ConfigValue.report_path = ConfigureUtils.getValue(property, "report_path", "../report");
		ConfigValue.help_path = ConfigureUtils.getValue(property, ConfigProperty.help_path, "../help");
		
		ConfigValue.dashboard_chart_responese_threadpool_count = ConfigureUtils.getInt(property, "dashboard_chart_responese_threadpool_count", ConfigValue.DEFAULT_CHART_RESPONSE_THREADPOOL_COUNT);
		ConfigValue.hide_server_error_message_in_browser = ConfigureUtils.getBoolean(property, "hide_server_error_message_in_browser", ConfigValue.DEFAULT_HIDE_SERVER_ERROR_MESSAGE_IN_BROWSER);
		
		ConfigValue.ssl_keystore_path = ConfigureUtils.getValue(property, "ssl_keystore_path");
		ConfigValue.ssl_keystore_password = ConfigureUtils.getValue(property, "ssl_keystore_password");
		ConfigValue.ssl_keymanager_password = ConfigureUtils.getValue(property, "ssl_keymanager_password");
		
		String ipStr = ConfigureUtils.getValue(property, "openapi_permission_ip");
		if(ipStr != null){
			String[] ipArray = ipStr.split(",");
			ConfigValue.openapi_permission_ip_pattern_array = new IPAddrPattern[ipArray.length];
			for(int i=0; i<ipArray.length; i++){
				ConfigValue.openapi_permission_ip_pattern_array[i] = new IPAddrPattern(ipArray[i].trim());
			}
		}
		
		ConfigValue.viewserver_request_log_path = ConfigureUtils.getValue(property, "viewserver_request_log_path");
		
		ConfigValue.extension_path = ConfigureUtils.getValue(property, "extension_path", "../extension");
		ConfigValue.plugin_class_path = ConfigureUtils.getValue(property, "plugin_class_path");
		ConfigValue.job_class_path = ConfigureUtils.getValue(property, "job_class_path");
		
		ConfigValue.adapter_class_path = ConfigureUtils.getValue(property, "adapter_class_path");
		ConfigValue.adapter_config_path = ConfigureUtils.getValue(property, "adapter_config_path");
		ConfigValue.adapter_event_class_name = ConfigureUtils.getValue(property, "adapter_event_class_name");
		ConfigValue.adapter_xview_class_name = ConfigureUtils.getValue(property, "adapter_xview_class_name");
		
		ConfigValue.sherpaoracle_server_url = ConfigureUtils.getValue(property, "sherpaoracle_server_url");
		ConfigValue.sherpaoracle_access_token = ConfigureUtils.getValue(property, "sherpaoracle_access_token");

		String aliasPath = ConfigureUtils.getValue(property, "application_alias_path");
		// The SLA alias file is loaded only for a non-empty path; otherwise application_alias_path
		// keeps its earlier value.
		if (aliasPath != null && !aliasPath.equals("")) {
			ConfigValue.application_alias_path = aliasPath;
			SLAMgr.checkAndLoad(aliasPath);
		}
		
		ConfigValue.share_viewserver_url = ConfigureUtils.getValue(property, "share_viewserver_url");
		
		// Copied after db_path has been read, so the data layer uses the same database directory
		// as the view settings.
		DBConf.db_path = ConfigValue.db_path;
		
		// 각 항목은 "언어" 또는 "언어/encoding" 형식
		String item = getValue(ConfigProperty.supported_language_list);
		if(item != null && !item.equals("")){
			try{
				// For "en, ko/UTF-8, ja/", en and ja get the JVM's file.encoding (ja because
				// nothing follows the slash) and ko gets UTF-8, giving the list {en, ko, ja}.
				StringTokenizer st = new StringTokenizer(item.trim(), ",");
				String[] temp = new String[st.countTokens()];
				
				String s;
				String enc;
				
				int i=0;
				while(st.hasMoreTokens()){
					s = st.nextToken().trim();
					
					int x = s.indexOf('/');
					if (x == -1){
						temp[i] = s;
						msgFileEncoding.put(temp[i], System.getProperty(ConfigProperty.system_file_encoding));
					}else{
						temp[i] = s.substring(0, x);
						
						enc = (x + 1 <= s.length() - 1) ? s.substring(x + 1):System.getProperty(ConfigProperty.system_file_encoding);
						
						msgFileEncoding.put(temp[i], enc);
					}
						
					i++;
				}
				// Assigned only after every token has been parsed. Any exception, such as a null
				// file.encoding value rejected by Hashtable.put, leaves the previous list in
				// place, while entries already put into msgFileEncoding remain.
				supported_language_list = temp;
			}catch(Exception e){
			}
		}
		
		// Falls back to 5000 when the key is missing, blank or not an integer.
		default_data_server_port = intValue(ConfigProperty.default_data_server_port, 5000);
	}
	
	public static String[] getSupportedLanguageList(){
		return supported_language_list;
	}
	/**
	 * Each call queries a new DomainDaoImpl and replaces the whole array that getDataServer hands
	 * out.
	 */
	public static void reloadDataServer(){
		dataServers = getDataServerFromDB();
	}
	public static DataServer[] getDataServer(){
		return dataServers;
	}
	
	private static DataServer[] getDataServerFromDB(){
		DomainDaoImpl domainDao = new DomainDaoImpl();
		return domainDao.listDomain();
	}
	
	public static int getDefaultDataServerPort(){
		return default_data_server_port;
	}
	
	/**
	 * Spaces around the value are trimmed before parsing, so " 6000 " yields 6000. A parse failure
	 * is swallowed and yields defValue.
	 */
	private static int intValue(String key, int defValue){
		String item = getValue(key);
		if(item != null && !item.trim().equals("")){
			try{
				return Integer.parseInt(item.trim());
			}catch(Exception e){
			}
		}
		return defValue;
	}
	
	public static String getValue(String key){
		return use_custom_property ? property.getProperty(key) : prop.getProperty(key);
	}
	/**
	 * When the plain Properties table is in use there is no list lookup, so null is returned, even
	 * from the overload that takes a default.
	 */
	public static String[] getValues(String key){
		return  use_custom_property ? property.getPropertyList(key) : null;
	}
	
	public static String getValue(String key, String def){
		return use_custom_property ? property.getProperty(key, def) : prop.getProperty(key, def);
	}
	public static String[] getValues(String key, String[] def){
		return use_custom_property ? property.getPropertyList(key, def) : null;
	}	

	/**
	 * On the plain Properties path this uses get rather than getProperty, so it can return a
	 * stored value that is not a String.
	 */
	public static Object get(String key){
		return use_custom_property ? property.getProperty(key) : prop.get(key);
	}

	public static Enumeration keys(){
		return use_custom_property ? property.keys() : prop.keys();
	}
	
	private static FileConst mxdef = null;
	/**
	 * Built once per process under the class lock and never refreshed by checkAndLoad. When
	 * metrics.properties is missing from the configuration directory, a file generated from the
	 * constants of MxDef is stored there first, so FileConst reads from that file.
	 */
	public static synchronized FileConst getMxConst() {
		if (mxdef == null) {
			final String METRICS = "metrics.properties";
			String confRoot = SystemProperty. getConfigPath(SystemProperty.getViewServerConfigFileName());
			
			if (!new File(confRoot, METRICS).exists()) {
				String text = ConfXUtil.class2conf(MxDef.class);
				ConfXUtil.store(confRoot, METRICS, text);
			}
	
			mxdef = new FileConst(new File(confRoot, METRICS), MxDef.class);
		}
		return mxdef;
	}

	
	/**
	 * Performs a single load of the configuration file.
	 */
	public static void main(String[] args) {
		checkAndLoad();
	}
}
