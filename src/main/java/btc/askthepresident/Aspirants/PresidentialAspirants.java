/*
 * Holds one aspirant's details as plain strings, filled through one of several constructors or
 * through setters and read back through getters. Each constructor sets only the fields it takes as
 * arguments, so any other field stays null until a setter fills it.
 */
package btc.askthepresident.Aspirants;

public class PresidentialAspirants {

    private String AspirantId;
    private String name,code,userId;
    /**
     * These two flags are package-private strings, not booleans, and their getters isSuspended and
     * isAccountCreated return the stored string unchanged.
     */
    String suspended,accountCreated;
    private String twitterAccount;

    public PresidentialAspirants() {


    }

    public PresidentialAspirants(String name, String code) {
        this.name = name;
        this.code = code;
        
    }


    public PresidentialAspirants(String name, String code, String twitterAccount, String accountCreated) {
        this.name = name;
        this.code = code;
        this.twitterAccount=twitterAccount;
        this.accountCreated=accountCreated;
    }

    public PresidentialAspirants(String name, String code, String twitterAccount, String accountCreated, String suspended) {
        this.name = name;
        this.code = code;
        this.twitterAccount=twitterAccount;
        this.accountCreated=accountCreated;
        this.suspended=suspended;
    }

    /**
     * Sets only the id, so name, code and every other field stay null until a setter fills them.
     */
    public PresidentialAspirants(String aspirantId) {
        this.AspirantId=aspirantId;
    }


    public PresidentialAspirants(String name,String code,String suspended) {
        this.name = name;
        this.code = code;
        this.suspended = suspended;

    }

    public String getTwitterAccount() {
        return twitterAccount;
    }

    public void setTwitterAccount(String twitterAccount) {
        this.twitterAccount = twitterAccount;
    }

    /**
     * Returns the stored string as is, or null when no constructor or setter has set it.
     */
    public String isAccountCreated() {
        return accountCreated;
    }

    public void setAccountCreated(String accountCreated) {
        this.accountCreated = accountCreated;
    }

    public String getName() {
        return name;
    }

    public String isSuspended() {
        return suspended;
    }

    public void setSuspended(String suspended) {
        this.suspended = suspended;
    }

    public String getAspirantId() {
        return AspirantId;
    }

    public void setAspirantId(String aspirantId) {
        AspirantId = aspirantId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * No constructor sets userId, so it stays null until setUserId is called.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
