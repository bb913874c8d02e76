// Stand-in for the obfuscated Play services ads message q60: the GASS service's client answer.
package com.google.android.gms.internal.ads;

import java.nio.ByteBuffer;

/** The client answer: one value. */
public final class q60 {
  private final long value;

  private q60(long value) {
    this.value = value;
  }

  /** Returns a new builder. */
  public static b_2 r() {
    return new b_2();
  }

  /** Returns the fields serialised. */
  public byte[] b() {
    return ByteBuffer.allocate(Long.BYTES).putLong(value).array();
  }

  /** Builds a {@link q60}. */
  public static final class b_2 {
    private long value;

    public void j(long value) {
      this.value = value;
    }

    public q60 k() {
      return new q60(value);
    }
  }
}
