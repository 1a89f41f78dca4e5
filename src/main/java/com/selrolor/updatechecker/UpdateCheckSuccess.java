/*
 * Whether the update check itself completed or failed.
 */
package com.selrolor.updatechecker;

public enum UpdateCheckSuccess {
  SUCCESS,
  FAIL
}
