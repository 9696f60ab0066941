/*
 * Firebase maps these properties through the getters and setters. Sign-up fills in the username,
 * the device's messaging token as firebaseId and the six-digit confirmation code.
 */
package btc.askthepresident.User;

/**
 * Firebase data model for a user under "users", keyed by phone number.
 */
public class User {
    String username, profilePic, firebaseId, confirmationCode;

    /**
     * Firebase needs this no-argument constructor to read a User back from a snapshot.
     */
    public User() {

    }

    /**
     * profilePic is not set here and stays null until setProfilePic is called.
     */
    public User(String username, String firebaseId, String confirmationCode) {
        this.username = username;
        this.firebaseId = firebaseId;
        this.confirmationCode = confirmationCode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public void setConfirmationCode(String confirmationCode) {
        this.confirmationCode = confirmationCode;
    }
}
