/*
 * Opens a ProfileFragment for a tapped group member, using the "own" form when the member is the
 * signed-in user and the "other" form for everyone else.
 */
package app.broadcast.lists;

import android.view.View;

import app.live.ui.ProfileFragment;
import app.util.UserPrefs;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.HomeActivity;
import com.golive.android.R;

public class GroupMemberClickListener implements View.OnClickListener {
    public final GroupMembersAdapter owner;
    public final int position;

    public GroupMemberClickListener(GroupMembersAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }
    @Override
    public void onClick(View v) {

        // The member id is compared with the stored user id ignoring case; the own form takes the
        // session's user name, and the other form takes the member's id and url.
        if (owner.items.get(position).id.equalsIgnoreCase(UserPrefs.getInstance(owner.context).getUserId())){

            ProfileFragment fragment=ProfileFragment.newInstance("own","",App.getSession().getUserName(),"","");
            HomeActivity.showFragment(owner.listener,fragment,R.id.mainMenuContainer);
        }else {
            ProfileFragment fragment = ProfileFragment.newInstance("other", owner.items.get(position).id, owner.items.get(position).url, "", "");
            HomeActivity.showFragment(owner.listener, fragment, R.id.mainMenuContainer);
        }

    }
}
