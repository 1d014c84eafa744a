/*
 * Compiles the greeting report through JasperReportFactoryBean and fills it with a German locale,
 * the Prague time zone and a matching resource bundle. It then checks the text the scriptlet puts
 * into the first printed element.
 */
package com.fenrilin.common.jasperreports;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import com.fenrilin.common.spring.jasperreports.JasperReportFactoryBean;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.junit.Test;
import org.springframework.core.io.ClassPathResource;

public class ReportTest {

    @Test
    public void reportCompilesAndItsScriptletReadsTheReportSettings() throws Exception {
        JasperReportFactoryBean bean = new JasperReportFactoryBean();
        bean.setResource(new ClassPathResource("com/fenrilin/common/jasperreports/greeting.jrxml"));
        // Follows the Spring life cycle: set properties, call afterPropertiesSet, and only then
        // call getObject.
        bean.afterPropertiesSet();
        JasperReport report = bean.getObject();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put(JRParameter.REPORT_LOCALE, Locale.GERMANY);
        params.put(JRParameter.REPORT_TIME_ZONE, TimeZone.getTimeZone("Europe/Prague"));
        params.put(JRParameter.REPORT_RESOURCE_BUNDLE, ResourceBundle.getBundle("com/fenrilin/common/jasperreports/greeting", Locale.GERMANY));
        // One empty record, so the detail band is filled exactly once.
        JasperPrint print = JasperFillManager.fillReport(report, params, new JREmptyDataSource(1));
        JRPrintElement element = print.getPages().get(0).getElements().get(0);
        // Traced through greet(): the bundle's greeting, the locale printed as de_DE, the zone ID,
        // and a key absent from the bundle that comes back as its own name.
        assertEquals("Hallo de_DE Europe/Prague missing", ((JRPrintText) element).getFullText());
    }
}
