/*
 * Holds one response rule of five values (rowid, otype, hash, name and limit), read from a
 * positional TYPE array and written out as a TMAP keyed by field name. The fields are public as
 * well as having getters and setters, so code may reach them either way.
 */
package com.draredor.view.domain;

import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.STRING;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;
import jennifer.lang.TypeUtil;

public class ResponseRule {

    public long rowid;
    public byte otype;
    public int hash;
    public String name;
    public int limit;

    public ResponseRule() {
    }

    public ResponseRule(TYPE[] values) {
        setResponseRule(values, 0);
    }

    /**
     * Reads five consecutive slots from index on in the order rowid, otype, hash, name, limit,
     * converting each with the matching TypeUtil call; the array needs at least index + 5
     * elements.
     */
    public void setResponseRule(TYPE[] values, int index) {

        rowid = TypeUtil.clong(values[index++]);
        otype = TypeUtil.cbyte(values[index++]);
        hash = TypeUtil.cint(values[index++]);
        name = TypeUtil.cstring(values[index++]);
        limit = TypeUtil.cint(values[index++]);
    }

    public long getRowid() {
        return rowid;
    }

    public void setRowid(long rowid) {
        this.rowid = rowid;
    }

    public byte getOtype() {
        return otype;
    }

    public void setOtype(byte otype) {
        this.otype = otype;
    }

    public int getHash() {
        return hash;
    }

    public void setHash(int hash) {
        this.hash = hash;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public TMAP toMap() {
        TMAP map = new TMAP();

        map.put("rowid", new LONG(rowid));
        map.put("otype", new BYTE(otype));
        map.put("hash", new INT(hash));
        map.put("name", new STRING(name));
        map.put("limit", new INT(limit));

        return map;
    }
}
