/*
 * Substitutes parameter values into a SQL text at character positions recorded against the
 * unedited text. run merges both parameter lists and sorts them by charIndex. replaceAll then
 * edits the stored query from left to right, while length tracks how far later positions have
 * shifted. The rewritten query is kept in the instance and returned.
 */
package com.draredor.view.plan.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SqlParser {

    private String query;
    /**
     * Running total of characters added minus characters removed by earlier replacements; it is
     * added to each recorded index to find that position in the edited query.
     */
    private int length;

    public SqlParser(String query) {
        this.query = query;
        length = 0;
    }

    public String run(List<Map<String, Object>> inlineParams, List<Map<String, Object>> boundParams) {
        // List Copy
        List<Map<String, Object>> params = new ArrayList<Map<String, Object>>();
        if (inlineParams != null) {
            params.addAll(inlineParams);
        }
        if (boundParams != null) {
            params.addAll(boundParams);
        }
        // charIndex sorted
        Collections.sort(params, new Comparator<Map<String, Object>>() {
            // Every map needs an Integer charIndex. Ascending order is required because length
            // only accounts for edits to the left of the current one.
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                int index1 = (Integer) o1.get("charIndex");
                int index2 = (Integer) o2.get("charIndex");
                return index1 < index2 ? -1 : (index1 > index2) ? 1 : 0;
            }
        });
        replaceAll(params);
        return query;
    }

    public String getQuery() {
        return query;
    }

    private void replaceAll(List<Map<String, Object>> params) {
        for (int i = 0; i < params.size(); i++) {
            Map<String, Object> data = params.get(i);
            String value = (String) data.get("value");
            int startCharIndex = (Integer) data.get("charIndex");
            // Entries with charIndex -1 are skipped.
            if (startCharIndex != -1) {
                if (data.containsKey("type")) {
                    int type = (Integer) data.get("type");
                    int endCharIndex = (Integer) data.get("endCharIndex");
                    if (endCharIndex != -1) {
                        String startQuery = query.substring(0, startCharIndex + length);
                        String endQuery = query.substring(endCharIndex + length);
                        // Type 1 replaces the span from charIndex up to endCharIndex with the
                        // value quoted as a SQL string, doubling single quotes so that O'Neil
                        // becomes 'O''Neil'; other types insert the value unquoted.
                        if (type == 1) {
                            String literal = value.replace("'", "''");
                            query = startQuery + "'" + literal + "'" + endQuery;
                            length = length + (literal.length() + 1);
                        } else {
                            query = startQuery + value + endQuery;
                            length = length + (value.length() - 1);
                        }
                        // The net shift is the new text length minus the removed span. For
                        // example, value ab over span 5..8 adds 3 and then subtracts 2, a net +1,
                        // because four characters replace three.
                        length = length - (endCharIndex - startCharIndex - 1);
                    }
                } else {
                    // Without a type the value replaces the single character at charIndex. For
                    // "a=? and b=?" with 42 at index 2, the query becomes "a=42 and b=?" and
                    // length becomes 1, so the next index 10 maps to 11.
                    int endCharIndex = startCharIndex + 1;
                    if (endCharIndex != -1) {
                        String startQuery = query.substring(0, startCharIndex + length);
                        String endQuery = query.substring(endCharIndex + length);
                        query = startQuery + value + endQuery;
                        length = length + (value.length() - 1);
                    }
                }
            }
        }
    }
}
