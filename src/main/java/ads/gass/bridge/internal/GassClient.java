package ads.gass.bridge.internal;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.c;

/** Client of the GASS service: binds to it and gives the connected {@link GassService}. */
public final class GassClient extends c<GassService> {
  private static final String ACTION = "ads.gass.START";
  private static final String SERVICE_PACKAGE = "ads.gass.service";

  public GassClient(
      Context context,
      Looper looper,
      BaseGmsClient.BaseConnectionCallbacks callbacks,
      BaseGmsClient.BaseOnConnectionFailedListener failureListener) {
    super(context, looper, callbacks, failureListener);
  }

  @Override
  protected Intent serviceIntent() {
    return new Intent(ACTION).setPackage(SERVICE_PACKAGE);
  }

  @Override
  protected GassService asInterface(IBinder binder) {
    return (GassService) binder.queryLocalInterface(GassService.DESCRIPTOR);
  }
}
