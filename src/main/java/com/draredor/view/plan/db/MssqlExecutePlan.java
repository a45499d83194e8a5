/*
 * Produces a SQL Server execution plan for a query as text, filling the inherited planText through
 * the inherited jdbcTemplate. It turns SHOWPLAN_TEXT on and runs the query. It then appends the
 * first column of every row of every result set, one line each, turns the option off and returns
 * the joined text.
 */
package com.draredor.view.plan.db;

import com.draredor.view.LogUtil;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.StatementCallback;

public class MssqlExecutePlan extends ExecutePlan {
    @Override
    protected void process(String query) {
        planText = jdbcTemplate.execute(new StatementCallback<String>() {
            public String doInStatement(Statement stmt) throws SQLException, DataAccessException {
                StringBuilder sb = new StringBuilder();
                Connection conn = stmt.getConnection();
                // With SHOWPLAN_TEXT on, the server returns the plan rows instead of running the
                // query.
                stmt.execute("SET SHOWPLAN_TEXT ON");
                boolean isResultSet = stmt.execute(query);
                // JDBC signals that all results are read when there is no result set and the
                // update count is -1. Stopping at the first false from getMoreResults would skip
                // result sets that follow an update count.
                while (isResultSet || stmt.getUpdateCount() != -1) {
                    if (isResultSet) {
                        ResultSet rs = stmt.getResultSet();
                        while (rs.next()) {
                            sb.append(rs.getString(1)).append("\n");
                        }
                    }
                    isResultSet = stmt.getMoreResults();
                }
                // The option is turned off on the same statement before returning, so the
                // connection runs queries normally again.
                stmt.execute("SET SHOWPLAN_TEXT OFF");
                conn.close();
                return sb.toString();
            }
        });
    }

    @Override
    public Class<? extends Driver> getDriverClass() {
        try {
            return (Class<? extends Driver>) Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
        } catch (ClassNotFoundException e) {
            LogUtil.warn(e);
            return null;
        }
    }
}
