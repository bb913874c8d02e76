// Stand-in for the obfuscated Play services connection result (common.b_2): why a connection
// failed.
package com.google.android.gms.common;

/** The result of a failed connection. */
public final class b_2 {
  public final int errorCode;

  public b_2(int errorCode) {
    this.errorCode = errorCode;
  }
}
