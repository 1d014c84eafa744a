/*
 * Exposes the title, version and vendor attributes that the JVM records for this class's package,
 * usually taken from the manifest of the jar it was loaded from. Each accessor looks the package
 * up again on every call and returns null when that attribute is not known.
 */
package com.fenrilin.common;

public final class ManifestInfo {
    private ManifestInfo() {
        //prevent instantiation.
    }

    /**
     * @see java.lang.Package#getImplementationTitle().
     */
    public static String getImplementationTitle() {
        return ManifestInfo.class.getPackage().getImplementationTitle();
    }

    /**
     * @see java.lang.Package#getImplementationVersion().
     */
    public static String getImplementationVersion() {
        return ManifestInfo.class.getPackage().getImplementationVersion();
    }

    /**
     * @see java.lang.Package#getImplementationVendor().
     */
    public static String getImplementationVendor() {
        return ManifestInfo.class.getPackage().getImplementationVendor();
    }


    /**
     * @see java.lang.Package#getSpecificationTitle().
     */
    public static String getSpecificationTitle() {
        // The implementation getters above describe this build itself, while these specification
        // getters describe the specification it claims to implement.
        return ManifestInfo.class.getPackage().getSpecificationTitle();
    }

    /**
     * @see java.lang.Package#getSpecificationVersion().
     */
    public static String getSpecificationVersion() {
        return ManifestInfo.class.getPackage().getSpecificationVersion();
    }

    /**
     * @see java.lang.Package#getSpecificationVendor().
     */
    public static String getSpecificationVendor() {
        return ManifestInfo.class.getPackage().getSpecificationVendor();
    }

}
