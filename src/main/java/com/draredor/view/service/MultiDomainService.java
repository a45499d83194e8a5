/*
 * Gathers the shared service instances used for searches that span many domains, so callers reach
 * each one through a static constant. One field is a per-minute object statistic service. The
 * others are incremental list search services, each typed by the result item it returns and the
 * search filter it takes. Grouped statistics come back as GroupedStatistic keyed by string.
 */
package com.draredor.view.service;

import com.draredor.data.command.ApplicationErrorCombinationStatistic;
import com.draredor.data.viewdata.ApplicationErrorCombinationStatisticFilter;
import com.draredor.data.viewdata.ApplicationStatisticFilter;
import com.draredor.data.viewdata.ApplicationToRemoteCallStatisticFilter;
import com.draredor.data.viewdata.ErrorListSearchCondition;
import com.draredor.data.viewdata.ErrorViewData;
import com.draredor.data.viewdata.EventListSearchCondition;
import com.draredor.data.viewdata.EventViewData;
import com.draredor.data.viewdata.RemoteCallStatisticFilter;
import com.draredor.handler.perf.ExtendedApplicationStatistic;
import com.draredor.handler.perf.ExtendedRemoteCallStatistic;

public class MultiDomainService {
	
	/**
	 * A single instance serves all callers; its only field is a static set of allowed metrics.
	 */
	public static final GetObjectStatisticService GET_OBJECT_STATISTIC = 
			new GetObjectStatisticService();
	/**
	 * Application statistics grouped by string, filtered by ApplicationStatisticFilter.
	 */
	public static final IncrementalListSearchService<GroupedStatistic<String, ExtendedApplicationStatistic>, ApplicationStatisticFilter> GET_APPLICATION_STATISTIC =
			GetApplicationStatisticService.INSTANCE;
	public static final IncrementalListSearchService<GroupedStatistic<String, ExtendedRemoteCallStatistic>, RemoteCallStatisticFilter> GET_SQL_STATISTIC = 
			GetSqlStatisticService.INSTANCE; 
	/**
	 * Uses the same result and filter types as the SQL statistic service.
	 */
	public static final IncrementalListSearchService<GroupedStatistic<String, ExtendedRemoteCallStatistic>, RemoteCallStatisticFilter> GET_EXTERNAL_CALL_STATISTIC = 
	        GetExternalCallStatisticService.INSTANCE;
	
	/**
	 * Error statistics grouped by string, filtered by grouping type.
	 */
	public static final IncrementalListSearchService<GroupedStatistic<String, ApplicationErrorCombinationStatistic>, ApplicationErrorCombinationStatisticFilter> GET_ERROR_STATISTIC_BY_GROUPING_TYPE = 
			GetErrorStatisticByGroupingTypeService.INSTANCE;	
			
	/**
	 * Remote-call statistics for application and SQL combinations, taking an
	 * ApplicationToRemoteCallStatisticFilter.
	 */
	public static final IncrementalListSearchService<GroupedStatistic<String, ExtendedRemoteCallStatistic>, ApplicationToRemoteCallStatisticFilter> GET_APPLICATION_SQL_COMBINATION_STATISTIC = 
			GetApplicationSqlCombinationStatisticService.INSTANCE;	
	public static final IncrementalListSearchService<GroupedStatistic<String, ExtendedRemoteCallStatistic>, ApplicationToRemoteCallStatisticFilter> GET_APPLICATION_EXTERNALCALL_COMBINATION_STATISTIC =
			GetApplicationExternalCallCombinationStatisticService.INSTANCE;
	
	
	/**
	 * Error and event lists return plain view-data items instead of grouped statistics.
	 */
	public static final IncrementalListSearchService<ErrorViewData, ErrorListSearchCondition> GET_ERROR_LIST =
			GetErrorListService.INSTANCE;
	
	public static final IncrementalListSearchService<EventViewData, EventListSearchCondition> GET_EVENT_LIST =
	        GetEventListService.INSTANCE;
	
}
