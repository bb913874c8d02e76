// Stand-in for the obfuscated Play services client base (common.internal.c): binds to the service
// its subclass names and reports to the callbacks on the given looper.
package com.google.android.gms.common.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

/** A client bound to one service interface {@code T}. */
public abstract class c<T extends IInterface> implements ServiceConnection {
  /** Suspension cause: the service's process went away. */
  private static final int CAUSE_SERVICE_DISCONNECTED = 1;

  /** Failure code: the service could not be bound or gave no usable binder. */
  private static final int SERVICE_UNAVAILABLE = 1;

  /** Connection callbacks. */
  public interface a_2 {
    /** Connected. */
    void k(Bundle connectionHint);

    /** Suspended. */
    void l(int reason);
  }

  /** Connection failure listener. */
  public interface b_2 {
    /** Failed. */
    void a(com.google.android.gms.common.b_2 result);
  }

  private final Context context;
  private final Handler handler;
  private final a_2 callbacks;
  private final b_2 failureListener;
  private volatile T service;
  private volatile boolean connecting;

  protected c(Context context, Looper looper, a_2 callbacks, b_2 failureListener) {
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
    handler.post(() -> callbacks.k(null));
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    service = null;
    handler.post(() -> callbacks.l(CAUSE_SERVICE_DISCONNECTED));
  }

  private void fail() {
    connecting = false;
    handler.post(
        () -> failureListener.a(new com.google.android.gms.common.b_2(SERVICE_UNAVAILABLE)));
  }
}
