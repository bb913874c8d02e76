package ads.gass.bridge.internal;

/** A client request to the GASS service. */
public final class ClientRequest {
  public final String tag;
  public final String payload;

  public ClientRequest(String tag, String payload) {
    this.tag = tag;
    this.payload = payload;
  }
}
