/*
 * Copies a contact checkbox's state into the contact's verified flag. The adapter argument is
 * accepted but not stored.
 */
package app.broadcast.lists;

import android.widget.CompoundButton;

import app.model.Contact;

public class SelectionCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final Contact item;

    public SelectionCheckedListener(BroadcastBlockedAdapter outer, Contact item) {
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        item.verified = isChecked;
    }
}
