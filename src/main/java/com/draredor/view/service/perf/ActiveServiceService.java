/*
 * Declares operations on the services currently active in a domain. It lists them, fetches one's
 * detail or profile text, and acts on a running one identified by session, transaction id and
 * thread: interrupt, change priority, kill, suspend or resume. It also saves and reads three
 * integer range values.
 */
package com.draredor.view.service.perf;

import com.draredor.data.viewdata.ActiveServiceViewData;
import com.draredor.view.core.nio.DataServerException;

import java.util.Map;

import jennifer.lang.TMAP;

public interface ActiveServiceService {

    ActiveServiceViewData[] getActiveService(short parameterDomain, boolean isSort, boolean isSql) throws DataServerException;

    TMAP getActiveServiceDetail(short parameterDomain, long txid, int session, int thread) throws DataServerException;

    boolean interrupt(int domain, int session, long txid, int thread) throws DataServerException;

    boolean changePriority(int domain, int session, long txid, int thread, int priority) throws DataServerException;

    boolean killThread(short parameterDomain, int session, long txid, int thread) throws DataServerException;

    boolean suspend(int domain, int session, long txid, int thread) throws DataServerException;

    boolean resume(int domain, int session, long txid, int thread) throws DataServerException;

    Map<String, Object> getActiveProfiles(short parameterDomain, int session, long txid, int thread, long stime, long etime, boolean isSqlParams) throws DataServerException;

    /**
     * The two range methods take no domain and declare no DataServerException, unlike every other
     * method here.
     */
    public void saveRange(int range1, int range2, int range3);

    public Map<String, Integer> getRange();

}
