/*
 * Collects environment variables, agent options and log files from connected data servers and
 * their running agents, stages them as files, then zips the staging area. startJob fills
 * domainInfo with each server id and its running agents, and creates the output directory and a
 * sibling _temp staging directory. Each @Task method then walks domainInfo and writes JSON or raw
 * log files into its own part of _temp. endJob zips _temp into a timestamped archive in the output
 * directory and clears it only when zipDir reports success. The tasks depend on startJob having
 * filled rootPath and domainInfo first.
 */
package com.draredor.view.job.target;

import com.draredor.annotation.job.Job;
import com.draredor.annotation.job.Task;
import com.draredor.data.SupportedAgentFeatureChecker;
import com.draredor.data.viewdata.AppliedAgentOptionViewData;
import com.draredor.data.viewdata.DataServerEnvironmentVariableViewData;
import com.draredor.data.viewdata.DataServerLogContentsViewData;
import com.draredor.data.viewdata.DataServerLogExcludeContentsViewData;
import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.DataServerCallFailException;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.Agent;
import com.draredor.view.domain.DataServer;
import com.draredor.view.job.JobFrame;
import com.draredor.view.selfmonitor.MonitorRepresentation;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.agent.AgentCheckService;
import com.draredor.view.service.agent.AgentCheckServiceImpl;
import com.draredor.view.service.agent.AgentConfigService;
import com.draredor.view.service.agent.AgentConfigServiceImpl;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.service.mng.AgentServiceImpl;
import com.draredor.view.service.mng.DataServerService;
import com.draredor.view.service.mng.DataServerServiceImpl;
import com.draredor.view.util.ServerPathUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jennifer.def.LanguageTypeDef;
import jennifer.lang.TABLE;
import jennifer.lang.TableHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Job
public class MustGet extends JobFrame {
    /**
     * Output directory for the zip archives; the staging directory is this path with _temp
     * appended.
     */
    private String rootPath;
    private DataServer[] dataServers;
    /**
     * Maps each server id to its running agents and is filled by startJob. A server whose agent
     * lookup failed gets no entry, so every task skips it, including the data-server tasks.
     */
    private Map<Short, List<Agent>> domainInfo = new HashMap<>();

    @Override
    public void startJob() {
        // Example: if getRootPath returns R, archives go to R/mustget and staging files to
        // R/mustget_temp, using the platform separator.
        rootPath = ServerPathUtil.getRootPath("work") + File.separator + "mustget";

        DomainService domainService = context.getBean(DomainService.class);
        AgentService agentService = context.getBean(AgentService.class);

        // Each connected server is queried separately; a DataServerException for one server is
        // logged and the next server is still processed.
        dataServers = domainService.connectedList();
        for (DataServer ds : dataServers) {
            try {
                List<Agent> agents = agentService.findAgent(ds.getSid());
                List<Agent> aliveAgents = new ArrayList<>();

                // status 3: running agent
                for (Agent agent : agents) {
                    if (agent.getStatus() == 3) {
                        aliveAgents.add(agent);
                    }
                }

                domainInfo.put(ds.getSid(), aliveAgents);
            } catch (DataServerException e) {
                LogUtil.error(e);
            }
        }

        ServerPathUtil.createRootPath("work");

        File outputDir = new File(rootPath);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        // Staging sits beside the output directory rather than inside it, so an archive written
        // into the output directory never contains earlier archives.
        File mustgetDir = new File(rootPath + "_temp");
        if (!mustgetDir.exists()) {
            mustgetDir.mkdirs();
        }

    }

