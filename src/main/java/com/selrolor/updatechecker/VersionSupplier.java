/*
 * Fetches the latest version string; fetching may throw IOException.
 */
package com.selrolor.updatechecker;

import java.io.IOException;

@FunctionalInterface
public interface VersionSupplier {
  String getLatestVersionString() throws IOException;
}
