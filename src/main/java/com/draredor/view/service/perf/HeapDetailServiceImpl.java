/*
 * Fetches recent detailed heap usage for one agent from the data server for sid. The oid and
 * previous snapshot id are marshalled into a request and sent as command 723 sub-code 3 with a
 * 30000 timeout, and the reply is cast to the response type.
 */
package com.draredor.view.service.perf;

import com.draredor.data.viewdata.GetRecentDetailHeapUsageRequest;
import com.draredor.data.viewdata.GetRecentDetailHeapUsageResponse;
import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;

import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;

import org.springframework.stereotype.Service;

@Service
public class HeapDetailServiceImpl implements HeapDetailService {
    /**
     * Shares command 723 with the GC time lookup; the two differ only in sub-code (3 here, 4
     * there) and in their request and response types.
     */
    @Override
    public GetRecentDetailHeapUsageResponse getRecentDetailSunHeapUsage(short sid, int agentOid, String previousSnapshotIdOrEmpty) throws DataServerException {

        GetRecentDetailHeapUsageRequest request = new GetRecentDetailHeapUsageRequest(agentOid, previousSnapshotIdOrEmpty);
        CommandRequest commandRequest = new CommandRequest((short) 723, (byte) 3, ViewDataSerializer.marshall(request));
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);
        return (GetRecentDetailHeapUsageResponse) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
    }
}
