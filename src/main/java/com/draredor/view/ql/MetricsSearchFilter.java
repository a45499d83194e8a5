/*
 * Callback that returns a boolean decision for one MetricsData.
 */
package com.draredor.view.ql;

public interface MetricsSearchFilter {
	public boolean filter(MetricsData data);
}
