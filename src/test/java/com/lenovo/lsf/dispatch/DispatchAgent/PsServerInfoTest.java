/*
 * Tests PsServerInfo.queryServerUrl against an LdsServer on a local port, which answers sids from
 * a table with a TTL. serve() starts a server, records it so stopServers can stop it after each
 * test, and writes its URL into lds.cfg. The tests follow the lookup's cache: an answer is stored
 * under keys such as rpay001url and rpay001ttl, the server URL under lds, and getLastError gives
 * the last HTTP status as text.
 */
package com.lenovo.lsf.dispatch.DispatchAgent;

import android.content.Context;

import com.lenovo.lsf.LibrariesExample;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.lds.LdsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PsServerInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<LdsServer> servers = new ArrayList<>();

    /** Starts an address server and points the lookup at it through lds.cfg. */
    private LdsServer serve(Map<String, String> table, long ttl) throws Exception {
        LdsServer lds = new LdsServer(table, ttl);
        servers.add(lds);
        // Calling serve again rewrites lds.cfg, so the newest server is the one configured.
        LibrariesExample.pointAt(context, lds.url());
        return lds;
    }

    @After
    public void stopServers() {
        servers.forEach(LdsServer::stop);
    }

    @Test
    public void addressComesFromServerThenFromCacheInsideTtl() throws Exception {
        LdsServer lds = serve(Map.of("rpay001", "https://pay.one.test/"), 3600);

        // In the test table, entry rpay001 answers the lookup for sid "pay".
        assertEquals("https://pay.one.test/", PsServerInfo.queryServerUrl(context, "pay"));
        assertEquals("200", PsServerInfo.getLastError());
        assertEquals("https://pay.one.test/", PsServerInfo.getValue(context, "rpay001url"));
        assertEquals("3600", PsServerInfo.getValue(context, "rpay001ttl"));

        // With the server stopped, a correct answer can only come from the cache, since the TTL of
        // 3600 has not run out.
        lds.stop();
        assertEquals("https://pay.one.test/", PsServerInfo.queryServerUrl(context, "pay"));
    }

    @Test
    public void anotherServerInLdsCfgClearsTheCache() throws Exception {
        serve(Map.of("rwthr01", "http://wth.one.test/"), 3600);
        assertEquals("http://wth.one.test/", PsServerInfo.queryServerUrl(context, "wth"));

        // lds.cfg now differs from the cached lds value, so the cached address must not be reused.
        LdsServer second = serve(Map.of("rwthr01", "http://wth.two.test/"), 3600);

        assertEquals("http://wth.two.test/", PsServerInfo.queryServerUrl(context, "wth"));
        assertEquals(second.url(), PsServerInfo.getValue(context, "lds"));
    }

    @Test
    public void expiredCacheAsksAgainAndFallsBackToDefaultWhenNoServerAnswers() throws Exception {
        // a TTL under a minute is stale at once
        LdsServer lds = serve(Map.of("rpay001", "https://pay.one.test/"), 30);
        assertEquals("https://pay.one.test/", PsServerInfo.queryServerUrl(context, "pay"));

        // The entry is already stale and the server is gone, so the fresh request gets no answer.
        lds.stop();

        // The lookup falls back to a built-in default address. The error "-1" is the same value
        // PsPushHttpReturn holds when no answer came.
        assertEquals("https://pay.service.example/", PsServerInfo.queryServerUrl(context, "pay"));
        assertEquals("-1", PsServerInfo.getLastError());
    }

    @Test
    public void secureAddressServerIsNotAskedInCleartext() throws Exception {
        // a listener that keeps the first bytes of each connection and hangs up
        StringBuffer heard = new StringBuffer();
        // Port 0 takes any free port. The listener accepts on loopback only, with a backlog of 3.
        ServerSocket listener = new ServerSocket(0, 3, InetAddress.getLoopbackAddress());
        Thread taker = new Thread(() -> {
            while (true) {
                try (Socket socket = listener.accept()) {
                    // readNBytes(4) waits for four bytes or end of stream. A plain HTTP request
                    // would start with "GET ".
                    heard.append(new String(socket.getInputStream().readNBytes(4), StandardCharsets.ISO_8859_1));
                } catch (IOException closed) {
                    // Closing the listener makes accept throw, which ends the thread.
                    return;
                }
            }
        });
        taker.start();
        LibrariesExample.pointAt(context, "https://127.0.0.1:" + listener.getLocalPort() + "/");

        // The https URL points at a plain socket, so no handshake completes and the default
        // address is returned.
        assertEquals("https://pay.service.example/", PsServerInfo.queryServerUrl(context, "pay"));
        listener.close();
        // join makes sure the taker has stopped appending before heard is read.
        taker.join();
        assertFalse(heard.toString(), heard.toString().contains("GET"));
        // Some bytes did arrive, so a connection was made, just not a cleartext request.
        assertTrue(heard.length() > 0);
    }

    @Test
    public void sidTheServerLacksGivesItsErrorAndNoAddress() throws Exception {
        serve(Map.of("rpay001", "https://pay.one.test/"), 3600);

        // A sid missing from the table gets the server's 404, no address, and nothing cached.
        assertNull(PsServerInfo.queryServerUrl(context, "nosuch1"));
        assertEquals("404", PsServerInfo.getLastError());
        assertNull(PsServerInfo.getValue(context, "nosuch1url"));
    }
}
