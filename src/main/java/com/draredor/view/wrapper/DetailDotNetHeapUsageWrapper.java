/*
 * Scales each .NET heap value (gen0, gen1, gen2, loh) down by 1024 twice and exposes the results
 * as public final fields with matching getters.
 */
package com.draredor.view.wrapper;

import com.draredor.data.rawdata.DetailDotNetHeapUsage;

public class DetailDotNetHeapUsageWrapper {
    public final double gen0;
    public final double gen1;
    public final double gen2;
    public final double loh;

    public DetailDotNetHeapUsageWrapper(DetailDotNetHeapUsage detailDotNetHeapUsage) {
        // Zero or negative input becomes 0; otherwise the value is divided by 1048576, so 3145728
        // gives 3.
        gen0 = detailDotNetHeapUsage.gen0 > 0 ? detailDotNetHeapUsage.gen0 / 1024 / 1024 : 0;
        gen1 = detailDotNetHeapUsage.gen1 > 0 ? detailDotNetHeapUsage.gen1 / 1024 / 1024 : 0;
        gen2 = detailDotNetHeapUsage.gen2 > 0 ? detailDotNetHeapUsage.gen2 / 1024 / 1024 : 0;
        loh = detailDotNetHeapUsage.loh > 0 ? detailDotNetHeapUsage.loh / 1024 / 1024 : 0;
    }

    public double getGen0() {
        return gen0;
    }

    public double getGen1() {
        return gen1;
    }

    public double getGen2() {
        return gen2;
    }

    public double getLoh() {
        return loh;
    }
}
