/*
 * Reads the name and number of every phone entry into contactsList. The same list is handed to the
 * adapter and read again when Invite is clicked, so its selected flags at click time decide who
 * gets a text.
 */
package btc.askthepresident.InviteFriends;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;

import btc.askthepresident.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's contacts that have a number and texts an invitation to each one checked.
 */
public class InviteFriendsActivity extends AppCompatActivity {

    List<ContactsToSelect> contactsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        getSupportActionBar().setTitle("Invite Friends");

        // The projection order fixes the indexes read below: 0 is the display name and 1 the
        // number. Rows come sorted by display name, and a contact with several numbers gives one
        // row per number.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // query can return null; the list then stays empty and the screen shows no contacts.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contactsList.add(new ContactsToSelect(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }

        RecyclerView rcv = (RecyclerView) findViewById(R.id.rcvContacts);
        rcv.setLayoutManager(new LinearLayoutManager(this));
        rcv.setAdapter(new InviteFriendsAdapter(contactsList, this));

        findViewById(R.id.btnInvite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ContactsToSelect contact : contactsList) {
                    if (contact.isSelected()) {
                        // With null sent and delivery intents, no result of the send comes back.
                        // With nothing checked, the loop sends nothing and the screen just closes.
                        SmsManager.getDefault().sendTextMessage(contact.getPhoneNumber(), null,
                                "Join me on the Ask The President app and ask the presidential aspirants your questions.", null, null);
                    }
                }
                finish();
            }
        });
    }
}
