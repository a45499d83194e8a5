/*
 * Declares the string keys for application statistics, each equal to its constant name, and a
 * FieldNameVector built from this class when the class is first initialized. The leading group
 * covers request counts, sums and response-time figures. The sql, txcall and fetch groups each
 * pair a count key and a sum key with average-count and average-time keys.
 */
package com.draredor.view.helper.field;

import jennifer.util.FieldNameVector;

public class StatisticsApplicationFields {

    public static final String count = "count";
    public static final String cpuSum = "cpuSum";
    public static final String averageResponseTime = "averageResponseTime";
    public static final String maxResponseTime = "maxResponseTime";
    public static final String responseTimeStandardDeviation = "responseTimeStandardDeviation";
    public static final String elapseSum = "elapseSum";
    public static final String errCount = "errCount";
    public static final String slowCount = "slowCount";

    public static final String averageSqlCount = "averageSqlCount";
    public static final String averageSqlTime = "averageSqlTime";
    public static final String sqlCount = "sqlCount";
    public static final String sqlSum = "sqlSum";

    public static final String averageTxcallCount = "averageTxcallCount";
    public static final String averageTxcallTime = "averageTxcallTime";
    public static final String txcallCount = "txcallCount";
    public static final String txcallSum = "txcallSum";

    public static final String averageFetchCount = "averageFetchCount";
    public static final String averageFetchTime = "averageFetchTime";
    public static final String fetchCount = "fetchCount";
    public static final String fetchSum = "fetchSum";

    /**
     * Unlike the sql, txcall and fetch groups, the front-end group has a measure count and two
     * averages but no sum key.
     */
    public static final String frontEndMeasureCount = "frontEndMeasureCount";
    public static final String averageFrontEndTime = "averageFrontEndTime";
    public static final String averageFrontEndNetworkTime = "averageFrontEndNetworkTime";

    /**
     * These two averages stand alone, with no count or sum key of their own in this class.
     */
    public static final String averageCpuTime = "averageCpuTime";
    public static final String averageMethodTime = "averageMethodTime";

    public static FieldNameVector names = FieldNameVector.toMap(StatisticsApplicationFields.class);

}
