/*
 * Streams every child of the "questions" node into an in-memory list and shows each one as a card
 * in a RecyclerView. The constructor's child listener appends questions as they arrive.
 * onBindViewHolder then attaches a persistent listener on the question's recipient aspirant, and
 * each time that listener fires it decides whether the row is shown or collapsed. When the row is
 * shown, that run fills the text, image, owner, like state and live counts. Row listeners sit in a
 * LiveListeners instance keyed by holder and by item view, so an aspirant change or a rebind
 * replaces them, and cleanup() detaches them along with the questions listener. Likes, reports and
 * deletions are written straight to the database from click handlers set up during that run.
 */
package btc.askthepresident;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import btc.askthepresident.Aspirants.PresidentialAspirants;
import btc.askthepresident.Like.Like;
import btc.askthepresident.MyQuestionAnswers.MyQuestionAnswer;
import btc.askthepresident.NewPost.Question;
import btc.askthepresident.NewPost.SinglePostActivity;
import btc.askthepresident.User.User;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Feeds a RecyclerView from the "questions" node. Every question is kept in the list, and hidden
 * ones are collapsed to zero size at bind time rather than removed. Each bind replaces the row's
 * live database listeners, and cleanup detaches them all.
 */
public class QuestionsAdapter extends RecyclerView.Adapter<QuestionsAdapter.QuestionAnswerView> {


    /**
     * Used for shared preferences and as Picasso's context in every bind, and kept for the
     * adapter's lifetime.
     */
    Context context;
    /**
     * Filled only by onChildAdded, in arrival order, and never shrinks, so an adapter position
     * keeps mapping to the same question.
     */
    List<Question>questionList;
    DatabaseReference databaseReference;
    /**
     * The listener object passed to addChildEventListener, kept so cleanup() can detach that exact
     * instance.
     */
    ChildEventListener questionsListener;
    /**
     * Row listeners are grouped under two keys: the holder for the aspirant listener, and
     * holder.itemView for what each aspirant run sets up. This lets the two groups be dropped
     * separately.
     */
    LiveListeners listeners = new LiveListeners();

    /**
     * Shared by all rows. Each shown bind overwrites it with the parsed date just before using it,
     * so no value carries meaning between binds.
     */
    Date date;

    /**
     * Listening starts here, so the questions already stored arrive first, each through
     * onChildAdded with its own insert notice. Later writes follow as they happen.
     */
    public QuestionsAdapter(Context context) {
        this.context = context;
        questionList = new ArrayList<>();
        if (questionList.size() > 0){
            questionList.clear();
        }
        databaseReference = FirebaseDatabase.getInstance().getReference();
        questionsListener = databaseReference.child("questions").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Each snapshot maps to a Question by field name. The new item goes to the end, so
                // earlier positions never shift.
                Question question = dataSnapshot.getValue(Question.class);
                questionList.add(question);
                notifyItemInserted(questionList.size()-1);
            }

