package com.selrolor.updatechecker;

/**
 * Abstraction for providing artifact versions.
 */
interface ArtifactVersion extends Comparable<ArtifactVersion> {

}
