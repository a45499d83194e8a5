/*
 * Wraps one profiled error and renders it as its error type name plus elapsed milliseconds. The
 * timing getters read the error's timeInfo directly, so any -1 it reports reaches callers
 * unchanged.
 */
package com.draredor.view.wrapper;

import jennifer.def.ErrorTypeDef;
import jennifer.lang.profile.PiError;

public class PiErrorFormat extends PiDataFormat {
    private PiError error;
    
    public PiErrorFormat(PiError error) {
        this.error = error;
    }

    public String getFormat()
    {
        int timeOrN1 = error.timeInfo.getElapsedOrN1();
        StringBuilder format = new StringBuilder();
        format.append(ErrorTypeDef.names.getName(error.detail.type));
        // A -1 elapsed value is shown as zero. For example, -1 renders " [0 ms]" and 1234 renders
        // " [1,234 ms]"; the grouping separator follows the default locale.
        format.append(String.format(" [%,d ms]", timeOrN1 == -1 ? 0 : timeOrN1));
        return format.toString();
    }

    public int getType() {
        return error.type;
    }
    
    public PiError getData() {
        return error;
    }
    
    public int getIdx() {
        return this.error.idx;
    }
    
    public long getSTime(){
        return this.error.timeInfo.getStart();
    }
    
    /**
     * Unlike getFormat, this returns the raw value, so -1 is not replaced with 0.
     */
    public long getTime() {
        return this.error.timeInfo.getElapsedOrN1();
    }
    
    public long getCPU() {
        return this.error.timeInfo.getCpuElapsedOrN1();
    }
    
    public long getSCPU(){
        return this.error.timeInfo.getCpuStartOrN1();
    }

}
