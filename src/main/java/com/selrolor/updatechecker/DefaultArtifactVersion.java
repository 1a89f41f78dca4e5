/*
 * Wraps Maven's ComparableVersion so that version strings compare by their parts; for example,
 * "1.10" is newer than "1.9". Equality is defined through compareTo, so two strings count as equal
 * whenever ComparableVersion orders them as equal. hashCode is built from the same
 * ComparableVersion.
 */
package com.selrolor.updatechecker;

import org.apache.maven.artifact.versioning.ComparableVersion;
import org.jetbrains.annotations.NotNull;

/**
 * Class for artifact versioning.
 */
class DefaultArtifactVersion implements ArtifactVersion {
    private ComparableVersion comparable;

    public DefaultArtifactVersion(String version) {
        parseVersion(version);
    }

    @Override
    public int hashCode() {
        return 11 + comparable.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return (this == other)
                || ((other instanceof ArtifactVersion) && compareTo((ArtifactVersion) other) == 0);
    }

    @Override
    public int compareTo(@NotNull ArtifactVersion otherVersion) {
        if (otherVersion instanceof DefaultArtifactVersion) {
            return comparable.compareTo(((DefaultArtifactVersion) otherVersion).comparable);
        } else {
            // Another ArtifactVersion is reparsed from its toString form, so the two can be
            // compared with the same rules.
            return compareTo(new DefaultArtifactVersion(otherVersion.toString()));
        }
    }

    public final void parseVersion(String version) {
        comparable = new ComparableVersion(version);
    }

    @Override
    public String toString() {
        return comparable.toString();
    }
}
