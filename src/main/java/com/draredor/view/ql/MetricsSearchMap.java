/*
 * Callback that takes a MetricsData and returns a MetricsData.
 */
package com.draredor.view.ql;

public interface MetricsSearchMap {
	public MetricsData map(MetricsData data);
}
