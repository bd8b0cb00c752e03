package com.altero.pugpig.net.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.util.Dictionary;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PugpigAuthorisationTest {
    @Test
    public void refusedSignInReportsTheServerMessageAndLeavesTheUserSignedOut() throws Exception {
        Application.init(RuntimeEnvironment.getApplication());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sign_in", exchange -> {
            byte[] body = "<error status=\"InvalidCredentials\" message=\"Wrong password\"/>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(401, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            PugpigAuthorisation auth = new PugpigAuthorisation("Test", base + "/sign_in?%s", null,
                    base + "/verify?token=%s", base + "/credentials?token=%s&product=%s", true);
            Dictionary subscriberData = new Dictionary();
            subscriberData.setObject("reader@example.com", "email");
            AuthError[] result = new AuthError[1];
            auth.loginWithSubscriberData(subscriberData, error -> result[0] = error);

            for (int i = 0; i < 500 && result[0] == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(-7, result[0].code());
            assertEquals("Wrong password", result[0].customMessage());
            assertFalse(auth.hasLoggedIn());
        } finally {
            server.stop(0);
        }
    }
}
