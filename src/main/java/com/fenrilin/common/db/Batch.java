/*
 * Wraps one PreparedStatement so callers can queue rows with addParams, each passed to
 * DbUtils.setStatementParams and then added to the batch, before calling execute and close.
 */
package com.fenrilin.common.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Batch {
    private PreparedStatement pstat;

    protected Batch(PreparedStatement pstat) {
        this.pstat = pstat;
    }

    public void addParams(Object... params) throws SQLException {
        DbUtils.setStatementParams(pstat, params);
        // Binding must happen before addBatch, since addBatch snapshots the parameters currently
        // set on the statement.
        pstat.addBatch();
    }

    public int[] execute() throws SQLException {
        return pstat.executeBatch();
    }

    public void close() {
        DbUtils.close(pstat);
    }
}
