/*
 * Holds a connection entry (name, id, password, URL and a short driver code) and converts it to
 * and from a TMAP with one key per field, so toMap followed by fromMap restores the same values.
 */
package com.draredor.view.plan;

import jennifer.lang.SHORT;
import jennifer.lang.STRING;
import jennifer.lang.TMAP;

public class PlanInfo {
    private String name;
    private String id;
    private String password;
    private String url;
    private short driver;
    public PlanInfo() {
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public short getDriver() {
        return driver;
    }
    public void setDriver(short driver) {
        this.driver = driver;
    }

    /**
     * These keys must match the ones read in fromMap, or the round trip loses the renamed field.
     */
    public TMAP toMap() {
        TMAP map = new TMAP();
        map.put("name", new STRING(name));
        map.put("id", new STRING(id));
        map.put("password", new STRING(password));
        map.put("url", new STRING(url));
        map.put("driver", new SHORT(driver));
        return map;
    }

    /**
     * Overwrites every field of this instance from the map and returns this, so it can be chained
     * directly after new PlanInfo().
     */
    public PlanInfo fromMap(TMAP map) {
        this.name = map.stringValue("name");
        this.id = map.stringValue("id");
        this.password =  map.stringValue("password");
        this.url = map.stringValue("url");
        this.driver = map.shortValue("driver");
        return this;
    }

}
