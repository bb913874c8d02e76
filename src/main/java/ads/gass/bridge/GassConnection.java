package ads.gass.bridge;

import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.HandlerThread;

import ads.gass.bridge.internal.ClientRequest;
import ads.gass.bridge.internal.GassClient;
import ads.gass.bridge.internal.GassService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.internal.ads.q60;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Connects to the GASS service and hands its response to a waiting caller. */
final class GassConnection implements BaseGmsClient.BaseConnectionCallbacks, BaseGmsClient.BaseOnConnectionFailedListener {

  private final String clientTag;
  private final String clientPayload;

  /** The service client. */
  private GassClient gmsClient;

  /**
   * Connection callbacks arrive on this thread. It quits after the first connect or failure
   * callback, so each instance serves one request.
   */
  private final HandlerThread workerThread;

  private final LinkedBlockingQueue<q60> responseQueue;

  public GassConnection(Context appContext, String clientTag, String clientPayload) {
    this.clientTag = clientTag;
    this.clientPayload = clientPayload;
    // We create a separate background thread for the response callbacks instead of using the main
    // thread.
    workerThread = new HandlerThread("GassClient");
    workerThread.start();

    gmsClient = new GassClient(appContext, workerThread.getLooper(), this, this);

    // Must exist before connect() starts connecting, because callbacks on the worker thread put into it.
    responseQueue = new LinkedBlockingQueue<>();

    // When we create this client, we automatically begin connecting in the background.
    gmsClient.connect();
  }

  /**
   * Returns null if the client is not connected or the remote process died. onConnected() then
   * queues nothing.
   */
  private final GassService getService() {
    GassService service = null;
    try {
      service = gmsClient.getService();
    } catch (IllegalStateException | DeadObjectException ignored) {
    }
    return service;
  }

  /** Returns a default response, used for any failure. */
  private static q60 defaultResponse() {
    // Built fresh each time, so callers never share an instance.
    q60.b_2 builder = q60.r();
    builder.j(32768L);
    return builder.k();
  }

  /**
   * Waits up to 5000 ms. An interrupt or timeout yields the default response, never null. Only the
   * first queued item is taken; later ones stay in the queue.
   */
  public final q60 awaitResult(int timeout) {
    // The queue returns null if the timeout is reached without receiving a response.
    q60 response = null;
    try {
      response = responseQueue.poll(5000, TimeUnit.MILLISECONDS);

    } catch (InterruptedException unused) {
    }

    return response != null ? response : defaultResponse();
  }

  /**
   * Fetches once and queues the result or a default. The connection is closed and the worker
   * thread stops either way.
   */
  @Override
  public final void onConnected(Bundle connectionHint) {
    GassService service = getService();
    if (service == null) {
      return;
    }
    q60 result;
    try {
      ClientRequest request =
          new ClientRequest(clientTag, clientPayload);
      result = service.fetchResponse(request).getResult();
      responseQueue.put(result);

    } catch (Throwable unused) {
      try {
        result = defaultResponse();
        responseQueue.put(result);
      } catch (InterruptedException ignored) {
      } finally {
        // No matter what we do here, make sure to clean up the connection to the service before
        // returning.
        disconnect();
        workerThread.quit();
      }

      return;
    }

    // Clean up the connection after queueing the response.
    disconnect();

    workerThread.quit();
  }

  /**
   * Connection suspended. Queues a default so the waiter can return early. This may follow a real
   * result; awaitResult still takes the first.
   */
  @Override
  public final void onConnectionSuspended(int reason) {
    // Don't leave the timeout slot empty if the service won't fill it.
    try {
      responseQueue.put(defaultResponse());
    } catch (InterruptedException ignored) {
    }
  }

  @Override
  public final void onConnectionFailed(ConnectionResult result) {
    // Don't leave the timeout slot empty if the connection fails unexpectedly.
    try {
      responseQueue.put(defaultResponse());
    } catch (InterruptedException ignored) {
    }
    // No callback follows a failed connection, so the worker thread stops here.
    workerThread.quit();
  }

  /**
   * Checks state first, so a later call after disconnecting does nothing.
   */
  private final void disconnect() {
    if (gmsClient != null) {
      if (gmsClient.isConnected() || gmsClient.isConnecting()) {
        // Disconnect if connected or still connecting.
        gmsClient.disconnect();
      }
    }
  }
}
