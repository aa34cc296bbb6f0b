/*
 * Forwards a tap on a user row to the given callback with the row's holder and position; with no
 * callback, the tap does nothing.
 */
package app.gift;

import android.view.View;

import app.listener.ItemCallback;
import app.model.TextHolder;

public class UserRowClickListener implements View.OnClickListener {
    public final ItemCallback<TextHolder> listener;
    public final TextHolder user;
    public final int position;

    public UserRowClickListener(UserSelectAdapter.UserViewHolder viewHolder, ItemCallback<TextHolder> listener, TextHolder user, int position) {
        this.listener = listener;
        this.user = user;
        // Position captured at bind time; UserViewHolder.bind makes a new listener on every bind,
        // so it matches the row's current holder.
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onItem(user, position);
    }
}
