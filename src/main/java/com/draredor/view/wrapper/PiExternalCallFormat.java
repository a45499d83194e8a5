/*
 * Wraps one profiled external call and renders it as "EXTERNAL-CALL", an optional bracketed remote
 * call type, the call's name, and the call time in milliseconds. The name is looked up by
 * namingHash in the given map. The public static construct builds the same text without the time
 * part, and the getters read the call's fields directly.
 */
package com.draredor.view.wrapper;

import com.draredor.data.rawdata.OutgoingRemoteCallInfoRawData;

import jennifer.core.RemoteCallTypeDef;
import jennifer.lang.INT;
import jennifer.lang.TYPE;
import jennifer.lang.TYPE_MAP;
import jennifer.lang.profile.PiExternalCall;

public class PiExternalCallFormat extends PiDataFormat {
    private PiExternalCall externalCall;
    private TYPE_MAP map;
    
    public PiExternalCallFormat(PiExternalCall method, TYPE_MAP map) {
    	this.externalCall = method;
        this.map = map;
    }

    public String getFormat()
    {
        TYPE nameOrNull = null;
        // A null map is accepted and, like a key that is not in the map, leads to the name
        // "Unknown".
        if (this.map != null) {
            nameOrNull = this.map.get(new INT(externalCall.namingHash));
        }
        String nameString = nameOrNull != null ? nameOrNull.getStringValue() : "Unknown";
        return construct(externalCall, nameString)+ String.format(" [%,d ms]", externalCall.time);
    }

    public static String construct(PiExternalCall p, String nameString) {
        OutgoingRemoteCallInfoRawData out = p.outgoingRemoteCallInfo;
        // When outgoingRemoteCallInfo is null, the type bracket and its trailing space are
        // dropped, giving for example "EXTERNAL-CALL Unknown" instead of "EXTERNAL-CALL [type]
        // name".
        String typeStringOrEmpty = out != null ? "[" + RemoteCallTypeDef.names.getName(out.remoteCallType) + "] " : "";
        return String.format("EXTERNAL-CALL %s%s", typeStringOrEmpty, nameString);
    }

    public int getType() {
        return externalCall.type;
    }
    
    public PiExternalCall getData() {
        return externalCall;
    }

    public int getIdx() {
        return externalCall.idx;
    }
    
    public long getSTime(){
        return externalCall.stime;
    }
    
    public long getTime() {
        return externalCall.time;
    }
    
    public long getCPU() {
        return externalCall.cpu;
    }
    
    public long getSCPU(){
        return externalCall.scpu;
    }
}
