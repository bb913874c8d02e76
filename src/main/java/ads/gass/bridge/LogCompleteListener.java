package ads.gass.bridge;

import com.google.android.gms.internal.ads.d82;
import com.google.android.gms.internal.ads.h82;
import com.google.android.gms.internal.ads.i00;

/** Logs to d82 when resultTask is done. */
final class LogCompleteListener implements com.google.android.gms.tasks.a_2 {
  private final i00.a_2 builder;
  /** The identifier for the event. */
  private final int eventId;

  LogCompleteListener(i00.a_2 builder, int eventId) {
    this.builder = builder;
    this.eventId = eventId;
  }

  @Override
  public final Object a(com.google.android.gms.tasks.g resultTask) {
    // Only a successful client task leads to the event being built and sent. On failure the event
    // is dropped and the task yields false.
    if (resultTask.e()) {
      h82 clientInstance =
          ((d82) resultTask.b())
              .a(
                  ((i00) builder.k()).b());

      clientInstance.b(eventId);
      clientInstance.a();
      return true;
    }

    return false;
  }
}
