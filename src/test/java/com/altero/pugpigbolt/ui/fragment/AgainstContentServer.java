package com.altero.pugpigbolt.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.io.File;
import java.security.KeyStore;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import contentserver.ContentServer;

/** Base of the screen tests that run against the content server stand-in on the bundle's port. */
public abstract class AgainstContentServer {
    /**
     * There is one server for each test class, created before the class and started by its first
     * test.
     */
    private static ContentServer server;
    private static boolean started;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ContentServer(new File("stubs/contentserver/content"));
        server.trustInThisJvm();
        // Reset for every class, so each class's first test starts and trusts its own server.
        started = false;
    }

    /**
     * Started once the sandbox's TLS provider is in place. HttpsURLConnection keeps the trust it first
     * read (an earlier test class's server), so it is given this server's, through that provider.
     */
    @Before
    public void start() throws Exception {
        if (!started) {
            server.start(443, true);
            // The trust store exists only as a temporary file, removed when the JVM exits.
            File file = File.createTempFile("content-server", ".p12");
            file.deleteOnExit();
            server.writeTrustStore(file, "secret");
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(KeyStore.getInstance(file, "secret".toCharArray()));
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trust.getTrustManagers(), null);
            // This changes the process-wide default for every HttpsURLConnection made afterwards.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        }
        started = true;
    }

    protected static ContentServer server() {
        return server;
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /** Runs the main looper until value gives a non-null result. */
    protected static <T> T await(Supplier<T> value) throws InterruptedException {
        // Tries 300 times, 50 ms apart, plus the idling, which comes to about 15 s before failing.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            // Only null means "keep waiting", so callers turn a false condition into null.
            if (result != null) return result;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
