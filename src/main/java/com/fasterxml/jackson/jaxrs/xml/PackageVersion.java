/*
 * Exposes one fixed version, parsed once at class load from a version string plus group and
 * artifact ids, and returned by version().
 */
package com.fasterxml.jackson.jaxrs.xml;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.Versioned;
import com.fasterxml.jackson.core.util.VersionUtil;

public final class PackageVersion implements Versioned {
    public final static Version VERSION = VersionUtil.parseVersion(
            "2.9.10", "com.fasterxml.jackson.jaxrs", "jackson-jaxrs-xml-provider");

    @Override
    public Version version() {
        return VERSION;
    }
}
