package ads.gass.bridge.internal;

import android.os.IInterface;

/** The GASS service, as its bound client calls it. */
public interface GassService extends IInterface {
  /** The descriptor the service's binder is attached under. */
  String DESCRIPTOR = "ads.gass.bridge.internal.GassService";

  /** Answers a client request. */
  ClientResponse fetchResponse(ClientRequest request);

  /** Answers a Delegate Gass request. */
  DgResponse fetchDgResponse(DgRequest request);

  /** Takes one impression. */
  void sendImpression(ImpressionRequest request);
}
