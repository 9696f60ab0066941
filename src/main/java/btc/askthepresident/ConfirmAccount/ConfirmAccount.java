/*
 * Verifies the signed-in user's account by comparing an entered code with the code stored on the
 * user's database record. The code is typed by the user or filled in by an SMS listener bound in
 * onCreate, which takes the first six-digit run from the message and locks the field. A tap checks
 * that the field is not empty and reads the record once, using the key saved in shared
 * preferences. On a match it writes the verification flag to the database and to preferences, then
 * opens MainActivity.
 */
package btc.askthepresident.ConfirmAccount;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import btc.askthepresident.MainActivity;
import btc.askthepresident.R;
import btc.askthepresident.User.User;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import alvevan.smscodereader.interfaces.OTPListener;
import alvevan.smscodereader.receivers.OtpReader;

public class ConfirmAccount extends AppCompatActivity implements OTPListener {
    private DatabaseReference mDatabase;
    Button btnVerifyAccount;
    EditText confirmationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_account);
        // Registers this activity so otpReceived is called for messages from the given sender.
        OtpReader.bind(this,"AFRICASTKNG");
        // Key of the user's record, saved earlier under "myKey"; it picks the node that is both
        // read and updated below.
        final String userKey= PreferenceManager.getDefaultSharedPreferences(this).getString("myKey","");
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        confirmationCode=(EditText)findViewById(R.id.confirmationText);
        getSupportActionBar().setTitle("Verify Account");
        btnVerifyAccount=(Button)findViewById(R.id.btnVerifyAccount);
        btnVerifyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateFields()){
                    // A single-value listener fires once and is then removed, so each tap that
                    // passes validation starts its own read.
                    mDatabase.child("users").child(userKey).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            User user=dataSnapshot.getValue(User.class);
                            if(confirmVerificationCode(user.getConfirmationCode())){
                                Map<String,Object> childUpdates=new HashMap<>();
                                // The flag is written as the string "true", not a boolean, both
                                // here and in preferences below.
                                childUpdates.put("verificationStatus","true");
                                mDatabase.child("users").child(userKey).updateChildren(childUpdates);
                                // apply saves preferences asynchronously, but the new value can be
                                // read from preferences right away.
                                editor.putString("verificationStatus","true");
                                editor.apply();


                                Intent intent=new Intent(getApplicationContext(),MainActivity.class);
                                startActivity(intent);
                                // finish takes this screen off the back stack, so going back from
                                // MainActivity does not return here.
                                finish();

                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }
        });
    }


    /**
     * Marks the field with an error and focuses it when its trimmed text is empty; otherwise it
     * returns true and touches nothing.
     */
    private boolean validateFields(){

        boolean passed=true;
        if(confirmationCode.getText().toString().trim().isEmpty()){
            passed=false;
            confirmationCode.setError("Enter Verification Code");
            confirmationCode.requestFocus();
        }

        return passed;

    }

    /**
     * Only the input is trimmed, not storedCode, and a null storedCode never equals the text, so
     * that case also shows the error.
     */
    private boolean confirmVerificationCode(String storedCode) {

        boolean passed=true;
        if(!confirmationCode.getText().toString().trim().equals(storedCode)){

            passed=false;
            confirmationCode.setError("Wrong code");
            confirmationCode.requestFocus();
        }

        return passed;
    }

    /**
     * Returns the first six consecutive digits, or an empty string if there are none. For example,
     * "code 482913" gives "482913", and "1234567" gives "123456" because the match stops after six
     * digits.
     */
    public static String extractDigits(final String in) {
        final Pattern p = Pattern.compile("(\\d{6})");
        final Matcher m = p.matcher(in);
        if (m.find()) {
            return m.group(0);
        }
        return "";
    }

    @Override
    public void otpReceived(String messageText) {
        confirmationCode.setText(extractDigits(messageText));
        // The field is locked even when no six digits were found, which leaves it empty and
        // uneditable.
        confirmationCode.setEnabled(false);

    }
}
