/*
 * Shows every child of reported_questions with its text and the asker's name, and lets the user
 * suspend one. After a confirmation dialog, suspending writes the string "false" to the visible
 * field of the same question id under questions. That hides the question in ViewQuestionsActivity,
 * whose rows show only questions with no visible value. The entry under reported_questions is left
 * in place, so the report stays listed.
 */
package btc.askthepresident.ReportedQuestions;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import btc.askthepresident.NewPost.Question;
import btc.askthepresident.R;
import btc.askthepresident.User.User;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class ReportedQuestionsActivity extends AppCompatActivity {

    RecyclerView rcv;
    FirebaseRecyclerAdapter<Question, ReportedQuestionsViewHolder> recyclerAdapter;
    /**
     * Root of the database: reported_questions is listed from it, users is read for names, and
     * questions is written on suspension.
     */
    DatabaseReference dbRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reported_questions);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Reported Questions");

        rcv = (RecyclerView)findViewById(R.id.rcvQuestions);
        dbRef = FirebaseDatabase.getInstance().getReference();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        // As on the questions screen, reverse layout with stack-from-end puts the adapter's last
        // item, the last child of reported_questions, at the top.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        rcv.setLayoutManager(linearLayoutManager);
        rcv.setAdapter(null);
        // Each row uses the reported_questions_activity layout and is bound from a Question stored
        // under reported_questions; that Question's id is the key the suspend action writes to
        // under questions.
        recyclerAdapter = new FirebaseRecyclerAdapter<Question, ReportedQuestionsViewHolder>(Question.class, R.layout.reported_questions_activity, ReportedQuestionsViewHolder.class, dbRef.child("reported_questions")) {
            @Override
            protected void populateViewHolder(final ReportedQuestionsViewHolder viewHolder, final Question model, final int position) {
                viewHolder.questionText.setText(model.getQuestionText());
                // If the owner has no user record, getValue returns null and the name stays empty.
                dbRef.child("users").child(model.getQuestionOwner()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User user = dataSnapshot.getValue(User.class);
                        viewHolder.ownerName.setText(user != null ? user.getUsername() : null);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                // The listener is set on every bind and captures this row's model, so a recycled
                // row suspends the question it currently shows.
                viewHolder.suspend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());
                        alert.setIcon(android.R.drawable.ic_dialog_info);
                        alert.setTitle("Confirm");
                        alert.setMessage("You are about to suspend a  question. Once Suspended it wont be visible anymore");
                        alert.setPositiveButton("Ok, Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Map<String, Object> childUpdates = new HashMap<>();
                                // Only visible is changed; updateChildren leaves the question's
                                // other fields as they are.
                                childUpdates.put("visible", "false");

                                dbRef.child("questions")
                                        .child(model.getQuestionId())
                                        .updateChildren(childUpdates);

                            }
                        });
                        alert.setNegativeButton("No, Do not delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining closes the dialog and leaves the database untouched.
                                dialog.dismiss();
                            }
                        });

                        alert.show();

                    }
                });

            }

        };
        rcv.setAdapter(recyclerAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the adapter's listener on reported_questions when the screen is destroyed.
        recyclerAdapter.cleanup();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // False is returned for items other than home, leaving them unhandled here.
        boolean selection = false;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                selection = true;
                break;
        }

        return selection;
    }

    /**
     * Static and public with a View constructor, which the adapter needs to create holders from
     * the class passed to it.
     */
    public static class ReportedQuestionsViewHolder extends RecyclerView.ViewHolder{

        /**
         * Private, but the adapter in the enclosing activity can still read them because this
         * holder is nested inside it.
         */
        private TextView ownerName,questionText;
        private Button suspend;

        public ReportedQuestionsViewHolder(View itemView) {
            super(itemView);
            ownerName = itemView.findViewById(R.id.ownerName);
            questionText = itemView.findViewById(R.id.questionText);
            suspend = itemView.findViewById(R.id.btnSuspend);
        }
    }
}
