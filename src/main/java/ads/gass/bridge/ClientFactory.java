package ads.gass.bridge;

import android.content.Context;

import com.google.android.gms.internal.ads.d82;

import java.util.concurrent.Callable;

/** Generates a d82 instance. */
final class ClientFactory implements Callable<d82> {
  private final Context context;

  /** The constructor. */
  ClientFactory(Context context) {
    this.context = context;
  }

  /** Builds a d82. */
  @Override
  public final d82 call() {
    // Runs on the EventLogger's executor, not on the caller's thread.
    return new d82(context, "GLAS", null);
  }
}
