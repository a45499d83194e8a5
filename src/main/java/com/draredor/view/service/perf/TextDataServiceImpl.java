/*
 * Looks up text for integer keys on a data server within a time range. Each public method builds a
 * TMAP parameter, sends it through DataServerCommandCaller with a 30000 limit, and casts the reply
 * to a TYPE_MAP keyed by INT. Keys missing from the reply go to one of the two printNotFoundLog
 * overloads: the int one for the single-key methods and the Set one for the batch methods. The
 * single-key methods fall back to the key's decimal text. The batch methods differ in three ways:
 * whether a null reply gives null or an empty map, whether key 0 is kept, and how each value is
 * read. No state is kept between calls.
 */
package com.draredor.view.service.perf;

import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.INTS;
import jennifer.lang.LONG;
import jennifer.lang.LONG_STRING;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE_MAP;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;

import org.springframework.stereotype.Service;

/**
 * All five methods send the same 570/81 request with stime, etime, keys and textType. They differ
 * only in how they read the reply.
 */
@Service
public class TextDataServiceImpl implements TextDataService {

    @Override
    public String getText(short sid, long stime, long etime, int id, byte textType) throws DataServerException {
        TMAP param = new TMAP();
        param.put("stime", new LONG(stime));
        param.put("etime", new LONG(etime));
        // keys is always an INTS array, even for one id, so the reply is looked up with an INT(id)
        // key rather than a plain int.
        param.put("keys", new INTS(new int[]{id}));
        param.put("textType", new BYTE(textType));

        CommandRequest commandRequest = new CommandRequest((short) 570, (byte) 81, param.toBytes());
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        // The cast through Object compiles whatever static type getDataAsTYPE declares, but a
        // reply that is not a TYPE_MAP still throws ClassCastException at run time.
        TYPE_MAP resultMap = (TYPE_MAP) (Object) CommandResponseUtil.getDataAsTYPE(res);

        // A key missing from the reply returns the id itself as text, e.g. 42 gives "42".
        if(resultMap == null || !resultMap.containsKey(new INT(id))) {
            printNotFoundLog(stime, etime, textType, id);
            return String.valueOf(id);
        }
        // stringValue reads the entry without the LONG_STRING cast that getTextV2 uses, so the two
        // single-key methods read values differently.
        return resultMap.stringValue(new INT(id));
    }

    @Override
    public TYPE_MAP getTexts(short sid, long stime, long etime, int[] ids, byte textType) throws DataServerException {
        TMAP param = new TMAP();
        param.put("stime", new LONG(stime));
        param.put("etime", new LONG(etime));
        // ids is sent exactly as given, so duplicates and 0 reach the server unfiltered and only
        // the not-found check below treats them specially.
        param.put("keys", new INTS(ids));
        param.put("textType", new BYTE(textType));

        CommandRequest commandRequest = new CommandRequest((short) 570, (byte) 81, param.toBytes());
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        // The raw reply map is returned to the caller as it arrives, including any entries for
        // keys that were not requested.
        TYPE_MAP result = (TYPE_MAP) (Object) CommandResponseUtil.getDataAsTYPE(res);
        
        // A null reply is returned as null, and no not-found check is made.
        if (result != null) {
            Set<Integer> notFound = new HashSet<>();
            for(int id : ids) {
                // Key 0 is never counted as not found.
                if(!result.containsKey(new INT(id)) && id != 0) { notFound.add(id); }
            }
            // Logs once for the whole batch. The set collapses duplicate ids.
            if (!notFound.isEmpty()) {
                printNotFoundLog(stime, etime, textType, notFound);
            }
        }

        return result;
    }

