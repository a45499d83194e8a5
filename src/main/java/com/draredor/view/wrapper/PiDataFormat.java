/*
 * Abstract contract for wrappers over one profile entry: a display string, the wrapped data, its
 * index, and start, elapsed and CPU readings.
 */
package com.draredor.view.wrapper;

import jennifer.lang.profile.PiData;

public abstract class PiDataFormat {
    abstract public String getFormat();
    abstract public PiData getData();
    abstract public int getIdx();
    abstract public long getTime();
    abstract public long getSTime();
    abstract public long getCPU();
    abstract public long getSCPU();
}
