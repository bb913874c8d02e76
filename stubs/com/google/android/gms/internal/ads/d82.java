// Stand-in for the obfuscated Clearcut logging client d82: its events go to android.util.Log.
package com.google.android.gms.internal.ads;

import android.content.Context;

/** A logging client for one log source. */
public final class d82 {
  private final String logSource;

  public d82(Context context, String logSource, String account) {
    this.logSource = logSource;
  }

  /** Makes an event carrying the payload. */
  public h82 a(byte[] payload) {
    return new h82(logSource, payload);
  }
}
