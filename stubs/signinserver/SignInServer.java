// Stand-in for the publisher's sign-in server (not to be had): an HTTP server on loopback (OkHttp's MockWebServer)
// that answers the sign-in protocol of the app's Pugpig providers from what is sent to it and an accounts file.
// Endpoints under any path: sign_in (form data in the POST body, or the query), verify_subscription?token=,
// renew_token?token=, sign_out?token=. Answers are the protocol's XML: <token>, <subscription state message>
// with <userinfo><category scheme term/>, or <error status message/> with an HTTP error code.
//
// Accounts file (JSON): {"accounts": [{"credentials": {"email": "...", "password": "..."}, "state": "active",
//   "message": "...", "userinfo": {"scheme": "term"}}]}. A sign-in matches an account when the sent fields equal its
// credentials exactly; a voucher is an account whose credentials are its code. Tokens are made per sign-in and live
// as long as the server.
package signinserver;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInServer implements AutoCloseable {
    private static final class Account {
        final Map<String, String> credentials = new HashMap<>();
        final Map<String, String> userInfo = new HashMap<>();
        String state;
        String message;
    }

    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final MockWebServer server = new MockWebServer();

    public SignInServer(File accountsFile) throws IOException, JSONException {
        JSONArray list = new JSONObject(new String(Files.readAllBytes(accountsFile.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            Account account = new Account();
            copy(entry.getJSONObject("credentials"), account.credentials);
            copy(entry.optJSONObject("userinfo"), account.userInfo);
            account.state = entry.optString("state", "inactive");
            account.message = entry.optString("message", "");
            accounts.add(account);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    private static void copy(JSONObject from, Map<String, String> to) {
        if (from == null) return;
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.optString(key));
        }
    }

    /** The server's root URL, e.g. http://127.0.0.1:port/ */
    public String url() {
        return server.url("/").toString();
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        List<String> segments = url.pathSegments();
        String method = segments.get(segments.size() - 1);
        switch (method) {
            case "sign_in":
                return signIn(formFields(request));
            case "verify_subscription": {
                Account account = tokens.get(url.queryParameter("token"));
                if (account == null) return error(401, "InvalidToken", "Unknown token");
                return xml(200, "<subscription state=\"" + escape(account.state) + "\" message=\"" + escape(account.message)
                        + "\">" + userInfo(account) + "</subscription>");
            }
            case "renew_token": {
                String token = url.queryParameter("token");
                if (!tokens.containsKey(token)) return error(403, "InvalidToken", "Unknown token");
                return xml(200, "<token>" + escape(token) + "</token>");
            }
            case "sign_out":
                tokens.remove(url.queryParameter("token"));
                return xml(200, "<signed_out/>");
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private MockResponse signIn(Map<String, String> fields) {
        for (Account account : accounts) {
            if (!account.credentials.equals(fields)) continue;
            String token = UUID.randomUUID().toString();
            tokens.put(token, account);
            return xml(200, "<token>" + token + "</token>");
        }
        return error(401, "InvalidCredentials", "Your details were not recognised");
    }

    /** The sign-in fields: the form body of a POST, else the query. */
    private static Map<String, String> formFields(RecordedRequest request) {
        String form = "POST".equals(request.getMethod()) ? request.getBody().readUtf8() : request.getRequestUrl().encodedQuery();
        Map<String, String> fields = new HashMap<>();
        if (form == null) return fields;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String userInfo(Account account) {
        StringBuilder info = new StringBuilder("<userinfo>");
        for (Map.Entry<String, String> entry : account.userInfo.entrySet()) {
            info.append("<category scheme=\"").append(escape(entry.getKey()))
                    .append("\" term=\"").append(escape(entry.getValue())).append("\"/>");
        }
        return info.append("</userinfo>").toString();
    }

    private static MockResponse error(int code, String status, String message) {
        return xml(code, "<error status=\"" + status + "\" message=\"" + escape(message) + "\"/>");
    }

    private static MockResponse xml(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/xml")
                .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
