/*
 * Declares two asynchronous lookups of active-service counts for a domain. One yields a summary
 * view-data object and the other a map from integer keys to section view data. Both may throw
 * DataServerException.
 */
package com.draredor.view.service.perf;

import com.draredor.data.viewdata.ActiveServiceCountAsInstanceBunchAndDomainSummaryViewData;
import com.draredor.data.viewdata.CountAsElapsedTimeOrRunningTimeSecondSectionViewData;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.service.ViewDataResponseFuture;

import java.util.Map;

public interface ActiveServiceCountService {

    ViewDataResponseFuture<ActiveServiceCountAsInstanceBunchAndDomainSummaryViewData> getSystemActiveServiceCount(short parameterDomain) throws DataServerException;

    ViewDataResponseFuture<Map<Integer, CountAsElapsedTimeOrRunningTimeSecondSectionViewData>> getBusinuessActiveServiceCount(short parameterDomain) throws DataServerException ;
}
