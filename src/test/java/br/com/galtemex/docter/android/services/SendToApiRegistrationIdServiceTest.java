/*
 * Runs SendToApiRegistrationIdService against a local HTTP server and checks the request it sends
 * and the sent flag it leaves in Preferences. The server records one request line and answers with
 * whatever status the test sets, so each test picks success or failure before uploading.
 */
package br.com.galtemex.docter.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import br.com.galtemex.docter.android.api.APIClient;
import br.com.galtemex.docter.android.utils.Preferences;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import retrofit.RestAdapter;

@RunWith(RobolectricTestRunner.class)
public class SendToApiRegistrationIdServiceTest {
    private HttpServer server;
    /**
     * Volatile because the server handles requests on its own thread while the test thread sets
     * status and reads request.
     */
    private volatile int status;
    private volatile String request;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress when
        // building the endpoint.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = "{\"message\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The endpoint keeps the real API base path, so the paths the server sees match the real
        // ones and apiPath can prefix the expected request.
        APIClient.sharedClient = new RestAdapter.Builder()
                .setEndpoint("http://127.0.0.1:" + server.getAddress().getPort() + apiPath())
                .build().create(APIClient.Routes.class);
        Preferences.setAuthToken("auth");
        Preferences.setRegistrationToken("reg");
    }

    @After
    public void stopServer() {
        server.stop(0);
        APIClient.sharedClient = null;
    }

    private static String apiPath() {
        return URI.create(APIClient.getApiBasePath()).getPath();
    }

    /** Runs the service, then idles the main looper until Retrofit's callback sets the flag. */
    private void upload(boolean expectedSent) throws InterruptedException {
        Robolectric.setupService(SendToApiRegistrationIdService.class).onHandleIntent(new Intent());
        // Polls up to 200 times at 25 ms, about five seconds in all, and leaves early once the
        // flag matches.
        for (int i = 0; i < 200 && Preferences.getRegistrationIdSent() != expectedSent; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void uploadPostsTokensAndMarksThemSent() throws Exception {
        status = 200;
        upload(true);

        // The body is form-encoded, with platform=0 alongside both stored tokens.
        assertEquals("POST " + apiPath() + "/users/device authentication_token=auth&device_token=reg&platform=0",
                request);
        assertTrue(Preferences.getRegistrationIdSent());
    }

    @Test
    public void failedUploadClearsSentFlag() throws Exception {
        status = 500;
        // The flag starts as true so that only the failure callback can turn it false.
        Preferences.setRegistrationIdSent(true);
        upload(false);

        assertFalse(Preferences.getRegistrationIdSent());
    }
}
