/*
 * Runs the bridge's four public calls once each under Robolectric and prints their results. The
 * application's bindService is first set to hand out the StandInGassService. Then createClient, a
 * blocked-impression report, a DgConnection fetch and a logEvent call follow in that order, ending
 * with the GLAS log lines.
 */
package ads.gass.bridge;

import static org.robolectric.Shadows.shadowOf;

import ads.gass.bridge.internal.DgResponse;
import ads.gass.bridge.service.StandInGassService;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import com.google.android.gms.internal.ads.q60;
import com.google.android.gms.tasks.Tasks;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Runs the library's public calls against the stand-in GASS service and prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

  @Test
  public void run() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    StandInGassService service = new StandInGassService();
    // The host's part: its bindService hands out the stand-in service.
    shadowOf(app)
        .setComponentNameAndServiceForBindService(new ComponentName("gass", "Gass"), service);

    // createClient blocks while the binding is delivered on the main looper, so it goes through
    // offMain.
    q60 answer = offMain(() -> ClientHelper.createClient(app, "example", app.getPackageName()));
    System.out.println("createClient: " + Arrays.toString(answer.b()));

    new BlockedImpressionReporter(app, Looper.getMainLooper()).reportBlockedImpression("blocked");
    // Idling delivers the binding and the posted report before the impressions are counted.
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("impressions at the service: " + service.impressions.size());

    EventLogger logger = EventLogger.getInstance(app, Executors.newSingleThreadExecutor());
    DgResponse dg =
        offMain(() -> new DgConnection(app, 2, "tag", "key", "1", logger).awaitResult(5000));
    System.out.println("DgConnection: " + dg.payload);

    // Tasks.await throws on the main thread, so the logger's Task is awaited through offMain.
    Boolean logged = offMain(() -> Tasks.await(logger.logEvent(1, 5, "hello", Map.of("k", "v"))));
    System.out.println("logEvent: " + logged);
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GLAS")) {
      System.out.println("log " + item.tag + ": " + item.msg);
    }
  }

  /** Blocking calls run on their own thread while the main looper delivers the binding. */
  private static <T> T offMain(Callable<T> call) throws Exception {
    FutureTask<T> task = new FutureTask<>(call);
    new Thread(task).start();
    // Busy-polls, idling the main looper on each pass; get then returns the value, or rethrows the
    // call's failure inside an ExecutionException.
    while (!task.isDone()) {
      shadowOf(Looper.getMainLooper()).idle();
    }
    return task.get();
  }
}
