/*
 * Wraps one recorded method return value and renders it as "RETURN [value] " followed by the
 * method text for its key. That text is resolved through PiMethodFormat.formatMethod with the
 * given text map and xtype. getTime and getCPU return 0.
 */
package com.draredor.view.wrapper;

import jennifer.lang.TYPE_MAP;
import jennifer.lang.profile.PiData;
import jennifer.lang.profile.PiMethodReturn;

public class PiMethodReturnFormat extends PiDataFormat {
    private final PiMethodReturn p;
    private final TYPE_MAP methodTextMap;
    private final byte xtype;
    
    public PiMethodReturnFormat(PiMethodReturn p, TYPE_MAP methodTextMap, byte xtype) {
        this.p = p;
        this.methodTextMap = methodTextMap;
        this.xtype = xtype;
    }

    public String getFormat()
    {
        return new StringBuilder()
            .append("RETURN"+" [").append(p.ret).append("]").append(" ")
            .append(getKeyValue())
            .toString();
    }

    public String getKeyValue() {
        // The root flag is false, so the PHP root label is never used. A key missing from the
        // non-null map gives "Unknown".
        return PiMethodFormat.formatMethod(xtype, false, methodTextMap, p.key);
    }

    public int getType() {
        return p.type;
    }
    
    public PiData getData() {
        return p;
    }
    
    public int getIdx() {
        return p.idx;
    }
    
    public long getSTime(){
        return p.stime;
    }
    
    public long getTime() {
        return 0;
    }
    
    public long getCPU() {
        return 0;
    }
    
    public long getSCPU(){
        return p.scpu;
    }
}
