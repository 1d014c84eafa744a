package com.fenrilin;

import static org.junit.Assert.*;

import com.fenrilin.common.ManifestInfo;

import org.junit.Test;

/**
 * Runs against the packaged jar (failsafe), whose manifest carries the build information. It stays
 * out of ManifestInfo's package, which would otherwise be defined from test-classes without it.
 */
public class ManifestInfoIT {

    @Test
    public void readsTheJarManifest() {
        // These are the values the build writes into the jar manifest. Run from class folders
        // without that manifest, the checks fail.
        assertEquals("Security", ManifestInfo.getImplementationTitle());
        assertEquals("1.0-SNAPSHOT", ManifestInfo.getImplementationVersion());
        assertEquals("Security", ManifestInfo.getSpecificationTitle());
        // Only the specification version's presence is checked, not a particular value.
        assertNotNull(ManifestInfo.getSpecificationVersion());
    }
}
