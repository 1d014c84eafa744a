/*
 * Spring factory bean that loads a resource from the servlet context at a required path and
 * exposes it as a String map built by UTF8Map. A missing resource makes bean creation fail with an
 * IllegalStateException naming the path and the context.
 */
package com.fenrilin.common.web.spring;

import com.fenrilin.common.io.IOUtils;
import com.fenrilin.common.text.UTF8Map;

import java.io.InputStream;
import java.util.Map;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.web.context.ServletContextAware;

public class ServletContextPropertiesFactoryBean extends AbstractFactoryBean<Map<String, String>> implements
		ServletContextAware {

	private static final Logger log = LoggerFactory.getLogger(ServletContextPropertiesFactoryBean.class);

	private ServletContext servletContext;
	private String propertiesPath;

	public String getPropertiesPath() {
		return propertiesPath;
	}

	@Required
	public void setPropertiesPath(String propertiesPath) {
		this.propertiesPath = propertiesPath;
	}

	/**
	 * This returns the raw Map class because a class literal cannot carry the String type
	 * arguments.
	 */
	public Class<Map> getObjectType() {
		return Map.class;
	}

	@Override
	protected Map<String, String> createInstance() throws Exception {
		InputStream ins = null;
		try {
			ins = this.servletContext.getResourceAsStream(this.propertiesPath);
			if (ins == null)
				throw new IllegalStateException("Resource: " + this.propertiesPath + " not found in servlet context: "
						+ this.servletContext);
			else {
				return new UTF8Map(ins);
			}
		} finally {
			// The stream is closed after UTF8Map has been built from it, and also when that
			// constructor throws.
			IOUtils.close(ins);
		}
	}

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

}
