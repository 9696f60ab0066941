/*
 * Builds one legacy FCM request per device token and posts it with HttpURLConnection. All the
 * requests run on a single background thread that sendNotification starts. Each request is posted
 * and its status read before the next one begins, so the sends run one after another.
 */
package btc.askthepresident.FirebaseNotificationSender;

import android.util.Log;

import btc.askthepresident.FirebaseTokens.FirebaseTokens;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Sends one FCM notification per token, off the main thread: the question owner's token gets
 * toOwner, every other token toOthers, and the sender's own token nothing. The send URL is the
 * "fcm.url" system property, FCM's own when it is unset.
 */
public class FirebaseNotificationSender {

    /**
     * Sent after the "key=" prefix in the Authorization header of every request.
     */
    public String serverKey = "YOUR_FCM_SERVER_KEY";
    public String sendUrl = System.getProperty("fcm.url", "https://fcm.googleapis.com/fcm/send");

    public void sendNotification(final List<FirebaseTokens> tokens, final String toOwner, final String toOthers, final String title) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (FirebaseTokens token : tokens) {
                    if (!token.isMyToken()) {
                        send(token.getFirebaseToken(), token.getOwnerToken() != null ? toOwner : toOthers, title);
                    }
                }
            }
        }).start();
    }

    /**
     * Failures are caught and logged here, so one bad token or network error does not stop the
     * loop over the remaining tokens.
     */
    private void send(String token, String body, String title) {
        try {
            JSONObject notification = new JSONObject();
            notification.put("title", title);
            notification.put("body", body);
            JSONObject message = new JSONObject();
            // The posted body has the form {"to": token, "notification": {"title": title, "body":
            // body}}.
            message.put("to", token);
            message.put("notification", notification);

            HttpURLConnection connection = (HttpURLConnection) new URL(sendUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "key=" + serverKey);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(message.toString().getBytes("UTF-8"));
            out.close();
            // getResponseCode waits for the server's reply, but the status is only logged, so the
            // caller never learns that a token was rejected.
            Log.d("FCM_RESPONSE", String.valueOf(connection.getResponseCode()));
            connection.disconnect();
        } catch (IOException | JSONException e) {
            Log.d("FCM_ERROR", e.toString());
        }
    }
}
