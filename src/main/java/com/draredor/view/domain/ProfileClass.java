/*
 * Holds the profiling settings for one class: its name plus fifteen boolean switches for method,
 * param and return profiling and for the guid, user, service and txCall options. Every field
 * carries @PrintToString, and toString hands the whole instance to ToStringHelper. The object is a
 * plain bean, filled through its setters and read through its getters.
 */
package com.draredor.view.domain;

import com.draredor.annotation.PrintToString;
import com.draredor.helper.ToStringHelper;

public class ProfileClass {
    /**
     * The only non-boolean field; the fifteen flags below all default to false until a setter
     * changes them.
     */
    @PrintToString
    private String name;
    /**
     * profileMethod, profileParam and profileReturn form one group. They are followed by Param and
     * Return pairs for guid, user, serviceNaming and txCallNaming, each flag with its own getter
     * and setter.
     */
    @PrintToString
    private boolean profileMethod;
    @PrintToString
    private boolean profileParam;
    @PrintToString
    private boolean profileReturn;
    @PrintToString
    private boolean guidParam;
    @PrintToString
    private boolean guidReturn;
    @PrintToString
    private boolean sendGuidHttp;
    @PrintToString
    private boolean userParam;
    @PrintToString
    private boolean userReturn;
    /**
     * serviceHttp and serviceNonHttp are independent flags; nothing here stops both, or neither,
     * from being true.
     */
    @PrintToString
    private boolean serviceHttp;
    @PrintToString
    private boolean serviceNonHttp;
    @PrintToString
    private boolean serviceNamingParam;
    @PrintToString
    private boolean serviceNamingReturn;
    @PrintToString
    private boolean txCall;
    @PrintToString
    private boolean txCallNamingParam;
    @PrintToString
    private boolean txCallNamingReturn;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isProfileMethod() {
        return profileMethod;
    }

    public void setProfileMethod(boolean profileMethod) {
        this.profileMethod = profileMethod;
    }

    public boolean isProfileParam() {
        return profileParam;
    }

    public void setProfileParam(boolean profileParam) {
        this.profileParam = profileParam;
    }

    public boolean isProfileReturn() {
        return profileReturn;
    }

    public void setProfileReturn(boolean profileReturn) {
        this.profileReturn = profileReturn;
    }

    public boolean isGuidParam() {
        return guidParam;
    }

    public void setGuidParam(boolean guidParam) {
        this.guidParam = guidParam;
    }

    public boolean isGuidReturn() {
        return guidReturn;
    }

    public void setGuidReturn(boolean guidReturn) {
        this.guidReturn = guidReturn;
    }

    public boolean isSendGuidHttp() {
        return sendGuidHttp;
    }

    public void setSendGuidHttp(boolean sendGuidHttp) {
        this.sendGuidHttp = sendGuidHttp;
    }

    public boolean isUserParam() {
        return userParam;
    }

    public void setUserParam(boolean userParam) {
        this.userParam = userParam;
    }

    public boolean isUserReturn() {
        return userReturn;
    }

    public void setUserReturn(boolean userReturn) {
        this.userReturn = userReturn;
    }

    public boolean isServiceHttp() {
        return serviceHttp;
    }

    public void setServiceHttp(boolean serviceHttp) {
        this.serviceHttp = serviceHttp;
    }

    public boolean isServiceNonHttp() {
        return serviceNonHttp;
    }

    public void setServiceNonHttp(boolean serviceNonHttp) {
        this.serviceNonHttp = serviceNonHttp;
    }

    public boolean isServiceNamingParam() {
        return serviceNamingParam;
    }

    public void setServiceNamingParam(boolean serviceNamingParam) {
        this.serviceNamingParam = serviceNamingParam;
    }

    public boolean isServiceNamingReturn() {
        return serviceNamingReturn;
    }

    public void setServiceNamingReturn(boolean serviceNamingReturn) {
        this.serviceNamingReturn = serviceNamingReturn;
    }

    public boolean isTxCall() {
        return txCall;
    }

    public void setTxCall(boolean txCall) {
        this.txCall = txCall;
    }

    public boolean isTxCallNamingParam() {
        return txCallNamingParam;
    }

    public void setTxCallNamingParam(boolean txCallNamingParam) {
        this.txCallNamingParam = txCallNamingParam;
    }

    public boolean isTxCallNamingReturn() {
        return txCallNamingReturn;
    }

    public void setTxCallNamingReturn(boolean txCallNamingReturn) {
        this.txCallNamingReturn = txCallNamingReturn;
    }

    /**
     * Delegates the whole text form to ToStringHelper.toString, so this class builds no string
     * itself.
     */
    @Override
    public String toString() {
        return ToStringHelper.toString(this);
    }
}
