/*
 * Turns each realtime query into a CommandRequest and sends it to the data server chosen by sid,
 * mostly under command 520 with a sub-code per query kind. It then unpacks the response into the
 * view-side type. Synchronous calls go through DataServerCommandCaller with a 30000 timeout
 * argument. Two getters read the older DeprecatedResponsePacket through RecordFromPacket, and one
 * getLast overload returns a future from TYPECommandCaller. The methods share no state, so they
 * can be called in any order.
 */
package com.draredor.view.service.perf;

import com.draredor.data.db.StoreKey;
import com.draredor.data.viewdata.CpuUsageViewData;
import com.draredor.data.viewdata.GetRawRealtimeDataRequest;
import com.draredor.data.viewdata.OTypeOidPairViewData;
import com.draredor.data.viewdata.TimeRangeViewData;
import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.data.vo.TimeAndValue;
import com.draredor.handler.PacketUtil;
import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;
import com.draredor.view.service.TYPECommandCaller;
import com.draredor.view.service.ViewDataResponseFuture;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import jennifer.core.OTypeDef;
import jennifer.def.MxDef;
import jennifer.lang.BYTE;
import jennifer.lang.FLOATS;
import jennifer.lang.LONG;
import jennifer.lang.LONGS;
import jennifer.lang.SHORT;
import jennifer.lang.STRING;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TypeUtil;
import jennifer.lang.record.RealtimeMetricsRecord;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.stereotype.Service;

@Service
public class RealtimeDataServiceImpl implements RealtimeDataService {

	@SuppressWarnings("unchecked")
	@Override
	public List<TimeAndValue> rawData(short sid, byte otype, short mxid, int oid, long stime, long etime) throws DataServerException {
		// Wraps the time range, object type and oid, and metric id into one request object, which
		// ViewDataSerializer marshals as the body of sub-code 10.
		GetRawRealtimeDataRequest request = new GetRawRealtimeDataRequest(new TimeRangeViewData(stime, etime), new OTypeOidPairViewData(otype, oid), mxid);
		CommandRequest commandRequest = new CommandRequest((short)520, (byte)10, ViewDataSerializer.marshall(request));
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);
		
