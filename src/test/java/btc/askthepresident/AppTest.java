/*
 * Base for the app's Robolectric tests. Before each test it drops the database object a previous
 * test used, starts new FcmServer and TwitterServer instances and points the app's traffic at
 * them; after the test it stops both servers. Subclasses write data with seed or seedQuestion,
 * pick a user with signIn, build screens with start, opened or fromMenu, and then inspect rows,
 * menus, dialogs and images through the static helpers. Screen checks go through waitFor, which
 * alternates main-looper idling with short real sleeps. close only accepts activities that setUp
 * built, because their controllers live in a shared map.
 */
package btc.askthepresident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.FcmServer;
import standin.TwitterServer;

/** Runs the app from its start with a fresh database and fresh FCM and Twitter stand-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Root reference of this test's database; seed and read resolve their paths under it.
     */
    protected DatabaseReference db;
    protected SharedPreferences prefs;
    protected FcmServer fcm;
    protected TwitterServer twitter;
    /**
     * Maps each activity built by setUp to its controller, so close can drive that same controller
     * through the rest of its lifecycle.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void freshApp() throws Exception {
        // Sets the static field named instance to null by reflection before getInstance is called.
        // The reference below then comes from whatever getInstance makes when that field is empty,
        // not from the object an earlier test wrote to.
        Field instance = FirebaseDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        db = FirebaseDatabase.getInstance().getReference();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        fcm = new FcmServer();
        twitter = new TwitterServer("Ask The President");
        // twitter4j reads twitter4j.* system properties when it builds a configuration, so its
        // REST calls go to the TwitterServer started above. fcm.url serves the code that reads
        // that property.
        System.setProperty("fcm.url", fcm.url());
        System.setProperty("twitter4j.restBaseURL", twitter.restBaseUrl());
    }

    @After
    public void stopStandIns() {
        fcm.stop();
        twitter.stop();
    }

    /** Writes a node from key, value pairs. */
    protected void seed(String path, String... pairs) {
        // Pairs are read two at a time, key then value. For example ("username", "Asker",
        // "firebaseId", "tokenAsker") gives {username=Asker, firebaseId=tokenAsker}. An odd count
        // fails on the missing value.
        Map<String, Object> node = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            node.put(pairs[i], pairs[i + 1]);
        }
        // updateChildren writes only the listed keys and keeps the node's other children, so
        // seeding a path twice merges the two writes. A null value removes that child.
        db.child(path).updateChildren(node);
        idle();
    }

    /** Two users, an aspirant and a question from the asker to the aspirant, with user "asker" signed in. */
    protected void seedQuestion() {
        seed("users/asker", "username", "Asker", "firebaseId", "tokenAsker");
        seed("users/other", "username", "Other", "firebaseId", "tokenOther");
        seed("presidentialAspirants/A1", "name", "Aspirant One", "code", "A1", "twitterAccount", "@one");
        seed("questions/q1", "questionText", "Will you build roads?", "questionOwner", "asker", "questionDate",
                "05/03/2018 14:20:00", "questionId", "q1", "recipientCode", "A1");
        signIn("asker");
    }

    protected void signIn(String key) {
        // commit writes synchronously, so the user is in place before any activity reads the
        // preferences. A later call with another key replaces the signed-in user.
        prefs.edit().putString("myKey", key).putString("verificationStatus", "true").commit();
    }

    protected Object read(String path) {
        // A one-slot array lets the anonymous listener hand its value back, since a captured local
        // cannot be reassigned.
        final Object[] value = new Object[1];
        db.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The value is set only if the listener ran during this idle. The result is null for an
        // empty path, on cancellation, or when the callback has not come yet; nodes arrive as a
        // Map and leaves as their stored value.
        idle();
        return value[0];
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the main looper, Picasso and background work run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Runs at most 250 rounds, each advancing the looper 100 ms and sleeping 20 ms of real
        // time so other threads can progress. That allows about 5 seconds of sleep and 25 seconds
        // of looper time before giving up.
        for (int i = 0; i < 250 && !holds(condition); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is evaluated once more outside holds, so a condition that still throws
        // fails with its own exception.
        assertTrue(condition.getAsBoolean());
    }

    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException notYet) {
            return false;
        }
    }

    /** How many live listeners the database holds. */
    protected static int liveListeners() throws Exception {
        // Reads the private list named listeners from the current database object. Tests compare
        // its size before and after scrolling or closing screens.
        Field listeners = FirebaseDatabase.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return ((List<?>) listeners.get(FirebaseDatabase.getInstance())).size();
    }

    protected MainActivity start() {
        return setUp(Robolectric.buildActivity(MainActivity.class));
    }

    private <T extends Activity> T setUp(ActivityController<T> controller) {
        // setup takes the activity through create, start and resume until it is visible. The
        // activity then becomes the key that close looks up.
        controllers.put(controller.setup().get(), controller);
        idle();
        return controller.get();
    }

    /** Leaves a screen that start or opened made, as the back key does. */
    protected void close(Activity activity) {
        // An activity that setUp did not build has no entry here and fails with a
        // NullPointerException.
        controllers.get(activity).pause().stop().destroy();
        idle();
    }

    /** Builds the activity that the app asked to start last, which must be of the given class. */
    protected <T extends Activity> T opened(Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // opened only once. If nothing was started, the intent is null and the next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return setUp(Robolectric.buildActivity(screen, intent));
    }

    protected <T extends Activity> T fromMenu(MainActivity main, int item, Class<T> screen) {
        shadowOf(main).clickMenuItem(item);
        return opened(screen);
    }

    /** Scrolls a list through every row up to the position, as a user's fling does. */
    protected static void scrollTo(Activity activity, int list, int position) {
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(list);
        recyclerView.smoothScrollToPosition(position);
        idle();
        waitFor(() -> recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    /** The rows from first to last position that a list lays out now. */
    protected static List<View> shownRows(Activity activity, int list, int first, int last) {
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            // A child that is being removed reports NO_POSITION (-1), which falls outside any
            // range starting at zero or above, so it is skipped.
            int position = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i));
            if (position >= first && position <= last) {
                rows.add(recyclerView.getChildAt(i));
            }
        }
        // An empty result fails here, so a caller's loop over the rows can never pass by checking
        // nothing.
        assertTrue(!rows.isEmpty());
        return rows;
    }

    protected static View row(Activity activity, int list, int position) {
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(list);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out. The
        // dereference then throws, which holds treats as not yet.
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The items that the popup menu shown last lists. */
    protected static ListView popupMenu() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content view is either the list itself or a container whose first child is
        // the list.
        return (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** The colour at the middle of the picture that an image view shows. */
    protected static int colour(View image) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        // Only the centre pixel is sampled, so the icon's edges do not affect colour checks; the
        // drawable must be a BitmapDrawable.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }
}
