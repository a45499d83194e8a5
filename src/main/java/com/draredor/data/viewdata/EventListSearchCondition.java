/*
 * Holds immutable event search conditions: error types, event levels, whether metric events are
 * included, and flags on alert display, external notification and alive-only events.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class EventListSearchCondition implements Serializable {
	/**
	 * Combined with includeMetricEvent, this selects both error events and metric events.
	 */
	public final List<Short> errorTypes;
	public final boolean includeMetricEvent;
	public final List<Byte> levels;
	public final boolean filterByShowAlertFlag;
	public final boolean sendExternalNotificationFlag;
	public final boolean includeOnlyAlive;

	/**
	 * The lists are kept as given and are not copied.
	 */
	public EventListSearchCondition(List<Short> errorTypes, boolean includeMetricEvent, List<Byte> levels,
			boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag, boolean includeOnlyAlive) {
		this.errorTypes = errorTypes;
		this.includeMetricEvent = includeMetricEvent;
		this.levels = levels;
		this.filterByShowAlertFlag = filterByShowAlertFlag;
		this.sendExternalNotificationFlag = sendExternalNotificationFlag;
		this.includeOnlyAlive = includeOnlyAlive;
	}
}
