// Stand-in for FCM's HTTP send endpoint (POST /fcm/send), which can't be reached from here: it
// takes each message as FCM would and records, per token, the notifications it was sent. The app
// reaches it through the "fcm.url" system property, set to url().
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FcmServer extends LoopbackServer {
    private final Map<String, List<String>> received = new HashMap<>();

    public FcmServer() throws IOException {
        super();
    }

    public String url() {
        return baseUrl() + "fcm/send";
    }

    @Override
    protected String handle(HttpExchange exchange, String body) throws Exception {
        if (!exchange.getRequestURI().getPath().equals("/fcm/send")) {
            return null;
        }
        // Firebase answers 401 to a missing key; in this stub the exception becomes a 400.
        if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
            throw new IllegalArgumentException("No server key");
        }
        JSONObject message = new JSONObject(body);
        JSONObject notification = message.getJSONObject("notification");
        received.computeIfAbsent(message.getString("to"), token -> new ArrayList<>()).add(notification.getString("title") + ": " + notification.getString("body"));
        return "{\"success\":1,\"failure\":0}";
    }

    /** "title: body" of each notification the token was sent, oldest first. */
    public synchronized List<String> received(String token) {
        return received.containsKey(token) ? new ArrayList<>(received.get(token)) : new ArrayList<String>();
    }
}
