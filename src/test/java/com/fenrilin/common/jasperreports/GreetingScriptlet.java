package com.fenrilin.common.jasperreports;

import net.sf.jasperreports.engine.JRScriptletException;

/**
 * The test report's scriptlet, as an application writes one.
 */
public class GreetingScriptlet extends AbstractScriptlet {
    /**
     * The key "missing" is absent from the bundle. ReportTest expects the key text itself back.
     */
    public String greet() throws JRScriptletException {
        return i18n("greeting") + " " + getLocale() + " " + getTimeZone().getID() + " " + i18n("missing");
    }
}
