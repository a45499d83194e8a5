/*
 * Holds one monitored instance's identity, names, status and version values as a mutable bean with
 * a getter and setter per field. InstanceCacheManager stores these per sid and oid, filters on the
 * license status in getOidList and copies the short name into its name cache. No field is checked
 * or derived, so each value is whatever the last setter call stored. The no-argument constructor
 * leaves numbers at zero, flags false and references null.
 */
package com.draredor.view.cache.target;

import com.draredor.view.util.ID;

import jennifer.lang.TableHelper;

public class InstanceInfo {
    private int oid;
    /**
     * getOidList does not read this field; it derives the instance id from the oid through
     * SystemOidUtil.
     */
    private short instId;
    /**
     * Copied by InstanceCacheManager.initializeShortName; when it is null or empty, getShortName
     * returns the numeric sid or oid instead.
     */
    private String shortName;
    private String longName;
    /**
     * Compared with 3 in getOidList for states 101, 103 and 105, so the default 0 never matches
     * those states.
     */
    private byte licenseStatus;
    private byte status;
    private String connectedVersion;
    private byte languageType;

    private int agent;
    private short hostId;
    private boolean selected;
    private ID id;
    private ID parent;

    private String statusMsg;
    private String minimumVersion;

    private boolean isSupport;

    public InstanceInfo() {
    }

    public InstanceInfo(TableHelper tableHelper) {

    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public short getInstId() {
        return instId;
    }

    public void setInstId(short instId) {
        this.instId = instId;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public int getAgent() {
        return agent;
    }

    public void setAgent(int agent) {
        this.agent = agent;
    }

    public short getHostId() {
        return hostId;
    }

    public void setHostId(short hostId) {
        this.hostId = hostId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ID getId() {
        return id;
    }

    public void setId(ID id) {
        this.id = id;
    }

    public ID getParent() {
        return parent;
    }

    public void setParent(ID parent) {
        this.parent = parent;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getMinimumVersion() {
        return minimumVersion;
    }

    public void setMinimumVersion(String minimumVersion) {
        this.minimumVersion = minimumVersion;
    }

    public boolean isSupport() {
        return isSupport;
    }

    public void setIsSupport(boolean isSupport) {
        this.isSupport = isSupport;
    }

    public String getConnectedVersion() {
        return connectedVersion;
    }

    public void setConnectedVersion(String connectedVersion) {
        this.connectedVersion = connectedVersion;
    }

    public byte getLanguageType() {
        return languageType;
    }

    public void setLanguageType(byte languageType) {
        this.languageType = languageType;
    }

    public byte getLicenseStatus() {
        return licenseStatus;
    }

    public void setLicenseStatus(byte licenseStatus) {
        this.licenseStatus = licenseStatus;
    }

}
