// Stand-in for the obfuscated Clearcut log event h82: logs its event code and payload to
// android.util.Log.
package com.google.android.gms.internal.ads;

import android.util.Base64;
import android.util.Log;

/** One log event. */
public final class h82 {
  private final String logSource;
  private final byte[] payload;
  private int eventCode;

  h82(String logSource, byte[] payload) {
    this.logSource = logSource;
    this.payload = payload;
  }

  /** Sets the event code. */
  public void b(int eventCode) {
    this.eventCode = eventCode;
  }

  /** Logs the event under the log source as "event CODE: BASE64-PAYLOAD". */
  public void a() {
    Log.i(logSource, "event " + eventCode + ": " + Base64.encodeToString(payload, Base64.NO_WRAP));
  }
}
