/*
 * Checks how DalverexUnityBridge.init reports its result to Unity as the init event. Covered cases
 * are plain success, a stub built with a different key, an HTML 502 page on the backend's port
 * instead of JSON, and missing client-secret meta-data. Each failure arrives as code -1, and the
 * missing secret must fail before any request is sent.
 */
package com.dalverex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.dalverex.Jp.SdkTestCase;
import com.dalverex.stub.BackendStub;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public class InitJobTest extends SdkTestCase {

    @Test
    public void initSuccessReachesUnity() {
        initThroughBridge();
        JSONObject event = unityEvent("init");
        assertEquals(0, event.optInt("code"));
        assertEquals(GAME_ID, backend.last("/init").form.get("gameId"));
    }

    @Test
    public void backendRefusalReachesUnityAsFailure() throws Exception {
        backend.stop();
        // A stub built with another key answers this game's init as a refusal; a login attempted
        // afterwards is then turned away with "init not finished".
        backend = new BackendStub(GAME_ID, "another-key");
        backend.start();
        initThroughBridge();
        assertEquals(-1, unityEvent("init").optInt("code"));
        DalverexUnityBridge.login(activity);
        assertEquals("init not finished", unityEvent("login").optString("message"));
    }

    @Test
    public void errorPageInsteadOfJsonReachesUnityAsFailure() throws Exception {
        backend.stop();
        // A bare HttpServer takes over the stopped stub's port, so the SDK's configured URL now
        // returns an error page that is not JSON.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(backend.getUrl()).getPort()), 0);
        gateway.createContext("/", ex -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(502, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        gateway.start();
        try {
            initThroughBridge();
        } finally {
            // The gateway is stopped in finally so the port is freed even if init throws.
            gateway.stop(0);
        }
        assertEquals(-1, unityEvent("init").optInt("code"));
    }

    @Test
    public void missingClientSecretFailsWithoutRequest() throws Exception {
        // The secret is removed from the package's application meta-data before init reads it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("dalverex_client_secret");
        initThroughBridge();
        assertEquals(-1, unityEvent("init").optInt("code"));
        // Waiting 300 ms lets any request that had been sent reach the stub before asserting that
        // /init was never called.
        idleFor(300);
        assertNull(backend.last("/init"));
    }
}
