/*
 * Drives sign-up and account confirmation end to end under Robolectric against the in-process
 * database. The tests cover routing by the stored phone key, form validation and the user record,
 * filling the code from an incoming SMS, the code check, and the manifest's token-refresh service.
 * AppTest helpers start activities, seed and read database paths and idle the main looper, while
 * receiveSms builds a raw SMS-DELIVER PDU so the app's receiver parses a real message.
 */
package btc.askthepresident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Telephony;
import android.widget.EditText;

import btc.askthepresident.ConfirmAccount.ConfirmAccount;
import btc.askthepresident.Firebase.MyFirebaseInstanceIDService;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void startRoutesNewUnverifiedAndVerifiedUsers() {
        assertTrue(start().findViewById(R.id.btnSignUp).isShown());

        prefs.edit().putString("myKey", "0700000001").commit();
        assertTrue(start().isFinishing());
        opened(ConfirmAccount.class);

        seedQuestion();
        MainActivity main = start();
        // The list fills from database events posted to the main looper, so the first row is
        // polled for rather than checked at once.
        waitFor(() -> text(row(main, R.id.recyclerView, 0), R.id.question_text).equals("Will you build roads?"));
    }

    @Test
    public void signUpWritesTheUserAndOpensConfirmAccount() {
        MainActivity main = start();
        EditText username = (EditText) main.findViewById(R.id.usernameText);
        EditText phone = (EditText) main.findViewById(R.id.phoneText);
        // With both fields empty, each field gets its own error and nothing is written under
        // users.
        main.findViewById(R.id.btnSignUp).performClick();
        assertEquals("Enter your username", username.getError().toString());
        assertEquals("Enter your phone number", phone.getError().toString());
        assertNull(read("users"));

        username.setText("Wanjiku");
        phone.setText("0700000001");
        main.findViewById(R.id.btnSignUp).performClick();
        Map<?, ?> user = (Map<?, ?>) read("users/0700000001");
        assertEquals("Wanjiku", user.get("username"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.get("firebaseId"));
        assertTrue(((String) user.get("confirmationCode")).matches("\\d{6}"));
        assertEquals("0700000001", prefs.getString("myKey", ""));
        opened(ConfirmAccount.class);
    }

    @Test
    public void smsFromTheGatewayFillsTheCode() {
        prefs.edit().putString("myKey", "0700000001").commit();
        start();
        ConfirmAccount confirm = opened(ConfirmAccount.class);
        EditText code = (EditText) confirm.findViewById(R.id.confirmationText);

        // A sender other than AFRICASTKNG is ignored and the field stays empty and editable, while
        // the matching sender fills the digits and disables the field.
        receiveSms("SOMEONE", "Your code is 654321");
        assertEquals("", code.getText().toString());
        assertTrue(code.isEnabled());

        receiveSms("AFRICASTKNG", "Your Ask The President code is 123456");
        assertEquals("123456", code.getText().toString());
        assertFalse(code.isEnabled());
    }

    @Test
    public void confirmAccountChecksTheCode() {
        seed("users/0700000001", "username", "Wanjiku", "confirmationCode", "123456");
        prefs.edit().putString("myKey", "0700000001").commit();
        start();
        ConfirmAccount confirm = opened(ConfirmAccount.class);
        EditText code = (EditText) confirm.findViewById(R.id.confirmationText);

        // idle() runs the main-looper work the click queues, such as database events, before the
        // error is read.
        confirm.findViewById(R.id.btnVerifyAccount).performClick();
        idle();
        assertEquals("Enter Verification Code", code.getError().toString());

        code.setText("111111");
        confirm.findViewById(R.id.btnVerifyAccount).performClick();
        idle();
        assertEquals("Wrong code", code.getError().toString());
        assertNull(read("users/0700000001/verificationStatus"));

        code.setText("123456");
        confirm.findViewById(R.id.btnVerifyAccount).performClick();
        idle();
        // Success stores the string "true", not a boolean, both in the database and in
        // preferences.
        assertEquals("true", read("users/0700000001/verificationStatus"));
        assertEquals("true", prefs.getString("verificationStatus", ""));
        opened(MainActivity.class);
        assertTrue(start().findViewById(R.id.ask_question_tb).isShown());
    }

    @Test
    public void tokenRefreshServiceRunsAsTheManifestRegistersIt() {
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage("btc.askthepresident");
        // Resolving the refresh action against the package checks the manifest's intent filter,
        // not just that the class exists.
        ResolveInfo service = RuntimeEnvironment.getApplication().getPackageManager().resolveService(refresh, 0);
        assertEquals(MyFirebaseInstanceIDService.class.getName(), service.serviceInfo.name);

        // startCommand passes flags 0 and start id 1; isStoppedBySelf then shows the service
        // stopped itself once the command ran.
        MyFirebaseInstanceIDService started = Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1).get();
        assertTrue(shadowOf(started).isStoppedBySelf());
    }

    /** Delivers an SMS_RECEIVED broadcast holding a GSM SMS-DELIVER PDU from an alphanumeric sender. */
    private static void receiveSms(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // There is no SMSC address, so its length octet is zero.
        pdu.write(0x00);
        pdu.write(0x04);
        // The sender length counts semi-octets of the packed 7-bit name: "AFRICASTKNG" has 11
        // characters, which is 77 bits, so (77 + 3) / 4 = 20 semi-octets, the 10 bytes that
        // septets returns.
        pdu.write((sender.length() * 7 + 3) / 4);
        pdu.write(0xD0);
        pdu.writeBytes(septets(sender));
        // The protocol identifier and the data coding scheme are both zero, and the latter selects
        // the GSM 7-bit default alphabet.
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x21, 0x21, 0x00, 0x00, 0x00});
        // The user-data length counts septets, that is characters, not the packed bytes that
        // follow.
        pdu.write(body.length());
        pdu.writeBytes(septets(body));
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // The broadcast reaches the app's receiver only when the main looper runs, hence idle
        // before any assertion.
        idle();
    }

    /** Packs text of letters, digits and spaces, which GSM's default alphabet shares with ASCII, 7 bits a character. */
    private static byte[] septets(String text) {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        int bits = 0;
        int buffer = 0;
        for (char c : text.toCharArray()) {
            // Each character's 7 bits go above the bits still waiting in buffer.
            buffer |= c << bits;
            bits += 7;
            // Full bytes leave low end first: for "AB", 0x41 and then 0x42 << 7 give 0x2141, so
            // 0x41 is written and 0x21 stays with 6 bits, later written as the last byte.
            while (bits >= 8) {
                packed.write(buffer & 0xFF);
                buffer >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            packed.write(buffer);
        }
        return packed.toByteArray();
    }
}
