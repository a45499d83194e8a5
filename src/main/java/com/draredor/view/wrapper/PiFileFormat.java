/*
 * Wraps one profiled file access and renders it as the boot class name for its xtype, a space, and
 * the file name. getTime and getCPU return 0, while the start time, start CPU and index come from
 * the record.
 */
package com.draredor.view.wrapper;

import jennifer.core.BootClassDef;
import jennifer.lang.profile.PiFile;

public class PiFileFormat extends PiDataFormat {
    private PiFile profile;
    
    public PiFileFormat() {}

    public PiFileFormat(PiFile method) {
        this.profile = method;
    }

    public String getFormat()
    {
        return format(profile);
    }

    /**
     * This is static, so the same text can be built from a PiFile without creating a wrapper. The
     * profile argument must not be null.
     */
    public static String format(PiFile profile) {
        return BootClassDef.names.getName(profile.xtype) + " " + profile.name;
    }

    public String getKeyValue() {
        return profile.name;
    }

    public int getType() {
        return profile.type;
    }
    
    public PiFile getData() {
        return profile;
    }
    
    public int getIdx() {
        return this.profile.idx;
    }
    
    public long getSTime(){
        return this.profile.stime;
    }
    
    public long getTime() {
        return 0;
    }
    
    public long getCPU() {
        return 0;
    }
    
    public long getSCPU(){
        return this.profile.scpu;
    }
}
