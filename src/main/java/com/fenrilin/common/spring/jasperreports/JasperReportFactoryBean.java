/*
 * Spring factory bean that reads a JRXML template from the injected resource and compiles it into
 * a JasperReport when the bean is created. The resource must be set before initialization. The
 * compiled report, not the factory, is what other beans receive.
 */
package com.fenrilin.common.spring.jasperreports;

import com.fenrilin.common.io.IOUtils;

import java.io.InputStream;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.core.io.Resource;

/**
 * Creates {@link JasperReport} from JRXML file in a declared {@link Resource}.
 */
public class JasperReportFactoryBean extends AbstractFactoryBean<JasperReport>
{
	private static final Logger log = LoggerFactory.getLogger(JasperReportFactoryBean.class);

	private Resource resource;

	@Required
	public void setResource(final Resource resource)
	{
		this.resource = resource;
	}

	@Override
	public Class<JasperReport> getObjectType()
	{
		return JasperReport.class;
	}

	@Override
	protected JasperReport createInstance() throws Exception
	{
		// The stream is opened outside the try, so a failed open leaves nothing to close. Once it
		// is open, the finally block closes it whether compilation succeeds or throws.
		InputStream ins = resource.getURL().openStream();
		try
		{
			log.info("About to compile JasperReports template from source: {}", resource.getURL());
			// Compilation errors propagate out of createInstance and fail the bean's creation.
			final JasperReport report = JasperCompileManager.compileReport(ins);
			log.info("Successfully compiled JasperReports template from source: {}, result: {}", resource.getURL(),
					report);
			return report;
		}
		finally
		{
			IOUtils.close(ins);
		}
	}
}
