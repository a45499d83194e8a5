/*
 * Declares one asynchronous lookup of active SQL counts for a domain, returning a future of
 * summary view data.
 */
package com.draredor.view.service.perf;

import com.draredor.data.viewdata.ActiveSqlCountAsInstanceBunchAndDomainSummaryViewData;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.service.ViewDataResponseFuture;

public interface ActiveSqlCountService {

    ViewDataResponseFuture<ActiveSqlCountAsInstanceBunchAndDomainSummaryViewData> getActiveSqlCount(short parameterDomain) throws DataServerException;
}
