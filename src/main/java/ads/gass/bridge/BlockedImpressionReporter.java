/*
 * Builds a blocked-impression record that names this app's package and carries a nested reason
 * record holding the given package with a background reason. It then hands the finished record to
 * an ImpressionSender, which connects and sends it.
 */
package ads.gass.bridge;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.internal.ads.j91;
import com.google.android.gms.internal.ads.p91;

public final class BlockedImpressionReporter {
  private final Context context;
  private final Looper looper;

  public BlockedImpressionReporter(Context context, Looper looper) {
    this.context = context;
    this.looper = looper;
  }

  public final void reportBlockedImpression(String appPackage) {
    p91.b_2 impressionBuilder = p91.m();
    impressionBuilder.a(context.getPackageName());
    impressionBuilder.a(p91.a_2.BLOCKED_IMPRESSION);

    j91.b_2 reasonBuilder = j91.m();
    reasonBuilder.a(appPackage);
    reasonBuilder.a(j91.a_2.BLOCKED_REASON_BACKGROUND);

    impressionBuilder.a(reasonBuilder);

    // A new sender is made for each report, because a sender connects only once. connect() starts
    // the connection on the given looper, and the record goes out in the sender's onConnected
    // callback.
    ImpressionSender sender = new ImpressionSender(context, looper, impressionBuilder.k());
    sender.connect();
  }
}
