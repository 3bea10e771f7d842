package com.vallalia.wagon.wagoncore.semver;

/**
 * A MAJOR.MINOR.PATCH version, parsed and compared by java-semver.
 */
public class Version {

    private final com.github.zafarkhaja.semver.Version version;

    private Version(com.github.zafarkhaja.semver.Version version) {
        this.version = version;
    }

    public static Version valueOf(String version) {
        return new Version(com.github.zafarkhaja.semver.Version.valueOf(version));
    }

    public boolean lessThan(Version other) {
        return version.lessThan(other.version);
    }
}
