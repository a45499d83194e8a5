/*
 * Explains a query on PostgreSQL with EXPLAIN ANALYZE and reflows the returned plan lines into
 * readable text with extra line breaks.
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

public class PostgreExecutePlan extends ExecutePlan {
    @Override
    protected void process(String query) {
        planText = jdbcTemplate.execute(new StatementCallback<String>() {
            public String doInStatement(Statement stmt) throws SQLException, DataAccessException {
                StringBuilder sb = new StringBuilder();
                Connection conn = stmt.getConnection();
                // EXPLAIN ANALYZE really executes the statement, so it runs between BEGIN and
                // ROLLBACK with auto-commit off, and any changes it makes are undone.
                conn.setAutoCommit(false);
                stmt.execute("BEGIN");
                stmt.executeQuery("EXPLAIN ANALYZE " + query);
                ResultSet rs = stmt.getResultSet();
                // Plan lines are joined with no separator; processPlanText adds the breaks
                // afterwards.
                while (rs.next()) {
                    sb.append(rs.getString(1));
                }
                stmt.execute("ROLLBACK");
                conn.close();
                return sb.toString();
            }
        });
        if (!planText.equals("")) {
            processPlanText();
        }
    }

    private void processPlanText() {
        // Puts a newline and a space before the first parenthesis only, so "Seq Scan on t
        // (cost=...)" splits into "Seq Scan on t " and " (cost=..."; every Filter then starts a
        // new line and every Total follows a blank line.
        planText = planText.replaceFirst("\\(", "\n \\(");
        planText = planText.replace("Filter", "\nFilter");
        planText = planText.replace("Total", "\n\nTotal");
    }

    @Override
    public Class<? extends Driver> getDriverClass() {
        try {
            return (Class<? extends Driver>) Class.forName("org.postgresql.Driver");
        } catch (ClassNotFoundException e) {
            LogUtil.warn(e);
            return null;
        }
    }
}
