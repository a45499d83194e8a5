/*
 * Produces an Oracle execution plan for a query as text into the inherited planText, using the
 * inherited jdbcTemplate. It explains the query and reads each row of the formatted plan output as
 * one line. It then rolls back and closes the connection before returning the joined text.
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

public class OracleExecutePlan extends ExecutePlan {
    @Override
    protected void process(String query) {
        planText = jdbcTemplate.execute(new StatementCallback<String>() {
            public String doInStatement(Statement stmt) throws SQLException, DataAccessException {
                StringBuilder sb = new StringBuilder();
                Connection conn = stmt.getConnection();
                // Auto-commit is off so that the rows EXPLAIN PLAN writes stay uncommitted until
                // the rollback below removes them.
                conn.setAutoCommit(false);
                // The plan goes to PLAN_TABLE; DBMS_XPLAN.DISPLAY shows the last one explained in
                // this session, and the rollback leaves the table as it was.
                stmt.execute("EXPLAIN PLAN FOR " + query);
                ResultSet rs = stmt.executeQuery("SELECT PLAN_TABLE_OUTPUT FROM TABLE(DBMS_XPLAN.DISPLAY())");
                while (rs.next()) {
                    sb.append(rs.getString(1)).append("\n");
                }
                conn.rollback();
                conn.close();
                return sb.toString();
            }
        });
    }

    @Override
    public Class<? extends Driver> getDriverClass() {
        try {
            // When the driver class is not on the classpath, the exception is logged and null is
            // returned instead of a class.
            return (Class<? extends Driver>) Class.forName("oracle.jdbc.driver.OracleDriver");
        } catch (ClassNotFoundException e) {
            LogUtil.warn(e);
            return null;
        }
    }
}
