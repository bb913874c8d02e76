package ads.gass.bridge;

import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.HandlerThread;

import ads.gass.bridge.internal.DgRequest;
import ads.gass.bridge.internal.DgResponse;
import ads.gass.bridge.internal.GassClient;
import ads.gass.bridge.internal.GassService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.BaseGmsClient;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Connection with the Delegate Gass service. */
final class DgConnection implements BaseGmsClient.BaseConnectionCallbacks, BaseGmsClient.BaseOnConnectionFailedListener {
  private final String clientTag;
  private final int clientType;
  private final String clientKey;

  /** The service client. */
  private GassClient gmsClient;

  private final HandlerThread workerThread;
  private final LinkedBlockingQueue<DgResponse> responseQueue;
  private final EventLogger logger;
  private final long startTime;

  public DgConnection(
      Context appContext,
      int clientType,
      String clientTag,
      String clientKey,
      String clientVersion,
      EventLogger logger) {

    this.clientTag = clientTag;
    this.clientType = clientType;
    this.clientKey = clientKey;

    this.logger = logger;
    workerThread = new HandlerThread("GassDGClient");
    workerThread.start();
    // Taken before connecting, so logged durations include connection setup.
    startTime = System.currentTimeMillis();

    gmsClient = new GassClient(appContext, workerThread.getLooper(), this, this);

    responseQueue = new LinkedBlockingQueue<>();

    // When we create this client, we automatically begin connecting in the background.
    gmsClient.connect();
  }

  private final GassService getService() {
    GassService service = null;
    try {
      service = gmsClient.getService();
    } catch (IllegalStateException | DeadObjectException ignored) {
    }
    return service;
  }

  /** Returns an empty response, used for any failure. */
  private static DgResponse emptyResponse() {

    // A new instance for each failure.
    return new DgResponse(null);
  }

  /**
   * Waits up to timeout ms. Interrupt or timeout yields the empty response rather than null.
   */
  public final DgResponse awaitResult(int timeout) {
    // The queue returns null if the timeout is reached without receiving a response.
    DgResponse response = null;
    try {
      response = responseQueue.poll(timeout, TimeUnit.MILLISECONDS);

    } catch (InterruptedException interrupted) {
      logFailure(2009, startTime, interrupted);
    }

    // Logged after every wait, with or without a response, with the time since construction. An
    // interrupt also logs 2009 above.
    logFailure(3004, startTime, null);

    return response != null ? response : emptyResponse();
  }

  /**
   * Fetches once and queues the result. The connection is closed and the worker thread stops
   * either way.
   */
  @Override
  public final void onConnected(Bundle connectionHint) {
    GassService service = getService();
    if (service == null) {
      return;
    }
    DgResponse result;
    try {
      DgRequest request =
          new DgRequest(clientType, clientTag, clientKey);
      // The response is queued as returned, with no unwrapping.
      result = service.fetchDgResponse(request);
      responseQueue.put(result);

    } catch (Throwable throwable) {
      try {
        // A failed fetch queues nothing here. The waiter gets a value only from
        // onConnectionSuspended(), onConnectionFailed() or the timeout.
        logFailure(2010, startTime, new Exception(throwable));
      } finally {
        // No matter what we do here, make sure to clean up the connection to the service before
        // returning; awaitResult() will time out and return the empty response.
        disconnect();
        workerThread.quit();
      }

      return;
    }

    disconnect();

    workerThread.quit();
  }

  /**
   * Connection suspended. Queues an empty response so the waiter returns early.
   */
  @Override
  public final void onConnectionSuspended(int reason) {
    // Don't leave the timeout slot empty if the service won't fill it.
    try {
      responseQueue.put(emptyResponse());
    } catch (InterruptedException ignored) {
    }
  }

  @Override
  public final void onConnectionFailed(ConnectionResult result) {
    // Don't leave the timeout slot empty if the connection fails unexpectedly.
    try {
      responseQueue.put(emptyResponse());
    } catch (InterruptedException ignored) {
    }
    // No callback follows a failed connection, so the worker thread stops here.
    workerThread.quit();
  }

  private final void disconnect() {
    if (gmsClient != null) {
      if (gmsClient.isConnected() || gmsClient.isConnecting()) {
        // Disconnect if connected or still connecting.
        gmsClient.disconnect();
      }
    }
  }

  /**
   * Logs an event with the time elapsed since startTime, if a logger is set.
   *
   * @param eventId The event id
   * @param startTime The time in milliseconds since 1970 when the action started
   * @param exception The exception if applicable
   */
  private final void logFailure(int eventId, long startTime, Exception exception) {
    // With no logger nothing is logged. Durations use wall-clock time, so a clock change can skew
    // them.
    if (logger != null) {
      long currentTime = System.currentTimeMillis();
      // The returned task is not awaited, so logging never delays the caller.
      logger.logEvent(eventId, (currentTime - startTime), exception);
    }
  }
}
