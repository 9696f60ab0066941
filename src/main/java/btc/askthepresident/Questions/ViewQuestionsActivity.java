/*
 * Lists the questions in the database that are addressed to the aspirant whose id is stored in the
 * default preferences. A FirebaseRecyclerAdapter binds every child of questions into a row. Rows
 * for other recipients or for suspended questions are shrunk to nothing. Matching rows are filled
 * with the question, then asynchronously with the recipient's name and the asker's name and
 * picture. Tapping a row's answer area re-reads the question and the current user's record, and
 * opens the answer screen only when that record's aspirant id equals the question's recipient
 * code; otherwise a dialog refuses.
 */
package btc.askthepresident.Questions;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import btc.askthepresident.AnswerQuestions.AnswerQuestionActivity;
import btc.askthepresident.Aspirants.PresidentialAspirants;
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

public class ViewQuestionsActivity extends AppCompatActivity {

    /**
     * Root of the database; questions, presidentialAspirants and users are all read relative to
     * it.
     */
    DatabaseReference dbRef;

    RecyclerView rcv;
    /**
     * Created in onCreate and kept in a field so that row click handlers can call getRef on it and
     * onDestroy can release it.
     */
    FirebaseRecyclerAdapter<Question, QuestionsViewHolder> firebaseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_questions);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Questions Asked");

        rcv = (RecyclerView) findViewById(R.id.rcvQuestions);
        dbRef = FirebaseDatabase.getInstance().getReference();

        // Current Logged in user details
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once when the screen is created and captured by the adapter, so a change to the
        // stored id takes effect only after the activity is recreated.
        final String myKey = prefs.getString("aspirantId","");
        Log.d("aspirantId", myKey);

        // The adapter listens to the whole questions node, with Question as the model class and
        // questions_recyclerview as each row's layout, and calls populateViewHolder for every
        // child whoever it is addressed to.
        firebaseAdapter = new FirebaseRecyclerAdapter<Question, QuestionsViewHolder>(Question.class,R.layout.questions_recyclerview,QuestionsViewHolder.class,dbRef.child("questions")) {

            @Override
            protected void populateViewHolder(final QuestionsViewHolder viewHolder, final Question model, final int position) {

                // Only questions addressed to the logged-in aspirant and never suspended are
                // shown. Any value in visible, including the string "false" written by
                // ReportedQuestionsActivity, hides the row, and so does a null recipient code.
                if(myKey.equals(model.getRecipientCode()) && model.getVisible()==null){

                    // The row may have been collapsed for another question before.
                    ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
                    // MATCH_PARENT width and WRAP_CONTENT height give the row its normal size
                    // again.
                    layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
                    viewHolder.itemView.setLayoutParams(layoutParams);
                    viewHolder.itemView.setTag(model);
                    viewHolder.questionText.setText(model.getQuestionText());

                    // Clearing the image when there is no picture keeps a recycled holder from
                    // still showing the previous question's picture.
                    if (model.getQuestionPic() != null) {
                        Picasso.with(getApplicationContext())
                                .load(model.getQuestionPic())
                                .into(viewHolder.questionImg);
                    }else {
                        viewHolder.questionImg.setImageDrawable(null);
                    }

                    // The lookups are asynchronous, so each one writes only if the holder still
                    // shows this question (tagged above) when it returns.
                    dbRef.child("presidentialAspirants").child(model.getRecipientCode()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (viewHolder.itemView.getTag() != model) {
                                return;
                            }
                            PresidentialAspirants aspirants = dataSnapshot.getValue(PresidentialAspirants.class);
                            // If no aspirant exists under the recipient code, getValue returns
                            // null and the label stays empty.
                            viewHolder.questionRespondent.setText(aspirants != null ? "Asked "+aspirants.getName() : null);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                    // The asker's record under users supplies the name and the profile picture.
                    dbRef.child("users").child(model.getQuestionOwner()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (viewHolder.itemView.getTag() != model) {
                                return;
                            }
                            User user = dataSnapshot.getValue(User.class);
                            // An owner with no record, such as a closed account, leaves the row
                            // without a name.
                            if (user == null) {
                                return;
                            }

                            viewHolder.username.setText(user.getUsername());

                            // A user without a stored picture gets the bundled default, and a
                            // stored picture that fails to load falls back to the same drawable.
                            if(user.getProfilePic()==null){
                                Picasso.with(getApplicationContext())
                                        .load(R.drawable.user_default)
                                        .error(R.drawable.user_default)
                                        .into(viewHolder.profilePic);
                            }else {
                                Picasso.with(getApplicationContext())
                                        .load(user.getProfilePic())
                                        .error(R.drawable.user_default)
                                        .into(viewHolder.profilePic);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    // The listener is replaced on every bind, so it refers to the model and
                    // position bound most recently to this holder.
                    viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                            // getRef gives the database location of the item at the bound
                            // position, and that location is read again at tap time, so the
                            // question id passed on comes from the data stored at that moment.
                            firebaseAdapter.getRef(position).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    final Question question = dataSnapshot.getValue(Question.class);


                                    // The current user is looked up under users using the myKey
                                    // preference, and the record is read as a
                                    // PresidentialAspirants so that its aspirant id can be
                                    // compared.
                                    dbRef.child("users").child(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("myKey","")).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            PresidentialAspirants presidentialAspirants = dataSnapshot.getValue(PresidentialAspirants.class);

                                            Log.d("PresidentialAspirants",String.valueOf(presidentialAspirants !=  null));

                                            if (presidentialAspirants != null) {

                                                // The comparison uses the recipient code from the
                                                // bound model, not from the freshly read question.
                                                // For example, a user record with aspirant id A
                                                // opens AnswerQuestionActivity for a question whose
                                                // recipient code is A, and any other question gets
                                                // the dialog.
                                                if(presidentialAspirants.getAspirantId().equals(model.getRecipientCode())){
                                                    Intent intent = new Intent(v.getContext(), AnswerQuestionActivity.class);
                                                    intent.putExtra("questionId", question.getQuestionId());
                                                    startActivity(intent);
                                                }else {
                                                    // Shown when the user record exists but its aspirant
                                                    // id differs from the recipient code; it can be
                                                    // closed by back or by tapping outside.
                                                    AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());
                                                    alert.setTitle("No reply");
                                                    alert.setIcon(android.R.drawable.ic_dialog_info);
                                                    alert.setMessage("You cannot reply this question because it was not directed to you");
                                                    alert.setCancelable(true);
                                                    alert.show();
                                                }

                                            }else {
                                                // A user with no record at that key cannot answer,
                                                // so the same refusal is shown.
                                                AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());
                                                alert.setTitle("No reply");
                                                alert.setIcon(android.R.drawable.ic_dialog_info);
                                                alert.setMessage("You cannot reply this question because it was not directed to you");
                                                alert.setCancelable(true);
                                                alert.show();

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
                    });

                }else {
                    // Rows that are filtered out are collapsed to zero size rather than removed,
                    // because the adapter still binds every child of questions. The branch above
                    // gives a recycled view its size back.
                    ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
                    layoutParams.width=0;
                    layoutParams.height=0;
                    viewHolder.itemView.setLayoutParams(layoutParams);
                }

            }

            @Override
            protected Question parseSnapshot(DataSnapshot snapshot) {
                return super.parseSnapshot(snapshot);
            }
        };
        // Reverse layout together with stack-from-end places the adapter's last item at the top,
        // so the last child of questions is shown first.
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(getApplicationContext());
        mLinearLayout.setReverseLayout(true);
        mLinearLayout.setStackFromEnd(true);
        rcv.setLayoutManager(mLinearLayout);
        rcv.setAdapter(firebaseAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the adapter's database listener so it stops receiving updates once the screen is
        // gone.
        firebaseAdapter.cleanup();
    }

    @Override
    public void onBackPressed() {
        // Back simply closes the screen.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes the screen, and true is returned for every item, marking
        // each selection as handled here.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