		// The unchecked cast depends on the server returning a serialized list of TimeAndValue for
		// this command.
		return (List<TimeAndValue>)ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
	}
	
	@Override
	public RealtimeMetricsRecord getSysCpuDetails(short sid) throws DataServerException {
		// The parameter map always names the metric id and the system object type. The four
		// single-sid record getters differ only in the mxid and in which response path they read.
		TMAP param = new TMAP();
		param.put("mxid", new SHORT(MxDef.sys_cpu_detail));
		param.put("otype", new BYTE(OTypeDef.system));
		
		CommandRequest commandRequest = new CommandRequest((short)520, (byte)20, param.toBytes());
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);
		// This path reads the record through CommandResponseUtil, unlike getHeapDetailSun and
		// getSysCpus, which go through RecordFromPacket.
		return (RealtimeMetricsRecord)CommandResponseUtil.getDataAsRecord(res);
	}

	@Override
	public RealtimeMetricsRecord[] getSysCpuDetails(short[] sids) throws DataServerException {
		// A null sids yields null, and an empty array yields an empty array. Servers are queried
		// one after another in array order, and an exception from any sid ends the loop and
		// discards the records already fetched.
		RealtimeMetricsRecord[] record = null;

		if (sids != null) {
			record = new RealtimeMetricsRecord[sids.length];

			for (int i = 0, max = sids.length; i < max; i++) {
				record[i] = getSysCpuDetails(sids[i]);
			}
		}
		return record;
	}
	
	@Override
	public RealtimeMetricsRecord getSysCpuCoreDetails(short sid) throws DataServerException {
		TMAP param = new TMAP();
		param.put("mxid", new SHORT(MxDef.sys_cpu_core_detail));
		param.put("otype", new BYTE(OTypeDef.system));
		
		CommandRequest commandRequest = new CommandRequest((short)520, (byte)20, param.toBytes());
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);
		return (RealtimeMetricsRecord)CommandResponseUtil.getDataAsRecord(res);
	}

	@Override
	public RealtimeMetricsRecord[] getSysCpuCoreDetails(short[] sids) throws DataServerException {
		RealtimeMetricsRecord[] record = null;

		if (sids != null) {
			record = new RealtimeMetricsRecord[sids.length];

			for (int i = 0, max = sids.length; i < max; i++) {
				record[i] = getSysCpuCoreDetails(sids[i]);
			}
		}
		return record;
	}

	@Override
	public RealtimeMetricsRecord getHeapDetailSun(short sid) throws DataServerException {
		TMAP param = new TMAP();
		param.put("mxid", new SHORT(MxDef.heap_detail_sun));
		param.put("otype", new BYTE(OTypeDef.system));
		
		CommandRequest commandRequest = new CommandRequest((short)520, (byte)20, param.toBytes());
		// Reads a DeprecatedResponsePacket, so an empty packet or a failed conversion comes back
		// as null instead of an exception.
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		return (RealtimeMetricsRecord)RecordFromPacket.get(res);
	}

	@Override
	public RealtimeMetricsRecord[] getHeapDetailSun(short[] sids) throws DataServerException {
		RealtimeMetricsRecord[] record = null;
		
		if (sids != null) {
			record = new RealtimeMetricsRecord[sids.length];
			
			for (int i = 0, max = sids.length; i < max; i++) {
				record[i] = getHeapDetailSun(sids[i]);
			}
		}
		return record;
	}

	@Override
	public RealtimeMetricsRecord getSysCpus(short sid) throws DataServerException {
		TMAP param = new TMAP();
		param.put("mxid", new SHORT(MxDef.sys_cpus));
		param.put("otype", new BYTE(OTypeDef.system));
		
		CommandRequest commandRequest = new CommandRequest((short)520, (byte)20, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		return (RealtimeMetricsRecord)RecordFromPacket.get(res);
	}

	@Override
	public RealtimeMetricsRecord[] getSysCpus(short[] sids) throws DataServerException {
		RealtimeMetricsRecord[] record = null;
		
		if (sids != null) {
			record = new RealtimeMetricsRecord[sids.length];
			
			for (int i = 0, max = sids.length; i < max; i++) {
				record[i] = getSysCpus(sids[i]);
			}
		}
		return record;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<Integer, CpuUsageViewData> getSysCPUBySection(short sid) throws DataServerException {
		// Command 723 sub-code 2 carries the marshalled form of null as its body, because this
		// query takes no parameters.
		CommandRequest commandRequest = new CommandRequest((short)723, (byte)2, ViewDataSerializer.marshall(null));

		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);
		return (Map<Integer, CpuUsageViewData>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
	}
	
	@Override
	public TLIST getLast(short sid, Vector<StoreKey> keys) throws DataServerException {
		// Packs each StoreKey's long key into a LONGS in list order, so keys must be non-null. For
		// example, two keys produce a two-slot LONGS at indexes 0 and 1.
		LONGS param = new LONGS(keys.size());
		for(int i=0; i<keys.size(); i++) {
			param.set(i, keys.get(i).getKey());
		}
		
		CommandRequest commandRequest = new CommandRequest((short)520, (byte)40, param.toBytes());
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);
		return CommandResponseUtil.getDataAsTLIST(res);
	}

	@Override
	public ViewDataResponseFuture<TLIST> getLast(short sid, List<StoreKey> storeKeyList) throws DataServerException {
		TLIST list = null;
		LONGS param = new LONGS(storeKeyList.size());

		for(int i = 0, max = storeKeyList.size(); i < max; i++) {
			param.set(i, storeKeyList.get(i).getKey());
		}

		// Sends the same command 520 sub-code 40 body as the Vector overload but returns without
		// waiting, leaving the caller to resolve the ViewDataResponseFuture.
		return TYPECommandCaller.sendNGetType(sid, (short)520, (byte)40, param.toBytes());
	}

	@Override
	public TMAP getRecentData(short sid, List<StoreKey> storeKeyList, JSONObject requestInfo, long startTimeForNoSnapshot) throws JSONException, DataServerException {
		TMAP storeKeyToSnapshotIdOrEmptyMap = new TMAP();
		long dataServerTime = 0;
		JSONObject snapshotIdInfo = null;

		// When requestInfo holds this sid, for example {"3": {"dataServerTime": 1000,
		// "snapshotIdInfo": {"42": "abc"}}} with sid 3, both dataServerTime and snapshotIdInfo
		// must be present or org.json throws JSONException. The parameter startTimeForNoSnapshot
		// is then replaced by 1000.
		if(requestInfo != null && requestInfo.has(String.valueOf(sid))) {
			dataServerTime = requestInfo.getJSONObject((String.valueOf(sid))).getLong("dataServerTime");
			snapshotIdInfo = requestInfo.getJSONObject((String.valueOf(sid))).getJSONObject("snapshotIdInfo");
			startTimeForNoSnapshot = dataServerTime;
		}

		// Every store key gets an entry keyed by the string form of getKey(). Its value is the
		// snapshot id found under the key's oid, or an empty STRING. In the example, oid 42 maps
		// to "abc" and oid 7 maps to "", and keys with equal getKey() values share one map key.
		for (int i = 0, max = storeKeyList.size(); i < max; i++) {
			String snapshotId ="";

			if (snapshotIdInfo != null) {
				String oid = String.valueOf(storeKeyList.get(i).getOID());
				if (snapshotIdInfo.has(oid))
					snapshotId = snapshotIdInfo.getString(oid);
			}

			storeKeyToSnapshotIdOrEmptyMap.put(String.valueOf(storeKeyList.get(i).getKey()), new STRING(snapshotId));
		}

		TMAP param = new TMAP();
		param.put("storeKeyToSnapshotIdOrEmptyMap", storeKeyToSnapshotIdOrEmptyMap);
		param.put("startTimeForNoSnapshot", new LONG(startTimeForNoSnapshot));

		CommandRequest commandRequest = new CommandRequest((short)520, (byte)70, param.toBytes());
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

		// Reads the response body from offset 0 as a single TMAP.
		return (TMAP)TypeUtil.next(res.nullableBody, 0);
	}

	@SuppressWarnings("deprecation")
	@Override
	public FLOATS getBizServiceDetailRate(short sid, int bizOid) throws DataServerException {
		// Builds a business StoreKey from bizOid and the rate metric id, then sends its packed
		// long form as the only body of sub-code 30.
		StoreKey key = new StoreKey(OTypeDef.business);
		key.mxid = MxDef.biz_service_detail_rate;
		key.oid = bizOid;

		CommandRequest commandRequest = new CommandRequest((short)520, (byte)30, new LONG(key.getKey()).toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		// The cast to FLOATS relies on the server answering this key with a float array.
		// getBizServiceDetailTime repeats the same steps with the time metric id.
		return (FLOATS)PacketUtil.getDataAsTYPE(res);
	}

	@SuppressWarnings("deprecation")
	@Override
	public FLOATS getBizServiceDetailTime(short sid, int bizOid) throws DataServerException {
		StoreKey key = new StoreKey(OTypeDef.business);
		key.mxid = MxDef.biz_service_detail_time;
		key.oid = bizOid;

		CommandRequest commandRequest = new CommandRequest((short)520, (byte)30, new LONG(key.getKey()).toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		return (FLOATS)PacketUtil.getDataAsTYPE(res);
	}
}
