// Stand-in for the obfuscated Play services client base (common.internal.c): binds to the service
// its subclass names and reports to the callbacks on the given looper.
package com.google.android.gms.common.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/** A client bound to one service interface {@code T}. */
public abstract class c<T extends IInterface> implements ServiceConnection {
  /** Suspension cause: the service's process went away. */
  private static final int CAUSE_SERVICE_DISCONNECTED = 1;

  private final Context context;
  private final Handler handler;
  private final BaseGmsClient.BaseConnectionCallbacks callbacks;
  private final BaseGmsClient.BaseOnConnectionFailedListener failureListener;
  private volatile T service;
  private volatile boolean connecting;

  protected c(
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
  protected abstract Intent serviceIntent();

  /** Turns the service's binder into its interface, or null if it offers none. */
  protected abstract T asInterface(IBinder binder);

  /** Starts connecting. */
  public void j() {
    connecting = true;
    if (!context.bindService(serviceIntent(), this, Context.BIND_AUTO_CREATE)) {
      fail();
    }
  }

  /** Returns the connected service. */
  public T y() throws DeadObjectException {
    T connected = service;
    if (connected == null) {
      throw new IllegalStateException("Not connected");
    }
    if (!connected.asBinder().isBinderAlive()) {
      throw new DeadObjectException();
    }
    return connected;
  }

  /** Whether connected. */
  public boolean a() {
    return service != null;
  }

  /** Whether connecting. */
  public boolean d() {
    return connecting;
  }

  /** Disconnects. */
  public void g() {
    service = null;
    connecting = false;
    context.unbindService(this);
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    T connected = binder == null ? null : asInterface(binder);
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
