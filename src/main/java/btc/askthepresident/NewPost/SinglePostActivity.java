/*
 * Shows one question and its comments, and lets the signed-in user add comments and toggle likes
 * on the question and on each comment, all stored in Firebase Realtime Database. The question
 * comes from the "questionId" intent extra and the user from the "myKey" preference. Each comment
 * or like is written under several parallel paths that share one push key: a stub in the
 * question's own list, a full record in a top-level table, and an entry in the user's own list.
 * Removal reads the stored like id back from the user's entry to find the other copies. The header
 * and icon state come from chained one-shot reads, while the counts use live listeners held in a
 * LiveListeners object and released in onDestroy together with the adapter's cleanup.
 */
package btc.askthepresident.NewPost;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import btc.askthepresident.Aspirants.PresidentialAspirants;
import btc.askthepresident.FirebaseNotificationSender.FirebaseNotificationSender;
import btc.askthepresident.FirebaseTokens.FirebaseTokens;
import btc.askthepresident.Like.Like;
import btc.askthepresident.LiveListeners;
import btc.askthepresident.R;
import btc.askthepresident.User.User;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.IllegalFormatConversionException;
import java.util.List;
import java.util.Locale;

public class SinglePostActivity extends AppCompatActivity {

    /**
     * Root reference of the database; every path in this activity is built from it with child()
     * calls.
     */
    DatabaseReference dbRef;

     RecyclerView recyclerView;

    /**
     * Replaced in onCreate by the intent extra before any path is built, and used as the node key
     * for the question, its comments and its likes.
     */
    String questionId = "";
    EditText comment;
    ImageButton sendComment;
    /**
     * Header views, filled by the one-shot question read in onCreate; the like image is also the
     * question's like toggle.
     */
    ImageView questionImg;
    CircleImageView userImg;
    ImageView like;
    TextView username;
    TextView numberOfComments;
    TextView questionText;
    TextView numberLikes;
    TextView questionRespondent;

    /**
     * Created at the end of onCreate and released in onDestroy, so onDestroy relies on onCreate
     * having reached that point.
     */
    FirebaseRecyclerAdapter<PostComment, PostCommentViewHolder> recyclerAdapter;
    /**
     * Holds the listeners that stay attached. Each is registered with add(key, ref, listener)
     * under a view or view holder, so it can be dropped later with remove(key) or all at once with
     * removeAll().
     */
    LiveListeners listeners = new LiveListeners();


    /**
     * The order matters here: views are looked up first, then the question id and user key are
     * read, because every click handler and read below depends on them. The header load and the
     * comments adapter are then started, and they run independently of each other.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_post);
        // Assumes the theme supplies an action bar, since getSupportActionBar() returns null
        // otherwise.
        getSupportActionBar().setTitle("Comments");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView)findViewById(R.id. recyclerView);

        questionImg = (ImageView)findViewById(R.id.question_img);
        like = (ImageView)findViewById(R.id. imgLike);
        userImg = (CircleImageView)findViewById(R.id. user_pic);
        username = (TextView) findViewById(R.id.user_name);
        numberOfComments = (TextView) findViewById(R.id.comments);
        numberLikes = (TextView) findViewById(R.id.likes);
        questionText = (TextView) findViewById(R.id.question_text);
        questionRespondent = (TextView) findViewById(R.id.questionRespondent);

        comment = (EditText)findViewById(R.id. commentBox);
        sendComment = (ImageButton)findViewById(R.id. fab);

        questionId = getIntent().getStringExtra("questionId");
        // The signed-in user's key as stored in default shared preferences, or an empty string
        // when nothing is stored. It names the user's node under "users".
        final String myKey = PreferenceManager.getDefaultSharedPreferences(SinglePostActivity.this).getString("myKey", "");
        Log.d("MY_KEY",myKey);

        dbRef = FirebaseDatabase.getInstance().getReference();
        // Each comment and like carries the time of its tap. Format is day/month/year with a
        // 24-hour clock, e.g. "05/03/2024 14:07:09".
        final DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.UK);

        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The timestamp is taken at the moment of the tap, before validation, and is only
                // used when the comment passes.
                final String reportDate = df.format(Calendar.getInstance().getTime());

                // Nothing is written when the box is blank after trimming; validateFields marks
                // the field with an error instead.
                if (validateFields()) {

                    // push() creates a new, time-ordered unique key on the client without a round
                    // trip. The same key is used in all three writes below so that the records can
                    // be joined later.
                    String commentKey = dbRef.child("questions").child(questionId).child("comments").push().getKey();
                    // The question's comments list holds only a PostComment built from the key.
                    // The adapter lists these entries and fetches the full record from
                    // question_comments by commentId.
                    dbRef.child("questions").child(questionId).child("comments").child(commentKey).setValue(new PostComment(commentKey));
                    // The full record: the trimmed text, the key, the author's key and the
                    // formatted date.
                    dbRef.child("question_comments").child(commentKey).setValue(new PostComment(comment.getText().toString().trim(), commentKey,myKey, reportDate));
                    // The three writes are not one transaction. Only this last one is awaited, and
                    // the notification chain starts only once it succeeds.
                    dbRef.child("users").child(myKey).child("question_comments").child(commentKey).setValue(new PostComment(commentKey)).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                            // The question is read again to learn its owner, whose entry is
                            // treated differently when tokens are collected.
                            dbRef.child("questions").child(questionId).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    final Question question = dataSnapshot.getValue(Question.class);
                                     recyclerView.scrollToPosition(0);
                                    /*

                                    // NOTIFICATIONS
                                      Notify the question owner

                                    */

