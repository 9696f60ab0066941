/*
 * onCreate picks one of three paths from two preferences: myKey, the phone number saved at
 * sign-up, and verificationStatus. Sign-up writes a User with a fresh six-digit code under
 * users/<phone>, saves myKey and hands over to ConfirmAccount. An unverified user is sent to
 * ConfirmAccount at once. A verified user gets the feed fragment, the menu and a one-off read of
 * their aspirantId.
 */
package btc.askthepresident;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import btc.askthepresident.ConfirmAccount.ConfirmAccount;
import btc.askthepresident.InviteFriends.InviteFriendsActivity;
import btc.askthepresident.MyQuestions.MyQuestionsActivity;
import btc.askthepresident.Questions.ViewQuestionsActivity;
import btc.askthepresident.ReportedQuestions.ReportedQuestionsActivity;
import btc.askthepresident.User.User;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * The start. Without a "myKey" preference it is the sign-up screen; with one that is not yet
 * verified it opens ConfirmAccount; otherwise it shows the questions feed and a menu to the other
 * screens.
 */
public class MainActivity extends AppCompatActivity {

    EditText username, phoneNumber;
    DatabaseReference dbRef;
    /**
     * Set only on the verified path; onCreateOptionsMenu reads it to decide whether any menu is
     * shown.
     */
    boolean verified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty string, the default, means no one has signed up on this device.
        final String myKey = prefs.getString("myKey", "");
        dbRef = FirebaseDatabase.getInstance().getReference();

        if (myKey.isEmpty()) {
            setContentView(R.layout.activity_sign_up);
            getSupportActionBar().setTitle("Sign Up");
            username = (EditText) findViewById(R.id.usernameText);
            phoneNumber = (EditText) findViewById(R.id.phoneText);
            findViewById(R.id.btnSignUp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validateFields()) {
                        String phone = phoneNumber.getText().toString().trim();
                        // nextInt(1000000) gives 0 to 999999, and %06d pads it to six digits; for
                        // example, 4821 becomes "004821".
                        String code = String.format(Locale.UK, "%06d", new SecureRandom().nextInt(1000000));
                        // The record is keyed by the trimmed phone number, so signing up again
                        // with the same number replaces the earlier record and its code.
                        dbRef.child("users").child(phone).setValue(new User(username.getText().toString().trim(),
                                FirebaseInstanceId.getInstance().getToken(), code));
                        // myKey is saved before the account is confirmed, so from the next launch
                        // the second branch sends the user to ConfirmAccount instead of showing
                        // the sign-up form.
                        prefs.edit().putString("myKey", phone).apply();
                        startActivity(new Intent(getApplicationContext(), ConfirmAccount.class));
                        finish();
                    }
                }
            });
        } else if (!"true".equals(prefs.getString("verificationStatus", ""))) {
            startActivity(new Intent(this, ConfirmAccount.class));
            finish();
        } else {
            // Only the exact string "true" reaches this branch; any other stored value, or none,
            // takes the ConfirmAccount branch above.
            verified = true;
            setContentView(R.layout.activity_main);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new QuestionsFragment()).commit();
            // An administrator sets aspirantId on an aspirant's user record; ViewQuestionsActivity
            // lists the questions addressed to it.
            dbRef.child("users").child(myKey).child("aspirantId").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // getValue gives null when no aspirantId is set, and putString with null
                    // removes the key, so an earlier value does not linger.
                    prefs.edit().putString("aspirantId", dataSnapshot.getValue(String.class)).apply();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Both checks always run, so both errors can show at once. When both fields are empty the
     * username field ends up focused, because its requestFocus runs last.
     */
    private boolean validateFields() {
        boolean passed = true;
        if (phoneNumber.getText().toString().trim().isEmpty()) {
            passed = false;
            phoneNumber.setError("Enter your phone number");
            phoneNumber.requestFocus();
        }
        if (username.getText().toString().trim().isEmpty()) {
            passed = false;
            username.setError("Enter your username");
            username.requestFocus();
        }
        return passed;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (verified) {
            getMenuInflater().inflate(R.menu.main_menu, menu);
        }
        // Returning false keeps the menu from showing on the paths where it was not inflated.
        return verified;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class screen;
        switch (item.getItemId()) {
            case R.id.action_my_questions:
                screen = MyQuestionsActivity.class;
                break;
            case R.id.action_questions_asked:
                screen = ViewQuestionsActivity.class;
                break;
            case R.id.action_reported_questions:
                screen = ReportedQuestionsActivity.class;
                break;
            case R.id.action_tweets:
                screen = TweetsActivity.class;
                break;
            case R.id.action_invite_friends:
                screen = InviteFriendsActivity.class;
                break;
            // Any other id is left to the default handling and opens no screen.
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen));
        return true;
    }
}
