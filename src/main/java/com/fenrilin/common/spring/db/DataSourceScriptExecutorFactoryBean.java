/*
 * Spring factory bean that runs a list of SQL scripts against a data source when the bean creates
 * its object, then hands on that same data source as its product. The data source must be set
 * before creation. The scripts default to an empty array, in which case a connection is opened and
 * closed without running anything. Creation borrows one connection, applies the scripts over it in
 * array order, and closes it in a finally block, so a failing script still releases the
 * connection.
 */
package com.fenrilin.common.spring.db;

import com.fenrilin.common.db.DbUtils;

import java.sql.Connection;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * Hands on the data source after running the SQL scripts on it, statement by statement as they
 * are written (separated by ';').
 */
public class DataSourceScriptExecutorFactoryBean extends AbstractFactoryBean<DataSource>
{
	private static final Logger log = LoggerFactory.getLogger(DataSourceScriptExecutorFactoryBean.class);

	private DataSource dataSource;

	private Resource[] scripts = new Resource[0];

	public DataSource getDataSource()
	{
		return dataSource;
	}

	@Required
	public void setDataSource(final DataSource dataSource)
	{
		this.dataSource = dataSource;
	}

	public Resource[] getScripts()
	{
		return scripts;
	}

	public void setScripts(final Resource[] scripts)
	{
		this.scripts = scripts;
	}

	@Override
	public Class<?> getObjectType()
	{
		return DataSource.class;
	}

	@Override
	protected DataSource createInstance() throws Exception
	{
		final Connection con = dataSource.getConnection();
		try
		{
			applyScripts(con);
		}
		finally
		{
			DbUtils.close(con);
		}
		return dataSource;
	}

	/**
	 * Runs the scripts in their order on the connection.
	 */
	protected void applyScripts(final Connection con)
	{
		for (final Resource script : scripts)
		{
			log.info("Applying SQL script: {}", script);
			// Scripts are decoded as UTF-8 whatever the platform's default encoding is.
			ScriptUtils.executeSqlScript(con, new EncodedResource(script, "UTF-8"));
		}
	}
}
