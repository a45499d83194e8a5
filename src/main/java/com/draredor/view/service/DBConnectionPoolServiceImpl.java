/*
 * Turns pool queries into binary data-server requests and flattens the replies into plain maps.
 * Each method builds a TMAP of parameters, serializes it into a CommandRequest with a command and
 * sub-code, and calls the data server for the given domain with a 30000 timeout. It unwraps the
 * reply TMAP with CommandResponseUtil and copies selected entries into a new HashMap. The methods
 * share no state, so they can be called in any order.
 */
package com.draredor.view.service;

import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;

import java.util.HashMap;
import java.util.Map;

import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.LONG_BYTES;
import jennifer.lang.STRINGS;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;

import org.springframework.stereotype.Service;

@Service
public class DBConnectionPoolServiceImpl implements DBConnectionPoolService {

    @Override
    public Map<String, Object> getAlivePoolNames(short sdomain, int oid, long st, long et) throws DataServerException {
        TMAP params = new TMAP();
        params.put("oid", new INT(oid));
        params.put("stime", new LONG(st));
        params.put("etime", new LONG(et));
        CommandRequest req = new CommandRequest((short) 724, (byte) 1, params.toBytes());
        CommandResponse res = DataServerCommandCaller.call(sdomain, req, 30000);
        Map<String, Object> result = new HashMap<>();
        TMAP mapRes = CommandResponseUtil.getDataAsTMAP(res);
        // The result code is passed on unchanged rather than checked here, so callers must inspect
        // "code" to tell a full result from a limited one.
        BYTE code = (BYTE) mapRes.get("timeLimitedCommandResultCode");
        STRINGS str = (STRINGS) mapRes.get("names");
        LONG_BYTES jmx = (LONG_BYTES) mapRes.get("byJmxs");
        // Raw values are unwrapped from BYTE, STRINGS and LONG_BYTES so callers get plain Java
        // values.
        result.put("code", code.value);
        result.put("list", str.value);
        result.put("jmxList", jmx.value);
        return result;
    }

    @Override
    public Map<String, Object> getIndividualMetrics(short sdomain, TLIST pList) throws DataServerException {
        TMAP params = new TMAP();
        params.put("queryList", pList);
        CommandRequest req = new CommandRequest((short) 724, (byte) 2, params.toBytes());
        CommandResponse res = null;
        res = DataServerCommandCaller.call(sdomain, req, 30000);
        Map<String, Object> result = new HashMap<>();
        TMAP map = CommandResponseUtil.getDataAsTMAP(res);
        BYTE code = (BYTE) map.get("timeLimitedCommandResultCode");
        TLIST list = (TLIST) map.get("queryResultList");
        result.put("code", code.value);
        // Unlike "code", the result list stays a TLIST, so callers must unwrap its entries
        // themselves.
        result.put("list", list);
        return result;
    }

    @Override
    public Map<String, Object> getMergedMetrics(short s_id, TLIST pList) throws DataServerException {
        TMAP params = new TMAP();
        params.put("queryList", pList);
        CommandRequest req = new CommandRequest((short) 724, (byte) 3, params.toBytes());
        CommandResponse res = null;
        res = DataServerCommandCaller.call(s_id, req, 30000);
        Map<String, Object> result = new HashMap<>();
        TMAP mapRes = CommandResponseUtil.getDataAsTMAP(res);
        BYTE code = (BYTE) mapRes.get("timeLimitedCommandResultCode");
        TLIST tList = (TLIST) mapRes.get("queryResultList");
        result.put("code", code.value);
        result.put("list", tList);
        return result;
    }

    @Override
    public Map<String, Object> getPoolList(short sdomain, int oid) throws DataServerException {
        Map<String, Object> result = new HashMap<>();
        TMAP params = new TMAP();
        params.put("oid", new INT(oid));
        CommandRequest req = new CommandRequest((short) 723, (byte) 1, params.toBytes());
        CommandResponse res = null;
        res = DataServerCommandCaller.call(sdomain, req, 30000);
        TMAP mapRes = CommandResponseUtil.getDataAsTMAP(res);
        // When "available" is false, the empty HashMap built above is returned, so callers never
        // get null.
        if (mapRes.boolValue("available")) {
            result = ((TMAP) mapRes.get("nameToCounts")).toMap();
        }
        return result;
    }

}
