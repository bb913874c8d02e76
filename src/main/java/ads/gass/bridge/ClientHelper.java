package ads.gass.bridge;

import android.content.Context;

import com.google.android.gms.internal.ads.q60;

/** Fetches a q60 from the GASS service, waiting for the response. */
public final class ClientHelper {

  public static q60 createClient(
      Context context, String appName, String packageName) {
    // Blocks the calling thread for up to five seconds, so keep it off the main thread. A timeout
    // yields the default response.
    return new GassConnection(context, appName, packageName).awaitResult(5000);
  }
}
