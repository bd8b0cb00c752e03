// Stand-in for the publisher's content server (feeds, editions and their assets, stories, the web timeline page,
// config updates), which can't be had here: serves a folder of files over loopback through OkHttp's MockWebServer.
package contentserver;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import okhttp3.internal.http.DatesKt;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers GET requests with the file at the request's path under the root folder (a path ending in / serves its
 * index.html). Each response carries an ETag and a Last-Modified date; a request whose If-None-Match or
 * If-Modified-Since matches gets 304. A file "name.headers" beside "name" adds its "Key: value" lines to the
 * response (for example x-pugpig-edition and x-pugpig-page for a story page). A missing file is a 404. The search
 * page, bolt_search.html?q=..., lists the stories of the feeds (every feed.json) whose title holds the query. A file
 * "name@item" answers in place of "name" when the request's x-pugpig-user-timeline-set names that item.
 */
public final class ContentServer extends Dispatcher {
    private final File root;
    private final MockWebServer server = new MockWebServer();
    private HeldCertificate certificate;
    private volatile long delayMillis;
    private volatile int failStatus;

    public ContentServer(File root) {
        this.root = root;
        server.setDispatcher(this);
    }

    /** Starts on loopback at the port (0 for any); with https, a certificate for localhost is made and used. */
    public ContentServer start(int port, boolean https) throws IOException {
        if (https) {
            HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                    .heldCertificate(certificate()).build();
            server.useHttps(serverCertificates.sslSocketFactory(), false);
        }
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return this;
    }

    /** The domain to give the app as its live domain: host and port. */
    public String domain() {
        return "localhost:" + server.getPort();
    }

    public MockWebServer server() {
        return server;
    }

    /** Holds every answer back for this long: a late network. */
    public void setDelay(long millis) {
        delayMillis = millis;
    }

    /** Answers every request with this status (0 serves the files again): a failing server. */
    public void setFailStatus(int status) {
        failStatus = status;
    }

    /** Has this JVM trust the server: a temporary trust store and the javax.net.ssl.trustStore settings for it. */
    public void trustInThisJvm() throws Exception {
        File trustStore = File.createTempFile("content-server", ".p12");
        trustStore.deleteOnExit();
        writeTrustStore(trustStore, "secret");
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** The certificate for localhost that https serves, made on first use. */
    private synchronized HeldCertificate certificate() {
        if (certificate == null) {
            certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost")
                    .addSubjectAlternativeName("127.0.0.1").build();
        }
        return certificate;
    }

    /**
     * Writes a PKCS12 trust store holding the certificate https serves, for javax.net.ssl.trustStore; it may be
     * written before the server starts.
     */
    public void writeTrustStore(File file, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("content-server", certificate().certificate());
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            store.store(out, password.toCharArray());
        }
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        MockResponse response = answer(request);
        if (delayMillis > 0) {
            response.setHeadersDelay(delayMillis, TimeUnit.MILLISECONDS);
        }
        return response;
    }

