/*
 * Handles a tap on the follow icon of a search row. For a blocked user it only shows a
 * blocked-by-you toast. Otherwise followStatus picks the action: "2" toasts already requested, "1"
 * sends UnFollow and "0" sends Follw. Both requests go through the adapter's shared followManager
 * with a SearchFollowCallback for the same position.
 */
package app.broadcast.lists;

import android.view.View;

import app.api.FollowBlock;
import app.util.AppUtils;

import com.golive.android.R;

public class SearchBlockClickListener implements View.OnClickListener {
    public final SearchPeopleAdapter adapter;
    public final int position;

    public SearchBlockClickListener(SearchPeopleAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Any exception, such as a null followStatus or a position outside the list, is swallowed
        // and the tap does nothing.
        try {
            if (adapter.users.get(position).blocked) {
                AppUtils.showToastRes(R.string.str_toast_user_blocked_by_you);
            } else {
                if (adapter.users.get(position).followStatus.equalsIgnoreCase("2"))
                    AppUtils.showToastRes(R.string.str_toast_already_requested);
                else if (adapter.users.get(position).followStatus.equalsIgnoreCase("1")) {
                    adapter.followManager.action = FollowBlock.FollowAction.UnFollow;
                    // The user's id field is sent as the member id, and the shared manager's
                    // fields are set again on each tap before execute.
                    adapter.followManager.memberId = adapter.users.get(position).id;
                    adapter.followManager.execute(new SearchFollowCallback(adapter, position));
                } else if (adapter.users.get(position).followStatus.equalsIgnoreCase("0")) {
                    adapter.followManager.action = FollowBlock.FollowAction.Follw;
                    adapter.followManager.memberId = adapter.users.get(position).id;
                    adapter.followManager.execute(new SearchFollowCallback(adapter, position));
                }
            }
        } catch (Exception e) {

        }
    }
}
