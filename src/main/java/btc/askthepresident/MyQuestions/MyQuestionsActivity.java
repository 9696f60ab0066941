/*
 * Shows the signed-in user's own questions as a list under a collapsing header that carries their
 * username and profile picture. The user key is read from default shared preferences under "myKey"
 * and picks both users/<key>, for the header, and users/<key>/my_questions, the adapter's source.
 * From each listed entry only its questionId is used: the full question is read from
 * questions/<id>, then the recipient from presidentialAspirants and the answer count from that
 * question's answers child. Answer-count listeners are kept in a LiveListeners object keyed by
 * view holder; a row's listener is dropped when the row is bound again, and all of them go in
 * onDestroy along with the adapter cleanup.
 */
package btc.askthepresident.MyQuestions;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import btc.askthepresident.Aspirants.PresidentialAspirants;
import btc.askthepresident.LiveListeners;
import btc.askthepresident.MainActivity;
import btc.askthepresident.MyQuestionAnswers.MyQuestionAnswer;
import btc.askthepresident.NewPost.AskQuestionActivity;
import btc.askthepresident.NewPost.Question;
import btc.askthepresident.R;
import btc.askthepresident.User.User;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyQuestionsActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    CollapsingToolbarLayout collapsingToolbarLayout;
    TextView askQuestionTb;

    FirebaseRecyclerAdapter <Question, MyQuestionsViewHolder> firebaseRecyclerAdapter;
    List<MyQuestion> myQuestionList;

    ImageView profile_pic;
    DatabaseReference dbRef;
    /**
     * Shared by every row: each row's callback writes it and reads it back within the same step,
     * so it only ever holds the date parsed last.
     */
    Date date;
    /**
     * Holds the continuous answer-count listeners per view holder, so populateViewHolder and
     * onDestroy can detach them.
     */
    LiveListeners listeners = new LiveListeners();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_questions);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("My Questions");
        askQuestionTb = (TextView) findViewById(R.id.ask_question_tb);
        askQuestionTb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AskQuestionActivity.class);
                startActivity(intent);
            }
        });
        // Cleared until the user record loads below, so no placeholder title shows in the header
        // meanwhile.
        collapsingToolbarLayout.setTitle("");

        profile_pic = (ImageView) findViewById(R.id.profile_pic);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        // With both flags set, the adapter's last item is drawn at the top, so entries later in
        // my_questions order appear first.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(null);

        myQuestionList = new ArrayList<>();

        dbRef = FirebaseDatabase.getInstance().getReference();

        // A missing preference gives the empty string as key. This is a single read, so later
        // changes to the username or picture are not shown until the activity is created again.
        dbRef.child("users").child(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("myKey","")).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User user = dataSnapshot.getValue(User.class);
                        collapsingToolbarLayout.setTitle(user.getUsername());
                        // With no picture stored, the bundled default image is shown; the error
                        // drawable also covers a stored picture that fails to load.
                        if(user.getProfilePic() == null){
                            Picasso.with(getApplicationContext()).load(R.drawable.user_default).error(R.drawable.user_default).into(profile_pic);
                        }else{
                            Picasso.with(getApplicationContext()).load(user.getProfilePic()).error(R.drawable.user_default).into(profile_pic);
                        }

                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });


        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Same preference key as the header lookup, so the header and the list come from one user
        // node.
        final String myPhoneKey = mPrefs.getString("myKey","");
        // Each child of users/<key>/my_questions is turned into a Question and bound into a holder
        // inflated from my_questions_recyclerview; the adapter keeps listening to that node until
        // cleanup in onDestroy.
        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Question, MyQuestionsViewHolder>(
                Question.class, R.layout.my_questions_recyclerview, MyQuestionsViewHolder.class, dbRef.child("users").child(myPhoneKey).child("my_questions")
        ){
            @Override
            protected void populateViewHolder(final MyQuestionsViewHolder viewHolder, final Question model, int position) {
                // Rows are recycled, so every view touched here is set on both branches to avoid
                // showing data left over from an earlier row, and its live count goes.
                listeners.remove(viewHolder);
                // The entry under my_questions is used only for its id; text, picture, date and
                // recipient come from questions/<id>, read once, so later edits show only after
                // the row is bound again.
                dbRef.child("questions").child(model.getQuestionId()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        final Question question = dataSnapshot.getValue(Question.class);
                        try {
                            // Dates are stored as text like "05/03/2017 14:20:09" in UK day-first
                            // order. A parse failure sets no time.
                            date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.UK).parse(question.getQuestionDate());//contains actual date
                            // RelativeTimeTextView shows this timestamp as time elapsed from now,
                            // e.g. a question parsed as 14:20:09 shows as five minutes ago at
                            // 14:25.
                            viewHolder.questionDate.setReferenceTime(date.getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        viewHolder.questionText.setText(question.getQuestionText());
                        viewHolder.vwQuestions.setVisibility(View.VISIBLE);
                        if(question.getQuestionPic() != null) {
                            // Only the picture URL is loaded here, with no error drawable, so a
                            // failed load leaves the view as Picasso leaves it.
                            Picasso.with(getApplicationContext()).load(question.getQuestionPic()).into(viewHolder.questionImg);
                        }else{
                            // Clearing the drawable keeps a recycled row from showing an earlier
                            // question's picture.
                            viewHolder.questionImg.setImageDrawable(null);
                        }
                        if(question.getRecipientCode() != null) {
                            // The aspirant is read once by the code stored on the question; the
                            // reply arrives asynchronously and writes into whichever row this
                            // holder shows at that moment.
                            dbRef.child("presidentialAspirants").child(question.getRecipientCode()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    PresidentialAspirants aspirant = dataSnapshot.getValue(PresidentialAspirants.class);
                                    // The recipient is shown by its Twitter account, looked up
                                    // through recipientCode; a code that names no aspirant
                                    // leaves the line empty.
                                    viewHolder.questionRespondent.setText(aspirant != null ? "Asked "+aspirant.getTwitterAccount() : null);
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }else{
                            // No recipient code means no recipient line, also clearing text left
                            // from a recycled row.
                            viewHolder.questionRespondent.setText(null);
                        }
                        //set the on click listeners
                        viewHolder.imgComment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(v.getContext(), MyQuestionAnswer.class);
                                intent.putExtra("questionId", question.getQuestionId());
                                startActivity(intent);
                            }
                        });
                        viewHolder.numberOfComments.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(v.getContext(), MyQuestionAnswer.class);
                                intent.putExtra("questionId", question.getQuestionId());
                                startActivity(intent);
                            }
                        });

                        //count the answers for the current question
                        dbRef.child("questions").child(question.getQuestionId()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(!dataSnapshot.hasChild("answers")){
                                    // Without an answers child no listener is added, so answers
                                    // posted later are not counted until the row is bound again.
                                    viewHolder.numberOfComments.setText("0 answers");
                                }else{
                                    // This is a continuous listener, so the count stays current
                                    // until the row is bound again.
                                    listeners.add(viewHolder, dbRef.child("questions").child(question.getQuestionId()).child("answers"), new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // The count is the number of direct children of
                                            // answers, e.g. three answer entries give "3 Answers".
                                            long count = dataSnapshot.getChildrenCount();
                                            viewHolder.imgComment.setVisibility(View.VISIBLE);
                                            viewHolder.numberOfComments.setText(count+" Answers");
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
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
            }

        };

        // Set the firebase adapter to the recyclerView
        recyclerView.setAdapter(firebaseRecyclerAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the adapter listening to my_questions; the answer-count listeners are separate and
        // detached on the next line.
        firebaseRecyclerAdapter.cleanup();
        listeners.removeAll();
    }

    @Override
    public void onBackPressed() {
        // Back always starts MainActivity and closes this screen, rather than returning to
        // whatever screen opened it.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes this activity, returning to the screen below it in the task.
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        // Returns true for every item, reporting it as handled even when it is not the home
        // button.
        return true;
    }
}
