/*
 * Wraps the data server's transaction search, profile and profile-setting commands as Spring
 * service calls. Each method puts its arguments into a TMAP under fixed key names and sends it to
 * the server picked by sid with a command group and code. Most methods then use one of two reply
 * paths: DataServerCommandCaller.call with ViewDataSerializer reading nullableBody, or
 * callResponsePacket with PacketUtil reading a DeprecatedResponsePacket. searchKeys instead hands
 * back a ViewDataResponseFuture from TYPECommandCaller. getProfileV2 returns PiData entries sorted
 * by idx, and formatProfile resolves their method, SQL and external-call texts through
 * textDataService before wrapping each entry in a display format.
 */
package com.draredor.view.service.perf;

import com.draredor.data.viewdata.ErrorViewData;
import com.draredor.data.viewdata.TransactionViewData;
import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.handler.PacketUtil;
import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;
import com.draredor.view.service.TYPECommandCaller;
import com.draredor.view.service.ViewDataResponseFuture;
import com.draredor.view.web.profile.PiDbMessageAction;
import com.draredor.view.wrapper.PiDataFormat;
import com.draredor.view.wrapper.PiErrorFormat;
import com.draredor.view.wrapper.PiExceptionFormat;
import com.draredor.view.wrapper.PiExternalCallFormat;
import com.draredor.view.wrapper.PiFileFormat;
import com.draredor.view.wrapper.PiMessageFormat;
import com.draredor.view.wrapper.PiMethodFormat;
import com.draredor.view.wrapper.PiMethodParameterFormat;
import com.draredor.view.wrapper.PiMethodReturnFormat;
import com.draredor.view.wrapper.PiSocketFormat;
import com.draredor.view.wrapper.PiSqlFetchFormat;
import com.draredor.view.wrapper.PiSqlFormat;
import com.draredor.view.wrapper.PiThreadFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.core.TextTypeDef;
import jennifer.def.ErrorTypeDef;
import jennifer.lang.BOOL;
import jennifer.lang.BYTE;
import jennifer.lang.BYTES;
import jennifer.lang.INTS;
import jennifer.lang.LONG;
import jennifer.lang.LONG_BYTES;
import jennifer.lang.STRING;
import jennifer.lang.STRINGS;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE_MAP;
import jennifer.lang.profile.PiDBMessage;
import jennifer.lang.profile.PiData;
import jennifer.lang.profile.PiError;
import jennifer.lang.profile.PiException;
import jennifer.lang.profile.PiExternalCall;
import jennifer.lang.profile.PiFile;
import jennifer.lang.profile.PiMessage;
import jennifer.lang.profile.PiMethod;
import jennifer.lang.profile.PiMethodParameter;
import jennifer.lang.profile.PiMethodReturn;
import jennifer.lang.profile.PiSocket;
import jennifer.lang.profile.PiSql;
import jennifer.lang.profile.PiSqlFetch;
import jennifer.lang.profile.PiThread;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;
import jennifer.util.IntSet;
import jennifer.util.LanguageTypeFromXType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring creates this bean and injects textDataService, so an instance built with new has a null
 * field and fails as soon as formatProfile resolves texts.
 */
@Service
public class XViewServiceImpl implements XViewService {

    /**
     * Only formatProfile reads this field; every other method talks to the data server directly
     * through the static callers.
     */
    @Autowired
    TextDataService textDataService;

    @Override
    public List<TransactionViewData> searchByTimeRange(short sid, int[] oids, long stime, long etime) throws DataServerException {
        // The key names are part of the request format the data server reads, so they must match
        // exactly; renaming one is not caught at compile time.
        TMAP param = new TMAP();
        param.put("stime", new jennifer.lang.LONG(stime));
        param.put("etime", new jennifer.lang.LONG(etime));
        // The oids array is wrapped as given, so an empty array still produces an
        // instanceOidListOrEmpty entry in the request.
        param.put("instanceOidListOrEmpty", new INTS(oids));
        CommandRequest request = new CommandRequest((short) 600, (byte) 29, param.toBytes());

        // call blocks until the reply arrives or the 30000 timeout passes, and failures come back
        // as DataServerException.
        CommandResponse res = DataServerCommandCaller.call(sid, request, 30000);
        // Unlike the single-transaction lookups, nullableBody goes to the serializer without a
        // null check. The cast only checks that the result is a List, so an element of another
        // type fails later, where it is read.
        return (List<TransactionViewData>) ViewDataSerializer.unmarshall(res.nullableBody);
    }

