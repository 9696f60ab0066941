/*
 * onCreate starts a background task that signs a twitter4j client with TwitterConfig's four OAuth
 * values and fetches the user timeline. Back on the main thread, the task appends the statuses to
 * statusList, the list the adapter was built on.
 */
package btc.askthepresident;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Shows, through TwitterAdapter, the timeline of the account that TwitterConfig signs for.
 */
public class TweetsActivity extends AppCompatActivity {

    /**
     * Here Status is twitter4j's; inside TimelineTask the bare name would mean AsyncTask.Status,
     * which is why the task spells out twitter4j.Status.
     */
    List<Status> statusList = new ArrayList<>();
    TwitterAdapter twitterAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tweets);
        getSupportActionBar().setTitle("Tweets");
        RecyclerView rcv = (RecyclerView) findViewById(R.id.rcvTweets);
        rcv.setLayoutManager(new LinearLayoutManager(this));
        twitterAdapter = new TwitterAdapter(statusList, this);
        rcv.setAdapter(twitterAdapter);
        new TimelineTask().execute();
    }

    private class TimelineTask extends AsyncTask<Void, Void, List<twitter4j.Status>> {
        @Override
        protected List<twitter4j.Status> doInBackground(Void... params) {
            TwitterConfig config = new TwitterConfig();
            ConfigurationBuilder cb = new ConfigurationBuilder();
            cb.setOAuthConsumerKey(config.consumerKey)
                    .setOAuthConsumerSecret(config.consumerSecret)
                    .setOAuthAccessToken(config.accessToken)
                    .setOAuthAccessTokenSecret(config.accessSecret);
            try {
                // getUserTimeline with no argument returns the timeline of the account the access
                // token belongs to.
                return new TwitterFactory(cb.build()).getInstance().getUserTimeline();
            } catch (TwitterException e) {
                Log.d("TWITTER_ERROR", e.toString());
                // Returning an empty list on failure lets onPostExecute run as usual and leave the
                // list blank instead of crashing.
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<twitter4j.Status> statuses) {
            // This runs on the main thread, so the adapter's list may be changed here. The list is
            // appended to rather than replaced, because the adapter holds this very list.
            statusList.addAll(statuses);
            twitterAdapter.notifyDataSetChanged();
        }
    }
}
