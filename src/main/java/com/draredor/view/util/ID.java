/*
 * Holds an id made of a short sid, an int otype and an int oid. toString writes it as
 * "/sid/otype/oid" and parse reads that text back. domain and agent build ids with otype 1, and
 * business builds ids with otype 2.
 */
package com.draredor.view.util;

/**
 * id 관련 유틸리티 클래스
 *
 */
public class ID {

    private short sid;
    private int otype;
    private int oid;

    public ID() {
        sid = 0;
        otype = 0;
        oid = 0;
    }

    public ID(short sid) {
        // A sid-only id gets otype 1 and oid 0, which is also what domain(sid) returns.
        this(sid, 1, 0);
    }

    public ID(short sid, int otype, int oid) {
        this.sid = sid;
        this.otype = otype;
        this.oid = oid;
    }

    public short getSid() {
        return sid;
    }

    public void setSid(short sid) {
        this.sid = sid;
    }

    public int getOtype() {
        return otype;
    }

    public void setOtype(int otype) {
        this.otype = otype;
    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    @Override
    public String toString() {
        // For sid 3, otype 2 and oid 7 this gives "/3/2/7".
        return "/" + sid + "/" + otype + "/" + oid;
    }

    public static ID domain(short sid) {
        return new ID(sid);
    }

    public static ID agent(short sid, int oid) {
        return new ID(sid, 1, oid);
    }

    public static ID business(short sid, int oid) {
        return new ID(sid, 2, oid);
    }

    public static boolean hasStringId(String id) {
        // True only when the text starts with '/', the form toString produces.
        return id != null && id.indexOf("/") == 0 ? true : false;
    }

    /**
     * 항상 false를 반환한다.
     *
     * @param oid
     * @return
     */
    public static boolean hasStringId(int oid) {
        return false;
    }

    /**
     * 항상 false를 반환한다
     *
     * @param oid
     * @return
     */
    public static boolean hasStringId(short oid) {
        return false;
    }

    public static ID parse(String id) {
        if (id == null || "".equals(id)) {
            return new ID();
        }
        // Splitting "/3/2/7" yields "", "3", "2", "7", so the parts sit at indexes 1 to 3. A
        // missing part or a value that doesn't parse falls to the catch and returns the all-zero
        // id.
        String[] keys = id.split("/");
        try {
            return new ID(Short.parseShort(keys[1]), Integer.parseInt(keys[2]), Integer.parseInt(keys[3]));
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ID();
        }
    }
}