    //2. Agent 환경변수
    @Task
    @SuppressWarnings("unused")
    public void enviromentOfAgents() throws DataServerException, JSONException, IOException {
        AgentCheckService agentCheckService = context.getBean(AgentCheckServiceImpl.class);

        Iterator<Short> iter = domainInfo.keySet().iterator();
        while (iter.hasNext()) {
            short sid = iter.next();
            List<Agent> agents = domainInfo.get(sid);

            for (Agent agent : agents) {

                // A null table writes no file for that agent. A DataServerException stops the
                // whole task; the worker's wrapper logs it, and the job moves on to the next task.
                TABLE table = agentCheckService.env(sid, agent.getOid());

                if (table != null) {
                    TableHelper helper = new TableHelper(table);
                    JSONArray list = new JSONArray();
                    int max = helper.size();
                    for (int i = 0; i < max; i++) {
                        JSONObject map = new JSONObject();
                        // type and key are upper-cased and value is kept as is; a null type or key
                        // would throw and end the task.
                        map.put("type", helper.stringValue(i, "type").toUpperCase());
                        map.put("key", helper.stringValue(i, "key").toUpperCase());
                        map.put("value", helper.stringValue(i, "value"));
                        list.put(i, map);
                    }
                    // Files are keyed by the agent's instId, not its oid, inside the server's
                    // folder.
                    createEnvInfoFiles(sid, agent.getInstId(), list.toString());
                }

            }
        }
    }

    /**
     * Example: sid 1 and instId 7 give <staging>/agent_env/1/7.json, holding { "data": [...] }
     * with the contents text as the array.
     */
    private void createEnvInfoFiles(short sid, short instId, String contents) throws IOException {
        String envPath = this.rootPath + "_temp" + File.separator + "agent_env";

        File envDir = new File(envPath);
        if (!envDir.exists()) {
            envDir.mkdirs();
        }

        File domainDir = new File(envPath + File.separator + sid);
        if (!domainDir.exists()) {
            domainDir.mkdirs();
        }

        File agentFile = new File(envPath + File.separator + sid + File.separator + instId + ".json");
        // The file is opened in overwrite mode, so a file left from an earlier run is replaced.
        // endJob clears the staging directory only after a successful zip.
        BufferedWriter fw = new BufferedWriter(new FileWriter(agentFile, false));
        // contents is already JSON array text, so it is inserted unquoted as the data member.
        fw.write("{ \"data\": " + contents + " }");
        fw.flush();
        fw.close();
    }

    //3. Agent 설정 정보
    @Task
    @SuppressWarnings("unused")
    public void optionListOfAgents() throws DataServerException, JSONException, IOException {
        AgentConfigService agentConfigService = context.getBean(AgentConfigServiceImpl.class);

        Iterator<Short> iter = domainInfo.keySet().iterator();
        while (iter.hasNext()) {
            short sid = iter.next();
            List<Agent> agents = domainInfo.get(sid);

            for (Agent agent : agents) {
                // Agents that are not Java, NET or PHP, or whose connected version lacks feature
                // code 42, get no option file.
                if (!checkAgentFeatureCode(agent, (short) 42)) {
                    continue;
                }
                // A null list writes nothing, while an empty list still writes a file with an
                // empty data array.
                List<AppliedAgentOptionViewData> options = agentConfigService.getAgentOptionList(sid, agent.getOid());

                if (options != null) {
                    JSONArray list = new JSONArray();
                    for (int i = 0; i < options.size(); i++) {
                        AppliedAgentOptionViewData data = options.get(i);
                        JSONObject map = new JSONObject();
                        map.put("key", data.key);
                        map.put("value", data.value);
                        list.put(i, map);
                    }
                    createAgentOptionFiles(sid, agent.getInstId(), list.toString());
                }
            }
        }
    }

    private void createAgentOptionFiles(short sid, short instId, String contents) throws IOException {
        String configPath = this.rootPath + "_temp" + File.separator + "agent_config";

        File configDir = new File(configPath);
        if (!configDir.exists()) {
            configDir.mkdirs();
        }

        File domainDir = new File(configPath + File.separator + sid);
        if (!domainDir.exists()) {
            domainDir.mkdirs();
        }

        File configFile = new File(configPath + File.separator + sid + File.separator + instId + ".json");
        BufferedWriter fw = new BufferedWriter(new FileWriter(configFile, false));
        fw.write("{ \"data\": " + contents + " }");
        fw.flush();
        fw.close();
    }

