// Stand-in for the obfuscated Play services ads message j91: an impression's reason entry.
package com.google.android.gms.internal.ads;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The reason entry of an impression: the blocked package and why it was blocked. */
public final class j91 {
  private final String packageName;
  private final a_2 reason;

  private j91(String packageName, a_2 reason) {
    this.packageName = packageName;
    this.reason = reason;
  }

  /** Returns a new builder. */
  public static b_2 m() {
    return new b_2();
  }

  /** Returns the fields serialised. */
  public byte[] b() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (DataOutputStream out = new DataOutputStream(bytes)) {
      out.writeUTF(packageName);
      out.writeUTF(String.valueOf(reason));
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return bytes.toByteArray();
  }

  /** Why an impression was blocked. */
  public enum a_2 {
    BLOCKED_REASON_BACKGROUND
  }

  /** Builds a {@link j91}. */
  public static final class b_2 {
    private String packageName = "";
    private a_2 reason;

    public void a(String packageName) {
      this.packageName = packageName;
    }

    public void a(a_2 reason) {
      this.reason = reason;
    }

    public j91 k() {
      return new j91(packageName, reason);
    }
  }
}