    /**
     * This is the only search that does not wait for the reply: the returned future carries the
     * result, and no timeout is passed here.
     */
    @Override
    public ViewDataResponseFuture<List<TransactionViewData>> searchKeys(short sid, long stime, long etime, long[] keys) throws DataServerException {
        TMAP param = new TMAP();
        param.put("stime", new jennifer.lang.LONG(stime));
        param.put("etime", new jennifer.lang.LONG(etime));

        // Each key becomes its own LONG inside a TLIST rather than one packed array. A null keys
        // array throws NullPointerException in the loop, and an empty one sends an empty list.
        TLIST keyList = new TLIST();
        for (long k : keys) {
            keyList.add(new jennifer.lang.LONG(k));
        }
        param.put("keys", keyList);

        return TYPECommandCaller.sendNGetViewData(sid, (short) 600, (byte) 17, param.toBytes());
    }

    /**
     * This variant bounds the lookup with an explicit stime/etime window and uses command code 15.
     */
    @Override
    public TransactionViewData searchByTxid(short sid, long stime, long etime, long txid) throws DataServerException {
        TMAP param = new TMAP();
        param.put("stime", new LONG(stime));
        param.put("etime", new LONG(etime));
        param.put("txid", new LONG(txid));
        CommandRequest commandRequest = new CommandRequest((short) 600, (byte) 15, param.toBytes());

        CommandResponse response = DataServerCommandCaller.call(sid, commandRequest, 30000);
        // A reply with no body means no matching transaction, so callers get null and must check
        // for it before use.
        if (response.nullableBody == null) {
            return null;
        }
        return (TransactionViewData) ViewDataSerializer.unmarshall(response.nullableBody);
    }

    /**
     * This overload sends a single approximateTime instead of a window, under command code 18. Its
     * null handling is the same as the windowed version.
     */
    @Override
    public TransactionViewData searchByTxid(short sid, long approximateTime, long txid) throws DataServerException {
        TMAP param = new TMAP();
        param.put("approximateTime", new LONG(approximateTime));
        param.put("txid", new LONG(txid));
        CommandRequest commandRequest = new CommandRequest((short) 600, (byte) 18, param.toBytes());

        CommandResponse response = DataServerCommandCaller.call(sid, commandRequest, 30000);
        if (response.nullableBody == null) {
            return null;
        }
        return (TransactionViewData) ViewDataSerializer.unmarshall(response.nullableBody);
    }

    /**
     * The caller lookup and searchReceiverByRemoteCallKey send identical parameters. Only the
     * command code differs (23 here, 16 there), so swapping the codes swaps which side is
     * returned.
     */
    @Override
    public TransactionViewData searchCallerByRemoteCallKey(short sid, long time, String key) throws DataServerException {
        TMAP param = new TMAP();
        param.put("approximateTime", new LONG(time));
        param.put("remoteCallKey", new STRING(key));
        CommandRequest commandRequest = new CommandRequest((short) 600, (byte) 23, param.toBytes());
        CommandResponse response = DataServerCommandCaller.call(sid, commandRequest, 30000);
        if (response.nullableBody == null) {
            return null;
        }
        return (TransactionViewData) ViewDataSerializer.unmarshall(response.nullableBody);
    }

    /**
     * This is the receiver counterpart of searchCallerByRemoteCallKey, under command code 16. A
     * missing body again yields null.
     */
    @Override
    public TransactionViewData searchReceiverByRemoteCallKey(short sid, long time, String key) throws DataServerException {
        TMAP param = new TMAP();
        param.put("approximateTime", new LONG(time));
        param.put("remoteCallKey", new STRING(key));
        CommandRequest commandRequest = new CommandRequest((short) 600, (byte) 16, param.toBytes());
        CommandResponse response = DataServerCommandCaller.call(sid, commandRequest, 30000);
        if (response.nullableBody == null) {
            return null;
        }
        return (TransactionViewData) ViewDataSerializer.unmarshall(response.nullableBody);
    }

