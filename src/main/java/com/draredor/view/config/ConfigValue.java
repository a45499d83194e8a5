package com.draredor.view.config;

import com.draredor.view.util.IPAddrPattern;

/**
 * Values here start at the defaults below and are overwritten by Configure.init on every
 * configuration load.
 */
public class ConfigValue{
	private ConfigValue(){}
	
	/** 
	 * dashboard chart response threadpool 개수의 디폴트 값
	 */
	public static int DEFAULT_CHART_RESPONSE_THREADPOOL_COUNT = 100; 
	/**
	 * Configure.init replaces this with the "tcp_io_timeout" key, default 8000;
	 * tcp_io_timeout_for_view is not set there.
	 */
	public static int tcp_io_timeout = 8000;
	public static int tcp_io_timeout_for_view = 10000;

	/**
	 * 브라우저에서 서버 에러 메시지를 숨길지 여부의 디폴트 값
	 */
	public static final boolean DEFAULT_HIDE_SERVER_ERROR_MESSAGE_IN_BROWSER = false;
	public static final String DEFAULT_DB_PATH = "../view_db";
	public static final String DEFAULT_REPORT_PATH = "../report"; 
	public static final String DEFAULT_TEMPLATE_PATH = "../template";
	public static final String DEFAULT_EXTENSION_PATH = "../extension";
	
	/**
	 * Configure.init also copies db_path into DBConf.db_path, so both hold the same value after a
	 * load.
	 */
	public static String db_path = DEFAULT_DB_PATH;
	public static String report_path = DEFAULT_REPORT_PATH;
	public static String template_path = DEFAULT_TEMPLATE_PATH;
	public static String extension_path = DEFAULT_EXTENSION_PATH;
	public static int dashboard_chart_responese_threadpool_count = DEFAULT_CHART_RESPONSE_THREADPOOL_COUNT;
	
	public static boolean hide_server_error_message_in_browser = DEFAULT_HIDE_SERVER_ERROR_MESSAGE_IN_BROWSER;

	/**
	 * SSLStore 
	 */
	public static String ssl_keystore_path = null; 
	/**
	 * Set by Configure.init from the keys of the same name on every load.
	 */
	public static String ssl_keystore_password = null;
	public static String ssl_keymanager_password = null;
	
	/**
	 * Open API
	 */
	public static IPAddrPattern[] openapi_permission_ip_pattern_array = null;
	
	/**
	 * view server access log
	 */
	public static String viewserver_request_log_path = null; 

	/**
	 * javascript
	 */
	@Deprecated
	public static String front_script_save = "false";
	@Deprecated
	public static String front_script_view = "false";

	/**
	 * Both are set by Configure.init from the keys of the same name.
	 */
	public static String sherpaoracle_server_url = null;
	public static String sherpaoracle_access_token = null;

	/**
	 * share viewserver
	 */
	public static String share_viewserver_url = null;
	
	/**
	 * SLA config file path key
	 */
	public static String application_alias_path = null; 
	
	/**
	 * These are computed once, at class initialization, from the initial db_path, so they do not
	 * follow a db_path later set by Configure.init.
	 */
	@Deprecated
	public static String db_path_text = db_path + "/text";
	@Deprecated
	public static String db_path_property = db_path + "/property";

	@Deprecated
	public static String help_path = "../help";// 도움말 경로
	
	@Deprecated
	public static boolean enable_single_server = false;
	
	/**
	 * plugin class가 위치한 directory를 지정.
	 */
	@Deprecated
	public static String plugin_class_path = null;
	/**
	 * job class가 위치한 directory를 지정.
	 */
	@Deprecated
	public static String job_class_path = null;
	/**
	 * adapter class들이 위치한 directory
	 */
	@Deprecated
	public static String adapter_class_path = null;

	/**
	 * adapter와 관련한 config 파일의 위치 directory.
	 */
	@Deprecated
	public static String adapter_config_path = null;
	
	/**
	 * adapter event class 정보.
	 */
	@Deprecated
	public static String adapter_event_class_name = null;
	@Deprecated
	public static String adapter_xview_class_name = null;
	
	/**
	 * OEM 사용 여부.
	 */
	public static boolean enable_oem = false;

	
}
