/*
 * Binds one prepared ExecutePlan to a database given by URL and credentials, and checks whether
 * such a connection can be opened. Both methods ask the plan for its JDBC driver class and build a
 * Spring SimpleDriverDataSource from it. getExecutePlan then gives the plan the parser and a
 * JdbcTemplate, so the plan can run its query.
 */
package com.draredor.view.plan;

import com.draredor.view.plan.db.ExecutePlan;
import com.draredor.view.plan.parser.SqlParser;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;

public class PlanFactory {

    private ExecutePlan executePlan;
    private SqlParser sqlParser;

    public PlanFactory(ExecutePlan executePlan, SqlParser sqlParser) {
        this.executePlan = executePlan;
        this.sqlParser = sqlParser;
    }

    /**
     * Reconfigures and returns the same plan instance on each call, so the last URL and
     * credentials given apply to every holder of that instance.
     */
    public ExecutePlan getExecutePlan(String url, String username, String password) {
        final SimpleDriverDataSource dataSource = new SimpleDriverDataSource();
        dataSource.setDriverClass(executePlan.getDriverClass());
        dataSource.setUrl(url);
        dataSource.setUsername(username);
        dataSource.setPassword(password);
        executePlan.setSqlParser(sqlParser);
        executePlan.setJdbcTemplate(new JdbcTemplate(dataSource));

        return executePlan;
    }

    /**
     * Returns 1 when a connection opens, -1 when opening fails or yields null, and -2 when the
     * plan reports no driver class; try-with-resources closes the connection.
     */
    public byte isConnection(String url, String username, String password) {
        final SimpleDriverDataSource dataSource = new SimpleDriverDataSource();
        Class<? extends Driver> driver = executePlan.getDriverClass();
        if (driver != null) {
            dataSource.setDriverClass(driver);
            dataSource.setUrl(url);
            dataSource.setUsername(username);
            dataSource.setPassword(password);
            try (Connection connection = dataSource.getConnection()) {
                if (connection != null) {
                    return 1;
                }
                return -1;
            } catch (SQLException e) {
                return -1;
            }
        }
        return -2;
    }
}
