/*
 * Wraps one profiled message record for display, reading its text, type, index and timings
 * directly from the held PiMessage. getFormat joins the message text with an optional elapsed-time
 * suffix.
 */
package com.draredor.view.wrapper;

import jennifer.lang.profile.PiMessage;

public class PiMessageFormat extends PiDataFormat {
    private PiMessage method;
    
    /**
     * Leaves method null; every getter except getCPU dereferences it.
     */
    public PiMessageFormat() {}

    public PiMessageFormat(PiMessage message) {
        this.method = message;
    }

    /**
     * The time suffix is added only when positive; the message text alone otherwise.
     */
    public String getFormat()
    {
        StringBuilder format = new StringBuilder();

        if (method.time > 0) {
            format.append(String.format(" [%,d ms]", method.time));
        }
        // Text "query" with time 1234 gives "query [1,234 ms]" under an English default locale;
        // with time 0 it gives just "query".
        return String.format("%1$s%2$s", getKeyValue(), format);
    }

    public String getKeyValue() {
        return method.message;
    }

    public int getType() {
        return method.type;
    }
    
    public PiMessage getData() {
        return method;
    }
    
    public int getIdx() {
        return this.method.idx;
    }
    
    public long getSTime(){
        return this.method.stime;
    }
    
    public long getTime() {
        return method.time;
    }
    
    /**
     * Messages report no CPU time, though getSCPU still reads scpu.
     */
    public long getCPU() {
        return 0;
    }
    
    public long getSCPU(){
        return this.method.scpu;
    }
}
