/*
 * Immutable, serializable request of a year, a month and a list of instance oids, the list kept as
 * passed.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class MonthlyDeployEventSearchViewData implements Serializable {
	public final int year;
	public final int month;
	public final List<Integer> instanceOids;

	public MonthlyDeployEventSearchViewData(int year, int month, List<Integer> instanceOids) {
		this.year = year;
		this.month = month;
		this.instanceOids = instanceOids;
	}
}
