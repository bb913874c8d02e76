package ads.gass.bridge;

import android.content.Context;

import com.google.android.gms.internal.ads.d82;
import com.google.android.gms.internal.ads.i00;
import com.google.android.gms.internal.ads.oa1;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.Executor;

/** A simple event logger. */
public class EventLogger {

  /** The Android context for the application. */
  private final Context context;

  /**
   * Runs both the client creation and every log continuation.
   */
  private final Executor executor;

  /** Task that yields the d82 client. */
  private final Task<d82> resultTask;

  /**
   * Use getInstance, which starts building the client.
   */
  private EventLogger(
      Context context, Executor executor, Task<d82> resultTask) {
    this.context = context;
    this.executor = executor;
    this.resultTask = resultTask;
  }

  public static EventLogger getInstance(Context context, Executor executor) {

    // Client creation starts at once on the executor. Each getInstance call builds its own client.
    Task<d82> resultTask = Tasks.call(executor, new ClientFactory(context));

    return new EventLogger(context, executor, resultTask);
  }

  /**
   * Logs an event.
   *
   * @param eventId The identifier for the event.
   * @param processTimeMs The time in milliseconds that it took to complete the event.
   * @param exception (Optional) an exception that occurred during the event.
   */
  public Task<Boolean> logEvent(int eventId, long processTimeMs, Exception exception) {
    return logEventInternal(eventId, processTimeMs, exception, null, null);
  }

  /**
   * Logs an event, including an arbitrary list of string-string pairs as diagnostic parameters.
   *
   * @param eventId The identifier for the event.
   * @param processTimeMs The time in milliseconds that it took to complete the event.
   * @param message An arbitrary string.
   * @param params An arbitrary list of string-string pairs. If null, no params will be added.
   */
  public Task<Boolean> logEvent(int eventId, long processTimeMs, String message, Map<String, String> params) {

    return logEventInternal(eventId, processTimeMs, null, message, params);
  }

  /**
   * Logs an event. An event may or may not include an error and/or a message.
   *
   * @param eventId The identifier for the event.
   * @param processTimeMs The time in milliseconds that it took to complete the event.
   * @param exception (Optional) an exception that occurred during the event.
   * @param message (Optional) an arbitrary string.
   * @param params (Optional) an arbitrary list of string-string pairs. If null, no params will be added.
   */
  private final Task<Boolean> logEventInternal(
      int eventId, long processTimeMs, Exception exception, String message, Map<String, String> params) {

    // Every event carries the package name and processing time. The event id is not stored in the
    // builder; the listener applies it later. The builder is built only after the client task
    // succeeds.
    i00.a_2 diagnosticBuilder = i00.m();

    diagnosticBuilder.a(this.context.getPackageName());
    diagnosticBuilder.a(processTimeMs);

    // Add the exception if it's present.
    if (exception != null) {
      String exceptionStackTrace = oa1.a(exception);
      diagnosticBuilder.b(exceptionStackTrace);
      diagnosticBuilder.c(exception.getClass().getName());
    }

    // Add the message if it's present.
    if (message != null) {
      diagnosticBuilder.e(message);
    }

    // Add the params if we have any.
    if (params != null) {
      // Each map entry becomes one param entry, in the map's own iteration order. Values are
      // passed as they are.
      for (String key : params.keySet()) {
        i00.b_2.a_2 paramBuilder = i00.b_2.m();
        paramBuilder.a(key);
        paramBuilder.b(params.get(key));
        diagnosticBuilder.a(paramBuilder);
      }
    }

    // When resultTask is done, pass the diagnostic event to d82. If the task failed, the
    // continuation yields false.
    return resultTask.continueWith(executor, new LogCompleteListener(diagnosticBuilder, eventId));
  }
}
