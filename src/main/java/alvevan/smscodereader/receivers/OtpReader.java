package alvevan.smscodereader.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import alvevan.smscodereader.interfaces.OTPListener;

/**
 * Receives SMS_RECEIVED and hands the body of each message from the bound sender to the bound
 * listener. Messages from anyone else are left alone.
 */
public class OtpReader extends BroadcastReceiver {
    private static OTPListener otpListener;
    private static String receiverString;

    /**
     * Static, because the system makes a new receiver instance for each broadcast. A later call
     * replaces both the listener and the sender.
     */
    public static void bind(OTPListener listener, String sender) {
        otpListener = listener;
        receiverString = sender;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            // Exact string match on the displayed address, so the same number written in another
            // format does not match.
            if (message.getDisplayOriginatingAddress().equals(receiverString)) {
                otpListener.otpReceived(message.getDisplayMessageBody());
            }
        }
    }
}