    /**
     * The guid bytes are wrapped as a BYTES value next to approximateTime.
     */
    @Override
    public List<TransactionViewData> searchByGuidList(short sid, long time, byte[] guid) throws DataServerException {
        TMAP param = new TMAP();
        param.put("approximateTime", new LONG(time));
        param.put("guid", new BYTES(guid));
        CommandRequest commandRequest = new CommandRequest((short) 600, (byte) 24, param.toBytes());
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);
        // An empty reply gives an empty, mutable list rather than null, so callers can iterate
        // without a null check.
        if (res.nullableBody != null) {
            return (List<TransactionViewData>) ViewDataSerializer.unmarshall(res.nullableBody);
        }
        return new ArrayList<TransactionViewData>();
    }

    /**
     * This is the windowed counterpart of the approximateTime guid search and uses command code
     * 25.
     */
    @Override
    public List<TransactionViewData> searchByGuidList(short sid, long stime, long etime, byte[] guid) throws DataServerException {
        // The empty list is created up front and returned only when the reply has no body.
        List<TransactionViewData> result = new ArrayList<>();
        TMAP param = new TMAP();
        param.put("stime", new LONG(stime));
        param.put("etime", new LONG(etime));
        param.put("guid", new BYTES(guid));
        CommandRequest commandRequest = new CommandRequest((short) 600, (byte) 25, param.toBytes());
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);
        if (res.nullableBody != null) {
            // The cast here is to ArrayList, not List, so a serializer result of any other List
            // implementation throws ClassCastException.
            return (ArrayList<TransactionViewData>) ViewDataSerializer.unmarshall(res.nullableBody);
        }

        return result;
    }

    /**
     * This uses command group 601 and the packet path rather than group 600 with call.
     */
    @Override
    public TMAP searchByTxidClient(short sid, long stime, long etime, long txid) throws DataServerException {
        TMAP param = new TMAP();
        // The window is widened by one on each side. For example, stime 1000 and etime 2000 are
        // sent as 999 and 2001.
        param.put("stime", new LONG(stime - 1));
        param.put("etime", new LONG(etime + 1));
        param.put("txid", new LONG(txid));
        CommandRequest commandRequest = new CommandRequest((short) 601, (byte) 10, param.toBytes());

        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        // A null packet gives null, and otherwise the packet data is read as a TMAP.
        return res != null ? PacketUtil.getDataAsTMAP(res) : null;
    }

    /**
     * This returns a map with resultCode (the byte value) and piData (an array sorted by idx), or
     * null when there is no body or no TMAP.
     */
    @Override
    public java.util.Map<String, Object> getProfileV2(short sid, long stime, long etime, long txid) throws DataServerException {
        TMAP param = new TMAP();
        param.put("stime", new LONG(stime));
        param.put("etime", new LONG(etime));
        param.put("txid", new LONG(txid));
        CommandRequest commandRequest = new CommandRequest((short) 600, (byte) 32, param.toBytes());

        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);
        if (res.nullableBody != null) {
            TMAP data = CommandResponseUtil.getDataAsTMAP(res);
            if (data != null) {
                Map<String, Object> result = new HashMap<String, Object>();
                // The result code is read before anything else and decides whether the profile
                // bytes are decoded at all.
                BYTE resultCode = (BYTE) data.get("getProfileResultCode");

                PiData[] dataList = new PiData[0];
                // When the code is 5, piDataBytes is not read and piData stays an empty array. For
                // example, code 0 decodes and sorts the bytes, while code 5 returns {resultCode=5,
                // piData=[]}.
                if (5 != resultCode.value) {
                    LONG_BYTES piData = (LONG_BYTES) data.get("piDataBytes");
                    // The serializer may return null. The check below skips sorting in that case,
                    // and the null then becomes the piData value.
                    dataList = (PiData[]) ViewDataSerializer.unmarshall(piData.value);
                    if(dataList != null) {
                        // Sorting gives piData in idx order, and formatProfile keeps that order
                        // because it writes each result at the same index.
                        sort(dataList, 0, dataList.length - 1);
                    }
                }

                result.put("resultCode", resultCode.value);
                result.put("piData", dataList);
                return result;
            }
        }
        // Reached when nullableBody is null or CommandResponseUtil gives no TMAP.
        return null;
    }

    // Sorts the whole table by idx; left and right are not used.
    public void sort(PiData[] table, int left, int right) {
        // Arrays.sort on objects is stable, so entries with equal idx keep the order in which the
        // server sent them.
        Arrays.sort(table, new Comparator<PiData>() {
            @Override
            public int compare(PiData o1, PiData o2) {
                // A negative result puts o1 first. For example, idx 1 and idx 3 give -2, so idx 1
                // sorts ahead of idx 3.
                return o1.idx - o2.idx;
            }
        });
    }


    /**
     * A target-method setting is identified by ignore, type, text and languageTypeOrZero. The get,
     * set and remove commands (60, 62, 63) send these four keys the same way and must keep doing
     * so to address the same entry.
     */
    @Override
    public java.util.Map<String, Object> getTargetMethodProfile(short sid, boolean ignore, byte type, String text, byte languageType) throws DataServerException {
        TMAP param = new TMAP();
        param.put("ignore", new BOOL(ignore));
        param.put("type", new BYTE(type));
        param.put("text", new STRING(text));
        param.put("languageTypeOrZero", new BYTE(languageType));

        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 60, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        // The packet data is converted to a TMAP and then to a plain Java Map without a null check
        // on the packet.
        return PacketUtil.getDataAsTMAP(res).toMap();
    }

    /**
     * Set adds four extra keys to the identifying ones. retStatus becomes captureReturnOrFalse,
     * paramIndex becomes parameterIndexToCaptureOrEmpty, insList becomes appliedInstanceOidList
     * and methodList becomes targetMethodNameListOrEmpty.
     */
    @Override
    public boolean setTargetMethodProfile(short sid, boolean ignore, byte type, String text, byte languageType, boolean retStatus, int[] paramIndex, int[] insList, String[] methodList) throws DataServerException {

        TMAP param = new TMAP();
        param.put("ignore", new BOOL(ignore));
        param.put("type", new BYTE(type));
        param.put("text", new STRING(text));
        param.put("languageTypeOrZero", new BYTE(languageType));

        param.put("appliedInstanceOidList", new INTS(insList));
        param.put("captureReturnOrFalse", new BOOL(retStatus));
        param.put("parameterIndexToCaptureOrEmpty", new INTS(paramIndex));
        param.put("targetMethodNameListOrEmpty", new STRINGS(methodList));

        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 62, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        // The boolean result reflects the packet's isOK status rather than only whether the call
        // completed.
        return res.isOK();
    }

    /**
     * The remove command uses the same four identifying keys as get and set, under code 63.
     */
    @Override
    public boolean removeTargetMethodProfile(short sid, boolean ignore, byte type, String text, byte languageType) throws DataServerException {
        TMAP param = new TMAP();
        param.put("ignore", new BOOL(ignore));
        param.put("type", new BYTE(type));
        param.put("text", new STRING(text));
        param.put("languageTypeOrZero", new BYTE(languageType));

        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 63, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        return res.isOK();
    }

    /**
     * User-id settings are keyed by languageType and fullMethodDescription. Get, set and remove
     * use codes 27, 28 and 29, and list uses code 40.
     */
    @Override
    public java.util.Map<String, Object> getTargetUserIdProfile(short sid, byte languageType, String method) throws DataServerException {
        TMAP param = new TMAP();
        param.put("languageType", new BYTE(languageType));
        param.put("fullMethodDescription", new STRING(method));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 27, param.toBytes());

        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        return PacketUtil.getDataAsTMAP(res).toMap();
    }

    /**
     * retStatus is sent as useReturnForExtraction and paramIndex as parameterIndexForExtraction.
     * insList limits which instances the setting applies to.
     */
    @Override
    public boolean setTargetUserIdProfile(short sid, byte languageType, String method, boolean retStatus, int[] paramIndex, int[] insList) throws DataServerException {
        TMAP param = new TMAP();
        param.put("languageType", new BYTE(languageType));
        param.put("fullMethodDescription", new STRING(method));
        param.put("useReturnForExtraction", new BOOL(retStatus));
        param.put("parameterIndexForExtraction", new INTS(paramIndex));
        param.put("appliedInstanceOidList", new INTS(insList));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 28, param.toBytes());

        // The reply packet is not inspected. true is returned whenever the call comes back, so a
        // failure shows up only as a DataServerException.
        DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        return true;
    }

    /**
     * Like set, remove reports success whenever callResponsePacket returns without throwing.
     */
    @Override
    public boolean removeTargetUserIdProfile(short sid, byte languageType, String method) throws DataServerException {
        TMAP param = new TMAP();
        param.put("languageType", new BYTE(languageType));
        param.put("fullMethodDescription", new STRING(method));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 29, param.toBytes());

        DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        return true;
    }

    /**
     * The guid settings mirror the user-id ones with the same keys, under codes 24, 25 and 26 for
     * get, set and remove, and 38 for list.
     */
    @Override
    public java.util.Map<String, Object> getTargetGuidProfile(short sid, byte languageType, String method) throws DataServerException {
        TMAP param = new TMAP();
        param.put("languageType", new BYTE(languageType));
        param.put("fullMethodDescription", new STRING(method));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 24, param.toBytes());

        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        return PacketUtil.getDataAsTMAP(res).toMap();
    }

    /**
     * The parameter layout matches setTargetUserIdProfile; only command code 25 differs.
     */
    @Override
    public boolean setTargetGuidProfile(short sid, byte languageType, String method, boolean retStatus, int[] paramIndex, int[] insList) throws DataServerException {
        TMAP param = new TMAP();
        param.put("languageType", new BYTE(languageType));
        param.put("fullMethodDescription", new STRING(method));
        param.put("useReturnForExtraction", new BOOL(retStatus));
        param.put("parameterIndexForExtraction", new INTS(paramIndex));
        param.put("appliedInstanceOidList", new INTS(insList));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 25, param.toBytes());

        // As with the user-id setter, the packet is ignored and true is returned after any
        // non-throwing call.
        DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        return true;
    }

    /**
     * This removes by the same languageType and fullMethodDescription pair that the setter stored.
     */
    @Override
    public boolean removeTargetGuidProfile(short sid, byte languageType, String method) throws DataServerException {
        TMAP param = new TMAP();
        param.put("languageType", new BYTE(languageType));
        param.put("fullMethodDescription", new STRING(method));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 26, param.toBytes());

        DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        return true;
    }

    @Override
    public List<java.lang.Object> listTargetMethodProfile(short sid, boolean ignore) throws DataServerException {
        TMAP param = new TMAP();
        param.put("ignore", new BYTE(ignore));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 61, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        // The TLIST in the packet is turned into a Java List of its elements, which are returned
        // without further conversion.
        return PacketUtil.getDataAsTLIST(res).toList();
    }

    @Override
    public List<java.lang.Object> listTargetUserIdProfile(short sid) throws DataServerException {
        // The list commands carry no parameter map at all, only an empty byte array as the body.
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 40, new byte[0]);
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        return PacketUtil.getDataAsTLIST(res).toList();
    }

    @Override
    public List<java.lang.Object> listTargetGuidProfile(short sid) throws DataServerException {
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 38, new byte[0]);
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        return PacketUtil.getDataAsTLIST(res).toList();
    }

    /**
     * API naming pairs a method pattern with an API name. Set uses code 44, remove uses 45 and the
     * listing uses 43.
     */
    @Override
    public boolean setProfileAPI(short sid, byte languageType, String methodPattern, String apiName) throws DataServerException {
        TMAP param = new TMAP();
        param.put("languageType", new BYTE(languageType));
        param.put("methodPattern", new STRING(methodPattern));
        param.put("apiName", new STRING(apiName));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 44, param.toBytes());

        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        // Success is taken from the packet's isOK status.
        return res.isOK();
    }

    @Override
    public boolean removeProfileAPI(short sid, byte languageType, String methodPattern) throws DataServerException {
        // Removal identifies the entry by languageType and methodPattern only, without the
        // apiName.
        TMAP param = new TMAP();

        param.put("languageType", new BYTE(languageType));
        param.put("methodPattern", new STRING(methodPattern));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 45, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        return res.isOK();
    }

    @Override
    public TLIST getApiSettingList(short sid) throws DataServerException {
        TMAP param = new TMAP();
        // The same code 43 is sent by getProfileAPIList, but here the body is a serialized empty
        // TMAP and the raw TLIST is returned unconverted.
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 43, param.toBytes());

        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        return PacketUtil.getDataAsTLIST(res);
    }

    /**
     * The request carries only txid and time under command group 728, code 5.
     */
    @Override
    public List<java.util.Map<String, Object>> getXViewErrorList(short sid, long txid, long stime, long etime, long time) throws DataServerException {

        TMAP param = new TMAP();
        param.put("txid", new jennifer.lang.LONG(txid));
        param.put("time", new jennifer.lang.LONG(time));
        CommandRequest commandRequest = new CommandRequest((short) 728, (byte) 5, param.toBytes());
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        // A missing body or a null list gives max 0 below, so the method returns an empty list
        // rather than null.
        List<ErrorViewData> list = (List<ErrorViewData>) ViewDataSerializer.unmarshall(res.nullableBody);

        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        int max =  list != null ? list.size() : 0;

        for(int i=0; i<max; i++) {
            ErrorViewData data =  list.get(i);
            Map<String, Object> map = new HashMap<String, Object>();

            // The numeric errorType is turned into a display name through ErrorTypeDef.names.
            map.put("errorName", ErrorTypeDef.names.getName(data.errorType));
            // Null detail messages and application names become empty strings, so these two map
            // values are never null. value, sourceTransactionId and profileIndex are copied
            // without substitution.
            map.put("detailMessage", data.detailMessageOrNull != null ? data.detailMessageOrNull : "");
            map.put("applicationName", data.applicationNameOrNull != null ? data.applicationNameOrNull : "");
            map.put("value", data.valueOrN1);
            map.put("sourceTransactionId", data.sourceTransactionIdOrZero);
            map.put("profileIndex", data.profileIndexOrN1);

            result.add(map);
        }

        return result;
    }

    /**
     * This sends the same command as getApiSettingList, but it converts each entry to a plain Map.
     * Every entry must be a TMAP, or the cast throws a ClassCastException. A reply without a body
     * gives null.
     */
    @Override
    public List<java.util.Map<String, Object>> getProfileAPIList(short sid) throws DataServerException {
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 43, new byte[0]);

        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        List<java.util.Map<String, Object>> list = new ArrayList<java.util.Map<String, Object>>();

        // The emptiness check must run before getDataAsTLIST, which is then read without a null
        // check.
        if (PacketUtil.isEmpty(res)) {
            return null;
        }
        TLIST tmpList = PacketUtil.getDataAsTLIST(res);
        for(int i=0; i<tmpList.size(); i++) {
           // The cast to TMAP happens per element, so one element of another type stops the whole
           // conversion.
           TMAP tmap = (TMAP) tmpList.get(i);
           list.add(tmap.toMap());
        }
        return res != null ? list : null;
    }

    /**
     * This works in two passes. The first gathers the method, SQL and external-call keys and
     * fetches their texts in three requests. The second builds one format object per profile
     * entry, using those texts.
     */
    @Override
    public PiDataFormat[] formatProfile(short sid, long stime, long etime, PiData[] profiles, byte xtype) throws DataServerException {
        // A null or empty profiles array skips all work and returns null, not an empty array.
        PiDataFormat[] piDataFormat = null;
        if (profiles != null && profiles.length > 0) {
            // The sets remove duplicates, so a method that appears in many entries is requested
            // only once.
            IntSet methodKeys = new IntSet(107, 1.0f);
            IntSet sqlKeys = new IntSet(107, 1.0f);
            IntSet externalCallHashes = new IntSet(107, 1.0f);

            // collect the text keys to resolve in one request per text type
            for (int i = 0; i < profiles.length; i++) {
                switch (profiles[i].type) {
                    case 32:
                        externalCallHashes.put(((PiExternalCall) profiles[i]).namingHash);
                        break;
                    case 16:
                        // Method key 0 is left out of the request. SQL keys and external-call
                        // hashes are added even when they are 0.
                        int keyOrZero = ((PiMethod) profiles[i]).key;
                        if (keyOrZero != 0) {
                            methodKeys.put(keyOrZero);
                        }
                        break;
                    case 48:
                        sqlKeys.put(((PiSql) profiles[i]).key);
                        break;
                }
            }

            // All three text requests are sent even when a key set is empty, and they must finish
            // before the second pass because the format constructors read these maps.
            TYPE_MAP methods = textDataService.getTextsV3(sid, stime, etime, methodKeys.toArray(), TextTypeDef.METHOD);
            TYPE_MAP sqls = textDataService.getTextsV3(sid, stime, etime, sqlKeys.toArray(), TextTypeDef.SQL);
            TYPE_MAP txCalls = textDataService.getTextsV3(sid, stime, etime, externalCallHashes.toArray(), TextTypeDef.EXTERNALCALL);

            // The output has the same length and index order as the input, so the idx order from
            // getProfileV2 is kept.
            piDataFormat = new PiDataFormat[profiles.length];
            int max = profiles.length;
            for (int i = 0; i < max; i++) {
                switch (profiles[i].type) {
                    case 16:
                        // Types 16, -48 and -32 all read names from the same methods map. That map
                        // holds only keys gathered from type 16 entries in the first pass.
                        piDataFormat[i] = new PiMethodFormat((PiMethod) profiles[i], methods, xtype);
                        break;
                    case 48:
                        // SQL formatting receives a language type converted from xtype, while the
                        // method formats receive xtype itself.
                        piDataFormat[i] = new PiSqlFormat((PiSql) profiles[i], sqls, LanguageTypeFromXType.toLanguageType(xtype));
                        break;
                    case -48:
                        piDataFormat[i] = new PiMethodParameterFormat((PiMethodParameter) profiles[i], methods, xtype);
                        break;
                    case -32:
                        piDataFormat[i] = new PiMethodReturnFormat((PiMethodReturn) profiles[i], methods, xtype);
                        break;
                    case -96:
                        piDataFormat[i] = new PiExceptionFormat((PiException) profiles[i]);
                        break;
                    case 32:
                        piDataFormat[i] = new PiExternalCallFormat((PiExternalCall) profiles[i], txCalls);
                        break;

                    case 64:
                        piDataFormat[i] = new PiSqlFetchFormat((PiSqlFetch) profiles[i]);
                        break;

                    case 80:
                        piDataFormat[i] = new PiMessageFormat((PiMessage) profiles[i]);
                        break;
                    case 96:
                        // Type 96 is built through PiDbMessageAction.createFormat rather than a
                        // format constructor.
                        piDataFormat[i] = PiDbMessageAction.createFormat((PiDBMessage) profiles[i]);
                        break;

                    case 1:
                        piDataFormat[i] = new PiErrorFormat((PiError) profiles[i]);
                        break;
                    case -128:
                        piDataFormat[i] = new PiFileFormat((PiFile) profiles[i]);
                        break;
                    case -80:
                        piDataFormat[i] = new PiThreadFormat((PiThread) profiles[i]);
                        break;
                    case -112:
                        piDataFormat[i] = new PiSocketFormat((PiSocket) profiles[i]);
                        break;

                    // An entry of type -64 or of any type not listed throws a RuntimeException.
                    // One such entry aborts the whole call, and no partial array is returned.
                    case -64:
                        throw new RuntimeException();
                    default:
                        throw new RuntimeException("Unknown Type - " + profiles[i].type);
                }
            }
        }

        return piDataFormat;
    }
}
