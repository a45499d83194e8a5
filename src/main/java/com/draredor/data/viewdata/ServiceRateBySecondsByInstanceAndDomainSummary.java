/*
 * Service rates by second for a whole domain and, keyed by an Integer, for each instance.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;
import java.util.Map;

public class ServiceRateBySecondsByInstanceAndDomainSummary implements Serializable {
	public ServiceRateBySeconds domainServiceRate;
	public Map<Integer, ServiceRateBySeconds> serviceRateByInstance;
}
