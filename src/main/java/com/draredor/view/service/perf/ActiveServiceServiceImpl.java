/*
 * Implements the active-service operations by building a CommandRequest with command 500 and a
 * per-operation sub-code. Each request is sent to the data server for the given domain with
 * timeout argument 30000, and the reply is decoded. The list call unmarshals view data, can keep
 * only SQL-mode entries, and can sort them by oid. Control calls send a TMAP of session, txid and
 * thread and report success as a non-null reply. Profiles are formatted through XViewService with
 * a type derived from the session's language, found via AgentService.
 */
package com.draredor.view.service.perf;

import com.draredor.data.viewdata.ActiveServiceViewData;
import com.draredor.data.viewdata.GetActiveProfileRequest;
import com.draredor.data.viewdata.GetActiveProfileResponse;
import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.handler.PacketUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;
import com.draredor.view.dao.MngRangeDao;
import com.draredor.view.dao.file.MngRangeDaoImpl;
import com.draredor.view.helper.ViewFormatHelper;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.util.ProfileBuilder;
import com.draredor.view.web.XviewController;
import com.draredor.view.wrapper.PiDataFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jennifer.def.ActiveServiceRunningModeDef;
import jennifer.def.LanguageTypeDef;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.TMAP;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActiveServiceServiceImpl implements ActiveServiceService {

    /**
     * Used only by getXType, to fetch the domain's session list.
     */
    @Autowired
    AgentService agentService;

    /**
     * Used only by getActiveProfiles, to format the raw profiles.
     */
    @Autowired
    XViewService xViewService;

    @Override
    public ActiveServiceViewData[] getActiveService(short parameterDomain, boolean isSort, boolean isSql) throws DataServerException {
        // Sub-code 11 requests the active-service list and sends a zero-length body, not null.
        CommandRequest commandRequest = new CommandRequest((short) 500, (byte) 11, new byte[0]);
        final CommandResponse response = DataServerCommandCaller.call(parameterDomain, commandRequest, 30000);

        // The unmarshalled body is cast directly, so the reply must hold an ArrayList of
        // ActiveServiceViewData.
        final ArrayList<ActiveServiceViewData> originalList = (ArrayList<ActiveServiceViewData>)ViewDataSerializer.unmarshall(response.nullableBody);
        ActiveServiceViewData[] list = originalList.toArray(new ActiveServiceViewData[0]);

        // Entries are added only when isSql is true, so with isSql false this list stays empty and
        // is never used.
        List<ActiveServiceViewData> result = new LinkedList<>();
        for (int i = 0; i < list.length; i++) {
            if (isSql && list[i].getRunningMode() == ActiveServiceRunningModeDef.SQL) {
                result.add(list[i]);
            }
        }

        // Only with isSql is the array replaced by the SQL-mode subset. For example, four entries
        // with one in SQL mode leave an array of one, and none in SQL mode leave an empty array.
        if (isSql) {
            list = result.toArray(new ActiveServiceViewData[0]);
        }

        // Sorting rearranges the returned array itself into ascending oid. For an empty array
        // right is -1, so sort returns at once.
        if (list != null && isSort) {
            sort(list, 0, list.length -1);
        }

        return list;
    }

    /**
     * Recursive quicksort by oid over the inclusive range left..right, pivoting on table[left].
     * For example, oids [3,5,1] with pivot 3: j stops at 1, i stops at 5, and the swap gives
     * [3,1,5]. Next j drops to index 1 and meets i. Placing the pivot then gives [1,3,5], and the
     * two one-element halves end the recursion.
     */
    public void sort(ActiveServiceViewData[] table, int left, int right) {
        if( left < right) {
            int i = left;
            int j = right;
            ActiveServiceViewData p = table[left];

            while (i < j) {
                // This scan needs no i<j bound. The pivot at left, and after each swap the element
                // at i, are never greater than p, so j stops at or above i.
                while (table[j].getOid() > p.getOid()) {
                    j--;
                }
                // Equal oids move left of the pivot, so duplicates end in the lower half.
                while (i < j && table[i].getOid() <= p.getOid()) {
                    i++;
                }
                ActiveServiceViewData tmp = table[i];
                table[i] = table[j];
                table[j] = tmp;
            }

            // The element where i and j met is not greater than p, so it takes the pivot's old
            // slot. p then lands at i, its final position.
            table[left] = table[i];
            table[i] = p;

            sort(table, left, i - 1);
            sort(table, i + 1, right);
        }
    }

    @Override
    public TMAP getActiveServiceDetail(short parameterDomain, long txid, int session, int thread) throws DataServerException {
        // Sub-code 20 asks for one transaction's detail, keyed by txid, session and thread.
        // PacketUtil decodes the reply packet into a TMAP.
        TMAP param = new TMAP();
        param.put("txid", new LONG(txid));
        param.put("session", new INT(session));
        param.put("thread", new INT(thread));
        CommandRequest commandRequest = new CommandRequest((short) 500, (byte) 20, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(parameterDomain, commandRequest, 30000);

        return PacketUtil.getDataAsTMAP(res);
    }

    @Override
    public boolean interrupt(int parameterDomain, int session, long txid, int thread) throws DataServerException {
        TMAP param = new TMAP();
        param.put("txid", new LONG(txid));
        param.put("thread", new INT(thread));
        param.put("session", new INT(session));
        // Sub-code 60. The int domain is narrowed to short for the call, so values outside the
        // short range wrap.
        CommandRequest commandRequest = new CommandRequest((short) 500, (byte) 60, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket((short)parameterDomain, commandRequest, 30000);

        // Only whether a reply arrived is checked; the reply's content is not inspected.
        return res != null;
    }

    @Override
    public boolean killThread(short parameterDomain, int session, long txid, int thread) throws DataServerException {
        TMAP param = new TMAP();
        param.put("session", new INT(session));
        param.put("txid", new LONG(txid));
        param.put("thread", new INT(thread));
        // Sub-code 30, with the domain already a short. Success again means only a non-null reply.
        CommandRequest commandRequest = new CommandRequest((short) 500, (byte) 30, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(parameterDomain, commandRequest, 30000);

        return res != null;
    }

    @Override
    public boolean suspend(int parameterDomain, int session, long txid, int thread) throws DataServerException {
        TMAP param = new TMAP();
        param.put("session", new INT(session));
        param.put("txid", new LONG(txid));
        param.put("thread", new INT(thread));
        // Sub-code 80. As with interrupt, the domain is cast to short.
        CommandRequest commandRequest = new CommandRequest((short) 500, (byte) 80, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket((short)parameterDomain, commandRequest, 30000);

        return res != null;
    }

    @Override
    public boolean resume(int parameterDomain, int session, long txid, int thread) throws DataServerException {
        TMAP param = new TMAP();
        param.put("session", new INT(session));
        param.put("txid", new LONG(txid));
        param.put("thread", new INT(thread));
        // Sub-code 90, with the same parameters and success rule as suspend.
        CommandRequest commandRequest = new CommandRequest((short) 500, (byte) 90, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket((short)parameterDomain, commandRequest, 30000);

        return res != null;
    }

    @Override
    public boolean changePriority(int parameterDomain, int session, long txid, int thread, int priority) throws DataServerException {
        TMAP param = new TMAP();
        param.put("txid", new LONG(txid));
        param.put("thread", new INT(thread));
        param.put("priority", new INT(priority));
        param.put("session", new INT(session));
        // Sub-code 70 adds a priority entry to the usual three keys.
        CommandRequest commandRequest = new CommandRequest((short) 500, (byte) 70, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket((short)parameterDomain, commandRequest, 30000);

        return res != null;
    }

    @Override
    public Map<String, Object> getActiveProfiles(short parameterDomain, int session, long txid, int thread, long stime, long etime, boolean isSqlParams) throws DataServerException {
        // The map stays empty when the reply carries no result, so callers get an empty map rather
        // than null.
        Map<String, Object> result = new HashMap<>();

        final GetActiveProfileRequest params = new GetActiveProfileRequest(session, thread, txid);
        final CommandRequest request = new CommandRequest((short) 500, (byte) 51, ViewDataSerializer.marshall(params));
        final CommandResponse response = DataServerCommandCaller.call(parameterDomain, request, 30000);
        GetActiveProfileResponse data = (GetActiveProfileResponse) ViewDataSerializer.unmarshall(response.nullableBody);
        // Without a result, neither 'active' nor 'text' is put into the map.
        if (data.resultOrNull != null) {
            // profile을 format으로 변환
            final PiDataFormat[] profiles = xViewService.formatProfile(
                    parameterDomain, stime, etime, data.resultOrNull.profilesOrEmpty, getXType(parameterDomain, session)
            );

            // text로 변환
            StringBuilder head = new StringBuilder();
            // With null profiles, head stays empty, so 'text' is stored as an empty string while
            // 'active' is still set.
            if (profiles != null) {
                ProfileBuilder.addProfileTexts(head, stime, profiles, true, XviewController.PROFILE_MAX_SIZE, isSqlParams);
            }

            result.put("active", data.resultOrNull.active);
            result.put("text", head.toString());
        }
        return result;
    }

    @Override
    public void saveRange(int range1, int range2, int range3) {
        // A fresh DAO is built on every call, so this class keeps no range state of its own
        // between saveRange and getRange.
        MngRangeDao dao =  new MngRangeDaoImpl();
        dao.save(range1, range2, range3);
    }
    @Override
    public Map<String, Integer> getRange() {
        MngRangeDao dao =  new MngRangeDaoImpl();
        return dao.get();
    }

    /**
     * Finds the session among the domain's sessions, formatted into rows that carry 'session' and
     * 'language_type' keys, and maps its language to a profile type. The result stays 1 when no
     * row matches the session.
     */
    private byte getXType(short parameterDomain, int session) throws DataServerException {
        ViewFormatHelper helper = new ViewFormatHelper();

        final List<Map<String, Object>> list = helper.formatSessionListToList(parameterDomain, agentService.getSessionList(parameterDomain));

        // language_type 2 -> xtype 2, 3 -> xtype 5, otherwise 1
        byte xtype = 1;
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> row = list.get(i);
            // Each row before the match is also decoded. 'session' must be an Integer and
            // 'language_type' a numeric String, or the cast or Byte.parseByte throws.
            final int targetSession = (int)row.get("session");
            final byte languageType = Byte.parseByte((String) row.get("language_type"));
            if (targetSession == session) {
                if (languageType == LanguageTypeDef.NET) {
                    xtype = 2;
                } else if (languageType == LanguageTypeDef.PHP) {
                    xtype = 5;
                }
                // Only the first row with a matching session counts; later rows with the same
                // session are ignored.
                break;
            }
        }
        return xtype;
    }
}
