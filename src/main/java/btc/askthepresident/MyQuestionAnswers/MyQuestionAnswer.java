/*
 * Shows one question with the answers to it, using the id given in the "questionId" intent extra.
 * In onCreate, a one-time read of questions/<id> fills the header, and from its callback three
 * more one-time reads fetch the aspirant, the owner and the answer count. A
 * FirebaseRecyclerAdapter watches questions/<id>/answers and makes one row for each child. Each
 * row reads the full answer once from answers/<answerId>, then attaches live comment and like
 * counters through LiveListeners, keyed by view holder. A like is written to, or removed from,
 * three places under one pushed key. onDestroy detaches the adapter and every row listener still
 * held.
 */
package btc.askthepresident.MyQuestionAnswers;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import btc.askthepresident.Answer.Answer;
import btc.askthepresident.Aspirants.PresidentialAspirants;
import btc.askthepresident.Like.Like;
import btc.askthepresident.LiveListeners;
import btc.askthepresident.NewPost.Question;
import btc.askthepresident.R;
import btc.askthepresident.User.User;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyQuestionAnswer extends AppCompatActivity {

    RelativeTimeTextView questionTime;
    TextView questionOwnerName, questionRespondent, question_text, number_of_comments;
    CircleImageView questionOwnerPic;
    ImageView question_img, imgComment;

    /**
     * Kept as a field so onDestroy can call cleanup on it.
     */
    FirebaseRecyclerAdapter<Answer, MyQuestionAnswerViewHolder> firebaseRecyclerAdapter;

    RecyclerView recyclerView;
    Date date;
    /**
     * The row listeners are keyed by view holder, so one row's counters can be dropped when it is
     * rebound and all of them when the activity ends.
     */
    LiveListeners listeners = new LiveListeners();

    /**
     * The root reference; every path in this activity is built from it with child().
     */
    DatabaseReference dbRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question_answer);
        // The Up arrow enabled here is handled in onOptionsItemSelected through android.R.id.home.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Answers to question");

        questionTime = (RelativeTimeTextView) findViewById(R.id.questionTime);
        question_text = (TextView) findViewById(R.id.question_text);
        questionOwnerName = (TextView) findViewById(R.id.question_owner_name);
        questionOwnerPic = (CircleImageView) findViewById(R.id.question_owner_pic);
        questionRespondent = (TextView) findViewById(R.id.questionRespondent);
        number_of_comments = (TextView) findViewById(R.id.number_of_comments);
        question_img = (ImageView) findViewById(R.id.question_img);
        // Every database path below is built from this id, so the launching intent must supply it.
        final String questionId = getIntent().getStringExtra("questionId");
        imgComment = (ImageView) findViewById(R.id.imgComment);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        dbRef = FirebaseDatabase.getInstance().getReference();

        // The header views are filled in this callback, which runs after onCreate has returned.
        dbRef.child("questions").child(questionId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Question question = dataSnapshot.getValue(Question.class);

                // A fixed locale keeps parsing the same on every device.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.UK);
                try {
                    // The stored date must match "dd/MM/yyyy HH:mm:ss", for example "05/03/2017
                    // 14:20:00". If parsing fails, no time is shown.
                    date = sdf.parse(question.getQuestionDate());
                    // The view shows the time relative to these milliseconds since the epoch, for
                    // example "5 minutes ago".
                    questionTime.setReferenceTime(date.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                question_text.setText(question.getQuestionText());
                // Without a picture the image is cleared, so no earlier drawable remains.
                if (question.getQuestionPic() != null) {
                    Picasso.with(getApplicationContext()).load(question.getQuestionPic()).into(question_img);
                } else {
                    question_img.setImageDrawable(null);
                }

                // The recipient code is the key under presidentialAspirants, and a question with
                // no code leaves the respondent line blank.
                if (question.getRecipientCode() != null) {
                    dbRef.child("presidentialAspirants").child(question.getRecipientCode()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            PresidentialAspirants aspirant = dataSnapshot.getValue(PresidentialAspirants.class);
                            // A code that names no aspirant leaves the line empty.
                            questionRespondent.setText(aspirant != null ? "Asked " + aspirant.getName() : null);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                } else {
                    questionRespondent.setText(null);
                }

                // The owner id is the key under users, used for the name and the round picture.
                dbRef.child("users").child(question.getQuestionOwner()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User user = dataSnapshot.getValue(User.class);
                        // An owner with no record, such as a closed account, leaves the name empty.
                        if (user == null) {
                            return;
                        }
                        questionOwnerName.setText(user.getUsername());
                        if (user.getProfilePic() != null) {
                            // error() puts the default drawable in place if the picture URL fails
                            // to load.
                            Picasso.with(MyQuestionAnswer.this.getApplicationContext()).load(user.getProfilePic()).error(R.drawable.user_default).into(questionOwnerPic);
                        } else {
                            Picasso.with(getApplicationContext()).load(R.drawable.user_default).into(questionOwnerPic);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                // This is read once, so answers added while the screen is open do not change the
                // count shown.
                dbRef.child("questions").child(questionId).child("answers").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        long answers = dataSnapshot.getChildrenCount();
                        // For example, three children give "3 Answers".
                        number_of_comments.setText(String.valueOf(answers) + " Answers");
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

        // The arguments are the model class, the row layout, the holder class and the watched
        // node, in that order. Each child of questions/<id>/answers becomes one row, and the
        // adapter keeps listening, so rows appear and disappear as answers change.
        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Answer, MyQuestionAnswerViewHolder>(Answer.class, R.layout.question_answers_recyclerview,
                MyQuestionAnswerViewHolder.class, dbRef.child("questions").child(questionId).child("answers")) {
            @Override
            protected void populateViewHolder(final MyQuestionAnswerViewHolder viewHolder, final Answer model, int position) {
                // The live counts of the answer this row showed before go with it.
                listeners.remove(viewHolder);
                // The row's answer id is the key for the full record under answers, which supplies
                // the text and the owner shown in the row.
                dbRef.child("answers").child(model.getAnswerId()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Built once per bind and captured by the like click listener below to
                        // stamp new likes.
                        final DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.UK);
                        final Answer answer = dataSnapshot.getValue(Answer.class);
                        viewHolder.question_text.setText(answer.getAnswerText());

                        // This is a persistent listener, kept until the row is bound again.
                        listeners.add(viewHolder, dbRef.child("answers").child(model.getAnswerId()).child("comments"), new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                long children = dataSnapshot.getChildrenCount();
                                viewHolder.comments.setText(String.valueOf(children) + " comments");
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        // Toggles the current user's like on this answer
                        viewHolder.imgLike.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // The like timestamp is taken when the like button is tapped, in
                                // the same date format as question dates.
                                final Date today = Calendar.getInstance().getTime();
                                final String reportDate = df.format(today);
                                // Reads the current user's like record for this answer from
                                // users/<myKey>/answer_likes/<answerId>, where myKey is the user
                                // key kept in the default shared preferences.
                                dbRef.child("users").child(PreferenceManager.getDefaultSharedPreferences(
                                        MyQuestionAnswer.this.getApplicationContext()).getString("myKey", "")).child("answer_likes").child(model.getAnswerId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // Any child means the user already likes this answer, so
                                        // the like is removed from all three places. With none, a
                                        // new like is written to all three.
                                        if (dataSnapshot.getChildrenCount() > 0) {
                                            Picasso.with(MyQuestionAnswer.this.getApplicationContext()).load(R.drawable.like_filled).into(viewHolder.imgLike);
                                            // The snapshot already read still holds the value, so
                                            // getValue on the next line can get the like id after
                                            // this removal starts.
                                            dataSnapshot.getRef().removeValue();
                                            Like like = dataSnapshot.getValue(Like.class);

                                            // The like id found in the user's record is the key of
                                            // the matching entries under answers/<id>/likes and
                                            // answer_likes/<id>.
                                            dbRef.child("answers").child(model.getAnswerId()).child("likes").child(like.getLikeId()).removeValue();
                                            dbRef.child("answer_likes").child(model.getAnswerId()).child(like.getLikeId()).removeValue();
                                            Picasso.with(getApplicationContext()).load(R.drawable.like).into(viewHolder.imgLike);
                                        } else {
                                            Picasso.with(MyQuestionAnswer.this.getApplicationContext()).load(R.drawable.like).into(viewHolder.imgLike);
                                            // push() makes a unique key on the device without a
                                            // round trip, and the same key is used in all three
                                            // places so that a later unlike can find every entry.
                                            final String key = dbRef.child("answers").child(model.getAnswerId()).child("likes").push().getKey();
                                            dbRef.child("answers").child(model.getAnswerId()).child("likes").child(key).setValue(new Like(key));
                                            // Only this copy carries the user key, the timestamp
                                            // and the answer id; the other two hold just the key.
                                            dbRef.child("answer_likes").child(model.getAnswerId()).child(key).setValue(new Like(key,
                                                    PreferenceManager.getDefaultSharedPreferences(v.getContext()).getString("myKey", ""), reportDate, model.getAnswerId()));
                                            dbRef.child("users").child(PreferenceManager.getDefaultSharedPreferences(v.getContext()).getString("myKey", "")).child("answer_likes").child(model.getAnswerId()).setValue(new Like(key));
                                            Picasso.with(MyQuestionAnswer.this.getApplicationContext()).load(R.drawable.like_filled).into(viewHolder.imgLike);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        });

                        // A persistent counter, removed with the row's other listeners; for
                        // example, two children show "2 likes".
                        listeners.add(viewHolder, dbRef.child("answers").child(model.getAnswerId()).child("likes"), new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                long likes = dataSnapshot.getChildrenCount();
                                viewHolder.likes.setText(String.valueOf(likes) + " likes");
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });


                        // The answer's owner gives the row's name and picture, in the same way as
                        // the header's owner lookup.
                        dbRef.child("users").child(answer.getOwnerId()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                User user = dataSnapshot.getValue(User.class);
                                viewHolder.user_name.setText(user.getUsername());
                                if (user.getProfilePic() != null) {
                                    Picasso.with(getApplicationContext()).load(user.getProfilePic()).error(R.drawable.user_default).into(viewHolder.user_pic);
                                } else {
                                    Picasso.with(getApplicationContext()).load(R.drawable.user_default).into(viewHolder.user_pic);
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

            // The adapter calls this to turn each child snapshot into the model passed to
            // populateViewHolder.
            @Override
            protected Answer parseSnapshot(DataSnapshot snapshot) {
                super.parseSnapshot(snapshot);
                Answer answer = snapshot.getValue(Answer.class);
                // getValue gives null for a child with no value, and the check keeps the copy step
                // from running on it.
                if (answer != null) {
                    Answer parsed = snapshot.getValue(Answer.class);
                    answer.setQuestionId(parsed.getQuestionId());
                }
                return answer;
            }
        };

        LinearLayoutManager mLinearLayout = new LinearLayoutManager(getApplicationContext());
        // Reverse layout puts item 0 at the bottom, and with stackFromEnd the rows still fill from
        // the top, so the adapter's last child is shown first.
        mLinearLayout.setReverseLayout(true);
        mLinearLayout.setStackFromEnd(true);
        recyclerView.setLayoutManager(mLinearLayout);
        recyclerView.setAdapter(firebaseRecyclerAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cleanup detaches the adapter's listener on the answers node, and removeAll detaches the
        // row counters, so no callback updates the views after the activity is gone.
        firebaseRecyclerAdapter.cleanup();
        listeners.removeAll();
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen, as the Up button does.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Other menu items are reported as not handled here.
        return false;
    }
}
