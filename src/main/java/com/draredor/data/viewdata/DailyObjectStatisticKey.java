package com.draredor.data.viewdata;

import java.io.Serializable;

/**
 * One metric of one object on one day (yyyyMMdd).
 */
public class DailyObjectStatisticKey implements Serializable {
	public final OTypeOidPairViewData target;
	public final String date;
	public final short metricId;

	public DailyObjectStatisticKey(OTypeOidPairViewData target, String date, short metricId) {
		this.target = target;
		this.date = date;
		this.metricId = metricId;
	}
}
