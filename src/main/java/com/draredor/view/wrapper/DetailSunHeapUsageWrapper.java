/*
 * Scales the perm, eden, survivor and old heap values of a DetailSunHeapUsage down by 1024 twice
 * into final private fields read through getters.
 */
package com.draredor.view.wrapper;

import com.draredor.data.rawdata.DetailSunHeapUsage;

public class DetailSunHeapUsageWrapper {
    private final double perm;
    private final double eden;
    private final double survivor;
    private final double old;

    public DetailSunHeapUsageWrapper(DetailSunHeapUsage detailSunHeapUsage) {
        // Each value above 0 is divided by 1048576, so 5242880 gives 5. Zero or negative input
        // yields 0, so no result is negative.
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
