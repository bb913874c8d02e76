package ads.gass.bridge.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.BaseGmsClient;

/**
 * Client of the GASS service: binds to it and gives the connected {@link GassService}. It reports
 * to the callbacks on the given looper.
 */
public final class GassClient implements ServiceConnection {
  private static final String ACTION = "ads.gass.START";
  private static final String SERVICE_PACKAGE = "ads.gass.service";

  /** Suspension cause: the service's process went away. */
  private static final int CAUSE_SERVICE_DISCONNECTED = 1;

  private final Context context;
  private final Handler handler;
  private final BaseGmsClient.BaseConnectionCallbacks callbacks;
  private final BaseGmsClient.BaseOnConnectionFailedListener failureListener;
  private volatile GassService service;
  private volatile boolean connecting;

  public GassClient(
      Context context,
      Looper looper,
      BaseGmsClient.BaseConnectionCallbacks callbacks,
      BaseGmsClient.BaseOnConnectionFailedListener failureListener) {
    this.context = context;
    this.handler = new Handler(looper);
    this.callbacks = callbacks;
    this.failureListener = failureListener;
  }

  /** The intent naming the service to bind to. */
  private Intent serviceIntent() {
    return new Intent(ACTION).setPackage(SERVICE_PACKAGE);
  }

  /** Turns the service's binder into its interface, or null if it offers none. */
  private GassService asInterface(IBinder binder) {
    return (GassService) binder.queryLocalInterface(GassService.DESCRIPTOR);
  }

  /** Starts connecting. */
  public void connect() {
    connecting = true;
    if (!context.bindService(serviceIntent(), this, Context.BIND_AUTO_CREATE)) {
      fail();
    }
  }

  /** Returns the connected service. */
  public GassService getService() throws DeadObjectException {
    GassService connected = service;
    if (connected == null) {
      throw new IllegalStateException("Not connected");
    }
    if (!connected.asBinder().isBinderAlive()) {
      throw new DeadObjectException();
    }
    return connected;
  }

  public boolean isConnected() {
    return service != null;
  }

  public boolean isConnecting() {
    return connecting;
  }

  public void disconnect() {
    service = null;
    connecting = false;
    context.unbindService(this);
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    GassService connected = binder == null ? null : asInterface(binder);
    if (connected == null) {
      fail();
      return;
    }
    service = connected;
    connecting = false;
    handler.post(() -> callbacks.onConnected(null));
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    service = null;
    handler.post(() -> callbacks.onConnectionSuspended(CAUSE_SERVICE_DISCONNECTED));
  }

  private void fail() {
    connecting = false;
    // The service could not be bound or gave no usable binder.
    handler.post(
        () -> failureListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING)));
  }
}
