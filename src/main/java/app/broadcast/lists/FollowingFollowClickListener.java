/*
 * Handles a tap on the follow button of one FollowingAdapter row and chooses the request from the
 * item's address field. "2" only shows an already-requested toast, "1" sends UnFollow and "0"
 * sends Follw. Both requests go through the adapter's shared sessionHelper with a
 * FollowingCallback for the same position. Any other value does nothing.
 */
package app.broadcast.lists;

import android.view.View;

import app.api.FollowBlock;
import app.util.AppUtils;

import com.golive.android.R;

public class FollowingFollowClickListener implements View.OnClickListener {
    public final FollowingAdapter adapter;
    public final int position;

    public FollowingFollowClickListener(FollowingAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.items.get(position).address.equalsIgnoreCase("2"))
            AppUtils.showToastRes(R.string.str_toast_already_requested);
        else if (adapter.items.get(position).address.equalsIgnoreCase("1")) {
            String name = adapter.items.get(position).name;
            // The helper is shared by all rows, so its action and memberId are overwritten on each
            // tap before execute; the item's name field is sent as the member id.
            adapter.sessionHelper.action = FollowBlock.FollowAction.UnFollow;
            adapter.sessionHelper.memberId = adapter.items.get(position).name;
            adapter.sessionHelper.execute(new FollowingCallback(adapter, position));
        } else if (adapter.items.get(position).address.equalsIgnoreCase("0")) {
            String name = adapter.items.get(position).name;
            adapter.sessionHelper.action = FollowBlock.FollowAction.Follw;
            adapter.sessionHelper.memberId = adapter.items.get(position).name;
            adapter.sessionHelper.execute(new FollowingCallback(adapter, position));
        }
    }
}
