/*
 * Spring factory bean that reads the JAR manifest from the servlet context resource at
 * manifestPath and exposes it as a Manifest bean. Spring injects the servlet context through
 * setServletContext before createInstance builds the instance.
 */
package com.fenrilin.common.web.spring;

import com.fenrilin.common.io.IOUtils;

import java.io.InputStream;
import java.util.jar.Manifest;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.web.context.ServletContextAware;

public class ServletContextManifestFactoryBean extends AbstractFactoryBean<Manifest> implements ServletContextAware {

	private static final Logger log = LoggerFactory.getLogger(ServletContextManifestFactoryBean.class);

	private ServletContext servletContext;
	private String manifestPath = "/META-INF/MANIFEST.MF";

	public String getManifestPath() {
		return manifestPath;
	}

	public void setManifestPath(String manifestPath) {
		this.manifestPath = manifestPath;
	}

	public Class<Manifest> getObjectType() {
		return Manifest.class;
	}

	@Override
	protected Manifest createInstance() throws Exception {
		InputStream ins = null;
		try {
			ins = this.servletContext.getResourceAsStream(this.manifestPath);
			if (ins == null) {
				if (log.isWarnEnabled())
					log.warn("No manifest found at {} in the servlet context: {}", this.manifestPath, this.servletContext);
				// A missing manifest yields a null bean after a warning, whereas a parse failure
				// propagates from the Manifest constructor.
				return null;
			} else 
				return new Manifest(ins);
		} finally {
			// This also runs on the missing-resource branch, so ins may be null here.
			IOUtils.close(ins);
		}
	}

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

}