                                    dbRef.child("users").child(question.getQuestionOwner()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                            User user = dataSnapshot.getValue(User.class);
                                            final String token = user.getFirebaseId();


                                            // Reads the whole users node in one snapshot. It is
                                            // scanned twice: first to find the sender, then to
                                            // collect tokens.
                                            dbRef.child("users").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {

                                                    User me = null;

                                                    List<FirebaseTokens> fbTokens = new ArrayList<>();

                                                    // An IllegalFormatConversionException or
                                                    // NullPointerException in either pass ends the scan
                                                    // quietly, keeping whatever tokens were gathered
                                                    // before it.
                                                    try {

                                                        // The first pass only finds the sender's own record,
                                                        // whose username goes into both messages.
                                                        for (DataSnapshot d:dataSnapshot.getChildren()) {

                                                            User user = d.getValue(User.class);

                                                            if (d.getKey().equals(myKey)) {

                                                                me = user;

                                                            }
                                                        }

                                                        // Users without a Firebase id are skipped. The
                                                        // sender, when not the owner, gets flag true; the
                                                        // owner gets the three-argument form ("true",
                                                        // false); anyone else gets false. Example: me=A,
                                                        // owner=B, C has an id, D has none, giving [A(true),
                                                        // B("true",false), C(false)], and D is left out. If
                                                        // the sender is the owner, the owner branch applies.
                                                        for (DataSnapshot d:dataSnapshot.getChildren()) {

                                                            User user = d.getValue(User.class);

                                                            if (user.getFirebaseId() != null) {


                                                            if (PreferenceManager.getDefaultSharedPreferences(v.getContext()).getString("myKey", "").equals(d.getKey()) && !question.getQuestionOwner().equals(d.getKey())) {

                                                                if (user.getFirebaseId() != null) {

                                                                    fbTokens.add(new FirebaseTokens(user.getFirebaseId(),true));

                                                                }

                                                            } else if (question.getQuestionOwner().equals(d.getKey())) {

                                                                if (user.getFirebaseId() != null) {

                                                                    fbTokens.add(new FirebaseTokens(user.getFirebaseId(),"true",false));

                                                                }

                                                            }  else {

                                                                fbTokens.add(new FirebaseTokens(user.getFirebaseId(),false));

                                                            }
                                                            }

                                                        }
                                                    } catch (IllegalFormatConversionException e) {


                                                    } catch (NullPointerException e) {


                                                    }

                                                    // Sending happens only when at least one token was
                                                    // gathered. It relies on the first pass having found
                                                    // the sender, since the sender's username is read
                                                    // here.
                                                    if (fbTokens.size() != 0) {

                                                        String messageToOwner = me.getUsername()+" commented on your question on Ask The President App";
                                                        String messageToOthers = me.getUsername()+" commented on a question on Ask The President App";

                                                        String title = "Ask The President";

                                                        FirebaseNotificationSender s = new FirebaseNotificationSender();

                                                        // The token list, both texts (one worded for the
                                                        // question's owner, one for everyone else) and the
                                                        // title are handed to FirebaseNotificationSender
                                                        // together.
                                                        s.sendNotification(fbTokens,messageToOwner,messageToOthers,title);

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

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });

                        }
                    });


                    // The box is cleared right after the writes are started, without waiting for
                    // any of them to finish.
                    comment.setText("");
                }
            }
        });
        // The like icon toggles the user's like on the question. Whether it is a like or an unlike
        // is decided by reading the user's own entry for this question.
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String reportDate = df.format(Calendar.getInstance().getTime());
                // A fresh key is pushed on every tap, before knowing which way the toggle goes;
                // only the like branch uses it.
                final String likeKey = dbRef.child("questions").child(questionId).child("likes").push().getKey();
                // The user's entry is stored under the question id, not under a like id. This
                // allows at most one like per user per question, and its presence alone means
                // "liked".
                dbRef.child("users").child(myKey).child("question_likes").child(questionId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // An existing entry means the user already liked the question, so this
                        // branch undoes the like.
                        if (dataSnapshot.hasChildren()){

                            Picasso.with(getApplicationContext()).load(R.drawable.like_filled).into(like);

                            // The server copy is deleted first, but the snapshot already in hand
                            // still holds the old data. That is why the like id can still be read
                            // from it on the next lines.
                            dataSnapshot.getRef().removeValue();

                            // Reads the snapshot of the per-question node as a single Like, as the
                            // else branch writes it.
                            Like like1 = dataSnapshot.getValue(Like.class);

                            // The like id saved in the user's entry is the key used in both other
                            // places, so the matching copies are removed by it.
                            dbRef.child("questions").child(questionId).child("likes").child(like1.getLikeId()).removeValue();
                            dbRef.child("question_likes").child(questionId).child(like1.getLikeId()).removeValue();

                            // The icon briefly shows the filled image and then settles on the
                            // empty one once the removal calls are issued.
                            Picasso.with(getApplicationContext()).load(R.drawable.like).into(like);

                        } else {


                            // The empty image stays until the user's entry is written. The filled
                            // image is shown in the success callback below.
                            Picasso.with(getApplicationContext()).load(R.drawable.like).into(like);

                            // As with comments, the question's likes list stores only a Like built
                            // from the key, and the full record goes under question_likes.
                            dbRef.child("questions").child(questionId).child("likes").child(likeKey).setValue(new Like(likeKey));
                            dbRef.child("question_likes").child(questionId).child(likeKey).setValue(new Like(likeKey, myKey, reportDate, questionId));
                            dbRef.child("users").child(myKey).child("question_likes").child(questionId).setValue(new Like(likeKey)).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {

                                    Picasso.with(getApplicationContext()).load(R.drawable.like_filled).into(like);

                                    dbRef.child("questions").child(questionId).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                            Question question = dataSnapshot.getValue(Question.class);

                                            dbRef.child("users").child(question.getQuestionOwner()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {

                                                    User user = dataSnapshot.getValue(User.class);

                                                    final String token = user.getFirebaseId();

                                                    dbRef.child("users").child(myKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                                            User me = dataSnapshot.getValue(User.class);
                                                            final String hisName = me.getFirebaseId();

                                                            FirebaseNotificationSender s = new FirebaseNotificationSender();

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

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


            }
        });
        // One-shot load of the question for the header. The counts and the icon state are wired
        // only inside it, so a missing question leaves the header blank.
        dbRef.child("questions").child(questionId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // hasChildren() is false when the question node is absent or holds no fields, and
                // then nothing below runs.
                if (dataSnapshot.hasChildren()){
                    Question question = dataSnapshot.getValue(Question.class);

                    questionText.setText(question.getQuestionText());

                    // The recipient code is optional. When it is present, the aspirant's name is
                    // shown as "Asked <name>", and only if the aspirant record exists and has a
                    // name.
                    if (question.getRecipientCode() != null) {

                        dbRef.child("presidentialAspirants").child(question.getRecipientCode()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                if (dataSnapshot.hasChildren()) {

                                    PresidentialAspirants aspirants = dataSnapshot.getValue(PresidentialAspirants.class);

                                    if (aspirants.getName() != null) {
                                        questionRespondent.setText("Asked " + aspirants.getName());
                                    }

                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                    }

                    // The question picture is optional. Without one, the image view keeps whatever
                    // the layout gives it.
                    if (question.getQuestionPic() != null){

                        Picasso.with(getApplicationContext()).load(question.getQuestionPic()).into(questionImg);

                    }

                    String questionOwner = question.questionOwner;


                    // Loads the owner's name and picture. A null picture uses the default drawable
                    // directly, and a picture that fails to load falls back to the same drawable
                    // through error().
                    dbRef.child("users").child(questionOwner).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.hasChildren()){
                                User user = dataSnapshot.getValue(User.class);


                                username.setText(user.getUsername());

                                if (user.getProfilePic() != null) {

                                    Picasso.with(getApplicationContext()).load(user.getProfilePic()).fit().error(R.drawable.user_default).into(userImg);

                                }else {

                                    Picasso.with(getApplicationContext()).load(R.drawable.user_default).fit().into(userImg);

                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                    // A live listener, so the count updates as comments are added, until the
                    // activity is destroyed.
                    listeners.add(numberOfComments, dbRef.child("questions").child(questionId).child("comments"), new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Counts the entries in the question's comments list, so 3 entries
                            // show "3 comments". The wording is the same for one ("1 comments").
                            long comments = dataSnapshot.getChildrenCount();
                            numberOfComments.setText(String.valueOf(comments)+" comments");
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    // Keyed by the numberLikes view so that removeAll() in onDestroy detaches it.
                    // It counts the entries under the question's likes list.
                    listeners.add(numberLikes, dbRef.child("questions").child(questionId).child("likes"), new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            long numberOfLikes = dataSnapshot.getChildrenCount();
                            numberLikes.setText(String.valueOf(numberOfLikes)+" likes");
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    // Sets the initial icon from the same per-user entry that the like toggle
                    // reads. It runs once and is not refreshed by later changes.
                    dbRef.child("users").child(myKey).child("question_likes").child(questionId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.hasChildren()){
                                Picasso.with(getApplicationContext()).load(R.drawable.like_filled).into(like);

                            } else{

                                Picasso.with(getApplicationContext()).load(R.drawable.like).into(like);
                            }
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
        // Detaches any adapter before the new one is built and attached at the end of onCreate.
        recyclerView.setAdapter(null);

        // Lists the entries under the question's comments node. Each is read as a PostComment and
        // shown in a comments_recyclerview row through PostCommentViewHolder, and the adapter's
        // own listener keeps the list in step with the node.
        recyclerAdapter = new FirebaseRecyclerAdapter<PostComment, PostCommentViewHolder>(
                PostComment.class,
                R.layout.comments_recyclerview,
                PostCommentViewHolder.class,
                dbRef.child("questions").child(questionId).child("comments")
        ) {
            // Runs on every bind, including when a recycled row is given a different comment. That
            // is why the text, author, counts, icon and click listener are all set again here.
            @Override
            protected void populateViewHolder(final PostCommentViewHolder viewHolder, final PostComment model, int position) {
                // The live like count of the comment this row showed before goes with it.
                listeners.remove(viewHolder);

                // The list entry carries only the comment id, so the text and author are fetched
                // from the full record under question_comments.
                dbRef.child("question_comments").child(model.commentId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        final PostComment comment = dataSnapshot.getValue(PostComment.class);

                        viewHolder.commentText.setText(comment.getCommentText());

                        String commentOwner = comment.getCommentOwner();

                        // Looks up the comment author's user record for the name and picture,
                        // using the default drawable when the picture is null.
                        dbRef.child("users").child(commentOwner).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.hasChildren()){
                                    User user = dataSnapshot.getValue(User.class);


                                    viewHolder.commentOwnerName.setText(user.getUsername());

                                    if (user.getProfilePic() != null) {

                                        Picasso.with(getApplicationContext()).load(user.getProfilePic()).fit().into(viewHolder.commentOwner);

                                    }else {

                                        Picasso.with(getApplicationContext()).load(R.drawable.user_default).fit().into(viewHolder.commentOwner);


                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        // A live listener, kept until the row is bound again.
                        listeners.add(viewHolder, dbRef.child("question_comment_likes").child(comment.commentId), new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Counts the children under question_comment_likes for this
                                // comment, so 2 likes show "2 Likes".
                                long likes = dataSnapshot.getChildrenCount();
                                viewHolder.numberOfCommentLikes.setText(likes + " Likes");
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
                // Sets the row's like icon from the user's own entry for this comment, which holds
                // at most one like per user.
                dbRef.child("users").child(myKey).child("question_comment_likes").child(model.commentId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (dataSnapshot.hasChildren()){

                            Picasso.with(getApplicationContext()).load(R.drawable.like_filled).into(viewHolder.commentLikeImg);

                        } else {

                            Picasso.with(getApplicationContext()).load(R.drawable.like).into(viewHolder.commentLikeImg);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                // Installed on every bind, replacing the listener left by the row's previous
                // comment, so each tap acts on the comment bound now.
                viewHolder.commentLikeImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String reportDate = df.format(Calendar.getInstance().getTime());

                        // The key is pushed under the user's path but used as the like id in the
                        // two shared tables; it is only used when the tap adds a like.
                        final String commentLikeKey = dbRef.child("users").child(myKey).child("question_comment_likes").child(model.commentId).push().getKey();

                        dbRef.child("users").child(myKey).child("question_comment_likes").child(model.commentId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                // The same toggle rule as for the question: an existing entry
                                // means an unlike. Its stored like id locates the two shared
                                // copies.
                                if (dataSnapshot.hasChildren()){

                                    Picasso.with(getApplicationContext()).load(R.drawable.like_filled).into(viewHolder.commentLikeImg);
                                    // The snapshot still holds the entry after this server delete,
                                    // so the like id is read from it on the next line.
                                    dataSnapshot.getRef().removeValue();
                                    Like like = dataSnapshot.getValue(Like.class);

                                    dbRef.child("question_comments").child(model.commentId).child("likes").child(like.getLikeId()).removeValue();

                                    dbRef.child("question_comment_likes").child(model.commentId).child(like.getLikeId()).removeValue();

                                    Picasso.with(getApplicationContext()).load(R.drawable.like).into(viewHolder.commentLikeImg);

                                } else {

                                    Picasso.with(getApplicationContext()).load(R.drawable.like).into(viewHolder.commentLikeImg);
                                    // Unlike the question's likes list, both shared copies here
                                    // store the full Like with the user, date and comment id,
                                    // under the same key.
                                    dbRef.child("question_comments").child(model.commentId).child("likes").child(commentLikeKey).setValue(new Like(commentLikeKey, myKey, reportDate,model.commentId));
                                    dbRef.child("question_comment_likes").child(model.commentId).child(commentLikeKey).setValue(new Like(commentLikeKey, myKey, reportDate,model. commentId));
                                    // The user's entry is keyed by comment id, so it is
                                    // overwritten rather than added to, keeping one like per user
                                    // per comment.
                                    dbRef.child("users").child(myKey).child("question_comment_likes").child(model.commentId).setValue(new Like(commentLikeKey));
                                    Picasso.with(getApplicationContext()).load(R.drawable.like_filled).into(viewHolder.commentLikeImg);
                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                });
            }
        };
        final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getApplicationContext());
        // Whenever rows are inserted, the item count is passed as the target position, which is
        // one past the last row, so the list moves toward its end.
        recyclerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mLinearLayoutManager.smoothScrollToPosition(recyclerView, null, recyclerAdapter.getItemCount());
            }
        });
        mLinearLayoutManager.scrollToPosition(recyclerAdapter.getItemCount() - 1);
        // The layout manager is attached before the adapter, so the adapter's rows are laid out by
        // it from the first pass.
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(recyclerAdapter);

    }

    /**
     * Returns false, and shows an error on the box and focuses it, when the text is empty after
     * trimming. For example, "   " is rejected and " hi " passes.
     */
    private boolean validateFields() {
        boolean valid = true;

        if (comment.getText().toString().trim().isEmpty()) {

            comment.setError("Write a comment");
            comment.requestFocus();
            valid = false;

        }

        return valid;
    }

    /**
     * The up arrow closes the activity. Every item, including ones not matched, is reported as
     * handled by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case android.R.id.home:

                finish();

                break;

        }
        return true;
    }

    /**
     * Stops the adapter's listener on the comments node and detaches every live listener held in
     * listeners, including the per-row comment like counters.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        recyclerAdapter.cleanup();
        listeners.removeAll();
    }

    /**
     * Closes the activity directly without calling the superclass.
     */
    @Override
    public void onBackPressed() {

        finish();
    }
}
