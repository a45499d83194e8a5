package com.draredor.view.service.perf;

import com.draredor.data.viewdata.ActiveSqlCountAsInstanceBunchAndDomainSummaryViewData;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.service.ViewDataIOCommandCaller;
import com.draredor.view.service.ViewDataResponseFuture;

import org.springframework.stereotype.Service;

@Service
public class ActiveSqlCountServiceImpl implements ActiveSqlCountService{

    @Override
    public ViewDataResponseFuture<ActiveSqlCountAsInstanceBunchAndDomainSummaryViewData> getActiveSqlCount(short parameterDomain) throws DataServerException {
        // Unchecked: the future's value type is not verified here. Uses command 736 sub-code
        // 1 with no body, not the 735 used for active service counts.
        @SuppressWarnings("unchecked")
        final ViewDataResponseFuture<ActiveSqlCountAsInstanceBunchAndDomainSummaryViewData> result = ViewDataIOCommandCaller.send(
                parameterDomain, (short) 736, (byte) 1, null
        );

        return result;
    }
}
