/*
 * Flips a contact's verified flag when its row is tapped and asks the adapter to rebind that row.
 */
package app.broadcast.lists;

import android.view.View;

import app.model.Contact;

public class GroupToggleClickListener implements  View.OnClickListener {

    public final Contact item;
    public final BroadcastBlockedAdapter adapter;
    public final int position;
    public GroupToggleClickListener(BroadcastBlockedAdapter adapter, Contact item, int position) {
        this.item = item;
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        item.verified = !item.verified;
        // The rebind makes the checkbox follow the new flag, because onBindViewHolder sets the
        // checkbox from verified.
        adapter.notifyItemChanged(position);

    }

}
