package alvevan.smscodereader.interfaces;

/**
 * Receives the body of an SMS from the sender given to OtpReader.bind.
 */
public interface OTPListener {
    /**
     * Called once per message part, so a long SMS may arrive split into several calls.
     */
    void otpReceived(String messageText);
}
