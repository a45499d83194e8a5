package com.draredor.data.viewdata;

import java.io.Serializable;
import java.util.Map;

/**
 * Active service counts by instance oid, and for the whole domain.
 */
public class ActiveServiceCountAsInstanceBunchAndDomainSummaryViewData implements Serializable {
	public Map<Integer, CountAsElapsedTimeOrRunningTimeSecondSectionViewData> countForInstanceBunch;
	public CountAsElapsedTimeOrRunningTimeSecondSectionViewData countForDomain;
}
