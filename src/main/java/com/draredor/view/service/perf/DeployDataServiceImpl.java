/*
 * Forwards deploy-event and directory-monitoring queries for one server id (sid) to the data
 * server and reshapes the replies for the view. Each public method builds a view-data request,
 * marshals it with ViewDataSerializer into a CommandRequest tagged with command 727 or 732 and a
 * sub-code, blocks on DataServerCommandCaller.call with a 30000 timeout, and unmarshals the reply
 * bytes with an unchecked cast. The event and resource searches then join each returned row with
 * the agent list from AgentService by instance id, dropping rows whose instance is not found. The
 * directory-setting query instead merges its replies into the ordered agent rows by oid.
 */
package com.draredor.view.service.perf;

import com.draredor.data.viewdata.DeployEventSearchViewData;
import com.draredor.data.viewdata.DeployEventViewData;
import com.draredor.data.viewdata.DeployResourceSearchViewData;
import com.draredor.data.viewdata.DeployResourceViewData;
import com.draredor.data.viewdata.MonthlyDeployEventSearchViewData;
import com.draredor.data.viewdata.ResourceModificationByDirectorySettingItemViewData;
import com.draredor.data.viewdata.ResourceModificationByDirectorySettingViewData;
import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.Agent;
import com.draredor.view.service.mng.AgentService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.fernflower.JenniferDecompiler;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeployDataServiceImpl implements DeployDataService {
    /**
     * Spring injects this field; it supplies the agent lists that attach names and oids to
     * data-server rows and that order the directory-setting rows.
     */
    @Autowired
    private AgentService agentService;

    /**
     * Sends year, month and instance oids as sub-code 4 and returns the server's Date-to-count map
     * unchanged, with no agent filtering, unlike the list searches below.
     */
    @Override
    public Map<Date, Integer> searchMonthlyDeployCount(short sid, int year, int month, List<Integer> instanceOids) throws DataServerException {
        MonthlyDeployEventSearchViewData param = new MonthlyDeployEventSearchViewData(year, month, instanceOids);

        CommandRequest req = new CommandRequest((short) 727, (byte) 4, ViewDataSerializer.marshall(param));
        CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
        return (Map<Date, Integer>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
    }

    /**
     * Searches deploy events between stime and etime for the given keys, file name and instance
     * oids (sub-code 1). The conversion drops rows for instances AgentService does not know, so
     * the result can be shorter than the server's reply.
     */
    @Override
    public List<Map<String, Object>> searchRangeDeployList(short sid, long stime, long etime, List<Long> keys, String filename, List<Integer> instanceOids) throws DataServerException {
        DeployEventSearchViewData param = new DeployEventSearchViewData(stime, etime, keys, filename, instanceOids);

        CommandRequest req = new CommandRequest((short) 727, (byte) 1, ViewDataSerializer.marshall(param));
        CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
        List<DeployEventViewData> result = (List<DeployEventViewData>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));

        return convertToMapForDeployEvent(sid, result);
    }

    /**
     * Works like searchRangeDeployList, but with sub-code 2 and a single key wrapped in an
     * immutable one-element list.
     */
    @Override
    public List<Map<String, Object>> searchEventFileName(short sid, long stime, long etime, long key, String filename, List<Integer> instanceOids) throws DataServerException {
        DeployEventSearchViewData param = new DeployEventSearchViewData(stime, etime, Collections.singletonList(key), filename, instanceOids);

        CommandRequest req = new CommandRequest((short) 727, (byte) 2, ViewDataSerializer.marshall(param));
        CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
        List<DeployEventViewData> result = (List<DeployEventViewData>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));

        return convertToMapForDeployEvent(sid, result);
    }

    /**
     * Fetches the resources tied to one deploy event key at one collect time (sub-code 3), then
     * converts each row, including the text shown for its contents.
     */
    @Override
    public List<Map<String, Object>> searchModifiedResource(short sid, long collectTime, long key) throws DataServerException {
        DeployResourceSearchViewData param = new DeployResourceSearchViewData(collectTime, key);

        CommandRequest req = new CommandRequest((short) 727, (byte) 3, ViewDataSerializer.marshall(param));
        CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
        List<DeployResourceViewData> result = (List<DeployResourceViewData>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));

        return convertToMapForDeployResource(sid, result);
    }

    /**
     * Builds an instId-to-Agent index from AgentService.findAgent. When two agents share an
     * instId, the later one in the list wins, because put replaces the earlier entry. Each
     * conversion calls this once, so every search reloads the agent list.
     */
    private Map<Short, Agent> getInstanceMap(short sid) throws DataServerException {
        Map<Short, Agent> instanceMap = new HashMap<Short, Agent>();
        List<Agent> agents = agentService.findAgent(sid);

        for (int i = 0; i < agents.size(); i++) {
            Agent agent = agents.get(i);
            instanceMap.put(agent.getInstId(), agent);
        }
        return instanceMap;
    }

    /**
     * Turns each event into a map whose fixed key names the callers read. The event key is stored
     * as a String through concatenation; for example, 1234567890123 becomes "1234567890123". Other
     * values keep their boxed types. Events whose instanceId has no agent are skipped.
     */
    private List<Map<String, Object>> convertToMapForDeployEvent(short sid, List<DeployEventViewData> list) throws DataServerException {
        List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();
        Map<Short, Agent> instanceMap = getInstanceMap(sid);

        for (DeployEventViewData data : list) {
            Agent inst = instanceMap.get(data.instanceId);
            if (inst != null) {
                Map<String, Object> map = new HashMap<String, Object>();
                // Both new Short(sid) here and the autoboxing in the resource conversion store a
                // Short, so both map shapes hold the same type under sid.
                map.put("sid", new Short(sid));
                map.put("instanceId", data.instanceId);
                map.put("instanceName", inst.getShortName());
                map.put("instanceOid", inst.getOid());
                map.put("collectTime", data.collectTime);
                map.put("key", "" + data.key);
                map.put("startTime", data.startTime);
                map.put("endTime", data.endTime);
                map.put("fileName", data.fileName);
                map.put("fileSize", data.fileSize);
                temp.add(map);
            }
        }
        return temp;
    }

    /**
     * Works like convertToMapForDeployEvent, with three differences: it adds no instanceName
     * entry, deployEventKey keeps its own type instead of becoming a String, and contents come
     * from getDeployResourceContents.
     */
    private List<Map<String, Object>> convertToMapForDeployResource(short sid, List<DeployResourceViewData> list) throws DataServerException {
        List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();
        Map<Short, Agent> instanceMap = getInstanceMap(sid);

        for (DeployResourceViewData data : list) {
            Agent inst = instanceMap.get(data.instanceId);
            if (inst != null) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("sid", sid);
                map.put("instanceId", data.instanceId);
                map.put("instanceOid", inst.getOid());
                map.put("collectTime", data.collectTime);
                map.put("deployEventKey", data.deployEventKey);
                map.put("lastModified", data.lastModified);
                map.put("resourceName", data.resourceName);
                map.put("contents", getDeployResourceContents(data));
                map.put("resourceType", data.resourceType);
                map.put("resourceStatus", data.resourceStatus);
                temp.add(map);
            }
        }
        return temp;
    }

    /**
     * Chooses the text shown for a resource. Only type 1 with non-null bytes uses the static
     * helper on those bytes. Type 1 with null bytes, and every other type, return the contents
     * field unchanged.
     */
    private String getDeployResourceContents(DeployResourceViewData data) {
        // class resources carrying bytecode are shown as decompiled source
        if (data.resourceType == 1) {
            return data.binaryResourceTypeOfClassOrNull == null ? data.contents :
                    JenniferDecompiler.decompile(data.binaryResourceTypeOfClassOrNull);
        }
        return data.contents;
    }

    /**
     * Fetches every directory-monitoring setting (command 732, sub-code 1, null payload) and
     * merges each into the agent row from getOrderedAgentList that has the same oid. The result
     * keeps the agent list's order, and rows without a setting lack the setting keys. The nested
     * loop scans all settings for every row; when two settings share an oid, the later one
     * overwrites the earlier.
     */
    @Override
    public List<Map<String, Object>> getResourceModifiedDirectories(short sid) throws DataServerException {
        CommandRequest req = new CommandRequest((short) 732, (byte) 1, ViewDataSerializer.marshall(null));
        CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
        List<Map<String,Object>> result = this.agentService.getOrderedAgentList(sid, (short) 48);
        List<ResourceModificationByDirectorySettingViewData> list = (List<ResourceModificationByDirectorySettingViewData>)ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));

        for (int i = 0; i < result.size(); i++) {
            Map<String, Object> row = result.get(i);
            for (int j = 0; j < list.size(); j++) {
                ResourceModificationByDirectorySettingViewData data = list.get(j);
                // Unboxes the row's oid entry as Integer, so a row whose oid is missing or not an
                // Integer throws here.
                int oid = (Integer)row.get("oid");
                int targetOid = data.setting.instanceOid;

                if (oid == targetOid) {
                    row.put("configuredDirList", data.setting.configuredDirectories);
                    row.put("configuredDirCount", data.setting.configuredDirectoryCount);
                    row.put("allowedExtList", data.setting.allowedFileExtentions);
                    row.put("excludeDirList", data.setting.excludeDirectories);
                    row.put("checkDepth", data.setting.checkDepth);
                    row.put("checkInterval", data.setting.checkIntervalMillis);
                    row.put("enableHotDeploy", data.setting.enableHotDeployMonitoring);
                    row.put("invalidDirList", data.configuredInvalidDirectories);
                    row.put("appliedDirCount", data.appliedDirectoryCount);
                    row.put("isRunning", data.running);
                }
            }
        }
        return result;
    }

    /**
     * Saves one instance's directory-monitoring setting through sub-code 2 and returns the Boolean
     * the server replies with. The unboxing throws if that reply is null.
     */
    @Override
    public boolean saveResourceModifiedDirectory(short sid,int oid, int checkDepth, long checkInterval, boolean enableHotDeploy, List<String> configuredDirs, List<String> allowedExts, List<String> excludeDirs) throws DataServerException {
        ResourceModificationByDirectorySettingItemViewData params = new ResourceModificationByDirectorySettingItemViewData(new Integer(oid), configuredDirs, allowedExts, excludeDirs, checkDepth, checkInterval, enableHotDeploy);
        CommandRequest req = new CommandRequest((short) 732, (byte) 2, ViewDataSerializer.marshall(params));
        CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);

        return (Boolean)ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
    }

    /**
     * Removes the setting for one instance oid through sub-code 3, handling the Boolean reply the
     * same way as the save.
     */
    @Override
    public boolean removeResourceModifiedDirectory(short sid, int oid) throws DataServerException {
        CommandRequest req = new CommandRequest((short) 732, (byte) 3, ViewDataSerializer.marshall(new Integer(oid)));
        CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);

        return (Boolean)ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
    }
}