    private MockResponse answer(RecordedRequest request) {
        if (failStatus != 0) {
            return new MockResponse().setResponseCode(failStatus);
        }
        String path = request.getRequestUrl().encodedPath();
        if (path.endsWith("/")) {
            path += "index.html";
        }
        File file = forTimelineSet(new File(root, path.substring(1)), request.getHeader("x-pugpig-user-timeline-set"));
        try {
            if (path.equals("/bolt_search.html")) {
                return search(request.getRequestUrl().queryParameter("q"));
            }
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
                return new MockResponse().setResponseCode(404);
            }
            byte[] body = Files.readAllBytes(file.toPath());
            String etag = "\"" + hex(MessageDigest.getInstance("SHA-1").digest(body)) + "\"";
            Date modified = new Date(file.lastModified() / 1000 * 1000);
            String lastModified = DatesKt.toHttpDateString(modified);
            MockResponse response = new MockResponse().setHeader("ETag", etag).setHeader("Last-Modified", lastModified)
                    .setHeader("Cache-Control", "no-cache");
            File extra = new File(file.getPath() + ".headers");
            if (extra.isFile()) {
                for (String line : Files.readAllLines(extra.toPath())) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        response.addHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
            }
            String ifNoneMatch = request.getHeader("If-None-Match");
            String ifModifiedSince = request.getHeader("If-Modified-Since");
            Date since = ifModifiedSince != null ? DatesKt.toHttpDateOrNull(ifModifiedSince) : null;
            if (ifNoneMatch != null ? ifNoneMatch.equals(etag) : since != null && !modified.after(since)) {
                return response.setResponseCode(304);
            }
            return response.setHeader("Content-Type", contentType(file.getName().replaceFirst("@.*", ""))).setBody(new Buffer().write(body));
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    /** A page of links to the stories whose title holds the query (ignoring case), in feed order; none for none. */
    private MockResponse search(String query) throws Exception {
        StringBuilder links = new StringBuilder();
        List<Path> feeds;
        try (Stream<Path> files = Files.walk(root.toPath())) {
            feeds = files.filter(f -> f.getFileName().toString().equals("feed.json")).sorted().collect(Collectors.toList());
        }
        String wanted = query != null ? query.trim().toLowerCase(Locale.ROOT) : "";
        for (Path feed : feeds) {
            JSONArray stories = new JSONObject(new String(Files.readAllBytes(feed), StandardCharsets.UTF_8)).optJSONArray("stories");
            for (int i = 0; !wanted.isEmpty() && stories != null && i < stories.length(); i++) {
                JSONObject story = stories.getJSONObject(i);
                String title = story.optString("title");
                if (!title.toLowerCase(Locale.ROOT).contains(wanted)) continue;
                Path page = root.toPath().relativize(feed.getParent().resolve(story.optString("url")).normalize());
                links.append("<li><a href=\"/").append(page.toString().replace(File.separatorChar, '/')).append("\">")
                        .append(title.replace("&", "&amp;").replace("<", "&lt;")).append("</a></li>\n");
            }
        }
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Search</title></head>\n<body><ul id=\"results\">\n" + links + "</ul></body></html>\n";
        return new MockResponse().setHeader("Content-Type", contentType("bolt_search.html"))
                .setHeader("Cache-Control", "no-cache").setBody(html);
    }

    /**
     * The answer for the timeline-set items the app sends (x-pugpig-user-timeline-set, comma-separated): the file
     * "name@item" beside "name" for the first item that has one, else the file itself.
     */
    private static File forTimelineSet(File file, String items) {
        if (items == null) return file;
        for (String item : items.split(",")) {
            File variant = new File(file.getPath() + "@" + item.trim());
            if (variant.isFile()) return variant;
        }
        return file;
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".css")) return "text/css";
        if (name.endsWith(".js")) return "application/javascript";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        return "application/octet-stream";
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b));
        return s.toString();
    }

    /**
     * Serves a folder until stopped: ContentServer FOLDER [PORT] [http|https] [TRUSTSTORE]. With https the
     * certificate is written to TRUSTSTORE (content-server.p12, password "changeit") for clients to trust.
     */
    public static void main(String[] args) throws Exception {
        boolean https = args.length > 2 && args[2].equals("https");
        ContentServer server = new ContentServer(new File(args.length > 0 ? args[0] : "content"))
                .start(args.length > 1 ? Integer.parseInt(args[1]) : 8080, https);
        System.out.println("Serving " + server.root + " at " + server.domain());
        if (https) {
            File trustStore = new File(args.length > 3 ? args[3] : "content-server.p12");
            server.writeTrustStore(trustStore, "changeit");
            System.out.println("Trust it with -Djavax.net.ssl.trustStore=" + trustStore.getAbsolutePath()
                    + " -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12");
        }
        Thread.currentThread().join();
    }
}
