package ads.gass.bridge.internal;

/** One serialised impression for the GASS service. */
public final class ImpressionRequest {
  public final byte[] bytes;

  public ImpressionRequest(byte[] bytes) {
    this.bytes = bytes;
  }
}
