/*
 * Declares the view side's reads of realtime data from the data server picked by sid. These reads
 * are raw time series, latest values for store keys, system CPU and heap records, CPU usage by
 * section, recent data resumed from snapshot ids, and business service detail floats. Most record
 * getters pair a single-sid form with a short[] form for several servers, and every method can
 * throw DataServerException.
 */
package com.draredor.view.service.perf;

import com.draredor.data.db.StoreKey;
import com.draredor.data.viewdata.CpuUsageViewData;
import com.draredor.data.vo.TimeAndValue;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.service.ViewDataResponseFuture;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import jennifer.lang.FLOATS;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.record.RealtimeMetricsRecord;

import org.json.JSONException;
import org.json.JSONObject;

public interface RealtimeDataService {
	
	List<TimeAndValue> rawData(short sid, byte otype, short mxid, int oid, long stime, long etime) throws DataServerException;

	TLIST getLast(short sid, Vector<StoreKey> keys) throws DataServerException;
	
	/**
	 * Same lookup as the Vector overload, but hands back a ViewDataResponseFuture instead of the
	 * list itself.
	 */
	ViewDataResponseFuture<TLIST> getLast(short sid, List<StoreKey> storeKeyList) throws DataServerException;

	RealtimeMetricsRecord getSysCpuDetails(short sid) throws DataServerException;
	
	RealtimeMetricsRecord[] getSysCpuDetails(short[] sids) throws DataServerException;
	
	RealtimeMetricsRecord getSysCpuCoreDetails(short sid) throws DataServerException;
	
	RealtimeMetricsRecord[] getSysCpuCoreDetails(short[] sids) throws DataServerException;
	
	RealtimeMetricsRecord getHeapDetailSun(short sid) throws DataServerException;
	
	RealtimeMetricsRecord[] getHeapDetailSun(short[] sids) throws DataServerException;
	
	RealtimeMetricsRecord getSysCpus(short sid) throws DataServerException;
	
	RealtimeMetricsRecord[] getSysCpus(short[] sids) throws DataServerException;

	Map<Integer, CpuUsageViewData> getSysCPUBySection(short sid) throws DataServerException;
	
	/**
	 * requestInfo, when it has an entry for this sid, supplies per-oid snapshot ids and replaces
	 * startTimeForNoSnapshot.
	 */
	TMAP getRecentData(short sid, List<StoreKey> storeKeyList, JSONObject requestInfo, long startTimeForNoSnapshot) throws JSONException, DataServerException;
	
	FLOATS getBizServiceDetailRate(short sid, int bizOid) throws DataServerException;
	
	FLOATS getBizServiceDetailTime(short sid, int bizOid) throws DataServerException;
}
