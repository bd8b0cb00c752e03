// Stand-in for the publisher's sign-in server (not to be had): an HTTP server on loopback (OkHttp's MockWebServer)
// that answers the sign-in protocol of the app's Pugpig providers from what is sent to it and an accounts file.
// Endpoints under any path: sign_in (form data in the POST body, or the query), verify_subscription?token=,
// renew_token?token=, sign_out?token=, and the web sign-in page sign_in_page?redirect_uri= (a form that redirects
// there with a token). Answers are the protocol's XML: <token>, <subscription state message>
// with <userinfo><category scheme term/>, or <error status message/> with an HTTP error code.
//
// Accounts file (JSON): {"accounts": [{"credentials": {"email": "...", "password": "..."}, "state": "active",
//   "message": "...", "userinfo": {"scheme": "term"}}]}. A sign-in matches an account when the sent fields equal its
// credentials exactly; a voucher is an account whose credentials are its code. Tokens are made per sign-in and live
// as long as the server.
//
// Store verification (a POST to verify_subscription with a "receipt" form field, e.g. store/google/verify_subscription):
// the receipt is the app's base64 JSON array of {"r": purchase, "s": signature}; the answer is an active <subscription>
// while it holds a purchase of one of the file's "store_subscriptions" products (purchaseState 0, with a purchase
// token), else an inactive one.
package signinserver;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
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
    private final List<String> storeSubscriptions = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final MockWebServer server = new MockWebServer();

    public SignInServer(File accountsFile) throws IOException, JSONException {
        JSONObject file = new JSONObject(new String(Files.readAllBytes(accountsFile.toPath()), StandardCharsets.UTF_8));
        JSONArray products = file.optJSONArray("store_subscriptions");
        for (int i = 0; products != null && i < products.length(); i++) {
            storeSubscriptions.add(products.getString(i));
        }
        JSONArray list = file.getJSONArray("accounts");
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
            case "sign_in_page":
                return signInPage(request);
            case "verify_subscription": {
                String receipt = formFields(request).get("receipt");
                if (receipt != null) return verifyReceipt(receipt);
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

    /** A store's receipt: subscribed while it holds a purchased subscription product. */
    private MockResponse verifyReceipt(String receipt) {
        JSONArray receipts;
        try {
            receipts = new JSONArray(new String(Base64.getDecoder().decode(receipt), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return error(400, "InvalidReceipt", "Unreadable receipt");
        }
        for (int i = 0; i < receipts.length(); i++) {
            JSONObject purchase = receipts.optJSONObject(i) != null ? receipts.optJSONObject(i).optJSONObject("r") : null;
            if (purchase == null || purchase.optInt("purchaseState", -1) != 0 || purchase.optString("purchaseToken").isEmpty()) continue;
            JSONArray ids = purchase.optJSONArray("productIds");
            List<String> productIds = new ArrayList<>();
            for (int p = 0; ids != null && p < ids.length(); p++) productIds.add(ids.optString(p));
            if (ids == null) productIds.add(purchase.optString("productId"));
            for (String productId : productIds) {
                if (storeSubscriptions.contains(productId)) {
                    return xml(200, "<subscription state=\"active\" message=\"Subscribed through the store\"/>");
                }
            }
        }
        return xml(200, "<subscription state=\"inactive\" message=\"No store subscription\"/>");
    }

    /**
     * The web sign-in page (implicit flow): a GET shows a form of the account fields that posts back here with the
     * query's redirect_uri; a POST that matches an account redirects to redirect_uri with the new token in its "token"
     * parameter, else shows the form again with the error.
     */
    private MockResponse signInPage(RecordedRequest request) {
        Map<String, String> fields = formFields(request);
        String redirect = fields.remove("redirect_uri");
        if (redirect == null) return error(400, "MissingRedirect", "No redirect_uri");
        String message = "";
        if ("POST".equals(request.getMethod())) {
            for (Account account : accounts) {
                if (!account.credentials.equals(fields)) continue;
                String token = UUID.randomUUID().toString();
                tokens.put(token, account);
                return new MockResponse().setResponseCode(302)
                        .setHeader("Location", redirect + (redirect.contains("?") ? "&" : "?") + "token=" + token);
            }
            message = "<p>Your details were not recognised</p>";
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<!DOCTYPE html><html><body>"
                + message + "<form method=\"post\"><input type=\"hidden\" name=\"redirect_uri\" value=\"" + escape(redirect)
                + "\"><input type=\"email\" name=\"email\"><input type=\"password\" name=\"password\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>");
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
