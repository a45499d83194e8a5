/*
 * Flattens one call-tree node's display fields into a string-keyed map, turning the SQL parameter
 * arrays into lists of small maps, so the profile actions in this package all return the same
 * shape of node data. Callers pass all nineteen values by position, and fill the fields their node
 * type does not use with empty strings, zeros and empty arrays.
 */
package com.draredor.view.web.profile;

import com.draredor.data.util.Assertion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.lang.profile.BoundParameter;
import jennifer.lang.profile.InlineParameter;

public class CallTreeNodeDataMapFactory {
    public static Map<String, Object> create(String iconType, String description, String packageName, String className, boolean timeEnabled, int time, int cpuTimeOrN1, String api, String parameter, String returnValue,
                                             String fullMethodDescription, String toolTipText, String sql, long threadIdOrZero, String detailMessageOrEmpty, InlineParameter[] sqlInlineParameters, BoundParameter[] sqlBoundParameters, long sqlKey, int idx) {
        // When timing is disabled, the caller must pass time 0 and a CPU time of 0 or -1. The
        // exception action, for example, passes 0 and 0, and the database action passes 0 and -1.
        // With timing enabled no check is made, so a CPU time of -1 can reach the map.
        if (!timeEnabled) {
            Assertion.check(time == 0 && (cpuTimeOrN1 == 0 || cpuTimeOrN1 == -1), "time data is inconsistent");
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("timeEnabled", timeEnabled);
        map.put("iconType", iconType);
        map.put("description", description);
        map.put("fullMethodDescription", fullMethodDescription);
        map.put("packageName", packageName);
        map.put("className", className);
        map.put("toolTipText", toolTipText);
        map.put("time", time);
        map.put("cpuTime", cpuTimeOrN1);
        map.put("api", api);
        map.put("sql", sql);
        map.put("sqlKey", sqlKey);
        map.put("parameter", parameter);
        map.put("return", returnValue);
        map.put("threadId", threadIdOrZero);
        map.put("detailMessageOrEmpty", detailMessageOrEmpty);
        // A null array is stored as null, while an empty array becomes an empty list; the actions
        // here all pass empty arrays.
        map.put("sqlInlineParameters", (sqlInlineParameters != null) ? createSqlInlineParameterMap(sqlInlineParameters) : null);
        map.put("sqlBoundParameters", (sqlBoundParameters != null) ? createSqlBoundParameterMap(sqlBoundParameters) : null);
        // The index is zero-padded to at least four digits, so 7 becomes "0007" and 12345 stays
        // "12345"; -1 yields an empty string.
        map.put("idx", idx != -1 ? String.format("%1$04d", idx) : "");

        return map;
    }

    private static List<Map<String, Object>> createSqlInlineParameterMap(InlineParameter[] params) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        for (InlineParameter p : params) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("value", p.value);
            map.put("charIndexOrN1", p.charIndexOrN1);
            list.add(map);
        }

        return list;
    }

    private static List<Map<String, Object>> createSqlBoundParameterMap(BoundParameter[] params) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        for (BoundParameter p : params) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("key", p.key);
            map.put("value", p.value);
            map.put("type", p.type);
            map.put("startCharIndexOrN1", p.startCharIndexOrN1);
            map.put("endCharIndexOrN1", p.endCharIndexOrN1);
            list.add(map);
        }

        return list;
    }
}
