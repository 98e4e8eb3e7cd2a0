/*
 * Serves a JSON file from a local HTTP server and checks three things about AppLockConfigManager:
 * it loads that file, the loaded config is still there after TestSupport.freshStart, and later
 * answers that fail (a cut-off body or a stopped server) leave the loaded values in place. The
 * server's handler counts each answered request in requests. load waits on that running count, so
 * each call must pass the total the test expects by then (1, then 2).
 */
package com.brinedor.applock.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brinedor.TestSupport;
import com.brinedor.applock.model.AppLockConfigInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AppLockConfigManagerTest {
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads it while the test thread replaces it
     * partway through the test.
     */
    private volatile byte[] answer;
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        answer = Files.readAllBytes(Paths.get("stubs/config-server/config.json"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/config.json", exchange -> {
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
            // The count rises only after the body has been written and the stream closed, so a
            // waiter that sees it knows the whole response was sent.
            requests.incrementAndGet();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Loads, and waits until the load has been answered and handled. */
    private void load(int answered) throws Exception {
        AppLockConfigManager.getInstance().loadConfig();
        // The counter proves only that the server answered; the 300 ms sleep after it gives the
        // manager's handling of the response time to finish before the asserts.
        TestSupport.waitUntil(() -> requests.get() == answered);
        Thread.sleep(300);
    }

    @Test
    public void configLoadsFromTheServerAndOutlivesARestartAndBadAnswers() throws Exception {
        assertNull(AppLockConfigManager.getInstance().getConfigInfo());
        load(1);
        AppLockConfigInfo config = AppLockConfigManager.getInstance().getConfigInfo();
        assertEquals(Arrays.asList("US", "GB"), config.get3GAdCountry());
        assertEquals(30, config.getaWallCacheTime());
        assertEquals(10, config.getaFBSavePowerCacheTime());
        assertEquals("1.0.0", config.getLatestVersion());

        // The test expects the config loaded before this restart to still give showFBNum 5
        // afterwards.
        TestSupport.freshStart();
        assertEquals(5, AppLockConfigManager.getInstance().getConfigInfo().getShowFBNum());

        // An unterminated JSON object; it is counted as the second answer, and the stored value 5
        // must outlive it.
        answer = "{\"showFBNum\": 2, ".getBytes();
        load(2);
        assertEquals(5, AppLockConfigManager.getInstance().getConfigInfo().getShowFBNum());

        // With the server stopped no request is counted, so a fixed 500 ms sleep replaces the
        // counter wait.
        server.stop(0);
        AppLockConfigManager.getInstance().loadConfig();
        Thread.sleep(500);
        assertEquals(5, AppLockConfigManager.getInstance().getConfigInfo().getShowFBNum());
    }
}
