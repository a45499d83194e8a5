/*
 * Implements the profile settings by encoding each call into a CommandRequest, sending it to the
 * data server chosen by sid, and turning the reply into plain Java values. Most methods build a
 * TMAP of typed wrappers such as BOOL, BYTE, STRING and INTS, serialize it with toBytes, and send
 * it with the shared first code 630 and a per-operation byte code. The two filtering-condition
 * methods marshal a PartialProfileCollectionSetting instead. The class has no fields, so calls
 * share no state and need no set order.
 */
package com.draredor.view.service.perf;

import com.draredor.data.mng.PartialProfileCollectionSetting;
import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.handler.PacketUtil;
import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.lang.BOOL;
import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.INTS;
import jennifer.lang.LONG;
import jennifer.lang.STRING;
import jennifer.lang.STRINGS;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;

import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service bean so it can be injected wherever ProfileService is needed. It
 * has no fields or constructor arguments.
 */
@Service
public class ProfileServiceImpl implements ProfileService {

    @Override
    public Map<String, Object> getServiceStartPoint(short sid, boolean ignoringSpecificService,
                                                    byte type, String text, byte languageTypeOrZero)
            throws DataServerException {
        // The four keys ignore, type, text and languageTypeOrZero are exactly the ones that
        // setServiceStartPoint and removeServiceStartPoint send, so the same arguments produce the
        // same key fields in all three requests.
        TMAP param = new TMAP();
        param.put("ignore", new BOOL(ignoringSpecificService));
        param.put("type", new BYTE(type));
        param.put("text", new STRING(text));
        param.put("languageTypeOrZero", new BYTE(languageTypeOrZero));
        // Byte 64 reads one start point, and the codes 65 to 69 below are list, set, remove, read
        // rule and set rule. Each code must stay paired with its method.
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 64, param.toBytes());
        // The same 30000 timeout literal is passed on every server call in this class.
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        // The reply body is decoded as a TMAP and converted to a Java map, so the caller gets
        // whatever keys the server returns rather than a fixed shape.
        return PacketUtil.getDataAsTMAP(res).toMap();
    }

    @Override
    public boolean setServiceStartPoint(short sid, boolean ignoringSpecificService, byte type, String text, byte languageTypeOrZero,
                                        int[] targetInstances, String[] targetMethods) throws DataServerException {
        TMAP param = new TMAP();
        param.put("ignore", new BOOL(ignoringSpecificService));
        param.put("type", new BYTE(type));
        param.put("text", new STRING(text));
        param.put("languageTypeOrZero", new BYTE(languageTypeOrZero));
        param.put("appliedInstanceOidList", new INTS(targetInstances));
        param.put("targetMethodNameListOrEmpty", new STRINGS(targetMethods));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 66, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        // Success is read from the response packet's OK flag, not from any returned data.
        return res.isOK();
    }

    @Override
    public boolean removeServiceStartPoint(short sid, boolean ignoringSpecificService, byte type,
                                           String text, byte languageTypeOrZero) throws DataServerException {
        TMAP param = new TMAP();
        param.put("ignore", new BOOL(ignoringSpecificService));
        param.put("type", new BYTE(type));
        param.put("text", new STRING(text));
        param.put("languageTypeOrZero", new BYTE(languageTypeOrZero));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 67, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        return res.isOK();
    }

    @Override
    public List<Object> listServiceStartPoint(short sid, boolean ignoringSpecificService) throws DataServerException {
        TMAP param = new TMAP();
        param.put("ignore", new BYTE(ignoringSpecificService));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 65, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        // The reply body is read as a TLIST and returned as a plain List<Object>, with no further
        // typing here.
        return PacketUtil.getDataAsTLIST(res).toList();
    }

    @Override
    public byte getServiceStartPointNamingRule(short sid) throws DataServerException {
        // The rule read carries no parameters, so a zero-length byte array takes the place of a
        // serialized TMAP.
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 68, new byte[0]);
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        // The cast expects the reply to hold a single BYTE value; any other type in the body
        // raises ClassCastException here.
        BYTE data = (BYTE) PacketUtil.getDataAsTYPE(res);
        return data.byteValue();
    }

    @Override
    public void setServiceStartPointNamingRule(short sid, byte namingRule) throws DataServerException {
        TMAP param = new TMAP();
        // This setter sends the rule under the key initialNamingType, while the external-call and
        // service naming rule setters use the key value.
        param.put("initialNamingType", new BYTE(namingRule));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 69, param.toBytes());
        // The returned packet is discarded, so the method's only outcomes are a normal return or a
        // thrown exception.
        DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
    }

    @Override
    public Map<String, Object> getExternalCallStartPoint(short sid, boolean ignoringSpecificService,
                                                         byte type, String text, byte languageTypeOrZero)
            throws DataServerException {
        TMAP param = new TMAP();
        param.put("ignore", new BOOL(ignoringSpecificService));
        param.put("type", new BYTE(type));
        param.put("text", new STRING(text));
        param.put("languageTypeOrZero", new BYTE(languageTypeOrZero));
        // External-call start points use codes 30, 31, 32, 39, 41 and 42. These do not form a
        // contiguous range, so look up each method's code rather than inferring it.
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 30, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        return PacketUtil.getDataAsTMAP(res).toMap();
    }

    @Override
    public boolean setExternalCallStartPoint(short sid, boolean ignoringSpecificService,
                                             byte type, String text, byte languageTypeOrZero,
                                             int[] targetInstances, String[] externalAddress,
                                             boolean captureOutStream, int[] indiceToCaputre)
            throws DataServerException {
        TMAP param = new TMAP();
        param.put("ignore", new BOOL(ignoringSpecificService));
        param.put("type", new BYTE(type));
        param.put("text", new STRING(text));
        param.put("languageTypeOrZero", new BYTE(languageTypeOrZero));
        // Null arrays are replaced with empty ones before wrapping, so the request always carries
        // all three list keys.
        param.put("appliedInstanceOidList", new INTS(targetInstances != null ? targetInstances : new int[0]));
        param.put("targetMethodNameListOrEmpty", new STRINGS(externalAddress != null ? externalAddress : new String[0]));
        // The indices are sent under parameterIndexForNaming whichever rule is chosen below.
        param.put("parameterIndexForNaming", new INTS(indiceToCaputre != null ? indiceToCaputre : new int[0]));
        // The naming rule comes from the capture options. If captureOutStream is true, the rule is
        // 2 even when indices are supplied. Otherwise indices {1, 3} give 3, and null or empty
        // indices give 1. The initial 0 is always overwritten.
        byte namingRule = 0;
        if (captureOutStream) {
            namingRule = 2;
        } else {
            if (indiceToCaputre != null && indiceToCaputre.length > 0) {
                namingRule = 3;
            } else {
                namingRule = 1;
            }
        }
        param.put("namingRule", new BYTE(namingRule));

        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 31, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        return res.isOK();
    }

    @Override
    public boolean removeExternalCallStartPoint(short sid, boolean ignoringSpecificService,
                                                byte type, String text, byte languageTypeOrZero)
            throws DataServerException {
        TMAP param = new TMAP();
        param.put("ignore", new BOOL(ignoringSpecificService));
        param.put("type", new BYTE(type));
        param.put("text", new STRING(text));
        param.put("languageTypeOrZero", new BYTE(languageTypeOrZero));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 32, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        return res.isOK();
    }

    @Override
    public List<Object> listExternalCallStartPoint(short sid, boolean ignoringSpecificService, boolean onlyForNaming)
            throws DataServerException {
        TMAP param = new TMAP();
        param.put("ignore", new BYTE(ignoringSpecificService));
        // onlyForNaming is sent under the key isNamingSetting, next to ignore.
        param.put("isNamingSetting", new BYTE(onlyForNaming));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 39, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        return PacketUtil.getDataAsTLIST(res).toList();
    }

    @Override
    public byte getExternalCallNamingRule(short sid) throws DataServerException {
        // Reads the external-call naming rule with an empty payload; as in
        // getServiceStartPointNamingRule, the reply must hold one BYTE.
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 41, new byte[0]);
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        BYTE data = (BYTE) PacketUtil.getDataAsTYPE(res);
        return data.byteValue();
    }

    @Override
    public void setExternalCallNamingRule(short sid, byte namingRule) throws DataServerException {
        TMAP param = new TMAP();
        param.put("value", new BYTE(namingRule));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 42, param.toBytes());
        // As with the other rule setters, the reply is ignored.
        DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
    }

    @Override
    public Map<String, Object> getServiceNaming(short sid, byte method, byte type, String text,
                                                byte languageTypeOrZero)
            throws DataServerException {
        // Service naming entries send namingMethod plus the same type, text and languageTypeOrZero
        // fields that the start-point calls use.
        TMAP param = new TMAP();
        param.put("namingMethod", new BYTE(method));
        param.put("type", new BYTE(type));
        param.put("text", new STRING(text));
        param.put("languageTypeOrZero", new BYTE(languageTypeOrZero));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 70, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        return PacketUtil.getDataAsTMAP(res).toMap();
    }

    @Override
    public boolean setServiceNaming(short sid, byte method, byte type, String text, byte languageTypeOrZero,
                                    int[] targetInstances, String[] methodList, boolean returnAsName, int[] parameterIndexes)
            throws DataServerException {
        TMAP param = new TMAP();

        // If returnAsName is true, the rule is 22 even when parameterIndexes is non-empty.
        // Otherwise parameterIndexes {0} gives 23, and null or empty gives the default 21.
        byte namingRule = (byte) 21;
        if (returnAsName) {
            namingRule = (byte) 22;
        } else if (parameterIndexes != null && parameterIndexes.length > 0) {
            namingRule = (byte) 23;
        }

        param.put("namingMethod", new BYTE(method));
        param.put("namingRule", new BYTE(namingRule));
        param.put("type", new BYTE(type));
        param.put("text", new STRING(text));
        param.put("languageTypeOrZero", new BYTE(languageTypeOrZero));
        // Null arrays become empty arrays, so every list key is present in the request whichever
        // rule was chosen.
        param.put("appliedInstanceOidList", new INTS(targetInstances != null ? targetInstances : new int[0]));
        param.put("targetMethodNameListOrEmpty", new STRINGS(methodList != null ? methodList : new String[0]));
        param.put("parameterIndexToCaptureOrEmpty", new INTS(parameterIndexes != null ? parameterIndexes : new int[0]));
        // In this group, 70 reads, 71 sets, 72 lists, 73 removes, 74 sets the rule and 75 reads
        // it. List and remove therefore sit in a different order than in the start-point group.
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 71, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        return res.isOK();
    }

    @Override
    public boolean removeServiceNaming(short sid, byte method, byte type, String text, byte languageTypeOrZero)
            throws DataServerException {
        TMAP param = new TMAP();
        param.put("namingMethod", new BYTE(method));
        param.put("type", new BYTE(type));
        param.put("text", new STRING(text));
        param.put("languageTypeOrZero", new BYTE(languageTypeOrZero));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 73, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        return res.isOK();
    }

    @Override
    public List<Object> listServiceNaming(short sid, byte method) throws DataServerException {
        TMAP param = new TMAP();
        param.put("namingMethod", new BYTE(method));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 72, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        return PacketUtil.getDataAsTLIST(res).toList();
    }

    @Override
    public byte getServiceNamingRule(short sid) throws DataServerException {
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 75, new byte[0]);
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        BYTE data = (BYTE) PacketUtil.getDataAsTYPE(res);
        return data.byteValue();
    }

    @Override
    public void setServiceNamingRule(short sid, byte namingRule) throws DataServerException {
        TMAP param = new TMAP();
        param.put("value", new BYTE(namingRule));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 74, param.toBytes());
        DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
    }

    @Override
    public List<Map<String, Object>> listServiceNamingUrl(short sid) throws DataServerException {
        TMAP params = new TMAP();
        // The result starts empty and is returned as is when the reply carries no list, so callers
        // get an empty list rather than null in that case.
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

        // An empty TMAP is still serialized as the payload, unlike the rule reads, which send a
        // zero-length array.
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 88, params.toBytes());
        CommandResponse res = null;

        // This group uses call, which returns a CommandResponse read through CommandResponseUtil,
        // rather than the packet API used above.
        res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        TLIST list = CommandResponseUtil.getDataAsTLIST(res);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> row = new HashMap<String, Object>();

                // Each element is cast to TMAP and its five fields to the wrapper types named
                // here, so a mismatched type in the reply raises ClassCastException.
                TMAP map = (TMAP) list.get(i);
                STRING text = (STRING) map.get("baseText");
                BYTE includeText = (BYTE) map.get("includeBaseTextOrFalse");
                BYTE type = (BYTE) map.get("urlConvertingType");
                INTS oids = (INTS) map.get("oids");
                INT seq = (INT) map.get("seq");

                // Rows are re-keyed for the caller: baseText becomes text, includeBaseTextOrFalse
                // becomes includeText and urlConvertingType becomes type, while oids and seq keep
                // their names.
                row.put("text", text.value);
                // includeText is turned into a boolean with isTrue, and the byte and int values
                // are boxed, so the row holds plain Java types.
                row.put("includeText", includeText.isTrue());
                row.put("type", new Byte(type.value));
                row.put("oids", oids.value);
                row.put("seq", new Integer(seq.value));

                result.add(row);
            }
        }
        return result;
    }

    @Override
    public boolean addServiceNamingUrl(short sid, int[] targetInstances, byte namingRule, String targetPathExpression, boolean includePathToURI) throws DataServerException {
        TMAP params = new TMAP();
        // A null instance list is sent as an empty array.
        params.put("oids", new INTS(targetInstances == null ? new int[0] : targetInstances));
        params.put("urlConvertingType", new BYTE(namingRule));
        params.put("baseText", new STRING(targetPathExpression));
        params.put("includeBaseTextOrFalse", new BOOL(includePathToURI));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 85, params.toBytes());
        CommandResponse res = null;
        res = DataServerCommandCaller.call(sid, commandRequest, 30000);
        // Success means only that a response object came back; the body is not read.
        return res != null;
    }

    @Override
    public boolean updateServiceNamingUrl(short sid, int[] targetInstances, byte namingRule, String targetPathExpression,
                                          boolean includePathToURI, int seq)
            throws DataServerException {
        TMAP params = new TMAP();
        params.put("oids", new INTS(targetInstances == null ? new int[0] : targetInstances));
        params.put("urlConvertingType", new BYTE(namingRule));
        params.put("baseText", new STRING(targetPathExpression));
        params.put("includeBaseTextOrFalse", new BOOL(includePathToURI));
        // seq is the only field that addServiceNamingUrl does not send; it is the per-row value
        // that listServiceNamingUrl returns.
        params.put("seq", new INT(seq));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 86, params.toBytes());
        CommandResponse res = null;
        res = DataServerCommandCaller.call(sid, commandRequest, 30000);
        return res != null;
    }

    @Override
    public boolean removeServiceNamingUrl(short sid, int seq) throws DataServerException {
        TMAP params = new TMAP();
        params.put("seq", new INT(seq));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 87, params.toBytes());
        CommandResponse res = null;
        res = DataServerCommandCaller.call(sid, commandRequest, 30000);
        // Like add and update, this reports true whenever any response object is returned.
        return res != null;
    }



    @Override
    public List<Map<String, Object>> getProfileStorageLimit(short sid) throws DataServerException {
        // result is filled row by row inside the try, so a RuntimeException partway through
        // returns the rows already built instead of failing the whole call.
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        TMAP params = new TMAP();
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 92, params.toBytes());
        CommandResponse res = null;
        try {
            res = DataServerCommandCaller.call(sid, commandRequest, 30000);
            // A null response skips decoding and yields the empty list.
            if (res != null) {
                TLIST d = CommandResponseUtil.getDataAsTLIST(res);
                for (int i = 0; i < d.size(); i++) {
                    TMAP r = (TMAP) d.get(i);

                    Map<String, Object> row = new HashMap<String, Object>();
                    // Each row exposes seq as an Integer, timeLimit as a Long and oids as the
                    // wrapper's int array; timeLimit is the key that addProfileStorageLimit fills
                    // from timeLimitMsc.
                    row.put("seq", new Integer(((INT) r.get("seq")).value));
                    row.put("timeLimit", new Long(((LONG) r.get("timeLimit")).value));
                    row.put("oids", ((INTS) r.get("oids")).value);
                    result.add(row);
                }
            }
        } catch (RuntimeException e) {
            LogUtil.error(e.getMessage());
        }
        return result;
    }

    @Override
    public boolean addProfileStorageLimit(short sid, long timeLimitMsc, int[] oids) throws DataServerException {
        TMAP params = new TMAP();
        params.put("timeLimit", new LONG(timeLimitMsc));
        params.put("oids", new INTS(oids));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 93, params.toBytes());
        CommandResponse res = null;
        try {
            res = DataServerCommandCaller.call(sid, commandRequest, 30000);
            // A missing response counts as failure.
            if (res == null) {
                return false;
            } else {
                // The reply body is read as an INTS, and success requires it to be empty. For
                // example, sending oids {10, 11} and getting back {11} returns false.
                INTS failOids = (INTS) CommandResponseUtil.getDataAsTYPE(res);
                return failOids.length() == 0;
            }
        } catch (RuntimeException e) {
            LogUtil.error(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean updateProfileStorageLimit(short sid, long timeLimitMsc, int seq, int[] oids) throws DataServerException {
        TMAP params = new TMAP();
        params.put("timeLimit", new LONG(timeLimitMsc));
        params.put("oids", new INTS(oids));
        // Compared with add, only seq is extra, and the reply is judged the same way: true only
        // for an empty returned list.
        params.put("seq", new INT(seq));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 94, params.toBytes());
        CommandResponse res = null;
        try {
            res = DataServerCommandCaller.call(sid, commandRequest, 30000);
            if (res == null) {
                return false;
            } else {
                INTS failOids = (INTS) CommandResponseUtil.getDataAsTYPE(res);
                return failOids.length() == 0;
            }
        } catch (RuntimeException e) {
            LogUtil.error(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean removeProfileStorageLimit(short sid, int seq) throws DataServerException {
        TMAP params = new TMAP();
        params.put("seq", new INT(seq));
        CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 95, params.toBytes());
        CommandResponse res = null;
        try {
            res = DataServerCommandCaller.call(sid, commandRequest, 30000);
            if (res == null) {
                return false;
            } else {
                // Removal checks only that a response exists; the body is not read.
                return true;
            }
        } catch (RuntimeException e) {
            // Any RuntimeException is logged and turned into false, so the caller sees no
            // exception for it.
            LogUtil.error(e.getMessage());
            return false;
        }
    }



    @Override
    public Map<String, Object> getProfileFilteringCondition(short sid) throws DataServerException {

        // This pair exchanges a serialized object through ViewDataSerializer instead of a TMAP,
        // and the read request marshals null as its payload.
        CommandRequest req = new CommandRequest((short) 630, (byte) 111, ViewDataSerializer.marshall(null));
        CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
        // The reply bytes must unmarshal to a PartialProfileCollectionSetting, or the cast throws
        // ClassCastException.
        PartialProfileCollectionSetting obj = (PartialProfileCollectionSetting) ViewDataSerializer.unmarshall(
                CommandResponseUtil.getDataAsBytes(res));

        // The object field collectDBMessage is exposed here under the same name, though the update
        // method takes it as collectMessage.
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("collectFetch", new Boolean(obj.collectFetch));
        result.put("collectDBMessage", new Boolean(obj.collectDBMessage));
        // The fields are boxed, so the map holds Boolean and Integer values.
        result.put("minimumSqlTime", new Integer(obj.minimumSqlTime));

        return result;
    }

    @Override
    public boolean updateProfileFilteringCondition(short sid, boolean collectFetch, boolean collectMessage, int minimumSqlTime)
            throws DataServerException {
        // All three arguments go into one PartialProfileCollectionSetting that is marshalled
        // whole, so the three settings are written together rather than one at a time.
        PartialProfileCollectionSetting params = new PartialProfileCollectionSetting(collectFetch, collectMessage, minimumSqlTime);
        CommandRequest req = new CommandRequest((short) 630, (byte) 112, ViewDataSerializer.marshall(params));
        CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
        // Success is judged only by whether the response carries a non-null body.
        return (res.nullableBody != null);
    }
}
