/*
 * Bundles the coordinates of one data lookup (sid, otype, mxid and oid) with a free-form parameter
 * map, and turns otype, mxid and oid into a StoreKey. An oid can be given as an int, or as a
 * string that OidFactory converts using the otype passed alongside it.
 */
package com.draredor.view.domain;

import com.draredor.data.db.StoreKey;

import java.util.HashMap;
import java.util.Map;

import jennifer.core.OidFactory;

public class Search {
    private short sid;
    private byte otype;
    private short mxid;
    private int oid;
    /**
     * Starts as an empty HashMap, but the constructors taking a map replace it with the caller's
     * map, which may be null.
     */
    private Map<String, Object> param = new HashMap<String, Object>();

    public Search() {
    }

    public Search(final short sid, final byte otype, final short mxid, final int oid) {
        this.sid = sid;
        this.otype = otype;
        this.mxid = mxid;
        this.oid = oid;
    }

    public Search(final short sid, final byte otype, final short mxid, final String oid) {
        this.sid = sid;
        this.otype = otype;
        this.mxid = mxid;
        setOid(otype, oid);
    }

    public Search(final short sid, final byte otype, final short mxid, final int oid, final Map<String, Object> param) {
        this.sid = sid;
        this.otype = otype;
        this.mxid = mxid;
        this.oid = oid;
        this.param = param;
    }

    public Search(final short sid, final byte otype, final short mxid, final String oid, final Map<String, Object> param) {
        this.sid = sid;
        this.otype = otype;
        this.mxid = mxid;
        this.param = param;
        setOid(otype, oid);
    }

    public short getSid() {
        return sid;
    }

    public void setSid(short sid) {
        this.sid = sid;
    }

    public byte getOtype() {
        return otype;
    }

    public void setOtype(byte otype) {
        this.otype = otype;
    }

    public short getMxid() {
        return mxid;
    }

    /**
     * Returns this, unlike the other setters, so a call can be chained, as in
     * search.setMxid(m).getStoreKey().
     */
    public Search setMxid(short mxid) {
        this.mxid = mxid;
        return this;
    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public void setOid(byte otype, String oid_str) {
        this.oid = OidFactory.create(otype, oid_str).getOid();
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public void setParam(Map<String, Object> param) {
        this.param = param;
    }

    /**
     * Builds a new StoreKey on every call; sid and param take no part, so two searches that differ
     * only in those give keys from the same three values.
     */
    public StoreKey getStoreKey() {
        return new StoreKey(otype, mxid, oid);
    }
}
