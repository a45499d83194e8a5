/*
 * Declares the event operations the view runs against the data server for one server id. Events
 * can be recovered by instance or by a single key. Alive events can be read as a TABLE, as
 * per-level counts keyed by object type and oid, or as a list capped by a count limit.
 */
package com.draredor.view.service.perf;

import com.draredor.data.viewdata.AliveEventCountByLevelViewData;
import com.draredor.data.viewdata.EventViewData;
import com.draredor.data.viewdata.OTypeOidPairViewData;
import com.draredor.view.core.nio.DataServerException;

import java.util.List;
import java.util.Map;

import jennifer.lang.TABLE;

public interface EventService {
    void recoveryEventsByInstance(short sid, List<OTypeOidPairViewData> request) throws DataServerException;

    void recoveryEventsByKeys(short sid, byte otype, int oid, long key) throws DataServerException;

    TABLE getAliveIconizedEvents(short sid) throws DataServerException;

    Map<OTypeOidPairViewData, AliveEventCountByLevelViewData> getAliveEventCountByLevel(short sid, List<OTypeOidPairViewData> request) throws DataServerException;

    List<EventViewData> getAliveEvents(short sid, List<OTypeOidPairViewData> oTypeOidPairs, int countLimit) throws DataServerException;
}
