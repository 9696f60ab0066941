package btc.askthepresident.InviteFriends;

/**
 * One phone contact in the invite list, and whether it is checked.
 */
public class ContactsToSelect {
    String name, phoneNumber;
    /**
     * Starts false. The invite button texts only contacts that have it set.
     */
    boolean selected;

    public ContactsToSelect(String name, String phoneNumber) {
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
