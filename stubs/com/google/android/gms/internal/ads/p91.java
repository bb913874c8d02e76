// Stand-in for the obfuscated Play services ads message p91: an impression report.
package com.google.android.gms.internal.ads;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** An impression: the reporting app's package, the impression kind and its reason entry. */
public final class p91 {
  private final String packageName;
  private final a_2 kind;
  private final j91 reason;

  private p91(String packageName, a_2 kind, j91 reason) {
    this.packageName = packageName;
    this.kind = kind;
    this.reason = reason;
  }

  /** Returns a new builder. */
  public static b_2 m() {
    return new b_2();
  }

  /** Returns the fields serialised, the reason entry length-prefixed. */
  public byte[] b() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (DataOutputStream out = new DataOutputStream(bytes)) {
      out.writeUTF(packageName);
      out.writeUTF(String.valueOf(kind));
      byte[] reasonBytes = reason.b();
      out.writeInt(reasonBytes.length);
      out.write(reasonBytes);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return bytes.toByteArray();
  }

  /** Impression kinds. */
  public enum a_2 {
    BLOCKED_IMPRESSION
  }

  /** Builds a {@link p91}. */
  public static final class b_2 {
    private String packageName = "";
    private a_2 kind;
    private j91 reason = j91.m().k();

    public void a(String packageName) {
      this.packageName = packageName;
    }

    public void a(a_2 kind) {
      this.kind = kind;
    }

    public void a(j91.b_2 reason) {
      this.reason = reason.k();
    }

    public p91 k() {
      return new p91(packageName, kind, reason);
    }
  }
}
