/*
 * Holds one license record as seven text fields and moves it between the jennifer value types in
 * both directions. A positional TYPE array is read by set, or by the array constructor starting at
 * slot 0, and the record leaves as a TMAP keyed by field name through toMap; the getters and
 * setters let code change fields between those two steps.
 */
package com.draredor.view.domain;

import jennifer.lang.STRING;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;
import jennifer.lang.TypeUtil;

public class LicenseKey {

    private String key;
    private String start;
    private String end;
    private String agentIp;
    private String count;
    private String serverIp;
    private String file;

    public LicenseKey() {
    }

    public LicenseKey(TYPE[] values) {

        set(values, 0);
    }

    /**
     * Reads seven consecutive slots from idex on, in the order key, start, end, agentIp, count,
     * serverIp, file. With idex 7 it reads slots 7 to 13, so the array needs at least idex + 7
     * elements or an ArrayIndexOutOfBoundsException is thrown.
     */
    public void set(TYPE[] values, int idex) {

        this.key = TypeUtil.cstring(values[idex++]);
        this.start = TypeUtil.cstring(values[idex++]);
        this.end = TypeUtil.cstring(values[idex++]);
        this.agentIp = TypeUtil.cstring(values[idex++]);
        this.count = TypeUtil.cstring(values[idex++]);
        this.serverIp = TypeUtil.cstring(values[idex++]);
        this.file = TypeUtil.cstring(values[idex++]);
    }

    public String getKey() {

        return key;
    }

    public void setKey(String key) {

        this.key = key;
    }

    public String getStart() {

        return start;
    }

    public void setStart(String start) {

        this.start = start;
    }

    public String getEnd() {

        return end;
    }

    public void setEnd(String end) {

        this.end = end;
    }

    public String getAgentIp() {

        return agentIp;
    }

    public void setAgentIp(String agentIp) {

        this.agentIp = agentIp;
    }

    public String getCount() {

        return count;
    }

    public void setCount(String count) {

        this.count = count;
    }

    public String getServerIp() {

        return serverIp;
    }

    public void setServerIp(String serverIp) {

        this.serverIp = serverIp;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    /**
     * Each of the seven fields goes in under a key equal to its field name, wrapped in a STRING.
     */
    public TMAP toMap() {
        TMAP map = new TMAP();
        map.put("key", new STRING(key));
        map.put("start", new STRING(start));
        map.put("end", new STRING(end));
        map.put("agentIp", new STRING(agentIp));
        map.put("count", new STRING(count));
        map.put("serverIp", new STRING(serverIp));
        map.put("file", new STRING(file));
        return map;
    }
}
