/*
 * Declares one asynchronous read of per-second service rate, summarized by instance and domain,
 * for data server sid.
 */
package com.draredor.view.service.perf;

import com.draredor.data.viewdata.ServiceRateBySecondsByInstanceAndDomainSummary;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.service.ViewDataResponseFuture;

public interface ServiceRateService {
	ViewDataResponseFuture<ServiceRateBySecondsByInstanceAndDomainSummary> getServiceRateBySeconds(short sid) throws DataServerException;
}
