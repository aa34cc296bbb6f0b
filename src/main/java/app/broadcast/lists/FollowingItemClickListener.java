/*
 * Opens a ProfileFragment in mainMenuContainer when a FollowingAdapter row is tapped. If the
 * item's name matches the stored user id, it opens the own profile with the session user name.
 * Otherwise it opens the other-user profile, passing the item's name as the id and its email as
 * the display value.
 */
package app.broadcast.lists;

import android.view.View;

import app.live.ui.ProfileFragment;
import app.util.UserPrefs;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.HomeActivity;
import com.golive.android.R;

public class FollowingItemClickListener implements View.OnClickListener {

    public final FollowingAdapter adapter;
    public final int position;

    public FollowingItemClickListener(FollowingAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The comparison ignores case, so ids that differ only in letter case still open the own
        // profile.
        if (adapter.items.get(position).name.equalsIgnoreCase(UserPrefs.getInstance(adapter.context).getUserId())) {//for navigating to own profile
            ProfileFragment profilefrag = ProfileFragment.newInstance("own", "", App.getSession().getUserName(), "", "");
            HomeActivity.openFragment(adapter.listener, profilefrag, R.id.mainMenuContainer);
        } else {
            ProfileFragment profilefrag = ProfileFragment.newInstance("other", adapter.items.get(position).name, adapter.items.get(position).email, "", "");
            HomeActivity.openFragment(adapter.listener, profilefrag, R.id.mainMenuContainer);
        }
    }
}
