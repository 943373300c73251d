/*
 * Runs the HTTP layer against a local com.sun HttpServer that is started before each test and
 * stopped after it. Its /echo context answers 201 with an X-Echo header and a body made of the
 * request method, the X-Token header and the request body. Every request is built with the same
 * callback, which stores the response map and the exception in fields and then releases a
 * one-count latch that the test awaits. The tests cover the direct, JobIntentService and
 * background started-service entry points, a refused connection, a missing network, and the option
 * check on skipMessageIntegrity.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KNYHttpServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Raw map read by the assertions under the keys statusCode, statusMsg, headers, body and
     * responseStream.
     */
    private HashMap response;
    private NetworkException exception;
    /**
     * A count of one fits one callback per test, and JUnit builds a fresh instance of this class
     * for each test, so the latch is never reused.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * Both fields are written before countDown, so once await returns in the test thread it sees
     * them, even if the callback ran on another thread.
     */
    private final INetworkCallback callback = (map, e) -> {
        response = map;
        exception = e;
        done.countDown();
    };

    /** Echoes method, the X-Token header and the body, and answers with an X-Echo header. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which echoUrl reads back from the server
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // The body is the method, the token and the request body joined by spaces. A GET with
            // no body therefore gives "GET t1 ", with a trailing space.
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Echo", "yes");
            // assertEcho checks for this 201 and its reason phrase, Created.
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Every request carries the header X-Token: t1 and the shared callback. The options may be
     * null, and background is true only in the started-service test.
     */
    private KNYHttpServiceParameters request(String url, String method, byte[] body, Map options, boolean background) throws Exception {
        return new KNYHttpServiceParameters(new KNYHttpRequest(new URL(url), method, Collections.singletonMap("X-Token", "t1"), body),
                callback, options, 5000, false, background);
    }

    private String echoUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    private void awaitCallback() throws Exception {
        // The 10-second limit makes a callback that never arrives fail the test instead of hanging
        // it.
        assertTrue("callback not reached", done.await(10, TimeUnit.SECONDS));
    }

    private void assertEcho(String expectedBody) {
        assertNull(exception);
        assertEquals(201, response.get("statusCode"));
        assertEquals("Created", response.get("statusMsg"));
        Map<String, List<String>> headers = (Map<String, List<String>>) response.get("headers");
        // The header name is matched ignoring case, because the key's case in the returned map may
        // differ from "X-Echo".
        assertTrue(headers.keySet().stream().anyMatch(k -> "X-Echo".equalsIgnoreCase(k) && headers.get(k).equals(Collections.singletonList("yes"))));
        assertArrayEquals(expectedBody.getBytes(StandardCharsets.UTF_8), (byte[]) response.get("body"));
    }

    @Test
    public void getComesBackThroughTheCallback() throws Exception {
        KNYHttpService.startHttpConnection(context, request(echoUrl(), "GET", null, null, false));
        awaitCallback();
        assertEcho("GET t1 ");
    }

    @Test
    public void postThroughTheJobIntentServiceEntryStreamsTheResponseWhenAsked() throws Exception {
        KNYHttpJobIntentService.startHttpConnection(context, request(echoUrl(), "POST", "a=1".getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("streamResponse", "true"), false));
        awaitCallback();
        // With streamResponse set to "true", body stays null and the response bytes come through
        // responseStream instead.
        assertNull(response.get("body"));
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        ((InputStream) response.get("responseStream")).transferTo(read);
        assertEquals("POST t1 a=1", read.toString("UTF-8"));
    }

    @Test
    public void postInBackgroundRunsThroughTheStartedService() throws Exception {
        KNYHttpService.startHttpConnection(context, request(echoUrl(), "POST", "b=2".getBytes(StandardCharsets.UTF_8), null, true));
        Intent started = null;
        // Robolectric only records started services. The loop polls for up to 100 × 20 ms = 2 s
        // for the start to appear.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(context).getNextStartedService();
        }
        // The recorded service is not run by Robolectric, so the test builds it and calls
        // onStartCommand itself.
        KNYHttpService service = Robolectric.buildService(KNYHttpService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        awaitCallback();
        assertEcho("POST t1 b=2");
    }

    @Test
    public void refusedConnectionAndNoNetworkAnswerTheirErrorCodes() throws Exception {
        int closedPort;
        // The port is bound and then closed at once, leaving a port with no listener, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        KNYHttpServiceParameters refused = request("http://127.0.0.1:" + closedPort + "/", "GET", null, null, false);
        // This is called directly, and the error is read from the parameters right after the call
        // returns. For example, the refused case gives 2034 and the offline case below gives 2036.
        KNYHttpConnectionUtil.invokeHttpConnection(context, refused);
        assertEquals(2034, refused.getException().getErrorCode());

        // Clearing the active network info makes the device look offline for the second request.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        KNYHttpServiceParameters offline = request(echoUrl(), "GET", null, null, false);
        KNYHttpConnectionUtil.invokeHttpConnection(context, offline);
        assertEquals(2036, offline.getException().getErrorCode());
    }

    @Test
    public void validateOptionsRejectsANonBooleanIntegrityFlag() throws Exception {
        // A Boolean true passes without throwing. The string "yes" below must throw a
        // NetworkException with code 2030.
        KNYNetworkHelper.validateOptions(Collections.singletonMap("skipMessageIntegrity", true));
        try {
            KNYNetworkHelper.validateOptions(Collections.singletonMap("skipMessageIntegrity", "yes"));
            fail();
        } catch (NetworkException e) {
            assertEquals(2030, e.getErrorCode());
        }
    }
}
