// Stand-in for the GASS ads service, which is not rebuilt here: a local Binder answering
// GassService.
package ads.gass.bridge.service;

import ads.gass.bridge.internal.ClientRequest;
import ads.gass.bridge.internal.ClientResponse;
import ads.gass.bridge.internal.DgRequest;
import ads.gass.bridge.internal.DgResponse;
import ads.gass.bridge.internal.GassService;
import ads.gass.bridge.internal.ImpressionRequest;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.gms.internal.ads.q60;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A GASS service in this process, for a host to hand out from its bindService. */
public final class StandInGassService extends Binder implements GassService {
  /** The client answer this service gives every caller. */
  public final q60 answer;

  /** Every impression received, in order. */
  public final List<ImpressionRequest> impressions = new CopyOnWriteArrayList<>();

  public StandInGassService() {
    q60.b_2 builder = q60.r();
    builder.j(1L);
    answer = builder.k();
    attachInterface(this, DESCRIPTOR);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public ClientResponse fetchResponse(ClientRequest request) {
    return new ClientResponse(answer);
  }

  /** Answers with "type/tag/key" from the request. */
  @Override
  public DgResponse fetchDgResponse(DgRequest request) {
    return new DgResponse(request.type + "/" + request.tag + "/" + request.key);
  }

  @Override
  public void sendImpression(ImpressionRequest request) {
    impressions.add(request);
  }
}
