/*
 * Opens a profile when a search row is tapped, unless the user is blocked, in which case it only
 * shows a toast. When the adapter source is "srchfrag", the back stack is popped first. A
 * ProfileFragment then opens in mainMenuContainer: the own profile if the row's id matches the
 * stored user id, otherwise the other-user profile with the row's id and full name.
 */
package app.broadcast.lists;

import android.view.View;

import app.live.ui.ProfileFragment;
import app.util.AppUtils;
import app.util.UserPrefs;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.HomeActivity;
import com.golive.android.R;

public class SearchItemClickListener implements View.OnClickListener {
    public final SearchPeopleAdapter adapter;
    public final int position;

    public SearchItemClickListener(SearchPeopleAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        try {

            if (adapter.users.get(position).blocked) {
                AppUtils.showToastRes(R.string.str_toast_user_blocked_by_you);
            } else {
                // Only the "srchfrag" source pops the top back-stack entry before the profile
                // opens; other sources keep their stack as it is.
                if (adapter.source.equalsIgnoreCase("srchfrag"))
                    adapter.hostFragment.popBackStack();

                // The comparison ignores case, just like the own-profile checks in the other
                // lists.
                if (adapter.users.get(position).id.equalsIgnoreCase(UserPrefs.getInstance(adapter.context).getUserId())) {//for navigating to own profile
                    ProfileFragment profilefrag = ProfileFragment.newInstance("own", "", App.getCurrentUser().getFullName(), "", "");
                    HomeActivity.openFragment(adapter.hostFragment, profilefrag, R.id.mainMenuContainer);
                } else {
                    ProfileFragment profilefrag = ProfileFragment.newInstance("other", adapter.users.get(position).id, adapter.users.get(position).getFullName(), "", "");
                    HomeActivity.openFragment(adapter.hostFragment, profilefrag, R.id.mainMenuContainer);
                }
            }
        } catch (Exception e) {

        }
    }
}
