/*
 * Runs the update checker against a version text served by a JDK HttpServer on the loopback
 * address, first with two answers and then with that server stopped, and tests the Spiget mapper
 * on small JSON strings. The check helper hooks a handler into the plug-in's logger, starts a
 * check, waits for it to finish, then compares success, result and a logged line.
 */
package com.selrolor.updatechecker;

import static com.selrolor.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selrolor.PlayerInv;
import com.selrolor.TestServer;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class UpdateCheckerTest {
    @Test
    void checksAVersionServedOnThisMachine() throws Exception {
        // Brings up the shared server, which loads the plug-in that check takes from
        // PlayerInv.plugin.
        TestServer.get();
        // The answer is swapped between checks without restarting the server; it is held
        // atomically because the handler runs on the HTTP server's own thread.
        AtomicReference<String> answer = new AtomicReference<>("v2.0");
        // Port 0 lets the system pick a free port, read back below to build the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/version", exchange -> {
            // The log check expects "v2.0 (running", so the checker has to drop this newline.
            byte[] body = (answer.get() + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/version";
        try {
            // "v2.0" is newer than 1.0 only once its "v" is stripped.
            check(url, UpdateCheckSuccess.SUCCESS, UpdateCheckResult.NEW_VERSION_AVAILABLE, "INFO A new version is available: v2.0 (running 1.0)");
            answer.set("1.0");
            check(url, UpdateCheckSuccess.SUCCESS, UpdateCheckResult.RUNNING_LATEST_VERSION, "INFO You are running the latest version (1.0)");
        } finally {
            // Stopping in finally keeps a failed assert from leaving the port open.
            http.stop(0);
        }
        // Nothing listens on the URL any more, so the check fails with an UNKNOWN result; only the
        // warning's fixed prefix is matched.
        check(url, UpdateCheckSuccess.FAIL, UpdateCheckResult.UNKNOWN, "WARNING Could not check for updates: ");
    }

    private static void check(String url, UpdateCheckSuccess success, UpdateCheckResult result, String logged) throws Exception {
        // Log records may arrive from the checker's thread while the test thread reads them.
        List<String> records = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            @Override public void publish(LogRecord r) { records.add(r.getLevel() + " " + r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        };
        PlayerInv.plugin.getLogger().addHandler(handler);
        try {
            UpdateChecker checker = new UpdateChecker(PlayerInv.plugin, UpdateCheckSource.CUSTOM_URL, url);
            checker.checkNow();
            // checkNow returns before the answer is in, so this polls every 10 ms for at most 15
            // s; if success is still null then, the assert below fails.
            for (long end = System.currentTimeMillis() + 15_000; checker.getSuccess() == null && System.currentTimeMillis() < end; ) Thread.sleep(10);
            assertEquals(success, checker.getSuccess());
            assertEquals(result, checker.getResult());
            has(records, logged);
        } finally {
            // Removing the handler keeps later checks from collecting these records.
            PlayerInv.plugin.getLogger().removeHandler(handler);
        }
    }

    @Test
    void spigetReadsTheNameField() throws Exception {
        // The version is the JSON "name" field; without it the mapper throws.
        assertEquals("2.1", new SpigetMapper().apply(new BufferedReader(new StringReader("{\"name\":\"2.1\"}"))));
        assertThrows(RuntimeException.class, () -> new SpigetMapper().apply(new BufferedReader(new StringReader("{\"id\":1}"))));
    }
}
