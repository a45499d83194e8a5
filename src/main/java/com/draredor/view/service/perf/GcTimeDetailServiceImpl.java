/*
 * Fetches recent GC time differences by memory area for one agent from the data server for sid. It
 * sends command 723 sub-code 4 with a 30000 timeout and casts the unmarshalled reply to the
 * response type.
 */
package com.draredor.view.service.perf;

import com.draredor.data.viewdata.GetRecentGcTimeDiffByMemoryAreaRequest;
import com.draredor.data.viewdata.GetRecentGcTimeDiffByMemoryAreaResponse;
import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;

import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;

import org.springframework.stereotype.Service;

@Service
public class GcTimeDetailServiceImpl implements GcTimeDetailService {

    /**
     * The interface names this parameter instanceOid and this class names it agentOid; either way
     * the same int goes into the request, together with the previous snapshot id, which may be
     * empty.
     */
    @Override
    public GetRecentGcTimeDiffByMemoryAreaResponse getGcTimeDetailByMemoryArea(short sid, int agentOid, String previousSnapshotIdOrEmpty) throws DataServerException {


        GetRecentGcTimeDiffByMemoryAreaRequest request = new GetRecentGcTimeDiffByMemoryAreaRequest(agentOid, previousSnapshotIdOrEmpty);
        CommandRequest commandRequest = new CommandRequest((short) 723, (byte) 4, ViewDataSerializer.marshall(request));
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);
        return (GetRecentGcTimeDiffByMemoryAreaResponse) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
    }
}
