/*
 * Wraps one profiled thread record. Its display text comes from PiThreadAction.constructText and
 * its key value is the thread name. The start values and index come from the record, while getTime
 * and getCPU return 0.
 */
package com.draredor.view.wrapper;

import com.draredor.view.web.profile.PiThreadAction;

import jennifer.lang.profile.PiThread;

public class PiThreadFormat extends PiDataFormat {
    private PiThread data;
    
    public PiThreadFormat() {}

    public PiThreadFormat(PiThread data) {
        this.data = data; 
    }

    public String getFormat()
    {
        return PiThreadAction.constructText(data);
    }

    public String getKeyValue() {
        return data.name;
    }

    public int getType() {
        return data.type;
    }
    
    public PiThread getData() {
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
