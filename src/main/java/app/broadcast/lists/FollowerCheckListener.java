/*
 * Toggles the verified flag of one FollowersAdapter item when its checkbox is clicked, copies the
 * new value onto that row's checkbox and asks the adapter to redraw.
 */
package app.broadcast.lists;

import android.view.View;

public class FollowerCheckListener implements View.OnClickListener {
    public final int position;
    public final FollowersAdapter.FollowersViewHolder holder;
    public final FollowersAdapter adapter;

    public FollowerCheckListener(FollowersAdapter adapter, int position, FollowersAdapter.FollowersViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Both branches invert the flag, so true becomes false and unchecks the box, and false
        // becomes true and checks it; the item is looked up by the position captured at bind time.
        if (adapter.items.get(position).verified) {
            adapter.items.get(position).verified = false;
            holder.checkBox.setChecked(adapter.items.get(position).verified);
        } else {
            adapter.items.get(position).verified = true;
            holder.checkBox.setChecked(adapter.items.get(position).verified);
        }
        adapter.notifyDataSetChanged();
    }
}
