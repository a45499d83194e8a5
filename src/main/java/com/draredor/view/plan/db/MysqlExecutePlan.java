/*
 * Explains a query on MySQL with EXPLAIN EXTENDED and renders each result row in a vertical
 * layout, one field per line under a numbered banner. It also picks a JDBC driver class from two
 * candidates, returning null when neither loads.
 */
package com.draredor.view.plan.db;

import com.draredor.view.LogUtil;

import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public class MysqlExecutePlan extends ExecutePlan {
    @Override
    protected void process(String query) {
        planText = jdbcTemplate.query("EXPLAIN EXTENDED " + query, new ResultSetExtractor<String>() {
            @Override
            public String extractData(ResultSet rs) throws SQLException, DataAccessException {
                // Row number shown in each banner; it starts at 1 and increases after every row.
                int start = 1;
                StringBuilder sb = new StringBuilder();
                // With no rows the loop never runs and planText becomes the empty string.
                while (rs.next()) {
                    sb.append(String.format("*************************** %d. row ***************************\n", start));
                    // Labels are right-aligned to 13 characters, the length of possible_keys, so
                    // all colons line up; columns 1 to 9 are read by position and Extra by its
                    // label.
                    sb.append(String.format("%13s: %s\n", "id", rs.getString(1)));
                    sb.append(String.format("%13s: %s\n", "select_type", rs.getString(2)));
                    sb.append(String.format("%13s: %s\n", "table", rs.getString(3)));
                    sb.append(String.format("%13s: %s\n", "type", rs.getString(4)));
                    sb.append(String.format("%13s: %s\n", "possible_keys", rs.getString(5)));
                    sb.append(String.format("%13s: %s\n", "key", rs.getString(6)));
                    sb.append(String.format("%13s: %s\n", "key_len", rs.getString(7)));
                    sb.append(String.format("%13s: %s\n", "ref", rs.getString(8)));
                    sb.append(String.format("%13s: %s\n", "rows", rs.getString(9)));
                    sb.append(String.format("%13s: %s\n", "Extra", rs.getString("Extra")));
                    start++;
                }
                return sb.toString();
            }
        });
    }

    @Override
    public Class<? extends Driver> getDriverClass() {
        try {
            // The second class is tried only when this one is missing from the classpath.
            return (Class<? extends Driver>) Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            try {
                // the MariaDB driver the server ships speaks to MySQL as well
                return (Class<? extends Driver>) Class.forName("org.mariadb.jdbc.Driver");
            } catch (ClassNotFoundException e2) {
            }
            // Reached only when both lookups failed; the null result makes
            // PlanFactory.isConnection return -2.
            LogUtil.warn(e);
            return null;
        }
    }
}