    //4. WAS 로그
    @Task
    @SuppressWarnings("unused")
    public void wasLogOfAgents() throws DataServerException, IOException {
        AgentService agentService = context.getBean(AgentServiceImpl.class);

        Iterator<Short> iter = domainInfo.keySet().iterator();
        while (iter.hasNext()) {
            short sid = iter.next();
            List<Agent> agents = domainInfo.get(sid);

            for (Agent agent : agents) {
                // Uses feature code 44 instead of 42, so an agent may qualify for options but not
                // for logs, or the reverse.
                if (!checkAgentFeatureCode(agent, (short) 44)) {
                    continue;
                }
                // Each entry must carry a String name and a Long length; a missing length fails
                // the unboxing below and ends the task.
                List<Map<String, Object>> logs = agentService.findPeriodAgentLogList(sid, agent.getOid());

                for (Map<String, Object> log : logs) {
                    String name = (String) log.get("name");
                    long length = (Long) log.get("length");

                    // Empty logs are not fetched. Example: entries with lengths 0 and 2048 lead to
                    // one download.
                    if (length > 0) {
                        try {
                            // Only DataServerCallFailException is caught for each file, so one
                            // failed download is logged and the next file is tried.
                            byte[] data = agentService.getAgentLogFile(sid, agent.getOid(), name);
                            if (data != null) {
                                createLogFiles(sid, agent.getInstId(), name, data);
                            }
                        } catch (DataServerCallFailException e) {
                            LogUtil.error(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike the JSON writers, this gives each agent its own folder, so several log files for one
     * agent can sit side by side.
     */
    private void createLogFiles(short sid, short instId, String name, byte[] data) throws IOException {
        String logPath = this.rootPath + "_temp" + File.separator + "agent_log";

        File logDir = new File(logPath);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        File domainDir = new File(logPath + File.separator + sid);
        if (!domainDir.exists()) {
            domainDir.mkdirs();
        }

        File instanceDir = new File(logPath + File.separator + sid + File.separator + instId);
        if (!instanceDir.exists()) {
            instanceDir.mkdirs();
        }

        // Example: name a/b/server.log with sid 2 and instId 5 becomes agent_log/2/5/server.log.
        File logFile = new File(logPath + File.separator + sid + File.separator + instId + File.separator + new File(name).getName());
        // Like the JSON writers, this overwrites an existing file. Only the last path element of
        // the agent-reported name is used as the file name.
        FileOutputStream fs = new FileOutputStream(logFile);
        BufferedOutputStream bs = new BufferedOutputStream(fs);
        bs.write(data);
        bs.close();
    }

    //5. DataServer 환경변수
    @Task
    @SuppressWarnings("unused")
    public void enviromentOfDataServers() throws DataServerException, JSONException, IOException {
        DataServerService dataServerService = context.getBean(DataServerServiceImpl.class);

        Iterator<Short> iter = domainInfo.keySet().iterator();
        while (iter.hasNext()) {
            short sid = iter.next();
            // One array is built per domainInfo key, even when that server has no running agents,
            // because agents are not consulted here.
            JSONArray list = new JSONArray();

            List<DataServerEnvironmentVariableViewData> envList = dataServerService.getDataServerEnvList(sid);
            for (int i = 0; i < envList.size(); i++) {
                DataServerEnvironmentVariableViewData data = envList.get(i);
                JSONObject map = new JSONObject();
                // Code 2 becomes JAVA, 3 becomes ETC, and any other value keeps the default SYSTEM
                // label.
                String type = "SYSTEM";
                if (data.type == 2) {
                    type = "JAVA";
                } else if (data.type == 3) {
                    type = "ETC";
                }
                map.put("type", type);
                map.put("key", data.key.toUpperCase());
                map.put("value", data.value);
                list.put(i, map);
            }

            // Written even for an empty list, giving { "data": [] }.
            createDsEnvInfoFiles(sid, list.toString());
        }
    }

    private void createDsEnvInfoFiles(short sid, String contents) throws IOException {
        String envPath = this.rootPath + "_temp" + File.separator + "dataserver_env";

        File envDir = new File(envPath);
        if (!envDir.exists()) {
            envDir.mkdirs();
        }

        File dsFile = new File(envPath + File.separator + sid + ".json");
        BufferedWriter fw = new BufferedWriter(new FileWriter(dsFile, false));
        fw.write("{ \"data\": " + contents + " }");
        fw.flush();
        fw.close();
    }

    //6. DataServer 로그
    @Task
    @SuppressWarnings("unused")
    public void logOfDataServers() throws DataServerException, IOException {
        DataServerService dataServerService = context.getBean(DataServerServiceImpl.class);

        Iterator<Short> iter = domainInfo.keySet().iterator();
        while (iter.hasNext()) {
            short sid = iter.next();

            // Names are listed first, then each file's contents are fetched by a separate call;
            // unlike agent logs, no length filter applies.
            List<DataServerLogExcludeContentsViewData> logs = dataServerService.getDataServerLogList(sid);
            for (int i = 0; i < logs.size(); i++) {
                DataServerLogExcludeContentsViewData data = logs.get(i);
                DataServerLogContentsViewData file = dataServerService.getDataServerLogContents(sid, data.name);

                // The name comes from the contents response rather than the list entry, and
                // getBytes encodes the text with the platform default charset.
                createDsLogFiles(sid, file.name, file.contents.getBytes());
            }
        }
    }

    /**
     * Writes <staging>/dataserver_log/<sid>/<base name of name>, replacing any earlier file with
     * that name.
     */
    private void createDsLogFiles(short sid, String name, byte[] data) throws IOException {
        String logPath = this.rootPath + "_temp" + File.separator + "dataserver_log";

        File logDir = new File(logPath);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        File domainDir = new File(logPath + File.separator + sid);
        if (!domainDir.exists()) {
            domainDir.mkdirs();
        }

        File logFile = new File(logPath + File.separator + sid + File.separator + new File(name).getName());
        FileOutputStream fs = new FileOutputStream(logFile);
        BufferedOutputStream bs = new BufferedOutputStream(fs);
        bs.write(data);
        bs.close();
    }

    //7. ViewServer 로그
    @Task
    @SuppressWarnings("unused")
    public void logOfViewServer() throws DataServerException, IOException {

        // A single file placed directly in the staging directory rather than in a subfolder:
        // <staging>/viewserver_log.log.
        String logPath = this.rootPath + "_temp" + File.separator + "viewserver_log" + ".log";
        File logFile = new File(logPath);
        // Written only when the file is absent, so a file left in staging from an earlier run is
        // kept and not refreshed; the append flag changes nothing because the file is new.
        if (!logFile.exists()) {
            BufferedWriter fw = new BufferedWriter(new FileWriter(logFile, true));
            fw.write(MonitorRepresentation.toLog());
            fw.flush();
            fw.close();
        }
    }


    @Override
    public void endJob() {
        // yyyyMMddHHmmss gives a 14-digit name with second resolution, so two runs within one
        // second target the same archive name.
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = sf.format(new Date());

        try {
            // Staging is cleared only when zipDir returns true; if zipDir returns false or throws,
            // its files stay in place, and any exception is logged.
            if (zipDir(rootPath + "_temp", rootPath + File.separator + date + ".zip")) {
                deleteDir(rootPath + "_temp", false);
            }
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }

    /**
     * Language types other than Java, NET and PHP return false at once; the rest are decided by
     * SupportedAgentFeatureChecker from the language, the connected version and the code.
     */
    private boolean checkAgentFeatureCode(Agent agent, short code) {
        byte langType = agent.getLanguageType();
        if (langType != LanguageTypeDef.JAVA && langType != LanguageTypeDef.NET && langType != LanguageTypeDef.PHP) {
            return false;
        }
        return SupportedAgentFeatureChecker.isSupporting(langType, agent.getConnectedVersion(), code);
    }
}
