package com.fenrilin.common.spring.db;

import com.fenrilin.common.db.DbUtils;

import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.core.io.Resource;

/**
 * Bean creating a {@link DataSource} specifically for initialization purposes. After the {@link DataSource} has been
 * created it checks if a table with given name exists in database. If table already exists, nothing is done, otherwise
 * it executes SQL scripts specified in parent class {@link DataSourceScriptExecutorFactoryBean} against created
 * {@link DataSource}.
 *
 * In other words, it initializes DB in such a way that it connects to a {@link DataSource}, checks if a specified table
 * exists in DB, and if so it does nothing, otherwise it initializes a DB by executing SQL scripts (using specified
 * {@link DataSource}).
 */
public class DataSourceInitializerFactoryBean extends DataSourceScriptExecutorFactoryBean
{
	private static final Logger log = LoggerFactory.getLogger(DataSourceInitializerFactoryBean.class);

	private String checkTableName;

	public String getCheckTableName()
	{
		return checkTableName;
	}

	@Required
	public void setCheckTableName(final String checkTableName)
	{
		this.checkTableName = checkTableName;
	}

	@Override
	protected DataSource createInstance() throws Exception
	{
		final DataSource ds = getDataSource();

		// With no scripts configured no connection is opened at all, and the data source is
		// returned as is.
		if (getScripts().length > 0)
		{
			final Connection con = ds.getConnection();
			try
			{
				// The table acts as a marker that scripts already ran; if the scripts do not
				// create it, they run again on every start.
				if (checkTableExists(con))
				{
					log.info("Table '{}' already present in database. SQL scripts {} will not be applied.",
						checkTableName, getInitScriptUrls());
				}
				else
				{
					log.info("Table '{}' not present in database. SQL scripts {} will be applied.", checkTableName,
						getInitScriptUrls());
					applyScripts(con);
				}
			}
			finally
			{
				// The connection is closed even when the check or a script fails, so the pool does
				// not leak it.
				DbUtils.close(con);
			}
		}

		return ds;
	}

	private boolean checkTableExists(final Connection con)
	{
		ResultSet res = null;
		try
		{
			// Null catalog, schema and name patterns list every table the connection can see, so a
			// table of that name in another schema also counts.
			res = con.getMetaData().getTables(null, null, null, new String[] {"TABLE"});
			while (res.next())
			{
				final String dbTableName = res.getString("table_name");
				// Case is ignored because databases differ in how they store unquoted table names.
				if (checkTableName.equalsIgnoreCase(dbTableName))
				{
					return true;
				}
			}
			return false;
		}
		catch (final SQLException e)
		{
			throw new RuntimeException("Error checking if table: " + checkTableName + " exists in DB.", e);
		}
		finally
		{
			DbUtils.close(res);
		}
	}

	/**
	 * Used only for logging; a script that cannot give a URL fails the whole initialization.
	 */
	private List<URL> getInitScriptUrls()
	{
		final List<URL> urls = new ArrayList<URL>();
		for (final Resource script : getScripts())
		{
			try
			{
				urls.add(script.getURL());
			}
			catch (final IOException e)
			{
				throw new RuntimeException("Error obtaining URL of SQL script: " + script, e);
			}
		}
		return urls;
	}
}
