/*
 * Tests that the data source initializer runs its schema script only while the check table is
 * missing and returns the same data source, and that a Batch writes several parameter rows in one
 * execution.
 */
package com.fenrilin.common.db;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.sql.DataSource;

import com.fenrilin.common.spring.db.DataSourceInitializerFactoryBean;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

public class DbTest {

    private static DataSource initialize(DataSource ds) throws Exception {
        DataSourceInitializerFactoryBean bean = new DataSourceInitializerFactoryBean();
        bean.setDataSource(ds);
        bean.setScripts(new Resource[] { new ClassPathResource("com/fenrilin/common/db/schema.sql") });
        bean.setCheckTableName("item");
        bean.afterPropertiesSet();
        return bean.getObject();
    }

    @Test
    public void scriptsRunOnceAndBatchesWriteRows() throws Exception {
        JdbcDataSource ds = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive between connections, so the
        // second initialization and the later queries see the same tables.
        ds.setURL("jdbc:h2:mem:dbtest;DB_CLOSE_DELAY=-1");
        assertSame(ds, initialize(ds));
        // The check table now exists: a second start does not apply the script again.
        initialize(ds);

        Connection con = ds.getConnection();
        try {
            Batch batch = new Batch(con.prepareStatement("INSERT INTO item (id, name) VALUES (?, ?)"));
            batch.addParams(10, "ten");
            // The null name still produces an inserted row, as the count below shows.
            batch.addParams(11, null);
            assertEquals(2, batch.execute().length);
            batch.close();

            ResultSet res = con.createStatement().executeQuery("SELECT COUNT(*), MAX(id) FROM item");
            res.next();
            // The two batch rows and the row the script inserts make 3, so the script's data is
            // present only once.
            assertEquals(3, res.getInt(1));
            assertEquals(11, res.getInt(2));
            DbUtils.close(res);
        } finally {
            DbUtils.close(con);
        }
    }
}
