/*
 * Covers menu screens other than the feed: reviewing reported questions, the Twitter timeline, and
 * inviting contacts by text message. For the invite test, Contacts is registered as the phone's
 * contacts provider and EverySmsSent records each destination number.
 */
package btc.askthepresident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;

import btc.askthepresident.InviteFriends.InviteFriendsActivity;
import btc.askthepresident.ReportedQuestions.ReportedQuestionsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class OtherScreensTest extends AppTest {

    @Test
    public void suspendingAReportedQuestionTakesItOutOfTheFeed() {
        seedQuestion();
        seed("reported_questions/q1", "questionText", "Will you build roads?", "questionOwner", "asker", "questionId", "q1");
        // q2 comes from a user with no record but must still be listed as row 1.
        seed("reported_questions/q2", "questionText", "From a closed account", "questionOwner", "gone", "questionId", "q2");
        MainActivity main = start();
        ReportedQuestionsActivity reported = fromMenu(main, R.id.action_reported_questions, ReportedQuestionsActivity.class);
        waitFor(() -> text(row(reported, R.id.rcvQuestions, 0), R.id.ownerName).equals("Asker"));
        assertEquals("Will you build roads?", text(row(reported, R.id.rcvQuestions, 0), R.id.questionText));
        assertEquals("From a closed account", text(row(reported, R.id.rcvQuestions, 1), R.id.questionText));

        click(row(reported, R.id.rcvQuestions, 0), R.id.btnSuspend);
        // The negative button leaves visible unset. Only the positive one writes false, after
        // which a new feed collapses q1's row.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(read("questions/q1/visible"));

        click(row(reported, R.id.rcvQuestions, 0), R.id.btnSuspend);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("false", read("questions/q1/visible"));
        MainActivity restarted = start();
        waitFor(() -> row(restarted, R.id.recyclerView, 0).getLayoutParams().height == 0);
    }

    @Test
    public void tweetsScreenShowsTheAccountsTimeline() throws Exception {
        // TwitterConfig supplies the four OAuth values. The two statuses posted through this
        // client are what the tweets screen must then list.
        TwitterConfig config = new TwitterConfig();
        Twitter client = new TwitterFactory(new ConfigurationBuilder().setOAuthConsumerKey(config.consumerKey)
                .setOAuthConsumerSecret(config.consumerSecret).setOAuthAccessToken(config.accessToken)
                .setOAuthAccessTokenSecret(config.accessSecret).build()).getInstance();
        client.updateStatus("First tweet");
        client.updateStatus("Second tweet");
        signIn("asker");
        TweetsActivity tweets = fromMenu(start(), R.id.action_tweets, TweetsActivity.class);

        // Newest comes first: the second tweet is at row 0 and the first at row 1. The sender
        // shown is the account name given to TwitterServer.
        waitFor(() -> text(row(tweets, R.id.rcvTweets, 1), R.id.tweet_text).equals("First tweet"));
        assertEquals("Second tweet", text(row(tweets, R.id.rcvTweets, 0), R.id.tweet_text));
        assertEquals("Ask The President", text(row(tweets, R.id.rcvTweets, 0), R.id.tweet_sender_name));
        assertFalse(text(row(tweets, R.id.rcvTweets, 0), R.id.tweet_time).isEmpty());
    }

    @Test
    public void invitesTheCheckedContacts() {
        // Registers Contacts under the contacts authority, so the invite screen's contact query
        // reads its three rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The recorded list is static and outlives earlier tests, so it is emptied first.
        EverySmsSent.to.clear();
        signIn("asker");
        InviteFriendsActivity invite = fromMenu(start(), R.id.action_invite_friends, InviteFriendsActivity.class);
        assertEquals("Baraka", text(row(invite, R.id.rcvContacts, 1), R.id.contactName));
        assertEquals("0711000002", text(row(invite, R.id.rcvContacts, 1), R.id.contactPhoneNumber));

        // Checking rows 0 and 2 must send exactly two messages, to those contacts' numbers in list
        // order.
        click(row(invite, R.id.rcvContacts, 0), R.id.addContact);
        click(row(invite, R.id.rcvContacts, 2), R.id.addContact);
        click(invite.getWindow().getDecorView(), R.id.btnInvite);
        assertEquals(Arrays.asList("0711000001", "0711000003"), EverySmsSent.to);
    }

    /** The phone's contacts: three people with a number each. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Columns come from the caller's projection, and each row fills them in order as name
            // then number. addRow throws unless exactly two columns are asked for. The uri,
            // selection and sort order are ignored, so every query gets the same three rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Akinyi", "0711000001"});
            cursor.addRow(new Object[]{"Baraka", "0711000002"});
            cursor.addRow(new Object[]{"Chebet", "0711000003"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations do nothing: there is no type, inserts return no URI, and
            // deletes and updates report zero rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Keeps the number of every text message sent, where Robolectric keeps only the last. Set for
     * every test in robolectric.properties, since SmsManager's default instance outlives a test.
     */
    @Implements(SmsManager.class)
    public static class EverySmsSent extends ShadowSmsManager {
        static List<String> to = new ArrayList<>();

        @Implementation
        @Override
        protected void sendTextMessage(String destinationAddress, String scAddress, String text,
                                       PendingIntent sentIntent, PendingIntent deliveryIntent) {
            // Only the destination is kept. The text and both pending intents are dropped, so no
            // sent or delivered callback is triggered.
            to.add(destinationAddress);
        }
    }
}
