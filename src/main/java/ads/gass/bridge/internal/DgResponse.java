package ads.gass.bridge.internal;

/** A Delegate Gass response; a null payload is the empty response. */
public final class DgResponse {
  public final String payload;

  public DgResponse(String payload) {
    this.payload = payload;
  }
}
