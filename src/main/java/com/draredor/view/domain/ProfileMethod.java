/*
 * Describes one method-profiling target by five strings: class, super class, interface, pattern
 * and access. Each field is marked @PrintToString and is passed to ToStringHelper through
 * toString. The class is marked @Deprecated, and ProfileMethodList holds the same five attributes
 * as parallel arrays.
 */
package com.draredor.view.domain;

import com.draredor.annotation.PrintToString;
import com.draredor.helper.ToStringHelper;

@Deprecated
public class ProfileMethod {
    @PrintToString
    private String profileClass;
    @PrintToString
    private String profileSuperClass;
    @PrintToString
    private String profileInterface;
    /**
     * All five fields stay null until their setters run.
     */
    @PrintToString
    private String profilePattern;
    @PrintToString
    private String access;

    public String getProfileClass() {
        return profileClass;
    }

    public void setProfileClass(String profileClass) {
        this.profileClass = profileClass;
    }

    public String getProfileSuperClass() {
        return profileSuperClass;
    }

    public void setProfileSuperClass(String profileSuperClass) {
        this.profileSuperClass = profileSuperClass;
    }

    public String getProfileInterface() {
        return profileInterface;
    }

    public void setProfileInterface(String profileInterface) {
        this.profileInterface = profileInterface;
    }

    public String getProfilePattern() {
        return profilePattern;
    }

    public void setProfilePattern(String profilePattern) {
        this.profilePattern = profilePattern;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    /**
     * Uses the same delegation as ProfileClass.toString, passing this instance to ToStringHelper.
     */
    @Override
    public String toString() {
        return ToStringHelper.toString(this);
    }
}
