package com.fenrilin.common.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JDBC helpers: quiet closing and statement parameters.
 */
public final class DbUtils {
    private static final Logger log = LoggerFactory.getLogger(DbUtils.class);

    private DbUtils() {
        //prevent instantiation.
    }

    /**
     * Sets the parameters in order, the first one at index 1.
     */
    public static void setStatementParams(PreparedStatement pstat, Object... params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            // setObject leaves the SQL type to the driver. With no params, nothing is set.
            pstat.setObject(i + 1, params[i]);
        }
    }

    /**
     * Closes a connection, statement or result set; null is ignored and an error only logged.
     */
    public static void close(AutoCloseable resource) {
        if (resource != null) {
            try {
                resource.close();
            } catch (Exception e) {
                // Only logged, so a close in a finally block cannot replace the exception that is
                // already propagating.
                log.warn("Error closing: {}", resource, e);
            }
        }
    }
}
