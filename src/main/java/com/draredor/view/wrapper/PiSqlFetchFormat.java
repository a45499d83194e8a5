/*
 * Wraps one SQL fetch record that has no display text, so getFormat and getKeyValue return empty
 * strings. The elapsed time, start values, index and fetched row count come from the record, while
 * CPU is reported as 0.
 */
package com.draredor.view.wrapper;

import jennifer.lang.profile.PiSqlFetch;

public class PiSqlFetchFormat  extends PiDataFormat {
    private PiSqlFetch fetch;
    
    public PiSqlFetchFormat() {}

    public PiSqlFetchFormat(PiSqlFetch fetch) {
        this.fetch = fetch;
    }

    public String getFormat() {
    	return "";
    }

    // sql fetch do not text.
    public String getKeyValue() {
    	return "";
    }

    public int getType() {
        return fetch.type;
    }
    
    public PiSqlFetch getData() {
        return fetch;
    }
    
    public int getIdx() {
        return this.fetch.idx;
    }
    
    public long getSTime(){
        return this.fetch.stime;
    }
    
    public long getTime() {
        return this.fetch.time;
    }
    
    public long getCPU() {
        return 0;
    }
    
    public long getSCPU(){
        return this.fetch.scpu;
    }
    
    /**
     * The fetched count is exposed only through this getter and never appears in the formatted
     * text.
     */
    public int getCount() {
    	return this.fetch.count;
    }
}
