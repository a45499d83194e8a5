/*
 * Wraps one profiled socket record and renders it as the boot class name for its xtype followed by
 * the socket name. getTime and getCPU return 0, and the start values and index come from the
 * record.
 */
package com.draredor.view.wrapper;

import jennifer.core.BootClassDef;
import jennifer.lang.profile.PiSocket;

public class PiSocketFormat extends PiDataFormat {
    private PiSocket data;
    
    public PiSocketFormat() {}

    public PiSocketFormat(PiSocket data) {
        this.data = data; 
    }

    public String getFormat()
    {
        return format(data);
    }

    /**
     * This is static, so the text can be built from a PiSocket without a wrapper. It uses the same
     * pattern as PiFileFormat.format.
     */
    public static String format(PiSocket profile) {
        return (BootClassDef.names.getName(profile.xtype) + " " + profile.name);
    }

    public String getKeyValue() {
        return data.name;
    }

    public int getType() {
        return data.type;
    }
    
    public PiSocket getData() {
        return data;
    }
    
    public int getIdx() {
        return this.data.idx;
    }
    
    public long getSTime(){
        return this.data.stime;
    }
    
    public long getTime() {
        return 0;
    }
    
    public long getCPU() {
        return 0;
    }
    
    public long getSCPU(){
        return this.data.scpu;
    }
}
