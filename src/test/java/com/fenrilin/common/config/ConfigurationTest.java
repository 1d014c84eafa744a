/*
 * Tests configuration loading from classpath and file locations with a fallback to defaults, the
 * typed getters, in-memory changes, reloading, and the refusal of missing keys, wrongly typed
 * values and missing resources.
 */
package com.fenrilin.common.config;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import com.fenrilin.common.io.IOUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileValuesFallBackToTheDefaultConfiguration() throws Exception {
        Configuration defaults = Configuration.getInstance("classpath:com/fenrilin/common/config/defaults.properties");
        File file = tmp.newFile("app.properties");
        IOUtils.writeFully(file, "port=8081\nhosts=a, b\n");
        // The file overrides port and hosts, while greeting and ratio come only from the defaults
        // read from the classpath.
        Configuration config = Configuration.getInstance("file:" + file.getPath(), defaults);

        assertEquals(Integer.valueOf(8081), config.getInteger("port"));
        // The comma-separated value "a, b" is split into a list, and the space after the comma is
        // dropped.
        assertEquals(Arrays.asList("a", "b"), config.getStrings("hosts"));
        assertEquals("Grüße", config.getString("greeting"));
        assertEquals(Double.valueOf(0.5), config.getDouble("ratio"));
        // Passing false makes a missing key yield null instead of throwing.
        assertNull(config.getString("absent", false));

        config.setString("port", "9");
        assertEquals(Long.valueOf(9), config.getLong("port"));
        // Reloading rereads the file and discards the in-memory value 9 set above.
        config.reload();
        assertEquals(Integer.valueOf(8081), config.getInteger("port"));
        assertTrue(config.dump().contains("hosts=[a, b]"));
    }

    @Test
    public void missingKeysAndBadValuesAreRefused() {
        Configuration config = Configuration.getInstance("classpath:com/fenrilin/common/config/defaults.properties");
        try {
            config.getString("absent");
            fail();
        } catch (ConfigurationRTException e) {
            assertTrue(e.getMessage().contains("absent"));
        }
        try {
            config.getInteger("greeting");
            fail();
        } catch (ConfigurationRTException e) {
            assertTrue(e.getMessage().contains("Integer"));
        }
        // Boolean parsing accepts upper-case TRUE but refuses the misspelling ture.
        config.setString("flag", "TRUE");
        assertTrue(config.getBoolean("flag"));
        config.setString("flag", "ture");
        try {
            config.getBoolean("flag");
            fail();
        } catch (ConfigurationRTException e) {
            assertTrue(e.getMessage().contains("Boolean"));
        }
        try {
            Configuration.getInstance("classpath:no/such.properties");
            fail();
        } catch (ConfigurationRTException e) {
            // A resource that cannot be found is reported with the underlying failure attached as
            // the cause.
            assertNotNull(e.getCause());
        }
    }
}