    @Override
    public String getTextV2(short sid, long stime, long etime, int key, byte textType)
            throws DataServerException {
        TMAP param = new TMAP();
        param.put("stime", new LONG(stime));
        param.put("etime", new LONG(etime));
        param.put("keys", new INTS(new int[]{key}));
        param.put("textType", new BYTE(textType));

        CommandRequest commandRequest = new CommandRequest((short) 570, (byte) 81, param.toBytes());
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        TYPE_MAP resultMap = (TYPE_MAP) (Object) CommandResponseUtil.getDataAsTYPE(res);

        // The fallback matches getText, so a missing key 0 returns "0" here, whereas getTextsV2
        // would simply drop it.
        if (resultMap == null || !resultMap.containsKey(new INT(key))) {
            printNotFoundLog(stime, etime, textType, key);
            return String.valueOf(key);
        }

        // type_map 값은 LONG_STRING 으로 반환
        LONG_STRING text = (LONG_STRING) resultMap.get(new INT(key));
        return text.value;
    }

    @Override
    public Map<Integer, String> getTextsV2(short sid, long stime, long etime, int[] keys, byte textType)
            throws DataServerException {
        // Starts empty, so a null reply yields an empty map, not null. Key 0 and missing keys
        // never appear in the result.
        Map<Integer, String> result = new HashMap<>();

        TMAP param = new TMAP();
        param.put("stime", new LONG(stime));
        param.put("etime", new LONG(etime));
        param.put("keys", new INTS(keys));
        param.put("textType", new BYTE(textType));

        CommandRequest commandRequest = new CommandRequest((short) 570, (byte) 81, param.toBytes());
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        TYPE_MAP resultMap = (TYPE_MAP) (Object) CommandResponseUtil.getDataAsTYPE(res);

        // On a null reply nothing is added and no not-found check runs, so the caller cannot tell
        // a null reply from a reply in which every key is missing.
        if(resultMap != null) {
            Set<Integer> notFound = new HashSet<>();
            for(int id : keys) {
                // For example, keys {0, 5, 7} with a reply holding only 5 gives {5=text} in the
                // result and notFound {7}; 0 is neither looked up nor reported.
                if(id != 0) {
                    if(resultMap.containsKey(new INT(id))) {
                        // type_map 값은 LONG_STRING 으로 반환
                        LONG_STRING text = (LONG_STRING) resultMap.get(new INT(id));
                        // A duplicate key rewrites the same entry with the same value, so
                        // duplicates leave the result unchanged.
                        result.put(id, text.value);
                    } else {
                        notFound.add(id);
                    }
                }
            }
            if (!notFound.isEmpty()) {
                printNotFoundLog(stime, etime, textType, notFound);
            }
        }

        return result;
    }

    @Override
    public TYPE_MAP getTextsV3(short sid, long stime, long etime, int[] keys, byte textType) throws DataServerException {
        // This empty map is never returned, because the reply overwrites it on every path.
        TYPE_MAP resultMap = new TYPE_MAP();

        TMAP param = new TMAP();
        param.put("stime", new LONG(stime));
        param.put("etime", new LONG(etime));
        param.put("keys", new INTS(keys));
        param.put("textType", new BYTE(textType));

        CommandRequest commandRequest = new CommandRequest((short) 570, (byte) 81, param.toBytes());
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        // The empty map created above is replaced by the reply, so a null reply returns null.
        resultMap = (TYPE_MAP) (Object) CommandResponseUtil.getDataAsTYPE(res);

        if(resultMap != null) {
            Set<Integer> notFound = new HashSet<>();
            for(int id : keys) {
                // As in getTexts, key 0 is skipped when collecting not-found ids.
                if(!resultMap.containsKey(new INT(id))  && id != 0) {
                    notFound.add(id);
                }
            }
            if (!notFound.isEmpty()) {
                printNotFoundLog(stime, etime, textType, notFound);
            }
        }
        // Unlike getTextsV2, the values stay as the reply's own types and are not converted to
        // String.
        return resultMap;

    }


    /**
     * Receives each batch's missing, nonzero ids at once together with the request's range and
     * textType.
     */
    private void printNotFoundLog(long stime, long etime, byte textType, Set<Integer> ids) {
    }

    /**
     * Receives the single missing key used by getText and getTextV2; key 0 also reaches this
     * overload.
     */
    private void printNotFoundLog(long stime, long etime, byte textType, int id) {
    }
}
