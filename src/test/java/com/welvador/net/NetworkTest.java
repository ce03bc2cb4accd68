/*
 * Exercises Network's GET, fallback, timeout, cancel, download and cache paths against an
 * in-process HttpServer on a free loopback port. setUp builds one handler that counts hits,
 * records cookie headers, answers /code/N paths with status N and holds /slow/ paths on a latch.
 * tearDown opens the latch so held handlers finish, stops the server and resets the static cache
 * settings in CommonNetParamsConfig. Each test collects callbacks in a Calls list and waits with
 * waitFor, which drains the main looper while polling so that callbacks posted there are
 * delivered.
 */
package com.welvador.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkTest {
  private HttpServer server;
  private String base;
  /**
   * Counts every request that reaches the server, used to tell cache hits from network fetches.
   */
  private final AtomicInteger hits = new AtomicInteger();
  private final List<String> cookies = new CopyOnWriteArrayList<>();
  /**
   * One latch is shared by every /slow/ request; counting it down releases them all, and each one
   * waits at most 20 seconds.
   */
  private final CountDownLatch release = new CountDownLatch(1);

  /** Paths: /ok/.. answers its own path, /code/N answers status N, /slow/.. waits for release. */
  @Before public void setUp() throws Exception {
    // Port 0 lets the system pick a free port, read back into base after start.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    // A cached pool lets a held /slow/ request sit without blocking other requests.
    server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    server.createContext("/", (HttpExchange ex) -> {
      hits.incrementAndGet();
      String path = ex.getRequestURI().getPath();
      String cookie = ex.getRequestHeaders().getFirst("cookie");
      if (cookie != null) cookies.add(cookie);
      // /code/404 answers with status 404 and any other path with 200; substring(6) drops the six
      // characters of /code/.
      int status = path.startsWith("/code/") ? Integer.parseInt(path.substring(6)) : 200;
      if (path.startsWith("/slow/")) {
        try {
          release.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
      }
      // The body echoes the path, so /ok/a answers body of /ok/a and a test can tell which URL
      // served it.
      byte[] body = ("body of " + path).getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(status, body.length);
      try (OutputStream out = ex.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After public void tearDown() {
    release.countDown();
    server.stop(0);
    // These fields are static, so settings made by initCacheParams in one test would otherwise
    // carry over into the next; 1024 * 1024 is 1 MiB.
    CommonNetParamsConfig.mCacheDirFile = null;
    CommonNetParamsConfig.mCacheSize = 1024 * 1024;
  }

  /** Records every call as "ok:<body>" or "fail:<message>". */
  static class Calls implements INetworkCallback {
    final List<String> got = new CopyOnWriteArrayList<>();

    @Override public void onResponse(String response) {
      got.add("ok:" + response);
    }

    @Override public void onFailure(String errorMsg) {
      got.add("fail:" + errorMsg);
    }
  }

  /**
   * Polls up to 200 rounds of 50 ms until count calls arrive, idling the main looper each round,
   * then waits 200 ms more and idles again so any extra call past count still shows up in the
   * list.
   */
  private static void waitFor(Calls calls, int count) throws InterruptedException {
    for (int i = 0; i < 200 && calls.got.size() < count; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    Thread.sleep(200);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private NetworkConfig config(String path, String tag) {
    return new NetworkConfig.NetworkBuilder().setUrl(base + path).setTag(tag).build();
  }

  /**
   * Two requests share the tag same, yet both reach the server and each callback gets the body
   * exactly once; the loop waits for the second hit, and the 300 ms after it let any duplicate
   * call land.
   */
  @Test public void getRequestCallsEachWaitingCallbackOnce() throws Exception {
    Calls first = new Calls();
    Calls second = new Calls();
    Network.getRequest(config("/ok/a", "same"), first);
    Network.getRequest(config("/ok/a", "same"), second);
    waitFor(first, 1);
    waitFor(second, 1);
    for (int i = 0; i < 100 && hits.get() < 2; i++) Thread.sleep(50);
    Thread.sleep(300);

    assertEquals(Arrays.asList("ok:body of /ok/a"), first.got);
    assertEquals(Arrays.asList("ok:body of /ok/a"), second.got);
    assertEquals(2, hits.get());
  }

  /**
   * A 404 on the first URL moves on to the second, whose body is reported; when every URL fails,
   * only the last status, 503, is reported, and only once.
   */
  @Test public void urlListFallsBackToNextUrlAndFailsWithTheLast() throws Exception {
    Calls fallback = new Calls();
    Network.getRequest(Arrays.asList(base + "/code/404", base + "/ok/b"),
        new NetworkConfig.NetworkBuilder().build(), fallback);
    waitFor(fallback, 1);
    assertEquals(Arrays.asList("ok:body of /ok/b"), fallback.got);

    Calls allFail = new Calls();
    Network.getRequest(Arrays.asList(base + "/code/404", base + "/code/503"),
        new NetworkConfig.NetworkBuilder().build(), allFail);
    waitFor(allFail, 1);
    assertEquals(Arrays.asList("fail:503"), allFail.got);
  }

  /**
   * A connect timeout of 1 ends the request while the server still holds it; after release the
   * late answer must add nothing.
   */
  @Test public void requestPastItsTimeoutIsCanceledAndLateAnswerIgnored() throws Exception {
    Calls calls = new Calls();
    Network.getRequest(new NetworkConfig.NetworkBuilder().setUrl(base + "/slow/t")
        .setConnTimeout(1).build(), calls);
    waitFor(calls, 1);
    assertEquals(Arrays.asList("fail:request canceled"), calls.got);

    release.countDown();
    Thread.sleep(500);
    assertEquals(1, calls.got.size());
  }

  /**
   * The handler starts a second request from inside onFailure on its first call only, so exactly
   * two failures arrive, showing a request started from a callback still runs.
   */
  @Test public void failureHandlerCanRetryTheSameUrl() throws Exception {
    Calls calls = new Calls() {
      @Override public void onFailure(String errorMsg) {
        super.onFailure(errorMsg);
        if (got.size() == 1) Network.getRequest(config("/code/500", null), this);
      }
    };
    Network.getRequest(config("/code/500", null), calls);
    waitFor(calls, 2);
    assertEquals(Arrays.asList("fail:500", "fail:500"), calls.got);
  }

  @Test public void cancelRequestFailsWaitingCallbacksOnce() throws Exception {
    Calls calls = new Calls();
    Network.getRequest(config("/slow/c", "cancel-me"), calls);
    Network.cancelRequest("cancel-me");
    // Checked before any looper idle, so cancelRequest must deliver the failure synchronously.
    assertEquals(Arrays.asList("fail:request canceled"), calls.got);

    release.countDown();
    Thread.sleep(500);
    assertEquals(1, calls.got.size());
  }

  @Test public void downloadWritesFileAndCallsBack() throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl/file.txt");
    Calls calls = new Calls();
    // The test does not create the dl folder first; success reports the saved file's path, and the
    // file holds the response body.
    Network.download(base + "/ok/file", file.getPath(), calls);
    waitFor(calls, 1);
    assertEquals(Arrays.asList("ok:" + file.getPath()), calls.got);
    assertEquals("body of /ok/file", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

    Calls missing = new Calls();
    Network.download(base + "/code/404", file.getPath(), missing);
    waitFor(missing, 1);
    assertEquals(Arrays.asList("fail:404"), missing.got);
  }

  @Test public void requestsSendWebViewCookiesAndUseTheCacheSetByInitCacheParams()
      throws Exception {
    // The cookie is set in the WebView CookieManager for this URL and must appear in the request;
    // with a cache of 1 << 20 bytes and an age of 60, the second GET is answered from cache, so
    // the server counts one hit.
    CookieManager.getInstance().setCookie(base + "/ok/cached", "sid=abc");
    Network.initCacheParams(RuntimeEnvironment.getApplication(),
        new NetworkConfig.NetworkBuilder().setCacheSize(1 << 20).setCacheAge(60).build());
    Calls first = new Calls();
    Network.getRequest(config("/ok/cached", null), first);
    waitFor(first, 1);
    Calls second = new Calls();
    Network.getRequest(config("/ok/cached", null), second);
    waitFor(second, 1);

    assertEquals(Arrays.asList("ok:body of /ok/cached"), second.got);
    assertEquals(1, hits.get());
    assertTrue(cookies.get(0).contains("sid=abc"));
    // both requests went through the one cache: its journal is open once
    String journal = new File(RuntimeEnvironment.getApplication().getCacheDir(),
        "NetCacheData/journal").getCanonicalPath();
    int journals = 0;
    // Counts this process's open descriptors that point at the cache journal by reading
    // /proc/self/fd, so this check depends on a Linux-style proc file system.
    for (File fd : new File("/proc/self/fd").listFiles()) {
      if (fd.getCanonicalPath().equals(journal)) journals++;
    }
    assertEquals(1, journals);
  }
}
