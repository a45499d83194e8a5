package com.draredor.data.command;

import java.io.Serializable;

/**
 * The error count of one application and error type, with the name it is grouped by.
 */
public class ApplicationErrorCombinationStatistic implements Serializable {
	public final String groupingName;
	public final int applicationNameKey;
	public final short errorType;
	public final int count;

	public ApplicationErrorCombinationStatistic(String groupingName, int applicationNameKey, short errorType, int count) {
		this.groupingName = groupingName;
		this.applicationNameKey = applicationNameKey;
		this.errorType = errorType;
		this.count = count;
	}
}
