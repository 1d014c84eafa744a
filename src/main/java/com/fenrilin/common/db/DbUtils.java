package com.fenrilin.common.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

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
            pstat.setObject(i + 1, params[i]);
        }
    }

    /** Closes the connection; null is ignored and an error only logged. */
    public static void close(Connection con) {
        if (con != null) {
            try {
                con.close();
            } catch (SQLException e) {
                log.warn("Error closing connection: {}", con, e);
            }
        }
    }

    /** Closes the statement; null is ignored and an error only logged. */
    public static void close(Statement stat) {
        if (stat != null) {
            try {
                stat.close();
            } catch (SQLException e) {
                log.warn("Error closing statement: {}", stat, e);
            }
        }
    }

    /** Closes the result set; null is ignored and an error only logged. */
    public static void close(ResultSet res) {
        if (res != null) {
            try {
                res.close();
            } catch (SQLException e) {
                log.warn("Error closing result set: {}", res, e);
            }
        }
    }
}
