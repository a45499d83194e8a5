/*
 * Reads perm, eden, survivor and old from a DetailSunHeapUsage and stores each one divided by 1024
 * twice, using the same rule as DetailSunHeapUsageWrapper. The values are private and read through
 * getters.
 */
package com.draredor.view.wrapper;

import com.draredor.data.rawdata.DetailSunHeapUsage;

public class DetailGcTimeUsageWrapper {
    private final double perm;
    private final double eden;
    private final double survivor;
    private final double old;

    public DetailGcTimeUsageWrapper(DetailSunHeapUsage detailSunHeapUsage) {
        // A value of 0 or less becomes 0, and 2097152 becomes 2.
        perm = detailSunHeapUsage.perm > 0 ? detailSunHeapUsage.perm / 1024 / 1024 : 0;
        eden = detailSunHeapUsage.eden > 0 ? detailSunHeapUsage.eden / 1024 / 1024 : 0;
        survivor = detailSunHeapUsage.survivor > 0 ? detailSunHeapUsage.survivor / 1024 / 1024 : 0;
        old = detailSunHeapUsage.old > 0 ? detailSunHeapUsage.old / 1024 / 1024 : 0;
    }

    public double getPerm() {
        return perm;
    }

    public double getEden() {
        return eden;
    }

    public double getSurvivor() {
        return survivor;
    }

    public double getOld() {
        return old;
    }
}
