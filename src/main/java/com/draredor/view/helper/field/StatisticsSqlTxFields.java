/*
 * Declares seven statistics keys, each equal to its constant name, matching the leading group of
 * StatisticsApplicationFields without cpuSum, plus a FieldNameVector built from this class when it
 * is initialized.
 */
package com.draredor.view.helper.field;

import jennifer.util.FieldNameVector;

public class StatisticsSqlTxFields {

    public static final String count = "count";
    public static final String averageResponseTime = "averageResponseTime";
    public static final String maxResponseTime = "maxResponseTime";
    public static final String responseTimeStandardDeviation = "responseTimeStandardDeviation";
    public static final String elapseSum = "elapseSum";
    public static final String errCount = "errCount";
    public static final String slowCount = "slowCount";

    public static FieldNameVector names = FieldNameVector.toMap(StatisticsSqlTxFields.class);

}
