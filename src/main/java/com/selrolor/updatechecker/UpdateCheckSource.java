/*
 * Places from which the latest version string can be fetched.
 */
package com.selrolor.updatechecker;

public enum UpdateCheckSource {
  SPIGOT,
  POLYMART,
  SPIGET,
  GITHUB_RELEASE_TAG,
  HANGAR,
  CUSTOM_URL
}
