/*
 * Base for database-specific plan runners: a subclass runs its explain statement over jdbcTemplate
 * inside process and stores the output in planText, which getText returns. Both run methods need
 * setSqlParser and setJdbcTemplate to be called first, as PlanFactory.getExecutePlan does.
 */
package com.draredor.view.plan.db;

import com.draredor.view.plan.parser.SqlParser;

import java.sql.Driver;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public abstract class ExecutePlan {
    public SqlParser sqlParser;
    public JdbcTemplate jdbcTemplate;
    protected String planText;

    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public void setSqlParser(SqlParser sqlParser) {
        this.sqlParser = sqlParser;
    }

    /**
     * Substitutes the given parameters into the parser's query before explaining it, while run()
     * explains the parser's query as it currently stands.
     */
    public void run(List<Map<String, Object>> params, List<Map<String, Object>> bindParams) {
        process(sqlParser.run(params, bindParams));
    }

    public void run() {
        process(sqlParser.getQuery());
    }

    public long getTimestamp() {
        return System.currentTimeMillis();
    }

    public String getText() {
        return planText;
    }

    abstract protected void process(String query);

    abstract public Class<? extends Driver> getDriverClass();
}
