/*
 * Implements EventService by marshalling each request into a CommandRequest and sending it through
 * DataServerCommandCaller to the data server named by sid. Most operations use command 730 with
 * differing sub-codes, a ViewDataSerializer payload and a 30000 timeout. The iconized-event query
 * instead sends an empty TMAP under command 510 with a 4000 timeout and reads the reply as a
 * TABLE. The two recovery methods ignore the response, so they report failure only through
 * DataServerException.
 */
package com.draredor.view.service.perf;

import com.draredor.data.viewdata.AliveEventCountByLevelViewData;
import com.draredor.data.viewdata.EventViewData;
import com.draredor.data.viewdata.GetAliveEventsOnCacheSearchCondition;
import com.draredor.data.viewdata.OTypeOidPairViewData;
import com.draredor.data.viewdata.RecoveryEventsRequest;
import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jennifer.lang.TABLE;
import jennifer.lang.TMAP;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;

import org.springframework.stereotype.Service;

@Service
public class EventServiceImpl implements EventService {

    @Override
    public void recoveryEventsByInstance(short sid, List<OTypeOidPairViewData> request) throws DataServerException {
        CommandRequest commandRequest = new CommandRequest((short) 730, (byte) 7, ViewDataSerializer.marshall(request));
        DataServerCommandCaller.call(sid, commandRequest,30000);
    }

    /**
     * Puts the single key into a one-item key list inside a one-item request list, so it travels
     * in the list-of-requests shape that sub-code 10 is sent with.
     */
    @Override
    public void recoveryEventsByKeys(short sid, byte otype, int oid, long key) throws DataServerException {
        List<Long> keys = new ArrayList<Long>();
        keys.add(key);
        List<RecoveryEventsRequest> params = new ArrayList<RecoveryEventsRequest>();
        params.add(new RecoveryEventsRequest(otype, oid, keys));
        CommandRequest commandRequest = new CommandRequest((short) 730, (byte) 10, ViewDataSerializer.marshall(params));
        DataServerCommandCaller.call(sid, commandRequest, 30000);
    }

    /**
     * Sends an empty TMAP as the payload. Its 4000 timeout is shorter than the 30000 used
     * elsewhere in this class, so a slow server fails this query sooner.
     */
    @Override
    public TABLE getAliveIconizedEvents(short sid) throws DataServerException {
        TMAP param = new TMAP();
        CommandRequest request = new CommandRequest((short) 510, (byte) 41, param.toBytes());
        CommandResponse res2 = DataServerCommandCaller.call(sid, request,4000);
        return CommandResponseUtil.getDataAsTABLE(res2);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<OTypeOidPairViewData, AliveEventCountByLevelViewData> getAliveEventCountByLevel(short sid, List<OTypeOidPairViewData> request) throws DataServerException {
        CommandRequest commandRequest = new CommandRequest((short) 730, (byte) 9, ViewDataSerializer.marshall(request));
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest,30000);
        return (Map<OTypeOidPairViewData, AliveEventCountByLevelViewData>)ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
    }

    /**
     * Wraps the pairs and countLimit in one search condition; the reply is cast, unchecked, to a
     * list of EventViewData.
     */
    @Override
    public List<EventViewData> getAliveEvents(short sid, List<OTypeOidPairViewData> oTypeOidPairs, int countLimit) throws DataServerException {
        GetAliveEventsOnCacheSearchCondition request = new GetAliveEventsOnCacheSearchCondition(oTypeOidPairs, countLimit);
        CommandRequest commandRequest = new CommandRequest((short) 730, (byte) 8, ViewDataSerializer.marshall(request));
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest,30000);
        return (List<EventViewData>)ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
    }

}
