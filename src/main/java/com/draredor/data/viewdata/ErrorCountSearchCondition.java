/*
 * Holds error list conditions plus an interval length in minutes, used to count matching errors
 * per interval.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;

public class ErrorCountSearchCondition implements Serializable {
	public final ErrorListSearchCondition listCondition;
	public final long intervalInMinute;

	public ErrorCountSearchCondition(ErrorListSearchCondition listCondition, long intervalInMinute) {
		this.listCondition = listCondition;
		this.intervalInMinute = intervalInMinute;
	}
}
