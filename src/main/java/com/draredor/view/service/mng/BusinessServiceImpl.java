/*
 * Implements BusinessService as a Spring service along two paths. Most lookups build a jennifer
 * request whose body is either a serialized TMAP or a NULL. Each request is sent to the data
 * server for the given sid through DataServerCommandCaller with a 30000 timeout, and the reply is
 * unpacked with PacketUtil or CommandResponseUtil. Selected business oid lists are instead
 * persisted through the injected BusinessDao, per sid or per user and sid, as one comma-joined
 * string.
 */
package com.draredor.view.service.mng;

import com.draredor.data.db.StoreKey;
import com.draredor.handler.PacketUtil;
import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;
import com.draredor.view.dao.BusinessDao;
import com.draredor.view.domain.Business;

import java.util.HashMap;
import java.util.Map;

import jennifer.core.OTypeDef;
import jennifer.def.MxDef;
import jennifer.lang.DOUBLES;
import jennifer.lang.INT;
import jennifer.lang.INTS;
import jennifer.lang.LONG;
import jennifer.lang.LONGS;
import jennifer.lang.NULL;
import jennifer.lang.TABLE;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;
import jennifer.lang.TYPE_MAP;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BusinessServiceImpl implements BusinessService {
	/**
	 * Injected by Spring and used only by the save and list overloads; the remote calls never
	 * touch it.
	 */
	@Autowired
	BusinessDao businessDao;

    @Override
	public INTS getLevel1Oids(short sid) throws DataServerException{
    	TMAP param = new TMAP();
		CommandRequest commandRequest = new CommandRequest((short) 624, (byte) 18, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		// The reply is cast straight to INTS, so a reply of any other TYPE fails with
		// ClassCastException.
		return (INTS) PacketUtil.getDataAsTYPE(res);
	}

    @Override
	public TABLE groupNames(short sid) throws DataServerException{
		// Unlike getLevel1Oids, this request carries a serialized NULL rather than an empty TMAP.
		CommandRequest commandRequest = new CommandRequest((short) 624, (byte) 15, new NULL().toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		return PacketUtil.getDataAsTABLE(res);
	}

    @Override
	public void groupDelete(short sid, int id) {
		TMAP param = new TMAP();
		param.put("id", new INT(id));
		throw new RuntimeException("do not call this");
	}

    @Override
    public void groupSave(short sid, Business business){
		throw new RuntimeException("do not call this");
	}

    @Override
    public void groupSaveBulk(short sid, TLIST businessList){
        throw new RuntimeException("do not call this");
    }

    @Override
	public Map<Integer, String> getShortNames(short sid, INTS oids)  throws DataServerException{
		Map<Integer, String> map = new HashMap();
    	TMAP param = new TMAP();
    	param.put("keys", oids);
    	CommandRequest commandRequest = new CommandRequest((short) 624, (byte) 16, param.toBytes());
    	DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
    	TYPE_MAP m = (TYPE_MAP)(Object)PacketUtil.getDataAsTYPE(res);

    	// Only oids present in the reply are added, so absent ones are missing from the result.
    	// For oids [3, 7] with a reply mapping only 3 to "Sales", the result is {3="Sales"}.
    	for (int i=0; i < oids.length(); i++) {
        	TYPE value = m.get(new INT(oids.get(i)));
        	if (value != null) { map.put(Integer.valueOf(oids.get(i)), value.getStringValue()); }
        }
        return map;
	}

    @Override
    public boolean groupTreeSave(short sid, TABLE list) throws DataServerException{
    	TMAP param = new TMAP();
		param.put("table", list);
		CommandRequest commandRequest = new CommandRequest((short) 624, (byte) 21, param.toBytes());
		// The reply is discarded: true comes back whenever the call returns, and a failure
		// surfaces only as DataServerException.
		DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		return true;
    }

    @Override
    public TABLE groupTreeList(short sid) throws DataServerException{
    	CommandRequest commandRequest = new CommandRequest((short) 624, (byte) 12, new NULL().toBytes());
    	DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		return PacketUtil.getDataAsTABLE(res);
    }

    @Override
    public void save(short sid, int[] businessOids) {
        StringBuilder oidsStr = new StringBuilder();
        // Joins the oids with commas and no spaces, so [10, 20, 30] becomes "10,20,30" and [5]
        // becomes "5". The DAO receives this string, not the array.
        for (int i=0; i < businessOids.length; i++){
            if(i > 0)
                oidsStr.append(',');
            oidsStr.append(businessOids[i]);
        }

		this.businessDao.save(sid, oidsStr.toString());
    }

    @Override
    public int[] list(short sid) {
		return this.businessDao.list(sid);
    }

    @Override
    public void save(String userId, short sid, int[] businessOids) {
        // Uses the same comma joining as the sid-only save, with userId passed to the DAO as well.
        StringBuilder oidsStr = new StringBuilder();
        for (int i=0; i < businessOids.length; i++){
            if(i > 0)
                oidsStr.append(',');
            oidsStr.append(businessOids[i]);
        }

        this.businessDao.save(userId, sid, oidsStr.toString());
    }

    @Override
    public int[] list(String userId, short sid) {
        return this.businessDao.list(userId, sid);
    }


    @Override
    public boolean existBusinessData(short sid, int bizOid, long stime, long etime) throws DataServerException{
        TMAP param = new TMAP();

        // The payload nests one list of pairs inside timeRanges, and that list holds a single
        // LONGS pair [stime, etime].
        TLIST timeRanges = new TLIST();
        TLIST pairs = new TLIST();

        pairs.add(toTimePair(stime, etime));
        timeRanges.add(pairs);

        // The store key is built from the business object type, the service_count metric and
        // bizOid, and is sent as its long key.
        param.put("storeKey", new LONG(new StoreKey(OTypeDef.business, MxDef.service_count, bizOid).getKey()));
        param.put("timeRanges", timeRanges);

        CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 64, param.toBytes());
        // This method uses call and CommandResponse rather than callResponsePacket, so its reply
        // is read with CommandResponseUtil.
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);
        DOUBLES data = (DOUBLES)CommandResponseUtil.getDataAsTYPE(res);

        // Only the first value is checked: a reply of [0.0] gives false and [4.0] gives true.
        if (data.value[0] == 0) {
            return false;
        }

        return true;
    }

    private LONGS toTimePair(long stime, long etime) {
        return new LONGS(new long[]{stime,etime});
    }
}