            // Edits, removals and moves of existing questions leave questionList as it is. A row
            // keeps the Question object it got when added, including its visible field.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            // A cancelled listen is ignored, and the list keeps whatever was added before it.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Every view type gets the same layout. The type only keeps holders apart per position (see
     * getItemViewType).
     */
    @Override
    public QuestionAnswerView onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent without attaching gives itemView the layout params that the
        // hidden branch later sets to zero.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.question_response_recycler_view,parent,false);
        return new QuestionAnswerView(v);
    }

    @Override
    public void onBindViewHolder(final QuestionAnswerView holder, int position) {
        // The model is read from the holder's current adapter position. Every listener and click
        // handler below captures it, so later callbacks act on this question.
        final Question model = questionList.get(holder.getAdapterPosition());

        // This is a persistent listener. Every later change to the aspirant re-runs the whole bind
        // for this holder, until the holder is bound again. A question with no recipient code
        // looks up "null", which names no aspirant.
        listeners.remove(holder);
        listeners.add(holder, databaseReference.child("presidentialAspirants").child(String.valueOf(model.getRecipientCode())), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The counts that the run before set up go; the branch below sets them up anew.
                listeners.remove(holder.itemView);
                final PresidentialAspirants aspirants = dataSnapshot.getValue(PresidentialAspirants.class);
                // A row is shown only when isSuspended() and getVisible() are null, or there is no
                // such aspirant. Any stored value at all, including "false", hides it through the
                // else branch below.
                if ((aspirants == null || aspirants.isSuspended() == null) &&  model.getVisible() == null) {
                    holder.questionText.setText(model.getQuestionText());
                    // The pattern matches how question dates are stored: day first, with a 24-hour
                    // clock. Parsing uses the device's default time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.UK);
                    try {
                        // On a parse failure no reference time is set, and the raw date string
                        // set below stays shown.
                        date = sdf.parse(model.getQuestionDate());
                        // The reference time drives the relative "ago" display. The raw date
                        // string set below is shown until that widget refreshes its text.
                        holder.questionTime.setReferenceTime(date.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    holder.questionTime.setText(model.getQuestionDate());
                    if (model.getQuestionPic() != null) {
                        Picasso.with(context).load(model.getQuestionPic()).into(holder.questionImg);
                    } else {
                        // Clearing the drawable keeps a holder from showing a picture from an
                        // earlier run when this question has none.
                        holder.questionImg.setImageDrawable(null);
                    }

                    // Each run of the aspirant listener replaces this click handler. The opened
                    // screen receives only the question id.
                    holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(v.getContext(), SinglePostActivity.class);
                            intent.putExtra("questionId", model.getQuestionId());
                            v.getContext().startActivity(intent);
                        }
                    });

                    // The current time is formatted in the same pattern as question dates. It is
                    // taken at each tap and becomes the timestamp of the like made from this row.
                    final SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.UK);
                    // Sets the initial like state with a single read of this user's entry under
                    // users/<key>/question_likes/<questionId>. Any child there shows the filled
                    // icon, and an absent entry has zero children and shows the empty one. The
                    // user key comes from default shared preferences under "myKey".
                    databaseReference.child("users").child(PreferenceManager.getDefaultSharedPreferences(context).getString("myKey", ""))
                            .child("question_likes").child(model.getQuestionId())
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            long likeCount =dataSnapshot.getChildrenCount();
                            if (likeCount > 0){
                                Picasso.with(context).load(R.drawable.like_filled).into(holder.like);

                            }else {
                                Picasso.with(context).load(R.drawable.like).into(holder.like);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    holder.like.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Date reportDate = Calendar.getInstance().getTime();
                            final String formDate = df.format(reportDate);

                            // The like state is read again on every tap rather than taken from the
                            // icon, so the toggle follows what is stored, not what is shown.
                            databaseReference.child("users").child(PreferenceManager.getDefaultSharedPreferences(context).getString("myKey", ""))
                                    .child("question_likes").child(model.getQuestionId())
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                            long likeCount =dataSnapshot.getChildrenCount();
                                            if (likeCount > 0){
                                                Picasso.with(context).load(R.drawable.like_filled).into(holder.like);
                                                // Unlike path. The snapshot is an immutable copy
                                                // taken before this removal, so getValue below still
                                                // yields the stored Like and its id after the user's
                                                // entry is deleted.
                                                dataSnapshot.getRef().removeValue();
                                                Like like = dataSnapshot.getValue(Like.class);
                                                // The same like id keys the entry under the
                                                // question's likes and under
                                                // question_likes/<questionId>, so both are removed
                                                // by that id. The likes count listener then drops by
                                                // one.
                                                databaseReference.child("questions").child(model.getQuestionId()).child("likes").child(like.getLikeId()).removeValue();
                                                databaseReference.child("question_likes").child(model.getQuestionId()).child(like.getLikeId()).removeValue();
                                                // The last load into this view is the unliked icon,
                                                // which matches the state just written.
                                                Picasso.with(context).load(R.drawable.like).into(holder.like);



                                            }else {

                                                Picasso.with(context).load(R.drawable.like).into(holder.like);
                                                // Like path. push() makes a new key K locally,
                                                // without a round trip. K is written to
                                                // questions/<id>/likes/K, to question_likes/<id>/K
                                                // with the user key, tap time and question id, and
                                                // to users/<user>/question_likes/<id>, which the
                                                // next tap reads to choose unlike.
                                                String key = databaseReference.child("questions").child(model.getQuestionId())
                                                        .child("likes").push().getKey();
                                                databaseReference.child("questions").child(model.getQuestionId())
                                                        .child("likes").child(key).setValue(new Like(key));

                                                databaseReference.child("question_likes").child(model.getQuestionId())
                                                        .child(key).setValue(new Like(key,PreferenceManager.getDefaultSharedPreferences(v.getContext()).getString("myKey", ""),formDate,model.getQuestionId()));
                                                databaseReference.child("users").child(PreferenceManager.getDefaultSharedPreferences(v.getContext()).getString("myKey", ""))
                                                        .child("question_likes").child(model.getQuestionId()).setValue(new Like(key));
                                                // The likes count listener picks up the write under
                                                // questions/<id>/likes and raises the shown count by
                                                // one.
                                                Picasso.with(context).load(R.drawable.like_filled).into(holder.like);
                                            }

                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                        }
                    });

                    // A question without a recipient code gets its "Asked ..." label collapsed to
                    // 0×0. Since the params are changed in place, a recycled holder keeps that
                    // zero size. A code that names no aspirant leaves the label empty.
                    if (model.getRecipientCode() != null) {
                        // Keyed by itemView, so the aspirant listener's next run detaches it
                        // together with the count listeners.
                        listeners.add(holder.itemView, databaseReference.child("presidentialAspirants").child(model.getRecipientCode()),
                                new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                        PresidentialAspirants aspirants = dataSnapshot.getValue(PresidentialAspirants.class);
                                        holder.questionRespondent.setText(aspirants != null ? "Asked " + aspirants.getTwitterAccount() : null);
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                    } else {
                        ViewGroup.LayoutParams params = holder.questionRespondent.getLayoutParams();
                        params.height = 0;
                        params.width = 0;
                        holder.questionRespondent.setLayoutParams(params);
                        holder.questionRespondent.setText(null);
                    }


                    //get question owner details
                    databaseReference.child("users").child(model.getQuestionOwner()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            User user = dataSnapshot.getValue(User.class);
                            if (user != null) {
                                holder.username.setText(user.getUsername());
                            }
                            if (user != null && user.getProfilePic() != null) {
                                Picasso.with(context).load(user.getProfilePic()).error(R.drawable.user_default).fit()
                                        .into(holder.userImg);
                            } else {
                                Picasso.with(context).load(R.drawable.user_default).into(holder.userImg);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    // These persistent listeners keep the answer, comment and like counts live,
                    // until the row is bound again or the aspirant changes.
                    // Each text is the child count plus a suffix, for example "3 answers".
                    listeners.add(holder.itemView, databaseReference.child("questions").child(model.getQuestionId()).child("answers"), new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            long answers =dataSnapshot.getChildrenCount();
                            holder.answers.setText(answers+" answers");
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });


                    // Opens the answers screen for this question, passing only its id.
                    holder.answerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(v.getContext(), MyQuestionAnswer.class);
                            intent.putExtra("questionId", model.getQuestionId());
                            v.getContext().startActivity(intent);
                        }
                    });


                    listeners.add(holder.itemView, databaseReference.child("questions").child(model.getQuestionId()).child("comments"), new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            long comments =dataSnapshot.getChildrenCount();
                            holder.numberOfComments.setText(comments+" comments");
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    listeners.add(holder.itemView, databaseReference.child("questions").child(model.getQuestionId()).child("likes"), new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            long likes =dataSnapshot.getChildrenCount();
                            holder.numberLikes.setText(likes+" likes");
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    holder.textViewOptions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                            ContextThemeWrapper wrapper = new ContextThemeWrapper(v.getContext(), R.style.PopupMenu);
                            PopupMenu popup = new PopupMenu(wrapper, v);
                            //Inflating the Popup using xml file
                            popup.inflate(R.menu.options_menu);
                            // Items are taken by position in options_menu, not by id: index 0 is
                            // treated as delete and index 1 as report. The menu file must keep
                            // that order.
                            final MenuItem report = popup.getMenu().getItem(1);
                            final MenuItem delete = popup.getMenu().getItem(0);
                            String userKey =PreferenceManager.getDefaultSharedPreferences(v.getContext()).getString("myKey", "");

                            // Owners see only delete, and everyone else sees only report. The
                            // stored user key is compared with the question's owner key.
                            if (userKey.equals(model.getQuestionOwner())){
                                report.setVisible(false);
                                delete.setVisible(true);
                            }else {
                                report.setVisible(true);
                                delete.setVisible(false);
                            }

                            //registering popup with OnMenuItemClickListener
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.action_report:

                                            // Reporting copies the whole question under
                                            // "reported_questions", keyed by its id. The dialog
                                            // appears once the write has succeeded.
                                            databaseReference.child("reported_questions").child(model.getQuestionId())
                                                    .setValue(model).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    // On a failed write, no dialog appears and nothing
                                                    // else happens.
                                                    if (!task.isSuccessful()) {
                                                        return;
                                                    }
                                                    AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());
                                                    alert.setTitle("Success");
                                                    alert.setMessage("We will look into the question. Kindly be patient as we look into it.");
                                                    alert.setIcon(android.R.drawable.ic_dialog_info);
                                                    alert.setCancelable(true);
                                                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    alert.show();
                                                }
                                            });

                                            break;
                                        case R.id.action_delete:
                                            // Deleting first writes a copy under
                                            // "deleted_questions"; the dialog appears once that
                                            // write has succeeded. "Undo Delete" removes that
                                            // copy. "Okey" sets visible to the string "false", and
                                            // since any non-null visible value fails the check
                                            // above, the question is hidden.
                                            databaseReference.child("deleted_questions").child(model.getQuestionId())
                                                    .setValue(model).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (!task.isSuccessful()) {
                                                        return;
                                                    }
                                                    AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());
                                                    alert.setTitle("Success");
                                                    alert.setMessage("We have received a request to delete your question. It" +
                                                            " will not be shown any more");
                                                    alert.setIcon(android.R.drawable.ic_dialog_info);
                                                    alert.setCancelable(true);
                                                    alert.setPositiveButton("Undo Delete", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Undo only removes the copy. The question itself is
                                                            // untouched because visible has not been written
                                                            // yet.
                                                            databaseReference.child("deleted_questions").child(model.getQuestionId())
                                                                    .removeValue();
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    alert.setNegativeButton("Okey", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface dialog, int which) {
                                                            // updateChildren changes only the visible field and
                                                            // keeps the rest of the question. This adapter's
                                                            // questionList takes no changes, so the row here
                                                            // keeps its look; the new value is seen when a new
                                                            // adapter loads the question.
                                                            Map<String,Object> childUpdate = new HashMap<String, Object>();
                                                            childUpdate.put("visible","false");

                                                            databaseReference.child("questions").child(model.getQuestionId())
                                                                    .updateChildren(childUpdate).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                    // The dialog closes once the update finishes,
                                                                    // whether or not it succeeded.
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                        }
                                                    });

                                                    alert.show();
                                                }
                                            });
                                            break;

                                    }

                                    // Returning false reports the click as not consumed. Both
                                    // cases above have already started their writes by then.
                                    return false;
                                }
                            });
                            //showing popup menu
                            popup.show();
                        }
                    });
                }else {
                    // Hidden branch. The count listeners were dropped at the top of this run, so a
                    // hidden row keeps no live counts. Only the aspirant listener stays, and it
                    // repeats this check on the next aspirant change.
                    ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                    params.height = 0;
                    params.width = 0;
                    holder.itemView.setLayoutParams(params);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return questionList.size();
    }

    /**
     * Detaches the listener on "questions" and every row's live listeners, once the list is gone.
     */
    public void cleanup() {
        // Detaches the same instance that was added in the constructor, after which no more
        // questions are appended.
        databaseReference.child("questions").removeEventListener(questionsListener);
        // Drops both groups of row listeners, the holder-keyed and the itemView-keyed ones.
        listeners.removeAll();
    }


    @Override
    public long getItemId(int position) {
        // Ids are positions. Because items are only appended, a question keeps its id for the
        // adapter's life.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, and RecyclerView reuses a holder only for the same
        // type. A holder, with any size change and handlers it carries, therefore comes back only
        // for the same question.
        return position;
    }

    /**
     * Looks up each child view once, when the holder is created. Binding fills these fields and
     * never calls findViewById.
     */
    public static class QuestionAnswerView extends RecyclerView.ViewHolder{

        ImageView questionImg, like;
        CircleImageView userImg;
        TextView  numberOfComments, numberLikes, questionText, username;
        RelativeTimeTextView questionTime;
        TextView answers;
        RelativeLayout commentLayout, answerLayout, likeLayout;
        TextView questionRespondent;
        ImageView textViewOptions;

        public QuestionAnswerView(View itemView) {
            super(itemView);
            questionImg = itemView.findViewById(R.id.question_img);
            like = itemView.findViewById(R.id.imgLike);
            userImg = itemView.findViewById(R.id.question_owner_pic);
            numberOfComments = itemView.findViewById(R.id.comments);
            numberLikes = itemView.findViewById(R.id.likes);
            questionText = itemView.findViewById(R.id.question_text);
            username = itemView.findViewById(R.id.question_owner_name);
            questionTime = itemView.findViewById(R.id.questionTime);
            answers = itemView.findViewById(R.id.answers);
            commentLayout = itemView.findViewById(R.id.commentLayout);
            answerLayout = itemView.findViewById(R.id.answersLayout);
            likeLayout = itemView.findViewById(R.id.likeLayout);
            questionRespondent = itemView.findViewById(R.id.questionRespondent);
            textViewOptions = itemView.findViewById(R.id.textViewOptions);

        }
    }
}
