/*
 * Tests the bridge's four public calls against a StandInGassService that bindService hands out
 * only after bindService() registers it. Each test can therefore see the fallback result first and
 * the service's answer after. Blocking calls go through offMain so the main looper keeps
 * delivering bindings. Results are checked against the service's recorded impressions, the GLAS
 * log lines and the count of named worker threads.
 */
package ads.gass.bridge;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.gass.bridge.internal.DgResponse;
import ads.gass.bridge.service.StandInGassService;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.util.Base64;
import com.google.android.gms.internal.ads.q60;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GassBridgeTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final StandInGassService service = new StandInGassService();

  private void bindService() {
    shadowOf(app)
        .setComponentNameAndServiceForBindService(new ComponentName("gass", "Gass"), service);
  }

  /** Runs a blocking call on its own thread while the main looper runs the binding. */
  private static <T> T offMain(Callable<T> call) throws Exception {
    FutureTask<T> task = new FutureTask<>(call);
    new Thread(task).start();
    while (!task.isDone()) {
      shadowOf(Looper.getMainLooper()).idle();
    }
    return task.get();
  }

  /** The payload logged with this event id, or null. */
  private static String logged(int eventId) {
    // Log lines read 'event <id>: <Base64>'; the first match is decoded with flags 0,
    // Base64.DEFAULT, and read as ISO-8859-1, one char per byte.
    String prefix = "event " + eventId + ": ";
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GLAS")) {
      if (item.msg.startsWith(prefix)) {
        return new String(Base64.decode(item.msg.substring(prefix.length()), 0), ISO_8859_1);
      }
    }
    return null;
  }

  /** How many threads of this name run, once those that are ending have had a second to end. */
  private static long threads(String name, long expected) throws InterruptedException {
    // Takes up to 101 counts 10 ms apart, about one second. It returns as soon as the count is at
    // or below expected, else the last count so the caller's assertion shows it.
    for (int i = 0; ; i++) {
      long count = Thread.getAllStackTraces().keySet().stream()
          .filter(thread -> thread.getName().equals(name) && thread.isAlive()).count();
      if (count <= expected || i == 100) return count;
      Thread.sleep(10);
    }
  }

  @Test
  public void createClientGivesDefaultThenServiceAnswer() throws Exception {
    q60.b_2 fallback = q60.r();
    fallback.j(32768L);
    Callable<q60> create = () -> ClientHelper.createClient(app, "app", "pkg");
    // Counted before the call, so threads of that name already running are not charged to this
    // test.
    long workers = threads("GassClient", 0);
    assertArrayEquals(fallback.k().b(), offMain(create).b());
    // A failed connection must leave no extra GassClient thread behind.
    assertEquals(workers, threads("GassClient", workers));
    bindService();
    // assertSame: the client returns the very object the service holds.
    assertSame(service.answer, offMain(create));
  }

  @Test
  public void blockedImpressionReachesServiceOnceThenCloses() {
    bindService();
    // reportBlockedImpression is asynchronous; only after idle is the impression at the service.
    new BlockedImpressionReporter(app, Looper.getMainLooper()).reportBlockedImpression("blocked");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, service.impressions.size());
    String sent = new String(service.impressions.get(0).bytes, ISO_8859_1);
    assertTrue(sent.contains(app.getPackageName()) && sent.contains("blocked"));
    // One unbound connection: the reporter released its binding after sending.
    assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
  }

  @Test
  public void logEventLogsBothFormsUnderTheirIds() {
    // Runnable::run runs the logger's work on this thread, so each Task is complete and getResult
    // is ready when logEvent returns.
    EventLogger logger = EventLogger.getInstance(app, Runnable::run);
    assertTrue(logger.logEvent(7, 12, new IllegalStateException("boom")).getResult());
    assertTrue(logger.logEvent(8, 5, "hello", Map.of("key1", "value1")).getResult());
    String failure = logged(7);
    assertTrue(failure.contains(app.getPackageName()));
    assertTrue(failure.contains("IllegalStateException: boom"));
    String message = logged(8);
    assertTrue(message.contains("hello") && message.contains("key1") && message.contains("value1"));
  }

  @Test
  public void dgConnectionGivesEmptyOrServiceResponseAndLogs3004() throws Exception {
    EventLogger logger = EventLogger.getInstance(app, Runnable::run);
    Callable<DgResponse> fetch =
        () -> new DgConnection(app, 2, "tag", "key", "1", logger).awaitResult(3000);
    long workers = threads("GassDGClient", 0);
    // With nothing registered the empty response comes back: payload null.
    assertNull(offMain(fetch).payload);
    assertEquals(workers, threads("GassDGClient", workers));
    // Waiting on the main thread holds back any answer: the caller's 10 ms timeout ends the wait.
    long start = System.currentTimeMillis();
    assertNull(new DgConnection(app, 2, "tag", "key", "1", logger).awaitResult(10).payload);
    assertTrue(System.currentTimeMillis() - start < 5000);
    bindService();
    // '2/tag/key' shows the answer is type, tag and key joined by slashes.
    assertEquals("2/tag/key", offMain(fetch).payload);
    assertTrue(logged(3004).contains(app.getPackageName()));
  }
}
