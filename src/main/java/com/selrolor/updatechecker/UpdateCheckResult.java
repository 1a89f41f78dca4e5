/*
 * Possible results of comparing the running version with the latest version.
 */
package com.selrolor.updatechecker;

public enum UpdateCheckResult {
  NEW_VERSION_AVAILABLE,
  RUNNING_LATEST_VERSION,
  UNKNOWN
}
