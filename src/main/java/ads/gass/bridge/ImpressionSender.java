package ads.gass.bridge;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;

import ads.gass.bridge.internal.GassClient;
import ads.gass.bridge.internal.ImpressionRequest;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.internal.ads.p91;

/**
 * Sends one impression over its own connection, then disconnects. Instances are single-use.
 */
final class ImpressionSender implements BaseGmsClient.BaseConnectionCallbacks, BaseGmsClient.BaseOnConnectionFailedListener {
  /** Guards the connection state. */
  private final Object lock;

  /** True once a connection attempt has started. */
  private boolean isConnecting;

  /** True once the impression has been sent. */
  private boolean isConnected;

  /** The service client. */
  private final GassClient gmsClient;

  /** The impression to send. */
  private final p91 request;

  ImpressionSender(Context context, Looper looper, p91 request) {
    lock = new Object();
    isConnecting = false;
    isConnected = false;
    this.request = request;
    gmsClient = new GassClient(context, looper, this, this);
  }

  /** Disconnects the client if connected or connecting, then flushes pending binder commands. */
  private final void disconnectClient() {
    synchronized (lock) {
      if (gmsClient.isConnected() || gmsClient.isConnecting()) {
        gmsClient.disconnect();
      }

      // Sends this thread's pending binder commands to the driver now, while the lock is held.
      Binder.flushPendingCommands();
    }
  }

  /** Starts connecting, once. */
  final void connect() {
    synchronized (lock) {
      // Repeat calls do nothing, so a second connect never reconnects.
      if (!isConnecting) {
        isConnecting = true;
        gmsClient.connect();
      }
    }
  }

  /**
   * Sends the impression and disconnects.
   *
   * @param connectionHint unused
   */
  @Override
  public final void onConnected(Bundle connectionHint) {
    synchronized (lock) {
      // Ensures the impression is sent at most once, even if the connect callback repeats.
      if (isConnected) {
        return;
      }

      isConnected = true;
      try {
        // Any exception is swallowed. The flag is already set, so nothing retries.
        gmsClient.getService().sendImpression(new ImpressionRequest(request.b()));
      } catch (Exception ignored) {
        // Do nothing.
      } finally {
        disconnectClient();
      }
    }
  }

  /**
   * Suspension and failure do nothing. The impression is then not sent, and connect() will not try
   * again.
   */
  @Override
  public final void onConnectionSuspended(int cause) {
    // No op.
  }

  @Override
  public final void onConnectionFailed(ConnectionResult result) {
    // No op.
  }
}
