package com.draredor.data.def;

/**
 * What a statistic search groups its rows by.
 */
public enum StatisticGroupingTypeDef {
	APPLICATION_NAME, ERROR_TYPE, REMOTE_CALL_NAME
}
