/*
 * Fetches per-key numeric series from a data server by building a TMAP of a formatted date and the
 * store key's value, sending it as a command 550 request and casting the response payload to
 * NUMBERA. The sub-code picks the query: 30 for 5-minute data, 20 for 24-hour data, 10 for
 * getData. String-date entry points convert the string to a Date and delegate to the Date
 * overloads. getParam is the shared builder, except in the mode overload of findData24H, which
 * builds its own map.
 */
package com.draredor.view.service.perf;

import com.draredor.data.db.StoreKey;
import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.util.StringUtils;

import java.util.Date;

import jennifer.lang.BYTE;
import jennifer.lang.LONG;
import jennifer.lang.NUMBERA;
import jennifer.lang.STRING;
import jennifer.lang.TMAP;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;
import jennifer.util.DateConvertor;

import org.springframework.stereotype.Service;

@Service
public class StandardDataServiceImpl implements StandardDataService {

    /**
     * 5분 간격 데이터 가져옴.
     */
    public NUMBERA findData5Min(short sid, StoreKey key, Date date) throws DataServerException {
        TMAP param = getParam(key, date);

        // getParam already put "date" and "skey"; sub-code 30 is what separates this request from
        // the 24-hour (20) and getData (10) requests that use the same map.
        CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 30, param.toBytes());
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        // The cast assumes the server answers with a NUMBERA; any other payload type throws
        // ClassCastException here.
        return (NUMBERA) CommandResponseUtil.getDataAsTYPE(res);
    }

    public NUMBERA[] findData5Min(short[] sids, StoreKey key, Date date) throws DataServerException {

        // A null sids gives null, not an empty array; an empty array gives an empty array. Servers
        // are queried one after another, so an exception from any sid aborts the loop and drops
        // values already fetched.
        if (sids != null) {
            NUMBERA[] values = new NUMBERA[sids.length];
            int max = sids.length;
            for (int i = 0; i < max; i++) {
                values[i] = findData5Min(sids[i], key, date);
            }

            return values;
        }
        return null;
    }


    /**
     * key must be non-null because key.getKey() is dereferenced; the date is stored as the string
     * from DateConvertor.getDateFormat(date).
     */
    public TMAP getParam(StoreKey key, Date date) {
        TMAP param = new TMAP();
        param.put("date", new STRING(DateConvertor.getDateFormat(date)));
        param.put("skey", new LONG(key.getKey()));
        return param;
    }

    public NUMBERA getData(short sid, StoreKey key, String date) throws DataServerException {
        // Only null is defaulted here; an empty string goes on to be parsed, unlike getData24H,
        // which also defaults empty strings.
        if (date == null) {
            date = DateConvertor.getDateFormat();
        }

        // The string is parsed to a Date, and getParam formats it back to a string for the
        // request.
        TMAP param = getParam(key, DateConvertor.getDateFormat(date));

        CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 10, param.toBytes());
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        return (NUMBERA) CommandResponseUtil.getDataAsTYPE(res);
    }

    /**
     * 24시간 데이터 가져옴.
     */
    public NUMBERA getData24H(short sid, StoreKey key, String date) throws DataServerException {
        // Null and empty strings both fall back to the string from DateConvertor.getDateFormat().
        if (StringUtils.isEmpty(date)) {
            date = DateConvertor.getDateFormat();
        }
        return findData24H(sid, key, DateConvertor.getDateFormat(date));
    }

    /**
     * 24시간 데이터 가져옴.
     */
    public NUMBERA findData24H(short sid, StoreKey key, Date date) throws DataServerException {
        TMAP param = getParam(key, date);

        CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 20, param.toBytes());
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        return (NUMBERA) CommandResponseUtil.getDataAsTYPE(res);
    }


    /**
     * 24시간 데이터 가져옴.
     */
    public NUMBERA findData24H(short sid, StoreKey key, String date, byte mode) throws DataServerException {
        // The date string is sent as given, without the parse-and-reformat round trip, plus a
        // "mode" byte; the sub-code stays 20, as in the Date overload.
        TMAP param = new TMAP();
        param.put("date", new STRING(date));
        param.put("skey", new LONG(key.getKey()));
        param.put("mode", new BYTE(mode));

        CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 20, param.toBytes());
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        return (NUMBERA) CommandResponseUtil.getDataAsTYPE(res);
    }

    /**
     * 5분단위로 처리하는 데이터 가져옴.
     */
    public NUMBERA getData5Min(short sid, StoreKey key, String date) throws DataServerException {
        // No default is applied here, so a null or empty date goes straight to convertToDate.
        return findData5Min(sid, key, DateConvertor.convertToDate(date));
    }


}
