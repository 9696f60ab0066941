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

    public InviteFriendsViewHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.contactName);
        phoneNumber = (TextView) itemView.findViewById(R.id.contactPhoneNumber);
        addContact = (CheckBox) itemView.findViewById(R.id.addContact);
    }
}
