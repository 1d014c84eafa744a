package com.fenrilin.common.web.stripes.action.test;

import com.fenrilin.common.web.stripes.action.system.MonitorActionBase;

/**
 * An application's monitor: its check reports through an application message.
 */
public class TestMonitorAction extends MonitorActionBase {
    @Override
    protected void performChecks() {
        // The only check: it always reports the database as up.
        addSimpleAppInfo("Database: {0}", "up");
    }
}
