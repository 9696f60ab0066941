// Stand-in for the Twitter REST API, which can't be reached from here: statuses/update.json posts
// a status for the account whose access token signed the request, and statuses/user_timeline.json
// serves that account's statuses back, newest first. twitter4j reaches it through its own
// "twitter4j.restBaseURL" system property, set to restBaseUrl().
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer extends LoopbackServer {
    private static final Pattern ACCESS_TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");
    private final String accountName;
    private final Map<String, List<JSONObject>> timelines = new HashMap<>();
    private long lastId;

    /** One account per access token, each shown under accountName. */
    public TwitterServer(String accountName) throws IOException {
        super();
        this.accountName = accountName;
    }

    public String restBaseUrl() {
        return baseUrl() + "1.1/";
    }

    @Override
    protected String handle(HttpExchange exchange, String body) throws Exception {
        // Only the token is read; the signature goes unchecked, though Twitter rejects bad
        // signatures.
        Matcher token = ACCESS_TOKEN.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        if (!token.find()) {
            throw new IllegalArgumentException("Not signed");
        }
        List<JSONObject> timeline = timelines.computeIfAbsent(token.group(1), account -> new ArrayList<>());
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/1.1/statuses/update.json")) {
            SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            JSONObject user = new JSONObject().put("id", 1).put("name", accountName)
                    .put("screen_name", token.group(1)).put("created_at", format.format(new Date(0)));
            JSONObject status = new JSONObject().put("id", ++lastId).put("text", form(body).get("status"))
                    .put("created_at", format.format(new Date())).put("user", user);
            timeline.add(0, status);
            return status.toString();
        }
        if (path.equals("/1.1/statuses/user_timeline.json")) {
            // Returns every status and ignores count, whereas Twitter returns 20 by default.
            return new JSONArray(timeline).toString();
        }
        return null;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            fields.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        return fields;
    }

    /** The texts of the statuses posted for the access token, newest first. */
    public synchronized List<String> statuses(String accessToken) {
        List<String> texts = new ArrayList<>();
        if (timelines.containsKey(accessToken)) {
            for (JSONObject status : timelines.get(accessToken)) {
                texts.add(status.optString("text"));
            }
        }
        return texts;
    }
}
