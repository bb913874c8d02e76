/*
 * Runs after the task that yields the d82 client finishes. On success it builds the diagnostic
 * record and hands it to the client along with the event id, then yields true. If the task failed,
 * nothing is logged and it yields false.
 */
package ads.gass.bridge;

import com.google.android.gms.internal.ads.d82;
import com.google.android.gms.internal.ads.h82;
import com.google.android.gms.internal.ads.i00;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/** Logs to d82 when resultTask is done. */
final class LogCompleteListener implements Continuation<d82, Boolean> {
  private final i00.a_2 builder;
  /** The identifier for the event. */
  private final int eventId;

  LogCompleteListener(i00.a_2 builder, int eventId) {
    this.builder = builder;
    this.eventId = eventId;
  }

  @Override
  public final Boolean then(Task<d82> resultTask) {
    // getResult() may only be called on a successful task, so this check must come first. A failed
    // or cancelled task skips logging.
    if (resultTask.isSuccessful()) {
      h82 clientInstance = resultTask.getResult().a(builder.k().b());

      clientInstance.b(eventId);
      clientInstance.a();
      return true;
    }

    return false;
  }
}
