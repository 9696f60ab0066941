/*
 * Lists contacts in a RecyclerView, showing each one's name and phone number with a check box. The
 * checked state lives in each ContactsToSelect item, not in the row view, so a recycled row is
 * restored from its item. Toggling a box writes the new state back to the item and redraws the
 * list.
 */
package btc.askthepresident.InviteFriends;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import btc.askthepresident.R;

import java.util.List;

public class InviteFriendsAdapter extends RecyclerView.Adapter<InviteFriendsViewHolder> {

    /**
     * The adapter keeps the caller's list by reference and changes its items' selection in place,
     * so the list's owner sees every toggle.
     */
    List<ContactsToSelect> contactsList;
    Context context;
    public InviteFriendsAdapter(List<ContactsToSelect> contactsList, Context context) {
        this.contactsList=contactsList;
        this.context=context;
    }

    @Override
    public InviteFriendsViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new InviteFriendsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_recyclerview,parent,false));
    }

    @Override
    public void onBindViewHolder(final InviteFriendsViewHolder holder, int position) {

        // Looks up the item by the holder's adapter position rather than by the position argument.
        final ContactsToSelect contactsToSelect=contactsList.get(holder.getAdapterPosition());
        holder.phoneNumber.setText(contactsToSelect.getPhoneNumber());
        holder.name.setText(contactsToSelect.getName());
        // The old listener is removed before setChecked, so restoring a recycled row's state does
        // not fire a listener bound to a different contact and change that contact's selection.
        holder.addContact.setOnCheckedChangeListener(null);
        holder.addContact.setChecked(contactsToSelect.isSelected());
        holder.addContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    contactsToSelect.setSelected(true);
                    // Rebinds every visible row after each toggle, not just the one that changed.
                    notifyDataSetChanged();
                }else{
                    contactsToSelect.setSelected(false);
                    notifyDataSetChanged();
                }
            }
        });

    }



    @Override
    public int getItemCount() {
        return contactsList.size();
    }
}
