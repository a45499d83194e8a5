/*
 * Pairs snake_case statistic names with the camelCase names used elsewhere for the same figures,
 * for example calls to count and failures to errCount, as public string constants. The names map
 * is built from this class during its static initialisation, so any constant added or renamed here
 * becomes part of the class that map is built from.
 */
package com.draredor.view.api.wrapper;

import jennifer.util.FieldNameObjectMap;

public class StatisticsApplicationFieldsWrapper {
	public static final String calls = "count";
	public static final String total_cpu_time = "cpuSum";
	public static final String response_time = "averageResponseTime";
	public static final String total_response_time = "elapseSum";
	public static final String failures = "errCount";
	public static final String bad_responses = "slowCount";
	public static final String sqls_per_transaction = "averageSqlCount";
	public static final String sql_time_per_transaction = "averageSqlTime";
	public static final String sqls = "sqlCount";
	public static final String total_sql_time = "sqlSum";
	public static final String external_calls_per_transaction = "averageTxcallCount";
	public static final String external_call_time_per_transaction = "averageTxcallTime";
	public static final String external_calls = "txcallCount";
	public static final String total_external_call_time = "txcallSum";
	public static final String fetches_per_transaction = "averageFetchCount";
	public static final String fetch_time_per_transaction = "averageFetchTime";
	public static final String fetches = "fetchCount";
	public static final String total_fetch_time = "fetchSum";
	public static final String frontend_measurements = "frontEndMeasureCount";
	public static final String frontend_time = "averageFrontEndTime";
	public static final String network_time = "averageFrontEndNetworkTime";
	public static final String cpu_time_per_transaction = "averageCpuTime";
	/**
	 * This constant has no matching field in ApplicationStatus.
	 */
	public static final String method_time_per_transaction = "averageMethodTime";
	
	public static FieldNameObjectMap names = FieldNameObjectMap.toMap(StatisticsApplicationFieldsWrapper.class);
}
