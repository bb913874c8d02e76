package ads.gass.bridge.internal;

import com.google.android.gms.internal.ads.q60;

/** The GASS service's answer to a {@link ClientRequest}. */
public final class ClientResponse {
  private final q60 result;

  public ClientResponse(q60 result) {
    this.result = result;
  }

  public q60 getResult() {
    return result;
  }
}
