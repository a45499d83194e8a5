/*
 * Holds event list conditions plus an interval in minutes, and a flag named checkCountZero that is
 * passed through as given.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;

public class EventCountSearchCondition implements Serializable {
	public final EventListSearchCondition listCondition;
	public final long intervalInMinute;
	public final boolean checkCountZero;

	public EventCountSearchCondition(EventListSearchCondition listCondition, long intervalInMinute, boolean checkCountZero) {
		this.listCondition = listCondition;
		this.intervalInMinute = intervalInMinute;
		this.checkCountZero = checkCountZero;
	}
}
