// Stand-in for the obfuscated Play services ads helper oa1: a throwable's stack trace as text.
package com.google.android.gms.internal.ads;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Stack trace text. */
public final class oa1 {
  private oa1() {}

  /** Returns the throwable's stack trace as printed. */
  public static String a(Throwable throwable) {
    StringWriter text = new StringWriter();
    throwable.printStackTrace(new PrintWriter(text));
    return text.toString();
  }
}
