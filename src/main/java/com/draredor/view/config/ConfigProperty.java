package com.draredor.view.config;

/**
 * static field로 선언되는 property key들.
 * properties file을 읽어오는 처리는 Configure에서 담당된다.
 */
public class ConfigProperty{
	/**
	 * Private constructor: this class only holds property key names and is never instantiated.
	 */
	private ConfigProperty(){}
	/**
	 * 파일 읽기에 사용되는 디폴트 encoding 조회에 쓰이는 property key
	 */
	public static String system_file_encoding = "file.encoding";
	/**
	 * Jennifer configuration file path를 결정하는 System property key
	 */
	public static String system_jennifer_config = "jennifer.config";
	/**
	 * Jennifer configuration file path를 결정하는 Environment property key
	 */
	public static String env_jennifer_config = "JENNIFER_CONFIG" ;
	/**
	 * 지원되는 언어 리스트 
	 */
	public static String supported_language_list = "supported_language_list";
	/**
	 * Configure.init reads this key through intValue, falling back to 5000 when it is missing,
	 * blank or not an integer.
	 */
	public static String default_data_server_port = "default_data_server_port";
	/**
	 * 데이터 서버 설정 key
	 */
	public static String data_server = "data_server"; 
	/**
	 * help path 설정 key
	 */
	public static String help_path = "help_path";
}
