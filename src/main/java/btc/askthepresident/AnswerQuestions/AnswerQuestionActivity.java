/*
 * Lets a user answer one question, whose id comes from the launching intent's "questionId" extra.
 * On start it reads the question and its asker from Firebase and shows the text, the optional
 * picture and the asker's name and picture. When the button is pressed and the answer is not
 * blank, it writes the answer under "answers" and links its key under the question and under the
 * current user, whose id is the "myKey" default shared preference. Once the user link is saved, a
 * chain of single reads finds the user's name, sends a push notification to users with a Firebase
 * id, and starts the inner task that tweets for the aspirant the question was addressed to. The
 * myName field carries the name between these callbacks, and the activity finishes once the
 * notification step has run.
 */
package btc.askthepresident.AnswerQuestions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import btc.askthepresident.Answer.Answer;
import btc.askthepresident.Aspirants.PresidentialAspirants;
import btc.askthepresident.FirebaseNotificationSender.FirebaseNotificationSender;
import btc.askthepresident.FirebaseTokens.FirebaseTokens;
import btc.askthepresident.NewPost.Question;
import btc.askthepresident.R;
import btc.askthepresident.User.User;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.IllegalFormatConversionException;
import java.util.List;
import java.util.Locale;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class AnswerQuestionActivity extends AppCompatActivity {

    FloatingActionButton fab;
    TextView questionText;
    TextView questionOwnerName;
    CircleImageView questionOwnerPic;
    ImageView questionImg;
    EditText answerText;

    /**
     * Root of the database; every read and write in this class starts from here.
     */
    DatabaseReference dbRef;

    /**
     * Set by the user scans in the submit chain and read when the notification text is built; if
     * no scanned user matches "myKey", the messages start with an empty name.
     */
    String myName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Selects both the question shown and the question the new answer is attached to.
        final String questionId = getIntent().getStringExtra("questionId");

        setContentView(R.layout.activity_answer_question);

        questionImg = (ImageView) findViewById(R.id.questionImg);

        // The up arrow reaches onOptionsItemSelected as android.R.id.home, which closes the
        // activity.
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle("Answer Questions");
        questionText = (TextView) findViewById(R.id.questionText);
        questionOwnerName = (TextView) findViewById(R.id.questionOwnerName);
        questionOwnerPic = (CircleImageView) findViewById(R.id.questionOwnerPic);

        answerText = (EditText) findViewById(R.id.questionAnswer);

        dbRef = FirebaseDatabase.getInstance().getReference();
        // Loads the question once, then its owner's user record once. A missing question gives
        // null here and the following calls throw; a missing user leaves the owner's name empty.
        dbRef.child("questions").child(questionId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final  Question question = dataSnapshot.getValue(Question.class);
                // A question picture is optional; without one the image view keeps its layout
                // default.
                if(question.getQuestionPic() != null){
                    Picasso.with(getApplicationContext()).load(question.getQuestionPic()).into(questionImg);
                }
                questionText.setText(question.getQuestionText());
                dbRef.child("users").child(question.getQuestionOwner()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User user = dataSnapshot.getValue(User.class);
                        if(user == null){
                            return;
                        }
                        // The name is set before the picture so it still shows if the picture load
                        // fails.
                        questionOwnerName.setText(user.getUsername());
                        if(user.getProfilePic() != null){
                            // Falls back to the bundled default image when the profile picture URL
                            // cannot be loaded.
                            Picasso.with(getApplicationContext()).load(user.getProfilePic()).error(R.drawable.user_default).into(questionOwnerPic);
                        }else{
                            Picasso.with(getApplicationContext()).load(R.drawable.user_default).error(R.drawable.user_default).into(questionOwnerPic);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Blank or whitespace-only text stops here, with an error shown on the field.
                if(validateFields()){
                    // Blocks a second tap from pushing a second answer while the writes and reads
                    // run; nothing in this class turns the button back on.
                    fab.setEnabled(false);
                    // Produces day/month/four-digit year and 24-hour time to the second, with a
                    // fixed UK locale so the digits and layout do not follow the device language.
                    DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.UK);
                    Date today = Calendar.getInstance().getTime();
                    String reportDate = df.format(today);
                    // push() makes a unique key on the device, so the same key can be used for the
                    // full answer and for both link entries below before any write completes.
                    final String key = dbRef.child("answers").push().getKey();
                    // The full answer record: author id, question id, its own key, text and
                    // timestamp. An unset "myKey" gives an empty author id.
                    dbRef.child("answers").child(key).setValue(
                            new Answer(PreferenceManager.getDefaultSharedPreferences(v.getContext()).getString("myKey",""),
                                    questionId,
                                    key,
                                    answerText.getText().toString(),
                                    reportDate)
                    );
                    // The question and the user store only key-only Answer links, so the answer
                    // text lives in one place.
                    dbRef.child("questions").child(questionId).child("answers").child(key).setValue(new Answer(key));
                    // Only this write's success starts the notification chain; the two writes
                    // above are not waited on.
                    dbRef.child("users").child(PreferenceManager.getDefaultSharedPreferences(v.getContext()).getString("myKey","")).child("answers").child(key).setValue(new Answer(key)).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // A single-shot read, so one answer runs the notify-and-tweet chain
                            // once, whatever changes under users later.
                            dbRef.child("users").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    try{
                                        // Scans every user to find the current user's name for the
                                        // messages below.
                                        for (DataSnapshot ds:dataSnapshot.getChildren()){
                                            // User keys are unique, so at most one child matches
                                            // and myName is set at most once in this loop.
                                            if(PreferenceManager.getDefaultSharedPreferences(v.getContext()).getString("myKey","").equals(ds.getKey())){
                                                User user = ds.getValue(User.class);
                                                myName = user.getUsername();
                                            }
                                        }
                                    }catch(IllegalFormatConversionException ef){
                                        ef.printStackTrace();
                                    }

                                    // Re-reads the question to get its owner and recipient code
                                    // for the notification and the tweet.
                                    dbRef.child("questions").child(questionId).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            final Question question = dataSnapshot.getValue(Question.class);
                                            // A second full read of users, this time to gather the
                                            // notification targets.
                                            dbRef.child("users").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    List<FirebaseTokens> fbTokens = new ArrayList<>();
                                                    // Builds the notification targets from every user
                                                    // that has a Firebase id. The current user gets the
                                                    // (id, true) form and the question owner the (id,
                                                    // "true", false) form. Everyone else gets (id,
                                                    // false), which lets the sender pick between the
                                                    // owner and other messages.
                                                    for(DataSnapshot ds: dataSnapshot.getChildren()){
                                                        Log.d("snapshotvalue", ds.toString());
                                                        try{
                                                            User user = ds.getValue(User.class);
                                                            if(user.getFirebaseId() != null) {

                                                                if (PreferenceManager.getDefaultSharedPreferences(v.getContext()).getString("myKey", "").equals(ds.getKey())) {
                                                                    if (user.getFirebaseId() != null) {
                                                                        fbTokens.add(new FirebaseTokens(user.getFirebaseId(), true));

                                                                        // Sets myName again from this scan, so the name is
                                                                        // found here even if the earlier scan missed it, as
                                                                        // long as this user has a Firebase id.
                                                                        myName = user.getUsername();
                                                                    }
                                                                } else if (question.getQuestionOwner().equals(ds.getKey())) {
                                                                    if (user.getFirebaseId() != null) {
                                                                        fbTokens.add(new FirebaseTokens(user.getFirebaseId(), "true", false));
                                                                    }
                                                                } else {
                                                                    fbTokens.add(new FirebaseTokens(user.getFirebaseId(), false));

                                                                }
                                                            }
                                                        }catch(IllegalFormatConversionException ef){
                                                            ef.printStackTrace();
                                                        }
                                                    }
                                                    // With no user holding a Firebase id, no
                                                    // notification is sent, but the tweet step below
                                                    // still runs.
                                                    if(fbTokens.size() != 0) {
                                                        String messageToOwner = myName + " answered your question on Ask The President App";
                                                        String messageToOthers = myName + " answered a question on Ask The President App";
                                                        String title = "Ask The President";
                                                        FirebaseNotificationSender firebaseNotificationSender = new FirebaseNotificationSender();
                                                        firebaseNotificationSender.sendNotification(fbTokens, messageToOwner, messageToOthers, title);
                                                    }
                                                    // The question's recipient code is the key of the
                                                    // aspirant under "presidentialAspirants".
                                                    dbRef.child("presidentialAspirants").child(question.getRecipientCode()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            PresidentialAspirants presidentialAspirants = dataSnapshot.getValue(PresidentialAspirants.class);
                                                            // A code that names no aspirant has no one to tweet for.
                                                            if (presidentialAspirants == null) {
                                                                return;
                                                            }
                                                            String name = presidentialAspirants.getName();
                                                            // With a name of, say, "Jane Doe" this gives "Jane
                                                            // Doe answered a question on Ask The President app
                                                            // ^ATP".
                                                            String message = name + " answered a question on Ask The President app ^ATP";

                                                            new TweetTask(message).execute();
                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {

                                                        }
                                                    });
                                                    // Runs as soon as the aspirant read is started, so
                                                    // the tweet is sent after the screen has begun
                                                    // closing.
                                                    finish();
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });
                                                              }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                    });
                }
            }
        });
    }


    /**
     * Returns false and focuses the answer field when its trimmed text is empty; otherwise returns
     * true and leaves the field as it is.
     */
    boolean validateFields(){
        boolean valid = true;
        if(answerText.getText().toString().trim().isEmpty()){
            valid = false;
            answerText.setError("Write something ...");
            answerText.requestFocus();
        }
        return valid;
    }

    /**
     * Closes the screen without asking, dropping any unsent answer text.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Returns true for every item, including ones that are not handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:{
                finish();
                break;
            }
            default:{
                break;
            }
        }
        return true;
    }

    /**
     * Posts one status to Twitter through twitter4j on a background thread. With the one-argument
     * constructor, imageUrl stays null, so the status is text only and context is never needed.
     */
    private class TweetTask extends AsyncTask<String, Void, String> {
        String tweet, account;
        Context context;
        String imageUrl;


        public TweetTask(String tweet) {
            this.tweet = tweet;
        }

        public TweetTask(String tweet, String account, Context context) {
            this.tweet = tweet;
            this.account = account;
            this.context = context;
        }

        public TweetTask(String tweet, String account, Context context, String imageUrl) {
            this.tweet = tweet;
            this.account = account;
            this.context = context;
            this.imageUrl = imageUrl;
        }

        @Override
        protected String doInBackground(String... params) {


            // Allows every operation on the current thread, including network calls, before the
            // Twitter request is made.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
            {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                // OAuth credentials of the account the status is posted from, passed to the
                // configuration builder below.
                String accessToken = "YOUR_TWITTER_ACCESS_TOKEN";
                String accessSecret = "YOUR_TWITTER_ACCESS_SECRET";
                String consumerKey = "YOUR_TWITTER_CONSUMER_KEY";
                String consumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";

                ConfigurationBuilder cb = new ConfigurationBuilder();
                cb.setDebugEnabled(true)
                        .setOAuthConsumerKey(consumerKey)
                        .setOAuthConsumerSecret(consumerSecret)
                        .setOAuthAccessToken(accessToken)
                        .setOAuthAccessTokenSecret(accessSecret);

                TwitterFactory twitterFactory = new TwitterFactory(cb.build());
                Twitter twitter = twitterFactory.getInstance();

                // Failures are only logged; the task returns "Executed" whether or not the status
                // was posted.
                try {
                    StatusUpdate status = new StatusUpdate(tweet);
                    // With an image URL, the picture is downloaded, saved as a PNG file in the
                    // cache and attached as media.
                    if(imageUrl != null){
                        status.setMedia(getFile(getBitmapFromURL(imageUrl)));
                    }
                    twitter.updateStatus(status);
                } catch (TwitterException e){
                    e.printStackTrace();
                    Log.d("TWITTER_ERROR", e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return "Executed";
        }

        /**
         * Writes the bitmap as PNG to a fixed file in the cache directory, so each call overwrites
         * the previous file. It needs a non-null context and a non-null bitmap.
         */
        public File getFile(Bitmap bitmap) throws IOException
        {
            File f = new File(context.getCacheDir(), "profilepic.png");
            f.createNewFile();

//Convert bitmap to byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
            byte[] bitmapdata = bos.toByteArray();

//write the bytes in file
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
            return f;
        }

        /**
         * Returns null on any IOException; BitmapFactory.decodeStream also gives null when the
         * bytes are not an image.
         */
        public Bitmap getBitmapFromURL(String src) {
            try {
                URL url = new URL(src);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                return BitmapFactory.decodeStream(input);
            } catch (IOException e) {

                return null;
            }
        }


    }
}
