/*
 * Holds the same five attributes as ProfileMethod, but as parallel String arrays plus an int oid,
 * so a set of targets travels in one object. Nothing here ties the arrays' lengths together, so
 * code that reads entry i from one array must check that the others also have an index i. Each
 * array is stored and returned as given.
 */
package com.draredor.view.domain;

public class ProfileMethodList {

    /**
     * An int with no counterpart in ProfileMethod.
     */
    private int oid;
    private String[] profileClass;
    private String[] profileSuperClass;
    private String[] profileInterface;
    private String[] profilePattern;
    private String[] access;

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public String[] getProfileClass() {
        return profileClass;
    }

    public void setProfileClass(String[] profileClass) {
        this.profileClass = profileClass;
    }

    public String[] getProfileSuperClass() {
        return profileSuperClass;
    }

    public void setProfileSuperClass(String[] profileSuperClass) {
        this.profileSuperClass = profileSuperClass;
    }

    public String[] getProfileInterface() {
        return profileInterface;
    }

    public void setProfileInterface(String[] profileInterface) {
        this.profileInterface = profileInterface;
    }

    public String[] getProfilePattern() {
        return profilePattern;
    }

    public void setProfilePattern(String[] profilePattern) {
        this.profilePattern = profilePattern;
    }

    public String[] getAccess() {

        return access;
    }

    public void setAccess(String[] access) {
        this.access = access;
    }
}
