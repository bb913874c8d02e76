// Stand-in for the obfuscated Play services ads message i00: a diagnostic event and its params.
package com.google.android.gms.internal.ads;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A diagnostic event: package, time, exception, message and params. */
public final class i00 {
  private final String packageName;
  private final long timeMs;
  private final String stackTrace;
  private final String exceptionClass;
  private final String message;
  private final List<b_2> params;

  private i00(a_2 builder) {
    packageName = builder.packageName;
    timeMs = builder.timeMs;
    stackTrace = builder.stackTrace;
    exceptionClass = builder.exceptionClass;
    message = builder.message;
    params = new ArrayList<>(builder.params);
  }

  /** Returns a new builder. */
  public static a_2 m() {
    return new a_2();
  }

  /** Returns the fields serialised; strings as UTF-8 bytes after their length. */
  public byte[] b() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (DataOutputStream out = new DataOutputStream(bytes)) {
      put(out, packageName);
      out.writeLong(timeMs);
      put(out, stackTrace);
      put(out, exceptionClass);
      put(out, message);
      out.writeInt(params.size());
      for (b_2 param : params) {
        put(out, param.key);
        put(out, param.value);
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return bytes.toByteArray();
  }

  private static void put(DataOutputStream out, String text) throws IOException {
    byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
    out.writeInt(utf8.length);
    out.write(utf8);
  }

  /** Builds an {@link i00}. */
  public static final class a_2 {
    private String packageName = "";
    private long timeMs;
    private String stackTrace = "";
    private String exceptionClass = "";
    private String message = "";
    private final List<b_2> params = new ArrayList<>();

    public void a(String packageName) {
      this.packageName = packageName;
    }

    public void a(long timeMs) {
      this.timeMs = timeMs;
    }

    public void b(String stackTrace) {
      this.stackTrace = stackTrace;
    }

    public void c(String exceptionClass) {
      this.exceptionClass = exceptionClass;
    }

    public void e(String message) {
      this.message = message;
    }

    /** Adds a param. */
    public void a(b_2.a_2 param) {
      params.add(param.k());
    }

    public i00 k() {
      return new i00(this);
    }
  }

  /** A diagnostic param: a key and its value. */
  public static final class b_2 {
    private final String key;
    private final String value;

    private b_2(String key, String value) {
      this.key = key;
      this.value = value;
    }

    /** Returns a new builder. */
    public static a_2 m() {
      return new a_2();
    }

    /** Builds a param. */
    public static final class a_2 {
      private String key = "";
      private String value = "";

      public void a(String key) {
        this.key = key;
      }

      public void b(String value) {
        this.value = value;
      }

      b_2 k() {
        return new b_2(key, value);
      }
    }
  }
}
