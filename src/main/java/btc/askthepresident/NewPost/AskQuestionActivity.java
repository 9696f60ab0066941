/*
 * Loads every child of presidentialAspirants once into two lists kept index for index: codes for
 * writing and names for the spinner. On Post it writes the question under a key from push(). The
 * same key names both the full question and the id-only entry under the asker's my_questions.
 */
package btc.askthepresident.NewPost;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import btc.askthepresident.Aspirants.PresidentialAspirants;
import btc.askthepresident.R;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Asks a new question of one presidential aspirant, picked by name. The question goes under
 * "questions" and its id under the asker's "my_questions".
 */
public class AskQuestionActivity extends AppCompatActivity {

    EditText questionText;
    Spinner aspirantSpinner;
    DatabaseReference dbRef;
    /**
     * aspirantCodes.get(i) is the key of the aspirant whose name is aspirantNames.get(i), and the
     * spinner position is used as that i.
     */
    List<String> aspirantCodes = new ArrayList<>();
    List<String> aspirantNames = new ArrayList<>();
    ArrayAdapter<String> aspirantAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_question);
        getSupportActionBar().setTitle("Ask Question");
        questionText = (EditText) findViewById(R.id.questionText);
        aspirantSpinner = (Spinner) findViewById(R.id.aspirantSpinner);
        // The adapter wraps aspirantNames itself, so names added later only need
        // notifyDataSetChanged to show.
        aspirantAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, aspirantNames);
        aspirantSpinner.setAdapter(aspirantAdapter);

        dbRef = FirebaseDatabase.getInstance().getReference();
        dbRef.child("presidentialAspirants").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot d : dataSnapshot.getChildren()) {
                    aspirantCodes.add(d.getKey());
                    // Both lists grow together here, which keeps their indexes aligned.
                    aspirantNames.add(d.getValue(PresidentialAspirants.class).getName());
                }
                aspirantAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        findViewById(R.id.btnPostQuestion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateFields()) {
                    // The asker is identified by the phone number that sign-up stored as myKey.
                    String myKey = PreferenceManager.getDefaultSharedPreferences(v.getContext()).getString("myKey", "");
                    String questionDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.UK).format(Calendar.getInstance().getTime());
                    // push() makes the key on the device, so it is known before either write and
                    // both paths can share it.
                    String key = dbRef.child("questions").push().getKey();
                    dbRef.child("questions").child(key).setValue(new Question(questionText.getText().toString().trim(), myKey, null,
                            questionDate, key, aspirantCodes.get(aspirantSpinner.getSelectedItemPosition())));
                    // The copy under the user carries only the id; the text stays under questions.
                    dbRef.child("users").child(myKey).child("my_questions").child(key).setValue(new Question(key));
                    // finish runs without waiting for either write to reach the server.
                    finish();
                }
            }
        });
    }

    /**
     * Only one error shows at a time: an empty question is reported first, and the aspirant check
     * runs only once there is text.
     */
    private boolean validateFields() {
        boolean valid = true;
        if (questionText.getText().toString().trim().isEmpty()) {
            valid = false;
            questionText.setError("Write a question");
            questionText.requestFocus();
        } else if (aspirantCodes.isEmpty()) {
            // With no aspirants loaded, the spinner position is -1 and aspirantCodes.get(-1) would
            // throw, so posting is refused until the list arrives.
            valid = false;
            questionText.setError("No aspirant to ask yet");
        }
        return valid;
    }
}
