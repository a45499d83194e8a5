/*
 * Implements both count lookups by sending a command through ViewDataIOCommandCaller and returning
 * the resulting future without waiting on it. Both methods send command 735 with no body. They
 * differ only in the sub-code: 1 for the system summary and 2 for the integer-keyed map. The
 * sub-code is therefore the only thing that ties each request to the type its future is declared
 * to hold.
 */
package com.draredor.view.service.perf;

import com.draredor.data.viewdata.ActiveServiceCountAsInstanceBunchAndDomainSummaryViewData;
import com.draredor.data.viewdata.CountAsElapsedTimeOrRunningTimeSecondSectionViewData;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.service.ViewDataIOCommandCaller;
import com.draredor.view.service.ViewDataResponseFuture;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ActiveServiceCountServiceImpl implements ActiveServiceCountService  {

    @Override
    public ViewDataResponseFuture<ActiveServiceCountAsInstanceBunchAndDomainSummaryViewData> getSystemActiveServiceCount(short parameterDomain) throws DataServerException {
        // Unchecked: send's result is not verified against the declared view-data type
        // here, so a type mismatch only shows up where the future's value is read.
        @SuppressWarnings("unchecked")
        final ViewDataResponseFuture<ActiveServiceCountAsInstanceBunchAndDomainSummaryViewData> result = ViewDataIOCommandCaller.send(
                parameterDomain, (short) 735, (byte) 1, null
        );

        return result;
    }

    @Override
    public ViewDataResponseFuture<Map<Integer, CountAsElapsedTimeOrRunningTimeSecondSectionViewData>> getBusinuessActiveServiceCount(short parameterDomain) throws DataServerException {
        // The cast is unchecked here as well. Sub-code 2 is the only change from the summary
        // request, so editing it changes what payload lands in this map-typed future.
        @SuppressWarnings("unchecked")
        final ViewDataResponseFuture<Map<Integer, CountAsElapsedTimeOrRunningTimeSecondSectionViewData>> result = ViewDataIOCommandCaller.send(
                parameterDomain, (short) 735, (byte) 2, null
        );

        return result;
    }
}
