/*
 * Holds immutable XView search session conditions. They are a start time, an end time that may be
 * -1, whether outgoing calls are included, and a minimum response time. Alongside these are lists
 * that filter by instance oid, business oid, application name, SQL, bound or inline SQL parameter,
 * external call, transaction id and guid.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;
import java.util.List;

/**
 * An empty filter list does not filter.
 */
public class CreateXViewSearchSessionViewData implements Serializable {
	public final long startTime;
	/**
	 * Holds -1 where no end time is set.
	 */
	public final long endTimeOrN1;
	public final boolean includeOutgoings;
	public final int minResponseTime;
	public final List<Integer> instanceOidFilterOrEmpty;
	public final List<Integer> businessOidFilterOrEmpty;
	public final List<String> applicationNameFilterOrEmpty;
	public final List<String> sqlFilterOrEmpty;
	/**
	 * This list matches SQL parameter values, while sqlFilterOrEmpty matches the SQL itself.
	 */
	public final List<String> sqlBoundParameterAndInlineParameterFilterOrEmpty;
	public final List<String> externalCallFilterOrEmpty;
	public final List<Long> txIdFilterOrEmpty;
	public final List<String> guidFilterOrEmpty;

	/**
	 * The lists are kept as passed, not copied, so later changes by the caller show here. Pass
	 * empty lists rather than null to mean no filter.
	 */
	public CreateXViewSearchSessionViewData(long startTime, long endTimeOrN1, boolean includeOutgoings, int minResponseTime,
			List<Integer> instanceOidFilterOrEmpty, List<Integer> businessOidFilterOrEmpty, List<String> applicationNameFilterOrEmpty,
			List<String> sqlFilterOrEmpty, List<String> sqlBoundParameterAndInlineParameterFilterOrEmpty, List<String> externalCallFilterOrEmpty,
			List<Long> txIdFilterOrEmpty, List<String> guidFilterOrEmpty) {
		this.startTime = startTime;
		this.endTimeOrN1 = endTimeOrN1;
		this.includeOutgoings = includeOutgoings;
		this.minResponseTime = minResponseTime;
		this.instanceOidFilterOrEmpty = instanceOidFilterOrEmpty;
		this.businessOidFilterOrEmpty = businessOidFilterOrEmpty;
		this.applicationNameFilterOrEmpty = applicationNameFilterOrEmpty;
		this.sqlFilterOrEmpty = sqlFilterOrEmpty;
		this.sqlBoundParameterAndInlineParameterFilterOrEmpty = sqlBoundParameterAndInlineParameterFilterOrEmpty;
		this.externalCallFilterOrEmpty = externalCallFilterOrEmpty;
		this.txIdFilterOrEmpty = txIdFilterOrEmpty;
		this.guidFilterOrEmpty = guidFilterOrEmpty;
	}
}
