/*
 * Tests ApiRequest against the local ApiServer: GET query encoding, form and JSON bodies, a custom
 * header, response headers and failure reports. It also tests TlsSocketFactory's protocol list.
 * The listener checks that each callback runs on the main looper and stores "tag:body" or
 * "tag:error" in answer, which the tests poll with waitUntil.
 */
package com.hs.tribuntv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.hs.tribuntv1.Utils.TlsSocketFactory;

import java.net.Socket;
import java.util.HashMap;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import apiserver.ApiServer;
import okhttp3.Headers;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    /**
     * answer[0] holds the last success as "tag:response" and answer[1] the last failure as
     * "tag:error".
     */
    private final String[] answer = new String[2];
    private Headers received;

    private final ApiRequest.ResponseListener listener = new ApiRequest.ResponseListener() {
        @Override
        public void onSuccess(String tag, String response) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            answer[0] = tag + ":" + response;
        }

        @Override
        public void onFailure(String tag, String exception) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            answer[1] = tag + ":" + exception;
        }
    };

    /**
     * Pairs the varargs as name, value, name, value into params, sends them with the given body
     * type and an X-Istek header, and waits for a success. It returns the server's record of the
     * newest request, whose header names are looked up in lower case.
     */
    private ApiServer.Request send(String method, String path, int bodyType, String... params) throws Exception {
        ApiServer server = AppHarness.server();
        ApiRequest request = new ApiRequest(Robolectric.buildActivity(Activity.class).setup().get());
        HashMap<String, Object> values = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            values.put(params[i], params[i + 1]);
        }
        request.setParams(values, bodyType);
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("X-Istek", "tribun");
        request.setHeaders(headers);
        // Cleared so the wait sees this request's answer and not the previous one's.
        answer[0] = null;
        // The last argument receives the response headers, which are kept in received.
        request.send(method, server.baseUrl() + path, "etiket", listener, h -> received = h);
        AppHarness.waitUntil(() -> answer[0] != null);
        ApiServer.Request arrived = server.requests().get(server.requests().size() - 1);
        assertEquals("tribun", arrived.headers.get("x-istek"));
        return arrived;
    }

    @Test
    public void requestsReachTheServerAndTheBodyComesBack() throws Exception {
        ApiServer.Request get = send("GET", "filmdizi_get.php", 0, "ara", "derbi maçı");
        // The space is sent as %20, and ç and ı as their UTF-8 percent escapes.
        assertEquals("/filmdizi_get.php?ara=derbi%20ma%C3%A7%C4%B1", get.uri);
        assertTrue(answer[0].startsWith("etiket:[") && answer[0].contains("[FİLM]"));
        assertTrue(received.get("Content-Type").startsWith("application/json"));

        ApiServer.Request form = send("POST", "counter_add.php", 0, "type", "g");
        // Body type 0 on POST sends a form-encoded body; type 1 sends the params as JSON, as
        // checked below.
        assertEquals("type=g", form.body);
        assertTrue(form.headers.get("content-type").startsWith("application/x-www-form-urlencoded"));

        ApiServer.Request json = send("POST", "get_channels.php", 1, "category", "Ulusal");
        assertEquals("{\"category\":\"Ulusal\"}", json.body);
        assertTrue(answer[0].contains("VWx1c2FsIEJpcg=="));
    }

    @Test
    public void tlsSocketsEnableTls11And12() throws Exception {
        int port = new java.net.URL(AppHarness.server().baseUrl()).getPort();
        SSLSocketFactory tls = new TlsSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
        try (Socket plain = new Socket("127.0.0.1", port); Socket socket = tls.createSocket(plain, "127.0.0.1", port, true)) {
            // The JVM may drop TLSv1.1 as disabled; no other protocol (such as TLSv1.3) stays enabled.
            java.util.List<String> enabled = java.util.Arrays.asList(((SSLSocket) socket).getEnabledProtocols());
            // At least TLSv1.2 must be enabled, and nothing outside the two listed protocols.
            assertTrue(enabled.contains("TLSv1.2") && java.util.Arrays.asList("TLSv1.1", "TLSv1.2").containsAll(enabled));
        }
    }

    @Test
    public void failuresComeBackAsErrors() throws Exception {
        ApiRequest request = new ApiRequest(Robolectric.buildActivity(Activity.class).setup().get());
        // Nothing listens on port 1 of localhost, so the connection fails and onFailure receives
        // the tag with the error message.
        request.send("GET", "http://127.0.0.1:1/", "kapali", listener);
        AppHarness.waitUntil(() -> answer[1] != null);
        assertTrue(answer[1].startsWith("kapali:Failed to connect"));

        request.send("GET", "adres değil", "bozuk", listener);
        // The malformed address fails at once: the assertion runs with no wait, so onFailure is
        // called before send returns.
        assertEquals("bozuk:unexpected url: adres değil", answer[1]);
    }
}
