package btc.askthepresident.InviteFriends;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import btc.askthepresident.R;

/**
 * Holds the views of one contacts_recyclerview row: name, number and the check box.
 */
public class InviteFriendsViewHolder extends RecyclerView.ViewHolder {
    TextView name, phoneNumber;
    CheckBox addContact;

    /**
     * The views are looked up once per row view, so binding a recycled row needs no further
     * findViewById.
     */
    public InviteFriendsViewHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.contactName);
        phoneNumber = itemView.findViewById(R.id.contactPhoneNumber);
        addContact = itemView.findViewById(R.id.addContact);
    }
}
