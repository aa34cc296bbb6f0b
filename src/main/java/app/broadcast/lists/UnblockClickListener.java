/*
 * Starts an unblock request for the row's user. It sets the adapter's shared FollowBlock to
 * UnBlock with the user's key, then executes it with an UnblockCallback for the same position.
 * Because the request object is shared, its fields always hold the values from the latest tap.
 */
package app.broadcast.lists;

import android.view.View;

import app.api.FollowBlock;

public class UnblockClickListener implements  View.OnClickListener {

    public final BlockedUsersAdapter adapter;
    public final int position;

    public UnblockClickListener(BlockedUsersAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final String memberId = adapter.users.get(position).key;
        FollowBlock blocker = adapter.blocker;
        blocker.action = FollowBlock.FollowAction.UnBlock;
        blocker.memberId = memberId;
        blocker.execute(new UnblockCallback(adapter, position));
    }

}
