/*
 * Declares the short ids that identify each metric, grouped by hundreds: 1xx domain and user
 * counts, 201 active services, 3xx service, SQL, external call, fetch and front-end figures, 4xx
 * system, process and JVM gauges, 5xx event counts and 6xx realtime-only series. Every value here
 * is distinct. The names map is built from this class, so a field's name is the key used to look
 * its id up, and renaming a field changes that key. Some callers use the numbers themselves, so
 * changing a value breaks them even when the name stays.
 */
package jennifer.def;

import jennifer.annotaion.ClientDef;
import jennifer.util.FieldNameMap;

/**
 * Metric ids (mxid). StandardMetrics and RealtimeMetrics look ids up by these field names, and
 * callers use some ids directly: 109 visit_day, 301 service_count, 302 service_time, 308
 * service_rate, 317 max_tps, 402, 418, 419, 425, 428 to 430 and 602, 603, 621, 622.
 */
@ClientDef
public class MxDef {
	// Domain and users
	public static final short alive_inst_count = 101;
	/**
	 * This block skips 103 to 106 and 111 to 113; those numbers are not assigned in this class.
	 */
	public static final short alive_agent = 102;
	public static final short concurrent_user = 107;
	public static final short visit_hour = 108;
	public static final short visit_day = 109;
	public static final short user_req_interval = 110;
	public static final short active_user = 114;
	public static final short error_count = 115;

	// Active services
	public static final short active_service = 201;

	// Services, SQL, external calls, fetches and front end
	public static final short service_count = 301;
	/**
	 * 301 and 302 are among the ids used by number elsewhere, so their values must stay fixed.
	 */
	public static final short service_time = 302;
	public static final short service_err_count = 303;
	public static final short service_slow_count = 304;
	public static final short service_method_time = 305;
	public static final short service_sql_time = 306;
	public static final short service_externalcall_time = 307;
	public static final short service_rate = 308;
	public static final short service_fetch_time = 309;
	public static final short service_cpu = 310;
	public static final short sql_count = 311;
	public static final short sql_time = 312;
	public static final short externalcall_count = 313;
	public static final short externalcall_time = 314;
	public static final short fetch_count = 315;
	public static final short fetch_time = 316;
	public static final short max_tps = 317;
	public static final short frontend_measure_count = 318;
	public static final short average_frontend_time = 319;
	public static final short average_frontend_network_time = 320;

	// System, process and JVM; 402, 418, 419 and 425 are record metrics (RealtimeDataServiceImpl)
	public static final short sys_cpu = 401;
	public static final short sys_cpus = 402;
	public static final short sys_mem = 403;
	public static final short sys_mem_rate = 404;
	public static final short proc_cpu = 405;
	public static final short proc_mem = 406;
	public static final short heap_committed = 407;
	public static final short heap_used = 408;
	public static final short heap_usage = 409;
	public static final short nonheap_used = 410;
	public static final short gc_count = 411;
	public static final short gc_time = 412;
	public static final short gc_time_usage = 413;
	public static final short thread_current = 414;
	public static final short thread_daemon = 415;
	public static final short thread_started = 416;
	public static final short file_count = 417;
	public static final short sys_cpu_detail = 418;
	public static final short sys_cpu_core_detail = 419;
	public static final short socket_count = 420;
	public static final short finalize_pending = 421;
	public static final short collection_count = 422;
	/**
	 * 423, 424, 426 and 427 are not assigned; 425 sits alone between the thread, socket and pool
	 * ids.
	 */
	public static final short heap_detail_sun = 425;
	public static final short average_db_pool_active_count = 428;
	public static final short average_db_pool_idle_count = 429;
	public static final short average_db_pool_configured_count = 430;
	public static final short max_db_pool_active_count = 431;

	// Events
	public static final short event_count = 501;
	public static final short event_normal_count = 502;
	public static final short event_warning_count = 503;
	public static final short event_fatal_count = 504;

	// Realtime only: the agents' service rate and time stand for 308 and 302 (RealtimeHandler), and the business detail series (RealtimeDataServiceImpl); 606 to 609 are ViewserverDefinedMxDef's
	public static final short agent_service_rate = 602;
	public static final short agent_service_time = 603;
	public static final short biz_service_detail_rate = 621;
	public static final short biz_service_detail_time = 622;

	/**
	 * Set once, when MxDef is first loaded, from MxDef.class itself; it is public and not final,
	 * so code elsewhere can replace it.
	 */
	public static FieldNameMap names = FieldNameMap.toMap(MxDef.class);
}
