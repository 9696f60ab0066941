/*
 * Holds a Firebase token string together with an owner string and a myToken flag. Each constructor
 * sets a subset of these, and the fields it skips keep their defaults.
 */
package btc.askthepresident.FirebaseTokens;

public class FirebaseTokens {

    String firebaseToken;
    String ownerToken;
    /**
     * Stays false unless the two- or three-argument constructor or setMyToken sets it.
     */
    boolean myToken;

    public FirebaseTokens(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    public FirebaseTokens(String firebaseToken, String ownerToken, boolean myToken) {
        this.firebaseToken = firebaseToken;
        this.ownerToken=ownerToken;
        this.myToken=myToken;
    }

    public FirebaseTokens(String firebaseToken, boolean myToken) {
        this.firebaseToken = firebaseToken;
        this.myToken=myToken;
    }

    public String getOwnerToken() {
        return ownerToken;
    }

    public void setOwnerToken(String ownerToken) {
        this.ownerToken = ownerToken;
    }

    public boolean isMyToken() {
        return myToken;
    }

    public void setMyToken(boolean myToken) {
        this.myToken = myToken;
    }

    /**
     * Leaves every field at its default: both strings null and myToken false.
     */
    public FirebaseTokens() {

    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

}
