/*
 * Holds immutable conditions for reading cached alive events of the listed objects, with a limit
 * on how many are returned.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class GetAliveEventsOnCacheSearchCondition implements Serializable {
	public final List<OTypeOidPairViewData> oTypeOidPairs;
	public final int countLimit;

	public GetAliveEventsOnCacheSearchCondition(List<OTypeOidPairViewData> oTypeOidPairs, int countLimit) {
		this.oTypeOidPairs = oTypeOidPairs;
		this.countLimit = countLimit;
	}
}
