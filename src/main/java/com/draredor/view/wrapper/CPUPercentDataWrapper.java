/*
 * Converts CpuUsageViewData values to float percentages: total is multiplied by 100, and when a
 * breakdown is present its four parts are multiplied by 100 as well.
 */
package com.draredor.view.wrapper;

import com.draredor.data.viewdata.CpuUsageViewData;

public class CPUPercentDataWrapper {
    public final float total;
    public final float[] sectionDataArrayOrNull;

    public CPUPercentDataWrapper(CpuUsageViewData cpuUsageViewData) {
        total = (float)(cpuUsageViewData.total * 100);

        // Without a breakdown, sectionDataArrayOrNull stays null, so readers must check for it.
        // For example, user 0.125 becomes 12.5.
        if (cpuUsageViewData.separatedOrNull != null) {
            // i => wait, nice, user, sys
            sectionDataArrayOrNull = new float[4];
            sectionDataArrayOrNull[0] = (float)(cpuUsageViewData.separatedOrNull.wait * 100);
            sectionDataArrayOrNull[1] = (float)(cpuUsageViewData.separatedOrNull.nice * 100);
            sectionDataArrayOrNull[2] = (float)(cpuUsageViewData.separatedOrNull.user * 100);
            sectionDataArrayOrNull[3] = (float)(cpuUsageViewData.separatedOrNull.sys * 100);
        } else {
            sectionDataArrayOrNull = null;
        }
    }
}
