/*
 * Wraps one profiled exception and shows its name, followed by its stime in milliseconds only when
 * that value is positive. getTime and getCPU return 0, and the other getters read the exception's
 * fields.
 */
package com.draredor.view.wrapper;

import jennifer.lang.profile.PiException;

public class PiExceptionFormat extends PiDataFormat {
    private PiException data;
    
    public PiExceptionFormat() {}

    public PiExceptionFormat(PiException data) {
        this.data = data;
    }

    public String getFormat()
    {
        StringBuilder format = new StringBuilder();
        // stime is what appears in the bracket. Zero or a negative value drops the bracket, so 0
        // gives just the name and 2500 gives "name [2,500 ms]".
        if (data.stime > 0) {
            format.append(String.format(" [%,d ms]", data.stime));
        }
        return String.format("%1$s%2$s", getKeyValue(), format);
    }

    public String getKeyValue() {
        return data.name;
    }

    public int getType() {
        return data.type;
    }
    
    public PiException getData() {
        return data;
    }
    
    public int getIdx() {
        return data.idx;
    }
    
    public long getSTime(){
        return data.stime;
    }
    
    public long getTime() {
        return 0;
    }
    
    public long getCPU() {
        return 0;
    }
    
    public long getSCPU(){
        return data.scpu;
    }
}
